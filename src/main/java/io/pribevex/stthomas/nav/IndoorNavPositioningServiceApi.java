package io.pribevex.stthomas.nav;

import io.pribevex.inav.data.ResultDisValue;

import java.util.List;
import java.util.Map;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Retrofit interface. Each call is synchronous and blocks the calling thread until the server
 * replies or an exception is thrown.
 */
public interface IndoorNavPositioningServiceApi {


    /**
     * The floorplanId parameter fills the URL path. The fingerprint is sent as the form field
     * "input".
     */
    @FormUrlEncoded
    @POST("/inav/predict/{floorplanId}")
    public PredictionResult predictLocation(@Path("floorplanId") String floorplanId, @Field("input") String wifi) throws Exception ;

    /**
     * Same endpoint as above, with an added clientId form field.
     */
    @FormUrlEncoded
    @POST("/inav/predict/{floorplanId}")
    public PredictionResult predictLocation(@Field("clientId") String clientId, @Path("floorplanId") String floorplanId, @Field("input") String wifi) throws Exception;

    /**
     * Returns location for the given WiFi fingerprint - accounting for the client id as well
     * 
     * @param strategyId
     * @param clientId
     * @param floorplanId
     * @param wifi
     * @return
     */
    @FormUrlEncoded
    @POST("/inav/client/predict/{floorplanId}")
    public List<ResultDisValue> predictLocationForClient(@Field("strategyId") String strategyId, @Field("clientId") String clientId, @Path("floorplanId") String floorplanId, @Field("input") String wifi) throws Exception;

    /** 
     * Returns level and location predictions for the given WiFi fingerprint, keyed by an Integer.
     *  
     * @param strategyId
     * @param clientId
     * @param floorplanId
     * @param wifi
     * @return
     * @throws Exception
     */
    @FormUrlEncoded
    @POST("/inav/client/predict/ll/{floorplanId}")
    public Map<Integer, List<ResultDisValue> > predictLevelAndLocationForClient(@Field("strategyId") String strategyId, @Field("clientId") String clientId, @Path("floorplanId") String floorplanId, @Field("input") String wifi) throws Exception;
}
