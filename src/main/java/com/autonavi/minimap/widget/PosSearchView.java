/*
 * Builds a search bar from an inflated layout: a text field with a search icon, a submit button
 * that doubles as a voice button, and a clear button. Focus on the field opens a drop-down of
 * saved history. Each text change cancels any running suggestion request and, when the field is
 * focused, starts a new one. Its answer comes back through mSuggestHandler and is merged with that
 * history. Submitting empty text opens the speech dialog instead of calling the listener. The
 * public self_call flag is raised while the view writes the field itself, so those writes do not
 * start another request or reopen the history.
 */
package com.autonavi.minimap.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.autonavi.amap.MapStatic;
import com.autonavi.amap.R;
import com.autonavi.minimap.base.HistoryCookie;
import com.autonavi.minimap.layout.CityList;
import com.autonavi.minimap.location.wifilocation.WifiProvider;
import com.autonavi.minimap.protocol.MNAssDataProvider;
import com.autonavi.minimap.protocol.MNNetDataCallBack;
import com.autonavi.minimap.protocol.Requestor;
import com.autonavi.minimap.protocol.Responsor;
import com.autonavi.minimap.protocol.ass.AssInputSuggestionRequestor;
import com.autonavi.minimap.protocol.ass.AssInputSuggestionResponsor;
import com.autonavi.minimap.util.IllegalStringUtil;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;

/**
 * 本地搜索时搜索框显示的View
 */
