/*
 * Callback that receives a decor, its state code and the current offset.
 */
package ScrollBounce;

public interface IOverScrollUpdateListener {
    void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset);
}
