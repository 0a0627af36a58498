/*
 * Pairs an upload id with its UploadsManager.RetrieveTask. Unlike obj_fileDownloading, it keeps no
 * progress fields.
 */
package GlobalObjects;

import Managers.UploadsManager;

public class obj_fileUploading extends OBJ {
    public String id;
    public UploadsManager.RetrieveTask task;

    public obj_fileUploading(String id, UploadsManager.RetrieveTask task) {
        this.id = id;
        this.task = task;
    }
}
