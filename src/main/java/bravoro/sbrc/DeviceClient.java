/*
 * Base receiver for session and input callbacks. Every hook is empty, so subclasses override only
 * what they need. ClientRegistry sets session through setSession and clears it to null when the
 * client is replaced or removed.
 */
package bravoro.sbrc;

import bravoro.sbrc.gesture.Pan;
import bravoro.sbrc.gesture.Swipe;
import bravoro.sbrc.gesture.Tap;

import java.util.UUID;

public abstract class DeviceClient
{
  public SbrcClient       session;

  public void setSession(final SbrcClient session)
  {
    this.session = session;
  }

  public void onClientConnected(final Identity identity)
  {
  }

  public void onClientDisconnected(final Identity identity, final SessionEvent event)
  {
  }

  public void onIdentityChanged(final Identity oldIdentity, final Identity newIdentity)
  {
  }

  public void onReset()
  {
  }

  public void onTap(final Tap tap)
  {
  }

  public void onPan(final Pan pan)
  {
  }

  public void onSwipe(final Swipe swipe)
  {
  }

  public void onModeChanged(final UUID uuid, final UserInterfaceMode layoutMode)
  {
  }
}
