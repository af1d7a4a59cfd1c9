/*
 * Routes each device's pan input either to an edge-gesture tracker or to a grid of pointer modes.
 * On connect it caches the device's DisplayMetrics, which size the edge zones and back
 * ScreenSizes, and, unless it is a MiniService, sends its interface mode. Landscape rotates
 * coordinates before any routing. A pan begin near an edge may be claimed by the shared
 * GestureTracker; that finger's moves and end then go to the tracker, while other touches go to
 * layoutController.
 */
package bravoro.sbrc;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import bravoro.sbrc.gesture.Edge;
import bravoro.sbrc.gesture.Pan;
import bravoro.sbrc.gesture.TouchPhase;
import bravoro.sbrc.input.GridInputMode;
import bravoro.sbrc.input.PointerMode;
import bravoro.sbrc.miniservices.MiniService;

import java.util.HashMap;
import java.util.UUID;

/**
 * Client-side session object handling touch input.
 */
public class TouchInputHandler extends DeviceClient {
    private TouchInputHandler() {}

    public TouchInputHandler(PointerMode pointers) {
        this();
        setPointerModes(pointers);
    }

    /**
     * Maps device UUID to DisplayMetrics; it is filled on connect and emptied on disconnect, and
     * because the map is raw, reads cast the value.
     */
    private final HashMap metricsByDevice = new HashMap(1);
    public final GridInputMode layoutController =
        new GridInputMode(1, NavigationMode.kStandard);

    /**
     * While this is null, edge gestures are never detected and every pan goes to layoutController.
     */
    public GestureTracker gestureTracker;

    public final ScreenSizes screenSizes = new ScreenSizes();

    /**
     * Screen size of each connected device, turned like the touches when landscape is set.
     */
    public final class ScreenSizes {
        /**
         * Returns null until the device's metrics are cached; in landscape, width and height swap
         * to match the rotated coordinates that onPan builds.
         */
        public Point sizeFor(UUID deviceId) {
            final DisplayMetrics dm = (DisplayMetrics) metricsByDevice.get(deviceId);
            if (dm == null) {
                return null;
            }
            return landscape ? new Point(dm.heightPixels, dm.widthPixels) : new Point(dm.widthPixels, dm.heightPixels);
        }
    }

    public final void setPointerModes(PointerMode... modes) {
        layoutController.setChildren(modes);
    }

    /**
     * Read when a device connects, to build its mode, and on every pan; setting it later does not
     * resend the mode to devices already connected.
     */
    public boolean landscape = false;

    public void setLandscape(boolean value) {
        landscape = value;
    }

    @Override public void onClientConnected(Identity identity) {
        final SbrcClient owner = session;
        final UUID deviceId = identity.deviceId;
        // getDisplayMetrics yields fallback metrics instead of failing when the service call
        // throws.
        final DisplayMetrics metrics = owner.getDisplayMetrics(deviceId);
        metricsByDevice.put(deviceId, metrics);
        // MiniService instances cache metrics but send no interface mode.
        if (!(this instanceof MiniService)) {
            UserInterfaceMode config = layoutController.createMode(landscape);
            final Runnable pending = new ShowModeTask(this, owner, deviceId, config);
            // While unbound, the task waits in the client's single pendingAction slot, which
            // ServiceConnectionHandler runs after binding; a later waiting task replaces an
            // earlier one.
            if (owner.service != null) {
                pending.run();
            } else {
                owner.pendingAction = pending;
            }
        }
    }

    @Override public void onClientDisconnected(Identity identity, SessionEvent status) {
        metricsByDevice.remove(identity.deviceId);
    }

