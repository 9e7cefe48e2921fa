/*
 * Lets a user report wrong shop details through two stacked dialogs and sends the report in the
 * background. showShopPanel stores the shop id statically and opens a panel of choices. Picking
 * one closes the panel and calls createDialog with a correction keyword, which shows an item
 * dialog with an optional text box. Confirming opens a progress dialog and starts SendCorrection,
 * which calls InformationCorrector off the UI thread and then shows a result toast. The static
 * fields are shared by all calls, so only one panel and one progress dialog are tracked at a time.
 */
package com.melridex.amap;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.autonavi.amap.R;
import com.melridex.mbsmap.InformationCorrector;

import java.util.HashMap;

public class CorrectionErrorTools {
	private static final String TAG = "Correction";
	/**
	 * Set each time a report is sent. Each finishing task dismisses whatever dialog is stored here
	 * at that moment, and a later send replaces it.
	 */
	private static ProgressDialog mProgressDialog;
	
	/**
	 * Type code that routes the task to the shop call; any other type value goes to the mall call.
	 */
	public static final int CORRECTIONERROR_SHOP = 1;
	/**
	 * Written by showShopPanel and read by the listener, so the listener must not fire before the
	 * panel has been shown.
	 */
	private static Dialog shopDialog;
	private static String shopId;
	
	public static void showShopPanel(Activity activity, String id) {
		// A null id opens nothing and leaves the previous shopId in place.
		if (null == id) {
			return;
		}
		
		shopId = id;
		
		// All five buttons share one listener that switches on the view id; cancel has no case
		// there, so it only closes the panel.
		HashMap<Integer, View.OnClickListener> action = new HashMap<Integer, View.OnClickListener>();
		action.put(R.id.correction_error_shop_closed, mCorrectionShopErrorListener);
		action.put(R.id.correction_error_shop_name, mCorrectionShopErrorListener);
		action.put(R.id.correction_error_shop_phone, mCorrectionShopErrorListener);
		action.put(R.id.correction_error_shop_logo, mCorrectionShopErrorListener);
		action.put(R.id.correction_error_shop_cancel, mCorrectionShopErrorListener);
		
		shopDialog = CommonUtil.createDialog(activity, R.layout.correction_error_shop, null, action);
		shopDialog.show();
	}
	
	private static android.view.View.OnClickListener mCorrectionShopErrorListener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			shopDialog.dismiss();
			Context ctx = v.getContext();
			switch(v.getId()) {
			case R.id.correction_error_shop_closed:
				// Closed and logo reports carry no text, while name and phone reports ask for the
				// new value with a matching hint.
				createDialog(ctx, CORRECTIONERROR_SHOP, shopId, "destroy", false, null);
				break;
			case R.id.correction_error_shop_name:
				createDialog(ctx, CORRECTIONERROR_SHOP, shopId, "name", true, ctx.getString(R.string.correction_error_item_hint_shop_name));
				break;
			case R.id.correction_error_shop_phone:
				createDialog(ctx, CORRECTIONERROR_SHOP, shopId, "tel", true, ctx.getString(R.string.correction_error_item_hint_shop_phone));
				break;
			case R.id.correction_error_shop_logo:
				createDialog(ctx, CORRECTIONERROR_SHOP, shopId, "logo", false, null);
				break;
			}
		}
	};
	
	/**
	 * The corrtype keyword is passed unchanged to InformationCorrector, and hint is applied only
	 * when needEditText is true.
	 */
	public static void createDialog(final Context ctx, final int type, final String id, final String corrtype, final boolean needEditText, final String hint) {
		final Dialog dialog = new Dialog(ctx, R.style.dialog);
        dialog.setContentView(R.layout.correction_error_item);
        
        final EditText content = ((EditText)dialog.findViewById(R.id.correction_error_item_content));
        if(!needEditText) {
        	content.setVisibility(View.GONE);
        } else {
        	content.setHint(hint);
        	content.setVisibility(View.VISIBLE);
        }
        
        dialog.findViewById(R.id.correction_error_item_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With a text box, OK does nothing and the dialog stays open until the text is
				// non-empty; text made only of spaces counts as non-empty and is sent.
				if(needEditText) {
					String str = content.getText().toString();
					if(!TextUtils.isEmpty(str)) {
						dialog.dismiss();
			        	// The progress dialog is indeterminate and not cancelable, so it stays up
			        	// until onPostExecute dismisses it.
			        	mProgressDialog = ProgressDialog.show(ctx, null, ctx.getResources().getString(R.string.correction_error_item_sendmsg), true, false);
			        	SendCorrection mSendCorrection = new SendCorrection(ctx, type, id, corrtype, str);
			        	mSendCorrection.execute();
					}
				} else {
					dialog.dismiss();
		        	mProgressDialog = ProgressDialog.show(ctx, null, ctx.getResources().getString(R.string.correction_error_item_sendmsg), true, false);
		        	SendCorrection mSendCorrection = new SendCorrection(ctx, type, id, corrtype, null);
		        	mSendCorrection.execute();
				}
			}
		});
		
		dialog.findViewById(R.id.correction_error_item_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * The Integer parameters are ignored; the task is started with no arguments and reads
	 * everything from its fields.
	 */
	static class SendCorrection extends AsyncTask<Integer, Boolean, Boolean> {
		private Context mCtx;
		private int mType;
		private String mId;
		private String mCorrType;
		private String mChange;
		
		public SendCorrection(Context ctx, int type, String id, String corrtype, String change) {
			mCtx = ctx;
			mType = type;
			mId = id;
			mCorrType = corrtype;
			mChange = change;
		}
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			if(mType==CORRECTIONERROR_SHOP) {
				return InformationCorrector.httpStoreInformationCorrect(mId, mCorrType, mChange);
			} else {
				return InformationCorrector.httpMallInformationCorrect(mId, mCorrType, mChange);
			}
		}
		
		@Override
	    protected void onPostExecute(Boolean result) {
			Log.v(TAG, "result=" + result);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			
			if(result) {
			    Toast.makeText(mCtx,mCtx.getString(R.string.correction_error_item_submit_success),Toast.LENGTH_SHORT).show();
			} else {
			    Toast.makeText(mCtx,mCtx.getString(R.string.correction_error_item_submit_failure),Toast.LENGTH_SHORT).show();
			}
	    }
	}
}
