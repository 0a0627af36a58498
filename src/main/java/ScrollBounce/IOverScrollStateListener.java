/*
 * Callback told when a decor moves from one state code to another.
 */
package ScrollBounce;

public interface IOverScrollStateListener {
    void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState);
}
