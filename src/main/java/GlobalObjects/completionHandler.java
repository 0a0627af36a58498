/*
 * Callback that receives a request's ResponseData, marked as never null.
 */
package GlobalObjects;

import android.support.annotation.NonNull;

public interface completionHandler {
    void onRequestLoad(@NonNull ResponseData data);
}