    @Override public final void onPan(final Pan event) {
        super.onPan(event);

        final UUID deviceId = event.uuid;
        final int pointerId = event.fingerIndex;
        // Asked on every pan; a failed query gives 320x568 and triggers a reconnect.
        final Point wndSize = session.getWindowSize(deviceId);
        final PointF point;
        // Landscape rotates the frame: a 320x568 window with a touch at (10, 100) becomes a
        // 568x320 frame with the point at (100, 310).
        if (landscape) {
            int tmp = wndSize.x;
            wndSize.x = wndSize.y;
            wndSize.y = tmp;
            point = new PointF(event.absY, wndSize.y - event.absX);
        } else {
            point = new PointF(event.absX, event.absY);
        }
        switch (event.state) {
            case kBegin:
                // A blocking tracker swallows the begin completely; the layout does not see it
                // either.
                if (gestureTracker != null && gestureTracker.getState() == TrackerState.kBlocking) {
                    break;
                }

                boolean edgeGestureStarted = false;
                // While the layout captures touches, edge gestures are not detected.
                if (!layoutController.isActive()) {
                    // Check if we may start capturing touch events from the edge.
                    current:
                    if (gestureTracker != null && gestureTracker.getState() != TrackerState.kBlocking) {
                        final DisplayMetrics dm = (DisplayMetrics) metricsByDevice.get(deviceId);
                        final EdgeWidths edgeWidths;
                        if (dm == null) {
                            edgeWidths = EdgeWidths.DEFAULT;
                        } else {
                            // Screen diagonal in inches.
                            final double diagonal = Math.hypot(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi);
                            if (Double.isNaN(diagonal)) {
                                edgeWidths = EdgeWidths.DEFAULT;
                            } else if (diagonal <= 4.3) {
                                edgeWidths = EdgeWidths.SMALL;
                            } else if (diagonal <= 5.3) {
                                edgeWidths = EdgeWidths.MEDIUM;
                            } else {
                                edgeWidths = EdgeWidths.LARGE;
                            }
                        }

                        final Edge startEdge;

                        // Which edge was hit?
                        if (point.x < edgeWidths.left) {
                            startEdge = Edge.kLeft;
                        } else if (wndSize.x - point.x < edgeWidths.right) {
                            startEdge = Edge.kRight;
                        } else if (point.y < edgeWidths.top) {
                            startEdge = Edge.kTop;
                        } else if (wndSize.y - point.y < edgeWidths.bottom) {
                            startEdge = Edge.kBottom;
                        } else {
                            // Not an edge gesture.
                            break current;
                        }

                        // A new edge gesture starts only once countdown falls below zero. It is
                        // set to getThreshold() on success and on each move of the owning pointer,
                        // and to 0 on refusal or end.
                        if ((--gestureTracker.countdown) < 0) {
                            // Cancel the edge gesture still in progress.
                            if (gestureTracker.pointer != null) {
                                // Before the tracker's fields are reused, the earlier gesture is
                                // cancelled at its last point on its own edge.
                                gestureTracker.handleEvent(gestureTracker.startEdge,
                                    gestureTracker.createEvent(gestureTracker.lastPoint, TouchPhase.kCanceled));
                            }
                            gestureTracker.downPoint.set(point);
                            gestureTracker.lastPoint.set(point);
                            // The key pairs the device with the finger index; only this pair later
                            // moves or ends the gesture.
                            gestureTracker.pointer = new ClientKey(deviceId, pointerId);
                            gestureTracker.startEdge = startEdge;
                            // Reserve the edge gesture by issuing a start event
                            if (!gestureTracker.handleEvent(startEdge, gestureTracker.createEvent(point, TouchPhase.kBegin))) {
                                // The edge gesture was not taken.
                                gestureTracker.countdown = 0;
                                gestureTracker.pointer = null;
                            } else {
                                // Say the threshold were 2: the next two edge begins only count
                                // down to 1 and 0 and go to the layout, and the third reaches -1
                                // and may take over.
                                gestureTracker.countdown = gestureTracker.getThreshold();
                                edgeGestureStarted = true;
                            }
                        }
                    }
                }

                // Otherwise deliver this message normally
                if (!edgeGestureStarted) {
                    layoutController.press(deviceId, pointerId, point, new Rect(0, 0, wndSize.x, wndSize.y));
                }
                break;
            case kEnd:
                {
                    if (gestureTracker != null) {
                        GestureTracker state = gestureTracker;
                        // Only the finger that owns the edge gesture ends it; resetting the
                        // pointer and countdown lets the next edge begin start straight away.
                        if (state.pointer != null && state.pointer.slot == pointerId && state.pointer.uuid.equals(deviceId)) {
                            // Finish the edge gesture owned by this pointer
                            state.handleEvent(state.startEdge, state.createEvent(point, TouchPhase.kEnd));
                            state.pointer = null;
                            state.countdown = 0;
                        }
                    }
                    // The release reaches the layout even when it also ended an edge gesture.
                    layoutController.release(deviceId, pointerId, point, new Rect(0, 0, wndSize.x, wndSize.y));
                }
                break;
            case kMove:
                {
                    boolean relEdgeSwipeGestureStarted = false;
                    if (gestureTracker != null) {
                        GestureTracker state = gestureTracker;
                        if (state.pointer != null && state.pointer.slot == pointerId && state.pointer.uuid.equals(deviceId)) {
                            // Each move of the owning finger rearms the countdown, holding off new
                            // edge gestures while this one is active.
                            state.countdown = state.getThreshold();
                            // Feed it back to the edge gesture controller
                            relEdgeSwipeGestureStarted = state.handleEvent(state.startEdge, state.createEvent(point, TouchPhase.kMove));
                        }
                    }
                    // A move the tracker did not accept, or one from another finger, goes to the
                    // layout.
                    if (!relEdgeSwipeGestureStarted) {
                        layoutController.move(deviceId, pointerId, point, new Rect(0, 0, wndSize.x, wndSize.y));
                    }
                }
                break;
            // Other phases, such as kCanceled, are ignored here.
            default:
                break;
        }
    }
}
