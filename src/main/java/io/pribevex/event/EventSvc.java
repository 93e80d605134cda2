/*
 * Retrofit interface for downloading a floor plan's event list for one day as JSON. It also holds
 * the shared date formatter and the default endpoint that Events uses.
 */
package io.pribevex.event;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit.http.GET;
import retrofit.http.Path;

public interface EventSvc {

    public static final String DOTTED_DAY_OF_MONTH_AND_YEAR = "MM.dd.yyyy";
    public static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormat.forPattern(DOTTED_DAY_OF_MONTH_AND_YEAR);
    /**
     * The endpoint can be overridden at startup with the event.endpoint system property; the
     * literal is used only when that property is absent.
     */
    public static final String DEFAULT_ENDPOINT = System.getProperty("event.endpoint", "https://s3.amazonaws.com/acme.nav.events");


    /**
     * dateTime must already be formatted with DATE_TIME_FORMATTER, because it becomes part of the
     * requested file name.
     */
    @GET("/{floorPlanId}.{dateTime}.json") EventList getEventsOn(@Path("floorPlanId") String floorPlanId , @Path("dateTime") String dateTime);
    
    
}
