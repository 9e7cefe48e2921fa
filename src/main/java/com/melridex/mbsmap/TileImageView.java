/*
 * ImageView for one map tile with a white background; it keeps its own width, height and scale so
 * callers can read the scaled size, and can release its bitmap.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

final class TileImageView extends ImageView {
	  
	   private int width = 0;
	   private int height = 0;
	   Bitmap bitmap = null;	   
	   private float scale = 1.0f;
	   
	   
	public final int getScaledWidth() {
		   // The product is truncated to an int, e.g. width 100 at scale 1.5 gives 150 and width
		   // 101 at scale 0.5 gives 50.
		   return (int) (this.width * scale); 
	   }
	
	public final void clearBitmap() {
	   
		   setImageBitmap(null);
		   if (bitmap != null) {
		       bitmap.recycle();
		   }
	   }
	   
	
	public final void setScale(float value) {
		   this.scale = value;
	}
	
	public final void setWidth(int width) {
		this.width = width;
	}
	
	public final int getScaledHeight() {
	   return (int) (height * scale);
	}
	
	public final void setHeight(int height) {
		this.height = height;
	}
	
   public TileImageView(final Context context) {
      super(context);
	  setBackgroundColor(0xFFFFFFFF);
    }
    
	
	
}
