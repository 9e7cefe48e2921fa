/*
 * Lists the map layers held in the traffic manager's mLayers and lets the user toggle one by
 * tapping it. Each row shows an icon and a tick, both chosen by comparing the layer's name string
 * with fixed names. The tick state is read from MapActivity's static flags or from the traffic
 * overlay's visibility. A tap dispatches on the same names: it either calls a toggle on
 * MapActivity, flips the traffic overlay and messages the manager, or toggles location sharing.
 * Location sharing first checks for a stored login and opens the login screen if there is none.
 * After a tap, the list is refreshed and the dialog closes. The context must be a MapActivity
 * because the click handler casts it.
 */
package com.autonavi.minimap.traffic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.group.GroupManager;
import com.autonavi.minimap.map.mapinterface.MapView;
import com.autonavi.minimap.sso.v3.GaoDeLoginActivity;
import com.autonavi.minimap.traffic.TrafficManager;

public class LayerDialog extends Dialog {
    private LayerAdapter mLayerAdapter;
    private Context mContext;
    /**
     * Supplies both the layer list and the traffic overlay, and receives message 1000 after the
     * overlay is toggled.
     */
    private TrafficManager mManager;
    /**
     * Receives message 1000 after location sharing is toggled.
     */
    private GroupManager mGroupManager;

    public LayerDialog(Context context, TrafficManager manager,
            GroupManager groupManager, MapView mapview) {
        super(context, R.style.TrafficDialog);
        mContext = context;
        mManager = manager;
        mGroupManager = groupManager;
        mLayerAdapter = new LayerAdapter();
        initLayout();
    }

    @Override // 覆盖父类Dialog中的show()方法
    public void show() {
        super.show(); // 调用父类方法，显示Dialog
        // Ticks come from state that can change while the dialog is hidden, so rebinding on every
        // show keeps them current.
        mLayerAdapter.notifyDataSetChanged(); // 通知adapter数据集改变了
    }

