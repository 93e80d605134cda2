/*
 * Lists the floor-plan locations that carry one or more tags, sorted by title, and can also take a
 * typed room number; the chosen location becomes a route request or a saved parking spot. onCreate
 * reads its settings from Protocol and loads the floor-plan summary, which onCreateView then
 * queries to build the list. Both the list-click and the confirm-button handlers resolve a
 * location id, pass it to moveOnWithLocation and pop this fragment off the back stack. Typed room
 * numbers are resolved through numeric ranges in the app config.
 */
package io.pribevex.stthomas.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.pribevex.floorplan.FloorPlanSummary;
import io.pribevex.floorplan.Location;
import io.pribevex.floorplan.tags.Tag;
import io.pribevex.stthomas.INavApplication;
import io.pribevex.stthomas.Protocol;
import io.pribevex.stthomas.R;
import io.pribevex.stthomas.config.AppConfigManager;
import io.pribevex.stthomas.config.RoomMappingRecord;
import io.pribevex.stthomas.floorplans.FloorPlanManager;
import io.pribevex.stthomas.parking.ParkingSpotManager;
import io.pribevex.stthomas.search.SearchResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DestinationDetailsFragment extends Fragment {

    private static final String TAG = DestinationDetailsFragment.class.getName();

    @InjectView(R.id.searchResultsList)
    ListView resultsView;

    @InjectView(R.id.manualSelectionLayout)
    LinearLayout roomSelectionLayout;

    @InjectView(R.id.roomNumConfirmButton)
    Button manualInputGoButton;

    @InjectView(R.id.orSelectText)
    TextView orSelectText;

    @InjectView(R.id.manualInputHeaderText)
    TextView manualInputHeaderText;

    @InjectView(R.id.roomNumEditText)
    EditText manualInputEditText;

    private SearchResultArrayAdapter searchResultArrayAdapter;

    /**
     * May hold several tag names joined by ':'. In that case categories holds the split parts.
     */
    private String category;
    
    private String[] categories;
    
    private String floorPlanId;
    
    private FloorPlanSummary fpSummary;

    /**
     * isClosestMode is read only when isAlternativeView is set, and otherwise stays false.
     */
    private boolean isAlternativeView, isClosestMode, isRoomNumberInput;
    
    /**
     * Read only in alternative view. When null the pick is saved as a parking spot; otherwise it
     * is the route end and the pick becomes the start.
     */
    private String endLocation;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Protocol proto = Protocol.get(this);
        floorPlanId = proto.getFloorPlanId();
        category = proto.getCategory();
        // For example "cafe:shop" gives categories ["cafe", "shop"], while "cafe" leaves
        // categories null and is queried as one tag. A trailing "cafe:" splits to just ["cafe"]
        // because split drops trailing empty strings.
        if (category != null && category.contains(":")) {
        	categories = category.split(":");
        }    
        isAlternativeView = proto.isAlternativeView();
        isRoomNumberInput = proto.isRoomNumberInput();
        if (isAlternativeView) {
        	endLocation = proto.getEnd();
        	isClosestMode = proto.isClosestMode();
        }
        // Loaded here, before onCreateView, which reads tagged locations from fpSummary and would
        // fail if it were still null.
        fpSummary = FloorPlanManager.get()
                    .initCompleteFloorPlanSummary(getActivity(), floorPlanId, false);
    }

    private boolean needsManualInput() {
        return isRoomNumberInput;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_destination_search, null);

        // The injected fields are null until this call, so every view access below must come after
        // it.
        ButterKnife.inject(this, v);

        // Hide all the elements needed for manual input of room number
        if (!needsManualInput()) {
            roomSelectionLayout.setVisibility(View.GONE);
        } else { // If this is the find parking screen, show different header
        	if (isAlternativeView) {
                manualInputHeaderText.setVisibility(View.GONE);
                // In alternative view with manual input, the header is hidden and the prompt text
                // is replaced.
                orSelectText.setText("Or select a room range below");
        	}
        }

        // A location returned under more than one tag is listed once, as far as Location's equals
        // and hashCode treat the copies as equal.
        Set<Location> locations = new HashSet<Location>();
        if (categories != null) {
        	for (String cat: categories) {
                Set<Location> locs = fpSummary.getLocationsWithTag(new Tag(null, cat));
                locations.addAll(locs);        		
        	}
        } else {
            // With a single tag, the summary's result set replaces the empty set instead of being
            // merged into it.
            locations = fpSummary.getLocationsWithTag(new Tag(null, category));        	
        }
        List<SearchResult> destinations = new ArrayList<SearchResult>();

        for (Location loc : locations) {
            // The result's value is the Location itself; resultClicked later casts it back to read
            // the id.
            SearchResult<Location> rslt = new SearchResult<Location>(SearchResult.Type.LOCATION,
                    loc, loc.getTitle());

            destinations.add(rslt);
        }

        // Sort alphabetically by title
        Collections.sort(destinations, new Comparator<SearchResult>() {
            @Override
            public int compare(SearchResult lhs, SearchResult rhs) {
                // String.compareTo is case-sensitive, so "Zoo" sorts before "apple" because
                // uppercase letters have lower code points. A null label would throw here.
                return lhs.getLabel().compareTo(rhs.getLabel());
            }
        });

        searchResultArrayAdapter = new SearchResultArrayAdapter(getActivity(), destinations);

        resultsView.setAdapter(searchResultArrayAdapter);

        return v;
    }

    @OnItemClick(R.id.searchResultsList)
    public void resultClicked(int index) {
        try {

            // The position refers to the adapter, so it follows the sorted order built in
            // onCreateView.
            Object o = searchResultArrayAdapter.getItem(index);
            if (o instanceof SearchResult) {
                SearchResult<?> result = (SearchResult<?>) o;
                // Handle clicked result...
                String to = ((Location)result.getValue()).getId();
                // The fragment is popped even when the item is not a SearchResult. If a cast or
                // call throws, the exception is logged and the fragment stays.
                moveOnWithLocation(to);
            }

            // Close the current Fragment
            getActivity().getSupportFragmentManager().popBackStack();

        } catch (Exception e) {
            Log.w(TAG, "Failed to trigger result click.", e);
        }
    }

    /**
     * Chooses one of three outcomes. Alternative view with no end saves a parking spot,
     * alternative view with an end routes from the pick, and normal view routes to the pick.
     */
    private void moveOnWithLocation(String locationId) {
        if (isAlternativeView) {
    		if (endLocation == null) {
    			// The spot is saved, an analytics event is sent with the location id as its
    			// action, and then the whole host activity finishes.
    			ParkingSpotManager.saveParkingSpot(getActivity(), locationId);
                Log.i(TAG, "Saved parking spot: " + locationId);
                INavApplication application = (INavApplication) getActivity().getApplication();
                Tracker mTracker = application.getDefaultTracker();
                mTracker.send(new HitBuilders.EventBuilder()
                		.setCategory("Remember parking")
                		.setAction(locationId)
                		.build());
    			getActivity().finish();
    		} else {
                // The picked location is the start and the preset end is kept, honouring the
                // closest mode read in onCreate.
                Protocol.showRoute(getActivity())
                        .withEnd(endLocation)
                        .withStart(locationId)
                        .andFindClosest(isClosestMode)
                        .go();    			
    		}
    	} else {
            // In normal view the pick is the destination, no start is given and closest-search is
            // off.
            Protocol.route(getActivity())
                    .withEnd(locationId)
                    .andFindClosest(false)
                    .go();
    	}              	
    }
    @OnClick(R.id.roomNumConfirmButton)
    void onRoomGoButtonClicked() {
        // Null means the input did not parse or fell in no configured range.
        String locationId = getLocationIdForInputRoomNumber();

        if (locationId == null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Invalid Entry")
                    .setMessage("Room number not found!")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        // The OK button only dismisses the dialog; the fragment stays open so the
                        // user can edit and retry.
                        public void onClick(DialogInterface dialog, int which) {
                           // for now show nothing and retry
                            return;
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            // move on with the valid locationId
        	moveOnWithLocation(locationId);
            // Popped only after a valid id was handled, so an invalid entry leaves the input on
            // screen.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private String getLocationIdForInputRoomNumber() {
        // Never assigned, so it serves as the null returned when nothing matches or parsing fails.
        String parkingSpot = null;
        try {
            String roomNumString = manualInputEditText.getText().toString();
            // parseInt throws NumberFormatException for empty or non-numeric text. That is caught
            // below and the method returns null.
            Integer roomNum = Integer.parseInt(roomNumString);

            Collection<RoomMappingRecord> mappings =
                    AppConfigManager.get().getAppConfig(getActivity()).getRoomMapping().values();

            // iterate over all the existing mappings to find a strict match
            for (RoomMappingRecord rmr : mappings) {
                // Each entry maps a location id to a [min, max] list. For example, with "X" mapped
                // to [100, 150], input 120 returns "X" and input 151 moves on. The first matching
                // entry in iteration order wins where ranges overlap.
                for (Map.Entry<String, List<Integer>> entry : rmr.entrySet()) {
                    int min = entry.getValue().get(0);
                    int max = entry.getValue().get(1);

                    // Both bounds are inclusive, so 100 and 150 both match [100, 150].
                    if (roomNum >= min && roomNum <= max) {
                        return entry.getKey();
                    }
                }

            }
        } catch (Exception e) {
            // Also catches a range list with fewer than two values and failures while reading the
            // config. All of these end in a null result.
            Log.w(TAG, "Failed to parse the room number.");
        }

        return parkingSpot;
    }
}
