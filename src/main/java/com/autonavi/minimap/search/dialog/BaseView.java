/*
 * Base for search screens that live inside the map activity rather than in a dialog. Showing one
 * puts its header and footer views into the activity's header and footer containers, and an
 * optional popup menu is anchored to menu_footer. Subclasses supply those views and implement
 * setView and setData, which refresh calls in that order. showViewDlg registers the view as the
 * search manager's current one before showing it, and is_showing changes only when both header and
 * footer views exist.
 */
package com.autonavi.minimap.search.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.ViewDlgInterface;
import com.autonavi.minimap.location.wifilocation.WifiProvider;

public abstract class BaseView implements ViewDlgInterface {

    protected MapActivity map_activity = null;

    protected SearchManager search_manager;

    protected FrameLayout parent_view;

    protected View header_view;

    protected View content_view;

    protected View footer_view;

    protected View menu_content;

    protected View menu_footer;

    protected View menu_layout;

    private PopupWindow menu_window;

    protected String view_type;

    /**
     * Set by show and cleared by dismiss, but only when both header_view and footer_view are
     * non-null.
     */
    private boolean is_showing = false;

    private boolean is_menu_showing = false;

    private Animation hide_content_anim;

    private Animation show_content_anim;

    public WifiProvider wifi_provider;

    /**
     * Takes the activity and root view from the manager, so the manager's fields must be set
     * before any view is built; the content animations are loaded here too.
     */
    public BaseView(SearchManager view_manager) {
        search_manager = view_manager;

        map_activity = view_manager.map_activity;
        initAnim(map_activity);

        parent_view = view_manager.root_view;
    }

    public String getViewType() {

        return view_type;
    }

    abstract protected void setData();

    abstract protected void setView();

    /**
     * Runs setView before setData so the data step can fill the views the first step built; the
     * search-list type also has its content view made visible first.
     */
    public void refresh() {
        if (view_type == "SHOW_SEARCH_LIST_VIEW") {
            content_view.setVisibility(View.VISIBLE);
        }
        setView();
        setData();
    }

    public boolean isShowing() {
        return is_showing;
    }

    /**
     * Returns true no matter what is_showing holds; isShowing gives the tracked state.
     */
    public boolean isViewDlgShowing() {
        return true;
    }

    /**
     * Registers this view as the manager's current view dialog, then shows it without a listener
     * or animation; the base show does not read the intent.
     */
    public void showViewDlg(Intent intent) {
        search_manager.cur_view_dlg = this;
        show(null, false, intent);

    }

    public void dismissViewDlg() {
        dismiss(null, false);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public String GetViewDlgType() {
        return view_type;
    }

    public interface ShowListener {

        public void preShow();

        public void afterShow();

    }

    public interface DismissListener {

        public void preDismiss();

        public void afterDismiss();

    }

    /**
     * Removes only this view's own header and footer from the activity containers, skipping any
     * that are null.
     */
    public void revomeMapHeaderFooter() {
        if (header_view != null) {
            map_activity.mHeaderContainer.removeView(header_view);
        }
        if (footer_view != null) {
            map_activity.mFooterContainer.removeView(footer_view);
        }
    }

    /**
     * Does nothing unless both header and footer exist. Otherwise it clears the activity's aligned
     * views and calls the manager's revomeAllMapHeaderFooter before adding its own bars, and
     * closes an open menu. The listener and useAnim arguments are not read here.
     */
    public void show(ShowListener shownListner, boolean useAnim, Intent intent) {
        if (header_view != null && footer_view != null) {
            map_activity.removeAlignedViews();

            search_manager.revomeAllMapHeaderFooter();
            map_activity.mHeaderContainer.addView(header_view);
            map_activity.mFooterContainer.addView(footer_view);
            if (menu_window != null && menu_window.isShowing()) {
                menu_window.dismiss();
            }
            is_showing = true;
        }
    }

    /**
     * Only closes the menu and clears is_showing; the header and footer stay in the containers
     * until revomeMapHeaderFooter runs.
     */
    public void dismiss(DismissListener dismissListener, boolean useAnim) {
        if (header_view != null && footer_view != null) {
            if (menu_window != null && menu_window.isShowing()) {
                menu_window.dismiss();
            }
            is_showing = false;
        }
    }

    void initAnim(Context context) {
        hide_content_anim = AnimationUtils.loadAnimation(context,
                R.anim.v3_view_out);
        show_content_anim = AnimationUtils.loadAnimation(context,
                R.anim.v3_view_in);
    }

    /**
     * Reports false unless the menu footer, the menu content and the popup all exist.
     */
    public boolean isMenuShowing() {
        if (menu_footer != null && menu_content != null && menu_window != null) {
            return menu_window.isShowing();
        }
        return false;
    }

    /**
     * Builds the popup on first use and reuses it afterwards. It is placed at the bottom-right,
     * with the y offset set to menu_footer's current height so the popup sits above the footer.
     */
    protected void showMenu() {
        if (menu_footer != null && menu_content != null) {
            if (menu_window == null) {
                menu_window = new PopupWindow(map_activity);
                menu_window.setWidth(LayoutParams.WRAP_CONTENT);
                menu_window.setHeight(LayoutParams.WRAP_CONTENT);
                menu_window.setContentView(menu_content);
                menu_window.setOutsideTouchable(true);
                menu_window.setBackgroundDrawable(new BitmapDrawable());
            }
            menu_window.showAtLocation(menu_footer, Gravity.BOTTOM
                    | Gravity.RIGHT, 0, menu_footer.getHeight());
        }
    }

    /**
     * Does nothing before the popup has been created.
     */
    protected void hideMenu() {
        if (menu_footer != null && menu_content != null && menu_window != null) {
            menu_window.dismiss();
        }
    }

}
