package io.pribevex.stthomas.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.pribevex.stthomas.Protocol;

import org.joda.time.DateTime;

/**
 * Host of one EventListing in an events tab. Its arguments give the floor plan id, the day as a
 * number of days from today (the index) and the listing's title (the message).
 */
public class EventListingFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Protocol protocol = Protocol.get(this);
		DateTime day = DateTime.now().withTimeAtStartOfDay().plusDays(protocol.getIndex());
		return new EventListing(this, protocol.getFloorPlanId(), day, protocol.getMsg()).createView();
	}
}
