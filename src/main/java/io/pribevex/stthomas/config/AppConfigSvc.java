/*
 * Retrofit interface that fetches a floor plan's app config JSON as an AppConfig.
 */
package io.pribevex.stthomas.config;

import retrofit.http.GET;
import retrofit.http.Path;

public interface AppConfigSvc {
	
	/**
	 * When the appconfig.endpoint system property is set, it replaces the built-in default.
	 */
	public final static String DEFAULT_ENDPOINT = System.getProperty("appconfig.endpoint", "https://s3.amazonaws.com/example.app.config");


	@GET("/{floorplan}/android_app_config.json")
	public AppConfig getAppConfig(@Path(value="floorplan")String floorPlanId);
}
