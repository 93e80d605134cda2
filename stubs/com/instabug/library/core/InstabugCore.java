// A stand-in for Instabug's InstabugCore: whether the features were fetched before.
package com.instabug.library.core;

public class InstabugCore {

	public static boolean featuresFetchedBefore = true;

	public static boolean isFeaturesFetchedBefore() {
		return featuresFetchedBefore;
	}

}
