/*
 * Receives callbacks from the TBT engine through IFrameForTBT and forwards most of them to
 * AutoNaviEngine, skipping the call when no engine was given. Guidance data such as car position,
 * guidance info, lane images and junction enlargement images passes through unchanged. The traffic
 * panel, TMC update, route-destroy and TMC-reroute callbacks have empty bodies and drop their
 * events. netRequestHttp is the one path that also uses the TBT instance: it builds and starts an
 * AutoNaviHttpRequest bound to it, then registers that request with the engine.
 */
package com.autonavi.navi;

import com.autonavi.tbt.AutoNaviHttpRequest;
import com.autonavi.tbt.CarLocation;
import com.autonavi.tbt.DGNaviInfor;
import com.autonavi.tbt.IFrameForTBT;
import com.autonavi.tbt.TBT;

public class FrameForTBT implements IFrameForTBT {

	private AutoNaviEngine autoNaviEngine;
	private TBT m_stTbt;
	/**
	 * Both references are kept as given; a null engine turns the forwarding methods into no-ops.
	 */
	public FrameForTBT(AutoNaviEngine tbtNavi,TBT tbt){
		autoNaviEngine = tbtNavi;
		m_stTbt = tbt;
	}
	public void arriveWay(int id) {
		if (autoNaviEngine!=null) {
			autoNaviEngine.arriveWay(id);
		}
		
	}

	public void carLocationChange(CarLocation carLocation) {
		if (autoNaviEngine!=null) {
			autoNaviEngine.onCarLocationChanged(carLocation);
		}
		
	}

	public void endEmulatorNavi() {
		if (autoNaviEngine!=null) {
			autoNaviEngine.endNavi();
		}
		
	}

	public void hideCross() {
		if (autoNaviEngine!=null) {
			autoNaviEngine.hideRoadEnlargePng();
		}
		
	}

	public void hideLaneInfo() {
		if (autoNaviEngine!=null) {
			autoNaviEngine.hideLaneInfo();
		}
		
	}

	public void hideTrafficPanel() {
		
	}

	public void netRequestHttp(int moudleID,int connectID, int uiAction, String url,
			String head, byte[] postData, int postSize) {
		// The request is started even when the engine is null, and only afterwards handed to the
		// engine.
		AutoNaviHttpRequest autoNaviHttpRequest = new AutoNaviHttpRequest(m_stTbt, moudleID, connectID, uiAction,
				url, head, postData, postSize);
		autoNaviHttpRequest.start();
		if (autoNaviEngine!=null) {
			autoNaviEngine.setAutoNaviHttpRequestObj(autoNaviHttpRequest);
		}
	}

	public void playNaviSound(int iEvent, String engineSoundStr) {
		if (autoNaviEngine!=null) {
			autoNaviEngine.playNaviSound(iEvent, engineSoundStr);
		}
		
	}

	public void reroute() {
		if (autoNaviEngine!=null) {
			autoNaviEngine.reroute();
		}
		
	}

	public void rerouteForTMC() {
	
		
	}

	public void routeDestroy() {

	}

	public void setRequestRouteState(int route) {
		if (autoNaviEngine!=null) {
			autoNaviEngine.requesetNaviPathState(route);
		}
	}

	public void showCross(byte[] pCrossBackBuf, byte[] pCrossArrowBuf,
			int iBackSize, int iArrowSize) {
		if (autoNaviEngine!=null) {
			autoNaviEngine.showRoadEnlargePng(pCrossBackBuf,pCrossArrowBuf,iBackSize,iArrowSize);
		}
		
	}

	public void showLaneInfo(byte[] buffBack, byte[] buffFront) {
		
		if (autoNaviEngine!=null) {
			autoNaviEngine.setLaneInfo(buffBack,buffFront);
		}
	}

	public void showTrafficPanel(int iSize, byte[] panelBuf) {
	}

	public void tmcUpdate() {

	}
	
	public void updateNaviInfor(DGNaviInfor DGNaviInfor) {
		if (autoNaviEngine!=null) {
			autoNaviEngine.updateNaviInfor(DGNaviInfor);
		}
		
	}

}
