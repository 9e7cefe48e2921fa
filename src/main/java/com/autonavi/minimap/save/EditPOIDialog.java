/*
 * Shows a dialog for editing the user-set name, address, phone and note of a saved POI.
 * showViewDlg records the dialog as the favorites manager's current view and reads the POI from
 * the intent extra "poiItem". onStart then fills the four fields from that POI. Text watchers cut
 * input to 50 characters, or 200 for the note. Saving builds a new POI from the original's
 * identity fields plus the trimmed edits, updates it in the POI database and returns through the
 * manager. The back key, the title back button and a successful save all end in the manager's
 * onKeyBackPress.
 */
package com.autonavi.minimap.save;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.autonavi.amap.R;
import com.autonavi.minimap.BaseDialog;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.ViewDlgInterface;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.save.helper.DataBaseCookiHelper;
import com.autonavi.minimap.save.helper.PoiSaveFileCookie;
import com.autonavi.minimap.util.ToastUtil;
import com.autonavi.minimap.widget.CustomDialog;

/**
 * 类说明 编辑界面
 */
public class EditPOIDialog extends BaseDialog implements ViewDlgInterface {
	/** 短文本长度定义 */
	private static final int short_text_len = 50;
	/** 长文本长度定义 */
	private static final int long_text_len = 200;
	/** POI名称输入框 */
	private EditText name_edit;
	/** 地址输入框 */
	private EditText addr_edit;
	/** 电话输入框 */
	private EditText tel_edit;
	/** 备注输入框 */
	private EditText con_edit;
	/** 保存按钮 */
	private Button btn_save;
	/** 显示标题 */
	TextView save_info_title;
	/** 地图页面 */
	protected MapActivity map_activity = null;
	/** 名称字符串 */
	private String name;
	/** 地址字符串 */
	private String address;
	/** 电话字符串 */
	private String telephone;
	/** 备注字符串 */
	private String content;
	/** POI对象，中转数据 */
	private POI new_item = new POI();
	/** POI对象，存储数据 */
	private POI item_data;
	
	/** 保存数据的版本号 */
	private static final String Version = "3.0";
	
	/** 标题栏返回按钮 */
	private View title_back;
	
	/** 收藏夹管理器 */
	FavoritesManager favorites_mgr;
	
	/** 
	 * 构造函数
	 * @param context
	 * @param mgr
	 */
	public EditPOIDialog(Context context, FavoritesManager mgr) {
		super(context);
		favorites_mgr = mgr;
		// The manager must be non-null, because its map activity is also used as the host for
		// dialogs and the database helper.
		this.map_activity = mgr.map_activity;
	}

	/** 意图对象 */
	Intent intent_;

	public void show(Intent intent) {
		// Use this overload rather than show(): setData reads item_data on start, so showing
		// without a POI would fail.
		this.intent_ = intent;
		/** 对象消息传递字典 */
		this.item_data = (POI) intent.getExtras().getSerializable("poiItem");
		show();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Dialog#show()
	 */
	@Override
	public void show() {
		super.show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/**
		 * 判断点击按钮，若为后退键则返回
		 */
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed here and handled by the manager instead of closing the
			// dialog directly.
			favorites_mgr.onKeyBackPress();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 创建界面
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
	}

	/**
	 * 设置数据
	 */
	@Override
	protected void onStart() {
		// onStart runs on every show, so the fields reload from the latest item_data. This depends
		// on setView having run earlier in onCreate.
		setData();
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.autonavi.minimap.BaseDialog#setView()
	 */
	@Override
	protected void setView() {
		// 设置为编辑POI界面
		setContentView(R.layout.save_poi_edit_layout);
		/** 设置标题 */
		save_info_title = (TextView) findViewById(R.id.title_tv);
		/** 名称编辑框 */
		name_edit = (EditText) findViewById(R.id.saveName);
		// The watchers are attached before setData fills the fields, so stored values that are too
		// long are also cut when the dialog opens.
		name_edit.addTextChangedListener(name_edit_watcher);
		/** 地址编辑框 */
		addr_edit = (EditText) findViewById(R.id.saveAddress);
		addr_edit.addTextChangedListener(address_edit_watcher);
		/** 电话编辑框 */
		tel_edit = (EditText) findViewById(R.id.saveAddressTel);
		tel_edit.addTextChangedListener(tel_edit_watcher);
		/** 备注编辑框 */
		con_edit = (EditText) findViewById(R.id.saveContent);
		con_edit.addTextChangedListener(con_edit_watcher);
		/** 保存按钮 */
		btn_save = (Button) findViewById(R.id.btnSave);
		btn_save.setOnClickListener(btn_save_listener);
		title_back=findViewById(R.id.view_back_btn);
		title_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard before handing back to the manager.
				InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        im.hideSoftInputFromWindow(name_edit.getWindowToken(), 0);
				/** 若标题界面返回，关闭输入键盘返回 */
				favorites_mgr.onKeyBackPress();
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.autonavi.minimap.BaseDialog#setData()
	 */
	@Override
	protected void setData() {
		// The fields show the custom_* values and the note, not the POI's original name, address
		// or phone.
		save_info_title.setText(R.string.editSaveInfo);
		name_edit.setText(item_data.custom_name);
		addr_edit.setText(item_data.custom_addr);
		tel_edit.setText(item_data.custom_phone);
		con_edit.setText(item_data.getmNote());
		
		// 获得焦点
		name_edit.requestFocus();
	}
	
	boolean isEdit = true;

	// 用于检测输入文字长度，最大支持50个文字输入
	/** 名称输入监听 */
	TextWatcher name_edit_watcher = new TextWatcher() {
		// Captures the text passed to beforeTextChanged so that afterTextChanged can measure it.
		CharSequence temp;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// For example, pasting 60 characters deletes indexes 50 to 60 and keeps the first 50.
			// The setText call fires the watcher again, but the length is now 50, so it does not
			// loop.
			if (temp.length() > short_text_len) {
				isEdit = false;
				s.delete(short_text_len, temp.length());
				name_edit.setText(s);
			}
		}
	};

	/** 地址编辑监听 */
	TextWatcher address_edit_watcher = new TextWatcher() {
		CharSequence temp;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// Addresses share the 50-character limit with names and phone numbers.
			if (temp.length() > short_text_len) {
				s.delete(short_text_len, temp.length());
				addr_edit.setText(s);
			}
		}
	};

	/** 电话编辑监听 */
	TextWatcher tel_edit_watcher = new TextWatcher() {
		CharSequence temp;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			if (temp.length() > short_text_len) {
				s.delete(short_text_len, temp.length());
				tel_edit.setText(s);
			}
		}
	};

