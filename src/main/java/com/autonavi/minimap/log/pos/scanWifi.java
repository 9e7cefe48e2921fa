/*
 * Holds a level byte, an ssid string and mac bytes; SetData copies another instance's values into
 * this one and gives the mac array its own copy.
 */
package com.autonavi.minimap.log.pos;

class scanWifi
{
	public byte	level;
	public String ssid;
	public byte[] mac=null;
	
	public void SetData(scanWifi wifi)
	{
		level=wifi.level;
		ssid=wifi.ssid;
		if(wifi.mac!=null)
		{
			mac=new byte[wifi.mac.length];
			for(int k=0;k<wifi.mac.length;k++)
				mac[k]=wifi.mac[k];
		}
	}
}
