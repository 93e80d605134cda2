/*
 * Supplies app-wide settings: a fixed 2000 ms splash delay and a Bluetooth-ready flag kept in a
 * static field shared by every instance.
 */
package io.pribevex.stthomas;

/**
 * Store app-wide settings.
 */

public class Settings {
  public static Settings get() {
    return new Settings();
  }
  
  public long splashDuration() {
    return 2000;
  }

  private static boolean isBluetoothReady = false;
  public boolean isBluetoothReady(){
    return isBluetoothReady;
  }

  public void setIsBluetoothReady(boolean status){
    isBluetoothReady = status;
  }
}
