/*
 * Creates a single-thread executor whose threads are named from the given base, such as name-1.
 */
package bravoro.sbrc.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorFactory {
    public static ExecutorService newSingleThread(String name) {
        return Executors.newSingleThreadExecutor(new NamedThreadFactory(name));
    }
}
