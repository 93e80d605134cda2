/*
 * Builds and fills a list view of the events on one date for one floor plan, on behalf of a
 * fragment that supplies the activity and inflater. createView inflates the layout, binds it,
 * shows an empty list and starts an asynchronous load. The load's callback replaces the list
 * contents on success and empties it on error. A synchronized updating_ flag keeps a second load
 * from starting while one is running. Clicking a row opens the details of the matching event
 * through Protocol.
 */
package io.pribevex.stthomas.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import io.pribevex.event.Event;
import io.pribevex.event.EventList;
import io.pribevex.stthomas.Protocol;
import io.pribevex.stthomas.R;
import io.pribevex.stthomas.concurrency.CallableTask;
import io.pribevex.stthomas.concurrency.TaskCallback;
import io.pribevex.stthomas.events.EventManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;

public class EventListing {
    
	@InjectView(R.id.eventList)
	protected ListView eventList_;
	
	/**
	 * Replaced wholesale by setEvents. The adapter is built over this same list, so list positions
	 * and indexes into it match.
	 */
	private List<Event> events_ = new ArrayList<Event>();

	private View view_;
	/**
	 * Read and written only under this object's lock.
	 */
	private boolean updating_ = false;

	/**
	 * Supplies the activity for inflation and data loading, and the Protocol context when opening
	 * event details.
	 */
	private Fragment context_;
	private DateTime date_;
	private String title_;
    private String floorPlanId_;

	public EventListing(Fragment context, String floorplanId, DateTime date, String title) {
		context_ = context;
		date_ = date;
		title_ = title;
        floorPlanId_ = floorplanId;
	}
	
	public View createView() {
		View view = context_.getActivity().getLayoutInflater().inflate(R.layout.fragment_event_listing, null, false);
	    ButterKnife.inject(this, view);
	    
	    // An empty list gives the view an adapter right away, before the asynchronous load
	    // finishes.
	    setEvents(new EventList());
	    updateEventList();
	    
	    return view;
	}

	public String getTitle() {
		return title_;
	}

	@OnItemClick(R.id.eventList)
	public void eventClicked(int index) {
		// The index is a list-view position. It matches events_ because the adapter shares that
		// list.
		Event event = events_.get(index);
		Protocol.get(context_).withEvent(event).openEventDetails();
	}
	
	private synchronized void lockUpdates(boolean lock) {
		updating_ = lock;
	}

	/**
	 * While a load is in progress, a further call is ignored rather than queued.
	 */
	public synchronized void updateEventList() {
		if (!updating_) {
			lockUpdates(true);
			CallableTask.invoke(new Callable<EventList>() {
				@Override
				public EventList call() throws Exception {
					return EventManager.get(floorPlanId_).getEventsOn(context_.getActivity(), date_);
				}
			}, new TaskCallback<EventList>() {
	
				@Override
				public void success(EventList result) {
					// The flag is cleared before the list is replaced, in both the success and
					// error paths, so a later update can start.
					lockUpdates(false);
					setEvents(result);
				}
	
				@Override
				public void error(Exception e) {
					lockUpdates(false);
					// On error, any previously shown events are replaced by an empty list.
					setEvents(new EventList());
				}
				
			});
		}
	}

	public void setEvents(EventList events) {
		// The list is copied from the result, and a new adapter is set so the view shows the new
		// data.
		events_ = new ArrayList<Event>(events.getEvents());
		eventList_.setAdapter(new EventArrayAdapter(context_.getActivity(), events_));
	}

	private class EventArrayAdapter extends ArrayAdapter<Event> {
		
		public EventArrayAdapter(Context context, List<Event> objects) {
			super(context, R.layout.list_item_event, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; only a missing row is inflated.
			if (convertView == null) {
				convertView = context_.getActivity().getLayoutInflater().inflate(R.layout.list_item_event, null);
			}
			
			Event event = getItem(position);
			
			TextView title = (TextView) convertView.findViewById(R.id.eventTitle);
			TextView time = (TextView) convertView.findViewById(R.id.eventTime);
			
			// Shows only the start time, in the default locale's time style.
			DateFormat format = DateFormat.getTimeInstance();
			String formattedTime = format.format(event.getStartDateTime().toDate());
			
			title.setText(event.getTitle());
			time.setText(formattedTime);
			
			return convertView;
		}
	}
}
