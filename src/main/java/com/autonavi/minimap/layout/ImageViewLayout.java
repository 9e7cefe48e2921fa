/*
 * Shows one image in an ImageView that the user can drag and pinch-zoom, and which snaps back into
 * view when released. setBitmap takes the bitmap from the file cache or, for the current page,
 * downloads it in ImageRequestAsyncTask behind a progress dialog. A loaded image is centered and
 * fitted to the screen. All geometry goes through the matrix field and the mSaved* values, which
 * getImageMatrix refreshes from the view's matrix, and through the screen size that
 * getWindowDisplay reads. getView must be called before setBitmap because it sets mImageView.
 */
package com.autonavi.minimap.layout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.util.FloatMath;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.autonavi.amap.R;
import com.autonavi.minimap.ImgGestureActivity;
import com.autonavi.minimap.util.AsynImageLoader;

public class ImageViewLayout implements View.OnClickListener, View.OnTouchListener{
	private Activity mActivity = null;
	private ImageView mImageView = null;
	/**
	 * Working transform that is pushed to the view; savedMatrix is a snapshot taken at gesture
	 * start, and each move rebuilds from it so deltas do not pile up.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;

	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;
	/**
	 * Last values read from the view's matrix; isImageLeftIn and isImageRightIn use them without
	 * refreshing, so they reflect the last read.
	 */
	private float[] mMatrixValues = new float[9];
	/**
	 * On-screen width and height (scale times bitmap size) and the top-left translation, as of the
	 * last getImageMatrix call.
	 */
	private float mSavedWidth, mSavedHeight, mSavedX, mSavedY;
	private float mBitmapWidth, mBitmapHeight;
	private float mDisplayHeight, mDisplayWidth;
	private Bitmap mBitmap;
	private String mUrl;
	private ImageRequestAsyncTask mImageRequestAsyncTask;

	public ImageViewLayout(Activity activity){
		mActivity = activity;
	}

	public View getView(){
		LayoutInflater inflater = mActivity.getLayoutInflater();
		View view = inflater.inflate(R.layout.imageview_layout, null);
		mImageView = (ImageView) view.findViewById(R.id.imageView);
		return view;
	}

	/**
	 * Loads only while mBitmap is null. On a cache miss with isCurrent false, nothing is shown and
	 * no download starts, so a later call with isCurrent true is needed. The early return skips
	 * adjustImage because the task's onPostExecute fits the image itself.
	 */
	public void setBitmap(String url, boolean isCurrent){
		mUrl = url;
		if(mBitmap==null){
			mBitmap = new AsynImageLoader(mActivity).getFromCacheFile(mUrl);	//根据url从缓存中获取bitmap
			if(mBitmap == null){
				if(isCurrent){
					mImageRequestAsyncTask = new ImageRequestAsyncTask();
					mImageRequestAsyncTask.execute(mUrl);
					return;
				}
			}
			else{
				mImageView.setImageBitmap(mBitmap);
				// The touch listener is attached only once a real bitmap is shown, so gestures
				// never run against zero bitmap sizes.
				mImageView.setOnTouchListener(this);
				mBitmapHeight = mBitmap.getHeight();
				mBitmapWidth = mBitmap.getWidth();
			}
		}
		if(mBitmap != null)
			adjustImage();
	}

	public boolean isImageLeftIn(){
		return (mMatrixValues[Matrix.MTRANS_X] > 0) ;
	}

	public boolean isImageRightIn(){
		// Right edge is transX + scaleX * bitmapWidth; for example, transX -100, scale 2 and width
		// 300 give 500, which is "in" on a 720-wide screen.
		return (mMatrixValues[Matrix.MTRANS_X]+mMatrixValues[Matrix.MSCALE_X]*mBitmapWidth < mDisplayWidth);
	}

