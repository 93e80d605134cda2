/*
 * Exercises MultiLevelCache through a subclass whose remote loader counts its calls and returns a
 * settable plan. A get asks memory, then the app's files directory, then the packaged raw
 * resource, then the remote loader, and only remote results are written back as a "<key>.latest"
 * file. The other tests go through FloorPlanManager and RouteService: a plan missing locally is
 * fetched from a local NavServer, a computed route is stored on disk with all its step fields and
 * served again from memory, and a summary leaves out linked plans that no level holds.
 */
package io.pribevex.stthomas.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.pribevex.floorplan.Directions;
import io.pribevex.floorplan.FloorPlan;
import io.pribevex.floorplan.RouteStep;
import io.pribevex.stthomas.R;
import io.pribevex.stthomas.floorplans.FloorPlanManager;
import io.pribevex.stthomas.nav.RouteService;
import io.pribevex.stubs.NavServer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** The multi-level cache: memory, disk, packaged resource, remote; and what each level keeps. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private final Context ctx = RuntimeEnvironment.getApplication();

	/** A floor plan cache whose remote level counts its calls and answers with a set plan. */
	static class FloorPlanCache extends MultiLevelCache<String, FloorPlan> {
		/**
		 * Counts every remote lookup, including those that return null.
		 */
		int remoteCalls;
		/**
		 * What the remote loader returns; null makes a lookup miss at every level.
		 */
		FloorPlan remote;

		@Override
		public DataLoader<String, FloorPlan> getRemoteLoader() {
			// The loader ignores key and type, so any key that reaches the remote level gets this
			// same plan.
			return (ctx, id, type) -> {
				remoteCalls++;
				return remote;
			};
		}
	}

	/**
	 * Reads a packaged plan as UTF-8 text, used to build a disk copy that differs only in its
	 * name.
	 */
	private String packaged(int raw) throws Exception {
		return IOUtils.toString(ctx.getResources().openRawResource(raw), StandardCharsets.UTF_8);
	}

	@Test
	public void levelsAreAskedInOrderAndRemoteResultsAreKept() throws Exception {
		// The disk file is named after the key lowercased, so "ST20AveMed4" is stored as
		// "st20avemed4.latest".
		File disk = new File(ctx.getFilesDir(), "st20avemed4.latest");
		// Deleted first so the first lookup cannot be served from a disk copy left by an earlier
		// test.
		disk.delete();
		FloorPlanCache first = new FloorPlanCache();
		assertEquals("20th Avenue Medical Plaza", first.get(ctx, "ST20AveMed4", FloorPlan.class).getName());
		assertFalse(disk.exists()); // a resource hit is not copied to disk
		FileUtils.write(disk, packaged(R.raw.st20avemed4).replace("20th Avenue Medical Plaza", "Disk copy"), StandardCharsets.UTF_8);
		// The same instance still returns the packaged name although a disk copy now exists, so
		// its memory answers before disk.
		assertEquals("20th Avenue Medical Plaza", first.get(ctx, "ST20AveMed4", FloorPlan.class).getName());

		FloorPlanCache second = new FloorPlanCache();
		// A new instance does not have the first one's memory, so it reads the disk copy, which
		// ranks above the packaged resource.
		assertEquals("Disk copy", second.get(ctx, "ST20AveMed4", FloorPlan.class).getName());
		assertEquals(0, first.remoteCalls + second.remoteCalls);

		second.remote = new ObjectMapper().readValue("{\"id\":\"Annex-9\",\"name\":\"Annex\",\"locations\":[]}", FloorPlan.class);
		assertEquals("Annex", second.get(ctx, "Annex-9", FloorPlan.class).getName());
		assertEquals("Annex", second.get(ctx, "Annex-9", FloorPlan.class).getName());
		// The repeat lookup is served from memory, so the remote loader ran once.
		assertEquals(1, second.remoteCalls);
		// The remote result is written under the key lowercased with its dash dropped: "Annex-9"
		// becomes "annex9.latest".
		assertTrue(FileUtils.readFileToString(new File(ctx.getFilesDir(), "annex9.latest"), StandardCharsets.UTF_8).contains("\"Annex\""));
		// A fresh instance reads the written copy back with getFromCache.
		assertEquals("Annex", new FloorPlanCache().getFromCache(ctx, "Annex-9", FloorPlan.class).getName());

		second.remote = null;
		// A null remote answer is returned as null, counted as a call and not written to disk.
		assertNull(second.get(ctx, "nowhere", FloorPlan.class));
		assertEquals(2, second.remoteCalls);
		assertFalse(new File(ctx.getFilesDir(), "nowhere.latest").exists());
	}

	@Test
	public void missingKeysAreFetchedThroughTheNavServer() throws Exception {
		// The server folder holds a current file naming version "v2" and the v2 plan, and the
		// plan's name appears only in the v2 file.
		FileUtils.write(new File(tmp.getRoot(), "fp/annex7.current.json"), "{\"id\":\"v2\"}", StandardCharsets.UTF_8);
		FileUtils.write(new File(tmp.getRoot(), "fp/annex7.v2.json"), "{\"id\":\"annex7\",\"name\":\"Annex 7\",\"locations\":[]}", StandardCharsets.UTF_8);
		NavServer server = NavServer.start(8089, tmp.getRoot());
		try {
			FloorPlanManager plans = FloorPlanManager.get();
			assertEquals("Annex 7", plans.getFloorPlan(ctx, "annex7").getName());
			// A null context still finds the plan, so the memory level answers without one.
			assertEquals("Annex 7", plans.getFloorPlanFromCache(null, "annex7").getName());
			assertTrue(new File(ctx.getFilesDir(), "annex7.latest").exists());
		} finally {
			server.stop();
		}
	}

	@Test
	public void computedRoutesAreStoredOnDiskWithEveryStepField() throws Exception {
		FloorPlanManager.get().initCompleteFloorPlanSummary(ctx, "stmidtown4", false);
		RouteService routes = RouteService.get(ctx);
		Directions route = routes.getRoute(ctx, "stmidtown4", "h1_main_entrance", "h1_garage_link", false);
		// Reads the stored route back from files under the same query, apart from the memory
		// level.
		Directions stored = routes.getTFromFileSystem(ctx,
				routes.new RouteQuery("stmidtown4", "h1_main_entrance", "h1_garage_link", false), Directions.class);
		assertEquals(6, route.getSteps().size());
		assertEquals(route.getSteps().size(), stored.getSteps().size());
		for (int i = 0; i < route.getSteps().size(); i++) {
			RouteStep a = route.getSteps().get(i), b = stored.getSteps().get(i);
			// Pin coordinates print by identity hash, so that part of each step string is removed
			// and the coordinates are compared by X and Y below.
			assertEquals(a.toString().replaceAll("Coord@\\w+", ""), b.toString().replaceAll("Coord@\\w+", ""));
			if (a.getPinCoord() != null) {
				assertEquals(a.getPinCoord().getX(), b.getPinCoord().getX());
				assertEquals(a.getPinCoord().getY(), b.getPinCoord().getY());
			}
		}
		Directions again = routes.getRoute(ctx, "stmidtown4", "h1_main_entrance", "h1_garage_link", false);
		assertEquals(route.getSteps().get(3).getScale(), again.getSteps().get(3).getScale(), 0);
		// The repeat request returns the same object, so it came from memory.
		assertSame(route, again);
	}

	@Test
	public void summaryLeavesOutPlansThatNoLevelHolds() throws Exception {
		FloorPlanManager plans = FloorPlanManager.get();
		// A plan that no level holds yields an empty summary rather than an error.
		assertEquals(0, plans.initCompleteFloorPlanSummary(ctx, "nowhere", false).getLocationCount());
		// The ring plan's only location has a tag linking to a plan named "gone" that no level
		// holds.
		FileUtils.write(new File(ctx.getFilesDir(), "ring.latest"), "{\"id\":\"ring\",\"locations\":[{\"id\":\"r1\","
				+ "\"tags\":[\"floorplan_link:gone:x\"]}]}", StandardCharsets.UTF_8);
		// Only the ring's own location is counted; the missing linked plan is left out.
		assertEquals(1, plans.initCompleteFloorPlanSummary(ctx, "ring", false).getLocationCount());
	}
}
