/*
 * Contract for fetching one value of type T by its key.
 */
package io.pribevex.stthomas.data;

import android.content.Context;

public interface DataLoader<KEY,T> {

    public T load(Context ctx, KEY id, Class<? extends T> type);

}
