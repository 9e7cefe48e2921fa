/*
 * Map-mode channel view with no header, footer or data of its own, so the base show leaves the
 * containers and is_showing alone. Showing it registers it with the search manager, then turns the
 * point overlay on and clears POIs.
 */
package com.autonavi.minimap.search.dialog;

import android.content.Intent;

public class ChannelOnMap extends BaseView {

    public ChannelOnMap(SearchManager view_manager) {
        super(view_manager);
        view_type = SearchManager.SHOW_CHANNEL_ON_MAP;
    }

    @Override
    protected void setData() {

    }

    @Override
    protected void setView() {

    }

    @Override
    public void showViewDlg(Intent intent) {
        super.showViewDlg(intent);
        map_activity.showPointOverlay(true);
        map_activity.clearPoi();
    }

}
