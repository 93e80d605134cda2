package io.pribevex.stthomas.data;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.CharMatcher;

import io.pribevex.stthomas.concurrency.CallableTask;
import io.pribevex.stthomas.concurrency.TaskCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;

/** 
 * 
 * First level: In-memory cache of type T, stored in a Map
 * Second Level: JSON serialized T stored on the local file system 
 * Third Level: Local Res - A copy of the last known catalog for this building, most likely packaged with this application package.
 * 
 * 4th Level: Remote lookup, using the DataLoader provided by concrete class         
 *  
 * updateCacheAsync can be called to asynchronously update the cache.  Updating the cache will download the catalog
 * from the server and store it in the in-memory and second level cache.
 * 
 * NOTE: Second Level cache is currently never cleared.  It will always have the most recent version of the floor plan
 *       or an earlier version.  The Third level resource will always have the catalog that was packaged with this 
 *       application and will likely be stale.    
 *
 */
public abstract class MultiLevelCache<KEY, T> {
    
    private static final String TAG = MultiLevelCache.class.getName();
    
    /**
     * Only valid characters in a resource id is a-z, 0-9 and the underscore.
     */
    private static final CharMatcher ID_FILTER = CharMatcher.JAVA_LETTER_OR_DIGIT.or(CharMatcher.anyOf("_"));

    /**
     * First Level Cache, keyed by the key's text as the disk level is, so equal queries built
     * apart share one entry.
     */
    private Map<String,Object> cache_ = new HashMap<String,Object>();
    
    /**
     * Converts T objects to and from JSON
     */
    private ObjectMapper objectMapper_ = new ObjectMapper();
    {
        // JSON properties that T does not declare are skipped instead of failing the read, so
        // stored or packaged files with extra fields still load.
        objectMapper_.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Third Level Cache, read T from R.raw
     * 
     * @param id
     * @param type
     * @return
     */
    public T getFromResource(Context ctx, KEY id, Class<T> type) {
        T fp = null;
        try {
            // getIdentifier returns 0 when no raw resource has this name; openRawResource then
            // throws, and the catch below turns that into a null result.
            String filtered = idToString(id);
            int aid = ctx.getResources().getIdentifier(filtered, "raw", ctx.getPackageName());
            fp = objectMapper_.readValue(ctx.getResources().openRawResource(aid), type);
            Log.d(TAG, "getFromResource Cache " + (fp != null ? "Hit!" : "Miss...") + " - key["+id+"] type["+type.getName()+"]");
        } catch(Exception e) {
            e.printStackTrace();
        }
        return fp;
    }
    
    /**
     * Converts the id to a string by filtering invalid characters, and lower casing it.
     * 
     * @param id
     * @return
     */
    private String idToString(KEY id) {
        // Keeps only letters, digits and underscores, then lower-cases, e.g. "Main-Floor 2"
        // becomes "mainfloor2". Ids that differ only in dropped characters or case share one file
        // and resource name.
        return ID_FILTER.retainFrom(id.toString()).toLowerCase();
    }
    
    /**
     * Loads a T object from the file system.  aka Second level cache.
     * 
     * @param ctx
     * @param id
     * @param type
     * @return
     */
    public synchronized T getTFromFileSystem(Context ctx, KEY id, Class<T> type) {
        // Any read or parse failure is swallowed and gives null, the same as a missing file, so
        // the caller falls through to the next level. Synchronized with saveToDiskCache so a read
        // does not overlap a write from this instance.
        Object o = null;
        try {
            File f = getFile(ctx, id);
            if (f.exists()) {
                o = objectMapper_.readValue(f, type);
            }
            Log.d(TAG, "getFromFileSystem Cache " + (o != null ? "Hit!" : "Miss...") + " - key["+id+"] type["+type.getName()+"]");
        } catch (Exception e) {  }
        return (T)o;
    }

    private File getFile(Context ctx, KEY id) {
        // e.g. id "Main-Floor 2" is stored as "mainfloor2.latest" in the app's files directory.
        return new File(ctx.getFilesDir(), idToString(id) + ".latest");
    }
    
    /**
     * Loads the T currently in cache.
     * 
     * @param id
     * @param type
     * @return
     */
    public T getFromCache(Context ctx, KEY id, Class<T> type) {
        T fp = (T)cache_.get(id.toString());
        Log.d(TAG, "getFromMemory Cache " + (fp != null ? "Hit!" : "Miss...") + " - key["+id+"] type["+type.getName()+"]");
        // With a null ctx only the in-memory map is consulted.
        if (fp == null && ctx != null) {
            fp = getTFromFileSystem(ctx, id, type);
            if (fp == null) {
                fp = getFromResource(ctx, id, type);
            }
            
            // Values found on disk or in resources are kept in memory so later calls skip parsing.
            if (fp != null) {
                cache_.put(id.toString(), fp);
            }
        }
        return fp;
    }

    /**
     * Gets the T from the cache if it exists, otherwise, it retrieves the  value and puts it in cache.
     * 
     * @param id
     * @param type 
     * @return
     */
    public T get(Context ctx, KEY id, Class<T> type) {

        T fp = null;
        try {

            fp = getFromCache(ctx, id, type);
            if (fp == null) {
                try {
                    // Remote lookup happens only when every local level missed; a loader exception
                    // is logged and leaves fp null.
                    fp = getRemoteLoader().load(ctx, id, type);
                    Log.d(TAG, "getRemote Cache " + (fp != null ? "Hit!" : "Miss...") + " - key["+id+"] type["+type.getName()+"]");
                } catch (Exception e) {
                    Log.e(TAG, "Error fetching floor plan from server.", e);
                }
    
                // Only non-null remote results are cached, in memory and on disk.
                if (fp != null) {
                    cache_.put(id.toString(), fp);
                    saveToDiskCache(ctx, id, fp);
                }
            }

        } catch (Throwable t) {
            Log.e(TAG, "Unable to fetch requested data", t);
        }

        return fp;
    }

    private synchronized void saveToDiskCache(Context ctx, KEY id, T fp) {
        try {
            FileUtils.write(getFile(ctx, id), objectMapper_.writeValueAsString(fp));
        } catch (Exception e) {
            Log.e(TAG, "Unable to cache floor plan for later use (not a big deal).", e);
        }
    }
    
    /**
     * Invokes an async process to download the T from the 
     * remote location and updates the cache.
     * 
     * @param id
     * @param type
     */
    public void updateCacheAsync(final Context ctx, final KEY id, final Class<T> type) {
        // Always goes to the remote loader, whatever is cached. A non-null result replaces the
        // memory entry and the disk file.
        CallableTask.invoke(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return getRemoteLoader().load(ctx, id, type);
            }
        }, new TaskCallback<T>() {
            @Override
            public void success(T fp) {
                if (fp != null) {
                    cache_.put(id.toString(), fp);
                    saveToDiskCache(ctx, id, fp);
                }
                Log.d(TAG, "updateCacheAsync " + (fp != null ? "Success" : "Failure...") + " - key["+id+"] type["+type.getName()+"]");
            }

            // Errors are ignored; the existing cache entries stay as they are.
            @Override
            public void error(Exception error) {
            }});
    }
    
    /**
     * Called on every remote fetch, both in get and in updateCacheAsync.
     */
    public abstract DataLoader<KEY,T> getRemoteLoader();
}
