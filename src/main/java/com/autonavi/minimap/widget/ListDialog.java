/*
 * Dialog that shows a titled list using a custom style and layout. Its title, adapter and item
 * listeners are passed straight through to the inner views. Each setter keeps the value in a
 * field, which the matching getter returns, and applies it to the ListView or the title TextView
 * found in the constructor.
 */
package com.autonavi.minimap.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.amap.R;

public class ListDialog extends Dialog {
	private TextView tvTitle;
	private ListView listView;
	private ListAdapter adapter;
	private Context context;
	private String dlgTitle;
	private AdapterView.OnItemClickListener onItemClickListener;
	private AdapterView.OnItemLongClickListener onItemLongClickListener;
	
	public ListDialog(Context context){
		super(context, R.style.custom_dlg);
		// setContentView must come before the findViewById calls, which look up the list and title
		// inside this layout.
		setContentView(R.layout.v3_list_dlg);
		this.context=context;
		this.listView = (ListView)this.findViewById(R.id.list);
		this.tvTitle = (TextView)this.findViewById(R.id.title);
	}
	public Adapter getAdapter() {
		return adapter;
	}
	public void setAdapter(ListAdapter adapterTemp){
		this.adapter=adapterTemp;
		listView.setAdapter(this.adapter);
	}	
	public String getDlgTitle() {
		return dlgTitle;
	}
	public void setDlgTitle(String dlgTitle) {
		this.dlgTitle = dlgTitle;
		tvTitle.setText(dlgTitle);
	}	
	public AdapterView.OnItemClickListener getOnClickListener() {
		return onItemClickListener;
	}
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
		this.onItemClickListener=onItemClickListener;
		listView.setOnItemClickListener(this.onItemClickListener);
	}	
	public AdapterView.OnItemLongClickListener getOnItemLongClickListener() {
		return onItemLongClickListener;
	}
	public void setOnItemLongClickListener(
			AdapterView.OnItemLongClickListener onItemLongClickListener) {
		this.onItemLongClickListener = onItemLongClickListener;
		listView.setOnItemLongClickListener(this.onItemLongClickListener);
	}	
	@Override
	public void show() {
		// The window animation is set on every show, before the dialog becomes visible.
		getWindow().setWindowAnimations(R.style.custom_dlg_animation);
		super.show();
	}
}
