/*
 * Captures the screen and gives its image as bytes.
 */
package bravoro.sbrc.injection;

public abstract class ScreenshotSource {
  public abstract byte[] readBytes();
}
