/*
 * Drives the route screen end to end under Robolectric. openRoute starts the home screen, asks it
 * for a route, builds the route activity from the intent the home screen fired, then pumps the
 * main looper until the steps appear or the loading label changes. The tests check each step row's
 * text, photo and turn arrow against its RouteStep, and the label and hidden list for an
 * unreachable destination. They also check a route whose start comes from the first location fix,
 * and the four feedback posts that reach a local NavServer with the route and the location guess.
 */
package io.pribevex.stthomas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.pribevex.floorplan.RouteStep;
import io.pribevex.inav.data.ResultDisValue;
import io.pribevex.stthomas.data.Settings;
import io.pribevex.stthomas.ui.route.RouteArrayAdapter;
import io.pribevex.stthomas.ui.route.RouteImageView;
import io.pribevex.stubs.NavServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Route display (steps, photos, arrows), a route that can't be found, and route feedback. */
@RunWith(RobolectricTestRunner.class)
public class RouteScreenTest {

	/**
	 * Gives the feedback test's NavServer a fresh folder to serve from.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** Home first (it builds the floor plan summary), then the route screen from its intent. */
	static RouteActivity openRoute(String start, String end) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Protocol.showRoute(home).withStart(start).withEnd(end).go();
		// The route activity is not launched by Robolectric itself, so the intent is taken from
		// the home shadow and replayed into buildActivity with the same start and end extras.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(RouteActivity.class.getName(), intent.getComponent().getClassName());
		RouteActivity route = Robolectric.buildActivity(RouteActivity.class, intent).setup().get();
		ListView steps = route.findViewById(R.id.routeStepList);
		TextView label = route.findViewById(R.id.routeLoadingLabel);
		String loading = route.getString(R.string.route_loading);
		// Waits at most 200 × 50 ms, about ten seconds, and stops once the list has an adapter or
		// the label no longer shows the loading text, so a failed lookup ends the wait as soon as
		// a found one does.
		for (int i = 0; i < 200 && steps.getAdapter() == null && loading.contentEquals(label.getText()); i++) {
			Thread.sleep(50);
			// Runs posted main-thread work so results from the background load reach the views.
			ShadowLooper.idleMainLooper();
		}
		return route;
	}

	/**
	 * The shadow description of a bitmap names the raw resource it came from and what was drawn on
	 * it; any other drawable, null included, gives an empty string so the contains checks fail.
	 */
	private static String bitmapOf(Drawable d) {
		return d instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) d).getBitmap()).getDescription() : "";
	}

	@Test
	public void routeAcrossBuildingsShowsStepsWithPackagedPhotosAndArrows() throws Exception {
		RouteActivity route = openRoute("h1_main_entrance", "g2_spot_a");
		ListView list = route.findViewById(R.id.routeStepList);
		assertEquals(View.VISIBLE, list.getVisibility());
		ListAdapter adapter = list.getAdapter();
		assertEquals(11, adapter.getCount()); // ten steps and the feedback footer
		boolean rightTurn = false;
		// Stops one short of the count so the footer row, which is not a RouteStep, is never cast.
		for (int i = 0; i < adapter.getCount() - 1; i++) {
			RouteStep step = (RouteStep) adapter.getItem(i);
			View row = adapter.getView(i, null, list);
			assertEquals(step.getText(), ((TextView) row.findViewById(R.id.directionStep)).getText().toString());
			// A step without an image URL must hide the whole image area, and there is nothing
			// more to check for it.
			if (step.getImageUrl() == null) {
				assertEquals(View.GONE, row.findViewById(R.id.directionImages).getVisibility());
				continue;
			}
			RouteImageView photo = row.findViewById(R.id.directionImage);
			// Maps the photo URL to the packaged resource name: "Floor-2-0-525.jpg" becomes
			// "Floor-2-0-525", then "Floor_2_0_525", then "Floor_2_0_250", then "floor_2_0_250",
			// which must appear as "raw/floor_2_0_250".
			String name = step.getImageUrl().substring(step.getImageUrl().lastIndexOf('/') + 1)
					.replace(".jpg", "").replace('-', '_').replace("0_525", "0_250").toLowerCase();
			// Photos load asynchronously, so this polls up to 100 times, advancing the looper 300
			// ms each round, until the bitmap names the expected resource.
			for (int k = 0; k < 100 && !bitmapOf(photo.getDrawable()).contains("raw/" + name); k++) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
			}
			String shown = bitmapOf(photo.getDrawable());
			assertTrue(i + ": " + shown, shown.contains("raw/" + name));
			if (step.getPinCoord() != null) {
				// Direction 2 expects the right-turn arrow, 1 the left-turn arrow, and any other
				// value the straight arrow.
				int arrow = step.getDirection() == 2 ? R.drawable.vumc_right
						: step.getDirection() == 1 ? R.drawable.vumc_left : R.drawable.vumc_straight;
				assertEquals(arrow, shadowOf(photo.getEndPointPin()).getCreatedFromResId());
				String pin = route.getResources().getResourceEntryName(arrow);
				// the arrow's corner sits at the pin point less the pin offsets, smaller when scaled down
				assertTrue(shown, step.getScale() < 1 ? shown.contains(pin + " scaled to ")
						: shown.contains(pin + " at (" + (step.getPinCoord().getX() - RouteImageView.PIN_X_OFFSET) + ","
								+ (step.getPinCoord().getY() - RouteImageView.PIN_Y_OFFSET) + ")"));
				// Records whether any pinned step turns right, so the route is known to exercise
				// that arrow at least once.
				rightTurn |= step.getDirection() == 2;
			}
		}
		assertTrue(rightTurn);
		// A step whose image is a PNG must still render its text; a fresh adapter is used because
		// the route has no such step.
		RouteStep png = new RouteStep("h1_lobby", "h1_hall", "Walk", "http://maps.example/Floor-2-0-525.png", 0, null, 1);
		View row = new RouteArrayAdapter(route, Arrays.asList(png)).getView(0, null, list);
		assertEquals("Walk", ((TextView) row.findViewById(R.id.directionStep)).getText().toString());
		// Index 9 is the last of the ten steps, so the route must end at the requested
		// destination.
		assertEquals("g2_spot_a", ((RouteStep) adapter.getItem(9)).getEndId());
	}

	@Test
	public void unknownDestinationShowsNoRouteFound() throws Exception {
		// No floor plan holds this end id, so no route can be found.
		RouteActivity route = openRoute("h1_main_entrance", "h9_nowhere");
		// The loading label is reused for the failure message while the step list stays hidden.
		assertEquals(route.getString(R.string.no_route_found),
				((TextView) route.findViewById(R.id.routeLoadingLabel)).getText().toString());
		assertEquals(View.GONE, ((ListView) route.findViewById(R.id.routeStepList)).getVisibility());
	}

	@Test
	public void routeWithoutStartLoadsFromTheFirstLocationFix() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Protocol.showRoute(home).withEnd("h2_chapel").go();
		RouteActivity route = Robolectric.buildActivity(RouteActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// Supplies the first location fix, a floor plan id and a location id, from which the route
		// is then requested.
		route.inLocation("stmidtown4", "h1_lobby");
		ListView steps = route.findViewById(R.id.routeStepList);
		for (int i = 0; i < 200 && steps.getAdapter() == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// The first step starting at the fixed location shows the fix became the route's start.
		assertEquals("h1_lobby", ((RouteStep) steps.getAdapter().getItem(0)).getStartId());
	}

	@Test
	public void feedbackButtonsPostToTheNavServer() throws Exception {
		// Starts a local NavServer on port 8089 that records the feedback posts it receives.
		NavServer server = NavServer.start(8089, tmp.getRoot());
		try {
			RouteActivity route = openRoute("h1_lobby", "h2_chapel");
			// h1_cafe, listed first with confidence 0.9, is what every post below must report as
			// the actual location.
			route.inLocation(Arrays.asList(new ResultDisValue("h1_cafe", 0.9), new ResultDisValue("h1_lobby", 0.1)));
			ListView list = route.findViewById(R.id.routeStepList);
			View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
			Button made = footer.findViewById(R.id.madeFeedbackButton);
			Button lost = footer.findViewById(R.id.lostFeedbackButton);
			int[] wrong = {R.id.startingPointWrongButton, R.id.directionWrongButton, R.id.sthElseWrongButton};
			// "Made it" closes the screen and must not reveal the reasons for being lost.
			made.performClick();
			assertTrue(route.isFinishing());
			for (int id : wrong) assertEquals(View.GONE, footer.findViewById(id).getVisibility());
			// "Lost" reveals three reason buttons, each clicked once, so with the "made it" post
			// four posts are expected.
			lost.performClick();
			for (int id : wrong) {
				assertEquals(View.VISIBLE, footer.findViewById(id).getVisibility());
				footer.findViewById(id).performClick();
			}
			List<NavServer.Feedback> sent = server.getFeedbacks();
			// Posts are sent in the background; this polls for up to 200 × 25 ms, about five
			// seconds.
			for (int i = 0; i < 200 && sent.size() < 4; i++) {
				Thread.sleep(25);
				ShadowLooper.idleMainLooper();
			}
			assertEquals(4, sent.size());
			String user = Settings.get(route).getClientId();
			java.util.Map<String, NavServer.Feedback> byText = new java.util.HashMap<>();
			for (NavServer.Feedback f : sent) {
				byText.put(f.feedback(), f); // posts may arrive in any order
				assertEquals("stmidtown4", f.floorplanId());
				assertEquals("h1_lobby", f.start());
				assertEquals("h2_chapel", f.end());
				assertEquals(user, f.user());
				assertEquals("h1_cafe", f.actualLocation());
			}
			// Only the post found under the "made it" button label reports that the user got
			// there; the three reason posts report they did not.
			assertTrue(byText.get(made.getText().toString()).gotThere());
			for (int id : wrong) assertFalse(byText.get(((Button) footer.findViewById(id)).getText().toString()).gotThere());
		} finally {
			// Runs even when an assertion fails, so the port is released for later tests.
			server.stop();
		}
	}
}
