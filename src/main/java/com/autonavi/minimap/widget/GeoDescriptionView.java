/*
 * Shows a one-line address label with a small spinner and a dot image, and fetches the label text
 * by reverse geocoding. setGeoDescription with coordinates starts an MNAssDataProvider request
 * with this view as its callback, then shows the spinner and a waiting text. The callbacks never
 * touch the views; they post the result to the Handler from setHandler. The owner then sets the
 * label through the string setGeoDescription and restores the dot through setInVisible, so
 * setHandler must be called before any response arrives.
 */
package com.autonavi.minimap.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.autonavi.amap.MapStatic;
import com.autonavi.amap.R;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.protocol.MNAssDataProvider;
import com.autonavi.minimap.protocol.MNNetDataCallBack;
import com.autonavi.minimap.protocol.Requestor;
import com.autonavi.minimap.protocol.Responsor;
import com.autonavi.minimap.protocol.ass.AssReverseGeocodeResponsor;
import com.autonavi.minimap.protocol.mps.MpsReverseGeocodeRequestor;
import com.autonavi.minimap.util.ResUtil;

public class GeoDescriptionView extends LinearLayout implements MNNetDataCallBack{

	private Context mContext;
	
	private ImageView mImage;
	private ProgressBar mProgressBar;
	private ScrollForeverTextView mTextView;
	/**
	 * Last geocoded result; cleared at the start of each received response.
	 */
	public String mDesc= null;
	//Response回调Handler
	private Handler mHandler;
	private MNAssDataProvider netDataProvider = null;
	/**
	 * Fallback text posted when no address is found.
	 */
	private String mUnknown = MapStatic.myPlace; 
	
	public String getDesc(){
		return mDesc;
	}
	public void setHandler(Handler handler){
		mHandler = handler;
	}
	/**
	 * Undoes what starting a request does to the views: it shows the dot again and hides the
	 * spinner.
	 */
	public void setInVisible(){
		mImage.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
	}
	public void setGeoDescription (String des){
		mTextView.setText(des);
	}
	public void setGeoDescription(int iPx,int iPy, boolean isCurrent){
		// Once a call passes false, the fallback stays as the map-centre text; later calls with
		// true do not restore it.
		if(!isCurrent)
			mUnknown ="地图中心点";
		// A new request starts only if none exists, the last one has stopped, or it was cancelled;
		// a call while one is running is ignored, along with its coordinates.
		if(netDataProvider == null || !netDataProvider.isRunning() || netDataProvider.isCanceled())
		{
			//此处反地址解析的发送逻辑
			MpsReverseGeocodeRequestor reqObj = new MpsReverseGeocodeRequestor(); 
			AssReverseGeocodeResponsor resposneObj = new AssReverseGeocodeResponsor();	
			reqObj.setGeoPoint(new GeoPoint(iPx, iPy));
			netDataProvider =new MNAssDataProvider(mContext);
			netDataProvider.setRequestor(reqObj);
			netDataProvider.setResponseor(resposneObj);
			netDataProvider.setNetDataCallBack(this);
			netDataProvider.start();
			
			mProgressBar.setVisibility(VISIBLE);
			mImage.setVisibility(GONE);
			
			mTextView.setText("正在获取地址描述...");
		}
	}
	/**
	 * Only a running request that has not been cancelled is cancelled. Dropping the reference lets
	 * the next setGeoDescription start a fresh request.
	 */
	public void cancleNetWork(){
		if(netDataProvider!=null&& netDataProvider.isRunning()
				&& !netDataProvider.isCanceled()){
			if(netDataProvider!=null){
				netDataProvider.cancel();//取消网络请求
				netDataProvider = null;
			}
		}
	}
	public GeoDescriptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundResource(R.drawable.v3_address);
		// The 8 dp left inset is applied to both the container and the text.
		int iLeft = ResUtil.dipToPixel(mContext, 8);
		int iRight = ResUtil.dipToPixel(mContext, 2);
		setPadding(iLeft, 0, iRight, 0);
		LinearLayout.LayoutParams lp = null;
		mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		mProgressBar.setVisibility(View.GONE);
        addView(mProgressBar, lp);
		mImage = new ImageView(context);
		mImage.setBackgroundResource(R.drawable.v3_geo_view_dot);
		addView(mImage, lp);
		
		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mTextView = new ScrollForeverTextView(mContext);
		mTextView.setTextSize(13f);
		mTextView.setTextColor(context.getResources().getColor(R.color.v3_font_color_white));
		mTextView.setPadding(iLeft, 0, 0, 0);
        addView(mTextView, lp);
		
	}

	private void reset(){
		mDesc= null;
	}
	@Override
	public void onNetCanceled(Requestor requestor) {
		
	}
	@Override
	public void onNetDataError(Requestor requestor, Responsor response) {
		// The empty string given to obtainMessage is replaced by the fallback text.
		Message m = mHandler.obtainMessage(1006, "");
		m.obj= mUnknown;
		mHandler.sendMessage(m);//未解析出
	}
	@Override
	public void onNetDataFinished(Requestor requestor) {
	}
	/**
	 * Three outcomes. A non-empty result posts 1005 with arg1 1 and the address. A null or empty
	 * result posts 1005 with arg1 0 and the fallback. A null response posts 1006 with the
	 * fallback.
	 */
	@Override
	public void onNetDataReceived(Requestor requestor, Responsor response) {
		reset();
		StringBuffer sb = new StringBuffer();
		Message m;
		if (response != null){
	        // The cast relies on the responsor installed in setGeoDescription.
	        AssReverseGeocodeResponsor geoResponse = (AssReverseGeocodeResponsor)response;
	        mDesc = geoResponse.getResult();
	        if(mDesc != null && mDesc.length()>0){
	        	m = mHandler.obtainMessage(1005);//已解析出地址了
	        	sb.append(mDesc);
	        	m.arg1 = 1;
	        	m.obj= sb.toString();
	        	mHandler.sendMessage(m);
	        }
	        else{
	        	sb.append(mUnknown);
	        	m = mHandler.obtainMessage(1005);//没有解析出地址	 
	        	m.arg1 = 0;
	        	m.obj= sb.toString();
	        	mHandler.sendMessage(m);        	
	        }
		}
		else{
			 m = mHandler.obtainMessage(1006,"");//错误
			 sb.append(mUnknown);
			 m.obj= sb.toString();
			 mHandler.sendMessage(m);
		}
	}
	@Override
	public void onNetProcess(Requestor requestor, Responsor response, int current, int total) {
	}
}