public class PosSearchView extends RelativeLayout implements View.OnClickListener,
		SuggestHistoryAdapter.OnDropDownItemClickListener,
		RecognizerDialogListener {

	/**
	 * 输入框
	 */
	private AutoCompleteEdit mEditSearch;

	/**
	 * 搜索图标
	 */
	private ImageView mImgSearch;

	/**
	 * 提交按钮
	 */
	private ImageButton mBtnSubmit;

	/**
	 * 搜索框里的清空按钮
	 */
	private ImageButton mBtnSearchClear;
	/**
	 * 搜索布局
	 */
	private RelativeLayout mSearchLayout;
	/**
	 * 搜索过程中事件的监听者
	 */
	private PosSearchViewEventListener mPosSearchViewEventListener = null;
	/**
	 * 搜索引导列表
	 */
	private String[] history_array = null;  //历史记录数组
	/**
	 * Last suggestion list from the server; the handler sets it on a non-empty answer and sets it
	 * back to null on an empty one, after which showInputSuggest shows nothing new.
	 */
	private String[] input_suggest_array = null; //联想字符串数组

	/**
	 * 联想网络请求
	 */
	private MNAssDataProvider net_data_provider;
	
	private Context mContext;
	/**
	 * Wifi定位提供者
	 */
	WifiProvider wifi_provider ;


	/**
	 * 自己更新历史和联想记录(非点击历史和联想记录调用）
	 */
	public boolean self_call = false;

	/**
	 * Key passed to HistoryCookie to choose which saved history list the drop-down reads; callers
	 * may set it to show another list.
	 */
	public String mHistoryCookieTag = HistoryCookie.KeyWord_HistoryCookieTag;
	/**
	 * Both constructors keep the context, fetch the WifiProvider instance and build the children
	 * through addViews.
	 */
	public PosSearchView(Context context) {
		super(context);
		mContext = context;
		wifi_provider = WifiProvider.getInstance(mContext);
		addViews();
	}

	public PosSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		wifi_provider = WifiProvider.getInstance(mContext);
		addViews();
	}


	/**
	 * 执行资源初始化. 
	 */
	private void addViews() {
		//初始化科大讯飞SDK
		iatDialog = new RecognizerDialog(mContext, "appid=YOUR_APP_ID", "mic_res");
        // 设置识别监听器
		iatDialog.setListener(this);
		// The inflated layout is added as this view's one child at wrap-content size, and every
		// control below is looked up in it, so the layout must contain these four ids.
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSearchLayout = (RelativeLayout) layoutInflater.inflate(R.layout.pos_search_view, null);
		mEditSearch = (AutoCompleteEdit) mSearchLayout.findViewById(R.id.search_text);
		mImgSearch = (ImageView) mSearchLayout.findViewById(R.id.search_icon);
		mBtnSubmit = (ImageButton) mSearchLayout.findViewById(R.id.search_submit);
		mBtnSubmit.setOnClickListener(this);
		mBtnSearchClear = (ImageButton) mSearchLayout.findViewById(R.id.search_clear);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(mSearchLayout, rlp);
		// Gaining focus opens the history list and switches to the focused background; losing it
		// cancels any suggestion request and closes the list.
		mEditSearch.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showHistory();
					mSearchLayout.setBackgroundResource(R.drawable.v3_search_bg_focused);
				}else{
					hideHistory();
					mSearchLayout.setBackgroundResource(R.drawable.v3_search_bg);
				}
			}
		});
		mEditSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// Enter on key-down acts like the submit button: empty text opens the voice dialog,
		// otherwise the listener is told to submit.
		mEditSearch.setOnKeyListener(new OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					if(TextUtils.isEmpty(mEditSearch.getText())){
						showIatDialog();
					} else {
						mPosSearchViewEventListener.onSubmitClicked();
					}
					return true;
				} else if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
					   // Back on key-down drops focus, which closes the drop-down through the
					   // focus listener, and the event is consumed.
					   v.clearFocus();
					   return true;
				}
				return false;
			}

		});
		mEditSearch.setTextWatcherEventListener(new AutoCompleteEdit.TextWatcherEventListener() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// do nothing
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// do nothing
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Controls change only on the switch between empty and non-empty: the first typed
				// character hides the icon, gives the submit button its submit image and shows the
				// clear button, and deleting the last one reverses this. The visibility checks
				// skip these resets on every other keystroke.
				if (s.length() > 0 && mImgSearch.getVisibility() == View.VISIBLE) {
					mImgSearch.setVisibility(View.GONE);
					mBtnSubmit.setImageResource(R.drawable.v3_btn_submit);
					mBtnSearchClear.setVisibility(View.VISIBLE);
				} else if (s.length() == 0 && mImgSearch.getVisibility() == View.GONE) {
					mImgSearch.setVisibility(View.VISIBLE);
					mBtnSubmit.setImageResource(R.drawable.v3_btn_voice);
					mBtnSearchClear.setVisibility(View.GONE);
				}
				// The trimmed text picks the branch, so a field holding only spaces counts as
				// empty and shows the history instead of requesting suggestions.
				String search_text = mEditSearch.getText().toString().trim();
				if ("".equals(search_text)) {// 如果是空字符串
					cancelSuggestNetWork();
					// On an empty write made by this view, the flag is cleared here instead of
					// reopening the history.
					if (self_call) {
						self_call = false;
					} else if (mEditSearch.isFocused()) {
						showHistory();
					}
				} else if(IllegalStringUtil.IllegalString(search_text)){
					// Text rejected by IllegalStringUtil only raises an error dialog; no
					// suggestion request is started for it.
					new CustomDialog(mContext).setDlgTitle(R.string.alert_errortip)
					.setMsg(R.string.alter_illegal_string)
					.setPositiveButton(R.string.alert_button_confirm, null).show();
				} else {// 是否进行地址联想
					// Any running request is cancelled before a new one is started, so
					// net_data_provider holds at most one; a request is made only for user edits
					// while the field has focus.
					cancelSuggestNetWork();
					if (!self_call && mEditSearch.isFocused()) 
						startSuggestNetWork();
				}
			}
		});
		mBtnSearchClear.setOnClickListener(this);
	}

	/**
	 * The clear button empties the field, which runs the watcher above and reopens the history
	 * when focused; the submit button behaves as Enter does.
	 */
	@Override
	public void onClick(View v) {
		if (mBtnSearchClear.equals(v)) {
			mEditSearch.setText("");
		} else if (mBtnSubmit.equals(v)) {
			if (TextUtils.isEmpty(this.mEditSearch.getText())) {
				showIatDialog();
			} else {
				mPosSearchViewEventListener.onSubmitClicked();
			}
		}
	}

	/**
	 * Set this before the user can submit, because the button and the Enter key call it directly.
	 */
	public void setPosSearchViewEventListener(PosSearchViewEventListener mPosSearchViewEventListener) {
		this.mPosSearchViewEventListener = mPosSearchViewEventListener;
	}

	/** 显示搜索历史 **/
	private void showHistory() {
        // Reads the history from storage on each call and keeps it in history_array so
        // showInputSuggest can merge it with later suggestions. Here the merge gets null for
        // suggestions plus the current trimmed text. If the merge returns null, the drop-down
        // keeps its current adapter.
        HistoryCookie mHistoryCookie = new HistoryCookie(mContext);
		history_array = mHistoryCookie.getHistoryList(mHistoryCookieTag);
		ArrayList<SuggestHistoryAdapter.SuggestHistoryItem> merged_list = SuggestHistoryAdapter.getMergeTipsItems(
				null, history_array, mEditSearch.getText().toString().trim());
		if (merged_list != null) {
			SuggestHistoryAdapter tips_adapter = new SuggestHistoryAdapter(mContext, merged_list, true);
			tips_adapter.setItemTextColor(mContext.getResources().getColor(R.color.v3_font_white));
			tips_adapter.setDropDownItemClickListener(this);
			mEditSearch.setAdapter(tips_adapter);
			mEditSearch.showDropDown();
		}
	}

	/** 隐藏搜索历史 **/
	private void hideHistory() {
		// Called when the field loses focus; the pending request is cancelled before the list is
		// closed.
		cancelSuggestNetWork();
		mEditSearch.setProvider(null);
		mEditSearch.dismissDropDown();
	}

	/** 显示搜索联想 **/
	private void showInputSuggest() {
		// Shows nothing until a non-empty suggestion answer has been stored; the merge uses the
		// history last read by showHistory, which runs each time the field gains focus.
		try {
			if (input_suggest_array != null) {
				ArrayList<SuggestHistoryAdapter.SuggestHistoryItem> merged_list = SuggestHistoryAdapter
						.getMergeTipsItems(input_suggest_array,
								history_array, mEditSearch.getText()
										.toString().trim());
				if (merged_list != null) {
					SuggestHistoryAdapter tips_adapter = new SuggestHistoryAdapter(mContext, merged_list,
							true);
					tips_adapter.setDropDownItemClickListener(this);
					tips_adapter.setItemTextColor(mContext.getResources().getColor(R.color.v3_font_white));
					mEditSearch.setAdapter(tips_adapter);
					mEditSearch.showDropDown();
				}
			}
		} catch (Exception e) {
		}
	}

	/** Suggest网络请求错误 **/
	public void connectFail() {
	}

	/** 取消Suggest网络请求 **/
	public void cancelSuggestNetWork() {
		// 取消网络请求
		if (net_data_provider != null && net_data_provider.isRunning()
				&& !net_data_provider.isCanceled()) {
			// Only a request that is still running and not yet cancelled is stopped, and only then
			// is the reference dropped; a finished request stays referenced until the next start
			// replaces it.
			if (net_data_provider != null) {
				net_data_provider.cancel();
				net_data_provider = null;
			}
		}
	}

	/** 开始Suggest网络请求 **/
	public void startSuggestNetWork() {
		// Each call builds a fresh requestor and responder for the map rectangle in
		// MapStatic.mMapRect and the trimmed text. It stores the provider so cancelSuggestNetWork
		// can stop it. Exceptions during setup are printed and not rethrown.
		AssInputSuggestionRequestor suggest_requestor = new AssInputSuggestionRequestor();
		AssInputSuggestionResponsor suggest_responsor = new AssInputSuggestionResponsor();
		try {
			suggest_requestor.setGeoobj(MapStatic.mMapRect);
			suggest_requestor.setName(mEditSearch.getText().toString().trim());
			suggest_requestor.getServiceURL();
			net_data_provider = new MNAssDataProvider(mContext);
			net_data_provider.setRequestor(suggest_requestor);
			net_data_provider.setResponseor(suggest_responsor);
			// SuggestCallBack only posts messages, so the list is updated by mSuggestHandler on
			// the thread that created this view, the thread whose looper the no-argument Handler
			// picked up.
			net_data_provider.setNetDataCallBack(new SuggestCallBack());
			net_data_provider.start();
		} catch (Exception e) {
			// 网络访问出错
			e.printStackTrace();
		}
	}
	/**联想依赖网络处理*/
	class SuggestCallBack implements MNNetDataCallBack {

		/**网络请求已取消.**/
		@Override
		public void onNetCanceled(Requestor request) {
		}
		/**网络请求错误.**/
		@Override
		public void onNetDataError(Requestor request,
				Responsor responsor) {
			// Code 1004 marks a failed request; the handler routes it to connectFail.
			Message msg = mSuggestHandler.obtainMessage(
					1004, mContext.getResources().getText(R.string.ic_net_error_tipinfo).toString());
			mSuggestHandler.sendMessage(msg);
		}

		/**网络请求完成.**/
		@Override
		public void onNetDataFinished(Requestor request) {
		}

		/**收到网络响应数据.**/
		@Override
		public void onNetDataReceived(Requestor request,
				Responsor responsor) {
			// Code 1003 carries the responder itself in obj, and the handler casts it back to
			// AssInputSuggestionResponsor, so only that type may be sent with this code.
			Message msg = mSuggestHandler.obtainMessage(
					1003);
			msg.obj = responsor;
			mSuggestHandler.sendMessage(msg);
		}

		/**网络数据进度.**/
		@Override
		public void onNetProcess(Requestor request,
				Responsor responsor, int percent, int compressed) {
		}

	}
	/**异步消息处理*/
	private Handler mSuggestHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1003:
				AssInputSuggestionResponsor responsor = (AssInputSuggestionResponsor) msg.obj;
				final String[] result = responsor.getResults();
				if (result != null && result.length > 0) {
					input_suggest_array = result;
					showInputSuggest();
				} else {
					// An empty answer clears the stored suggestions but leaves the visible list as
					// it was.
					input_suggest_array = null;
				}
				break;
			case 1004:
				connectFail();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 提交点击处理
	 *
	 */
	public interface PosSearchViewEventListener{
		/**
		 * 处理点击事件
		 */
		public abstract void onSubmitClicked();
	}

	/**
	 * Picking an entry's text fills the field without a new request and submits it. It then closes
	 * the list, puts the cursor at the end and drops focus, which also cancels any pending request
	 * through the focus listener.
	 */
	@Override
	public void onTextClick(String text) {
		self_call = true;
		mEditSearch.setText(text);
		self_call = false;
		if (mPosSearchViewEventListener != null) {
			mPosSearchViewEventListener.onSubmitClicked();
		}
		mEditSearch.dismissDropDown();
		mEditSearch.setSelection(text.length());
		mEditSearch.clearFocus();
	}

	/**
	 * Same steps as onTextClick, except that nothing is submitted.
	 */
	@Override
	public void onSelectionClicked(String text) {
		self_call = true;
		mEditSearch.setText(text);
		self_call = false;
		mEditSearch.dismissDropDown();
		mEditSearch.setSelection(text.length());
		mEditSearch.clearFocus();
	}
	//语音搜索
	RecognizerDialog iatDialog;
	private String ttsText;//识别出的文字
	
	/***
	 * 借助讯飞语音SDK,启用语音输入服务
	 */
	public void showIatDialog() {
		// Settings come from the private preferences file named "SharedPreferences": the engine
		// defaults to "poi" and the area is "area=" plus a city name. For example, with
		// MapStatic.cityName null and no stored "CityName", the area becomes "area=" plus
		// CityList's default city.
		SharedPreferences pre = mContext.getSharedPreferences("SharedPreferences",Context.MODE_PRIVATE);
		String iat_engine = pre.getString("iat_engine", "poi");
		String iat_area = "area=";
		if(MapStatic.cityName == null){
			String mCityName = pre.getString("CityName", CityList.getDefaultCityName(mContext));
			iat_area += mCityName;
		} else {
			iat_area += MapStatic.cityName;
		}
		iatDialog.setEngine(iat_engine, iat_area, null);
		// Known values map to the matching SDK rate, with "rate16k" as the default; any other
		// stored value leaves the dialog's rate unchanged.
		String iat_rate = pre.getString("iat_rate", "rate16k");//录音频率
		if (iat_rate.equals("rate8k"))
			iatDialog.setSampleRate(SpeechConfig.RATE.rate8k);
		else if (iat_rate.equals("rate11k"))
			iatDialog.setSampleRate(SpeechConfig.RATE.rate11k);
		else if (iat_rate.equals("rate16k"))
			iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		else if (iat_rate.equals("rate22k"))
			iatDialog.setSampleRate(SpeechConfig.RATE.rate22k);
		iatDialog.show();
	}

	@Override
	public void onEnd(SpeechError arg0) {
	}

	/**
	 * Joins the text of every result in the batch, removes every "。" and trims, so the parts "west
	 * lake" and "。" give "west lake". Only non-empty text is written, with self_call raised so no
	 * suggestion request follows, and the view is then flagged as a voice search. isLast is not
	 * checked, so each batch replaces the field.
	 */
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		StringBuilder ret = new StringBuilder();
		for(RecognizerResult recognizerResult:results){
			ret.append(recognizerResult.text);
		}
		ttsText = ret.toString();
		ttsText = ttsText.replaceAll("。", "");
		ttsText = ttsText.trim();
		if(ttsText.length()>0){
			self_call = true;
			mEditSearch.setText(ttsText);
			mEditSearch.setSelection(ttsText.length());
			self_call = false;
			setVoiceSearch(true);
		}
	}
	
	/**
	 * Within this class only onResults sets it, always to true; callers clear it through
	 * setVoiceSearch.
	 */
	private boolean isVoiceSearch;

	public boolean isVoiceSearch() {
		return isVoiceSearch;
	}

	public void setVoiceSearch(boolean isVoiceSearch) {
		this.isVoiceSearch = isVoiceSearch;
	}
}
