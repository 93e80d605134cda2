/*
 * Serves the single AppConfig through MultiLevelCache under one fixed key. Its remote loader is a
 * Retrofit client with a Jackson converter. Callers reach it through get(), which creates the
 * instance on the first call and returns that same instance afterwards.
 */
package io.pribevex.stthomas.config;

import android.content.Context;

import io.pribevex.stthomas.data.DataLoader;
import io.pribevex.stthomas.data.MultiLevelCache;

import retrofit.RestAdapter;
import retrofit.converter.JacksonConverter;

public class AppConfigManager extends MultiLevelCache<String,AppConfig>{
	
	private static final String TAG = AppConfigManager.class.getName();
	
	private static final String FLOORPLAN_ID = "stmidtown4";
	
	private static final String APP_CONFIG_ID = "android_app_config";
	
	private static AppConfigManager instance_;
	private AppConfigSvc svc = new RestAdapter.Builder()
	.setConverter(new JacksonConverter())
	.setEndpoint(AppConfigSvc.DEFAULT_ENDPOINT)
	.build().create(AppConfigSvc.class);
	
	
	private AppConfigManager()
	{
	}
	
	public static AppConfigManager get()
	{
		if (instance_ == null)
		{
			instance_ = new AppConfigManager();
		}
		
		return instance_;
	}

	@Override
	public DataLoader getRemoteLoader() {
		
		return new DataLoader<String, AppConfig>() 
		{
			@Override
			public AppConfig load(Context ctx, String id, Class<? extends AppConfig> type) {
				// The id and type arguments are ignored, so every remote load fetches the config
				// for the fixed floor plan constant.
				return svc.getAppConfig(FLOORPLAN_ID);
			}
		};
	}
	
	/**
	 * Both lookups and the async refresh use APP_CONFIG_ID as the cache key, so they all share one
	 * entry.
	 */
	public AppConfig getAppConfigFromCache(Context ctx)
	{
		return this.getFromCache(ctx, APP_CONFIG_ID, AppConfig.class);
	}
	
	public AppConfig getAppConfig(Context ctx)
	{
		return this.get(ctx, APP_CONFIG_ID, AppConfig.class);
	}
	
	public void updateCacheAsync(Context ctx)
	{
		super.updateCacheAsync(ctx,APP_CONFIG_ID, AppConfig.class);
	}
	
}
