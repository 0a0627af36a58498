/*
 * Result of an app version check. It holds whether an update is needed, the current and new
 * version numbers as strings, a message text, whether the app may continue without updating, and a
 * link. All six fields come from the single constructor and remain public and mutable.
 */
package GlobalObjects;

public class obj_checkAppVersion extends OBJ {
    public boolean isNeedUpdate;
    public String currentVersionNumber, newVersionNumber;
    public String text;
    public boolean appCanContinue;
    public String link;

    public obj_checkAppVersion(boolean isNeedUpdate, String currentVersionNumber, String newVersionNumber, String text, boolean appCanContinue, String link) {
        this.isNeedUpdate = isNeedUpdate;
        this.currentVersionNumber = currentVersionNumber;
        this.newVersionNumber = newVersionNumber;
        this.text = text;
        this.appCanContinue = appCanContinue;
        this.link = link;
    }
}
