/*
 * Turns beacon scans into indoor location estimates and pushes them to registered
 * IndoorLocationListeners. start registers a listener on the beacon event service. Each scan batch
 * goes into a five-second sliding buffer, is filtered, and, if derivation is enabled, is
 * serialized to JSON and handed to an AsyncTask. The task predicts a floorplan locally, may swap
 * in the buffer's average scan, and then predicts a location either with the local predictor
 * (classifiers loaded from bundled raw resources) or with the positioning backend. onPostExecute
 * delivers results on the main thread while the service is running. A debug mode replaces the
 * beacon service with scheduled replays of recorded measurements, and sendFeedback posts route
 * feedback asynchronously.
 */
package io.pribevex.stthomas.nav;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.pribevex.inav.data.PredictionOutput;
import io.pribevex.inav.data.ResultDisValue;
import io.pribevex.stthomas.R;
import io.pribevex.stthomas.config.AppConfigManager;
import io.pribevex.stthomas.data.Settings;
import io.pribevex.stthomas.nav.sensor.RawInputData;
import io.pribevex.stthomas.nav.sensor.beacon.BeaconEventListener;
import io.pribevex.stthomas.nav.sensor.beacon.BeaconEventService;
import io.pribevex.stthomas.nav.sensor.beacon.BeaconEventServiceImpl;
import io.pribevex.stthomas.nav.sensor.beacon.BeaconFilter;
import io.pribevex.stthomas.nav.sensor.beacon.BeaconObservation;
import io.pribevex.stthomas.nav.sensor.beacon.BeaconSlidingWindowBuffer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.JacksonConverter;

/**
 * Implements the main service for indoor navigation.
 */
public class IndoorNavService {
    /**
     * Log tag, the fully qualified class name.
     */
    private static final String TAG = IndoorNavService.class.getName();

    /**
     * Strategy id passed as the first argument of the non-level-based backend location request.
     */
    private static final String STRATEGY_ID = "1";
    private static final String STRATEGY_ID_FLOORBASED = "floorbased-iosbeaconindex-android";

    /**
     * The minimum number of beacons required for localization.
     */
    public static final int MINIMUM_BEACONS_FOR_LOCALIZATION = 1;

    // Floorplans for which the local prediction result is ignored and the backend is used instead.
    private static final Set<String> LOCAL_PREDICTION_BLACKLIST = new HashSet<String>() {
    };

    // Levels in which we should use buffered JSON string as input
    private static final Set<String> USE_BUFFER_WHITELIST = new HashSet<String>() {
        {
            // This entry matches a floorplan id the local floor predictor can return; for it,
            // doInBackground replaces the single-scan JSON with the buffer's average.
            add("SaintThomas20thAveGarage4");
        }
    };

    /**
     * Set by start and cleared by stop and destroy. onPostExecute checks it per listener, so
     * results that finish after stop are dropped.
     */
    private boolean running_;

    private Context context_;

    /**
     * Client id read from Settings once; it is sent with each backend prediction and with
     * feedback.
     */
    private String clientId_;

    /**
     * This is app specific {@link BeaconFilter}.
     */
    private BeaconFilter filter_;

    private IndoorNavPositioningServiceApi positionDelegate;
    private IndoorNavServiceApi navDelegate;

    private BeaconEventService beaconService_;

    /**
     * Serializes SensorMeasurement objects into the JSON string both predictors take.
     */
    private ObjectMapper objectMapper_ = new ObjectMapper();

    // If set, derive the location from the observed beacons. If not enabled, no prediction is made.
    private boolean deriveLocationEnabled = false;

    // If true, then first use local predictor for localization, and fall back to the backend http call
    // for floorplans in the local prediction blacklist
    private boolean useLocalPrediction = true;
    /**
     * Created only in the constructor and only while useLocalPrediction is true; doInBackground
     * calls it only under the same flag.
     */
    private LocalNavPositioningService localPredictionService;

    // Keep track of last 5 seconds' scans
    private BeaconSlidingWindowBuffer beaconSlidingWindowBuffer = new BeaconSlidingWindowBuffer(5, TimeUnit.SECONDS);

