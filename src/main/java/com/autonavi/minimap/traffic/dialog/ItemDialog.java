/*
 * Shows one traffic topic in a popup dialog: the constructor inflates a fixed layout, caches its
 * child views, and then calls setData to fill them from the given overlay item's topic. setData
 * picks a title from the topic's layer tag, loads an avatar and an optional picture through
 * WebImageView, shows the topic's age as text, and hides the nickname, picture, content or address
 * when they are empty. The close button and any touch outside the dialog dismiss it.
 */
package com.autonavi.minimap.traffic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.map.TrafficOverlayItem;
import com.autonavi.minimap.sns.data.TrafficTopic;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.widget.WebImageView;

public class ItemDialog extends Dialog {
	private TextView mTitle;
	private WebImageView mFaceImage;
	private TextView mNickName;
	private WebImageView mImage;
	private TextView mContentView;
	private TextView mAddress;
	private TextView mDeltaTime;

	private Context mContext;
	private TrafficTopic mTopic;
	/**
	 * Replaced on each setData call, so it always holds the item currently on screen.
	 */
	private TrafficOverlayItem mOverlayItem = null;

	/**
	 * The dialog is fully built and filled here, so overlayitem and its topic must be non-null
	 * when it is constructed.
	 */
	public ItemDialog(Context context,TrafficOverlayItem overlayitem) {
		super(context,R.style.TrafficDialog);
		mContext = context;

		mOverlayItem = overlayitem;

		initLayout();
	}

	private void initLayout() {
		setContentView(R.layout.traffic_item_dialog);
		// Runs after setContentView so the window wraps the inflated layout rather than using the
		// theme's default size.
		getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);

		mTitle = (TextView)findViewById(R.id.title);
		mFaceImage = (WebImageView)findViewById(R.id.face_img);
		mDeltaTime = (TextView)findViewById(R.id.delta_time);
		mNickName = (TextView)findViewById(R.id.nick);
		mImage = (WebImageView)findViewById(R.id.img);
		mContentView = (TextView)findViewById(R.id.content);
		mAddress = (TextView)findViewById(R.id.address);

		Button btn = (Button)findViewById(R.id.btn_close);
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ItemDialog.this.dismiss();
			}});

		// Called last because setData writes into the views looked up above; calling it earlier
		// would dereference null fields.
		setData(mOverlayItem);
	}

	/**
	 * Can be called again to reuse the dialog for another item; getNickName, getTitle and
	 * getAddress must not return null, since equals is called on them directly.
	 */
	public void setData(TrafficOverlayItem overlayitem){
		mOverlayItem = overlayitem;
		mTopic   = mOverlayItem.mTopic;

		// Each known layer tag maps to a fixed title string; an unknown tag falls to default and
		// leaves the title text unchanged.
		switch (mTopic.getLayerTag())
		{
			case 11010:
				mTitle.setText("故障车辆");
				break;
			case 11011:
				mTitle.setText("车祸");
				break;
			case 11012:
				mTitle.setText("路面障碍");
				break;
			case 11020:
				mTitle.setText("缓慢");
				break;
			case 11021:
				mTitle.setText("拥堵");
				break;
			case 11022:
				mTitle.setText("阻塞");
				break;
			case 11030:
				mTitle.setText("检查");
				break;
			case 11031:
				mTitle.setText("管制");
				break;

			case 11100:
				mTitle.setText("开心");
				break;
			case 11101:
				mTitle.setText("伤心");
				break;
			case 11102:
				mTitle.setText("狂喜");
				break;
			case 11103:
				mTitle.setText("郁闷");
				break;
			case 11104:
				mTitle.setText("抓狂");
				break;
			case 11105:
				mTitle.setText("无聊");
				break;
			case 11106:
				mTitle.setText("需要帮助");
				break;

			default:
				break;
		}
		// With at least one uid, the avatar URL is built from the first uid through
		// ConfigerHelper; otherwise the topic's own face URL is used, with the group icon as a
		// placeholder in both cases.
		if(mTopic.getUids()!=null && mTopic.getUids().size()>0)
			mFaceImage.setWebImageURL(
				ConfigerHelper.getInstance(mContext).getAvatarUrl((String) mTopic.getUids().get(0),"s"),
				R.drawable.v3_group_icon, 0);
		else
			mFaceImage.setWebImageURL(mTopic.getFaceUrl(), R.drawable.v3_group_icon, 0);

		// Elapsed seconds are computed as now in seconds minus getCreateTime(), so the create time
		// is read as seconds since the epoch.
		mDeltaTime.setText(formatTime((System.currentTimeMillis()/1000) - mTopic.getCreateTime()));

		if(mTopic.getNickName().equals(""))
			mNickName.setVisibility(View.GONE);
		else
			mNickName.setText(mTopic.getNickName());

		String imgurl = mTopic.getPicUrl();
		// A null or empty picture URL hides the image; otherwise it is made visible again and
		// loaded.
		if(imgurl != null && !imgurl.equals("")){
			mImage.setVisibility(View.VISIBLE);
			mImage.setWebImageURL(mTopic.getPicUrl(), R.drawable.img, 0);
		}else{
			mImage.setVisibility(View.GONE);
		}

		String content = mTopic.getTitle();
		if(content.equals(""))
			mContentView.setVisibility(View.GONE);
		else
			mContentView.setText(content);

		if(mTopic.getAddress().equals(""))
			mAddress.setVisibility(View.GONE);
		else{
			mAddress.setVisibility(View.VISIBLE);
			mAddress.setText(mTopic.getAddress());
		}
	}

	/**
	 * Uses integer division at each step, so values are truncated: 7500 s gives 125 min, then 2
	 * hours, "2小时前"; 100000 s gives 1666 min, 27 hours, then 1 day. A create time later than now
	 * yields a negative minute count.
	 */
	private String formatTime(long seconds){
		String strTime;
		int mins = (int) (seconds / 60);
		if (mins < 60)
			strTime = String.valueOf(mins) + "分钟前";
		else {
			long hours = mins / 60;
			if (hours < 24)
				strTime = String.valueOf(hours) + "小时前";
			else {
				hours = hours / 24;
				strTime = String.valueOf(hours) + "天前";
			}
		}
		return strTime;
	}
}
