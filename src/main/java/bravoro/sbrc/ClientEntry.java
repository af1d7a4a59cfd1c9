package bravoro.sbrc;

/**
 * 客户端映射表入口
 *
 */
public final class ClientEntry
{
  /**
   * 标识
   */
  public Identity    identity;
  
  /**
   * 客户端
   */
  public DeviceClient   client;
}
