/*
 * Feedback form. setView wires up the back button, the text and phone fields and the submit
 * button, and onBtnClick checks the trimmed text before handing it on. Valid input is stored in
 * feed_back_str_ and tel_str_, which FeedBackNet reads when startNetWork builds the request, so
 * both fields must be set before that call. The soft keyboard is raised when the view is built,
 * and it is hidden on back and in onStop.
 */
package com.autonavi.minimap.feedback;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.autonavi.amap.R;
import com.autonavi.minimap.base.EasterEggie;
import com.autonavi.minimap.util.ToastUtil;
import com.autonavi.minimap.widget.CustomDialog;

public class FeedBackActivity extends BaseFeedBackActivity{
	/**
	 * Package-visible so that FeedBackNet can join it with tel_str_ into the request body.
	 */
	String feed_back_str_;
	String tel_str_ = "";
	private LinearLayout btnBack;
	private EditText edit_text_;
	private EditText edit_tel_;
	private Button commit_button_;
	private static final int max_feedback_len = 200; // 最大长度
	
	
	protected void setView() {
		setContentView(R.layout.v3_feedback);
		btnBack = (LinearLayout) this.findViewById(R.id.view_back_btn);
		btnBack.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
		  		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		  		im.hideSoftInputFromWindow(edit_text_.getWindowToken(), 0);
				finish();
			}
		});
		
    	TextView title = (TextView) this.findViewById(R.id.title_tv);
    	title.setText("意见反馈");
		
		edit_text_ = (EditText) findViewById(R.id.txtFeedback);
		edit_text_.setGravity(Gravity.TOP);
		edit_tel_  = (EditText) findViewById(R.id.txtTel);
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard so the user can start typing at once.
		imm.toggleSoftInput(2, 1);
		commit_button_ = (Button) findViewById(R.id.feedbacksubmit);
		commit_button_.setOnClickListener(on_btn_click);
	}
	
    protected void setData() {
    }
    
	protected void handleIntent(Intent intent) 
	{
		
	}
	
	View.OnClickListener on_btn_click = new View.OnClickListener(){
		public void onClick(View v) 
		{
			onBtnClick();
		}		
	};
	/**
	 * Caps the text at max_feedback_len: anything past 200 characters is deleted and the cursor
	 * goes to position 200, so a 205-character paste keeps its first 200 characters.
	 */
	TextWatcher text_watcher = new TextWatcher() {
        private CharSequence temp;//watcher接收到的新数据
        public void beforeTextChanged(CharSequence s, int start, int count, 
                int after) {
            temp = s;
        }
        
        public void onTextChanged(CharSequence s, int start, 
                int before, int count) {
        }
        
        public void afterTextChanged(Editable s) 
        {
        	if (temp.length() > max_feedback_len)
        	{
        		s.delete(max_feedback_len, temp.length());
        		edit_text_.setText(s);
        		Selection.setSelection(s,max_feedback_len);
        	}
        }
	};

	private void onBtnClick()
	{
		feed_back_str_  = edit_text_.getText().toString().trim();
		tel_str_		= edit_tel_.getText().toString().trim();
		EasterEggie easterEggie = new EasterEggie(FeedBackActivity.this);
		// The checks run in order: empty after trim, longer than 200, an EasterEggie match (shown
		// in a dialog titled with the quoted text, with nothing sent), and only then the network
		// request. Text made only of spaces trims to length 0 and is rejected.
		if (feed_back_str_.length() == 0)
		{
			ToastUtil.makeToast(this, R.string.act_feedback_error_emptyinput, Toast.LENGTH_SHORT).show();
		}
		else if (feed_back_str_.length() > max_feedback_len)
		{
			ToastUtil.makeToast(this, R.string.act_feedback_error_abovemax, Toast.LENGTH_SHORT).show();
		}
		else if (easterEggie.isEasterEggie(feed_back_str_))
		{
			String sMsg = easterEggie.getEggieContent();
			CustomDialog dlg = new CustomDialog(this);
			dlg.setDlgTitle("\"" + feed_back_str_ + "\"");  
			dlg.setMsg(sMsg).setPositiveButton(R.string.alert_button_confirm, null).show();
		}
		else
			startNetWork();
	}
	
	@Override
	protected void onStop() {
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(edit_text_.getWindowToken(), 0);
		super.onStop();
	}
	
}