    /**
     * Floorplan given at construction. It is used for non-level backend predictions and is
     * reported to listeners with each location, even when the local predictor chose another
     * floorplan.
     */
    private String floorplanId_;

    /**
     * Each batch is added to the sliding buffer before filtering, so the buffer holds unfiltered
     * scans while the immediate prediction uses filtered ones.
     */
    private BeaconEventListener listener_ = new BeaconEventListener() {
        @Override
        public void beaconsObserved(List<BeaconObservation> beacons) {
            beaconSlidingWindowBuffer.insert(beacons);
            updateAvailableBeaconData(beacons);
        }
    };

    // TEST DATA
    private boolean debugMode_ = false;
    /**
     * When null, debug mode replays the bundled raw location resource; otherwise it loads recorded
     * data from this URL.
     */
    private String debugDataUrl = null;
    /**
     * When non-null, deriveLocation reports this location, and fixedPrediction_ if set, to
     * listeners instead of running any prediction.
     */
    private String fixedLocation_ = null;
    private List<ResultDisValue> fixedPrediction_ = null;
    private List<IndoorLocationListener> listeners_ = new ArrayList<>();
    /**
     * Created by the debug beacon service's startRecording; stopRecording shuts it down and clears
     * it.
     */
    private ScheduledExecutorService debugScheduler_;
    private TestData testData;

    /**
     * Builds two Retrofit proxies from the endpoints in the cached app config: one for directions
     * and feedback, one for positioning. Both use Jackson conversion and full request logging, and
     * both are passed to the constructor.
     */
    public static IndoorNavService get(Context context, String floorplanid, boolean isResume) {
        IndoorNavServiceApi directionService = new RestAdapter.Builder()
                .setEndpoint(AppConfigManager.get().getAppConfigFromCache(context).getDirectionsEndpointBase())
                .setConverter(new JacksonConverter())
                .setLogLevel(RestAdapter.LogLevel.FULL).build().create(IndoorNavServiceApi.class);

        IndoorNavPositioningServiceApi positioningService = new RestAdapter.Builder()
                .setEndpoint(AppConfigManager.get().getAppConfigFromCache(context).getPositioningEndpointBase())
                .setConverter(new JacksonConverter())
                .setLogLevel(RestAdapter.LogLevel.FULL).build().create(IndoorNavPositioningServiceApi.class);

        return new IndoorNavService(positioningService, directionService, floorplanid, context, isResume);
    }

