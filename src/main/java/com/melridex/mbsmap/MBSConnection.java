/*
 * Performs map data requests against the server in two ways. asyncGet checks an on-disk cache file
 * and its times in FileTimeDbHelper. If the file is fresh, it is passed to callbackListener in the
 * form set by returnType; otherwise the partial URL goes to a MapLoadTask, which uses
 * resolveRequestUrl and dispatchCachedFile from here. syncGet, syncGetBoolean and syncGetString
 * instead build the full URL from ConnectionManager's base URL and fetch on the calling thread,
 * with requestStream renewing the token or retrying after a 400 reply. Tag, return type, timeout
 * and server-time settings must be set before asyncGet reads them.
 */
package com.melridex.mbsmap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MBSConnection {
	/** 使用回调的处理的类实例 */
	MBSConnectionAsycCallbackListener callbackListener = null;
	/** 使用标签来区分不同的请求 */
	String tag = null;
	/**
	 * When set, the encoded cache name becomes a directory and this name the file inside it.
	 */
	private String pageFileName = null;
	/**
	 * Never changed in this class, so every partial URL containing '?' gets the token parameter
	 * appended.
	 */
	private boolean useAccessToken = true;
	/** 当前的请求是否需要和服务器的时间进行比较 */
	boolean checkServerTime = false;
	/** 当前的请求是否需要使用缓存功能 */
	boolean useCache = true;
	/** 当前请求的回调返回数据类型，@see MBSConnectionAsycCallbackListener 接口 */
	int returnType = 0;
	/** 缓存文件的有效时间（秒） */
	int cacheTimeOut = 0;
	/** 当前的异步请求的数目 */
	int requestCount = 0;
	/**服务器最后一次更新数据的时间**/
	int serverTime = 0;
	/**缓存数据库的帮助类*/
	private FileTimeDbHelper cacheDb = null;

	/**
	 * asyncGet, resolveRequestUrl and dispatchCachedFile all call the listener without a null
	 * check, so the no-argument constructor suits only the synchronous methods.
	 */
	public MBSConnection(MBSConnectionAsycCallbackListener delegate) {
		this.callbackListener = delegate;
	}

	public MBSConnection() {		
	}

	/**
	 * Makes up to seven attempts, sleeping i*i*200 ms before each one (200, 800, 1800 … 9800 ms),
	 * about 28 s in total if every attempt is retried. Retrying continues only while the reply is
	 * HTTP 400 with error code 400001; any other status or code ends the loop, and that attempt's
	 * stream is returned.
	 */
	private static InputStream fetchWithRetry(String url, RequestStatus status) throws IOException, InterruptedException, ParserConfigurationException,
	SAXException{
		String errorCode;
		InputStream inputStream = null;
		
		for (int i = 1; i < 8; i++) {
			Thread.sleep(i * i * 200);
			inputStream = MapHelper.fetchUrl(url, status);
			if (status.httpCode == 400) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(inputStream);
				
				errorCode = MapHelper.getErrorCode(document);
				if (errorCode.equals("400001")) {
				} else {
					break;
				}
			} else {
				break;
			}
		}
		return inputStream;
	}

	/**
	 * Returns null when the network is unusable or no base URL can be resolved, otherwise the base
	 * URL plus partialUrl. For a partial URL containing '?', the encoded token parameter name is
	 * added with MBSNetDataDownload.getServerUrl() as its value. It goes directly after a trailing
	 * '?', else after '&', so "floors?id=3" becomes "…floors?id=3&<name>=<value>". A null from
	 * getServerUrl makes the whole result null.
	 */
	private String buildUrl (String partialUrl) {
		String url = null;
		ConnectionManager connectionManager = ConnectionManagerHolder.connectionManager;
		if (!connectionManager.isNetworkUsable()) {
			return null;
		} else {
			String base_url = connectionManager.getBaseUrl();
			if (base_url == null) {
				base_url = connectionManager.resolveBaseUrl();
				if (base_url == null) {
					return null;
				}
			}
			url = new StringBuilder(base_url).append(partialUrl).toString();
			if (useAccessToken) {
				if (partialUrl.contains("?")) {
					base_url = MBSNetDataDownload.getServerUrl();
					if (base_url != null) {
						if (partialUrl.endsWith("?")) {
							url = new StringBuilder(url).append(
									Base64Codec.decode("YWNjZXNzX3Rva2Vu")).append("=").append(base_url).toString();
						} else {
							url = new StringBuilder(url).append("&").append(
									Base64Codec.decode("YWNjZXNzX3Rva2Vu")).append("=").append(base_url).toString();
						}
					} else {
						url = null;
					}
				}
			}
		}
		return url;
	}
	
	/** 若保存失败，返回值为false；若保存成功，返回值为true **/
	boolean saveTimestamp(String url, int localFileTime)
	{
		// The database helper is created lazily and shared with saveCacheEntry and asyncGet; any
		// exception from the save turns into false.
		boolean result = true;
		
		if (cacheDb == null) {
			ConnectionManager connectionManager = ConnectionManagerHolder.connectionManager;
			cacheDb = new FileTimeDbHelper(connectionManager.getContext());
		}
		if(cacheDb != null) {
			try {
				cacheDb.saveLocalTime(url, localFileTime);
			} catch (Exception e) {
				result = false;
			}
		}
		return result;		
	}
	
	/** 若保存失败，返回值为false；若保存成功，返回值为true **/
	final boolean saveCacheEntry(String url, int localFileTime, int serverFileTime)
	{
		// A null url returns false without touching the database. The server time is stored with
		// the local time so that asyncGet, with checkServerTime on, can send it back as ts.
		boolean result = false;
		
		if (url != null) {
			result = true;
			if (cacheDb == null) {
				ConnectionManager connectionManager = ConnectionManagerHolder.connectionManager;
				cacheDb = new FileTimeDbHelper(connectionManager.getContext());
			}
			if(cacheDb != null) {
				try {
					cacheDb.saveTimes(url, localFileTime, serverFileTime);
				} catch (Exception e) {
					result = false;
				}
			}
		}		
		return result;
	}
	
	/** 
	 * 获得InputStream，返回null代表获取InputStream未成功
	 * @param url 请求的服务器地址
	 * @param status 请求的状态信息
	 * **/
	final InputStream requestStream(String url, RequestStatus status) {
		String errorCode = null;
		// A 200 reply returns the stream as it is. A 400 reply is parsed for an error code: 801002
		// fetches a new token through AccessTokenHolder, rewrites the URL and fetches once more,
		// and 400001 hands over to fetchWithRetry. Parse and I/O errors give null.
		InputStream inputStream = MapHelper.fetchUrl(url, status);
		
		if (status != null) {
			if (status.httpCode == 200) {
			} else if (status.httpCode == 400) {
				try {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document =  builder.parse(inputStream);
					errorCode = MapHelper.getErrorCode(document);
					inputStream.close();
					if (errorCode != null) {
						if (errorCode.equals("801002")) {
							errorCode = AccessTokenHolder.accessTokenFetcher.getAccessToken();
							if (errorCode != null) {
								// Everything from the token parameter name onward is replaced by
								// name=newToken, so "…?id=3&<name>=old" becomes
								// "…?id=3&<name>=new"; this relies on the token being the last
								// parameter, as buildUrl and resolveRequestUrl append it.
								int optIndex = url.indexOf(Base64Codec.decode("YWNjZXNzX3Rva2Vu"));
								url = new StringBuilder(url.substring(0, optIndex)).append(
										Base64Codec.decode("YWNjZXNzX3Rva2Vu")).append("=").append(errorCode).toString();
								RequestStatus status1 = new RequestStatus();
								inputStream = MapHelper.fetchUrl(url, status1);
								// The retry's status is copied into the caller's object, so the
								// caller sees the code of the request that was actually used.
								status.httpCode = status1.httpCode;
								status.idmts = status1.idmts;
								// A non-200 retry closes and discards its stream, so the caller
								// gets null together with the retry's code.
								if (status1.httpCode != 200) {
									if (inputStream != null) {
										inputStream.close();
									}
									inputStream = null;
								}
							}
						} else if (errorCode.equals("400001")) {
							try {
								inputStream = fetchWithRetry(url, status);
							} catch (InterruptedException interruptedException) {
								inputStream = null;
							} catch (FactoryConfigurationError fConfigurationError) {
								inputStream = null;
							}
						}
					}
				} catch (SAXException exception) {
					inputStream = null;
				}catch (IOException exception) {
					inputStream = null;
				} catch (ParserConfigurationException parserConfigurationException) {
					inputStream = null;
				}
			} else {
				
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException exception) {
						return null;
					}
				}
				// 根据返回的状态码信息进行具体的操作
				switch (status.httpCode) {
				case 404:
				case 401:
				case 40302:
				case 403:
				case 500:
				case 502:
				case 503:								
					inputStream = null;
					break;
				default:
					break;
				}
			}
		}
		return inputStream;
	}

	/**
	 * Builds the URL the same way as buildUrl, but each failure first sends the cached file for
	 * partialUrl to the listener, or onFailure if there is none. A null partialUrl reports
	 * onFailure at once. A non-null result means a network request should go ahead.
	 */
	final String resolveRequestUrl(String partialUrl) {
		String outerUrl = null;
		String absolutePath = null;
		if (partialUrl == null) {
			callbackListener.onFailure(tag);
			return null;
		} else {
			absolutePath = getCacheFilePath(partialUrl);
		}
		ConnectionManager connectionManager = ConnectionManagerHolder.connectionManager;
		if (!connectionManager.isNetworkUsable()) {
			dispatchCachedFile(absolutePath);
			return null;
		} else {
			String base_url = connectionManager.getBaseUrl();
			if (base_url == null) {
				base_url = connectionManager.resolveBaseUrl();
				if (base_url == null) {
					dispatchCachedFile(absolutePath);
					return null;
				}
			}
			outerUrl = new StringBuilder(base_url).append(partialUrl).toString();
			if (useAccessToken) {
				if (partialUrl.contains("?")) {
					base_url = MBSNetDataDownload.getServerUrl();
					if (base_url != null) {
						if (partialUrl.endsWith("?")) {
							outerUrl = new StringBuilder(outerUrl).append(
									Base64Codec.decode("YWNjZXNzX3Rva2Vu")).append("=").append(base_url).toString();
						} else {
							outerUrl = new StringBuilder(outerUrl).append("&").append(
									Base64Codec.decode("YWNjZXNzX3Rva2Vu")).append("=").append(base_url).toString();
						}
					} else {
						outerUrl = null;
						dispatchCachedFile(absolutePath);
					}
				}
			}
			return outerUrl;
		}
	}

	/**
	 * returnType picks the callback: 0 parses the file and passes the Document, 1 opens a
	 * FileInputStream the listener must close, 2 passes the path and 3 only the tag. Type 4 is
	 * accepted by setReturnType but delivers nothing. Any exception deletes the cache file so it
	 * is not served again, then reports failure.
	 */
	final void dispatchCachedFile(String absolutePath) {
		File cacheFile = null;
		
		cacheFile = new File(absolutePath);
		if (!cacheFile.exists()) {
			callbackListener.onFailure(tag);
		} else {
			try {				
				switch (returnType) {
				case 0:
				{
					DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
					DocumentBuilder documentBuilder = dfactory.newDocumentBuilder();
					if (documentBuilder != null)
					{
						Document doc = documentBuilder.parse(cacheFile);
						if (doc != null)
						{
							callbackListener.onSuccess(doc, tag);
						}
					}
				}
					break;
				case 1:
				{
					InputStream inputStream = new FileInputStream(cacheFile);
					callbackListener.onSuccess(inputStream, tag);
				}
					break;
				case 2:
					callbackListener.onSuccess(absolutePath, tag);
					break;
				case 3:
					callbackListener.onSuccess(tag);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				cacheFile.delete(); // 文件分析不成功，删除
				callbackListener.onFailure(tag);
			}
		}
	}
	
	/**
	 * The cache name is the last path segment before any '?', Base64-encoded under the root
	 * directory; "api/floors?id=3" uses the segment "floors". With no '/' the whole text before
	 * '?' is used.
	 */
	final String getCacheFilePath(String partialUrl) {
		int indexLastLine = partialUrl.lastIndexOf('/');
		int indexQuestionMark = partialUrl.indexOf("?");			
		
		if (indexQuestionMark < 0) {
			indexQuestionMark = partialUrl.length();
		}
		String cacheFileName = partialUrl.substring(indexLastLine + 1, indexQuestionMark);
		String absolutePath = new StringBuilder(
				String.valueOf(RootDirManager.getInstance().getRootDir()))
				.append(File.separator).append(Base64Codec.encode(cacheFileName))
				.toString();
		if (pageFileName != null) {
			absolutePath = new StringBuilder(absolutePath).append("/")
					.append(pageFileName).toString();
		}
		return absolutePath;
	}

	/**
	 * Rebuilds XML text recursively: text nodes verbatim, elements as a start tag with attributes,
	 * then their children and an end tag, and the document node as an XML declaration followed by
	 * its children. Text and attribute values are copied as they are, with no character escaping.
	 */
	public static String getStringFromNode(Node node) {
		StringBuilder sb = new StringBuilder();
		StringBuffer sattrs = new StringBuffer();
		if (node.getNodeType() == Node.TEXT_NODE) {
			sb.append(node.getNodeValue());
		} else {
			if (node.getNodeType() != Node.DOCUMENT_NODE) {
				for (int i = 0; i < node.getAttributes().getLength(); ++i) {
					sattrs.append(" ")
							.append(node.getAttributes().item(i).getNodeName())
							.append("=\"")
							.append(node.getAttributes().item(i).getNodeValue())
							.append("\" ");
				}
				sb.append("<").append(node.getNodeName()).append(" ")
						.append(sattrs).append(">");
			} else {
				sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			}			
			NodeList nodes = node.getChildNodes();
			int len = nodes.getLength();
			for (int i = 0; i < len; ++i) {
				sb.append(getStringFromNode(nodes.item(i)));
			}
			if (node.getNodeType() != Node.DOCUMENT_NODE) {
				sb.append("</").append(node.getNodeName()).append(">");
			}
		}
		return sb.toString();
	}

	/**
	 * Cached data is served directly only when cacheTimeOut > 0 and the recorded local time is
	 * less than cacheTimeOut seconds old; saved at 1000 with timeout 600, it is served up to 1599.
	 * Otherwise a stored server timestamp, read only when checkServerTime is on, is added as ts
	 * and kept in serverTime. Each network load increments requestCount and passes it to
	 * MapLoadTask.
	 */
	public void asyncGet(String partialUrl) {		
		String cacheFilePath = null;
		
		if (useCache) {
			cacheFilePath = getCacheFilePath(partialUrl);
			File file = new File(cacheFilePath);
			if (file.exists()) {
				StringBuffer timeStamp = new StringBuffer();
				boolean dispatch = false;
				if (cacheTimeOut <= 0) {
					dispatch = false;
				} else {
					int localTime = 0;
					int time = 0;
					if (checkServerTime) {
						
						if (cacheDb == null) {
							ConnectionManager connectionManager = ConnectionManagerHolder.connectionManager;
							cacheDb = new FileTimeDbHelper(connectionManager.getContext());
						}
						if(cacheDb != null) {
							localTime = cacheDb.getTimes(cacheFilePath, timeStamp);
						}
					} else {
						if (cacheDb == null) {
							ConnectionManager connectionManager = ConnectionManagerHolder.connectionManager;
							cacheDb = new FileTimeDbHelper(connectionManager.getContext());							
						}
						if (cacheDb != null) {
							localTime = cacheDb.getLocalTime(cacheFilePath);
						}
					}
					if (localTime > 0) {
						// A difference of zero or below, such as a file stamped in the current
						// second or a clock set back, does not count as fresh.
						time = (int)(System.currentTimeMillis() / 1000) - localTime;
						if (time > 0 && time < cacheTimeOut) {
							dispatch = true;
						} else {
							dispatch = false;
						}
					}
					
					if (!dispatch) {
						if (timeStamp.length() > 0) {
							// 添加时间戳来获取服务器的数据
							serverTime = Integer.valueOf(timeStamp.toString());
							if (partialUrl.endsWith("?")) {
								partialUrl = new StringBuilder(partialUrl).append("ts=")
										.append(timeStamp.toString()).toString();
							} else {
								partialUrl = new StringBuilder(partialUrl).append("&ts=")
										.append(timeStamp.toString()).toString();
							}
						}
					}
				}
				if (dispatch) {
					// 直接本地分发
					dispatchCachedFile(cacheFilePath);
					return;
				}
			}			
		}
		requestCount++;
		MapLoadTask mapLoadTask = new MapLoadTask(this, partialUrl, 0);
		mapLoadTask.execute(new Integer[] {requestCount});
	}

	public void setCacheTimeOut(int timeout) {
		cacheTimeOut = timeout;
	}

	public void setCheckServerTime(boolean check) {
		checkServerTime = check;
	}

	/**
	 * A null name is ignored, so a page name once set stays for all later requests on this
	 * instance.
	 */
	public void setPageFileName(String fileName) {
		if (fileName != null) {
			this.pageFileName = fileName;
		}
	}

	/**
	 * Values outside 0–4 are ignored. Choosing 3 also turns caching off, since that type carries
	 * no data, and a later setUseCache(true) turns it back on, so the call order matters.
	 */
	public void setReturnType(int type) {
		if ((type >= 0)
				&& (type < 5)) {
			returnType = type;
			if (type == 3) { // Bool
				useCache = false;
			}
		}
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setUseCache(boolean bUseCache) {
		useCache = bUseCache;
	}

	/**
	 * Unlike the other synchronous methods, this adds no token parameter and handles no 400
	 * replies; the raw MapHelper.fetchUrl stream is returned. A null or empty partialUrl marks
	 * status pending with code 0, while network or base-URL failures return null without touching
	 * status.
	 */
	public InputStream syncGet(String partialUrl, RequestStatus status) {
		ConnectionManager connectionManager = ConnectionManagerHolder.connectionManager;
		InputStream inputStream = null;
		
		if (partialUrl == null || partialUrl.length() <= 0) {
			if (status != null) {
				status.status = RequestStatus.STATE_PENDING;
				status.httpCode = 0;
			}
			return null;
		} else {
		if (!connectionManager.isNetworkUsable()) {
			return null;
		} else {
			String base_url = connectionManager.getBaseUrl();
			if (base_url == null) {
					base_url = connectionManager.resolveBaseUrl();
					if (base_url == null) {
						return null;
					}
				}
				String url = new StringBuilder(base_url).append(partialUrl).toString();
				inputStream = MapHelper.fetchUrl(url, status);
			}
		}
		return inputStream;
	}
	
	/**
	 * 使用同步的方式，获取服务器的有限数据，返回布尔型，来判断是请求是否成功
	 * **/
	public boolean syncGetBoolean(String partialUrl) {
		// Success means exactly HTTP 200 after any token renewal or retry in requestStream; the
		// body is closed unread.
		String url = buildUrl(partialUrl);
		RequestStatus status = new RequestStatus();
		InputStream inputStream = requestStream(url, status);
		if (inputStream != null) {
			   try {
				    inputStream.close();
			   } catch (IOException e) {
				    // 忽略关闭失败
			   }				
		}
		return status.httpCode == 200;
	}

	/**
	 * Reads the body as UTF-8 lines, each followed by "\n", so the result ends in a newline even
	 * when the body does not. Returns null on a non-200 status, a null stream or a read error.
	 */
	public String syncGetString(String partialUrl) {		
		InputStream inputStream;
		RequestStatus status;
		
		String url = buildUrl(partialUrl);
		String generializedString = null;
		new StringBuilder("login url is ").append(url);
		status = new RequestStatus();
		inputStream = requestStream(url, status);
		
		StringBuffer sStringBuffer = new StringBuffer();
		if (status.httpCode == 200 && inputStream != null) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null)
				{
					sStringBuffer.append(line).append("\n");
				}
				generializedString = sStringBuffer.toString();
				inputStream.close();
			} catch (IOException e) {
				
			} catch (NullPointerException nullPointerException) {
				
			}
		}
		return generializedString;
	}

}