	/**
	 * Centers, then scales uniformly about the screen center to fit. For example, on a 720x1280
	 * screen a 360x240 image at 0,0 is shifted by (180, 520), then scaled by min(2, 5.33) = 2 to
	 * 720x480 at y 400.
	 */
	public void adjustImage(){
		if(mBitmap != null){
			getImageMatrix();
			getWindowDisplay();
			matrix.postTranslate((mDisplayWidth-mSavedWidth)/2-mSavedX, (mDisplayHeight-mSavedHeight)/2-mSavedY);
			float scaleX = mDisplayWidth/mSavedWidth,scaleY = mDisplayHeight/mSavedHeight;
			float scale = Math.min(scaleX, scaleY);
			matrix.postScale(scale, scale, mDisplayWidth/2, mDisplayHeight/2);
			mImageView.setImageMatrix(matrix);
		}
	}

	/**
	 * Horizontal only. If the image overhangs on the right, its right edge is aligned to the
	 * screen when it is narrower than the screen, otherwise its left edge goes to 0; the mirrored
	 * case is handled the same way. Vertical position is never touched.
	 */
	public void constaintImage(){
		getImageMatrix();
		getWindowDisplay();
		if(mSavedX>0 && mSavedX+mSavedWidth>mDisplayWidth){
			if(mSavedWidth<mDisplayWidth)
				matrix.postTranslate(mDisplayWidth-mSavedX-mSavedWidth, 0);
			else
				matrix.postTranslate(0-mSavedX, 0);
			mImageView.setImageMatrix(matrix);
		}
		else if(mSavedX<0 && mSavedX+mSavedWidth<mDisplayWidth){
			if(mSavedWidth<mDisplayWidth)
				matrix.postTranslate(0-mSavedX, 0);
			else
				matrix.postTranslate(mDisplayWidth-mSavedX-mSavedWidth, 0);
			mImageView.setImageMatrix(matrix);
		}
	}
	

		
	@Override
	public void onClick(View view) {
	
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		// ACTION_MASK strips the pointer-index bits so POINTER_DOWN and POINTER_UP match for any
		// finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Refreshes mSaved*, which the DRAG bounds in ACTION_MOVE measure from for the whole
			// gesture.
			getImageMatrix();
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_UP:
			// The snap-back runs only when the last finger lifts; this case falls through into
			// POINTER_UP to reset mode.
			drawView();
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one finger of a pinch sets NONE, so moves are ignored until a new
			// ACTION_DOWN.
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// oldDist is the divisor for the zoom ratio, so spacing of 10 px or less does not
			// start a zoom.
			if(oldDist>10f) {
				view.getImageMatrix().getValues(mMatrixValues);
				// Only the width is refreshed here, because the zoom limits depend only on it.
				mSavedWidth = mMatrixValues[Matrix.MSCALE_X]*mBitmapWidth;
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(mode==DRAG){
				float dx = event.getX()-start.x;
				float dy = event.getY()-start.y;
				mImageView.getImageMatrix().getValues(mMatrixValues);
				// Keeps the image's right edge at or right of mid-screen and its left edge at or
				// left of it, and keeps at least 20 px vertically on screen. For example, with a
				// width of 720 and an image at x 0 that is 720 wide, dx -500 is cut to -360.
				if(mSavedX+mSavedWidth+dx<mDisplayWidth/2f){
					dx = mDisplayWidth/2f-mSavedWidth-mSavedX;
				}
				else if(mSavedX+dx>mDisplayWidth/2f){
					dx = mDisplayWidth/2f-mSavedX;
				}
				if(mSavedY+dy<20f-mSavedHeight){
					dy = 20f-mSavedHeight-mSavedY;
				}else if(mSavedY+dy>mDisplayHeight-20f){
					dy = mDisplayHeight-20f-mSavedY;
				}
				// Rebuilding from the snapshot makes dx and dy totals measured from the touch
				// start.
				matrix.set(savedMatrix);
				matrix.postTranslate(dx, dy);
			}
			else if(mode==ZOOM){
				float newDist = spacing(event);
				if(newDist>10f){
					// The ratio is relative to the pinch start and is clamped so the width stays
					// between 200 px and four times the bitmap width. For example, width 400 with
					// spacing going from 200 to 80 gives 0.4, which would make 160 px, so it is
					// raised to 0.5.
					float scale = newDist/oldDist;
					if(scale < 1 && mSavedWidth*scale<200f)
						scale = 200f/mSavedWidth;
					else if(scale > 1 && mSavedWidth*scale>mBitmapWidth*4f)
						scale = mBitmapWidth*4f/mSavedWidth;
					if(scale != 1f){
						matrix.set(savedMatrix);
						matrix.set(savedMatrix);
						matrix.postScale(scale, scale, mid.x, mid.y);
					}else return true;
				}
			}
			break;
		}
		// Pushes the working matrix to the view after every handled event.
		view.setImageMatrix(matrix);
		return true;
	}

