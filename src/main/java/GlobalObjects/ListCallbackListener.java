/*
 * Callback that receives the list position a request should be sent for.
 */
package GlobalObjects;

public interface ListCallbackListener {
    public void onSendRequest(int position);
}
