/*
 * A download entry that also carries the obj_video being fetched. The id and task are passed to
 * obj_fileDownloading through super.
 */
package GlobalObjects;

import Managers.DownloadsManager;

public class obj_videoDownloading extends obj_fileDownloading {
    public obj_video videoItem;

    public obj_videoDownloading(String id, obj_video videoItem, DownloadsManager.RetrieveTask task) {
        super(id, task);
        this.videoItem = videoItem;

    }
}
