/*
 * Names each new thread with the base name, a dash and a counter that starts at 1. For example,
 * base "net" gives net-1, then net-2.
 */
package bravoro.sbrc.util;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    private final String baseName;
    /**
     * The next number to use. It goes up once per created thread, so a replacement thread gets a
     * new name.
     */
    private int count;

    public NamedThreadFactory(String baseName) {
        this.baseName = baseName;
        count = 1;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        String name = baseName + "-" + count;
        count++;
        return new Thread(runnable, name);
    }
}
