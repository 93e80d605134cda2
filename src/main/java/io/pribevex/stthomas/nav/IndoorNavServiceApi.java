/*
 * Declares the Retrofit endpoints of the directions service: two synchronous route lookups that
 * return Directions, and an asynchronous form-encoded route feedback post.
 */
package io.pribevex.stthomas.nav;

import io.pribevex.floorplan.Directions;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Defines the retrofit proxy for the Indoor Navigation rest service.
 */
public interface IndoorNavServiceApi {

    @GET("/inav/directions/{floorPlanId}/{from}/{to}")
    Directions getRoute(@Path("floorPlanId") String floorPlanId, @Path("from") String from, @Path("to") String to);

    @GET("/inav/directions/{floorPlanId}/closest/{from}/{to}")
    Directions getRouteToClosest(@Path("floorPlanId") String floorPlanId, @Path("from") String from, @Path("to") String to);

    /**
     * The path names the floorplan and route ends, the other values go in the form body, and the
     * result arrives through the callback.
     */
    @FormUrlEncoded
    @POST("/inav/feedback/route/{floorplanId}/{start}/{end}")
    void sendFeedback(@Path("floorplanId") String floorplanId,
                      @Path("start") String start,
                      @Path("end") String end,
                      @Field("user") String clientId,
                      @Field("actualLocation") String actualLocation,
                      @Field("gotThere") boolean gotThere,
                      @Field("feedback") String feedback,
                      Callback<Boolean> callback);

}
