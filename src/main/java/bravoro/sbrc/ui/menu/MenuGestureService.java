/*
 * Wraps a MiniService so that pointer input goes to a single VolumeDragListener in standard
 * navigation mode, which turns drags into volume changes on the given MenuHandler. The inherited
 * gesture tracker is cleared, and the service reports itself exclusive.
 */
package bravoro.sbrc.ui.menu;

import bravoro.sbrc.NavigationMode;
import bravoro.sbrc.input.PointerMode;
import bravoro.sbrc.miniservices.DelegatingMiniService;
import bravoro.sbrc.miniservices.MiniService;

public final class MenuGestureService extends DelegatingMiniService {

    final MenuHandler controller;

    MenuGestureService(MiniService inner, MenuHandler controller) {
        super(inner);
        this.controller = controller;

        gestureTracker = null;
        setPointerModes(new PointerMode[] {
            new VolumeDragListener(this, NavigationMode.kStandard)
        });
    }

    @Override
    protected final boolean isExclusive() {
        return true;
    }
}
