package bravoro.sbrc.services;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Pair;

import bravoro.sbrc.RightMenu;
import bravoro.sbrc.overlay.AppInstallOverlay;
import bravoro.sbrc.util.ResponseHandler;

import java.util.List;

/**
 * Gives the phones to the bound TV app whose process is in the foreground. The app that leaves
 * keeps its key states and right menu, and gets them back when it comes to the front again.
 */
final class ActivePackageMonitor extends Thread {
    AppInstallOverlay installOverlay;

    private final SbrcService service;
    private final ActivityManager activityManager;
    private int foregroundPid;

    /**
     * Saves the leaving app's state as saveState does.
     */
    private final ResponseHandler dataHandler = new ResponseHandler() {
        @Override
        public Object process(final Object r) {
            final RightMenu rightMenu = service.binder.getHandler().getRightMenu();
            return new ClientState(service.binder.exportStates(), rightMenu, (byte) 0);
        }
    };

    /**
     * Gives the new app its saved state back as restoreState does; with none saved, the
     * default layout of resubscribe.
     */
    private final ResponseHandler clientHandler = new ResponseHandler() {
        @Override
        public Object process(final Object r) {
            final ClientState state = (ClientState) ((Pair) r).second;
            if (state != null) {
                service.binder.setRightMenu(state.rightMenu);
                service.binder.restoreStates(state.keyStates, new int[1]);
            } else {
                service.binder.resubscribe();
            }
            return null;
        }
    };

    ActivePackageMonitor(final SbrcService service) {
        super("SBRC active package");
        this.service = service;
        this.activityManager = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public final void run() {
        while (!isInterrupted()) {
            final List<ActivityManager.RunningAppProcessInfo> processes =
                    activityManager.getRunningAppProcesses();
            if (processes != null) {
                for (final ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.importance
                            == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        if (process.pid != foregroundPid) {
                            foregroundPid = process.pid;
                            service.binder.clients.updateForPid(process.pid, dataHandler,
                                    clientHandler);
                        }
                        break;
                    }
                }
            }
            try {
                Thread.sleep(1000);
            } catch (final InterruptedException e) {
                return;
            }
        }
    }
}
