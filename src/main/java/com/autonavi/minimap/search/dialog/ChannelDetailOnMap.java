/*
 * Registers itself with SearchManager as the SHOW_CHANNEL_DETAIL_ON_MAP view type. setData and
 * setView are empty, so it builds no content of its own.
 */
package com.autonavi.minimap.search.dialog;

/**
 * A channel page's POI shown on the map. The POI is put on the map before this view is shown.
 */
public class ChannelDetailOnMap extends BaseView {

    public ChannelDetailOnMap(SearchManager view_manager) {
        super(view_manager);
        view_type = SearchManager.SHOW_CHANNEL_DETAIL_ON_MAP;
    }

    @Override
    protected void setData() {

    }

    @Override
    protected void setView() {

    }

}