    private void initLayout() {
        setContentView(R.layout.v3_list_dlg);

        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText(mContext.getResources().getString(R.string.bar_layer));

        ListView listview = (ListView) findViewById(R.id.list);
        // The adapter and this listener both index mManager.mLayers by list position, so row order
        // equals the collection's index order.
        listview.setAdapter(mLayerAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Names are matched by exact string equality, so each name here must match the
                // names tested in getView; an unmatched name toggles nothing but still refreshes
                // the list and dismisses the dialog.
                String layerName = mManager.mLayers.valueAt(position);
                if (layerName.equals("卫星视图")) {
                    ((MapActivity) mContext).reverseSatellite();
                } else if (layerName.equals("实时交通")) {
                    ((MapActivity) mContext).reverseTraffic();
                } else if (layerName.equals("收藏的点")) {
                    ((MapActivity) mContext).reverseSaveOverlay();
                } else if (layerName.equals("交通互动图层")) {
                    // Flips the overlay's current visibility, then tells the manager through
                    // message 1000.
                    mManager.getTrafficOverlay().setVisible(
                            !mManager.getTrafficOverlay().isVisible());
                    mManager.sendMessage(mManager
                            .obtainMessage(1000));
                } else if (layerName.equals("位置共享")) {
                    // Location sharing requires a logged-in user; otherwise open the login screen
                    if ("".equals(mContext.getSharedPreferences("sso", 0)
                            .getString("uid", ""))
                            || "".equals(mContext.getSharedPreferences("sso", 0)
                                    .getString("token", ""))) {
                        // Sends the user to the login activity with request code 263 and leaves
                        // the setting unchanged.
                        Intent i = new Intent(((MapActivity) mContext),
                                GaoDeLoginActivity.class);
                        ((MapActivity) mContext).startActivityForResult(i,
                                263);
                        // Returns early, so the list refresh and second dismiss below are skipped
                        // on this path.
                        LayerDialog.this.dismiss();
                        return;
                    }
                    // Reached only when both uid and token in the "sso" preferences are non-empty.
                    onLocationShareClick();
                }
                // Refreshes the list before dismissing, so the ticks are already correct the next
                // time the dialog is shown.
                mLayerAdapter.notifyDataSetChanged();

                LayerDialog.this.dismiss();
            }
        });

        // Applied after setContentView so the window wraps the list's contents.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Public, so the location toggle can also be run outside the click handler. It flips the
     * static flag, saves it synchronously under "locationlayer", and then posts message 1000 to
     * the group manager.
     */
    public void onLocationShareClick() {
        MapActivity.bLocationLayer = !MapActivity.bLocationLayer;
        SharedPreferences p1 = mContext.getSharedPreferences(
                "SharedPreferences", 0);
        SharedPreferences.Editor edit = p1.edit();
        edit.putBoolean("locationlayer", MapActivity.bLocationLayer);
        edit.commit();
        mGroupManager.sendMessage(mGroupManager
                .obtainMessage(1000));
    }

    /**
     * Has no copy of the data; every call reads mManager.mLayers live, so notifyDataSetChanged is
     * enough to show changes.
     */
    public class LayerAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public LayerAdapter() {
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public final int getCount() {
            return mManager.mLayers.size();
        }

        @Override
        public final Object getItem(int position) {
            return mManager.mLayers.valueAt(position);
        }

        @Override
        public final long getItemId(int position) {
            // The position serves as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Uses the holder pattern: a new row is inflated once and its children are cached in
            // its tag; recycled rows reuse that tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.dialog_image_item,
                        null);
                convertView.setSelected(false);
                holder = new ViewHolder();
                holder.imgView = (ImageView) convertView
                        .findViewById(R.id.item_image);
                holder.textView = (TextView) convertView
                        .findViewById(R.id.item_text);
                holder.tickView = (ImageView) convertView
                        .findViewById(R.id.item_tick);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each branch below sets the tick's visibility explicitly, both VISIBLE and GONE,
            // because recycled rows may still show the previous row's tick.
            holder.textView.setText(mManager.mLayers.valueAt(position));
            if (mManager.mLayers.valueAt(position).equals("卫星视图")) {
                holder.imgView.setImageResource(R.drawable.v3_satellite);
                if (MapActivity.bSatellite) {
                    holder.tickView.setVisibility(View.VISIBLE);
                } else {
                    holder.tickView.setVisibility(View.GONE);
                }
            } else if (mManager.mLayers.valueAt(position).equals("实时交通")) {
                holder.imgView.setImageResource(R.drawable.v3_traffic);
                if (MapActivity.bTraffic) {
                    holder.tickView.setVisibility(View.VISIBLE);
                } else {
                    holder.tickView.setVisibility(View.GONE);
                }
            } else if (mManager.mLayers.valueAt(position).equals("收藏的点")) {
                holder.imgView.setImageResource(R.drawable.v3_favorites);
                if (MapActivity.isSaveOverLay) {
                    holder.tickView.setVisibility(View.VISIBLE);
                } else {
                    holder.tickView.setVisibility(View.GONE);
                }
            } else if (mManager.mLayers.valueAt(position).equals("交通互动图层")) {
                holder.imgView.setImageResource(R.drawable.v3_traffic_ugc);
                // This row's state comes from the overlay object itself, not from a MapActivity
                // flag.
                if (mManager.getTrafficOverlay().isVisible()) {
                    holder.tickView.setVisibility(View.VISIBLE);
                } else {
                    holder.tickView.setVisibility(View.GONE);
                }
            } else if (mManager.mLayers.valueAt(position).equals("位置共享")) {
                holder.imgView.setImageResource(R.drawable.v3_location);
                if (MapActivity.bLocationLayer) {
                    holder.tickView.setVisibility(View.VISIBLE);
                } else {
                    holder.tickView.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    /**
     * Caches a row's icon, label and tick views so getView does not search the row again for each
     * bind.
     */
    public static class ViewHolder {
        public ImageView imgView;
        public TextView textView;
        public ImageView tickView;
    }

}
