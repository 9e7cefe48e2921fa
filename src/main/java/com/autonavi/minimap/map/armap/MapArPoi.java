/*
 * Draws an augmented-reality overlay of points of interest on top of a camera-style view,
 * projected through the 3D transform of a NativeMap. Sensor updates arrive through setMapSensor,
 * which stores azimuth, pitch and roll and rebuilds the projection with initProjection. Each
 * onDraw then resets rollMatrix, draws a ground grid, re-projects and depth-sorts the items, draws
 * their balloon tabs and icons, and draws a corner radar. putFeatrueItems must run before the
 * first draw, because mARItemList starts null and is iterated directly. Focus goes to the visible
 * item nearest the horizontal center and is reported to a listener; icons load asynchronously and
 * trigger a redraw through mHandler.
 */
package com.autonavi.minimap.map.armap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import com.autonavi.amap.R;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.data.PoiList;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.map.VRect;
import com.autonavi.minimap.net.ImageGetterCallBack;
import com.autonavi.minimap.util.AsynImageLoader;
import com.autonavi.minimap.util.MapUtil;
import com.autonavi.minimap.util.ProjectionUtil;
import com.sydedex.minimap.map.vmap.NativeMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimerTask;

public class MapArPoi extends View{

	public static final int GRIDNUM=4;
	
	/**
	 * Called from paintArpois only when the focus moves to a different item than the one last
	 * reported.
	 */
	public interface OnFocusChangeListener{
		public void onFocusChanged(ARItem arItem);
	}
	public Bitmap m_bmBkGround;
	/**
	 * Drawn centered on every radar dot that falls inside the circle.
	 */
	public Bitmap m_bmPoint; 
	public Bitmap  m_bmShadow;
	/**
	 * Built by putFeatrueItems and re-sorted in place by every onDraw, farthest first, so indices
	 * into it change between frames.
	 */
	public ArrayList<ARItem> mARItemList=null;
	/**
	 * Set during paintArpois; when no item qualifies in a frame it keeps its previous value rather
	 * than becoming null.
	 */
	ARItem mFocusItem=null;
	/**
	 * Holds the last item passed to the listener, so a focus that stays on the same item does not
	 * fire again each frame.
	 */
	ARItem mLastFocusItem=null;
	private OnFocusChangeListener mOnFocusChangeListener=null;
	/**
	 * Fallback icon for items that have an icon URL whose image has not arrived yet.
	 */
	public Bitmap m_bitmap=null;
	/**
	 * Icon for items whose POI has no icon URL.
	 */
	public Bitmap m_defaultAr=null;
	
	public Button m_btnDetail=null;
	/**
	 * Picks one of four edge layouts (0 to 3) in paintToast and paintRadar. The initial -1 uses
	 * the default branches: the toast sits unrotated at the bottom center and the radar at the top
	 * left.
	 */
	public int mScreenState=-1;
	Paint paint=new Paint();
	ProjectionUtil pUtil=new ProjectionUtil();
	Context mContext;
	private boolean m_bClickPoi=false;
	/**
	 * Stays null until initProjection sees a non-zero view size; paintRadar and paintToast draw
	 * nothing while it is null.
	 */
	Rect mViewBound=null;
	private int m_lasticonid=0;
	
	NativeMap mMap;
	
	int northAngle=0;
	public int m_bottomCenterX=0;
	public int m_bottomCenterY=0;
	/**
	 * Near and far distances handed to set3DTransParam.
	 */
	int m_near=50;
	int m_far =4000;
	/**
	 * Negated azimuth truncated to whole degrees; it rotates both the 3D projection and the radar.
	 */
	int m_mapAngle=0;
	float azimuth;
	float pitch;
	/**
	 * Degrees from the sensor. Every on-screen rotation uses -roll, and pitch moves the
	 * projection's vertical offset in initProjection.
	 */
	float roll;

	/**
	 * Static, so every instance shares these sizes and the most recently constructed view sets
	 * them.
	 */
	public static int ICON_WIDTH=0;
	public static int ICON_HEIGHT=0;
	public static int TAB_WIDTH=0;
	public static int TAB_HEIGHT=0;

	
	public static int TIP_ARROW_WIDTH=0;
	public static int TIP_ARROW_HEIGHT=0;
	public static int TIP_ROUND=0;
	int ICON_ARROW_HEIGHT;
	int ICON_ARROW_WIDTH;

	
	int TITLE_TEXT_SIZE;
	int TITLE_SNIPPET_SIZE;
	int TIP_SPAN_H;
	int TIP_SPAN_V;
	int TIP_SPAN_V_HEAD;
	
 
	int RADAR_OFFX;
	int RADAR_OFFY;
	int RADAR_RADIUS;
	public static final int BLANK=8;
	private  ArrayList<String> textList=new ArrayList<String>();
	
