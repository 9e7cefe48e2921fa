/*
 * Lists the events and requests the navigation engine raises toward the app: route results and
 * destruction, rerouting, arrival, car position and guidance updates, voice prompts, junction,
 * lane and traffic-panel images, and HTTP requests. The implementer receives raw image bytes and
 * the engine's own codes, and is responsible for displaying or fetching them.
 */
package com.autonavi.tbt;

/**
 * 导航引擎的回调接口: the engine reports routes, guidance, voice and its network needs through it.
 */
public interface IFrameForTBT {
	/** 到达: 0 目的地, 1 途经点 */
	void arriveWay(int type);

	void carLocationChange(CarLocation carLocation);

	void endEmulatorNavi();

	void hideCross();

	void hideLaneInfo();

	void hideTrafficPanel();

	/** The engine asks for a request; the answer goes back through TBT.receiveNetData and setNetRequestState. */
	void netRequestHttp(int moduleId, int connectId, int uiAction, String url, String head, byte[] postData,
			int postSize);

	/** 播放语音: types 2 and 3 are traffic reports */
	void playNaviSound(int type, String text);

	void reroute();

	void rerouteForTMC();

	void routeDestroy();

	/** 1 路径请求成功, else the failure code */
	void setRequestRouteState(int state);

	void showCross(byte[] back, byte[] arrow, int backSize, int arrowSize);

	void showLaneInfo(byte[] back, byte[] front);

	void showTrafficPanel(int size, byte[] panel);

	void tmcUpdate();

	void updateNaviInfor(DGNaviInfor naviInfor);
}
