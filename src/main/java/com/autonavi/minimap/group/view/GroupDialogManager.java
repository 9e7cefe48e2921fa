/*
 * Manages a stack of group dialog views layered over the map activity. It keeps the dialog
 * instances and the back-navigation list of view type names in two lists that it borrows from
 * MapActivity, so the activity and this manager see the same contents. showView finds or builds
 * the dialog for a type and may record that type on the type stack. dismissView pops that type and
 * shows the dialog now on top. When the type stack empties, all dialog state is cleared.
 */
package com.autonavi.minimap.group.view;

import android.content.Intent;
import android.widget.FrameLayout;

import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.ViewDlgInterface;

import java.util.ArrayList;

public class GroupDialogManager {
    MapActivity map_activity;

    /**
     * Shared with MapActivity; holds every dialog ever built, and clearAllDlg leaves it intact so
     * later showView calls reuse the same instances.
     */
    private ArrayList<ViewDlgInterface> dlg_stack;
    /**
     * Back-navigation order of type names, last entry on top; only showView calls with need_stack
     * true push to it.
     */
    private ArrayList<String> view_type_stack;
    public ViewDlgInterface cur_view_dlg = null;

    public static final String GROUP_CONTACT_VIEW = "GROUP_CONTACT_VIEW";
    public static final String GROUP_PERSON_VIEW = "GROUP_PERSON_VIEW";
    public static final String GROUP_SHARE_VIEW = "GROUP_SHARE_VIEW";
    public static final String GROUP_V4SHARE_VIEW = "GROUP_V4SHARE_VIEW";

    public GroupDialogManager(MapActivity activity, FrameLayout p) {
        map_activity = activity;
        dlg_stack = map_activity.dlg_stack;
        view_type_stack = map_activity.view_type_stack;
    }

    public boolean isShowing() {
        return cur_view_dlg == null ? false : cur_view_dlg.isViewDlgShowing();
    }

    public boolean isActivited() {
        return cur_view_dlg != null;
    }

    /**
     * Empties the type stack and drops the current dialog but keeps dlg_stack, then sets
     * mFromActivity back to MapActivity.MapFromNote.
     */
    public void clearAllDlg() {
        view_type_stack.clear();
        if (cur_view_dlg != null) {
            cur_view_dlg.dismissViewDlg();
        }
        cur_view_dlg = null;
        map_activity.mFromActivity = MapActivity.MapFromNote;
    }

    public void onKeyBackPress() {
        if (isShowing()) {
            dismissView();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (cur_view_dlg != null) {
            cur_view_dlg.onActivityResult(requestCode, resultCode, data);
            // After forwarding the result, the same dialog is shown again with the returned data.
            cur_view_dlg.showViewDlg(data);
        }
    }

    public void showView(String view_type, Intent data, boolean need_stack) {
        if (checkCanShow(view_type)) {
            // A dialog already in dlg_stack is reused; otherwise initView may build one.
            cur_view_dlg = getExistDlg(view_type);
            if (cur_view_dlg == null) {
                initView(view_type);
            }

            if (cur_view_dlg != null) {
                if (need_stack) {
                    view_type_stack.add(view_type);
                }
                cur_view_dlg.showViewDlg(data);
            }
        }
    }

    /**
     * Only the contact and V4 share types are constructed here; a person or share type gets a
     * dialog only if one already sits in the shared dlg_stack, otherwise cur_view_dlg stays null
     * and nothing is shown.
     */
    private void initView(String name) {
        if ((name == null) || (name.length() == 0)) {
            return;
        }
        if (name.equals(GROUP_CONTACT_VIEW)) {
            cur_view_dlg = new GroupContactView(this);
        } else if (name.equals(GROUP_V4SHARE_VIEW)) {
            cur_view_dlg = new V4GroupShareView(this);
        }
        if (cur_view_dlg != null) {
            dlg_stack.add(cur_view_dlg);
        }
    }

    private boolean checkCanShow(String type) {
        return (GROUP_CONTACT_VIEW.equals(type) || GROUP_PERSON_VIEW.equals(type) || GROUP_SHARE_VIEW.equals(type) || GROUP_V4SHARE_VIEW
                .equals(type));
    }

    /**
     * 关闭Dlg界面
     */
    protected void dismissView() {
        try {
            // Example: with stack [CONTACT, V4SHARE], the V4 share dialog is dismissed, CONTACT
            // becomes top and is reshown with null data; dismissing again empties the stack and
            // clearAllDlg runs.
            int size = view_type_stack.size();
            cur_view_dlg.dismissViewDlg();
            view_type_stack.remove(size - 1);

            size = view_type_stack.size();
            if (size == 0) {
                clearAllDlg();
            } else {
                ViewDlgInterface pre_view_dlg = getExistDlg(view_type_stack.get(size - 1));
                if (pre_view_dlg != null) {
                    cur_view_dlg = pre_view_dlg;
                    cur_view_dlg.showViewDlg(null);
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * 根据Dlg名称获取Dlg界面
     */
    private ViewDlgInterface getExistDlg(String curname) {
        if ((curname == null) || (curname.length() == 0)) {
            return null;
        }
        ViewDlgInterface dlg;
        for (int i = 0; i < dlg_stack.size(); i++) {
            dlg = dlg_stack.get(i);
            if (curname.equals(dlg.GetViewDlgType())) {
                return dlg;
            }
        }
        return null;
    }

}
