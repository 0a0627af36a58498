/*
 * Integer codes for over-scroll states: idle, dragging at the start or end side, and bouncing
 * back.
 */
package ScrollBounce;

public interface IOverScrollState {

    int STATE_IDLE = 0;
    int STATE_DRAG_START_SIDE = 1;
    int STATE_DRAG_END_SIDE = 2;
    int STATE_BOUNCE_BACK = 3;

}
