/*
 * Extends AutoCompleteTextView for the search box. One TextWatcher, added in the constructor,
 * forwards every text event to whichever TextWatcherEventListener is set, or drops it when none
 * is. showDropDown widens the popup and, through the private popup field, gives its list a custom
 * divider. A tapped row calls back through SuggestHistoryAdapter to fill the box.
 */
package com.autonavi.minimap.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import java.lang.reflect.Field;

/**
 * The search box with a drop-down of history and suggestions. A tapped row of its
 * SuggestHistoryAdapter fills the box; the text changes go to one TextWatcherEventListener.
 */
public class AutoCompleteEdit extends AutoCompleteTextView implements
		SuggestHistoryAdapter.OnDropDownItemClickListener {
	public interface TextWatcherEventListener {
		void beforeTextChanged(CharSequence s, int start, int count, int after);

		void onTextChanged(CharSequence s, int start, int before, int count);

		void afterTextChanged(Editable s);
	}

	private TextWatcherEventListener mTextWatcherEventListener;
	private int mDividerResId = 0;
	private int mHorizontalSupplement = 0;

	public AutoCompleteEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Installed once, so changing the listener later needs no re-registration, and events
		// before any listener is set are ignored.
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (mTextWatcherEventListener != null) {
					mTextWatcherEventListener.beforeTextChanged(s, start, count, after);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (mTextWatcherEventListener != null) {
					mTextWatcherEventListener.onTextChanged(s, start, before, count);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mTextWatcherEventListener != null) {
					mTextWatcherEventListener.afterTextChanged(s);
				}
			}
		});
	}

	public void setTextWatcherEventListener(TextWatcherEventListener listener) {
		// Replaces any earlier listener; null stops the forwarding.
		mTextWatcherEventListener = listener;
	}

	/**
	 * The source of the drop-down's rows; null leaves the box with no drop-down while it is typed
	 * in.
	 */
	public void setProvider(SuggestHistoryAdapter adapter) {
		setAdapter(adapter);
	}

	public void setDropDownBackgroundResourceId(int resId) {
		setDropDownBackgroundResource(resId);
	}

	public void setDropDownDividerResourceId(int resId) {
		mDividerResId = resId;
	}

	/**
	 * Pixels the drop-down is wider than the box.
	 */
	public void setHorizontalSupplement(int px) {
		mHorizontalSupplement = px;
	}

	@Override
	public void showDropDown() {
		if (mHorizontalSupplement != 0 && getWidth() > 0) {
			// Before layout the width is 0 and the popup keeps its default width. Otherwise a 300
			// px box with a supplement of 40 gives a 340 px drop-down.
			setDropDownWidth(getWidth() + mHorizontalSupplement);
		}
		super.showDropDown();
		// The list exists only once the popup is showing, so the divider is set after
		// super.showDropDown.
		ListView list = getDropDownList();
		if (list != null && mDividerResId != 0) {
			list.setDivider(getResources().getDrawable(mDividerResId));
		}
	}

	/**
	 * The drop-down's list, which AutoCompleteTextView keeps to itself; null when it can't be had.
	 */
	private ListView getDropDownList() {
		try {
			// Reads AutoCompleteTextView's private mPopup field. If that field is absent or of
			// another type, the call falls through to null and the default divider stays.
			Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
			popup.setAccessible(true);
			return ((ListPopupWindow) popup.get(this)).getListView();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void onTextClick(String text) {
		// A tap fills the box and closes the list, whereas onSelectionClicked alone leaves the
		// drop-down as it is.
		onSelectionClicked(text);
		dismissDropDown();
	}

	@Override
	public void onSelectionClicked(String text) {
		setText(text);
		// Puts the cursor after the inserted text.
		setSelection(text.length());
	}
}
