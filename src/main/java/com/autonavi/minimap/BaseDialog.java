/*
 * Full-screen dialog base that subclasses complete through setView and setData, with an optional
 * popup menu anchored to a footer view. The popup is built lazily on the first showMenu from
 * menu_content and reused after that. dismiss hides the popup before closing the dialog.
 */
package com.autonavi.minimap;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.autonavi.amap.R;

public abstract class BaseDialog extends Dialog {
	private Context mContext;
	protected PopupWindow menu_window; // 下拉菜单
	protected View menu_footer;
	protected View menu_content;

	protected abstract void setView();

	protected abstract void setData();

	public BaseDialog(Context context) {
		super(context, R.style.FullScreenDialog);
		mContext = context;
	}

	public boolean isMenuShowing() {
		return (menu_window == null) ? false : menu_window.isShowing();
	}

	/**
	 * Does nothing until a subclass has set both menu_footer and menu_content. The content is
	 * fixed on the first show, so later changes to menu_content are not picked up.
	 */
	protected void showMenu() {
		if (menu_footer == null || menu_content == null) {
			return;
		}
		if (menu_window == null) {
			menu_window = new PopupWindow(getContext());
			menu_window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			menu_window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			menu_window.setContentView(menu_content);
			menu_window.setOutsideTouchable(true);
			// 可以使用setBackgroundDrawable，也可以直接从xml中指定background
			menu_window.setBackgroundDrawable(new BitmapDrawable(mContext
					.getResources()));
			menu_window.setAnimationStyle(R.style.PopUpMenuBottomAnimation);
		}

		// Anchored bottom-right with a vertical offset of four fifths of the footer height, for
		// example 40 px for a 50 px footer.
		menu_window.showAtLocation(menu_footer, Gravity.BOTTOM | Gravity.RIGHT,
				0, menu_footer.getHeight() * 4 / 5);
	}

	/**
	 * Dismissal is posted to the footer's message queue instead of running directly, so it happens
	 * after the current call returns.
	 */
	protected void hideMenu() {
		if (menu_window != null) {
			menu_footer.post(new Runnable() {
				public void run() {
					menu_window.dismiss();
				}
			});
		}
	}

	@Override
	public void dismiss() {
		hideMenu();
		super.dismiss();
	}
}