	public static final float TEXT_YTRANSLATEF=0F;
	/**
	 * Line width limit for calcMulitLines; TIP_SPAN_H padding is subtracted from both sides.
	 */
	int mMaxTextWidth=200;
	
	int TOAST_OFF;
	int TOAST_FONT_SIZE;
	String strToast=null;
	/**
	 * Created with the view, so it runs on the constructing thread's looper; message 0, sent by
	 * the icon callback, schedules a redraw.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				case 0:
					postInvalidate();
					break;
			}
		}
	};
	/**
	 * Converts every layout size from dp to pixels once, using the display density at construction
	 * time.
	 */
	public MapArPoi(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.mContext=context;
		mMap=new NativeMap(context);
		
		
		ICON_WIDTH=dipToPixel(60);
		ICON_HEIGHT=dipToPixel(60);
		TAB_WIDTH=dipToPixel(65);
		TAB_HEIGHT=dipToPixel(65);
		
	 
		
		TIP_ARROW_WIDTH=dipToPixel(10);
		TIP_ARROW_HEIGHT=dipToPixel(10);
		TIP_ROUND=dipToPixel(3);
		TITLE_TEXT_SIZE=dipToPixel(20);
		TITLE_SNIPPET_SIZE=dipToPixel(14);
		TIP_SPAN_H=dipToPixel(6);
		TIP_SPAN_V=dipToPixel(3);
		TIP_SPAN_V_HEAD=dipToPixel(6);
		RADAR_OFFX=dipToPixel(10);
		RADAR_OFFY=dipToPixel(10);
		RADAR_RADIUS=dipToPixel(30);
		TOAST_OFF=dipToPixel(80);
		TOAST_FONT_SIZE=dipToPixel(18);
		strToast=this.mContext.getResources().getText(R.string.flat_map_notice).toString();
 
	}
	public void setOnFocusChangeListener(OnFocusChangeListener listener)
	{
		this.mOnFocusChangeListener=listener;
	}
	/**
	 * Recycles each item's icon and the shared bitmaps and nulls them. m_bitmap is not touched.
	 * Items left without a bitmap reload their icon on the next paintArpois.
	 */
	public void clear()
	{
		for(int i=0;i< this.mARItemList.size();i++ ){
			ARItem item=this.mARItemList.get(i);
			if(item.mBitmap!=null && ! item.mBitmap.isRecycled()){
				item.mBitmap.recycle();
				item.mBitmap=null;
			}
		}
		if(m_bmBkGround!=null && ! m_bmBkGround.isRecycled()){
			m_bmBkGround.recycle();
			m_bmBkGround=null;
		}
		if(m_bmPoint!=null && ! m_bmPoint.isRecycled()){
			m_bmPoint.recycle();
			m_bmPoint=null;
		}
		if(m_bmShadow!=null && ! m_bmShadow.isRecycled()){
			m_bmShadow.recycle();
			m_bmShadow=null;
		}
		if(m_defaultAr!=null && ! m_defaultAr.isRecycled()){
			m_defaultAr.recycle();
			m_defaultAr=null;
		}
	}	 
	/**
	 * Searches by reference. It returns 0 both when nothing is focused and when the focus is the
	 * first item, and the index refers to the last depth-sorted order.
	 */
	public int getLastFocusIndex()
	{
		int lastindex=0;
		if(this.mFocusItem!=null)
		{
			for(int i=0;i<this.mARItemList.size();i++)
			{
				ARItem item=this.mARItemList.get(i);
				if(item== this.mFocusItem){
					lastindex=i;
					break;
				}
			}
		}
		return lastindex;
	}
	/**
	 * Maps the focused item back to its position in the given list by POI reference; it gives 0
	 * for no focus, an empty list, or no match.
	 */
	public int getLastFocusPoiIndex(PoiList list)
	{
		int lastindex=0;
		if( this.mFocusItem==null ||  list==null || list.pois.size()==0)
		{
			return lastindex;
		}
		for(int i=0;i<list.pois.size();i++)
		{
			POI poi=list.pois.get(i);
			if(poi== this.mFocusItem.mPOI){
				lastindex=i;
				break;
			}
		}
			
		return lastindex;
	}
	public ARItem getFocusItem()
	{
		return this.mFocusItem;
	}
	/**
	 * Truncates toward zero, e.g. 3 dp at density 1.5 gives 4.5, then 4 pixels.
	 */
	public int dipToPixel(int dipValue)
	{
		 float pixelFloat= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,mContext.getResources().getDisplayMetrics());
		 return (int)pixelFloat;
	}
	public int spToPixel(int spValue)
	{
		 float pixelFloat= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,mContext.getResources().getDisplayMetrics());
		 return (int)pixelFloat;
	}
	/**
	 * With maxIndex below 10, every POI becomes an item. Otherwise the first ten become items,
	 * plus the POI at maxIndex when it is in range. For example, maxIndex 12 with 20 POIs yields
	 * items for POIs 0 to 9 and 12. The list is replaced with new ARItem objects.
	 */
	public void putFeatrueItems(PoiList pl,int maxIndex)
	{
		mARItemList=new ArrayList<ARItem>();
		int len=0;
		if(maxIndex>=10 )
			len=10;
		else 
			len=pl.pois.size();
		for (int i=0;i<len;i++){
			ARItem arItem=new ARItem();
			arItem.setPoiItem(pl.pois.get(i));
			mARItemList.add(arItem);
		}
		if(maxIndex>=10 && maxIndex<pl.pois.size()){
			ARItem arItem=new ARItem();
			arItem.setPoiItem(pl.pois.get(maxIndex));
			mARItemList.add(arItem);			
		}
	}
	
	/**
	 * Builds a balloon whose arrow tip sits at the origin: a rounded rectangle w wide, ending Ah
	 * above the tip, plus a triangle Aw wide down to (0,0). With w=h=65 and Ah=10, Java integer
	 * division gives the rectangle (-32,-75,32,-10).
	 */
	public Path getTipPath(int w,int h,int Aw,int Ah,int r)
	{ 
		Path path=new Path();
		RectF rect=new RectF(-w/2,-h-Ah,w/2,-Ah);
		path.addRoundRect(rect, r,r, Path.Direction.CW);
		path.moveTo(-Aw/2, -Ah);
		path.lineTo(0, 0);
		path.lineTo(Aw/2, -Ah);
		path.close();
		return path;
	}
	
	/**
	 * Projects every item with toPixel and derives its draw scale from depth: (depth-z)/depth,
	 * clamped to at least 0.1, or 0.2 when z is at or beyond depth, then multiplied by 1.5. For
	 * depth 1000 and z 250, that is 0.75 times 1.5, or 1.125.
	 */
	void orderbyArItem()
	{
		
		float width=this.getWidth();
		float height=this.getHeight();
		Matrix matrix=new Matrix();
		matrix.postRotate(-roll+0,width/2,height/2);
		GeoPoint  pt=new GeoPoint();
		for(int i=0;i<mARItemList.size();i++)
		{
			ARItem tARItem=mARItemList.get(i);
			toPixel(tARItem.mPoint,tARItem.mpoint3d);
			float z=tARItem.mpoint3d.z;
			float scale=0.2f;
			float depth=mMap.getFrustumDepth();
		    if(depth-z>0)
		    	scale=(depth-z)/depth;
		    if(scale<0.1)
		    	scale=0.1f;
		    tARItem.scale=1.5f*scale;
		    
		}
		// farthest items first, so nearer ones are drawn on top
		Collections.sort(mARItemList, new Comparator<ARItem>(){

			// Orders by descending z; items with equal z keep their order, since Collections.sort
			// is stable.
			public int compare(ARItem item1, ARItem item2) {
				if(item1.mpoint3d.z >item2.mpoint3d.z)
					return -1;
				else if(item1.mpoint3d.z <item2.mpoint3d.z)
					return 1;
				return 0;
			}
			
		});
	}
	/**
	 * Sets the map position at the viewer. It centers the grid, the radar and getMaxDistance, but
	 * reaches the native projection only on the next initProjection call.
	 */
	public void setAnchorGeoPoint(int x,int y){
		this.m_bottomCenterX=x;
		this.m_bottomCenterY=y;
	}
	/**
	 * Every sensor sample rebuilds the projection. For example, azimuth 30.7 gives m_mapAngle -30.
	 */
	public void setMapSensor(float tazimuth,float tpitch,float troll)
	{
		azimuth=tazimuth;
		pitch=tpitch;
		roll=troll;
		m_mapAngle=-(int)azimuth;
		initProjection();
	}
	
	public void setMapAngle(int angle)
		{
		
		}
	/**
	 * rollMatrix must be rebuilt before the paint calls, because rollPoint in the grid and tab
	 * drawing reads it. orderbyArItem must come before paintArpois so focus and draw order use
	 * this frame's projection. The radar is drawn last, on top.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		float width=this.getWidth();
		float height=this.getHeight();
		this.rollMatrix.reset();
		this.rollMatrix.postRotate(-roll+0,width/2,height/2);
		

		paintGirds(canvas);
		orderbyArItem();
		paintArpois(canvas);
				
		paintRadar(canvas);
	}
	/**
	 * Draws a horizontal line at height - (height/2)/cos(pitch+90), rotated by roll. At pitch -90
	 * the cosine is 1 and the line sits at mid-height. setMatrix replaces the canvas matrix until
	 * restore.
	 */
	void paintTest(Canvas canvas)
	{
		
		float width=this.getWidth();
		float height=this.getHeight();
		float x0=0;
		float y0=height/2;
		float x1=width;
		float y1;
		paint.setColor(Color.WHITE);
		canvas.save();
		
		Matrix tmpm=new Matrix();
		tmpm.postRotate(-roll+0,width/2,height/2);
		canvas.setMatrix(tmpm);
		
		if( y0!=0f )
		     y0=(float)(height-y0/Math.cos(Math.toRadians(pitch+90)));
		y1=y0;
		canvas.drawLine(x0, y0, x1, y1, paint);
	    canvas.restore();
	}
	/**
	 * Shows strToast in a translucent rounded box beside the edge chosen by mScreenState, with the
	 * text rotated to read along that edge. In states 0 and 2 the text is turned by ±90 degrees,
	 * so the box swaps text width and height.
	 */
	public void paintToast(Canvas canvas)
	{
		if(canvas==null||paint==null ||this.mViewBound==null || strToast==null)
			return ;
		float width=this.getWidth();
		float height=this.getHeight();
		float centerx=width/2;
		float centery=height-TOAST_OFF;
		
		int angle=0;
		
		switch(mScreenState)
		{
			case 0:
				centerx=width-TOAST_OFF;
				centery=height/2;
				angle=0-90;
				 break;
			case 1:
				 centerx=width/2;
				 centery=height-TOAST_OFF;
				 angle=0;
				 break;
			case 2:
				centerx=TOAST_OFF;
				centery=height/2;
				angle=90;
				break;
			case 3:
				centerx=width/2;
				centery=TOAST_OFF;
				angle=180;
				break;
				
		}		 
		canvas.save();
		paint.setStyle(Style.FILL);
		paint.setAlpha(100);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setTextSize(TOAST_FONT_SIZE);
		FontMetrics fontMetrics = paint.getFontMetrics();
		paint.setColor(0x55222222);
		 
		
		int textWidth=0,textHeight=0;	
		float l,t,r,b;
		l=t=r=b=0;
		
		if(strToast==null )
		{
			canvas.restore();
		}
		else
		{  
			textWidth=(int)paint.measureText(strToast);
			textHeight=(int)(fontMetrics.bottom - fontMetrics.top);
			switch(mScreenState)
			{
			case 0:
				 l=centerx-textHeight/2-TIP_SPAN_V;
				 r=centerx+textHeight/2+TIP_SPAN_V;
				 t=centery-textWidth/2-TIP_SPAN_H;
				 b=centery+textWidth/2+TIP_SPAN_H;		
				break;
			case 1:
				 l=centerx-textWidth/2-TIP_SPAN_H;
				 r=centerx+textWidth/2+TIP_SPAN_H;
				 t=centery-textHeight/2-TIP_SPAN_V;
				 b=centery+textHeight/2+TIP_SPAN_V;				 
				 break;
			case 2:
			     l=centerx-textHeight/2-TIP_SPAN_V;
				 r=centerx+textHeight/2+TIP_SPAN_V;
				 t=centery-textWidth/2-TIP_SPAN_H;
				 b=centery+textWidth/2+TIP_SPAN_H;	
				 break;
			case 3:
				 l=centerx-textWidth/2-TIP_SPAN_H;
				 r=centerx+textWidth/2+TIP_SPAN_H;
				 t=centery-textHeight/2-TIP_SPAN_V;
				 b=centery+textHeight/2+TIP_SPAN_V;
				break;
			default:
				l=centerx-textWidth/2-TIP_SPAN_H;
				 r=centerx+textWidth/2+TIP_SPAN_H;
				 t=centery-textHeight/2-TIP_SPAN_V;
				 b=centery+textHeight/2+TIP_SPAN_V;
				break;
				 
			}
			int c=dipToPixel(8);
			RectF rect=new RectF(l,t,r,b);
			// The shadow layer stays on the shared paint for later drawing until paintGirds resets
			// it.
			paint.setShadowLayer(3,2,2, 0xff666666);
		    canvas.drawRoundRect(rect, (float)c,(float)c , paint);
		    canvas.restore();
		    // The box is drawn unrotated; only the text is drawn after rotating the canvas about
		    // the box center.
		    canvas.save();
			paint.setTextAlign(Align.CENTER);
			paint.setColor(Color.WHITE);
			
			float yTranslate=0;
			Matrix f=canvas.getMatrix();
			f.postTranslate(0, yTranslate);
			f.postRotate(angle, centerx, centery);
			f.postTranslate(0, 0-yTranslate);
			canvas.setMatrix(f);
			if(strToast==null)
				canvas.restore();
			else
			{
			    // Moves the baseline 10 raw pixels down, not scaled by density.
			    canvas.drawText(strToast, centerx, centery+10, paint); 
			    canvas.restore();
			}
		}
	 
	}
	/**
	 * Draws a translucent disc in the corner chosen by mScreenState, then a 120-degree viewing
	 * sector and a dot for each item. The disc radius is reduced by 4 pixels inside the ring.
	 */
	public void paintRadar(Canvas canvas )
	{
		if(canvas==null || paint==null || this.mViewBound==null ) return;
		float radius=RADAR_RADIUS;
		float centerx=RADAR_OFFX+radius,centery=RADAR_OFFY+radius;
		float width=this.getWidth();
		float height=this.getHeight();
		switch(mScreenState)
		{
			case 0:
				 centerx=RADAR_OFFX+radius;centery=RADAR_OFFY+radius;
				 break;
			case 1:
				centerx=width-RADAR_OFFX-radius;centery=RADAR_OFFY+radius;				 
				break;
			case 2:
				centerx=width-RADAR_OFFX-radius;centery=height-RADAR_OFFY-radius;
				break;
			case 3:
				centerx=RADAR_OFFX+radius;centery=height-RADAR_OFFY-radius;				 
				break;
			default:
				break;
		}
		radius=radius-4;
		RectF rect=new RectF(centerx-radius,centery-radius,centerx+radius,centery+radius);
		Matrix bmpMatrix=new Matrix();
		bmpMatrix.postTranslate(RADAR_OFFX, RADAR_OFFY);
		bmpMatrix.postRotate(-roll+0,centerx,centery);
		canvas.save();
		paint.setStyle(Style.FILL);
		paint.setColor(0x3AFFFFFF);
		paint.setAntiAlias(true);
		canvas.drawArc(rect, 0, 360, true, paint);
		
		paint.setStyle(Style.STROKE);
		paint.setColor(0x6AFFFFFF);
		paint.setStrokeWidth(3);
		canvas.drawArc(rect, 0, 360, true, paint);
		// viewing sector
		float startAngle=-roll+0-150;
		paint.setStyle(Style.FILL);
		paint.setColor(0x8AFFFFFF);
		canvas.drawArc(rect, startAngle  , 120.0f , true, paint);
		
		paint.setStyle(Style.STROKE);
		paint.setColor(0xEAFFFFFF);
		paint.setStrokeWidth(3);
		canvas.drawArc(rect, startAngle, 120.0f, true, paint);
		
		canvas.restore();
		
		canvas.save();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GREEN);
		paint.setStrokeWidth(2);
		paint.setColor(Color.RED);
		float degree=(float)Math.atan2((float)mViewBound.width()/2.0f,(float)m_near);
		float f=(float)180*degree/(float)Math.PI;
		paint.setColor(Color.GREEN);
		paint.setStrokeWidth(8);
		
		paint.setColor(Color.RED);
		paint.setStrokeWidth(6);
		int maxDistance=getMaxDistance(); 
		if(mARItemList!=null && mARItemList.size()>0)
		{
			// maps map coordinates onto the radar circle
			Matrix tmpm=new Matrix();
			tmpm.postTranslate(-m_bottomCenterX,-m_bottomCenterY);
			tmpm.postScale(radius/ maxDistance, radius/ maxDistance );
			tmpm.postRotate(m_mapAngle,0,0);
			tmpm.postRotate(-roll+0,0,0);
			tmpm.postTranslate(centerx,centery);
			for(int i=0;i<mARItemList.size();i++)
			{
		
				ARItem arItem=mARItemList.get(i);		
				float[] dst = new float[2];
				float[] src = new float[2];
				src[0]=arItem.mPoint.x;
				src[1]=arItem.mPoint.y;
				tmpm.mapPoints(dst,src);
				
				int dx=(int)Math.abs(dst[0]);
				int dy=(int)Math.abs(dst[1]);
				
				// Only dots whose mapped position lies within radius+2 pixels of the center are
				// drawn.
				float r=(dx-centerx)*(dx-centerx)+(dy-centery)*(dy-centery);
				float dis=FloatMath.sqrt(r);						
				if(  dis<radius+2)		
				{
					canvas.drawPoint(dst[0],dst[1], paint);
					canvas.drawBitmap(m_bmPoint,	dst[0]-m_bmPoint.getWidth()/2 , dst[1]-m_bmPoint.getHeight()/2 , null);
				}
				
			}
		}
		canvas.restore();
		
	}	
	/**
	 * Divides each offset by 64 with a right shift before squaring, then multiplies the root back
	 * by 64, so large offsets do not overflow the int sum. For offsets 6400 and 4800 this gives
	 * 100²+75² = 15625, root 125, result 8000. An empty list leaves MIN_VALUE, whose square root
	 * is NaN and casts to 0.
	 */
	public int getMaxDistance()
	{
		int maxdistance=Integer.MIN_VALUE;
		for(int i=0;i< mARItemList.size();i++)
		{
			ARItem arItem=mARItemList.get(i);		 
			int offx=0;
			int offx1=arItem.mPoint.x-this.m_bottomCenterX;
			offx1=(offx1>>6);
			offx=offx1*offx1;					
			int offy=0;
			offy=arItem.mPoint.y-this.m_bottomCenterY;
			offy=(offy>>6);
			offx=offx+offy*offy;
			if(offx>maxdistance)
				maxdistance=offx;
		}
		maxdistance=(int)Math.sqrt(maxdistance);
		maxdistance=maxdistance<<6;
		return maxdistance;
	}
	/**
	 * Covers a 24000-unit square centered on the anchor with lines every 600 units. The loops run
	 * to xSplit+1, so 42 lines are drawn per direction, the last one 600 units past the square's
	 * edge. paint.reset clears color, alpha and shadow state left by other painting.
	 */
	public void paintGirds(Canvas g)
	{		
		g.save();
		paint.reset();
		paint.setColor(Color.WHITE);
		paint.setAlpha(255);
		VRect rect=new VRect();
		int xstep=600;
		int ystep=600;
		rect.x=m_bottomCenterX-12000;
		rect.y=m_bottomCenterY-12000;
		rect.width=24000;
		rect.height=24000;		
		int xSplit=rect.width/xstep;
		int ySplit=rect.height/ystep;
		for(int i=0;i<=xSplit+1;i++)
		{
			int x1;
			int x2=x1=rect.x+i*xstep;
			int y1=rect.y;
			int y2=rect.getY2();
			paintGridLine(g,x1,y1,x2,y2,paint);
		}
		for(int i=0;i<=ySplit+1;i++)
		{
			int x1=rect.x;
			int x2=rect.getX2();
			int y2;
			int y1=y2=rect.y+i*ystep;
			paintGridLine(g,x1,y1,x2,y2,paint);
		}
		g.restore();
	}
	/**
	 * Spans the native far view bound with 500-unit steps: vertical lines for i below xSplit,
	 * horizontal lines up to 2*ySplit+1. It replaces the canvas matrix with a pure roll rotation.
	 */
	public void paintGirds2(Canvas g)
	{
		g.save();		
		float width=this.getWidth();
		float height=this.getHeight();
		Matrix tmpm=new Matrix();
		tmpm.postRotate(-roll+0,width/2,height/2);
		g.setMatrix(tmpm);
		
		paint.setColor(Color.LTGRAY);
		paint.setAlpha(100);
		VRect rect=new VRect();
		this.mMap.getFarViewBound(rect);
		int xstep=500;
		int ystep=500;
		
		
		int xSplit=rect.width/xstep;
		int ySplit=rect.height/ystep;
		for(int i=0;i<xSplit;i++)
		{
			int x1;
			int x2=x1=rect.x+i*xstep;
			int y1=rect.y;
			int y2=rect.getY2();
			paintGridLine(g,x1,y1,x2,y2,paint);
		}
		for(int i=0;i<=ySplit*2+1;i++)
		{
			int x1=rect.x;
			int x2=rect.getX2();
			int y2;
			int y1=y2=rect.y+i*ystep;
			paintGridLine(g,x1,y1,x2,y2,paint);
		}
		g.restore();
	}
	/**
	 * The first pass skips items with z at or below 0, and items whose projected x is more than
	 * half their scaled tab width from the view center. With TAB_WIDTH 97 and scale 1.2, an item
	 * qualifies within 58 pixels of center. The closest remaining item becomes the focus.
	 */
	void paintArpois(Canvas c)
	{
		int width=this.getWidth();
		float height=this.getHeight();
		Math.max(width,height);
		int mindistance=Integer.MAX_VALUE;
		// the visible item nearest to the horizontal center gets the focus
		for(int i=0;i< mARItemList.size();i++)
		{
			ARItem arItem=mARItemList.get(i);
			if(arItem.mpoint3d.z<=0)
				continue;
			int ofx=0;
			ofx=(int)arItem.mpoint3d.x;
			ofx=Math.abs(ofx-width/2);
			if(ofx>TAB_WIDTH*arItem.scale/2)
				continue;
			if(ofx<mindistance  )
			{
			    mindistance=ofx;
			    mFocusItem=arItem;
				if(mLastFocusItem!=mFocusItem)
				{
					mLastFocusItem=mFocusItem;
					if(this.mOnFocusChangeListener!=null)
					{
						this.mOnFocusChangeListener.onFocusChanged(mFocusItem);
					}
				}
			}
		}	
		
		if(this.mARItemList!=null && this.mARItemList.size()>0 )
		{
			
			Matrix matrix2=new Matrix( );

			for(int i=0;i<mARItemList.size();i++)
			{
				ARItem arItem=mARItemList.get(i);
				// The projected point is rolled into screen space; the unrolled point is kept to
				// place the icon.
				GeoPoint preRollpt=new GeoPoint((int)arItem.mpoint3d.x,(int)arItem.mpoint3d.y );
				GeoPoint pt=new GeoPoint();
				
				rollPoint(preRollpt,pt);
				
				float scale=arItem.scale;
				// The focused tab is drawn at least at full size even when far away.
				if(mFocusItem==arItem)
				{
					if(scale<1)
						scale=1;
				}
				c.save();
				Bitmap curbitmap=null;
				String imageURL=arItem.mPOI.mIconURL;
				if(imageURL!=null&& imageURL.length()>0)
				{					
					if(arItem.mBitmap!=null)
						curbitmap=arItem.mBitmap;
					else
					{

						// When loadBitmap returns null, m_bitmap is shown until the callback
						// stores the image on the item and posts a redraw.
						AsynImageLoader imageCache=new AsynImageLoader(mContext);
						imageCache.setCallBack(new LayerPoiBitmapGetterCallBack(arItem));
						curbitmap=imageCache.loadBitmap(imageURL);
						if(curbitmap!=null)
							arItem.mBitmap=curbitmap;
					}
					if(curbitmap==null)
						curbitmap=this.m_bitmap;
				}
				else 
				{
					curbitmap=this.m_defaultAr;
				}
				
				
				Matrix matrix=new Matrix();
				
				// Moves the tip to the rolled point, scales it about that point, and then rotates
				// it by -roll there.
				matrix.postTranslate(pt.x,pt.y);
				matrix.postScale(scale,scale,pt.x,pt.y);
				matrix.postRotate(-roll+0,pt.x,pt.y);
				
				Path tippath=getTipPath(TAB_WIDTH,TAB_HEIGHT,TIP_ARROW_WIDTH,TIP_ARROW_HEIGHT,TIP_ROUND);	 
				
				tippath.transform(matrix);//变形
				
				// The touch rectangle is axis-aligned around the rolled anchor and does not follow
				// the roll rotation of the drawn tab.
				arItem.mTouchRect.set((int)(pt.x-TAB_WIDTH/2*scale), (int)(pt.y-(TAB_HEIGHT+TIP_ARROW_HEIGHT)*scale),
						(int)(pt.x+TAB_WIDTH/2*scale),(int)(pt.y));
				
				if(mFocusItem==arItem)
					paint.setColor(0x9A00A0E9);
				else
					paint.setColor(0x9AFFFFFF);
				paint.setStyle(Style.FILL);
				c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG)); 
				
				c.drawPath(tippath, paint);
				
				
				c.restore();
				if(curbitmap!=null)
				{
					c.save();
					float bmpScalex=ICON_WIDTH*scale/curbitmap.getWidth();
					float bmpScaley=ICON_HEIGHT*scale/curbitmap.getHeight();
					GeoPoint bmpCenterPnt=new GeoPoint();
					bmpCenterPnt.x=preRollpt.x;
					// The icon center sits half a tab plus the arrow height above the anchor,
					// computed before roll and then rolled, so it stays in the middle of the
					// rotated tab.
					bmpCenterPnt.y=(int)(preRollpt.y-(TAB_HEIGHT/2+TIP_ARROW_HEIGHT)*scale);
					rollPoint(bmpCenterPnt,bmpCenterPnt);
					matrix2.reset();
					matrix2.postTranslate(bmpCenterPnt.x-curbitmap.getWidth()/2,bmpCenterPnt.y-curbitmap.getHeight()/2);
					// Scales each bitmap to ICON_WIDTH by ICON_HEIGHT times the item scale,
					// whatever its source size.
					matrix2.postScale(bmpScalex,bmpScaley,bmpCenterPnt.x,bmpCenterPnt.y);
					matrix2.postRotate(-roll+0,bmpCenterPnt.x,bmpCenterPnt.y);					
					c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG)); 
					c.drawBitmap(curbitmap,matrix2,null);
					c.restore();
				}
			}
		}
		
	}
	/**
	 * Clears the list, then splits mText into lines that fit mMaxTextWidth - 2*TIP_SPAN_H at the
	 * given font size, and returns the line count. An empty string still adds one empty line and
	 * returns 1.
	 */
	private int calcMulitLines(String mText,int fontsize ,ArrayList<String> arrayList)
	{
		arrayList.removeAll(arrayList);
		StringBuffer strBuilder=new StringBuffer();		 
		strBuilder.append(mText);
		this.paint.setTextSize(fontsize);
		int count=0,strCount=0;
		do 
		{
			count=paint.breakText(strBuilder.substring(0), true,this.mMaxTextWidth -TIP_SPAN_H*2, null);
			String str=new String(strBuilder.substring(0, count));
			arrayList.add(str);
			strBuilder.delete(0, count);
			strCount+=count;
		} while (strCount<mText.length());
		return arrayList.size();
	}	

	void paintFocusTip(Canvas c,ARItem arItem)
	{
		
	}
 
	/**
	 * Does nothing while the view has no size, so sensor updates before layout take effect only
	 * once onSizeChanged calls it. The vertical offset is half the height times 1 - (pitch+90)/45.
	 * At pitch -90 that is height/2, at -67.5 it is height/4, and at -45 it is 0.
	 */
	public void initProjection(){
		int width=getWidth();
		int height=getHeight();
		
		if(width==0 || height==0)
			return ;
		mViewBound=new Rect();
		mViewBound.set(0, 0, width, height);
		float nHeight=height/2;
		float postMaxAngle=45;
		nHeight=nHeight-nHeight*(this.pitch+90)/(postMaxAngle);
		mMap.set3DTransParam(200d, m_bottomCenterX, m_bottomCenterY,m_near, m_far, 0d, 
				nHeight,width*1.5, height*1.5, m_mapAngle); 
		GeoPoint ptWorld=new GeoPoint();
		GeoPoint pt1=new GeoPoint();
		GeoPoint pt2=new GeoPoint();

	}
	void paintGeoLine(Canvas c,int x1,int y1,int x2,int y2 ,Paint paint)
	{		
		
	}
	Matrix rollMatrix=new Matrix();
	/**
	 * Rotates by rollMatrix and truncates to int. ptIn and ptOut may be the same object, because
	 * the input is copied into an array first.
	 */
	void rollPoint(GeoPoint ptIn,GeoPoint ptOut)
	{
		float [] dst= new float[2];
		float [] src={ptIn.x,ptIn.y};
		this.rollMatrix.mapPoints(dst, src);
		ptOut.x=(int)dst[0];
		ptOut.y=(int)dst[1];
	}
	/**
	 * Only x and y are rotated; ptOut keeps its z.
	 */
	void rollPoint3D(Point3D ptIn,Point3D ptOut)
	{
		float [] dst= new float[2];
		float [] src={ptIn.x,ptIn.y};
		this.rollMatrix.mapPoints(dst, src);
		ptOut.x=(int)dst[0];
		ptOut.y=(int)dst[1];
	}
	/**
	 * Runs both ends through the native affine step, clips the segment, then applies the
	 * perspective step and roll before drawing.
	 */
	void paintGridLine(Canvas c,int x1,int y1,int x2,int y2 ,Paint paint)
	{		
		GeoPoint pt1=new GeoPoint(x1,y1);
		GeoPoint pt2=new GeoPoint(x2,y2);
		mMap.affineTranslatePoint(pt1.x,pt1.y,pt1);
		mMap.affineTranslatePoint(pt2.x,pt2.y,pt2);
		
		mMap.clipLine(pt1, pt2);
		mMap.perspectTranslatePoint(pt1.x,pt1.y,pt1,false);
		mMap.perspectTranslatePoint(pt2.x,pt2.y,pt2,false);
		rollPoint(pt1,pt1);
		rollPoint(pt2,pt2);
		c.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, paint);
	}
	/**
	 * The perspective call with true returns the depth stored as z. That depth drives sorting,
	 * scale, and whether an item can take the focus.
	 */
	void toPixel(GeoPoint geoPoint,Point3D point3D)
	{
		GeoPoint gp=new GeoPoint();
		mMap.affineTranslatePoint(geoPoint.x, geoPoint.y, gp);
		int z=mMap.perspectTranslatePoint(gp.x, gp.y, gp,true);
		point3D.setLocation(gp.x, gp.y, z);
		
	}	

	/**
	 * A null button is ignored and the previous one is kept.
	 */
	public void setDetailButton(Button btn)
	{
		if(btn!=null)
		    m_btnDetail=btn;
	}
	/**
	 * Fills the button passed in, not m_btnDetail, with name, address, phone and formatted
	 * distance lines.
	 */
	public void setPoiDetail(Button btn,POI poi)
	{
		if(btn==null || poi==null)
			return ;
		btn.setVisibility(View.VISIBLE);
		btn.setText("名称: "+poi.custom_name+"\n");
		btn.append("地址: "+poi.custom_addr+"\n");
		btn.append("电话: "+poi.custom_phone+"\n");
		btn.append("距离: "+MapUtil.getLengDesc(poi.mDistance));
	}
	/**
	 * Clears the toast text, so paintToast returns early from then on, and cancels the task so it
	 * does not repeat.
	 */
	class ToastTimerTask extends  TimerTask
	{
		public void run() {
			strToast=null;
			this.cancel();
		}
		
	}
	/**
	 * Rebuilds the projection and mViewBound for the new size before the superclass is notified.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.initProjection();
		
		
		super.onSizeChanged(w, h, oldw, oldh);
	}
	/**
	 * Receives one item's icon. It stores the bitmap on that item and sends message 0 so the view
	 * redraws. On error or cancel nothing is stored, so the next frame tries to load the icon
	 * again.
	 */
	class LayerPoiBitmapGetterCallBack implements ImageGetterCallBack
	{
		ARItem mArItem;
		public LayerPoiBitmapGetterCallBack(ARItem aritem)
		{
			mArItem=aritem;
		}
		public void onNetGetterError() {
			
		}

		public void onNetGetterCancel() {
			
		}

		public void onNetRecivedImage(String url, Bitmap bmap) {
			if(mArItem!=null && bmap!=null)
			{
				mArItem.mBitmap=bmap;
				mHandler.sendEmptyMessage(0);
			}
		} 		
	}
}