	/**
	 * Distance between pointers 0 and 1; it is only called on POINTER_DOWN or in ZOOM mode, where
	 * a second pointer exists.
	 */
	private float spacing(MotionEvent event){
		float x = event.getX(0)-event.getX(1);
		float y = event.getY(0)-event.getY(1);
		return FloatMath.sqrt(x*x+y*y);
	}

	private void midPoint(PointF point, MotionEvent event){
		float x = event.getX(0)+event.getX(1);
		float y = event.getY(0)+event.getY(1);
		point.set(x/2, y/2);
	}

	/**
	 * Snap-back after release, applied when there is a gap on either side or the image is smaller
	 * than the screen in both directions. The horizontal fix follows constaintImage's rules;
	 * otherwise the image is centered on both axes. The move is split into d steps of about 2 px,
	 * where d is the larger of |ceil(tx/2)| and |ceil(ty/2)|. A scale-to-fit of at least 1 is
	 * split into d equal factors by taking its d-th root. For example, tx 30 and ty 0 give 15
	 * steps of 2 px.
	 */
	private void drawView(){
		getImageMatrix();
		getWindowDisplay();
		if(mSavedX>0 || mSavedX+mSavedWidth<mDisplayWidth || (mSavedWidth<mDisplayWidth && mSavedHeight<mDisplayHeight)){
			float translateX=0, translateY=0;
			if(mSavedX>0 && mSavedX+mSavedWidth>mDisplayWidth){
				if(mSavedWidth<mDisplayWidth)
					translateX = mDisplayWidth-mSavedX-mSavedWidth;
				else
					translateX = 0-mSavedX;
			}
			else if(mSavedX<0 && mSavedX+mSavedWidth<mDisplayWidth){
				if(mSavedWidth<mDisplayWidth)
					translateX = 0-mSavedX;
				else
					translateX = mDisplayWidth-mSavedX-mSavedWidth;
			}
			else{
				translateX = (mDisplayWidth-mSavedWidth)/2-mSavedX;
				translateY = (mDisplayHeight-mSavedHeight)/2-mSavedY;
			}
			double dx=Math.abs(FloatMath.ceil(translateX/2));
			double dy=Math.abs(FloatMath.ceil(translateY/2));
			double d = Math.max(dx, dy);
			float singleTranslateX=(float) (translateX/d), singleTranslateY=(float) (translateY/d);
			float scaleX = mDisplayWidth/mSavedWidth,scaleY = mDisplayHeight/mSavedHeight;
			float scale = Math.min(scaleX, scaleY);
			// Clamped to at least 1, so the release never shrinks the image.
			if(scale <1f) scale = 1f;
			float singleScale = (float) Math.pow(scale, 1/d);
			for(int i=0;i<d;i++){
				matrix.postTranslate(singleTranslateX, singleTranslateY);
				matrix.postScale(singleScale, singleScale, mDisplayWidth/2, mDisplayHeight/2);
				mImageView.setImageMatrix(matrix);
			}
			// Scaling about the screen center shifts a grown image, so the position is re-read and
			// the image is centered again.
			if(scale > 1f){
				getImageMatrix();
				translateX = (mDisplayWidth-mSavedWidth)/2-mSavedX;
				translateY = (mDisplayHeight-mSavedHeight)/2-mSavedY;
				matrix.postTranslate(translateX, translateY);
				mImageView.setImageMatrix(matrix);
			}
		}
	}

