/*
 * Talks to the group location-sharing server: each public request method builds a JSON object
 * tagged with an "ac" action, encrypts phone numbers through mCrypt, and hands the JSON string to
 * a RequestAsyncTask. The task posts it with doRequest on a background thread and checks the
 * reply's errcode. It then dispatches on the echoed "ac" to a parse method that updates the shared
 * mFriendsList, contentList, viewLocation, viewPhone and status. Results reach the caller only
 * through GroupDataCallBack on the UI thread, after which the getters expose the updated state.
 * The uid, token, mobile and friend list come from the longer constructor.
 */
package com.autonavi.minimap.protocol;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.autonavi.amap.R;
import com.autonavi.minimap.group.cache.Friend;
import com.autonavi.minimap.group.cache.FriendsList;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.util.DES;
import com.autonavi.minimap.util.Log;
import com.autonavi.minimap.widget.ProgressDlg;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDataProvider {
	/**
	 * Name of the single form field that carries the JSON request string in every POST made by
	 * doRequest.
	 */
	private final String ENITY = "body";
	private final String URI;
	private String mToken;
	private String mUid;
	private String mMobile;
	private FriendsList mFriendsList;
	private Context mContext;
	/**
	 * Filled by parseAddMobile and parseInviteAgain as alternating phone and content entries, e.g.
	 * two added friends give [tel1, content1, tel2, content2]; cleared at the start of each of
	 * those parses.
	 */
	private ArrayList<String> contentList=new ArrayList<String>();;
	/**
	 * viewLocation, viewPhone and status keep these initial values until a getlocation reply is
	 * parsed; after that they describe the last entry of that reply's data array.
	 */
	private GeoPoint viewLocation = new GeoPoint(-1,-1);
	private String viewPhone="";
	private int status=-1;
	private GroupDataCallBack mCallBack;

	/**
	 * Leaves mUid, mToken, mMobile and mFriendsList null, so with this constructor only
	 * agreeSharing, which takes its identities as arguments, builds its request from arguments
	 * alone.
	 */
	public GroupDataProvider(Context context, GroupDataCallBack callBack) {
		mContext = context;
		mCallBack=callBack;
		String key = mContext.getResources().getString(R.string.sso_key);
		// If DES.getInstance throws, mCrypt stays null and each later encrypt call throws inside
		// the request builders' catch blocks, so the request goes out without the fields from that
		// point on.
		try {
			mCrypt = DES.getInstance(key);
		} catch (Exception e) {

		}
		// URI is final, so the server address is fixed for the lifetime of this provider.
		URI = ConfigerHelper.getInstance(mContext).getGroupUrl();
	}

	public GroupDataProvider(Context context, String uid, String token,
			String telephone, FriendsList friendslist, GroupDataCallBack callBack) {
		mContext = context;
		mUid = uid;
		mToken = token;
		mMobile = telephone;
		mFriendsList = friendslist;
		mCallBack = callBack;
		String key = mContext.getResources().getString(R.string.sso_key);
		try {
			mCrypt = DES.getInstance(key);
		} catch (Exception e) {

		}
		URI = ConfigerHelper.getInstance(mContext).getGroupUrl();
	}
	public ArrayList<String> getContent(){
		return contentList;
	}
	
	public GeoPoint getViewPoint(){
		return viewLocation;
	}
	
	public String getViewPhone(){
		return viewPhone;
	}
	
	public int getStatus(){
		return status;
	}
	/**
	 * Posts entityStr as a form field and returns the parsed JSON reply, or null when the call
	 * fails, the status is not 200, or the body is not valid JSON; it blocks, so it is called from
	 * RequestAsyncTask.doInBackground.
	 */
	public JSONObject doRequest(String entityStr) {
		ConnectivityManager ConnMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ConnMgr.getActiveNetworkInfo();
		String host = null;
		int port = 0;
		Proxy proxy = null;

		// On Wi-Fi the system proxy host and port are read but no Proxy object is made, so the
		// client connects directly; on other networks the default proxy, when one is set, is
		// installed on the client below.
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				host = android.net.Proxy.getHost(mContext);
				port = android.net.Proxy.getPort(mContext);
			} else {
				host = android.net.Proxy.getDefaultHost();
				port = android.net.Proxy.getDefaultPort();
				if (host != null) {
					proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
				}
			}
		}

		InputStream inputstream = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		HttpClient httpClient = null;
		HttpResponse httpresponse = null;
		HttpPost httpPost;
		HttpEntity httpentity = null ;

		HttpParams httpParameters = new BasicHttpParams();
		// Connect and read timeouts are both 30000 ms, so a stalled server turns into a null reply
		// and a network error result.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		httpClient = new DefaultHttpClient(httpParameters);

		if (proxy != null) {
			HttpHost proxyhost = new HttpHost(host, port);
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyhost);
		}

		JSONObject resultObject;

		httpPost = new HttpPost(URI);

		try {
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair(ENITY, entityStr));
			// The JSON goes out URL-encoded as UTF-8 under the body field, not as a raw JSON body.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));

			if (httpClient != null) {
				httpresponse = httpClient.execute(httpPost);

				if (HttpStatus.SC_OK == httpresponse.getStatusLine().getStatusCode()) {
					Log.i("share", "http status " + httpresponse.getStatusLine());

					httpentity = httpresponse.getEntity();
					inputstream = httpentity.getContent();

					int bytedata = -1;
					byte[] buffl = new byte[128];

					// Copies the response in 128-byte chunks until read returns -1, so the whole
					// reply is held in memory before parsing.
					while ((bytedata = inputstream.read(buffl)) > -1) {
						baos.write(buffl, 0, bytedata);
					}

					byte[] result = baos.toByteArray();

					if (result != null) {
						resultObject = new JSONObject(new String(result, "UTF-8"));
						Log.i("share", "result json " + resultObject.toString());
						return resultObject;
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including a JSONException from a non-JSON body, falls through to the
			// final return null.
			e.printStackTrace();
		} finally {
			try {
				if (baos != null)
					baos.close();
			} catch (Exception e) {
			}

			try {
				if (inputstream != null)
					inputstream.close();
			} catch (Exception e) {
			}
		}

		return null;
	}

	/**
	 * Sends the friends to add with the nickname and position; a FriendsList built from the same
	 * array travels with the task so parseAddMobile can fill it in and merge it. That task
	 * constructor leaves mShowPro false, so no progress dialog is shown.
	 */
	public void addFriends(String nickname, int x, int y, JSONArray arry) {
		FriendsList fl = null;
		JSONObject jsObject = new JSONObject();
		try {
			jsObject.put("ac", "addmobilev3");
			jsObject.put("uid", mUid);
			jsObject.put("token", mToken);
			jsObject.put("mobile1", mCrypt.encrypt(mMobile));
			jsObject.put("nick", nickname);
			jsObject.put("x", x);
			jsObject.put("y", y);
			jsObject.put("encr", 1);
			jsObject.put("data", arry);
			
			fl = new FriendsList(arry, mContext);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String entityStr = jsObject.toString();

		RequestAsyncTask asyncTask = new RequestAsyncTask(fl);
		asyncTask.execute(new String[] { entityStr });
	}

	/**
	 * Requests the full friend list; the reply's data array is handed to mFriendsList.parse with
	 * the context and mUid.
	 */
	public void getFriends() {
		JSONObject jsObject = new JSONObject();
		try {
			jsObject.put("ac", "getmobilelistv3");
			jsObject.put("uid", mUid);
			jsObject.put("token", mToken);
			jsObject.put("mobile1", mCrypt.encrypt(mMobile));
			jsObject.put("encr", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String entityStr = jsObject.toString();
		
		// true shows the progress dialog while the request runs; getLocation passes false and
		// shows none.
		RequestAsyncTask asyncTask = new RequestAsyncTask(true);
		asyncTask.execute(new String[] { entityStr });
	}
	/**
	 * The status field carries the invisible argument; the reply updates the friend's uid and
	 * nickname through parseUser.
	 */
	public void switchSharing(String friendphone, int invisible, int GpsX, int GpsY, String nickname) {
		JSONObject jsObject = new JSONObject();

		try {
			jsObject.put("ac", "switch");
			jsObject.put("uid", mUid);
			jsObject.put("token", mToken);
			jsObject.put("mobile1", mCrypt.encrypt(mMobile));
			jsObject.put("mobile2", mCrypt.encrypt(friendphone));
			jsObject.put("x", GpsX);
			jsObject.put("y", GpsY);
			jsObject.put("nick", nickname);
			jsObject.put("encr", 1);
			jsObject.put("status", invisible);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String entityStr = jsObject.toString();
		RequestAsyncTask asyncTask = new RequestAsyncTask(true);
		asyncTask.execute(new String[] { entityStr });
	}

	/**
	 * setSharingRule and setInvisibleRule share parseInvisibleOrRule for their replies, which
	 * copies uid, nickname, invisible, isvalid and rule onto the matching friend.
	 */
	public void setSharingRule(String friendphone, int ruler) {
		JSONObject jsObject = new JSONObject();
		try {
			jsObject.put("ac", "setrule");
			jsObject.put("uid", mUid);
			jsObject.put("token", mToken);
			jsObject.put("mobile1", mCrypt.encrypt(mMobile));
			jsObject.put("mobile2", mCrypt.encrypt(friendphone));
			jsObject.put("rule", ruler);
			jsObject.put("encr", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String entityStr = jsObject.toString();
		RequestAsyncTask asyncTask = new RequestAsyncTask(true);
		asyncTask.execute(new String[] { entityStr });
	}

	public void setInvisibleRule(String friendphone, int ruler) {
		JSONObject jsObject = new JSONObject();
		try {
			jsObject.put("ac", "setinvisible");
			jsObject.put("uid", mUid);
			jsObject.put("token", mToken);
			jsObject.put("mobile1", mCrypt.encrypt(mMobile));
			jsObject.put("mobile2", mCrypt.encrypt(friendphone));
			jsObject.put("invisible", ruler);
			jsObject.put("encr", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String entityStr = jsObject.toString();
		RequestAsyncTask asyncTask = new RequestAsyncTask(true);
		asyncTask.execute(new String[] { entityStr });
	}

	/**
	 * The reply's mobile2 and content are stored in contentList by parseInviteAgain.
	 */
	public void inviteAgin(String nickname, int x, int y, String friendphone) {
		JSONObject jsObject = new JSONObject();

		try {
			jsObject.put("ac", "addagain");
			jsObject.put("uid", mUid);
			jsObject.put("token", mToken);
			jsObject.put("nick", nickname);
			jsObject.put("x", x);
			jsObject.put("y", y);
			jsObject.put("mobile1", mCrypt.encrypt(mMobile));
			jsObject.put("mobile2", mCrypt.encrypt(friendphone));
			jsObject.put("encr", 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String entityStr = jsObject.toString();
		RequestAsyncTask asyncTask = new RequestAsyncTask(true);
		asyncTask.execute(new String[] { entityStr });
	}
	/**
	 * Takes uid and both phone numbers as arguments, sends no token, and ignores the stored mUid
	 * and mMobile; its reply matches no parse branch, so only the callback fires.
	 */
	public void agreeSharing(String uid, String nickname, String telphone, String friendTelphone, String frienUid) {
		JSONObject jsObject = new JSONObject();
		try {
			jsObject.put("ac", "agreemobile");
			jsObject.put("uid", uid);
			jsObject.put("nick", nickname);
			jsObject.put("mobile1", mCrypt.encrypt(telphone));
			jsObject.put("mobile2", mCrypt.encrypt(friendTelphone));
			jsObject.put("uid2", frienUid);
			jsObject.put("encr", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String entityStr = jsObject.toString();
		
		RequestAsyncTask asyncTask = new RequestAsyncTask(true);
		asyncTask.execute(new String[] { entityStr });
	}
	

	/**
	 * Sends both uids, both encrypted numbers and the token; this class changes no local friend
	 * entry for it.
	 */
	public void removeFriend(String moblePhone, String uid) {
		JSONObject jsObject = new JSONObject();
		try {
			jsObject.put("ac", "removemobile");
			jsObject.put("uid", mUid);
			jsObject.put("uid2", uid);
			jsObject.put("mobile1", mCrypt.encrypt(mMobile));
			jsObject.put("mobile2", mCrypt.encrypt(moblePhone));
			jsObject.put("encr", 1);
			jsObject.put("token", mToken);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String entityStr = jsObject.toString();
		RequestAsyncTask asyncTask = new RequestAsyncTask(true);
		asyncTask.execute(new String[] { entityStr });
	}

		
	/**
	 * mobile1 and mobile2 come from the caller rather than mMobile.
	 */
	public void getLocation(String friendUid, String mobile1, String mobile2) {
		JSONObject jsObject = new JSONObject();
		try {
			jsObject.put("ac", "getlocation");
			jsObject.put("uid", mUid);
			jsObject.put("uid2", friendUid);
			jsObject.put("token", mToken);
			jsObject.put("mobile1", mCrypt.encrypt(mobile1));
			jsObject.put("mobile2", mCrypt.encrypt(mobile2));
			jsObject.put("encr", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String entityStr = jsObject.toString();
		
		RequestAsyncTask asyncTask = new RequestAsyncTask(false);
		asyncTask.execute(new String[] { entityStr });
	}

	/**
	 * Entries of fl are looked up by the decrypted mobile2, so fl must already hold every returned
	 * number; a number missing from fl throws inside the loop and only that entry is skipped.
	 */
	private void parseAddMobile(FriendsList fl, JSONArray arr) {
		int num = arr.length();
		contentList.clear();
		for (int i = 0; i < num; i++) {
			JSONObject obj;
			try {
				obj = arr.getJSONObject(i);
				String telephone = mCrypt.decrypt(obj.getString("mobile2"));
				String uid = obj.getString("uid");
				String nickname = obj.getString("nick");
				int isValid = obj.getInt("isvalid");
				String content = obj.optString("content");

				fl.mFriendsMap.get(telephone).mUid = uid;
				fl.mFriendsMap.get(telephone).mNickName = nickname;
				fl.mFriendsMap.get(telephone).mIsValid = isValid;
				
				contentList.add(telephone);
				contentList.add(content);
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Every entry of fl, updated or not, is copied into mFriendsList, replacing any friend
		// with the same phone, and fl.mCount is added to the shared count.
		Iterator<Map.Entry<String, Friend>> ite = fl.mFriendsMap.entrySet().iterator();		
		while (ite.hasNext()) {
			Map.Entry<String, Friend> map = (Map.Entry<String, Friend>) ite.next();			
			mFriendsList.mFriendsMap.put(map.getKey(), map.getValue());
		}
		mFriendsList.mCount+= fl.mCount;
	}

	/**
	 * An empty decrypted number leaves contentList empty, so callers see no entry for this reply.
	 */
	private void parseInviteAgain(JSONObject obj) {
		try {
			contentList.clear();
			String telephone = mCrypt.decrypt(obj.getString("mobile2"));
			if (!telephone.equals("")) {
				contentList.add(telephone);
				contentList.add(obj.getString("content"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only updates a friend already in mFriendsList; an empty decrypted number returns without
	 * change.
	 */
	private void parseUser(JSONObject obj) {
		try {
			String telephone = mCrypt.decrypt(obj.getString("mobile2"));
			if (telephone.equals("")) {
				return;
			}
			mFriendsList.mFriendsMap.get(telephone).mUid = obj.getString("uid");
			mFriendsList.mFriendsMap.get(telephone).mNickName = obj.getString("nick");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void parseInvisibleOrRule( JSONObject obj) {	
		try {
			String telephone = mCrypt.decrypt(obj.getString("mobile2"));
			if (telephone.equals("")) {
				return;				}

			mFriendsList.mFriendsMap.get(telephone).mUid = obj.getString("uid");
			mFriendsList.mFriendsMap.get(telephone).mNickName = obj.getString("nick");
			// invisible and rule use optInt, so a reply without them writes 0, while a missing
			// isvalid throws after uid, nickname and invisible are written and leaves the rule
			// unchanged.
			mFriendsList.mFriendsMap.get(telephone).mIsInvisible=obj.optInt("invisible");
			mFriendsList.mFriendsMap.get(telephone).mIsValid=obj.getInt("isvalid");
			mFriendsList.mFriendsMap.get(telephone).mSharingRule=obj.optInt("rule");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Walks the data array, updating each friend's status, point, uid and last time; the shared
	 * status, viewLocation and viewPhone end up describing the last entry processed.
	 */
	private void parseLocation(JSONObject entityJSon)
	{
        try
        {
            JSONArray arr = entityJSon.getJSONArray("data");
            
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);                

                String telephone = mCrypt.decrypt(obj.getString("mobile2"));
				// An empty decrypted number returns from the whole method, so later entries in the
				// array are not applied.
				if (telephone.equals("")) {
					return;
				}

                status=obj.optInt("status");
				mFriendsList.mFriendsMap.get(telephone).mStatus=status;
				
				// Coordinates are used exactly as the server sends them, with no scaling.
				GeoPoint geoPoint = new GeoPoint(obj.getInt("x"), obj.getInt("y"));

				mFriendsList.mFriendsMap.get(telephone).mUid = obj.getString("uid2");
				mFriendsList.mFriendsMap.get(telephone).mPoint = geoPoint;
				viewLocation=geoPoint;
				viewPhone=telephone;
				mFriendsList.mFriendsMap.get(telephone).mLastTime=obj.getString("lasttime");
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
	}
	
	private void parseRemove(JSONObject obj)
	{
	}
	
	/**
	 * Carried from doInBackground to onPostExecute: errorCode 0 means success, -100 means no reply
	 * or an unreadable one, and other values are the server's errcode with its desc.
	 */
	private class Result {
		int errorCode;
		String errorDesc;

		public Result(int code, String desc) {
			errorCode = code;
			errorDesc = desc;
		}
	}

	/**
	 * Runs doRequest off the UI thread, applies the reply to the provider's shared state in
	 * doInBackground, then reports through mCallBack on the UI thread; each instance is executed
	 * once with one JSON string.
	 */
	public class RequestAsyncTask extends AsyncTask<String, Void, Result> {
		private boolean mIsCanceled = false;
		private ProgressDlg mDialog;
		private boolean mShowPro;
		private FriendsList  friendsList;
		
		public RequestAsyncTask(FriendsList  fl) {
			friendsList = fl;
			
		}
		public RequestAsyncTask(boolean bool) {
			mShowPro=bool;
		}
		@Override
		protected Result doInBackground(String... params) {
			String entityStr = params[0];
			JSONObject jsObject = doRequest(entityStr);
			// A null reply, e.g. after a timeout or a non-200 status, maps to -100 with the
			// localized network error text.
			if (jsObject == null) {
				return new Result(-100,mContext.getString(R.string.sns_network_error_msg));
			}
			if (jsObject != null) {
				int returnCode;

				try {
					// The errcode decides the result: e.g. {"errcode":3,"desc":"busy"} returns
					// Result(3,"busy") without parsing anything, while errcode 0 dispatches on the
					// echoed "ac".
					returnCode = jsObject.getInt("errcode");
					if (returnCode != 0) {						
						String errDesc = jsObject.getString("desc");

						return new Result(returnCode, errDesc);
					} else {
						String retAction = jsObject.getString("ac");

						// The parse methods run on this background thread and write fields that
						// the getters read, so callers should read them after onNetDataSucc.
						if (retAction.equals("addmobilev3")) {
							JSONArray arr = jsObject.getJSONArray("data");
							parseAddMobile( friendsList, arr);
						} else if (retAction.equals("getmobilelistv3")) {
							JSONArray arr = jsObject.getJSONArray("data");
							mFriendsList.parse(arr,mContext, mUid);
						} else if (retAction.equals("switch")) {
							parseUser(jsObject);
						} else if (retAction.equals("setrule")) {
							parseInvisibleOrRule(jsObject);
						} else if (retAction.equals("setinvisible")) {
							parseInvisibleOrRule(jsObject);
						} else if (retAction.equals("getlocation")) {
							parseLocation(jsObject);
						} else if (retAction.equals("remove")) {
							parseRemove(jsObject);
						} else if (retAction.equals("addagain")) {
							// An "ac" matching none of these branches still returns Result(0,"").
							parseInviteAgain(jsObject);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();

					// A missing errcode, desc or ac, or an unreadable data array, is reported like
					// a network failure.
					return new Result(-100,mContext.getString(R.string.sns_network_error_msg));
				}

			}

			return new Result(0,"");
		}

		/**
		 * The dialog is dismissed whether or not it was shown; if the user cancelled it, neither
		 * callback runs, although doInBackground has already updated the shared state.
		 */
		protected void onPostExecute(Result result) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}

			if (!mIsCanceled) {
				if (result.errorCode == 0) {
					if (mCallBack != null)
						mCallBack.onNetDataSucc();
				} else {
					if (mCallBack != null)
						mCallBack.onNetDataError(result.errorCode,
								result.errorDesc);
				}
			}

		}

		protected void onPreExecute() {
			// The dialog is always created, even when mShowPro is false, because onPostExecute
			// calls isShowing on it unconditionally.
			mDialog = new ProgressDlg(mContext, "");
			mDialog.setCancelable(true);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					mIsCanceled = true;
				}
			});
			if (mShowPro)
			{
			mDialog.show();
			}
		}
	}
	/**
	 * Built in both constructors from the sso_key string resource; it encrypts outgoing phone
	 * numbers and decrypts mobile2 in replies, so friend-map keys are plaintext numbers.
	 */
	public DES mCrypt;
	
	/**
	 * Returns the list the constructor received, which the parse methods change in place.
	 */
	public FriendsList getFriendsList()
	{
		return mFriendsList;
	}

}
