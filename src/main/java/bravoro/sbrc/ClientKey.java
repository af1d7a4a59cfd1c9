/*
 * Value key pairing a UUID with an int slot. equals and hashCode compare the same two fields, so
 * equal keys hash alike, and a null uuid matches only another null uuid.
 */
package bravoro.sbrc;

import java.util.UUID;

public final class ClientKey
{
  public final UUID uuid;
  public final int slot;
  public ClientKey(final UUID uuid, final int slot)
  {
    this.uuid = uuid;
    this.slot = slot;
  }
  
  @Override
  public final int hashCode()
  {
    // A null uuid counts as 0, so a null uuid with slot 2 hashes to 31*31+2 = 963.
    final int prime = 31;
    int result = prime + ((uuid == null) ? 0 : uuid.hashCode());
    result = prime * result + slot;
    return result;
  }
  
  @Override
  public final boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    final ClientKey other = (ClientKey) obj;
    if (uuid == null)
    {
      if (other.uuid != null)
        return false;
    }
    else if (!uuid.equals(other.uuid))
      return false;
    if (slot != other.slot)
      return false;
    return true;
  }
}
