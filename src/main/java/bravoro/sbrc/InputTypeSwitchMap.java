package bravoro.sbrc;

final class InputTypeSwitchMap
{
    // ControlStyle 的序号到 switch 分支编号的映射
    static final int[] styleSwitchMap = new int[ControlStyle.values().length];
    
    /**
     * Ordinals not listed stay 0. Catching NoSuchFieldError lets a constant missing from
     * ControlStyle leave its slot at 0 instead of failing class initialisation.
     */
    static
    {
        try
        {
            styleSwitchMap[ControlStyle.kButtons.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            styleSwitchMap[ControlStyle.kRadioButtons.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            styleSwitchMap[ControlStyle.kCheckboxes.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
