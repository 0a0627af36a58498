/*
 * Two-part callback: one method for cached ResponseData and another for the request result with a
 * success flag.
 */
package GlobalObjects;

import android.support.annotation.NonNull;

public interface completionHandlerWithCache {
    void onCacheLoad(@NonNull ResponseData data);

    void onRequestLoad(@NonNull ResponseData data, boolean isSuccess);
}
