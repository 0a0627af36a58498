/*
 * Callback contract for reporting progress as a non-null pr_FileTransfer.
 */
package GlobalObjects;

import android.support.annotation.NonNull;

public interface progressHandler {
    void onProgress(@NonNull pr_FileTransfer progress);
}
