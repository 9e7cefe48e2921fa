package com.melridex.mbsmap;

/**
 * This interface is client specific, and help MBSIndoorMapView do something out of its limit.
 * @see com.melridex.mbsmap.MBSIndoorMapView
 */
public interface MBSMapViewHelper {
    /**
     * showPopUp calls this with false.
     */
    void switchPopUpImage(boolean unselect);
    void updateZoomInBtn(boolean enable);
    void updateZoomOutBtn(boolean enable);
    void takeBackFloorSwitcherIfNeeded();
    void setProgressVisible();
    /**
     * Receives false when icons, floor info or floor data fail, and true once a floor is loaded or
     * already current.
     */
    void setProgressInvisible(boolean success);
    /**
     * Receives the current floor name after a floor is shown or reloaded.
     */
    void onMapShow(String floorName);
    void switchToDetailView(String storeId);
    
    /**
     * 道路边线
     */
    int getSideLineStrokeColor();

    /**
     * 道路颜色
     */
    int getSideLineFillColor();
    /**
     * 无店铺边线预留空间边线
     */
    int getEmptyStrokeColor();
    /**
     * 无店铺边线预留空间填充
     */
    int getEmptyFillColor();
    /**
     * 未用区域填充
     */
    int getUnusedFillColor();
    /**
     * 店铺边线
     */
    int getStoreStrokeColor();
    /**
     * 店铺填充
     */
    int getStoreFillColor();
    /**
     * 图标边线
     */
    int getIconStrokeColor();
    /**
     * 图标填充
     */
    int getIconFillColor();
    /**
     * 文字颜色
     */
    int getNameStrokeColor();
    
    /**
     * 最大线宽
     */
    float getMaxStrokeWidth();
    /**
     * 最小线宽
     */
    float getMinStrokeWidth();
}
