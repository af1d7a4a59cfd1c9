/*
 * Turns left- and right-edge pan gestures into an on-screen menu driven by a MenuHandler. A pan
 * that begins in the upper half opens the menu at once; one in the lower half only arms it until a
 * move passes 20 units sideways. While dragging, each move posts a fresh position, and the end
 * posts a hide and sends the first column's selected key. State goes IDLE, ARMED, DRAGGING and
 * back to IDLE.
 */
package bravoro.sbrc.ui.menu;

import android.graphics.Point;

import bravoro.sbrc.GestureTracker;
import bravoro.sbrc.MenuState;
import bravoro.sbrc.RightMenu;
import bravoro.sbrc.Side;
import bravoro.sbrc.TvBrandNames;
import bravoro.sbrc.client.RemoteKey;
import bravoro.sbrc.gesture.Edge;
import bravoro.sbrc.gesture.Pan;
import bravoro.sbrc.miniservices.MiniService;
import bravoro.sbrc.miniservices.ServiceHost;

public final class MenuTouchHandler extends GestureTracker {

    /**
     * Also mirrored into the inherited pressed flag and into the threshold that getThreshold
     * reports.
     */
    private int state = MenuState.IDLE;
    private final MiniService service;

    public MenuTouchHandler(MiniService service) {
        this.service = service;
    }

    @Override
    public final boolean handleEvent(Edge e, Pan pan) {
        ServiceHost serviceHost = service.serviceHost;
        MenuHandler menuHandler = serviceHost.getMenu();

        switch (e) {
            case kLeft:
            case kRight:
                switch (pan.state) {
                    case kBegin: {
                        // A new begin is refused while a drag is still live.
                        if (state == MenuState.DRAGGING) {
                            return false;
                        }
                        // Beyond half of the region's height the menu is only armed
                        Point screenSize = service.screenSizes.sizeFor(pan.uuid);
                        if (screenSize != null) {
                            // For a screen 1080 high, absY 600 is at least 540, so the menu is
                            // only armed; absY 300 opens it. Without a known size the menu always
                            // opens.
                            if (pan.absY >= screenSize.y / 2) {
                                setState(MenuState.ARMED);
                                return true;
                            }
                        }
                        return openMenu(e, menuHandler, serviceHost);
                    }
                    case kMove:
                        // Small horizontal movements do not drag the menu
                        if ((Math.abs(pan.relX) <= 20.0f)) {
                            return false;
                        }
                        if (state == MenuState.ARMED) {
                            openMenu(e, menuHandler, serviceHost);
                            setState(MenuState.DRAGGING);
                        }
                        if (state == MenuState.DRAGGING) {
                            // Dropping queued moves keeps only the latest position, so the menu
                            // does not replay stale offsets.
                            menuHandler.removeMessages(MenuHandler.MSG_MOVE);
                            menuHandler.offsetX = pan.relX * menuHandler.unitX;
                            menuHandler.offsetY = menuHandler.unitY * pan.relY;
                            menuHandler.sendMessage(menuHandler.obtainMessage(MenuHandler.MSG_MOVE));
                            return true;
                        }
                        return false;
                    case kEnd:
                    case kCanceled:
                    case kUnknown:
                        if (state == MenuState.DRAGGING) {
                            menuHandler.sendMessage(menuHandler.obtainMessage(MenuHandler.MSG_HIDE));
                            RemoteKey rk = null;
                            // Only the first column with a selection supplies the key; the
                            // remaining columns are not checked.
                            for (MenuColumn col : menuHandler.columns) {
                                RemoteKey key = col.getSelectedAction();
                                if (key != null) {
                                    rk = key;
                                    break;
                                }
                            }
                            if (rk != null) {
                                service.handleKey(rk);
                            }
                        }
                        // Every end, cancel or unknown state resets to IDLE and consumes the
                        // event, even when no drag was running.
                        setState(MenuState.IDLE);
                        return true;
                    default:
                        break;
                }
                return true;
            default:
                break;
        }
        return false;
    }

    private boolean openMenu(Edge e, MenuHandler menu, ServiceHost serviceHost) {
        if (e == Edge.kLeft) {
            String playerPackage = serviceHost.getContext().getPackageName();
            RightMenu rm;
            // The left-edge menu type depends on the vendor id: 2 and 310 get the source menu and
            // all others the simple menu, labelled with this app's package name. The right edge
            // uses the host's own menu and title.
            switch (TvBrandNames.vendorId) {
                case 2:
                case 310:
                    rm = RightMenu.SOURCE_MENU;
                    break;
                default:
                    rm = RightMenu.SIMPLE_MENU;
            }
            menu.setMenuForSide(Side.kLeft, rm, playerPackage);
        } else {
            RightMenu rm = serviceHost.getRightMenu();
            menu.setMenuForSide(Side.kRight, rm, serviceHost.getTitle());
        }
        // The host is told true for the left edge and false for the right.
        serviceHost.onEnabledChanged(e == Edge.kLeft);
        setState(MenuState.DRAGGING);

        return true;
    }

    private void setState(int newState) {
        pressed = (newState == MenuState.ARMED);
        state = newState;
    }

    @Override
    public final int getThreshold() {
        // The inherited threshold applies only while dragging; in every other state it is zero.
        switch (state) {
            case MenuState.DRAGGING:
                return super.getThreshold();
            default:
                return 0;
        }
    }
}
