package bravoro.sbrc;

/**
 * Navigation modes, each carrying a byte code from 0 to 3.
 */
public enum NavigationMode
{
    kStandard     ((byte) 0) ,
    kJoystick     ((byte) 1) ,
    kJoystickGamepad((byte) 2) ,
    kArrowKeys    ((byte) 3) ;

    private NavigationMode(byte value)
    {
        this.value = value;
    }
    
    public final byte value;
    
    /**
     * Inverse of value: returns the constant whose code matches, or null for any other byte such
     * as 4 or -1.
     */
    public static final NavigationMode fromValue(byte value)
    {
        switch (value)
        {
        case  0: return kStandard     ;
        case  1: return kJoystick     ;
        case  2: return kJoystickGamepad;
        case  3: return kArrowKeys    ;
        default: return null          ;
        }
    }
}
