// A stand-in for Instabug's survey feature switch.
package com.instabug.survey.c;

public class a {

	public static boolean enabled = true;

	public static boolean a() {
		return enabled;
	}

}
