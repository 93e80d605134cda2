/*
 * Shows one event's title, start and end times, location id, description and optional image, and
 * offers a button that asks for a route to the event's location. onCreate takes the event from
 * Protocol, and onCreateView binds the views and fills them from that event. loadRoute uses the
 * host activity's current location as the route start.
 */
package io.pribevex.stthomas.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import io.pribevex.event.Event;
import io.pribevex.stthomas.LocationAwareActivity;
import io.pribevex.stthomas.Protocol;
import io.pribevex.stthomas.R;

import java.text.DateFormat;

public class EventDetailsFragment extends Fragment {

	/**
	 * Set in onCreate. onCreateView and loadRoute both dereference it without a null check.
	 */
	private Event event_;

	@InjectView(R.id.eventDetailTitle)
	protected TextView eventTitle_;

	@InjectView(R.id.eventDetailStartTime)
	protected TextView eventStart_;

	@InjectView(R.id.eventDetailEndTime)
	protected TextView eventEnd_;

	@InjectView(R.id.eventDetailDescription)
	protected TextView eventDescription_;

	@InjectView(R.id.eventDetailLocation)
	protected TextView eventLocation_;

	@InjectView(R.id.eventImage)
	protected ImageView eventImage_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Protocol proto = Protocol.get(this);
		event_ = proto.getEvent();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_event_details, null);
		ButterKnife.inject(this, v);

		// Uses the default locale's date-and-time style, so the output differs per device.
		DateFormat format = DateFormat.getDateTimeInstance();
		String sdate = format.format(event_.getStartDateTime().toDate());
		String edate = format.format(event_.getEndDateTime().toDate());
		
		// The localized "starts"/"ends" labels from resources are prepended to the formatted
		// dates.
		sdate = getActivity().getResources().getString(R.string.event_starts) + sdate;
		edate = getActivity().getResources().getString(R.string.event_ends) + edate;
		
		eventTitle_.setText(event_.getTitle());
		eventStart_.setText(sdate);
		eventEnd_.setText(edate);
		// Shows the raw location id, not a resolved place name.
		eventLocation_.setText(event_.getLocationId());
		
		eventDescription_.setText(event_.getDescription());
		// The image is requested only when a URL is present. Picasso shows the placeholder while
		// loading and the error drawable if the load fails.
		if (event_.getImageUrl() != null) {
			Picasso.with(getActivity()).load(event_.getImageUrl())
					.placeholder(R.drawable.turnbyturn_downloading_image)
					.error(R.drawable.turnbyturn_no_image_available)
					.into(eventImage_);
		}

		
		return v;
	}
	
	@OnClick(R.id.routeButton)
	public void loadRoute() {
		// The cast requires the host activity to be a LocationAwareActivity; any other host throws
		// ClassCastException.
		LocationAwareActivity act = (LocationAwareActivity) getActivity();
		String current = act.getLocationId();
		Protocol.route(getActivity())
				.withEnd(event_.getLocationId())
				.withStart(current)
				.go();
	}
}
