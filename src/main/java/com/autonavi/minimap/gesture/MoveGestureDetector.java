/*
 * Turns a two-finger drag into a running vertical offset. When an extra pointer goes down, the
 * detector stores a snapshot of the first two pointers and arms itself. Each later move is
 * compared with that snapshot by computeMove. A result larger than 5 pixels is added to the total
 * and becomes the new snapshot. onTouchEvent returns the running total on every call, and the
 * total drops to zero when any pointer lifts.
 */
package com.autonavi.minimap.gesture;

import android.view.MotionEvent;

public class MoveGestureDetector {
    private final String TAG = MoveGestureDetector.class.getSimpleName();
    /**
     * Pixels a pointer must shift on the X or Y axis before isMoved counts it as moved.
     */
    private final float threshold = 2;
    
    public final int NONE = 0;
    public final int MOVE = 1;
    public final int MOVING = 2;//正在执行动作
    
    private int mode = NONE;
    private PointerSnapshot previousSnapshot;
    private float accumulatedMove;
    /**
     * Zero means not yet measured; cleared on every extra-pointer down so each gesture measures
     * afresh.
     */
    private float lastSpan = 0f;
    
    public float onTouchEvent(MotionEvent event){
        final int action = event.getAction();
        final int actionCode = action & MotionEvent.ACTION_MASK;
        switch (actionCode) {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            previousSnapshot = new PointerSnapshot(event);
            lastSpan = 0f;
            mode = MOVE;
            break;
        case MotionEvent.ACTION_MOVE:            
            if(mode < MOVE)break;
            PointerSnapshot currentSnapshot = new PointerSnapshot(event);
            float current = computeMove(previousSnapshot, currentSnapshot);
                if(current == 0)break;
                // Small moves leave the old snapshot in place, so shifts keep adding up against it
                // until one exceeds 5 pixels.
                if(Math.abs(current)>5){
                    previousSnapshot = new PointerSnapshot(event);
                    accumulatedMove += current;
                    mode = MOVING;
                }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            // Any lift ends the gesture; a fresh extra-pointer down is needed before moves count
            // again.
            mode = NONE;
            accumulatedMove = 0;
            break;
        case MotionEvent.ACTION_CANCEL:
            break;
        default:
            break;
        }
        
        return accumulatedMove;
    }
    
    public int getMode() {
        return mode;
    }

    class PointerSnapshot{
        float firstX;
        float firstY;
        float secondX;
        float secondY;
        
        public PointerSnapshot(MotionEvent event){
            firstX = event.getX();
            firstY = event.getY();
            // With one pointer the second coordinates stay 0.
            if(event.getPointerCount()>1){
                secondX = event.getX(1);
                secondY = event.getY(1);
            }
        }
        
        /**
         * 
         * @param index 0:第一个指针，1：第二个指针
         * @return
         */
        public float getX(int index) {
            return index==0?firstX:secondX;
        }
    
        /**
         * 
         * @param index 0:第一个指针，1：第二个指针
         * @return
         */
        public float getY(int index) {
            return index==0?firstY:secondY;
        }
    }
    
    private boolean isMoved(float x1,float y1,float x2,float y2){
        return !(Math.abs(x1-x2) < threshold && Math.abs(y1-y2)<threshold)?true:false;
    }
    
    private float computeMove(PointerSnapshot previous, PointerSnapshot current){
        float move = 0;
        boolean one = isMoved(previous.getX(0), previous.getY(0), current.getX(0), current.getY(0));
        boolean two = isMoved(previous.getX(1), previous.getY(1), current.getX(1), current.getY(1));
        // Both pointers must have moved, so a single-finger drag yields 0.
        if(!(one&&two))return 0;
        float currentX0 = current.getX(0)  - previous.getX(0);
        float currentX1 = current.getX(1)  - previous.getX(1);
        
        float currentY0 = current.getY(0)  - previous.getY(0);
        float currentY1 = current.getY(1)  - previous.getY(1);
        
        // Pointers moving vertically in opposite directions give no movement.
        if(currentY0 > 0 && currentY1 < 0)return 0;
        if(currentY0 < 0 && currentY1 > 0)return 0;
        
        // lastSpan comes only from the first qualifying move after the second pointer goes down
        // and is kept for that gesture. That first call returns 0.
        if(lastSpan == 0){
            lastSpan = (Math.abs(currentX0)+Math.abs(currentX1))/2;
        }else{
            float thisSpan = (Math.abs(currentX0)+Math.abs(currentX1))/2;
            // Example: X shifts of 3 and 1 give thisSpan 2; with lastSpan 5 the gap of 3 is under
            // 20, so Y shifts of 20 and 16 give a move of 18.
            if(Math.abs(lastSpan - thisSpan)<20){
                move = (currentY0+currentY1)/2;
            }
        }        
        return move;
    }
}