    public IndoorNavService(IndoorNavPositioningServiceApi positioningServiceApi, IndoorNavServiceApi delegate,
            String floorplanid, final Context context, boolean isResume) {
        positionDelegate = positioningServiceApi;
        navDelegate = delegate;
        floorplanId_ = floorplanid;
        context_ = context;
        clientId_ = Settings.get(this.context_).getClientId();

        // Field initializers run before the constructor body and set useLocalPrediction to true,
        // so the local predictor is built here.
        if (useLocalPrediction) {
            // Maps the resource ids requested by the local predictor to raw resources
            final Map<String, Integer> resourceIds = new HashMap<String, Integer>();

            // Keys are the ids the local predictor asks its loader for. Each site has one
            // classifier per level, one floor classifier and a beacon id index.
            resourceIds.put("stmidtown-trained-classifier-level-0", R.raw.stmidtown_android_trained_classifier_level_0);
            resourceIds.put("stmidtown-trained-classifier-level-1", R.raw.stmidtown_android_trained_classifier_level_1);
            resourceIds.put("stmidtown-trained-classifier-level-2", R.raw.stmidtown_android_trained_classifier_level_2);
            resourceIds.put("stmidtown-trained-classifier-level-3", R.raw.stmidtown_android_trained_classifier_level_3);
            resourceIds.put("stmidtown-trained-classifier-level-4", R.raw.stmidtown_android_trained_classifier_level_4);
            resourceIds.put("stmidtown-trained-classifier-level-5", R.raw.stmidtown_android_trained_classifier_level_5);
            resourceIds.put("stmidtown-trained-classifier-level-6", R.raw.stmidtown_android_trained_classifier_level_6);
            resourceIds.put("stmidtown-trained-classifier-level-7", R.raw.stmidtown_android_trained_classifier_level_7);
            resourceIds.put("stmidtown-trained-floor-classifier", R.raw.stmidtown_android_trained_floor_classifier);

            resourceIds.put("SaintThomas20thAveGarage-trained-classifier-level-1", R.raw.saintthomas20thavegarage_android_trained_classifier_level_1);
            resourceIds.put("SaintThomas20thAveGarage-trained-classifier-level-2", R.raw.saintthomas20thavegarage_android_trained_classifier_level_2);
            resourceIds.put("SaintThomas20thAveGarage-trained-classifier-level-3", R.raw.saintthomas20thavegarage_android_trained_classifier_level_3);
            resourceIds.put("SaintThomas20thAveGarage-trained-classifier-level-4", R.raw.saintthomas20thavegarage_android_trained_classifier_level_4);
            resourceIds.put("SaintThomas20thAveGarage-trained-classifier-level-5", R.raw.saintthomas20thavegarage_android_trained_classifier_level_5);
            resourceIds.put("SaintThomas20thAveGarage-trained-classifier-level-6", R.raw.saintthomas20thavegarage_android_trained_classifier_level_6);
            resourceIds.put("SaintThomas20thAveGarage-trained-classifier-level-7", R.raw.saintthomas20thavegarage_android_trained_classifier_level_7);
            resourceIds.put("SaintThomas20thAveGarage-trained-floor-classifier", R.raw.saintthomas20thavegarage_android_trained_floor_classifier);

            resourceIds.put("ST20AveMed-trained-classifier-level-1", R.raw.st20avemed_android_trained_classifier_level_1);
            resourceIds.put("ST20AveMed-trained-classifier-level-2", R.raw.st20avemed_android_trained_classifier_level_2);
            resourceIds.put("ST20AveMed-trained-floor-classifier", R.raw.st20avemed_android_trained_floor_classifier);

            // Beacon id index files
            resourceIds.put("stmidtown4", R.raw.stmidtown_android_beacon_id_index);
            resourceIds.put("SaintThomas20thAveGarage4", R.raw.saintthomas20thavegarage_android_beacon_id_index);
            resourceIds.put("ST20AveMed4", R.raw.st20avemed_android_beacon_id_index);

            // Reads the mapped raw resource fully into a byte array; try-with-resources closes the
            // stream. An id missing from the map makes the Integer unboxing throw
            // NullPointerException, which propagates to the predictor.
            LocalNavPositioningService.ResourceLoader loader = new LocalNavPositioningService.ResourceLoader() {
                @Override
                public byte[] load(String id, String ext) throws Exception {
                    int rid = resourceIds.get(id);
                    try (InputStream in = IndoorNavService.this.context_.getResources().openRawResource(rid)) {
                        return IOUtils.toByteArray(in);
                    }
                }
            };
            this.localPredictionService = new LocalNavPositioningService(loader);
        }

        // debugMode_ is read only here, during construction, so calling setDebugModeEnabled
        // afterwards does not change which beacon source this instance uses.
        if (!debugMode_) {
            beaconService_ = BeaconEventServiceImpl.get(context, isResume);
        } else {
            // In debug mode the beacon service ignores listeners and instead feeds recorded
            // measurements straight into updateAvailableBeaconData.
            beaconService_ = new BeaconEventService() {
                @Override
                public void startRecording() {
                    // The scheduler must exist before initDebugMode runs, since everything it does
                    // is scheduled on it.
                    debugScheduler_ = Executors.newScheduledThreadPool(3);
                    initDebugMode();
                }

                @Override
                public void stopRecording() {
                    // Requires that startRecording ran first; otherwise debugScheduler_ is null
                    // here.
                    debugScheduler_.shutdownNow();
                    debugScheduler_ = null;
                }

                @Override
                public void addListener(BeaconEventListener l) {
                }

                @Override
                public void removeListener(BeaconEventListener l) {
                }

                @Override
                public void destroy() {
                }
            };
        }
    }

    public void setBeaconFilter(BeaconFilter filter) {
        this.filter_ = filter;
    }

