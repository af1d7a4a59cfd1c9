package bravoro.sbrc;

/**
 * Reasons given with session disconnect callbacks.
 */
public enum SessionEvent
{
    kPeerDisconnect  ,
    kLocalDisconnect ,
    @Deprecated
    kLocalReconnect  ,
    kChangeClientFactory,
    kPeerTimeout     ,
    kPeerSuspend     ,
    kLocalSuspend    ;
    
    /**
     * Codes 0 to 6 follow declaration order, so fromValue(e.ordinal()) returns e; any other value
     * returns null.
     */
    public static SessionEvent fromValue(int value)
    {
        switch (value)
        {
        case 0: return kPeerDisconnect;
        case 1: return kLocalDisconnect;
        case 2: return kLocalReconnect;
        case 3: return kChangeClientFactory;
        case 4: return kPeerTimeout;
        case 5: return kPeerSuspend;
        case 6: return kLocalSuspend;
        default: return null;
        }
    }
}
