/*
 * Callback that receives the ResponseError describing a failed request.
 */
package GlobalObjects;

public interface ResponseErrorCallback {
    void onError(ResponseError error);
}
