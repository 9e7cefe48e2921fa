/*
 * Builds per-lane bitmaps for lane guidance. loadDriveWayBitmap reads lane codes up to a
 * terminating byte of 15, decodes one drawable per code from a fixed table of 15 resources, and
 * records the last bitmap's size. setBitmapPosition uses that size and the lane count to center
 * the row, so it needs a prior load. recycleDriveWayViewRescource frees the bitmaps and resets the
 * count to zero.
 */
package com.autonavi.navi.naviwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.autonavi.amap.R;

public class DriveWayView extends View{
	/** 视图的宽度 **/
	private int driveWayWidth = 0;
	/** 视图的高度 **/
	private int driveWayHeight = 0;
	/** 视图的起始X坐标 **/
	private int driveWayPosX = 0;
	/** 视图的起始Y坐标 **/
	private int driveWayPosY = 0;
	/**
	 * Number of lanes from the last load, taken from the terminator's position; it bounds the
	 * recycle loop over both bitmap arrays.
	 */
	private int driveWaySize = 0;
	private Paint paint = new Paint();
	private Context context = null;
	
	public DriveWayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
	}

	//汽车在车道类型资源 
	private int[] driveWayDrawableId = new int[]
			                                   {R.drawable.driveway0, R.drawable.driveway1, R.drawable.driveway2, R.drawable.driveway3
														 , R.drawable.driveway4, R.drawable.driveway5, R.drawable.driveway6, R.drawable.driveway7
														 , R.drawable.driveway8, R.drawable.driveway9, R.drawable.driveway10, R.drawable.driveway11
														 , R.drawable.driveway12, R.drawable.driveway13, R.drawable.driveway14};
	private Bitmap[] driveWaybitMap = null;
	private Bitmap[] driveWaybitMapBg = null;
	
	/** 
	 * 加载道路类型
	 * @param laneBackInfo:转向箭头信息
	 * @param laneSelectInfo:选中状态的转向箭头的信息
	 */
	public void loadDriveWayBitmap(byte[] laneBackInfo, byte[] laneSelectInfo){
		// When there is no 15, or it sits at index 0, the size becomes 0 and no bitmaps are
		// decoded.
		driveWaySize = findByteArrayEndPos(laneBackInfo);
		
		if (driveWaySize != 0){
			
			driveWaybitMap = new Bitmap[driveWaySize];
			driveWaybitMapBg = new Bitmap[driveWaySize];
			
			int i = 0;
			for (; i < driveWaySize; i++){
				driveWaybitMap[i] = BitmapFactory.
						decodeResource(getResources(), driveWayDrawableId[laneBackInfo[i]]);
				
				isFindDriveWayBlueBackgroundSuccess(laneBackInfo[i], laneSelectInfo);
			}
			
			// After the loop, i equals driveWaySize, so this reads the last lane's bitmap; every
			// lane is treated as having its size.
			driveWayWidth = driveWaybitMap[i - 1].getWidth();
			driveWayHeight = driveWaybitMap[i - 1].getHeight();
		}
	}
	
	/**
	 * Returns the index of the first byte equal to 15, which is also the number of codes before
	 * it; for example, {3,5,1,15} gives 3. It returns 0 when no 15 is present.
	 */
	private int findByteArrayEndPos(byte[] laneBackInfo){
		
		int iEndPos = 0;
		int length = laneBackInfo.length;
		for (int i = 0; i < length; i++){
			if ((laneBackInfo[i]) == 15){
				iEndPos = i;
				break;
			}
		}
		
		return iEndPos;
	}
	
	/**
	 *  汽车列表反显为蓝色背景色   
	 * @param srcDriveWayId:汽车车道的类型
	 * @param laneSelectInfo:汽车转向箭头信息
	 */
	private boolean isFindDriveWayBlueBackgroundSuccess(byte srcDriveWayId, byte[] laneSelectInfo){
		// Scans laneSelectInfo up to its first 15 and returns true when srcDriveWayId appears
		// before that terminator.
		boolean isFind = false;
		
		int laneSelectInfoSize = laneSelectInfo.length;
		for (int i = 0; i < laneSelectInfoSize; i++){
			if (laneSelectInfo[i] == 15){
				break;
			}
			
			if (srcDriveWayId == laneSelectInfo[i]){
				isFind = true;
				
				break;
			}
		}
			
		return isFind;
	}
	
	/** 
	 * 查找是否呢更换
	 * @param srcDriveWayId:汽车车道的类型
	 * @param laneSelectInfo:汽车转向箭头信息
	 * @return 成功或者失败
	 */
	private boolean isFindSuccess(byte srcDriveWayId, byte[] laneSelectInfo){
		boolean isfind = false;
		
		// Codes 2, 4, 6, 7, 9, 10, 11 and 12 return false at once; any other code gets the same
		// terminated scan of laneSelectInfo.
		if ((srcDriveWayId != 0x2) && (srcDriveWayId != 0x4) && (srcDriveWayId != 0x6) && (srcDriveWayId != 0x7)
				 && (srcDriveWayId != 0x9) && (srcDriveWayId != 0xa) && (srcDriveWayId != 0x0b) && (srcDriveWayId != 0x0c)
	 	     ){
		}else {
			return isfind;
		}
		
		int laneSelectInfoSize = laneSelectInfo.length;
		for (int i = 0; i < laneSelectInfoSize; i++){
			if (laneSelectInfo[i] == 15){
				break;
			}
			
			if (srcDriveWayId == laneSelectInfo[i]){
				isfind = true;
				break;
			}
		}
		
		return isfind;
	}
	
	/**
	 *  设置视图的绘制位置
	 * @param nWidth:屏幕的宽度
	 * @param nHeight:屏幕的高度
	 */
	public void setBitmapPosition(int nWidth, int nHeight){
		
		// Centers the lane row in a span of 6/5 of nWidth. For example, nWidth 800 with four
		// 60-pixel lanes gives (960 - 240) >> 1 = 360. The Y position is fixed at 80 pixels.
		driveWayPosX = ((((nWidth * 6 / 5) - driveWayWidth * driveWaySize) >> 1));
		driveWayPosY = 0x50;
	}
	
	/**  
	 *  回收资源   	
	 */
	public void recycleDriveWayViewRescource(){
		// Relies on driveWaySize matching the length of both arrays; resetting it to 0 afterward
		// makes a repeated call skip the loop.
		for (int i = 0; i < driveWaySize; i++){
			if (driveWaybitMap[i] != null && driveWaybitMap[i].isRecycled() == false){
				driveWaybitMap[i].recycle();
				driveWaybitMap[i] = null;
			}
			
			if (driveWaybitMapBg[i] != null && driveWaybitMapBg[i].isRecycled() == false){
				driveWaybitMapBg[i].recycle();
				driveWaybitMapBg[i] = null;
			}
		}
		
		driveWaySize = 0;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		for (int i = 0; i < driveWaySize; i++){
		}
	}
}
