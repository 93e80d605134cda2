package io.pribevex.stthomas;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import io.pribevex.stthomas.config.AppConfigManager;
import io.pribevex.stthomas.floorplans.FloorPlanManager;
import io.pribevex.stthomas.nav.Building;

/**
 * Display a splash screen while we load the floor plan and other initial data.
 */
public class SplashScreen extends Activity {
  
  private static final String TAG = SplashScreen.class.getName();

  
  private Handler handler_ = new Handler();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash_screen);
    String floorplanId = Building.get(this).floorPlanId();

    // preload floor plan into cache:
    FloorPlanManager fm = FloorPlanManager.get();
    // Reads the cached plan now, then refreshes it in the background under the same id.
    fm.getFloorPlanFromCache(this, floorplanId);
    fm.updateCacheAsync(this, floorplanId);
    AppConfigManager.get().updateCacheAsync(this);

    // move on to the next screen in a bit:
    handler_.postDelayed(new Runnable() {
      @Override
      public void run() {
        Protocol.home(SplashScreen.this).go();
      }
    }, Settings.get().splashDuration());
    
  }

  @Override
  protected void onDestroy() {
    // Leaving the splash before the delay ends opens no home screen.
    handler_.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

}
