/*
 * Turns zoom, pan and rotation requests into fixed numbers of eased frames queued on the
 * GLMapEngine. Zoom frames go to addZoomerAction; pan, zoom-about-point and rotation frames go to
 * addCompoundMessage. Every public method is synchronized on the instance, so one call's batch is
 * fully queued before another call on the same object starts. The restore methods only set target
 * rotation and flyover degrees on the engine.
 */
package com.sydedex.minimap.map.gmap;

import android.graphics.Point;

import com.autonavi.minimap.map.GeoPoint;

import unnamed.CompositeMessage;
import unnamed.LevelMessage;
import unnamed.ScaleMessage;
import unnamed.SizeMessage;

public class GLMapMotion {
	
	GLMapEngine engine;
	
	public GLMapMotion(GLMapEngine engine) {
		this.engine = engine;
	}
	/**
     * 插值函数
     */
    public float evaluate(float t, float from , float to){	
    	
    	// Cosine easing. At t=0, cos(π)/2 is -0.5 and the result is from; at t=1 the result is to;
    	// at t=0.5 cos is 0 and the result is the midpoint. Motion is slow at both ends.
    	float vcosine = (float)Math.cos(Math.PI*(1+t))/2;
    	return (vcosine+0.5f)*(to-from)+from;	
    }
    /**
     * 放大到某级别
     */
    public synchronized void zoomInAction(float level){
    	int dstLevel = 0;
		float fTo = 1f + level;
		float dLevel1 = level-(int)level;
		// Rounds up to at least half a level: 12.3 targets 13, while 12.7 targets 14.
		if(dLevel1<0.5)
			dstLevel = (int)level+1;
		else
			dstLevel = (int)level+2;
		zoomToAction(level, dstLevel, true);
	}
	/**
	 * 缩小到某级别
	 */
	public synchronized void zoomOutAction(float level)
	{
		int dstLevel = 0;
		float fTo = level - 1f;
		float dLevel1 = level-(int)level;
		// For 12.3 the target is 11; for 12.7 it is 12.
		if(dLevel1<0.5)
		{
			dstLevel = (int)level-1;
		}
		else
		{
			dstLevel = (int)level;
		}
		
		zoomToAction(level, dstLevel, true);
	}
	/**
	 * 缩放到接近某级别大小
	 */
	public synchronized void zoomToAction(float from, float to, boolean bDiff)//bDiff=true时，跳过越过当前比例尺方向的帧
	{
		final int iTotolFrames = 10;
    	float scale;
    	float vCurScale = engine.getMapZoomer();   	
    	
        for (int ii = 0; ii < iTotolFrames; ++ii) 
        {
        	float fFrom = from;
        	float fTo = to;
        	float percent = (ii + 1) / (float)iTotolFrames;
            scale = evaluate(percent, fFrom,  fTo);
            // With bDiff set, frames on the wrong side of the current zoom are skipped. From 12 to
            // 13 with the current zoom at 12.5, the frames at t up to 0.4 (12.02 to 12.35) are
            // dropped.
            if(bDiff)
            {
	            if(fFrom>fTo)
	            {
	            	if(scale > vCurScale)
	            	{
	            		continue;
	            	}
	            }
	            else if(fFrom<fTo)
	            {

					if(scale < vCurScale)
	            	{
	            		continue;
	            	}

	            }
            }
            engine.addZoomerAction(scale);
        }   
    }
	
	
	public synchronized void doAnimateTo(int srchDstGeoPointX, int srchDstGeoPointY, int srchGeoPointX, int srchGeoPointY){
		final int iTotolFrames = 15;
		int lValue = Math.abs(srchDstGeoPointX - srchGeoPointX)>>(20-(int)engine.getMapZoomer());
    	int lValue1 = Math.abs(srchDstGeoPointY - srchGeoPointY)>>(20-(int)engine.getMapZoomer());
    	float ss = engine.getMapZoomer();//zoom
    	float ss1 = ss-3.0f;//zoomer1
    	float ss5 = (ss-13)/3;
    	// Arguments give the destination first, then the source. Each of the 15 frames queues only
    	// a SizeMessage with the eased point, truncated to int.
    	for(int ii=0;ii < iTotolFrames;++ii){
    		float percent = (ii + 1) / (float)iTotolFrames;
    		float x2 = evaluate(percent, srchGeoPointX, srchDstGeoPointX);
    		float y2 = evaluate(percent, srchGeoPointY, srchDstGeoPointY);
    		
    		Point pt2 = new Point ();
    		pt2.x = (int)x2;
    		pt2.y = (int)y2;
    		SizeMessage size = new SizeMessage(pt2.x, pt2.y);
    		CompositeMessage msgs = new CompositeMessage();
    		msgs.size = size;
    		engine.addCompoundMessage(msgs);
    	}    	
	}

