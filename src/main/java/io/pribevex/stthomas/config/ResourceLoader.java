/*
 * Looks up a resource id by name and type folder in the app's own package and returns 0 when
 * nothing matches.
 */
package io.pribevex.stthomas.config;

import android.content.Context;

public class ResourceLoader {
	public static int getResourceIdByName(Context context, String folder, String name) {
	    return context.getResources().getIdentifier(name, folder, context.getPackageName());
	}
}
