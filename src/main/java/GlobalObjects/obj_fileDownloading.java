/*
 * Tracks one download by its id and its DownloadsManager.RetrieveTask. The constructor does not
 * set percent or the sizes, so they start at zero.
 */
package GlobalObjects;

import Managers.DownloadsManager;

public class obj_fileDownloading extends OBJ {
    public String id;
    public DownloadsManager.RetrieveTask task;
    public int percent;
    public long totalSize, receivedSize;

    public obj_fileDownloading(String id, DownloadsManager.RetrieveTask task) {
        this.id = id;
        this.task = task;
    }
}
