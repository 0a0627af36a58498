/*
 * Declares a single no-argument callback, onDismiss, for implementers to supply.
 */
package ImageBrowser;

public interface OnDismissListener{
    void onDismiss();
}
