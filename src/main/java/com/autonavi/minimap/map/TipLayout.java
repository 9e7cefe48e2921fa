/*
 * Abstract base for popup content. It holds the map view, the title and snippet text views that
 * subclasses must create, and the overlay and item being shown. TipOverlayView picks a subclass by
 * layout id and calls setItem to fill a given FrameLayout; setTitle and setSnippet then change the
 * text directly.
 */
package com.autonavi.minimap.map;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.minimap.map.mapinterface.MapView;

/**
 * 气泡的标题和说明文字
 *
 *
 */

public abstract  class  TipLayout implements View.OnClickListener{
   /**
    * mContent内容 
    */
   protected LinearLayout mContent;
   /**
    * 标题
    */
   protected TextView mTitle;
   /**
    * 辅助信息
    */
   protected TextView mSnippet;
   /**
    * 重叠物
    */
   protected TipItemizedOverlay mOverlay;
   /**
    * 气泡项
    */
   protected TipItemizedOverlayItem mItem;
   /**
    *地图 
    */
   protected MapView mMapView;
   /**
    * 构造函数
    * @param mapView
    */
   public TipLayout(MapView mapView) {
	 this.mMapView=mapView;
  }
   /**
    *设置文字内容 
    */
   public void setSnippet(String snippet){
	   // mSnippet must be assigned by the subclass before this is called.
	   mSnippet.setText(snippet);
    }
   /**
     *设置标题 
     */
    public void setTitle(String title){
     mTitle.setText(title);
  }
  /**
  *子类填充内容 
  */
   public abstract void setItem(TipItemizedOverlay overlay,TipItemizedOverlayItem item,int layoutId,FrameLayout layout);

}
