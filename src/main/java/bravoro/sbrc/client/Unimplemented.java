package bravoro.sbrc.client;

import bravoro.sbrc.PaymentInfo;

/**
 * Operation that is not implemented.
 */
public final class Unimplemented extends PaymentInfo {
    /**
     * Creates {@link Unimplemented} instance.
     */
    public Unimplemented(String rawUrl) {
        super(rawUrl);
    }

    @Override
    public final void execute() {
        // Always throws, so any call to execute on this type fails.
        throw new RuntimeException();
    }
}
