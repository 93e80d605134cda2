/*
 * Predicts a user's position on the device from beacon observations in three stages: floor plan,
 * then level within that plan, then location on that level. A background task, started by the
 * constructor, registers a lazy loader per model and feeds each plan's beacon index JSON to the
 * FloorPlanPredictor. Each loader fetches protobuf bytes through the injected ResourceLoader on
 * first use and caches the parsed model in static maps shared by all instances.
 * predictLocationLocally chains the three stages, and predictLocationForClient wraps its answer
 * for the service interface.
 */
package io.pribevex.stthomas.nav;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.pribevex.inav.data.ResultDisValue;
import io.pribevex.rf.BeaconObservations;
import io.pribevex.rf.FloorPlanPredictor;
import io.pribevex.rf.FloorPredictor;
import io.pribevex.rf.LocationPredictor;
import io.pribevex.rf.PredictionDetails;
import io.pribevex.stthomas.nav.sensor.beacon.BeaconObservation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit.http.Field;
import retrofit.http.Path;

public class LocalNavPositioningService implements IndoorNavPositioningServiceApi {
    public static final String TAG = LocalNavPositioningService.class.getName();
    /**
     * Parsed location models keyed by model id. The map is static, so every instance reuses a
     * model once any of them has loaded it.
     */
    private static Map<String,LocationPredictor> predictorCache = new ConcurrentHashMap<>();
    private static Map<String,FloorPredictor> floorPredictorCache = new ConcurrentHashMap<>();
    /**
     * Runs the registration task off the calling thread.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(2);
    private final ResourceLoader resourceLoader;
    private FloorPlanPredictor floorPlanPredictor = new FloorPlanPredictor();
    private boolean readyForPrediction = false;
    private ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Floor plan id → level id string (such as "1.0") → lazy location-model loader. Level ids
     * returned by the floor model are used directly as keys here, so they must match these strings
     * exactly.
     */
    private Map<String,Map<String,ModelLoader<LocationPredictor>>> predictors = new ConcurrentHashMap<>();
    private Map<String,ModelLoader<FloorPredictor>> floorPredictors = new ConcurrentHashMap<>();
    /**
     * Prepended to every model id before loading.
     */
    private String prefix = "";
    /** The resource loader for the models if any as raw data. **/
    public interface ResourceLoader {
        public byte[] load(String id,String extension) throws Exception;
    }

    /**
     * Registration happens asynchronously. Calls made before it finishes find no entry in the
     * maps; the resulting NullPointerException is caught and logged, and those calls return null.
     */
    public LocalNavPositioningService(ResourceLoader loader) {
        this.resourceLoader = loader;
        loadAsync();
    }

    private interface ModelLoader<T> {
        public T load();
    }


    private interface ModelLoaderFromBytes<T> {
        public T load(byte[] data) throws Exception;
    }

    /**
     * Builds a lazy loader that checks the shared cache first and otherwise reads and parses the
     * bytes, then caches the model. load is synchronized on the loader, so concurrent first calls
     * on one loader parse only once. On failure it logs and returns null without caching, so the
     * next call retries.
     */
    public <T> ModelLoader<T> modelLoaderWith(final String id,final Map<String,T> cache,final ModelLoaderFromBytes<T> loader) {
        return new ModelLoader<T>() {
            @Override
            public synchronized T load() { //lazy
                T loc = cache.get(id);
                if (loc==null) {
                    try {
                        long start = System.currentTimeMillis();
                        byte[] rawData = resourceLoader.load(id,"protobuf");
                        loc = loader.load(rawData);
                        cache.put(id,loc);
                        long end = System.currentTimeMillis();
                        Log.d(TAG,"Took " + (end-start) + "ms to load model "+id);
                    } catch (Exception e) {
                        Log.e(TAG,"Error loading prediction model "+id,e);
                    }
                }
                return loc;
            }
        };

    }


    /**
     * Location models are parsed with LocationPredictor.from and cached in predictorCache.
     */
    public ModelLoader<LocationPredictor> modelLoader(final String id) {
       return modelLoaderWith(id, predictorCache,new ModelLoaderFromBytes<LocationPredictor>() {
           @Override
           public LocationPredictor load(byte[] data) throws Exception {
               return LocationPredictor.from(data);
           }
       });
    }

    /**
     * Floor models are parsed with FloorPredictor.from and cached in floorPredictorCache.
     */
    public ModelLoader<FloorPredictor> floorModelLoader(final String id) {
        return modelLoaderWith(id, floorPredictorCache,new ModelLoaderFromBytes<FloorPredictor>() {
            @Override
            public FloorPredictor load(byte[] data) throws Exception {
                return FloorPredictor.from(data);
            }
        });
    }