	/**
	 * 以屏幕某点为中心，根据给定的基础比例尺级别dLevel1，放大到下一级比例尺
	 * @param pt 参考点的屏幕坐标
	 * @param WindowWid 屏幕宽度
	 * @param WindowHei 屏幕高度
	 * @param dLevel1 原始比例尺
	 */
	public synchronized void addZoomInAction(Point pt, int WindowWid, int WindowHei, float dLevel1)
	{
		final int iTotalFrames = 10;
		Point ptCenter = new Point(WindowWid>>1, WindowHei>>1);
		
		GeoPoint centerPt = new GeoPoint();
		
		int dstLevel = 0;
		float dLevel2 = 0;
		
		float fTo;
		float fScale;
		float fDelta;
		dLevel2 = dLevel1-(int)dLevel1;
		if(dLevel2<0.5)
		{
			dstLevel = (int)dLevel1+1;
		}
		else
		{
			dstLevel = (int)dLevel1+2;
		}
		

		for(int ii=0;ii<iTotalFrames;++ii)
		{
			fTo = 1f + dLevel1;
			float percent = (ii + 1) / (float)iTotalFrames;
			fScale = evaluate(percent, dLevel1, dstLevel);
			
			ScaleMessage scale = new ScaleMessage(fScale);
			// At the final frame fScale equals dstLevel. For 12.3 to 13, fDelta is 0.35, so the
			// center moves 35% of the way from the screen center toward pt.
			fDelta = (fScale - dLevel1)/2.0f;
			
			int switchPtX = (int)(ptCenter.x-(ptCenter.x-pt.x)*fDelta);
			int switchPtY = (int)(ptCenter.y-(ptCenter.y-pt.y)*fDelta);

			Point mapCenterPt = new Point(switchPtX, switchPtY);
			// centerPt is reused across frames. Its x and y are read into a new SizeMessage before
			// the next frame overwrites them.
			engine.screenToP20Point(mapCenterPt.x, mapCenterPt.y, centerPt);
			
			SizeMessage size = new SizeMessage(centerPt.x, centerPt.y);
			CompositeMessage msgs = new CompositeMessage();
			msgs.scale = scale;
			msgs.size = size;
			
			engine.addCompoundMessage(msgs);
			
		}
	}
	
	
	public synchronized void animateRotateTo(float srcAngle, float dstAngle){	
		
		if(srcAngle == dstAngle)
			return;
		float step = (dstAngle - srcAngle)/8;
		
		float direction = Math.abs(dstAngle - srcAngle);
		// When the angles differ by more than 180, the step takes the shorter way round, with
		// magnitude (360-difference)/8.
		if(direction >180.0)
			step= (dstAngle > srcAngle ? -1 : 1)*(360.0f-direction)/8;
		
		// Each frame's angle is truncated to int and not wrapped. From 350 to 10 the step is +2.5,
		// giving 352, 355 and so on up to 370.
		for(int i=0;i<8;++i){	
			LevelMessage level = new LevelMessage((int)((i+1)*step+srcAngle));
			CompositeMessage msgs = new CompositeMessage();
			msgs.level = level;
			engine.addCompoundMessage(msgs);	
		}
	}
	
	public synchronized void animateRestoreRotate(){
		engine.setDstRotateDegree(0);
		engine.setDstFlyoverDegree(0);
	}
	public synchronized void animateUnRestoreRotate(int angle){
		engine.setDstRotateDegree(angle);
		// Unlike animateRestoreRotate, the flyover target is 45 degrees rather than 0.
		engine.setDstFlyoverDegree(45);
	}
}
