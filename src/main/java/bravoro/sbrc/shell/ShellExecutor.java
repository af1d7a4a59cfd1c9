package bravoro.sbrc.shell;

import java.io.IOException;

public final class ShellExecutor {
  private ShellExecutor() {}

  /** Quotes a string for sh: 'it'\''s' stands for it's. */
  public static String quote(String s) {
    return "'" + s.replace("'", "'\\''") + "'";
  }

  /**
   * Runs the command and returns its exit code, or -1 when it cannot start. A command still
   * running after timeoutMs is killed.
   */
  public static int execShell(String[] command, final int timeoutMs) {
    final Process process;
    try {
      process = Runtime.getRuntime().exec(command);
    } catch (IOException e) {
      return -1;
    }
    final Thread killer = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          Thread.sleep(timeoutMs);
          process.destroy();
        } catch (InterruptedException e) {
          // The command ended in time.
        }
      }
    }, "Shell timeout");
    killer.start();
    try {
      return process.waitFor();
    } catch (InterruptedException e) {
      process.destroy();
      return -1;
    } finally {
      killer.interrupt();
    }
  }
}
