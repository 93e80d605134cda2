/*
 * Shows a destination menu and acts on the entry the user picks. In normal mode the list is a
 * sectioned adapter built from the app config's root menu options. In alternative mode it is a
 * flat list built from a chosen menu item's options, from candidate location ids, or from the
 * config's manual option list. The mode and its parameters are read from Protocol in onCreate. The
 * list is rebuilt on every resume, on search results and on a config-update broadcast. A click
 * becomes a route request, a detail screen, an external map, a notices screen or a saved parking
 * spot, depending on the result's type.
 */
package io.pribevex.stthomas.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.pribevex.event.Event;
import io.pribevex.floorplan.Location;
import io.pribevex.stthomas.INavApplication;
import io.pribevex.stthomas.NoticesActivity;
import io.pribevex.stthomas.Protocol;
import io.pribevex.stthomas.R;
import io.pribevex.stthomas.config.AppConfigManager;
import io.pribevex.stthomas.config.Item;
import io.pribevex.stthomas.config.ResourceLoader;
import io.pribevex.stthomas.config.RootMenuOption;
import io.pribevex.stthomas.floorplans.FloorPlanManager;
import io.pribevex.stthomas.parking.ParkingSpotManager;
import io.pribevex.stthomas.search.Search;
import io.pribevex.stthomas.search.SearchCallback;
import io.pribevex.stthomas.search.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchFragment extends Fragment implements SearchCallback {

	private static final String TAG = SearchFragment.class.getName();

	/**
	 * Set by the view injector in onCreateView; updateMainMenuList assumes it is already bound.
	 */
	@InjectView(R.id.searchResultsList) protected ListView resultsView_;
	private SeparatedListAdapter separatedListAdapter_;
	private String floorPlanId_;
	private boolean isAlternativeView;
	private String endLocationId;
	private String[] candiateLocs;
	/**
	 * A position in the sectioned adapter, where section headers also take positions.
	 */
	private Integer chosenIndex;
	private boolean isClosest;
	private AppConfigUpdateReceiver configUpdateReceiver_ = new AppConfigUpdateReceiver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		floorPlanId_ = Protocol.get(this).getFloorPlanId();
		isAlternativeView = Protocol.get(this).isAlternativeView();
		if (isAlternativeView) {
			endLocationId = Protocol.get(this).getEnd();
			isClosest = Protocol.get(this).isClosestMode();
			candiateLocs = Protocol.get(this).getLocationCandidateList();
		}
		// Read in both modes, but updateMainMenuList only uses it in alternative view.
		chosenIndex = Protocol.get(this).getIndex();

		// The receiver stays registered from onCreate to onDestroy, including times when the
		// fragment has no view; failures during the update are caught and logged there.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(configUpdateReceiver_, new IntentFilter(AppConfigUpdateReceiver.APP_CONFIG_UPDATE_INTENT));
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(configUpdateReceiver_);
		super.onDestroy();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container, false);
		ButterKnife.inject(this, view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding on each resume picks up changes made elsewhere, such as a saved or removed
		// parking spot.
		updateMainMenuList();
	}

	@OnItemClick(R.id.searchResultsList)
	public void resultClicked(int index) {
		try {
			// Uses the adapter that updateMainMenuList last installed. In normal mode a header
			// position returns the section title String, which fails the instanceof check, so
			// clicking a header does nothing.
			Object item = isAlternativeView ? searchResultArrayAdapter.getItem(index) : separatedListAdapter_.getItem(index);

			if (item instanceof SearchResult) {
				SearchResult searchResult = (SearchResult) item;
				String to = null;
				boolean shoudlFindClosest = false;
				if (searchResult.getType() == SearchResult.Type.EVENT) {
					to = ((Event) searchResult.getValue()).getLocationId();
				} else if (searchResult.getType() == SearchResult.Type.LOCATION) {
					to = ((Location) searchResult.getValue()).getId();
				} else if (searchResult.getType() == SearchResult.Type.SpecificLocation) {
					to = (String) searchResult.getValue();

					// A value such as "p:12" splits into ["p","12"], and the pointer "12" is
					// resolved to a location id; without a second part, to keeps the raw value.
					if (to.startsWith("p:")) {
						String[] split = to.split(":");
						if (split.length >= 2) {
							String pointer = split[1];
							to = FloorPlanManager.get().getFloorPlanSummary().getLocIdForPointer(pointer);
						}
					}
				} else if (searchResult.getType() == SearchResult.Type.ClosestSearch) {
					// Concatenation turns the value into a String; a null value becomes "null".
					to = "" + searchResult.getValue();
					shoudlFindClosest = true;
				}


				// Order matters. In alternative view a SpecificLocation result reaches its own
				// branch below; in normal view it falls through to the final else and routes to
				// to.
				if (searchResult.getType() == SearchResult.Type.ClosestSearch) {
					Protocol.route(getActivity()).withEnd(to).andFindClosest(shoudlFindClosest).go();
				} else if (searchResult.getType() == SearchResult.Type.SavedLocation){
					// The destination is replaced by the stored parking spot, and the clicked
					// position is passed along as the index.
					to = ParkingSpotManager.getParkingSpot(getActivity()); 
					Protocol.route(getActivity()).withIndex(index).withRequiredTag(searchResult.getConfigItem().getRequiredTag()).withMessage(searchResult.getConfigItem().getMsg()).withErrorMsg(searchResult.getConfigItem().getErrorMsg()).withEnd(to).andFindClosest(shoudlFindClosest).go();
				} else if (searchResult.getType() == SearchResult.Type.ExternalMap){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String)searchResult.getValue()));
					getActivity().startActivity(intent);
				} else if (searchResult.getType() == SearchResult.Type.CategoryLocationSearch){
					Protocol.FragmentProtocol.getFragmentProtocol(getActivity()).withCategory(searchResult.getValue().toString()).withFloorPlanId(floorPlanId_).withIsAlternativeView(isAlternativeView).withEndLocation(endLocationId).withIsClosestMode(isClosest).withFragment(this).openDestinationDetails();
				} else if (searchResult.getType() == SearchResult.Type.RoomNumberSearch){
					Protocol.FragmentProtocol.getFragmentProtocol(getActivity()).withCategory(searchResult.getValue().toString()).withFloorPlanId(floorPlanId_).withIsAlternativeView(isAlternativeView).withIsRoomNumberInput(true).withEndLocation(endLocationId).withIsClosestMode(isClosest).withFragment(this).openDestinationDetails();
				} else if (isAlternativeView && searchResult.getType() == SearchResult.Type.SpecificLocation){
					// With no end location, the screen is choosing a parking spot, so the pick is
					// saved and the activity closes. Otherwise the pick becomes the start of a
					// route to endLocationId.
					if (endLocationId == null) {
						ParkingSpotManager.saveParkingSpot(getActivity(), to);
						Log.i(TAG, "Saved parking spot: " + to);

						// Set event tracking
						// from INavApplication
						INavApplication app = (INavApplication) getActivity().getApplication();
						Tracker mTracker = app.getDefaultTracker();
						mTracker.send(new HitBuilders.EventBuilder()
								.setCategory("Remember parking")
								.setAction(to)
								.build());

						getActivity().finish();
						
					} else {
						Protocol.showRoute(getActivity()).withEnd(endLocationId).withStart(to).andFindClosest(isClosest).go();
					}

				} else if (searchResult.getType() == SearchResult.Type.ListOfOptions) {

					String title = null;
					List<String> notices = null;
					// Only the first map entry is used. An empty map leaves notices null, so
					// toArray below throws and the catch logs it.
					for (Map.Entry<String, List<String>> entry : searchResult.getConfigItem().getTextOptions().entrySet()) {
						title = entry.getKey();
						notices = entry.getValue();
						break;
					}

					Intent i = new Intent(getActivity(), NoticesActivity.class);
					i.putExtra("title", title);
					i.putExtra("notices", notices.toArray(new String[notices.size()]));
					getActivity().startActivity(i);


				} else {
					Protocol.route(getActivity()).withEnd(to).andFindClosest(shoudlFindClosest).go();
				}
			}
		} catch (Exception ex) {
			// Any failure in handling the click is logged and the click is ignored.
			Log.w(TAG, "Failed to trigger result click.", ex);
		}
	}

	@Override
	public synchronized void onResult(Search s, String query, List<SearchResult<?>> results) {
		if (results != null && s != null && query != null) {
			updateMainMenuList();
		}
	}

	/**
	 * Creates a new adapter on every call, with one section per root menu option in config order;
	 * each icon is looked up as a drawable by name.
	 */
	private void initSeparatedListAdapter(){
		separatedListAdapter_ = new SeparatedListAdapter(getActivity());
		for (RootMenuOption v : AppConfigManager.get().getAppConfig(getActivity()).getRootMenuOptions()) {

			separatedListAdapter_.addSection(v.getTitle(), ResourceLoader.getResourceIdByName(getActivity(), "drawable", v.getIcon()), new SearchResultArrayAdapter(getActivity(), v.getSearchResultList(getActivity())));
		}
	}

	private SearchResultArrayAdapter searchResultArrayAdapter;

	private void updateMainMenuList() {
		try {
			if (!isAlternativeView){
				initSeparatedListAdapter();
				resultsView_.setAdapter(separatedListAdapter_);
			} else {
				List<SearchResult> items = null;
				// Example: with sections of 2 and 3 items, positions are A header 0, items 1–2, B
				// header 3, items 4–6, so chosenIndex 4 is B's first item. A header index returns
				// a String, the cast throws, and the outer catch logs it.
				if (chosenIndex != null && endLocationId == null) {
					initSeparatedListAdapter();
					SearchResult item = (SearchResult) separatedListAdapter_.getItem(chosenIndex);
					Item configItem = item.getConfigItem();
					if (configItem != null && configItem.getOptions() != null && configItem.getOptions().size() > 0) {
						items = configItem.getOptionsAsSearchResultList();
					}
				}

				// Fallback order: the chosen item's options, then the candidate locations, then
				// the config's manual option list.
				if (items == null) {
					if (candiateLocs != null) {
						items = new ArrayList<SearchResult>();
						for (String loc : candiateLocs) {
							// Each candidate's label comes from the config map of floor plan id to
							// level to label, using the location's level and floor plan.
							Integer level  = FloorPlanManager.get().getFloorPlanSummary().getLocation(loc).getLevel();
							String fp = FloorPlanManager.get().getFloorPlanSummary().getFloorplanId(loc);
							Log.i("TEST", level + "fp: " + fp + " " + AppConfigManager.get().getAppConfig(getActivity()).getFloorPlanLevelIds().get(fp) );
							String label =  AppConfigManager.get().getAppConfig(getActivity()).getFloorPlanLevelIds().get(fp).get(level);
							SearchResult<String> sr = new SearchResult<String>(SearchResult.Type.SpecificLocation, loc, label);
							items.add(sr);
							Log.i("TEST", "Added can loc.");
						}	
					} else {
						items = AppConfigManager.get().getAppConfig(getActivity()).getManualOptionList();
					}
				}
				// Kept in a field so that resultClicked reads items from the same adapter the list
				// shows.
				searchResultArrayAdapter = new SearchResultArrayAdapter(getActivity(), items);
				resultsView_.setAdapter(searchResultArrayAdapter);
			}
		} catch (Throwable ex) {
			Log.e(TAG, "Unable to update search results", ex);
		}
	}

	/**
	 * An inner class, so it can call updateMainMenuList; SearchResultArrayAdapter broadcasts the
	 * same action after clearing a parking spot.
	 */
	public class AppConfigUpdateReceiver extends BroadcastReceiver {

		public static final String APP_CONFIG_UPDATE_INTENT = "app-config-update-event";

		@Override
		public void onReceive(Context context, Intent intent) {
			updateMainMenuList();
		}

	}

}
