package com.autonavi.minimap.sns.snsinterface;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ActionEnumTest {
	@Test
	public void namesItDoesNotKnowFallBackToNone() {
		assertEquals(ActionEnum.trafficlist, ActionEnum.getAction("trafficlist"));
		// MessageCallback switches on the action type it starts with, "", and on the server's ac
		assertEquals(ActionEnum.none, ActionEnum.getAction(""));
		assertEquals(ActionEnum.none, ActionEnum.getAction("3rdpartylogin"));
		assertEquals(ActionEnum.none, ActionEnum.getAction(null));
	}
}
