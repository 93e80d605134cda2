/*
 * Tests the search engines over the packaged floor plan and over events served by a local
 * NavServer, plus the callback that merges several engines' results. Each engine has a synchronous
 * updateSearch that returns results and a callback form. The Calls recorder keeps each callback's
 * engine, query and results, and can pump the main looper until one arrives. The merging callback
 * is driven directly with lambda engines to show that each call forwards the union of the latest
 * list each engine reported.
 */
package io.pribevex.stthomas.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.pribevex.event.Event;
import io.pribevex.floorplan.Location;
import io.pribevex.stthomas.EventsScreenTest;
import io.pribevex.stubs.NavServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The search engines over the packaged floor plan and served events, and the merging callback. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Also asserts every result is a location, so any other result type in the list fails the
	 * test.
	 */
	private static Set<String> ids(List<SearchResult<?>> results) {
		Set<String> ids = new HashSet<>();
		for (SearchResult<?> r : results) {
			assertEquals(SearchResult.Type.LOCATION, r.getType());
			ids.add(((Location) r.getValue()).getId());
		}
		return ids;
	}

	private static Set<String> titles(List<SearchResult<?>> results) {
		Set<String> titles = new HashSet<>();
		for (SearchResult<?> r : results) {
			titles.add(r.getLabel());
		}
		return titles;
	}

	/** A callback that keeps its calls: engine, query and results of each. */
	private static class Calls implements SearchCallback {
		final List<Object[]> calls = new ArrayList<>();

		@Override
		public void onResult(Search s, String query, List<SearchResult<?>> results) {
			// Index 0 holds the engine, 1 the query and 2 the results.
			calls.add(new Object[] {s, query, results});
		}

		/**
		 * Waits up to 100 × 50 ms, pumping the main looper, and returns once a call is recorded.
		 */
		void await() throws InterruptedException {
			for (int i = 0; i < 100 && calls.isEmpty(); i++) {
				Thread.sleep(50);
				ShadowLooper.idleMainLooper();
			}
		}
	}

	@Test
	public void locationSearchMatchesTitlesThenTagsAndSkipsHiddenPlaces() throws Exception {
		LocationSearch search = new LocationSearch(ctx, "stmidtown4");
		assertEquals(new HashSet<>(Arrays.asList("h1_restroom", "h2_restroom")), ids(search.updateSearch("restroom")));
		assertEquals(new HashSet<>(Arrays.asList("h2_radiology", "h2_lab")), ids(search.updateSearch("depart")));
		// Neither "hallway" nor the default list below yields h1_hall or h2_hall.
		assertEquals(Collections.emptySet(), ids(search.updateSearch("hallway")));
		// A null query gives an empty list, not null, since ids iterates it.
		assertEquals(Collections.emptySet(), ids(search.updateSearch(null)));
		Set<String> all = ids(search.updateSearch(Search.DEFAULT_SUGGESTIONS));
		// The default suggestions list every searchable place, 22 of them.
		assertEquals(22, all.size());
		assertTrue(!all.contains("h1_hall") && !all.contains("h2_hall"));

		Calls calls = new Calls();
		// The callback form answers later on the main looper, never within the call itself.
		search.updateSearch("chapel", calls);
		assertTrue(calls.calls.isEmpty());
		calls.await();
		assertEquals(1, calls.calls.size());
		assertSame(search, calls.calls.get(0)[0]);
		assertEquals("chapel", calls.calls.get(0)[1]);
		assertEquals(Collections.singleton("h2_chapel"), ids((List<SearchResult<?>>) calls.calls.get(0)[2]));
	}

	@Test
	public void eventSearchMatchesTodaysServedEvents() throws Exception {
		// Events are served dated now, matching the engine's limit to today's events.
		NavServer server = EventsScreenTest.serveEvents(folder.getRoot(), new DateTime());
		try {
			EventSearch search = new EventSearch(ctx, "stmidtown4");
			List<SearchResult<?>> all = search.updateSearch(Search.DEFAULT_SUGGESTIONS);
			assertEquals(new HashSet<>(Arrays.asList("Chapel Concert", "Flu Shots")), titles(all));
			// Only the first result's type is checked here; titles covers the rest.
			assertEquals(SearchResult.Type.EVENT, all.get(0).getType());
			List<SearchResult<?>> concert = search.updateSearch("concert");
			assertEquals(1, concert.size());
			assertEquals("h2_chapel", ((Event) concert.get(0).getValue()).getLocationId());
			assertTrue(search.updateSearch("bingo").isEmpty());
		} finally {
			server.stop();
		}
	}

	@Test
	public void buildingSearchReportsItsEngineAtOnceAndDummySearchLater() throws Exception {
		BuildingSearch building = new BuildingSearch(ctx, "stmidtown4");
		Calls calls = new Calls();
		// Building search reports at once, naming a DummySearch as the engine with empty results,
		// and its synchronous form is empty too.
		building.updateSearch("lobby", calls);
		assertEquals(1, calls.calls.size());
		assertTrue(calls.calls.get(0)[0] instanceof DummySearch);
		assertEquals("lobby", calls.calls.get(0)[1]);
		assertTrue(((List<?>) calls.calls.get(0)[2]).isEmpty());
		assertTrue(building.updateSearch("lobby").isEmpty());

		DummySearch dummy = new DummySearch(ctx, "stmidtown4");
		Calls later = new Calls();
		// Used directly, DummySearch answers only after the looper runs, again with no results.
		dummy.updateSearch("lobby", later);
		assertTrue(later.calls.isEmpty());
		later.await();
		assertEquals(1, later.calls.size());
		assertTrue(((List<?>) later.calls.get(0)[2]).isEmpty());
	}

	@Test
	public void mergingCallbackForwardsTheUnionOfEachEnginesLatestResults() {
		Calls calls = new Calls();
		GroupSearchResultMergingCallback merging = new GroupSearchResultMergingCallback(calls);
		// These engines serve only as keys; their search bodies are never called.
		Search a = q -> null;
		Search b = q -> null;
		SearchResult<?> a1 = new SearchResult<>(SearchResult.Type.QUERY, "a1", "a1");
		SearchResult<?> a2 = new SearchResult<>(SearchResult.Type.QUERY, "a2", "a2");
		SearchResult<?> b1 = new SearchResult<>(SearchResult.Type.QUERY, "b1", "b1");
		SearchResult<?> b2 = new SearchResult<>(SearchResult.Type.QUERY, "b2", "b2");

		merging.onResult(a, "q", Arrays.asList(a1));
		merging.onResult(b, "q", Arrays.asList(b1, b2));
		merging.onResult(a, "q2", Arrays.asList(a2));
		// A null list from b clears b's entry, so the fourth merge holds only a2.
		merging.onResult(b, "q2", null);

		assertEquals(4, calls.calls.size());
		// After each call: a's list alone, then a's and b's, then a's newer list with b's, then
		// a's newer list alone.
		String[][] expected = {{"a1"}, {"a1", "b1", "b2"}, {"a2", "b1", "b2"}, {"a2"}};
		for (int i = 0; i < expected.length; i++) {
			List<SearchResult<?>> merged = (List<SearchResult<?>>) calls.calls.get(i)[2];
			assertEquals(expected[i].length, merged.size());
			assertEquals(new HashSet<>(Arrays.asList(expected[i])), titles(merged));
		}
		// The forwarded call names the engine and query of the call that triggered it.
		assertSame(b, calls.calls.get(3)[0]);
		assertEquals("q2", calls.calls.get(3)[1]);
	}
}
