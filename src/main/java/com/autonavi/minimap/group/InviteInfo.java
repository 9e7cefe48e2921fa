/*
 * Holds one invitation (a position, a user id, a nickname and two mobile numbers) and stores it as
 * a single record in the private "invite" preferences file.
 */
package com.autonavi.minimap.group;

import android.content.Context;
import android.content.SharedPreferences;

public class InviteInfo {
	public String uid="";
	public String nick="";
	public int lat;
	public int lon;
	public String inviteMobile = "";
	public String BinviteMobile = "";
	
	public InviteInfo(int la, int lo, String u, String nk, String iMobile, String bMobile ){
		lat=la;
		lon=lo;
		uid=u;
		nick = nk;
		inviteMobile = iMobile;
		BinviteMobile = bMobile;
	}
	
	public void saveInfo(Context mContext){
		SharedPreferences Prefs = mContext.getSharedPreferences("invite", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = Prefs.edit();

		editor.putInt("lat", lat);
		editor.putInt("lon", lon);
		editor.putString("uid", uid);
		editor.putString("nick", nick);
		editor.putString("inviteMobile", inviteMobile);
		editor.putString("BinviteMobile", BinviteMobile);
		// commit writes synchronously, and the fixed keys mean each save overwrites the previously
		// stored invitation.
		editor.commit();
	}
	
	public static InviteInfo getInviteInfo(Context mContext){
		InviteInfo I=null;
		try{
			SharedPreferences Prefs = mContext.getSharedPreferences("invite", Context.MODE_PRIVATE);
			// Missing keys fall back to 0 and empty strings, so an InviteInfo with default values
			// is returned when nothing was saved; null comes back only if reading throws.
			I = new InviteInfo(Prefs.getInt("lat", 0), Prefs.getInt("lon", 0) , Prefs.getString("uid", ""), Prefs.getString("nick", ""), Prefs.getString("inviteMobile", ""), Prefs.getString("BinviteMobile", ""));
		}
		catch(Exception e){}
		return I;
	}
	
		
	
	
}
