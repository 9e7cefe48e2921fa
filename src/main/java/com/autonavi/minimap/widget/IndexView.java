/*
 * Draws a vertical letter index for a city ListView and scrolls the list to the first city whose
 * initial matches the touched letter. init must run first: it supplies the context, data and list,
 * and sets the margins that the size, touch and draw code use. onSizeChanged derives the row
 * height. Down and move touches map y to a row, move the list, show a popup with the letter and
 * set select, which onDraw outlines. Down touches also log the ids from setPageViewId.
 */
package com.autonavi.minimap.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.autonavi.amap.MapStatic;
import com.autonavi.amap.R;
import com.autonavi.minimap.layout.City;
import com.autonavi.minimap.log.log.LogBody;
import com.autonavi.minimap.log.log.LogRecorder;
import com.autonavi.minimap.update.MapCityAdapter;

import java.util.List;

public class IndexView extends View{

	private List dataList;
	private PopupWindow popupwindow;
	private int width,height;
	private int start,end;
	private int textHeight;
	private int textWidth;
	private TextView textView;
	private int select=0;
	private Paint textPaint;
	private Paint backgroundPaint;
	private Paint borderPaint;
	private RectF rectF;
	private ListView listView;
	private Context context;
	//action log
	private int PAGE_ID=0;
	private int VIEW_ID=0;
	private String[] strArray={"A","B","C","D","E","F","G","H","J",
      "K","L","M","N","P","Q","R","S","T","W","X","Y","Z"};
	
	public void setPageViewId(int pageID, int id) {
		this.PAGE_ID = pageID;
        this.VIEW_ID = id;
	}
	
	public IndexView(Context context) {
		super(context);
	}
	
	public IndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public IndexView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	/**
	 * Elements of dataList must be City objects with a non-empty initial, since onTouchEvent casts
	 * each one and takes its first character.
	 */
	public void init(Context context, List dataList, ListView listView){
		this.dataList = dataList;
		this.listView = listView;
		this.context = context;
	    setFocusable(true);
	    setFocusableInTouchMode(true);
	    this.setBackgroundColor(0xffeeeeee);
	    start=5;
	    end=5;
	}
	
	public void setList(List dataList, ListView listView){
		this.dataList = dataList;
		this.listView = listView;
	}

	/**
	 * Sets the select char.
	 *
	 * @param select the new select char
	 */
	public void setSelectChar(String select){
		// Matching ignores case; a letter not in strArray leaves the selection and the drawing
		// unchanged.
		for(int i=0; i<strArray.length;i++){
			if(strArray[i].equalsIgnoreCase(select)){
				this.select=i;
				invalidate();
				break;
			}
		}
	}
	
	public boolean onTouchEvent(MotionEvent event) {
    	if(event.getAction () == MotionEvent.ACTION_DOWN){
			LogBody lb = new LogBody();
			lb.setPage(PAGE_ID);
			lb.setBtn(VIEW_ID);;
			lb.setAction((byte) 1);
			lb.setX(MapStatic.centerPt.x);
			lb.setY(MapStatic.centerPt.y);
			lb.setParam("");
			LogRecorder.getInstance().addLog(lb);
		}
		if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE){
			// Rows begin start*2 pixels down; with start 5 and textHeight 20, a touch at y 55
			// gives (55-10)/20 = 2, the row for C.
			int y = (int)((event.getY()-start*2)/textHeight);
			if(y<0){
				return true;
			}
			if(y<strArray.length){
				int position=0;
				// The first city with a matching initial wins; if none matches, position stays 0
				// and the list jumps to its top.
				for(Object city : dataList){
					if(((City)city).getInitial().substring(0, 1).equalsIgnoreCase(strArray[y])){
						position=dataList.indexOf((City)city);
						break;
					}
				}
				
				MapCityAdapter listAdapter = (MapCityAdapter)listView.getAdapter();
				// The adapter's filter is reset to an empty string before the list is moved.
				if(listAdapter != null)
					listAdapter.getFilter().filter("");
				
				listView.setSelection(position);
				showPopupWindow(strArray[y]);
				select=y;
				postInvalidate();
			}
           return true;
               
		}else{
        	// Any other action, such as up or cancel, dismisses the popup.
        	hidePopupWindow();
		}
		
		return super.onTouchEvent(event);
	}
	
	
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	width=w;
    	height=h;
    	// With start and end both 5 and a height of 450, each of the 22 rows gets (450-10)/22 = 20
    	// pixels; integer division drops the remainder.
    	textHeight=(height-start-end)/strArray.length;
    	super.onSizeChanged(w, h, oldw, oldh);
    }
    
	protected void onDraw(Canvas canvas){
		
		super.onDraw(canvas);
		if(backgroundPaint==null){
			backgroundPaint = new Paint();
			backgroundPaint.setAntiAlias(true);
			backgroundPaint.setColor(0xff888888);
			backgroundPaint.setStyle(Paint.Style.FILL);
		}
		if(rectF==null){
			rectF=new RectF(0,0,width,height);
		}else{
			rectF.right=width;
			rectF.bottom=height;
		}
		canvas.drawRoundRect(rectF, 5, 5, backgroundPaint);

		if(textPaint==null){
			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setFakeBoldText(false);//粗体
			textPaint.setColor(0xffffffff);
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setTextSize(textHeight);
		}else{
			textPaint.setTextSize(textHeight);
		}

		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
	
		if(borderPaint == null){
			borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		borderPaint.setColor(0xffffffff);
		borderPaint.setStyle(Paint.Style.STROKE);
		// Centers a square box textHeight wide on the selected row; with width 30 and textHeight
		// 20 it spans x 5 to 25.
		int tempPadding=(width-textHeight)/2;
		canvas.drawRect(tempPadding,select*textHeight+start*2, width-tempPadding, (select+1)*textHeight+start*2, borderPaint);
		for(int i=0;i<strArray.length;i++){
			float x = width/2;
			float y = textHeight/2 - (fontMetrics.ascent+fontMetrics.descent)/2;
			canvas.drawText(strArray[i], x, textHeight*i+y+start*2, textPaint);
		}

	}
	
	 public void showPopupWindow(String str){
		 // The popup and its TextView are inflated once at 120 by 120 pixels and reused for every
		 // later letter, centered over the list.
		 if(popupwindow == null){
			 LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 View view = inflater.inflate(R.layout.popupwindow, null);
			 textView = (TextView) view.findViewById(R.id.text);
			 popupwindow= new PopupWindow(view, 120, 120);
		 }
		 textView.setText(str);
		 //设置popuWindow位置
		 popupwindow.showAtLocation(listView, Gravity.CENTER, 0, 0);
	 }
	 
	 public void hidePopupWindow(){
		 // If no popup was ever created, popupwindow is null and the resulting exception is caught
		 // here, so an up touch before any down only prints a stack trace.
		 try{
			 popupwindow.dismiss();
		 }catch (Exception e) {
			 e.printStackTrace();
		 }
	 }
}
