/*
 * Builds the share-post edit screen on the owning WeiBoActivity, which carries all state in both
 * directions. setting() must run first: it installs the layout, looks up the views, prefills the
 * text from the activity's place name, phone and address, and wires both buttons to onClick.
 * onClick then writes the typed text and a "pub" type back into the activity before asking it to
 * publish, or asks it to pick a photo.
 */
package com.autonavi.minimap.weibo;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.WeiBoActivity;
import com.autonavi.minimap.base.BaseLayout;
import com.autonavi.minimap.stackmanager.BaseActivity;

public class layout_weibo_edit extends BaseLayout implements View.OnClickListener
{
	/**
	 * Cast from the BaseActivity passed in, so this layout only works when hosted by a
	 * WeiBoActivity.
	 */
	WeiBoActivity mActivity = null;
	
	public EditText mweiTxtET = null;
	EditText mpicTxtET = null;
	Button mpubB = null;
	public RelativeLayout mcameraB = null;
	
	/**
	 * Looked up only for the "sina" and "sohu" providers, so it stays null otherwise.
	 */
	ImageView mimg = null;
	
	String content = "";
	
	public layout_weibo_edit(BaseActivity activity)
	{
		mActivity = (WeiBoActivity)activity;
	}
	
	public void setting() 
	{		
		mActivity.setContentView(R.layout.weibo_edit);
		
		mActivity.findViewById(R.id.rightLayout).setVisibility(View.INVISIBLE);
		TextView text_title = (TextView)mActivity.findViewById(R.id.text_title);
		text_title.setText("分享");
		
		mweiTxtET = (EditText)mActivity.findViewById(R.id.weibo_txt);
		camerTxt = (TextView)mActivity.findViewById(R.id.camerTxt);
		
		// Each present part is appended after a CRLF, e.g. name "A" and phone "1" give
		// "A\r\n电话：1"; with no name but a phone, the text starts with a line break.
		if(mActivity.mpoiname!=null && mActivity.mpoiname.length()>0)
		{
			content = mActivity.mpoiname;
		}		
		
		if(mActivity.mpoiphone!=null && mActivity.mpoiphone.length()>0)
		{
			content+="\r\n电话："+mActivity.mpoiphone;
		}
		
		if(mActivity.mpoiaddress!=null && mActivity.mpoiaddress.length()>0)
		{
			content+="\r\n"+mActivity.mpoiaddress;
		}
		
		// The trailing signature line is added, and the field filled, only when at least one place
		// detail was found.
		if(content!=null && content.length()>0)
		{
			content+="\r\n@示例导航";
			mweiTxtET.setText(content);
		}
		mpubB = (Button)mActivity.findViewById(R.id.pubB);
		mpubB.setOnClickListener(this);
		
		mcameraB = (RelativeLayout)mActivity.findViewById(R.id.cameraB);
		mcameraB.setOnClickListener(this);
		
		if(mActivity.mprovider!=null && (mActivity.mprovider.equals("sina") || mActivity.mprovider.equals("sohu")))
		{
			mimg = (ImageView)mActivity.findViewById(R.id.myImageView1);
			// A missing bitmap leaves the image view unchanged rather than clearing it.
			if(mActivity.mbitmap!=null)
			{
				mimg.setImageBitmap(mActivity.mbitmap);
			}
		}
		
	}
	
	@Override
	public void onClick(View v) 
	{
		if(mpubB.equals(v))
		{
			mActivity.mTxt = mweiTxtET.getText().toString();	
			mActivity.mtype = "pub";
			
			// Whitespace-only text counts as empty and raises an alert instead of publishing.
			if(mActivity.mTxt==null || mActivity.mTxt.trim().length()==0 )
			{
				mpubB.setEnabled(true);
				String title = mActivity.getResources().getText(R.string.alert_errortip).toString();
				String txt = mActivity.getResources().getText(R.string.act_weibopub_error_empty).toString();
				mActivity.weiBo_buildAlertDialog(title, txt);
				// weiBo_buildAlertDialog may leave mAlertDialog null, so it is checked before
				// show().
				if(mActivity.mAlertDialog!=null)
					mActivity.mAlertDialog.show();
			}
			else
			{
				mpubB.setEnabled(true);				
				WeiBoDB weibodb = new WeiBoDB(mActivity);		
				// The user record for this device address and provider is fetched before
				// publishing starts.
				weibodb.getUserInfo(mActivity.macAddress, mActivity.mprovider);
				mActivity.startPubNetWork();	
			}
		}
		else if(mcameraB.equals(v))
		{
			mActivity.doPickPhotoAction();
		}
	}
	
	public TextView camerTxt;
}
