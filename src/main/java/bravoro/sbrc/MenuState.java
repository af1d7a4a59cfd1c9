package bravoro.sbrc;

/**
 * States of the edge menu's touch handler. HIDDEN is compared with GestureTracker.getState().
 */
public final class MenuState {
    public static final int IDLE = 0;
    public static final int ARMED = 1;
    public static final int DRAGGING = 2;
    public static final int HIDDEN = GestureState.kIdle;
}
