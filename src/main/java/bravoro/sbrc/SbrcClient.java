package bravoro.sbrc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.JsonReader;
import android.util.Log;
import android.util.SparseArray;

import bravoro.sbrc.miniservices.BaseServiceNative;

import java.io.IOException;
import java.io.StringReader;
import java.util.UUID;

/**
 * Client end of the service connection. Device UUIDs travel to the service as two longs, and every
 * RemoteException triggers reconnect.
 */
public final class SbrcClient {

    /**
     * Shared instance; replaced by {@link #attach}.
     *
     * @deprecated Just a convenience hack. Use the class normally instead.
     */
    public static @Deprecated SbrcClient instance = new SbrcClient(false);

    /**
     * True only for clients made by attach. Such clients never bind a service or register the
     * package receiver in reconnect.
     */
    private final boolean embedded;

    /**
     * Run once by ServiceConnectionHandler after the next successful setup, then cleared. Holds a
     * single task, so a later assignment replaces one still waiting.
     */
    Runnable pendingAction;

    Context context;

    private final ServiceConnection serviceConnection = new ServiceConnectionHandler(this);

    /*package*/ ISbrcService service;

    final ClientRegistry sessionRegistry = new ClientRegistry();

    /*package*/ byte[] icon;

    /*package*/ String name;

    private boolean receiverRegistered = false;

    private final BroadcastReceiver packageReceiver = new PackageChangeReceiver(this);

    private SbrcClient(boolean embedded) {
        sessionRegistry.session = this;
        this.embedded = embedded;
    }

    /**
     * Sets the service implementation that will be used for executing all
     * commands.
     *
     * @param service The implementation of a service.
     */
    public static SbrcClient attach(final BaseServiceNative service) {
        // Embedded client: it uses the given service directly instead of binding one.
        final SbrcClient client = new SbrcClient(true);

        client.service = service;
        // Embedded clients get no SbrcCallbacks listener.
        client.listener = null;

        // Points the service's registry at the new client so its events reach it.
        service.clientRegistry.session = client;

        instance = client;
        return client;
    }

    /*package*/ SbrcCallbacks listener;

    /**
     * Binds the TV service for an app of its own process. Sessions of connecting devices come from
     * the factory.
     */
    public static SbrcClient connect(final Context context, final ClientFactory factory) {
        final SbrcClient client = new SbrcClient(false);
        client.context = context;
        client.sessionRegistry.clientFactory = factory;
        instance = client;
        client.reconnect();
        return client;
    }

