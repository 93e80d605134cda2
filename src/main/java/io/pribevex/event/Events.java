/*
 * Wraps a Retrofit client for EventSvc. It turns any failed lookup into an empty event list, so
 * callers never see an exception.
 */
package io.pribevex.event;

import java.util.ArrayList;

import org.joda.time.DateTime;

import retrofit.RestAdapter;
import retrofit.converter.JacksonConverter;

public class Events {

	/**
	 * Uses EventSvc.DEFAULT_ENDPOINT, so the event.endpoint system property decides the server.
	 */
	public static Events get() {
		return Events.from(EventSvc.DEFAULT_ENDPOINT);
	}

	public static Events from(String url) {
		return new Events(url);
	}

	private String url;


	private EventSvc svc;

	/**
	 * Builds the adapter once per instance, with Jackson converting the JSON responses into
	 * EventList.
	 */
	private Events(String url) {
		this.url = url;
		// Create rest adapter
		final RestAdapter restAdapterPathSvc = new RestAdapter.Builder().setConverter(new JacksonConverter())
				.setEndpoint(url).build();
		// Create the interface to the REST API
		this.svc = restAdapterPathSvc.create(EventSvc.class);
	}

	/**
	 * Any exception, whether network, parsing or formatting, returns an empty list, so callers
	 * can't tell a failure apart from a day with no events.
	 */
	public EventList getEventsOn(String floorplanid, DateTime datetime) {
		try {
			return svc.getEventsOn(floorplanid, EventSvc.DATE_TIME_FORMATTER.print(datetime));
		} catch (Exception e) {
			return new EventList(new ArrayList<Event>());
		}
	}

}
