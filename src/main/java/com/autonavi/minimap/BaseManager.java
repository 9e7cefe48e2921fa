/*
 * Manages a back stack of map view dialogs shared with MapActivity. dlg_stack holds the created
 * dialogs, and view_type_stack holds the message types in the order they were shown. showView
 * reuses or creates the dialog for a type and may push that type, and onKeyBackPress pops back
 * through the types. backClear empties the type stack and resets the activity's map source, and
 * 100 ms later it removes the map headers and footers and resumes the activity.
 */
package com.autonavi.minimap;

import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;

public abstract class BaseManager 
{
	 public abstract void revomeAllMapHeaderFooter();
	 public abstract boolean containMapType(String msg_type);//是否是该动态地图需要显示的所有msg_type
	 public abstract void initView(String msg_type);
	 public abstract boolean checkCanShow(String msg_type);  //true可以显示该view，false不可以显示
	 
	 public MapActivity map_activity = null;
	 public ViewDlgInterface cur_view_dlg = null;
	 protected int old_map_from_activity_flag = -1; /*进入view后,切换地图源flag的保存，以便回退的时候替换新的mFromActivity*/
	 protected ArrayList<ViewDlgInterface> dlg_stack;
	 protected ArrayList<String> view_type_stack;
	 
	 private Handler handerDelay = new Handler();
	 
	 
	 /**
	  * The stacks are the activity's own list objects, so every change made here is visible to
	  * MapActivity.
	  */
	 public BaseManager(MapActivity tmpMapActivity)
	 {
		 map_activity = tmpMapActivity;
		 dlg_stack = map_activity.dlg_stack;
		 view_type_stack = map_activity.view_type_stack;
	 }
	 
	 public void backClear()
	 {
		 	view_type_stack.clear();
			if(cur_view_dlg != null)
			{
				cur_view_dlg.dismissViewDlg();
				// Header and footer removal and resumeFromView run 100 ms after the dismiss, and
				// only when a dialog was current.
				handerDelay.postDelayed(new Runnable(){
					public void run()
					{
						revomeAllMapHeaderFooter();
						map_activity.resumeFromView();
					}
				}, 100);
			}
			
			cur_view_dlg = null;
			map_activity.mFromActivity = MapActivity.MapFromNote;
	 }
	 
	 public void onKeyBackPress() 
	 {
		 // A hidden current dialog is shown again instead of being popped, so that back press only
		 // restores it.
		 if ((cur_view_dlg != null)&&(!cur_view_dlg.isViewDlgShowing()))
		 {
			 cur_view_dlg.showViewDlg(null);
		 }
		 else 
		 {// 回退到上级地图
				cur_view_dlg.dismissViewDlg();
				int len = view_type_stack.size(); //当前view是否存在 不存在则继续返回至上级view  存在显示
				 // Removes the top type. If the stack becomes empty, backClear runs; otherwise the
				 // dialog for the new top type is shown if it already exists. For example, [A, B]
				 // becomes [A] and A's dialog is shown.
				 view_type_stack.remove(len - 1);   
				len = view_type_stack.size();	
				if(len == 0)
				{
					backClear();
				}
				else
				{
					ViewDlgInterface nextDlg = getExistDlg(view_type_stack.get(len - 1));   
					if(nextDlg != null)
					{
							nextDlg.showViewDlg(null);
					}
				}
		}
	}
	 
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (cur_view_dlg != null)
		{
			cur_view_dlg.onActivityResult(requestCode,resultCode,data);
			cur_view_dlg.showViewDlg(data);
		}
	}
	 
	 /**
	  * mFromActivity is saved only while old_map_from_activity_flag is still -1. After initView,
	  * cur_view_dlg is checked again, so nothing is shown or pushed unless it became non-null.
	  */
	 public void showView(String tmpMsgType, Intent data, boolean bCanStack)
	 {// bCanStack 当前界面类型，是否加到back栈中
		 	if( checkCanShow(tmpMsgType))
		 	{
			 	if(old_map_from_activity_flag == -1)/*进入view changeView前，保存下地图状态*/
					old_map_from_activity_flag = map_activity.mFromActivity;
				
				cur_view_dlg = getExistDlg(tmpMsgType);
				if(cur_view_dlg == null)
				{
					initView(tmpMsgType);
				}
				
				if(cur_view_dlg != null)
				{	
					if(bCanStack) //为false时不加入到回退栈中
						view_type_stack.add(tmpMsgType);
					cur_view_dlg.showViewDlg(data);
				}
		 	}
	 }
	 
	 /**
	  * Linear search by GetViewDlgType that returns the first match. Null or empty types return
	  * null without searching.
	  */
	 protected ViewDlgInterface getExistDlg(String msg_type)
		{
			if(msg_type == null || msg_type.length() == 0)
				return null;
			
			for(int i = 0; i < dlg_stack.size(); i ++)
			{
				ViewDlgInterface tmp = dlg_stack.get(i);
				if(msg_type.equals(tmp.GetViewDlgType()))
				{
					return tmp;
				}
			}
			
			return null;
		}
}
