/*
 * Callback that receives a decor, an over-scroll state code and an offset.
 */
package ScrollBounce;

public interface IOverScrollChangeListener {
    void onOverScrollChange(IOverScrollDecor decor, int state, float offset);
}
