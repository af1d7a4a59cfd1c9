/*
 * Event base carrying a UUID; clone returns whatever copy builds.
 */
package bravoro.sbrc;

import java.util.UUID;

/**
 * 可通过 {@link #copy} 复制的事件基类。
 */
public abstract class Copyable
{
    public UUID        uuid;
    
    public abstract Copyable copy();
    
    @Override
    public Object clone()
    {
        return copy();
    }
}
