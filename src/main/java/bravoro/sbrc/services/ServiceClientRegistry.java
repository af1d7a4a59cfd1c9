/*
 * Connects the client registry to the native service, so that losing the current client resets the
 * interface through resubscribe.
 */
package bravoro.sbrc.services;

final class ServiceClientRegistry extends ClientRegistry {
    final SbrcServiceNative service;

    ServiceClientRegistry(final SbrcServiceNative service) {
        this.service = service;
    }

    @Override
    protected final void onCurrentLost() {
        service.resubscribe();
    }
}
