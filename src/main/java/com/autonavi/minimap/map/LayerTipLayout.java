/*
 * Fills a tip popup for a PointOverlayItem and routes clicks on its parts to the parent overlay's
 * listeners. setItem must run first: it stores the item and overlay, inflates one of two layouts
 * and makes this class the click listener on whichever parts that layout has.
 */
package com.autonavi.minimap.map;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.map.mapinterface.MapView;
import com.autonavi.minimap.widget.WebImageView;

public class LayerTipLayout extends TipLayout {
    private View mView;
    private WebImageView mWebImageView;
    private ImageButton mRound;
    private ImageButton mRoute;
    private PointOverlayItem mItem;
    
    public LayerTipLayout(MapView mapView) {
    	super(mapView);
    }
    
    /**
     * Content clicks go to mOverlayEventListener, and round and route buttons go to
     * mOverlayDetailsEventListener; with no item, overlay or listener the click is ignored.
     */
    @Override
    public void onClick(View v) {
		if (v.getId() == R.id.tip_content || v.getId() == R.id.poly_content){
			if (mItem != null && mOverlay != null && mOverlay.mOverlayEventListener != null){
				mOverlay.mOverlayEventListener.onTipItemizedItem(mMapView, mItem);
				return;
			}
		}else if (v.getId() == R.id.tip_round){
			if (mItem != null && mOverlay != null && mOverlay.mOverlayDetailsEventListener != null){
				mOverlay.mOverlayDetailsEventListener.onRoundTipClicked(mMapView, mItem);
				return;
			}
		}else if ( v.getId() == R.id.tip_route){
			if (mItem != null && mOverlay != null && mOverlay.mOverlayDetailsEventListener != null){
				mOverlay.mOverlayDetailsEventListener.onRouteTipClicked(mMapView, mItem);
				return;
			}
		}
    }
    
    @Override
    public void setItem(TipItemizedOverlay parent, TipItemizedOverlayItem item,int layoutId,FrameLayout layout) {
		// The cast requires the item to be a PointOverlayItem.
		mItem = (PointOverlayItem) item;
		mOverlay = parent;
	    String content = item.getTipContent();
	    String tip_snippet = item.getSnippet();
	    
	    LayoutInflater inflater = (LayoutInflater) mMapView.getContext().getSystemService("layout_inflater");
	    
	    View v = null;
		// Only a non-poly topic on a type-0 parent uses the built-in overlay_tip layout with round
		// and route buttons; anything else uses the caller's layoutId and its poly_content view.
		if (mItem.mTopic.mIsPoly == 0 && parent.mType == 0){
			v = inflater.inflate(R.layout.overlay_tip, layout);
		}else{
			v = inflater.inflate(layoutId, layout);
		}
		mTitle = (TextView) v.findViewById(R.id.tip_item_title);
		mSnippet = (TextView) v.findViewById(R.id.tip_item_snippet);
		ImageView tip_icon = (ImageView) v.findViewById(R.id.tip_item_icon); 
		if (tip_icon != null)
			tip_icon.setVisibility(View.GONE);
		
		if (tip_snippet == null || tip_snippet.equals("")) {
			mSnippet.setVisibility(View.GONE);
		} else {
			mSnippet.setText(tip_snippet);
		}
		if (mItem.mTopic.mIsPoly == 0 && parent.mType == 0) {
			mRound = (ImageButton) v.findViewById(R.id.tip_round);
			mRound.setOnClickListener(this);
			mRoute = (ImageButton) v.findViewById(R.id.tip_route);
			mRoute.setOnClickListener(this);
			
			mContent = (LinearLayout) v.findViewById(R.id.tip_content);
			mContent.setOnClickListener(this);
		}else {
			mView = (View) v.findViewById(R.id.poly_content);
			mView.setOnClickListener(this);
		}
		// The title is the tip content when it is non-null and the topic's mUname is empty, else
		// the topic's mContent when that is non-empty, else the tip content again. So a topic with
		// both an mUname and an mContent shows mContent.
		if (content != null && mItem.mTopic.mUname.equals("")) {
			mTitle.setText(content);
		} else if (!"".equals(mItem.mTopic.mContent)){
			mTitle.setText(mItem.mTopic.mContent);
		}else{
			mTitle.setText(content);
		}
		mWebImageView = (WebImageView) v.findViewById(R.id.poly_pictrue);
		// A non-empty uImg is loaded into the image view with R.drawable.img as placeholder;
		// otherwise the view is hidden if the layout has one.
		if (!mItem.mTopic.uImg.equals("")) { 
			mWebImageView.setWebImageURL(mItem.mTopic.uImg, R.drawable.img, 0);
		} else {
			if (mWebImageView != null) {
				mWebImageView.setVisibility(View.GONE);
			}
		}
	}
}
