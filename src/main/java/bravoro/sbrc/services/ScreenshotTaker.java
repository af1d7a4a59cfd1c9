/*
 * Holds what screenshot tasks share: the binder and service to reply through, and a single-thread
 * executor, so screenshots run one at a time off the caller's thread.
 */
package bravoro.sbrc.services;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class ScreenshotTaker {
    final SbrcServiceNative binder;
    final SbrcService service;
    final ExecutorService executor = Executors.newSingleThreadExecutor();

    ScreenshotTaker(final SbrcServiceNative binder, final SbrcService service) {
        this.binder = binder;
        this.service = service;
    }
}
