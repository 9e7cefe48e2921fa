/*
 * Fetches a fresh access token from the server and keeps it, with its lifetime and fetch time, in
 * instance fields. getAccessToken reads the stored secret from the "singleton_values" preferences
 * the first time it is needed. It then builds the request URL through MBSNetDataDownload,
 * downloads synchronously with MBSConnection.syncGet, and reads the token and expiry from the XML
 * reply's root attributes. The shared ConnectionManager must already hold a Context, which
 * MBSActivity supplies.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public final class AccessTokenFetcher {
	/**
	 * The secret is cached after the first preference read, so later calls skip the preferences
	 * lookup.
	 */
	String accessIdSecret = null; 
	String accessToken = null;
	/**请求到的access token的有效时间 */
	int expiredSeconds = -1;
	/** 获取到access_token的系统时间*/
	int fetchTime = -1;
	
	public AccessTokenFetcher() {};
	
	public final String getAccessToken() {
		String url = null;
		ConnectionManager connectionManager = ConnectionManagerHolder.connectionManager;
		Context context = connectionManager.getContext();
		if (accessIdSecret == null) {
			SharedPreferences preferences = context.getSharedPreferences("singleton_values", Context.MODE_PRIVATE);
			accessIdSecret = preferences.getString("access_id_secret", null);
		}
		url = MBSNetDataDownload.getAccessTokenUrl(accessIdSecret);
		RequestStatus requestStatus = new RequestStatus();
		
		// A null stream means the network was unusable or no base URL could be resolved; nothing
		// stored is changed in that case.
		InputStream inputStream = new MBSConnection().syncGet(url, requestStatus);
		if (inputStream != null) {
			DocumentBuilder builder = null;
			Document document = null;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				builder = factory.newDocumentBuilder();
				// Any parse or parser-setup error is swallowed and leaves document null, so the
				// method then returns whatever accessToken already held from an earlier call.
				document = builder.parse(inputStream);
				inputStream.close();
			} catch (SAXException exception) {
			} catch (IOException exception) {
			} catch (ParserConfigurationException parserConfigurationException) {
			} catch (FactoryConfigurationError factoryConfigurationError) {
			}
			if (document != null) {
				try {
					Element rootElement = document.getDocumentElement();
					if (rootElement != null) {
						// A non-numeric "expired" makes Integer.valueOf throw; the catch below
						// then clears both the token and the expiry, so a reply without a usable
						// lifetime yields null.
						accessToken = rootElement.getAttribute("value");
						String tempString = rootElement.getAttribute("expired");
						if (tempString != null) {
							expiredSeconds = Integer.valueOf(tempString);
							// Stored in whole seconds, the same unit MBSConnection uses for cache
							// timestamps.
							fetchTime  = (int) (System.currentTimeMillis() / 1000);
						}
					}
				} catch (Exception e) {
					accessToken = null;
					expiredSeconds = -1;
				}
			}
			return accessToken != null ? accessToken : null;
		} else {
			return null;
		}
	}
}
