/*
 * Draws a map scale bar in the bottom-left corner of the map: a horizontal bar with end ticks and
 * a distance label centred above it. Each part is drawn in black over a one-pixel white halo. The
 * bar length and the label both come from ScaleLine for the map view's current zoom level, and in
 * GL mode the bar is stretched by the fractional part of the level. Each draw first moves the view
 * above the parent's footer by setting its bottom margin, then paints.
 */
package com.autonavi.minimap.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;

import com.autonavi.minimap.map.mapinterface.MapView;
import com.autonavi.minimap.util.ResUtil;
import com.sydedex.minimap.map.gmap.GLMapView;

public class ScaleLineView extends View {
    private MapContainer mParent;
    public MapView mMapView;
    private MapContainer.LayoutParams mLayoutParams;
    /**
     * 标尺绘制起点偏移
     */
    int mStartX = 1;
    /**
     * 距离底部Margin
     */
    int mBottomOffset = 15;

    
    /**
     * Left margin used in onDraw. Like the two fields above, it is given in dp and converted to
     * pixels once in the constructor.
     */
    int mLeftMargin = 10;
    
    public ScaleLineView(Context context, MapView mapView) {
        super(context);
        this.mMapView = mapView;        
        mStartX = ResUtil.dipToPixel(context, mStartX);
        mBottomOffset = ResUtil.dipToPixel(context, mBottomOffset);
        mLeftMargin = ResUtil.dipToPixel(mMapView.getContext(),mLeftMargin);
        // Fixed 150 x 35 dp box anchored bottom-left. onDraw reuses this same object and only
        // changes its margins.
        mLayoutParams = new MapContainer.LayoutParams(ResUtil.dipToPixel(mMapView.getContext(),150),ResUtil.dipToPixel(mMapView.getContext(), 35));
        mLayoutParams.gravity =  Gravity.LEFT | Gravity.BOTTOM;

    }
    
    public void setMapView(MapView mapView) {
        this.mMapView = mapView;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Lifts the view by the footer's current height so the bar sits above the footer. With no
        // footer, or one of zero height, the earlier margins stay in place.
        if(mParent.mFooterView!=null && mParent.mFooterView.getHeight()>0){
            mLayoutParams.setMargins(mLeftMargin, 0, 0, mParent.mFooterView.getHeight()); 
            this.setLayoutParams(mLayoutParams);
        }
        
        paintScaleLine(canvas);
        super.onDraw(canvas);
    }

    protected void paintScaleLine(Canvas canvas) {
        int zoomLevel = mMapView.getZoomLevel();
        // In GL mode the integer part of the precise level replaces the plain zoom level, so both
        // modes index ScaleLine by a whole level.
        if (MapContainer.mMode == MapContainer.MODE_GLMAP) {
            zoomLevel = (int) ((GLMapView)mMapView).getPreciseLevel();
        }

        int deltaY = mBottomOffset;
        int nHeight = getHeight();
        // ScaleLine is indexed from zero, hence zoomLevel - 1. The stored length is doubled by the
        // shift and then treated as dp.
        int nLen = ScaleLine.getLength(zoomLevel - 1) << 1;
        int realWidthPixel = ResUtil.dipToPixel(this.getContext(), nLen); 
        if (MapContainer.mMode == MapContainer.MODE_GLMAP) {
            // Stretches the bar by 1 plus the fractional part of the level. For example, a precise
            // level of 12.5 gives zoomLevel 12 and a factor of 1.5, so a 100 px bar becomes 150
            // px, truncated back to int by the compound assignment.
            realWidthPixel *= (((GLMapView)mMapView).getPreciseLevel()+1-zoomLevel); 
        }
        
        // The label is read with the same index as the length, so both describe one ScaleLine
        // entry.
        String text = ScaleLine.getDesc(zoomLevel - 1);
        Paint paint = new Paint();
        paint.setTextSize(ResUtil.dipToPixel(this.getContext(), 14));
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        // The measured width centres the label at x = startx + (bar width - text width) / 2, with
        // its baseline 5 px above the bar line at nHeight - deltaY.
        int strWidth = (int)paint.measureText(text);

        //画标尺
        int startx = mStartX;        

        // 画文字
        // 文字中心对齐
        //白色描边
        canvas.drawText(text, startx + ((realWidthPixel - strWidth) >> 1)-1, nHeight - deltaY - 5, paint);
        canvas.drawText(text, startx + ((realWidthPixel - strWidth) >> 1)+1, nHeight - deltaY - 5, paint);
        canvas.drawText(text, startx + ((realWidthPixel - strWidth) >> 1), nHeight - deltaY - 5 - 1, paint);
        canvas.drawText(text, startx + ((realWidthPixel - strWidth) >> 1), nHeight - deltaY - 5 + 1, paint);

        // Black text is drawn last, on top of the four white copies offset one pixel left, right,
        // up and down; those copies leave a white outline around it.
        paint.setColor(Color.BLACK);
        canvas.drawText(text, ((realWidthPixel - strWidth) >> 1) + startx, nHeight - deltaY - 5, paint);

        // 画标尺两头的竖线
        paint.setStrokeWidth(2);
        // Lines follow the same scheme: four white copies at diagonal one-pixel offsets, then the
        // black line at the exact position. End ticks reach 2 px above and below the bar.
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.SQUARE);

