package com.autonavi.minimap;

/**
 * @note:消息类型常量
 * @ClassName: MiniHandler
 * 
 */
public class MiniHandler {
	/**收到搜索结果**/
	public static final int OnSearchComplete = 1001;
	/**收到搜索错误**/
	public static final int OnSearchError = 1002;
	/**收到自动填充完毕**/
	public static final int OnSuggestComplete = 1003;
	/**收到自动填充出错**/
	public static final int OnSuggestError = 1004;
	/**收到地址解析接口完毕**/
	public static final int OnGeoComplete = 1005;
	/**收到地址解析接口出错**/
	public static final int OnGeoError = 1006;
	/**收到网络异常**/
	public static final int OnNetError = 1007;
	/**结束后自动填充异常**/
	public static final int OnEndSuggest = 1009;
	/**设置终点信息**/
	public static final int OnSetEndPOI = 1008;
	/**开始线路推荐**/
	public static final int OnStartRout = 1010;
	/**自动填充搜索**/
	public static final int OnSearchPoi = 2000;
	/**设置自定填充搜索PoiList**/
	public static final int OnSetPoi = 2001;
	/**直接请求路径成功*/
	public static final int REQUESTNAVIPATHSUCCESS = 0x11110000;
	/**直接请求路径返回错误*/
	public static final int REQUESTNAVIPATHFAIL = 0x11110001;
}
