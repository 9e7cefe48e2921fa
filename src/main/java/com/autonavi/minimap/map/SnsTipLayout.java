/*
 * Builds the bubble for a social topic on the map: a main avatar, a row of participant avatars, a
 * title and a snippet, all taken from the item's Topic. setItem inflates the layout into the given
 * container and fills it in, and a tap on the content area is passed to the overlay's item
 * listener. Strings that are null, empty or the literal text "null" count as missing and hide
 * their view.
 */
package com.autonavi.minimap.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.map.mapinterface.MapView;
import com.autonavi.minimap.sns.data.Topic;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.widget.WebImageView;

import java.util.ArrayList;

/**
 * sns 气泡
 */
public class SnsTipLayout extends TipLayout {

    public SnsTipLayout(MapView mapView) {
        super(mapView);
    }
    
    private WebImageView mWebImageView;
    private LinearLayout mPictruesLayout;
    @Override
    public void onClick(View v) {
        // Only the content area reacts, and only when the item, the overlay and the listener are
        // all set.
        if (v.equals(mContent)) {
            if (mItem != null && mOverlay != null 
                    && mOverlay.mOverlayEventListener != null) {
                mOverlay.mOverlayEventListener.onTipItemizedItem(mMapView, mItem);
            } 
        }

    }

    @Override
    public void setItem(TipItemizedOverlay overlay, TipItemizedOverlayItem item, int layoutId, FrameLayout layout) {
        mItem = item;
        mOverlay = overlay;
        LayoutInflater inflater = (LayoutInflater) mMapView.getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(layoutId, layout);
        
        mContent = (LinearLayout) v.findViewById(R.id.sns_tip_layout);
        mContent.setOnClickListener(this);
        mTitle = (TextView) v.findViewById(R.id.sns_item_title);
        mSnippet = (TextView) v.findViewById(R.id.sns_item_snippet);
        mWebImageView = (WebImageView) v.findViewById(R.id.sns_user_icon);
        mPictruesLayout = (LinearLayout) v.findViewById(R.id.picture_layout);
        
        
        // The item must be a ViewGroupItemizedOverlayItem or the cast throws. A null topic leaves
        // every view as inflated.
        final Topic hotTopic = ((ViewGroupItemizedOverlayItem)item).getTopic();
        // Clears any earlier image before a new URL is set.
        mWebImageView.clearBitmap();
        if(hotTopic != null) {
            String picUrl = hotTopic.getPicUrl();
            ArrayList<String> uids = hotTopic.getUids();
            // 默认显示发布话题用户头像
            mWebImageView.setVisibility(View.VISIBLE);
            mPictruesLayout.setVisibility(View.GONE);
            // Main image priority: the topic picture, else the avatar of the first uid at size
            // "s", else the view is hidden.
            if(isValid(picUrl)) {
                mWebImageView.setWebImageURL(picUrl, R.drawable.user_img_bg, 10.0F);
            }
            else if(uids != null && !uids.isEmpty() && isValid(uids.get(0))){
                
                mWebImageView.setWebImageURL(ConfigerHelper.getInstance(mMapView.getContext())
                        .getAvatarUrl(uids.get(0), "s"), R.drawable.user_img_bg, 10.0F);
            }
            else {
                mWebImageView.setVisibility(View.GONE);
            }
            // 显示参与话题的用户头像
            if(uids != null && uids.size() > 1) {
                // This row is shown only when there is more than one uid. Each uid fills the child
                // at its own index, and the remaining children up to index 4 are hidden; for
                // example, with 3 uids, children 0 to 2 show avatars and children 3 and 4 are
                // hidden.
                mPictruesLayout.setVisibility(View.VISIBLE);
                int size = uids.size();
                for(int i=0; i<size; i++) {
                    WebImageView webImageView = (WebImageView) mPictruesLayout.getChildAt(i);
                    webImageView.setVisibility(View.VISIBLE);
                    webImageView.setWebImageURL(ConfigerHelper.getInstance(mMapView.getContext())
                            .getAvatarUrl(uids.get(i), "s"), R.drawable.user_img_bg, 100.0F);
                }
                for(int i=size; i<5; i++) {
                    WebImageView webImageView = (WebImageView) mPictruesLayout.getChildAt(i);
                    webImageView.setVisibility(View.GONE);
                }
            }
            
            String title =  hotTopic.getTitle();
            // A missing title hides the title view. The snippet is also made visible again when it
            // is present.
            if (isValid(title))
                mTitle.setText(title);
            else
                mTitle.setVisibility(View.GONE);
            
            String snippet =  hotTopic.getSnippet();
            if (isValid(snippet)) {
                mSnippet.setVisibility(View.VISIBLE);
                mSnippet.setText(snippet);
            }
            else
                mSnippet.setVisibility(View.GONE);
        }
    }
    /**
     * Treats null, the empty string and the literal string "null" as missing.
     */
    private boolean isValid(String str) {
        return str != null && !str.equals("") && !str.equals("null");
    }

}
