/*
 * Keeps a per-install client id in a private SharedPreferences store. The first read of an empty
 * id creates a random UUID and commits it, so later reads return the same value.
 */
package io.pribevex.stthomas.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Settings  {

    private static final String VERSION = "1.0";
    private SharedPreferences delegate_;

    public static Settings get(Context ctx) {
        // The file name includes VERSION, so changing VERSION opens an empty store, and the next
        // getClientId makes a new id.
        return new Settings(ctx.getSharedPreferences("pribevex." + VERSION, Context.MODE_PRIVATE));
    }

    public Settings(SharedPreferences delegate) {
        delegate_ = delegate;
    }
    
    public static final String CLIENT_ID = "client_id";
    public synchronized String getClientId() {
        String id = delegate_.getString(CLIENT_ID, "");
        // An id that is absent or empty counts as unset and is replaced.
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            setClientId(id);
        }
        return id;
    }
    
    public synchronized void setClientId(String id) {
        SharedPreferences.Editor editor  = delegate_.edit();
        editor.putString(CLIENT_ID, id);
        editor.commit();
    }
    
}