    /**
     * Only registers loaders; no model bytes are read here. The beacon index JSON, however, is
     * loaded eagerly for each plan.
     */
    public void loadAsync() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                //stmidtown
                Map<String,ModelLoader<LocationPredictor>> hospitalPred = new HashMap<>();
                hospitalPred.put("0.0", modelLoader(prefix+"stmidtown-trained-classifier-level-0"));
                hospitalPred.put("1.0", modelLoader(prefix+"stmidtown-trained-classifier-level-1"));
                hospitalPred.put("2.0", modelLoader(prefix+"stmidtown-trained-classifier-level-2"));
                hospitalPred.put("3.0", modelLoader(prefix+"stmidtown-trained-classifier-level-3"));
                hospitalPred.put("4.0", modelLoader(prefix+"stmidtown-trained-classifier-level-4"));
                hospitalPred.put("5.0", modelLoader(prefix+"stmidtown-trained-classifier-level-5"));
                hospitalPred.put("6.0", modelLoader(prefix+"stmidtown-trained-classifier-level-6"));
                hospitalPred.put("7.0", modelLoader(prefix+"stmidtown-trained-classifier-level-7"));
                predictors.put("stmidtown4", hospitalPred);
                floorPredictors.put("stmidtown4",floorModelLoader(prefix+"stmidtown-trained-floor-classifier"));

                //20thaveGarage
                Map<String,ModelLoader<LocationPredictor>> st20ave = new HashMap<>();
                st20ave.put("1.0", modelLoader(prefix+"SaintThomas20thAveGarage-trained-classifier-level-1"));
                st20ave.put("2.0", modelLoader(prefix+"SaintThomas20thAveGarage-trained-classifier-level-2"));
                st20ave.put("3.0", modelLoader(prefix+"SaintThomas20thAveGarage-trained-classifier-level-3"));
                st20ave.put("4.0", modelLoader(prefix+"SaintThomas20thAveGarage-trained-classifier-level-4"));
                st20ave.put("5.0", modelLoader(prefix+"SaintThomas20thAveGarage-trained-classifier-level-5"));
                st20ave.put("6.0", modelLoader(prefix+"SaintThomas20thAveGarage-trained-classifier-level-6"));
                st20ave.put("7.0", modelLoader(prefix+"SaintThomas20thAveGarage-trained-classifier-level-7"));
                predictors.put("SaintThomas20thAveGarage4", st20ave);
                floorPredictors.put("SaintThomas20thAveGarage4",floorModelLoader(prefix+"SaintThomas20thAveGarage-trained-floor-classifier"));

                //20thaveMedFirst
                Map<String,ModelLoader<LocationPredictor>> twAve = new HashMap<>();
                twAve.put("1.0", modelLoader(prefix+"ST20AveMed-trained-classifier-level-1"));
                twAve.put("2.0", modelLoader(prefix+"ST20AveMed-trained-classifier-level-2"));
                predictors.put("ST20AveMed4", twAve);
                floorPredictors.put("ST20AveMed4",floorModelLoader(prefix+"ST20AveMed-trained-floor-classifier"));