    /**
     * Requires context to be set. Unbinds only when a service is held, then, unless embedded,
     * binds again.
     */
    final void reconnect() {
        final Context ctx = context;
        if (this.service != null) {
            ctx.unbindService(serviceConnection);
            ctx.unregisterReceiver(packageReceiver);
            receiverRegistered = false;
            this.service = null;
        }
        if (!embedded) {
            this.listener = new SbrcCallbacks(this);
            // The receiver is registered only while this flag is false, so repeated reconnects do
            // not register it again.
            if (!this.receiverRegistered) {
                this.receiverRegistered = true;
                final IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                // Package broadcasts carry a package: URI, so the filter has to name that scheme
                // or no broadcast matches.
                filter.addDataScheme("package");
                ctx.registerReceiver(this.packageReceiver, filter);
            }

            for (final String[] binding: new String[][]{
                {"tv.normal.services", "tv.normal.services.SbrcService"},
                {"bravoro.sbrc.services", "bravoro.sbrc.services.SbrcService"},
                {ctx.getPackageName(), "bravoro.sbrc.services.SbrcService"}
            }) {
                // The action doubles as the category, and the intent is pinned to one package.
                // Candidates are tried in the listed order.
                Intent intent = new Intent(binding[1]);
                intent.addCategory(binding[1]);
                intent.setPackage(binding[0]);
                // BIND_AUTO_CREATE starts the service if needed. The loop stops at the first
                // package whose bind succeeds.
                if (ctx.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT)) {
                    Log.i("SBRC", "Bound to service in package: " + binding[0]);
                    break;
                }
            }
        }
    }

    /**
     * Returns the client-side session object of a remote connection.
     */
    public final DeviceClient getSession(UUID deviceId) {
        return sessionRegistry.getClient(deviceId);
    }

    /**
     * Shows the given interface mode on the device.
     *
     * @param mode Gives control over how the interface is displayed.
     *
     * @see bravoro.sbrc.ControlStyle
     */
    public final void showInterface(UUID deviceId, UserInterfaceMode mode) {
        try {
            // mode must hold at least four buttons. The UUID goes as its most and least
            // significant halves.
            service.setUserInterfaceModeForDevice(deviceId.getMostSignificantBits(), deviceId.getLeastSignificantBits(),
                mode.buttons[0].value, mode.buttons[1].value,
                mode.buttons[2].value, mode.buttons[3].value,
                mode.rows, mode.columns, mode.enabled);
        } catch (RemoteException e) {
            reconnect();
        }
    }

    private Point queryScreenSize(UUID deviceId) throws RemoteException {
        int screenSize = service.getScreenSize(deviceId.getMostSignificantBits(), deviceId.getLeastSignificantBits());
        // x comes from the upper 16 bits and y from the lower 16; e.g. 0x014000F0 gives (320,
        // 240).
        return new Point(screenSize >> 16 & 0xFFFF, screenSize & 0xFFFF);
    }

    /**
     * Finds out screen measurements of the presentation view corresponding to
     * the passed identifier.
     *
     * @return an approximation of this value in case of communication errors
     */
    public final Point getWindowSize(UUID deviceId) {
        try {
            return queryScreenSize(deviceId);
        } catch (RemoteException e) {
            reconnect();
            // Fallback size; callers cannot tell it apart from a real answer.
            return new Point(320, 568); // Tolerant
        }
    }

    /**
     * Retrieves display characteristics for the device identified
     * by the passed client guid.
     *
     * Returns default values in case of communication errors.
     */
    public final DisplayMetrics getDisplayMetrics(UUID deviceId) {
        final DisplayMetrics metrics = new DisplayMetrics();
        // Fallbacks returned on RemoteException or when the features have no screenInches. On
        // RemoteException, widthPixels and heightPixels stay 0.
        metrics.density = 0.8669397F;
        metrics.scaledDensity = metrics.density;
        metrics.xdpi = 138.71036F;
        metrics.ydpi = 138.71036F;
        metrics.densityDpi = Math.round(138.71036F);
        final String features;
        final Point wndSize;
        try {
            features = service.getFeatures(deviceId.getMostSignificantBits(), deviceId.getLeastSignificantBits());
            wndSize = queryScreenSize(deviceId);
        } catch (RemoteException e) {
            reconnect();
            return metrics;
        }
        metrics.widthPixels = wndSize.x;
        metrics.heightPixels = wndSize.y;

        // The features are a JSON object. Only screenInches is used; other keys are skipped.
        final JsonReader params = new JsonReader(new StringReader(features));
        // Parse errors are swallowed, and values assigned before the error stay in the result.
        try {
            for (params.beginObject(); params.hasNext();) {
                if ("screenInches".equals(params.nextName())) {
                    final double screenInches = params.nextDouble();
                    // dpi is diagonal pixels over diagonal inches; e.g. 1080x1920 at 5.0 in gives
                    // 2202.9 / 5.0 = 440.6 dpi, density 440.6 / 160 = 2.75.
                    final float dpi = (float) (Math.hypot(wndSize.x, wndSize.y) / screenInches);
                    metrics.densityDpi = Math.round(dpi);
                    metrics.xdpi = dpi;
                    metrics.ydpi = dpi;
                    metrics.density = dpi / DisplayMetrics.DENSITY_DEFAULT;
                    metrics.scaledDensity = metrics.density;
                } else {
                    params.skipValue();
                }
            }
            params.endObject();
        } catch (IOException e) {
        } catch (IllegalStateException e) {
        }
        return metrics;
    }

    /**
     * Asks the device to pay an order; the service shows it on the TV meanwhile. The command runs
     * when the device answers, and reads the answer from {@link ResponseDispatcher#getOrder}.
     *
     * @return the request id, or a negative error code
     */
    public final int requestPayment(UUID deviceId, long mimeTypeId, String orderId, Command command) {
        try {
            return remember(service.sendItemName(listener, deviceId.getMostSignificantBits(),
                deviceId.getLeastSignificantBits(), mimeTypeId, orderId), command);
        } catch (RemoteException e) {
            reconnect();
            return -1;
        }
    }

    /**
     * Sends a payment confirmation to the device. The command runs when the device answers, and
     * reads the answer from {@link ResponseDispatcher#getOrder}.
     *
     * @return the request id, or a negative error code
     */
    public final int confirmPayment(UUID deviceId, long mimeTypeId, long fingerIndex,
            long pointerBitmap, int level, String details, Command command) {
        try {
            return remember(service.sendItemInfo(listener, deviceId.getMostSignificantBits(),
                deviceId.getLeastSignificantBits(), mimeTypeId, fingerIndex, pointerBitmap, level, details), command);
        } catch (RemoteException e) {
            reconnect();
            return -1;
        }
    }

    /**
     * Keeps the command until the device answers the request; error ids keep nothing.
     */
    private int remember(int requestId, Command command) {
        if (requestId >= 0) {
            pendingCallbacks.put(requestId, command);
        }
        return requestId;
    }

    /**
     * Commands waiting for a result, keyed by callback id.
     */
    private final SparseArray pendingCallbacks = new SparseArray();

    /*package*/ final void completeCallback(int callbackId, long devMsb, long devLsb) {
        final Command command = (Command) pendingCallbacks.get(callbackId);
        // Removed on first completion, so a repeated result for the same id runs nothing.
        pendingCallbacks.delete(callbackId);
        if (command != null) {
            command.execute();
        }
    }

    /*package*/ final void registerIdentity(Identity identity) {
        sessionRegistry.addClient(identity);
    }

}
