/*
 * Shows a one-line white address label and fills it by reverse-geocoding a map point.
 * setGeoDescription(x, y, ...) starts an MNAssDataProvider request with this view as its callback
 * and shows an in-progress message. A result or fallback string is posted to the handler given to
 * setHandler: message 1005 when a response arrives, 1006 on an error or a null response. The
 * owning dialog's handler then sets the label text, and getSucc and mUnknown carry the outcome
 * between the request and that dialog.
 */
package com.autonavi.minimap.traffic.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.amap.MapStatic;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.protocol.MNAssDataProvider;
import com.autonavi.minimap.protocol.MNNetDataCallBack;
import com.autonavi.minimap.protocol.Requestor;
import com.autonavi.minimap.protocol.Responsor;
import com.autonavi.minimap.protocol.ass.AssReverseGeocodeResponsor;
import com.autonavi.minimap.protocol.mps.MpsReverseGeocodeRequestor;
import com.autonavi.minimap.util.ResUtil;

public class NewTrafficLocationView extends LinearLayout implements MNNetDataCallBack {
	public final static int TEXT_ID = 36865;

	private ImageView image;
	private TextView mTextView;
	private Handler mHandler;
	private Context mContext;
	public String mDesc = null;	
	private MNAssDataProvider netDataProvider = null;
	/**
	 * Fallback text posted when no description is available; setGeoDescription switches it to the
	 * retry prompt when isMyPlace is false.
	 */
	private String mUnknown = MapStatic.myPlace;
	/**
	 * Starts true, is cleared when a lookup starts for a point that is not the user's own place,
	 * and is rewritten by the owning dialog on messages 1005 and 1006.
	 */
	public boolean getSucc;
	
	public NewTrafficLocationView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		setGravity(Gravity.CENTER_VERTICAL);
		
		int padding_left = ResUtil.dipToPixel(mContext, 8);
		int padding_right = ResUtil.dipToPixel(mContext, 10);
		this.setPadding(padding_left, 0, padding_right, 0);
		
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		mTextView = new TextView(mContext);
		mTextView.setTextSize(13);
		mTextView.setSingleLine(true);
		mTextView.setEllipsize(TextUtils.TruncateAt.END);
		mTextView.setTextColor(Color.WHITE);
		// Placeholder shown until one of the setGeoDescription overloads replaces it.
		mTextView.setText("样例路");
		addView(mTextView, lp);
		
		getSucc = true;
	}

	
	public String getDesc() {
		return mDesc;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setGeoDescription(String text) {
		mTextView.setText(text);
	}
	
	/**
	 * 获取地址文字
	 */
	public void setGeoDescription(int x, int y, boolean isMyPlace) {
		// This runs before the busy check below, so even a call that starts no new request still
		// switches the fallback text and clears getSucc.
		if(!isMyPlace)
		{
			mUnknown = "地址获取失败，点击重新获取...";
			getSucc = false;
			this.setEnabled(true);
		}
		
		// While a request is running and not canceled, no second request starts and the label
		// keeps its current text.
		if (netDataProvider != null && netDataProvider.isRunning() && !netDataProvider.isCanceled()) {
			return ;
		}
		MpsReverseGeocodeRequestor requesor = new MpsReverseGeocodeRequestor();
		AssReverseGeocodeResponsor responsor = new AssReverseGeocodeResponsor();

		GeoPoint geopoint = new GeoPoint(x, y);
		requesor.setGeoPoint(geopoint);
		
		netDataProvider = new MNAssDataProvider(mContext);
		netDataProvider.setRequestor(requesor);
		netDataProvider.setResponseor(responsor);
		// This view is the callback, so results arrive in the onNet methods below.
		netDataProvider.setNetDataCallBack(this);
		netDataProvider.start();

		// isProcessing compares the label against this exact string, so the two literals must stay
		// identical.
		mTextView.setText("正在获取地址描述...");
	}
	
	/**
	 * Cancels only a request that is running and not already canceled, then drops the provider so
	 * the next setGeoDescription builds a new one.
	 */
	public void cancleNetWork() {

		if (netDataProvider == null)
		{
			return ;
		}
		if (!netDataProvider.isRunning()
				||netDataProvider.isCanceled())
		{
			return;
		}
		
		if(netDataProvider != null)
		{
			netDataProvider.cancel();
			netDataProvider = null;
		}

	}
	
	@Override
	public void onNetCanceled(Requestor requestor) {
	}

	@Override
	public void onNetDataError(Requestor requestor, Responsor ResOb) {
		// An error always reports the current fallback text as message 1006; mHandler must be set
		// before any request is started.
		String res = mUnknown;
		Message msg = mHandler.obtainMessage(1006,"");
		msg.obj = res;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onNetDataFinished(Requestor requestor) {

		
	}

	@Override
	public void onNetDataReceived(Requestor requestor, Responsor ResOb) {

		// Clears the previous description first, so getDesc returns null unless this response
		// carries one.
		reset();

		StringBuffer buffer = new StringBuffer();
		if (ResOb != null) {
			// The cast matches the responsor installed in setGeoDescription.
			AssReverseGeocodeResponsor adjoinRes = (AssReverseGeocodeResponsor) ResOb;
			mDesc = adjoinRes.getResult();
			
			// A non-empty result goes out as message 1005 with arg1 set to 1. A null or empty
			// result sends the fallback text, also as 1005, with arg1 set to 0.
			if (mDesc != null && mDesc.length() > 0) {
				Message msg = mHandler.obtainMessage(1005);
				buffer.append(mDesc);	
				msg.arg1 = 1;//获取到地址
				msg.obj = buffer.toString();
				mHandler.sendMessage(msg);
			} else {
				buffer.append(mUnknown);
				Message msg = mHandler.obtainMessage(1005);
				msg.arg1 = 0;//没获取到地址
				msg.obj = buffer.toString();
				mHandler.sendMessage(msg);
			}

		} else {
			// A null response is handled like an error: obj starts empty and is then replaced by
			// the fallback text.
			Message msg = mHandler.obtainMessage(1006,"");
			buffer.append(mUnknown);
			msg.obj = buffer.toString();
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onNetProcess(Requestor requestor, Responsor ResOb, int progress,
			int max) {

		
	}

	private void reset() {
		mDesc = null;
	}

	public boolean isProcessing() {
		// True exactly while the label still shows the in-progress text set by
		// setGeoDescription(x, y, ...).
		return "正在获取地址描述...".equals(mTextView.getText());
	}
}
