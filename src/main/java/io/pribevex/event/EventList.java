/*
 * Holds one day's events; the no-argument form starts with an empty list, while the constructor
 * and setter keep the given list itself, not a copy.
 */
package io.pribevex.event;

import java.util.ArrayList;
import java.util.List;

/**
 * The events of one day, as {"events":[...]}.
 */
public class EventList {
	private List<Event> events = new ArrayList<Event>();

	public EventList() {
	}

	public EventList(List<Event> events) {
		this.events = events;
	}

	public List<Event> getEvents() {
		return events;
	}

	public void setEvents(List<Event> events) {
		this.events = events;
	}
}