                // Only plans that have a floor model are added to floor-plan prediction, and the
                // beacon index passed in may be null if loading failed.
                for(String fpId :  floorPredictors.keySet()) {
                    floorPlanPredictor.addFloorPlanToPredict(fpId,loadBeaconIndexJson(fpId));
                }
                Log.i(TAG,"Local prediction ready.");
                readyForPrediction=true;
            }

        };
        executorService.submit(r);
        // The loader is the pool's only task, so its thread ends once the task is done.
        executorService.shutdown();
    }

    /**
     * Decodes the bytes with the platform default charset, and returns null if loading fails.
     */
    private String loadBeaconIndexJson(String fpId){
        String s;
        byte[] data = null;
        try{
            data = resourceLoader.load(fpId, "json");
            s = new String(data);
        }catch(Exception e){
            Log.e(TAG, "Failed to load the json String.", e);
            s = null;
        }
        return s;
    }

    /**
     * Exceptions from Jackson parsing propagate to the caller. JSON without a beacons field leaves
     * the list null, and the loop then throws a NullPointerException.
     */
    public BeaconObservations toBeaconObservations(String obsjson) throws Exception {
        SensorMeasurement measurement = objectMapper.readValue(obsjson, SensorMeasurement.class);
        BeaconObservations obs = new BeaconObservations();

        for (BeaconObservation b : measurement.getBeacons()) {
            io.pribevex.rf.BeaconObservation rfObservation = new io.pribevex.rf.BeaconObservation(
                    b.getUuid(),
                    b.getMajor(),
                    b.getMinor(),
                    b.getAccuracy(),
                    0,
                    b.getRssi(),
                    b.getProximity());

            obs.addObservation(rfObservation);
        }
        return obs;
    }

    /**
     * Any parse failure is logged, and the method returns null.
     */
    public String predictFloorPlanId(String json){
        String s;
        try{
            final BeaconObservations obs = toBeaconObservations(json);
            s = predictFloorPlanId(obs);
        }catch(Exception e){
            Log.e(TAG, "Failed to parse the json beacon observations.", e);
            s = null;
        }
        return s;
    }

    /**
     * An empty observation list yields null without consulting the predictor, and errors from the
     * predictor are logged and also yield null.
     */
    public String predictFloorPlanId(BeaconObservations obs) {
        String fpId = null;
        if (obs!=null) {
            try{
                if (obs.getObservations().size() > 0){
                    fpId = floorPlanPredictor.predictFloorPlanId(obs);
                }
            }catch(Exception e){
                Log.e(TAG,"Unexpected error predicting floor plan ID",e);
            }
        }
        Log.d(TAG, "Locally Predicted Floor Plan ID: "+fpId);
        return fpId;
    }

    /**
     * Returns null for a null plan id or observation set, for no observations, or for a plan with
     * no registered floor model (the null map entry throws and is caught).
     */
    public String predictLevel(String floorplanId, BeaconObservations obs) {
        String levelId = null;

        if (floorplanId!=null && obs!=null) {
            try {
                if (obs.getObservations().size() > 0) {
                    FloorPredictor flp= floorPredictors.get(floorplanId).load();
                    levelId = flp.predictFloorWithBeacons(obs);
                }
            }catch(Exception e){
                Log.e(TAG,"Unexpected error predicting level",e);
            }
        }
        Log.d(TAG, "Locally Predicted Level: "+levelId);
        return levelId;
    }

    /**
     * The level id must be a key of the plan's level map. For example, "2.0" under ST20AveMed4 has
     * a loader while "3.0" does not, so it yields null. The answer is the location id of the
     * model's best prediction.
     */
    public String predictLocation(String floorplanId,String levelId, BeaconObservations obs) {
        String locationId = null;
        if (floorplanId!=null && levelId!=null && obs!=null) {
            try {
                if (obs.getObservations().size() > 0) {
                    LocationPredictor locator = predictors.get(floorplanId).get(levelId).load();
                    PredictionDetails predictionDetails = locator.predictionLocationWithDetails(obs);
                    locationId = predictionDetails.bestPrediction().getLocationId();
                }
            }catch(Exception e){
                Log.e(TAG,"Unexpected error predicting location",e);
            }
        }
        Log.d(TAG, "Locally Predicted LocationId: "+locationId);
        return locationId;
    }

    /**
     * A supplied floor plan id skips the floor-plan stage. A null from any stage flows into the
     * next as a null argument, which that stage answers with null.
     */
    public String predictLocationLocally(final String obsjson,final String predictedFloorplanId) {
        String locationId = null;
        try {
            BeaconObservations obs = toBeaconObservations(obsjson);
            String fpId = predictedFloorplanId;
            if (predictedFloorplanId==null)
                fpId=predictFloorPlanId(obs);

            String levelId = predictLevel(fpId, obs);
            locationId = predictLocation(fpId,levelId,obs);
        } catch (Exception e) {
            Log.e(TAG,"Unexpected error predicting location from obsjson", e);
        }
        Log.d(TAG, "Locally Predicted LocationId: " + locationId);
        return locationId;
    }


    @Override
    public PredictionResult predictLocation(@Path("floorplanId") String floorplanId, @Field("input") String obsjson) throws Exception {
        return null;
    }

    @Override
    public PredictionResult predictLocation(@Field("clientId") String clientId,@Path("floorplanId") String floorplanId, @Field("input") String obsjson) throws Exception {
        return null;
    }

    /**
     * Returns a one-element list weighted 1.0 when a location is predicted, and null rather than
     * an empty list otherwise.
     */
    @Override
    public List<ResultDisValue> predictLocationForClient(@Field("strategyId") String strategyId, @Field("clientId") String clientId, @Path("floorplanId") String predictedFloorplanId, @Field("input") String obsjson) throws Exception {
        List<ResultDisValue> result = null;
        String locationId = predictLocationLocally(obsjson, predictedFloorplanId);
        if (locationId!=null) {
            result = new ArrayList<>();
            result.add(new ResultDisValue(locationId,1.0));
        }
        return result;
    }

    @Override
    public Map<Integer, List<ResultDisValue>> predictLevelAndLocationForClient(@Field("strategyId") String strategyId, @Field("clientId") String clientId, @Path("floorplanId") String floorplanId, @Field("input") String obsjson) throws Exception {
        return null;
    }
}
