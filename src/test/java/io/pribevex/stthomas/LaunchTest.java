/*
 * Runs the app from its launcher screen and checks what the home screen then shows. start builds
 * the splash, advances the main looper two seconds, and builds HomeActivity from the intent the
 * splash started. One test follows the background config refresh. With no server, the packaged
 * menu stays and no copy is stored. With a local server offering a renamed copy, both the menu and
 * the stored file take it up. The other test checks the menu's headers and row counts against the
 * loaded config, then renders the window to a PNG, which needs native graphics mode.
 */
package io.pribevex.stthomas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.pribevex.stthomas.config.AppConfig;
import io.pribevex.stthomas.config.AppConfigManager;
import io.pribevex.stthomas.config.RootMenuOption;
import io.pribevex.stthomas.search.SearchResult;
import io.pribevex.stubs.NavServer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;

import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start: launches SplashScreen as Android does, lets the splash time pass, runs the
 * HomeActivity it opens, prints the home screen as text and writes it to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

	/**
	 * Folder the local server offers files from; JUnit deletes it after each test.
	 */
	@Rule public TemporaryFolder storage = new TemporaryFolder();

	/** Launches the splash, lets its time pass and runs the home screen it opens. */
	static ActivityController<HomeActivity> start() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Advances the main looper clock two seconds and runs every task falling due, so delayed
		// work the splash posted within that time fires.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// Building home from the splash's own intent passes on its extras.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
		ShadowLooper.idleMainLooper();
		return home;
	}

	private static List<String> rows(HomeActivity home) {
		ListAdapter adapter = ((ListView) home.findViewById(R.id.searchResultsList)).getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Rows that are not SearchResult keep their string form, so headers still hold a place
			// in the list.
			rows.add(item instanceof SearchResult ? ((SearchResult<?>) item).getLabel() : String.valueOf(item));
		}
		return rows;
	}

	/** Resumes home until its menu shows the row, as the background refresh lands. */
	private static List<String> resumeUntil(ActivityController<HomeActivity> home, String row) throws Exception {
		// Up to 40 rounds, each a 25 ms real sleep, a looper drain and a pause-resume cycle, about
		// one second in all. The sleep lets off-thread work advance, and the resume gives the
		// activity a chance to show newer config. If the row never appears, the rows are returned
		// anyway, so the caller's check reports what was shown.
		for (int i = 0; i < 40 && !rows(home.get()).contains(row); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
			home.pause().resume();
		}
		return rows(home.get());
	}

	@Test
	public void theSplashRefreshesTheAppConfigFromItsStorage() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String packaged = IOUtils.toString(ctx.getResources().openRawResource(R.raw.android_app_config), StandardCharsets.UTF_8);
		File served = new File(storage.getRoot(), "cfg/stmidtown4/android_app_config.json");
		File disk = new File(ctx.getFilesDir(), "android_app_config.latest");

		ActivityController<HomeActivity> down = start(); // no storage server: the refresh fails
		Thread.sleep(200);
		// This row never exists, so the call simply waits all 40 rounds before the packaged menu
		// is read.
		List<String> packagedRows = resumeUntil(down, "no such row");
		assertTrue(packagedRows.contains("Chapel"));
		assertFalse(disk.exists());

		// Only the quoted label changes, so the expected menu is the packaged one with that single
		// entry replaced at its position.
		FileUtils.write(served, packaged.replace("\"Chapel\"", "\"Chapel & Prayer Room\""), StandardCharsets.UTF_8);
		NavServer server = NavServer.start(8089, storage.getRoot());
		try {
			List<String> renamed = new ArrayList<>(packagedRows);
			renamed.set(packagedRows.indexOf("Chapel"), "Chapel & Prayer Room");
			assertEquals(renamed, resumeUntil(start(), "Chapel & Prayer Room"));
			// A successful refresh also stores the fetched config in the files directory.
			assertTrue(FileUtils.readFileToString(disk, StandardCharsets.UTF_8).contains("Chapel & Prayer Room"));
		} finally {
			FileUtils.write(served, packaged, StandardCharsets.UTF_8); // the packaged config back in memory
			// Waiting for "Chapel" before stopping the server makes the app load the restored file
			// while it is still being offered.
			resumeUntil(start(), "Chapel");
			server.stop();
		}
	}

	@Test
	public void splashOpensHomeWithTheConfiguredMenu() throws Exception {
		HomeActivity home = start().get();

		StringBuilder screen = new StringBuilder("== " + home.getActionBar().getTitle() + " ==\n");
		ListView list = home.findViewById(R.id.searchResultsList);
		ListAdapter adapter = list.getAdapter();
		int headers = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView header = row.findViewById(R.id.headerText);
			// A row with a header text view counts as a section header; any other row is read
			// through its result text.
			if (header != null) {
				headers++;
				screen.append("[").append(header.getText()).append("]\n");
			} else {
				screen.append("  ").append(((TextView) row.findViewById(R.id.resultText)).getText()).append("\n");
			}
		}
		System.out.print(screen);

		AppConfig config = AppConfigManager.get().getAppConfig(home);
		int items = 0;
		for (RootMenuOption option : config.getRootMenuOptions()) {
			assertTrue(screen.toString().contains("[" + option.getTitle() + "]"));
			items += option.getSearchResultList(home).size();
		}
		assertEquals(config.getRootMenuOptions().size(), headers);
		// Every root option adds one header row plus its items, so the adapter holds exactly that
		// many rows.
		assertEquals(headers + items, adapter.getCount());

		View window = home.getWindow().getDecorView();
		// The window has no size until measured and laid out, so it is given an exact 480 by 800
		// before drawing.
		window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// FileOutputStream creates no folders, so target must already exist under the working
		// directory.
		try (FileOutputStream out = new FileOutputStream(new File("target", "home.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
