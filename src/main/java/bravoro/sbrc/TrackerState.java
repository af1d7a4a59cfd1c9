package bravoro.sbrc;

/**
 * A tracker whose finger is pressed but not yet moving holds back every other touch.
 */
final class TrackerState {
    static final int kBlocking = GestureState.kPressed;
}
