/*
 * Base for gesture trackers that follow one pointer at a time. Subclasses consume input in
 * handleEvent and turn points into Pan events through createEvent, which measures each point
 * against downPoint and lastPoint.
 */
package bravoro.sbrc;

import android.graphics.PointF;

import bravoro.sbrc.gesture.Edge;
import bravoro.sbrc.gesture.Pan;
import bravoro.sbrc.gesture.TouchPhase;

/**
 * 基础手势识别类
 *
 */
public abstract class GestureTracker
{
    /**
     * 相对坐标的参考点
     */
    final PointF        downPoint    = new PointF();

    /**
     * 最后的触摸点坐标采样
     */
    final PointF        lastPoint    = new PointF();

    /**
     * 当前跟踪的触摸点
     */
    ClientKey      pointer      = null;

    Edge            startEdge    ;
    
   int              countdown    = 0;
    
    public boolean pressed = false;
    
    /**
     * Returns 10 unless a subclass overrides it.
     */
    public int getThreshold()
    {
        return 10;
    }
    
    /**
     * Tracking needs both a pointer and a countdown above 0. Otherwise pressed decides between
     * kPressed and kIdle.
     */
    public final int     getState()
                         {
                             return(pointer == null || countdown <= 0)
                                    ?  (pressed ? GestureState.kPressed : GestureState.kIdle)
                                    : GestureState.kTracking;
                         }

    public abstract boolean handleEvent(Edge source, Pan pan);

    final Pan createEvent(PointF point, TouchPhase phase)
    {
        // pointer must be non-null here. With downPoint (100,100), lastPoint (110,100) and point
        // (115,104), delta is (5,4) and rel is (15,4). lastPoint then becomes (115,104), so the
        // next delta is measured from this point.
        Pan evMove;
        evMove = Pan.obtain();
        
        evMove.absX = point.x;
        evMove.absY = point.y;
        evMove.deltaX = point.x - lastPoint.x;
        evMove.deltaY = point.y - lastPoint.y;
        evMove.relX = point.x - downPoint.x;
        evMove.relY = point.y - downPoint.y;

        evMove.uuid = pointer.uuid;
        evMove.fingerIndex = pointer.slot;
        evMove.fingerCount = 1;
        evMove.state = phase;

        lastPoint.set(point);
        return evMove;
    }
}
