/*
 * Draws a vertical index strip of group labels, splitting its measured height evenly among them.
 * Touching or dragging scrolls an attached ListView to the chosen label's list position. The item
 * height is recomputed on every draw. When the height falls below a density-scaled minimum, the
 * strip draws nothing, and touches are ignored if the height was still unset. tryShowView makes
 * the strip visible once the labels fit.
 */
package com.melridex.amap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.melridex.mbsmap.MBSGroupedItem;

import java.util.ArrayList;

public class SideBar extends View 
{
	private ArrayList<MBSGroupedItem> mGroupedLabels = null;
	private ListView list;
	/**
	 * Pixel height of one label slot; 0 means it has not been computed yet.
	 */
	private int m_nItemHeight = 0;
	/**
	 * Minimum slot height of 16 dp, scaled to pixels by each constructor, e.g. 24 px at 240 dpi.
	 */
	private int k_minItemHeight = 16;
	public SideBar(Context context, ArrayList<MBSGroupedItem> groupedLabels)
	{
		super(context);
		mGroupedLabels = groupedLabels;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		k_minItemHeight = (int)(k_minItemHeight * dm.densityDpi / 160);
	}
	
	public void setListView(ListView _list)
	{
		list = _list;
	}
	
	public void setGroupedLabels(ArrayList<MBSGroupedItem> groupedLabels)
	{
		if(groupedLabels != null)
		{
		    mGroupedLabels = groupedLabels;
		}
	}
	
	/**
	 * Computes the slot height only while it is unset, e.g. 480 px / 20 labels = 24 px. The strip
	 * is shown only when that height reaches the minimum.
	 */
	public void tryShowView()
	{
		if(m_nItemHeight == 0 && mGroupedLabels != null && mGroupedLabels.size() > 0)
		{
		    m_nItemHeight = (getMeasuredHeight()) / mGroupedLabels.size();
		}
		if(m_nItemHeight != 0 && m_nItemHeight >= k_minItemHeight)
		{
			setVisibility(View.VISIBLE);
			invalidate();
		}
	}
	
	public SideBar(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		k_minItemHeight = (int)(k_minItemHeight * dm.densityDpi / 160);
	}

	public SideBar(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		k_minItemHeight = (int)(k_minItemHeight * dm.densityDpi / 160);
	}
	
	/**
	 * Maps the touch y to a slot index, clamped to the label range. A y of 50 with 24 px slots
	 * gives index 2. On down or move, the list jumps to that label's position, and a position of
	 * -1 means the label has no list entry. The touch is consumed unless the height was unset and
	 * cannot be computed or is too small.
	 */
	public boolean onTouchEvent(MotionEvent event) 
	{
		super.onTouchEvent(event);
		int i = (int) event.getY();
		if(m_nItemHeight <= 0)
		{
			if(mGroupedLabels == null || mGroupedLabels.isEmpty())
			{
				return false;
			}
			m_nItemHeight = (getMeasuredHeight()) / mGroupedLabels.size();
			if(m_nItemHeight < k_minItemHeight)
			{
				return false;
			}
		}
		
		if(m_nItemHeight > 0)
		{
		  int idx = i / m_nItemHeight;
		  if(mGroupedLabels == null || mGroupedLabels.isEmpty())
		  {
			  return true;
		  }
		  
		  int count = mGroupedLabels.size();
		  if (idx >= count) 
		  {
			  idx = count - 1;
		  } 
		  else if (idx < 0) 
		  {
			  idx = 0;
		  }
	  
		  if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) 
		  {
			  int position = mGroupedLabels.get(idx).mIndex;
			  if(position == -1) 
			  {
				  return true;
			  }
		      list.setSelection(position);
		  }
		}
		return true;
	}
	
	/**
	 * Each label is drawn centred horizontally with its baseline at the bottom of its slot, so
	 * label i sits at (i + 1) * slot height. When slots are too small, the method returns before
	 * drawing anything.
	 */
	protected void onDraw(Canvas canvas) 
	{
		if(mGroupedLabels != null && mGroupedLabels.size() > 0)
		{
			m_nItemHeight = (getMeasuredHeight()) / mGroupedLabels.size();
			if(m_nItemHeight < k_minItemHeight)
			{
				return;
			}
		}
	
	  	Paint paint = new Paint();
	  	paint.setColor(0xFFBBBBBB);
	  	paint.setTextSize(20);
	  	paint.setTextAlign(Paint.Align.CENTER);
	  	float widthCenter = getMeasuredWidth() / 2;
	
	  	if(mGroupedLabels != null && mGroupedLabels.size() > 0) 
	  	{
		  for (int i = 0; i < mGroupedLabels.size(); i++) 
		  {
		      canvas.drawText(String.valueOf(mGroupedLabels.get(i).mLabel), widthCenter, m_nItemHeight + (m_nItemHeight * i), paint);
		  }
	    }
	
	    super.onDraw(canvas);
	}
}
