/*
 * Measures how far two fingers turn, in degrees per event. An extra pointer going down stores both
 * positions and arms the detector. Each move is compared with that stored pair by computeRotation,
 * which picks a pivot and a tracked finger and derives the swept angle from a perpendicular
 * projection. The first turn must exceed 15 degrees and later ones 2 degrees. A passing turn is
 * returned and its positions become the new reference.
 */
package com.autonavi.minimap.gesture;

import android.view.MotionEvent;

import unnamed.FloatPoint;
import unnamed.TouchPoints;

public class RotateGestureDetector {
    private final String TAG = RotateGestureDetector.class.getSimpleName();
    private final float threshold = 2;
    
    public final int NONE = 0;
    public final int ROTATE = 1;// 不执行动作
    public final int ROTATING = 2;//正在执行动作  
    
    private float rotation = 0;
    private int mode = NONE;
    private TouchPoints previousPair;
    
    public float onTouchEvent(MotionEvent event){
        final int action = event.getAction();
        final int actionCode = action & MotionEvent.ACTION_MASK;
        // Cleared on every event, so the return value is the change for this event only, not a
        // running total.
        rotation = 0;
        switch (actionCode) {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            previousPair = new TouchPoints(event); 
            mode = ROTATE;
            break;
        case MotionEvent.ACTION_MOVE:            
            if(mode < ROTATE)break;
            TouchPoints currentSnapshot = new TouchPoints(event);
            float[] current = computeRotation(previousPair, currentSnapshot);
            if(current == null)break;
            //角度变化
            float degress = mode == ROTATING ?2:15;
            if(Math.abs(current[2]) > degress){
                rotation = current[2];
                // Only a passing turn moves the reference, so turns below the threshold keep
                // accumulating against the older pair.
                previousPair = new TouchPoints(event);
                mode = ROTATING;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            mode = NONE;
            break;
        case MotionEvent.ACTION_CANCEL:
            break;
        default:
            break;
        }
        
        return rotation;
    }
    
    public int getMode() {
        return mode;
    }
    
    
    /**
     * Returns {pivotX, pivotY, signedDegrees}, or null when neither finger moved, the tracked
     * finger moved in line with the pivot, or the angle is under half a degree; negative degrees
     * follow an orientation of -1.
     */
    private float[] computeRotation(TouchPoints previous, TouchPoints current){
        float rotation = 0;
        
        boolean one = isMoved(previous.getX(0), previous.getY(0), current.getX(0), current.getY(0));
        boolean two = isMoved(previous.getX(1), previous.getY(1), current.getX(1), current.getY(1));
        if(!(one||two))return null;
        
        //旋转点
        FloatPoint outPoint; //圆心
        int direct = 0;
        float prevFingerX;
        float prevFingerY;
        float currFingerX;
        float currFingerY;
        // If both moved, pointer 1 is tracked around the midpoint; if only pointer 0 moved, it is
        // tracked around pointer 1; otherwise pointer 1 is tracked around pointer 0.
        if(one&&two){//双指旋转
            outPoint = midpoint(current.getX(0), current.getY(0), current.getX(1), current.getY(1));
            // Turning direction of pointer 0 about the midpoint, compared below with pointer 1's;
            // it stays 0 in the single-finger branches, so that opposite-direction check never
            // fires there.
            direct = orientation(outPoint.getX(),outPoint.getY(),
                    previous.getX(0), previous.getY(0),
                    current.getX(0), current.getY(0));
            
            prevFingerX = previous.getX(1);
            prevFingerY = previous.getY(1);
            currFingerX = current.getX(1);
            currFingerY = current.getY(1);
        }else if(one){//旋转移动单指
            outPoint = new FloatPoint(current.getX(1),current.getY(1));
            prevFingerX = previous.getX(0);
            prevFingerY = previous.getY(0);
            currFingerX = current.getX(0);
            currFingerY = current.getY(0);
        }else{//固定单指
            outPoint = new FloatPoint(current.getX(0),current.getY(0));
            prevFingerX = previous.getX(1);
            prevFingerY = previous.getY(1);
            currFingerX = current.getX(1);
            currFingerY = current.getY(1);
        }
            
        int currentOrientation = orientation(outPoint.getX(),outPoint.getY(),
                prevFingerX,prevFingerY,
                currFingerX,currFingerY);
        //两指绕圆心的转向相反时不旋转
        if(direct*currentOrientation == -1){
            rotation = 0;
        }else{        
            if(currentOrientation==0)return null;

            //圆心在手指移动前后两点连线上的投影点
            FloatPoint triPoint = projectOntoLine(outPoint.getX(),
                    outPoint.getY(), prevFingerX, prevFingerY, currFingerX, currFingerY);
            
            //判断投影点是否落在手指移动前后两点所围的范围内
            boolean inTri = isWithinBounds(triPoint.getX(), triPoint.getY(),
                    prevFingerX, prevFingerY, currFingerX, currFingerY);
            
            //计算距离
            float outTri = distance(outPoint.getX(),outPoint.getY(),triPoint.getX(),triPoint.getY());
            float moveDist = distance(prevFingerX,prevFingerY,triPoint.getX(),triPoint.getY());
            float stayDist = distance(currFingerX,currFingerY,triPoint.getX(),triPoint.getY());
            
            //计算夹角
            float angle = angleDegrees(moveDist,outTri);
            float angle2 = angleDegrees(stayDist,outTri);
            // When the foot of the perpendicular lies between the old and new positions, the two
            // angles sit on opposite sides and add. Otherwise they overlap and are subtracted. For
            // example, outTri 10, moveDist 10 and stayDist 0 give 45 + 0 = 45 degrees.
            if(inTri){
                rotation = angle+angle2;
            }else{
                // Example: outTri 10, moveDist 20 and stayDist 10 give about 63.4 minus 45,
                // roughly 18.4 degrees.
                rotation = Math.max(angle, angle2)-Math.min(angle, angle2);
            }
            if(rotation <0.5)return null;
            if(currentOrientation == -1){
                rotation = 0-rotation;
            }                    
        }
        
        float[] out = new float[]{outPoint.getX(),outPoint.getY(),rotation};
        return out;
    }
    
    private boolean isMoved(float x1,float y1,float x2,float y2){
        // True when the shift on either axis reaches threshold.
        return !(Math.abs(x1-x2) < threshold && Math.abs(y1-y2)<threshold)?true:false;
    }
    
    /**
     * 计算两点间的距离
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @return
     */
    private float distance(float x1,float y1,float x2,float y2){
        return (float) Math.sqrt(Math.pow((x1-x2), 2)+
                Math.pow((y1-y2), 2));
    }
    
    private FloatPoint midpoint(float x1,float y1,float x2,float y2){
        return new FloatPoint((x1+x2)/2, (y1+y2)/2);
    }
    
    /**
     * 角度
     * @param a1
     * @param a2
     * @return
     */
    private float angleDegrees(float a1,float a2){
        // Angle in degrees whose tangent is a1 over a2, that is the pivot angle of a right
        // triangle with opposite side a1 and adjacent side a2.
        double t = Math.atan(a1/a2);
        return (float) Math.toDegrees(t);
    }
    
    /**
     * Foot of the perpendicular from (x1,y1) onto the line through the other two points; t is 0 at
     * (x2,y2) and 1 at (x3,y3). The tracked finger has moved at least threshold on one axis in
     * every branch, so the denominator is at least 4.
     */
    private FloatPoint projectOntoLine(float x1,float y1,float x2,float y2,float x3,float y3){
        double t = ((x3 - x2) * (x1 - x2) + (y3 - y2) * (y1 - y2))
                / (Math.pow((x2 - x3), 2) + Math.pow((y2 - y3), 2));
        return new FloatPoint((float)(x2 + t * (x3 - x2)),(float)(y2 + t * (y3 - y2)));
    }
    
    /**
     * True when (x1,y1) lies inside or on the axis-aligned box spanned by the other two points;
     * for a point on their line this means it lies between them.
     */
    private boolean isWithinBounds(float x1,float y1,float x2,float y2,float x3,float y3){
        if (x1 < x2 && x1 < x3) {
            return false;
        } else if (x1 > x2 && x1 > x3) {
            return false;
        } else if (y1 < y2 && y1 < y3) {
            return false;
        } else if (y1 > y2 && y1 > y3) {
            return false;
        } else {
            return true;
        }
      
    }
    
    /** 
        * 根据三个端点的坐标来判断这三个端点是顺时针排列还是逆时针排列
        * @return 当返回值 = 1时，三个端点逆时针排列 ，当返回值 = -1时，三个端点顺时针，当返回值 = 0时，三个端点共线或有重合。 
        */  
        private int orientation(float x1,float y1,float x2,float y2,float x3,float y3){
            // In exact arithmetic each of the three cyclic terms is the same signed triangle area,
            // so counter ends at 3, -3 or 0 and the result is that area's sign.
            float[] xs = { x1, x2, x3 };
            float[] ys = { y1, y2, y3 };  
            int counter = 0;  
            for (int i = 0; i < 3; i++) {  
                int j = (i + 1) % 3;  
                int k = (i + 2) % 3;  
                double result = (xs[j] - xs[i]) * (ys[k] - ys[j]) - (xs[k] - xs[j])  
                        * (ys[j] - ys[i]);   
                if (result < 0)  
                    counter--;  
                else if (result > 0)  
                    counter++;  
            }  
            return counter > 0 ? 1 : (counter < 0 ? -1 : 0);  
        }  
}
