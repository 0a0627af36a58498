/*
 * Do-nothing implementations of the three over-scroll listener interfaces. They are nested in an
 * interface, so they are implicitly public and static. They can fill a listener slot where no
 * reaction is wanted.
 */
package ScrollBounce;

public interface ListenerStubs {

    class OverScrollUpdateListenerStub implements IOverScrollUpdateListener {
        @Override
        public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset) {
        }
    }

    class OverScrollChangeListenerStub implements IOverScrollChangeListener {
        @Override
        public void onOverScrollChange(IOverScrollDecor decor, int state, float offset) {
        }
    }

    class OverScrollStateListenerStub implements IOverScrollStateListener {
        @Override
        public void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState) {
        }
    }

}