        // 画两边的竖线
        canvas.drawLine(startx - 1, nHeight - deltaY - 2 - 1, startx - 1, nHeight - deltaY + 2 - 1, paint);
        canvas.drawLine(startx + realWidthPixel - 1, nHeight - deltaY - 2 - 1, startx + realWidthPixel - 1, nHeight
                - deltaY + 2 - 1, paint);
        // 画中间的横线
        canvas.drawLine(startx - 1, nHeight - deltaY - 1, startx + realWidthPixel - 1, nHeight - deltaY - 1, paint);

        canvas.drawLine(startx - 1, nHeight - deltaY - 2 + 1, startx - 1, nHeight - deltaY + 2 + 1, paint);
        canvas.drawLine(startx + realWidthPixel - 1, nHeight - deltaY - 2 + 1, startx + realWidthPixel - 1, nHeight
                - deltaY + 2 + 1, paint);
        // 画中间的横线
        canvas.drawLine(startx - 1, nHeight - deltaY + 1, startx + realWidthPixel - 1, nHeight - deltaY + 1, paint);

        canvas.drawLine(startx + 1, nHeight - deltaY - 2 - 1, startx + 1, nHeight - deltaY + 2 - 1, paint);
        canvas.drawLine(startx + realWidthPixel + 1, nHeight - deltaY - 2 - 1, startx + realWidthPixel
                + 1, nHeight - deltaY + 2 - 1, paint);
        // 画中间的横线
        canvas.drawLine(startx + 1, nHeight - deltaY - 1, startx + realWidthPixel + 1, nHeight
                - deltaY - 1, paint);

        canvas.drawLine(startx + 1, nHeight - deltaY - 2 + 1, startx + 1, nHeight - deltaY + 2 + 1, paint);
        canvas.drawLine(startx + realWidthPixel + 1, nHeight - deltaY - 2 + 1, startx + realWidthPixel
                + 1, nHeight - deltaY + 2 + 1, paint);
        // 画中间的横线
        canvas.drawLine(startx + 1, nHeight - deltaY + 1, startx + realWidthPixel + 1, nHeight - deltaY + 1,
                paint);

        // The black pass must come after every white pass so that it stays on top.
        paint.setColor(Color.BLACK);
        // 画两边的竖线
        canvas.drawLine(startx, nHeight - deltaY - 2, startx, nHeight - deltaY + 2, paint);
        canvas.drawLine(realWidthPixel + startx, nHeight - deltaY - 2, realWidthPixel + startx, nHeight
                - deltaY + 2, paint);
        // 画中间的横线
        canvas.drawLine(startx, nHeight - deltaY, realWidthPixel + startx, nHeight - deltaY, paint);
    }

    /**
     * Must be called before the first draw, because onDraw reads the parent's footer without a
     * null check.
     */
    public void setParent(MapContainer parent) {
        this.mParent = parent;
    }
}
