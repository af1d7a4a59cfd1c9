package bravoro.sbrc;

/**
 * 生成 {@link DeviceClient} 客户端的工厂。
 */
public abstract class ClientFactory
{
  public abstract DeviceClient newClient();
  
  /**
   * oldFactory and handedOver are not read here. The session is bound before onClientConnected, so the
   * callback can already use it.
   */
  public DeviceClient createClient(
      final Identity identity,
      final ClientFactory oldFactory,
      final SbrcClient session,
      final Object handedOver)
  {
    // 新建客户端，绑定会话并通知连接
    final DeviceClient client;
    client = newClient();
    
    client.setSession(session);
    client.onClientConnected(identity);
    return client;
  }
  
  // 通知旧客户端工厂已更换，并原样返回旧客户端
  public Object handOver(final DeviceClient oldClient, final Identity oldId, final ClientFactory newFactory)
  {
    if (oldClient != null)
    {
      oldClient.onClientDisconnected(oldId, SessionEvent.kChangeClientFactory);
    }
    
    // Null when oldClient is null.
    return oldClient;
  }
}
