/*
 * Builds two action-bar tabs with the FragmentTab builder on a freshly set-up HomeActivity and
 * checks where their fragments land in the core content view. Building the first tab shows its
 * fragment, adding a second tab leaves the first in place, and selecting either tab swaps the
 * shown fragment. The main looper is drained after each step so pending fragment transactions have
 * run before the checks.
 */
package io.pribevex.stthomas.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import io.pribevex.stthomas.HomeActivity;
import io.pribevex.stthomas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Action-bar tabs built with FragmentTab swap their fragment into the target view. */
@RunWith(RobolectricTestRunner.class)
public class FragmentTabTest {

	@Test
	public void selectingATabPutsItsFragmentInTheTarget() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ActionBar bar = home.getActionBar();
		bar.removeAllTabs(); // home builds its own tabs; these start afresh
		FragmentManager fm = home.getSupportFragmentManager();
		Fragment first = new Fragment();
		Fragment second = new Fragment();

		ActionBar.Tab one = FragmentTab.create(bar).withContext(home).withTargetComponent(R.id.coreContent)
				.withLayout(R.layout.list_item_header).withFragment(first).build();
		// Fragment transactions commit asynchronously, so without idling the main looper
		// findFragmentById could still return the earlier fragment or null.
		ShadowLooper.idleMainLooper();
		assertSame(first, fm.findFragmentById(R.id.coreContent));
		// The tab's custom view is inflated from list_item_header, so the header text view must be
		// found inside it.
		assertNotNull(one.getCustomView().findViewById(R.id.headerText));

		// The bar already holds a selected tab, so adding this one does not select it, which is
		// why the first fragment is still expected below.
		ActionBar.Tab two = FragmentTab.create(bar).withTab(bar.newTab()).withContext(home)
				.withTargetComponent(R.id.coreContent).withLayout(R.layout.list_item_header).withFragment(second).build();
		ShadowLooper.idleMainLooper();
		assertEquals(2, bar.getTabCount());
		assertSame(first, fm.findFragmentById(R.id.coreContent));

		two.select();
		ShadowLooper.idleMainLooper();
		assertSame(second, fm.findFragmentById(R.id.coreContent));
		// A count of one shows that switching tabs replaced the first fragment in the target
		// rather than adding the second alongside it.
		assertEquals(1, fm.getFragments().size());
		one.select();
		ShadowLooper.idleMainLooper();
		assertSame(first, fm.findFragmentById(R.id.coreContent));
	}
}
