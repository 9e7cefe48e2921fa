/*
 * Base for from-to map views that place a header and footer in the map activity's containers and
 * offer a popup menu. A subclass builds header_view and footer_view in setView, sets menu_footer
 * and menu_content if it wants a menu, and fills the views in setData. show() then clears the
 * manager's other headers and footers and attaches its own pair. is_showing backs the
 * ViewDlgInterface queries, and both show and dismiss close an open menu.
 */
package com.autonavi.minimap.fromtoview;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.ViewDlgInterface;
import com.autonavi.minimap.fromtodialog.FromToManager;

public abstract class FromToBaseView implements ViewDlgInterface
{
	protected  MapActivity map_activity = null;
	protected FromToManager from_to_manager;
	public boolean is_showing = false;
	protected String view_dlg_type;
	protected View header_view;
	protected View footer_view;
	protected View view_back_btn;
	protected View menu_footer;
	protected View menu_content;	
	/**
	 * Created on the first showMenu and reused after that.
	 */
	private PopupWindow menu_window;
	// 动画
	protected  Animation hide_content_anim;
	protected  Animation show_content_anim;
	
	public static interface ShowListener 
	{
		public void preShow();
		public void afterShow();
	}
	
	public static interface DismissListener 
	{
		public void preDismiss();
		public void afterDismiss();
	}
	
	public FromToBaseView(FromToManager fromToViewManager)
	{
		from_to_manager = fromToViewManager;
		map_activity = fromToViewManager.map_activity;
		initAnim(map_activity);
		map_activity.resetMapRect();
	}
	
	@Override
	public boolean isViewDlgShowing()
	{
		return isShowing();
	}
	@Override
	public void showViewDlg(Intent intent) {
		// Registers this view as the manager's current one before showing it without animation.
		from_to_manager.cur_view_dlg = this;
		show(null, false, intent);
	} 
	@Override
	public void dismissViewDlg() {
		dismiss(null, false);
	}	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){}
	@Override
	public String GetViewDlgType() {
		return view_dlg_type;
	}
	public boolean isShowing() {
		return is_showing;
	}
	public void revomeMapHeaderFooter()
	{
		if(header_view != null)
		{
			map_activity.mHeaderContainer.removeView(header_view);
		}
		
		if(footer_view != null)
		{
			map_activity.mFooterContainer.removeView(footer_view);
		}
	}
	public void show(ShowListener showListner, final boolean useAnim, Intent intent) 
	{
		// Nothing is attached or marked showing until a subclass has built both views.
		if(header_view == null || footer_view == null)
		{
			return;
		}		
		
		map_activity.removeAlignedViews();
		
		// Other views' headers and footers are removed first, so the containers hold only this
		// view's pair.
		from_to_manager.revomeAllMapHeaderFooter();
		map_activity.mHeaderContainer.addView(header_view);
		map_activity.mFooterContainer.addView(footer_view);
		
		if(menu_window != null && menu_window.isShowing())
		{
			menu_window.dismiss();
		}
		
		is_showing = true;
	}
	
	/**
	 * Marks the view showing and closes the menu without attaching a header or footer.
	 */
	public void show()
	{
		from_to_manager.revomeAllMapHeaderFooter();
		if(menu_window != null && menu_window.isShowing())
		{
			menu_window.dismiss();
		}
		
		is_showing = true;
	}
	
	/**
	 * Only closes the menu and clears the flag; header_view and footer_view stay in their
	 * containers.
	 */
	public void dismiss(DismissListener dismissListener, boolean useAnim) 
	{
		if(menu_window != null && menu_window.isShowing())
		{
			menu_window.dismiss();
		}
		is_showing = false;
	}

	void initAnim(Context context)
	{
		hide_content_anim = AnimationUtils.loadAnimation(context, R.anim.v3_view_out);
	    show_content_anim = AnimationUtils.loadAnimation(context, R.anim.v3_view_in);
	}
	
	protected abstract void setData();
	protected abstract void setView();
	
	public boolean isMenuShowing()
	{
		// Reports false until a menu window exists and both menu views are set.
		return (menu_footer == null || menu_content == null || menu_window == null) ? false : menu_window.isShowing();
	}
	
	protected void showMenu()
	{
		if(menu_footer == null || menu_content == null)
		{
			return;
		}
		
		if(menu_window == null)
		{
			menu_window = new PopupWindow(map_activity);
			menu_window.setWidth(LayoutParams.WRAP_CONTENT);
			menu_window.setHeight(LayoutParams.WRAP_CONTENT);
			menu_window.setContentView(menu_content);
			menu_window.setOutsideTouchable(true);
			menu_window.setBackgroundDrawable(new BitmapDrawable());
		}
			
		// Anchored at the footer's bottom right and lifted by four fifths of the footer's height;
		// a 100 px footer puts the menu 80 px up.
		menu_window.showAtLocation(menu_footer, Gravity.BOTTOM|Gravity.RIGHT, 0, menu_footer.getHeight()*4/5);
	}
	
	protected void hideMenu()
	{
		if(menu_footer == null || menu_content == null || menu_window == null)
		{
			return;
		}
		menu_window.dismiss();
	}
}