	/**
	 * Reads the view's own matrix, not the matrix field, so it reflects whatever was last applied
	 * to the view.
	 */
	private void getImageMatrix(){
		mImageView.getImageMatrix().getValues(mMatrixValues);
		mSavedWidth = mMatrixValues[Matrix.MSCALE_X]*mBitmapWidth;
		mSavedHeight = mMatrixValues[Matrix.MSCALE_Y]*mBitmapHeight;
		mSavedX = mMatrixValues[Matrix.MTRANS_X];
		mSavedY = mMatrixValues[Matrix.MTRANS_Y];
	}

	/**
	 * Uses the full display size, not the view's bounds.
	 */
	private void getWindowDisplay(){
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		mDisplayHeight = display.getHeight();
		mDisplayWidth = display.getWidth();
	}
	
	public boolean recycleBitmap(){
		// The view is detached first so it never draws the recycled bitmap; the method returns
		// whether a bitmap was actually freed.
		mImageView.setImageBitmap(null);
		if(mBitmap!=null){
			mBitmap.recycle();
			mBitmap = null;
			return true;
		}else{
			return false;
		}
	}

	public class ImageRequestAsyncTask extends AsyncTask<String, Integer, Bitmap> {
		private String url;
		private ProgressDialog dialog;
		private AsynImageLoader mImageLoader;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(mActivity,null, "正在下载图片，请稍候...",true);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// mImageLoader is assigned in doInBackground, so it may still be null if the
					// user cancels before the background work starts.
					if(mImageLoader!=null)
						mImageLoader.cancelLoadBitmapSync(true);
					if(mBitmap==null){
						mActivity.finish();
					}
				}
			});
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			url = params[0];
			mImageLoader = new AsynImageLoader(mActivity);
			Bitmap bitmap = null;
			try {
				// Any load exception is swallowed, which leads to the error-bitmap branch in
				// onPostExecute.
				bitmap = mImageLoader.loadBitmapSync(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (dialog.isShowing()) 
				dialog.dismiss();
			if (result != null){
				mBitmap = result;
				mImageView.setImageBitmap(mBitmap);
				mImageView.setOnTouchListener(ImageViewLayout.this);
				mBitmapHeight = mBitmap.getHeight();
				mBitmapWidth = mBitmap.getWidth();
				adjustImage();
			}
			else{
				// Requires mActivity to be an ImgGestureActivity, or this cast throws. The error
				// bitmap is not stored in mBitmap and gets no touch listener, so it cannot be
				// dragged, is not recycled, and a later setBitmap call tries loading again.
				Bitmap defaultBitmap = ((ImgGestureActivity)mActivity).getErrorBitmap();
				mBitmapHeight = defaultBitmap.getHeight();
				mBitmapWidth = defaultBitmap.getWidth();
				mImageView.setImageBitmap(defaultBitmap);			
				// Repeats adjustImage's fit inline because adjustImage does nothing while mBitmap
				// is null.
				getImageMatrix();
				getWindowDisplay();
				matrix.postTranslate((mDisplayWidth-mSavedWidth)/2-mSavedX, (mDisplayHeight-mSavedHeight)/2-mSavedY);
				float scaleX = mDisplayWidth/mSavedWidth,scaleY = mDisplayHeight/mSavedHeight;
				float scale = Math.min(scaleX, scaleY);
				matrix.postScale(scale, scale, mDisplayWidth/2, mDisplayHeight/2);
				mImageView.setImageMatrix(matrix);
			}
		}
	}
}
