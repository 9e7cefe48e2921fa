package com.autonavi.minimap.map;

import com.autonavi.minimap.sns.data.Topic;

public class ViewGroupItemizedOverlayItem extends TipItemizedOverlayItem {

    private Topic mTopic;

    private String mTileId = "";
    
    /**
     * Create an item at the specified coordinate.
     */
    public ViewGroupItemizedOverlayItem(final GeoPoint geoPoint) {
        super(geoPoint);
        // Uses the same anchor, 6, as the traffic marker for layer 1040.
        setAnchor(6);
    }

    public void setTopic(final Topic topic) {
        mTopic = topic;

    }
    
    public Topic getTopic() {
        return mTopic;
    }

    /**
     * Set the tile Id.
     */
    public void setTileId(final String tileId) {
        // This value is the key that the overlay uses for contains() and removal.
        mTileId = tileId;
    }

    /**
     * Get the tile id.
     */
    public String getTileId() {
        return mTileId;
    }
}
