/*
 * Renders each search result as a row showing its label. For a saved-location result when a
 * parking spot is stored, it also shows a reset button that clears the spot and broadcasts the
 * config-update action, so SearchFragment rebuilds its list.
 */
package io.pribevex.stthomas.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.collect.ImmutableMap;

import io.pribevex.stthomas.R;
import io.pribevex.stthomas.parking.ParkingSpotManager;
import io.pribevex.stthomas.search.SearchResult;

import java.util.List;
import java.util.Map;

/**
 * List array adapter for search results.
 */
public class SearchResultArrayAdapter extends ArrayAdapter<SearchResult>
{
    private Map<SearchResult.Type, Drawable> typeIcons_;
  /**
   * Must be an Activity, because getView casts it to get a layout inflater.
   */
  private Context context;

  public SearchResultArrayAdapter(Context context, List<SearchResult> objects)
    {
        super(context, R.layout.list_item_search_result, objects);
    	this.context = context;
        // Only the event and location types have icon entries.
        this.typeIcons_ = ImmutableMap.<SearchResult.Type,Drawable>builder()
                .put(SearchResult.Type.EVENT, context.getResources().getDrawable(R.drawable.icon_event))
                .put(SearchResult.Type.LOCATION, context.getResources().getDrawable(R.drawable.icon_map))
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        SearchResult result = getItem(position);

        // A new row is inflated on every call and convertView is never reused, so every row starts
        // from the layout's defaults.
        View view_ = ((Activity)context).getLayoutInflater().inflate(R.layout.list_item_search_result, null);

        TextView resultText = (TextView)view_.findViewById(R.id.resultText);
        resultText.setText(result.getLabel());

        if (result.getType() == SearchResult.Type.SavedLocation) {
        	String parkingSpot = ParkingSpotManager.getParkingSpot(context);
        	if (parkingSpot != null) {
        		// This code only ever makes the button visible; its visibility on other rows comes
        		// from the layout.
        		Button button = (Button) view_.findViewById(R.id.resetButton);
    			button.setVisibility(View.VISIBLE);
    			button.setOnClickListener(new Button.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						 ParkingSpotManager.removeParkingSpot(context);
						 // Broadcasting lets the fragment rebuild the list; the stored spot is now
						 // null, so the rebuilt saved-location row shows no button.
						 Intent intent = new Intent(SearchFragment.AppConfigUpdateReceiver.APP_CONFIG_UPDATE_INTENT);
						 LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					}
				});
        	}
        	
        } 

        return view_;
    }
}