	/** 备注编辑监听 */
	TextWatcher con_edit_watcher = new TextWatcher() {
		CharSequence temp;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// Notes get the longer 200-character limit.
			if (temp.length() > long_text_len) {
				s.delete(long_text_len, temp.length());
				con_edit.setText(s);
			}
		}
	};

	/** 保存按钮监听 */
	View.OnClickListener btn_save_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			//关闭输入键盘
			InputMethodManager mInputMethodManager = (InputMethodManager) getContext().
					getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard for every edit field's window before the input is read.
		mInputMethodManager.hideSoftInputFromWindow(name_edit.getWindowToken(), 0);
		mInputMethodManager.hideSoftInputFromWindow(addr_edit.getWindowToken(), 0);
		mInputMethodManager.hideSoftInputFromWindow(tel_edit.getWindowToken(), 0);
		mInputMethodManager.hideSoftInputFromWindow(con_edit.getWindowToken(), 0);
			//初始化数据
			name = name_edit.getText().toString().trim();
			address = addr_edit.getText().toString().trim();
			telephone = tel_edit.getText().toString().trim();
			content = con_edit.getText().toString().trim();
			// 给新的item对象赋值
			new_item.setmVersion(Version);
			new_item.setX(item_data.getX());
			new_item.setY(item_data.getY());
			new_item.setmName(item_data.getmName(),false);
			new_item.setmAddr(item_data.getmAddr(),false);
			new_item.setmPhone(item_data.getmPhone(),false);
			new_item.custom_name = name;
			new_item.custom_addr = address;
			new_item.custom_phone = telephone;
			new_item.setmNote(content);
			new_item.setmCityCode(item_data.getmCityCode());
			new_item.setmCityName(item_data.getmCityName());
			new_item.setCurId(item_data.getCurId());
			new_item.setmId(item_data.getmId());
			// 点击保存按钮后，在名称为空时跳出提示框
			if ("".equals(name)) {
				// A name that is empty after trimming, such as one made only of spaces, shows a
				// caution dialog. Nothing is saved and the editor stays open.
				new CustomDialog(map_activity).setDlgTitle(R.string.caution)
				.setMsg(R.string.rename_no_empty).setPositiveButton(
						R.string.sure, null).show();
			}
			// 执行下面步骤
			else {
				PoiSaveFileCookie poiCooki = DataBaseCookiHelper
						.getPoiDataBaseInstance(map_activity);
				// The success toast and return to the manager run whether or not a database
				// instance was available for the update.
				if (poiCooki != null)
					poiCooki.update(new_item );				
				Toast toast = ToastUtil.makeToast(getContext(),
						"修改成功!", Toast.LENGTH_SHORT);
				toast.show();
				favorites_mgr.onKeyBackPress();
			}		
		}
	};
	
	/** 取消按钮监听 */
	View.OnClickListener btn_cancel_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//关闭输入键盘
			InputMethodManager mInputMethodManager = (InputMethodManager) 
					getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		mInputMethodManager.hideSoftInputFromWindow(name_edit.getWindowToken(), 0);
		mInputMethodManager.hideSoftInputFromWindow(addr_edit.getWindowToken(), 0);
		mInputMethodManager.hideSoftInputFromWindow(tel_edit.getWindowToken(), 0);
		mInputMethodManager.hideSoftInputFromWindow(con_edit.getWindowToken(), 0);
			favorites_mgr.onKeyBackPress();
		}
	};

	/*
	 * (non-Javadoc)
	 * @see com.autonavi.minimap.ViewDlgInterface#isViewDlgShowing()
	 */
	@Override
	public boolean isViewDlgShowing() {
		/** 界面是否正在显示 */
		return isShowing();
	}

	/*
	 * (non-Javadoc)
	 * @see com.autonavi.minimap.ViewDlgInterface#showViewDlg(android.content.Intent)
	 */
	@Override
	public void showViewDlg(Intent intent) {
		/** 显示界面 */
		favorites_mgr.cur_view_dlg = this;
		// The dialog registers itself as the manager's current dialog before it is shown.
		show(intent);
	}

	/*
	 * (non-Javadoc)
	 * @see com.autonavi.minimap.ViewDlgInterface#dismissViewDlg()
	 */
	@Override
	public void dismissViewDlg() {
		dismiss();
	}
	
	/* (non-Javadoc)
	 * @see com.autonavi.minimap.ViewDlgInterface#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/* (non-Javadoc)
	 * @see com.autonavi.minimap.ViewDlgInterface#GetViewDlgType()
	 */
	@Override
	public String GetViewDlgType() {
		// Identifies this dialog's type to callers using the ViewDlgInterface.
		return "SHOW_FAVORITES_POI_EDIT_VIEW";
	}
}
