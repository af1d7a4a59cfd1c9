package bravoro.sbrc;

final class InputTypeSwitchMap
{
    // RightMenuStyle 的序号到 switch 分支编号的映射
    static final int[] styleSwitchMap = new int[RightMenuStyle.values().length];
    
    /**
     * Ordinals not listed stay 0. Catching NoSuchFieldError lets a constant missing from
     * RightMenuStyle leave its slot at 0 instead of failing class initialisation.
     */
    static
    {
        try
        {
            styleSwitchMap[RightMenuStyle.kButtons.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            styleSwitchMap[RightMenuStyle.kRadioButtons.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            styleSwitchMap[RightMenuStyle.kCheckboxes.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