    public void setDeriveLocationEnabled(boolean deriveLocationEnabled) {
        this.deriveLocationEnabled = deriveLocationEnabled;
    }

    /**
     * With no URL, parses the raw location resource into one SensorMeasurement and delivers its
     * beacons once, one second later. With a URL, loads the recorded data on a scheduler thread,
     * then delivers the first measurement's beacons once, one second after that. Parse failures of
     * the resource are logged; failures inside the URL task happen on the scheduler thread and are
     * not caught here.
     */
    private void initDebugMode() {
        if (debugDataUrl == null) {
            try {
                InputStream in = context_.getResources().openRawResource(R.raw.location);
                ObjectMapper mapper = new ObjectMapper();
                final SensorMeasurement measurement = mapper.readValue(in, SensorMeasurement.class);
                debugScheduler_.schedule(new Runnable() {
                    @Override
                    public void run() {
                        updateAvailableBeaconData(measurement.getBeacons());
                    }
                }, 1, TimeUnit.SECONDS);
            } catch (Exception e) {
                Log.e(TAG, "Unexpected exception in IndoorNavService debug mode initialization.", e);
            }
        } else {
            try {
                debugScheduler_.submit(new Runnable() {
                    @Override
                    public void run() {
                        testData = new TestData(RawInputData.fromUrl(debugDataUrl));
                        debugScheduler_.schedule(new Runnable() {
                            @Override
                            public void run() {
                                updateAvailableBeaconData(testData.next().getBeacons());
                            }
                        }, 1, TimeUnit.SECONDS);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Unexpected exception in IndoorNavService debug mode initialization.", e);
            }
        }
    }

    /**
     * Copies the batch, keeping only observations the filter accepts, or all of them if there is
     * no filter. Returns when fewer than MINIMUM_BEACONS_FOR_LOCALIZATION remain, so an empty
     * batch stops here. Synchronized because batches arrive from the beacon service and from debug
     * scheduler threads.
     */
    private synchronized void updateAvailableBeaconData(List<BeaconObservation> beacons) {
        Log.d("TEST", "updateAvailableBeaconData: " + beacons);
        List<BeaconObservation> filtered = new ArrayList<>(beacons.size());

        // This is to filter out noisy beacons.
        if (filter_ != null) {
            for (BeaconObservation o : beacons) {
                if (filter_.accepts(o)) {
                    filtered.add(o);
                }
            }
        } else {
            filtered.addAll(beacons);
        }

        if (filtered.size() < MINIMUM_BEACONS_FOR_LOCALIZATION) {
            // Not enough beacons for location derivation.
            return;
        }

        if (deriveLocationEnabled) {
            deriveLocation(filtered);
        } else {
            Log.d(TAG, "Prediction not enabled.");
        }
    }

    /**
     * Wraps the filtered observations in a SensorMeasurement with location id "?" and starts a
     * level-based LocatorTask with that JSON and the buffer's current average; prediction runs off
     * this thread, so the method returns at once. With a fixed location, listeners are notified
     * synchronously instead. Any exception is logged and swallowed.
     */
    private synchronized void deriveLocation(List<BeaconObservation> observations) {
        try {
            if (fixedLocation_ == null) {
                SensorMeasurement measurement = new SensorMeasurement();
                measurement.setBeacons(observations);
                measurement.setLocationId("?");
                String json = objectMapper_.writeValueAsString(measurement);
                Log.i(TAG, "Measurement without buffer: " + json);
                new LocatorTask(true).execute(json, beaconSlidingWindowBuffer.getAverageScanMeasurementAsJsonString());
            } else {
                if (fixedPrediction_ != null) {
                    for (IndoorLocationListener l : listeners_) {
                        l.inLocation(fixedPrediction_);
                    }
                }
                for (IndoorLocationListener l : listeners_) {
                    l.inLocation(floorplanId_, fixedLocation_);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error deriving location", e);
        }
    }
    
    /**
     * isLevelBased selects between the two backend requests; the local prediction path does not
     * read it.
     */
    private class LocatorTask extends AsyncTask<String, Void, PredictionOutput> {
        private boolean isLevelBased = false;

        public LocatorTask(boolean isLevelBased) {
            this.isLevelBased = isLevelBased;
        }

        @Override
        protected void onPostExecute(PredictionOutput predictionOutput) {
            if (predictionOutput != null) {
                try {
                    List<ResultDisValue> result = predictionOutput.getResultDisValueList();
                    if (result != null && result.size() > 0) {
                        String location = null;
                        if (predictionOutput.isRequiresUserLevelInput()) {
                            location = "USER_INPUT_LOC";
                        } else {
                            location = result.get(0).getLocationId();
                        }

                        if (location != null) {
                            // Correct for location IDs that have ':' in the wrong place
                            if (location.indexOf(": Level") > 0) {
                                location = location.replace(": Level", ", Level");
                            }
                            for (IndoorLocationListener l : listeners_) {
                                if (running_) {
                                    l.inLocation(result);
                                }
                            }
                            for (IndoorLocationListener l : listeners_) {
                                if (running_) {
                                    l.inLocation(floorplanId_, location);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Unexpected error dispatching localization result", e);
                }
            }
        }

        @Override
        protected PredictionOutput doInBackground(String... json) {
            PredictionOutput predictionOutput = new PredictionOutput();
            try {
                String inputJsonStr = json[0];

                String localPredictedFloorplanId = null;

                if (useLocalPrediction) {
                    localPredictedFloorplanId = localPredictionService.predictFloorPlanId(inputJsonStr);
                    Log.i(TAG, "Local predicted floorplanId: " + localPredictedFloorplanId);

                    // Use the average beacon scans from the buffer for floorplans in the whitelist
                    if (localPredictedFloorplanId != null
                            && (USE_BUFFER_WHITELIST.contains(localPredictedFloorplanId) )) {
                        Log.i("Buffer", "Switch to use buffered json string for floorplanId: "
                                + localPredictedFloorplanId);

                        if(beaconSlidingWindowBuffer.getCurrentWindowSize() < 5) {
                            Log.i("Buffer", "Insufficient beacon scans in buffer.");
                            return null;
                        }

                        // The average is read at this point, so it may include scans that arrived
                        // after deriveLocation started the task.
                        inputJsonStr = beaconSlidingWindowBuffer.getAverageScanMeasurementAsJsonString();
                        Log.i("Buffer", "The final buffered beacon: " + inputJsonStr);
                    }
                }

                // The local prediction result is ignored when the predicted floorplan is in the blacklist.
                if (!useLocalPrediction || (localPredictedFloorplanId != null
                        && LOCAL_PREDICTION_BLACKLIST.contains(localPredictedFloorplanId))) {

                    if (isLevelBased) {
                        // The backend returns results keyed by level number, plus the level
                        // prediction itself under -1.
                        Map<Integer, List<ResultDisValue>>totalResult = positionDelegate.predictLevelAndLocationForClient(
                                "android-20thave",
                                clientId_,
                                "stg3",
                                inputJsonStr);

                        // The level prediction is stored under the key -1
                        List<ResultDisValue> levelResult = totalResult.get(-1);
                        if ((levelResult != null) && (levelResult.size() > 0)) {
                            double confidence = levelResult.get(0).getConfidence();
                            // Example: a top level entry with id "3.0" and confidence 0.45 gives
                            // levelToUse 3 and the level-3 list; at 0.25 the branch below runs. If
                            // that level has no entry, the list is null and nothing is dispatched.
                            if (confidence >= 0.3D) {
                                int levelToUse = (int)Math.round(Double.parseDouble(levelResult.get(0).getLocationId()));
                                List<ResultDisValue> levelBasedResult = totalResult.get(levelToUse);
                                predictionOutput.setResultDisValueList(levelBasedResult);
                            } else {
                                // Not confident about the level: offer the best result of every level
                                List<ResultDisValue> combinedResultDisValue = new ArrayList<ResultDisValue>();
                                // Takes the first entry of each non-empty level list and skips the
                                // -1 level prediction; the map's iteration order sets the order of
                                // the combined list.
                                for (Map.Entry<Integer, List<ResultDisValue>> entry : totalResult.entrySet()) {
                                    Integer level = entry.getKey();
                                    if (level != -1) {
                                        List<ResultDisValue> resultList = entry.getValue();
                                        if ((resultList != null) && (resultList.size() > 0)) {
                                            combinedResultDisValue.add(resultList.get(0));
                                        }
                                    }
                                }
                                predictionOutput.setResultDisValueList(combinedResultDisValue);

                                predictionOutput.setRequiresUserLevelInput(true);
                            }
                        } else {
                            // predictionOutput keeps a null list, so onPostExecute dispatches
                            // nothing.
                            Log.d(TAG, "Server returned a null or empty prediction for the level");
                        }
                    } else {
                        // This request uses floorplanId_, not the locally predicted floorplan.
                        List<ResultDisValue> result = positionDelegate.predictLocationForClient(STRATEGY_ID, clientId_, floorplanId_, inputJsonStr);
                        predictionOutput.setResultDisValueList(result);
                        predictionOutput.setRequiresUserLevelInput(false);
                        Log.i(TAG, "Result Predicted: " + result);
                    }
                } else {
                    // set the predictionOutput with the predicted result list from the local
                    // prediction service
                    List<ResultDisValue> result = localPredictionService.predictLocationForClient(null, null, localPredictedFloorplanId, inputJsonStr);
                    // The local predictor was given the locally predicted floorplan; if that was
                    // null, the null was passed on.
                    predictionOutput.setResultDisValueList(result);
                    predictionOutput.setRequiresUserLevelInput(false);
                    Log.i(TAG, "Result Predicted: " + result);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error deriving location", e);
            }
        return predictionOutput;
    }
    }

    /**
     * Listeners are notified in insertion order; a listener added twice is notified twice, and
     * removeListener drops only one occurrence.
     */
    public void addListener(IndoorLocationListener l) {
        listeners_.add(l);
    }

    public void removeListener(IndoorLocationListener l) {
        listeners_.remove(l);
    }

    public void start() {
        // Set before recording begins so the first results are dispatched. In debug mode start
        // must precede stop, because stopRecording uses the scheduler that startRecording creates.
        running_ = true;
        beaconService_.addListener(listener_);
        beaconService_.startRecording();
    }

    public void stop() {
        // Cleared first, so tasks still in flight deliver nothing when they finish.
        running_ = false;
        beaconService_.removeListener(listener_);
        beaconService_.stopRecording();
    }

    public void destroy() {
        // A service that is still running is stopped first, so its beacon listener and
        // recording end with it.
        if (running_) stop();
        running_ = false;
    }


    public void sendFeedback(String floorplanId, String startLocation, String endLocation, String actualLocation, boolean gotThere
            , String feedback) {
        // Asynchronous request that includes this service's client id. Success or failure is only
        // logged and never reported to the caller.
        navDelegate.sendFeedback(floorplanId, startLocation, endLocation, clientId_, actualLocation, gotThere, feedback, new Callback<Boolean>() {
            @Override
            public void success(Boolean aBoolean, Response response) {
                Log.i(TAG, "Sent the feedback successfully");
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, "Failed to send the feedback");
            }
        });
    }

    /**
     * Clears all the scans accumulated inside the buffer.
     */
    public void clearScanBuffer() {
        beaconSlidingWindowBuffer.clear();
    }

    public boolean isDebugModeEnabled() {
        return debugMode_;
    }

    public void setDebugModeEnabled(boolean debugMode) {
        this.debugMode_ = debugMode;
    }

    /**
     * Replays recorded measurements in order, wrapping back to the start.
     */
    private class TestData {
        private RawInputData data;

        private int index;

        public TestData(RawInputData data) {
            this.data = data;
        }

        /**
         * Example with three measurements: calls return indices 0, 1, 2, then 0 again. An empty
         * data list makes the first call throw IndexOutOfBoundsException.
         */
        public SensorMeasurement next() {
            SensorMeasurement measurement = data.getData().get(index);
            // Reset the index to 0 if the end of the list is reached.
            index++;
            if (data.getData().size() == index) {
                index = 0;
            }
            return measurement;
        }
    }

}
