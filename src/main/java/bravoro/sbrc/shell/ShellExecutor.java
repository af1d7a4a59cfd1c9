package bravoro.sbrc.shell;

import java.io.IOException;

public final class ShellExecutor {
  private ShellExecutor() {}

  /** Quotes a string for sh: 'it'\''s' stands for it's. */
  public static String quote(String s) {
    return "'" + s.replace("'", "'\\''") + "'";
  }

  /** Runs the command and returns its exit code, or -1 when it fails to start or is killed. */
  public static int execShell(String[] command, int timeoutMs) {
    final Process process;
    try {
      process = Runtime.getRuntime().exec(command);
    } catch (IOException e) {
      return -1;
    }
    final long deadline = System.currentTimeMillis() + timeoutMs;
    try {
      while (true) {
        try {
          return process.exitValue();
        } catch (IllegalThreadStateException e) {
          // Still running.
        }
        if (System.currentTimeMillis() >= deadline) {
          return -1;
        }
        Thread.sleep(20);
      }
    } catch (InterruptedException e) {
      return -1;
    } finally {
      process.destroy();
    }
  }
}
