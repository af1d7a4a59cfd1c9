package bravoro.sbrc.injection;

import android.view.KeyEvent;

import bravoro.sbrc.util.ExecutorFactory;
import bravoro.sbrc.util.HttpAsync;

import java.util.UUID;
import java.util.concurrent.ExecutorService;

/**
 * Sends key taps as HTTP requests to the local service on port 6095, queued on its own executor.
 */
public final class XiaomiHttpController extends Injector {
  private final ExecutorService executor =
      ExecutorFactory.newSingleThread("Xiaomi HTTP Controller");

  @Override
  public InjectResult tap(UUID serviceId, int keyCode) {
    final String action;
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_UP:
        action = "up";
        break;
      case KeyEvent.KEYCODE_DPAD_DOWN:
        action = "down";
        break;
      case KeyEvent.KEYCODE_DPAD_LEFT:
        action = "left";
        break;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        action = "right";
        break;
      case KeyEvent.KEYCODE_DPAD_CENTER:
        action = "enter";
        break;
      case KeyEvent.KEYCODE_BACK:
        action = "back";
        break;
      case KeyEvent.KEYCODE_HOME:
        action = "home";
        break;
      case KeyEvent.KEYCODE_VOLUME_UP:
        action = "volumeup";
        break;
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        action = "volumedown";
        break;
      case KeyEvent.KEYCODE_MENU:
        action = "menu";
        break;
      case KeyEvent.KEYCODE_POWER:
        action = "power";
        break;
      default:
        // Unsupported action.
        action = null;
        break;
    }
    // Unmapped key codes send nothing. Both cases return kSucceed because the request is queued
    // without waiting for its outcome.
    if (action != null) {
      HttpAsync.submitDiscard(
          executor, "http://localhost:6095/controller?action=keyevent&keycode=" + action);
    }
    return InjectResult.kSucceed;
  }

  @Override
  public InjectResult press(UUID serviceId, int keyCode) {
    // Only taps are supported; press and release always report permanent failure.
    return InjectResult.kPermanentlyFailed;
  }

  @Override
  public InjectResult release(UUID serviceId, int keyCode) {
    return InjectResult.kPermanentlyFailed;
  }

  @Override
  public int getQuality() {
    return 70;
  }
}
