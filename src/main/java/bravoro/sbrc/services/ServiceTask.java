/*
 * Runnable that refreshes the window manager of the package monitor's guide controller.
 */
package bravoro.sbrc.services;

final class ServiceTask implements Runnable {
    final SbrcService service;

    ServiceTask(final SbrcService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.packageMonitor.guideController.windowManager.update();
    }
}
