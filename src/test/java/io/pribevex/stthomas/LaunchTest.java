package io.pribevex.stthomas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start: launches SplashScreen as Android does, lets the splash time pass, runs the
 * HomeActivity it opens, prints the home screen as text and writes it to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

	@Test
	public void splashOpensHomeWithTheConfiguredMenu() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		ShadowLooper.idleMainLooper();

		StringBuilder screen = new StringBuilder("== " + home.getActionBar().getTitle() + " ==\n");
		ListView list = home.findViewById(R.id.searchResultsList);
		ListAdapter adapter = list.getAdapter();
		int headers = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView header = row.findViewById(R.id.headerText);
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
		assertEquals(headers + items, adapter.getCount());

		View window = home.getWindow().getDecorView();
		window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("target", "home.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
