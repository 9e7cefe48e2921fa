/*
 * Reads and writes legacy route favourites as an XML document on external storage, with an items
 * root and one item element per route. One shared instance holds the list and fills it from the
 * file only when it is asked for data while the list is empty. Lookups match on route_name and
 * method, additions cap the list at MaxCount by dropping the oldest entry, and saveToFile rewrites
 * the whole file from the list.
 */
package com.autonavi.minimap.save.helper;

import android.content.Context;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * 路线收藏的读写
 */
public class XmlRouteHelper {
    public static final String FILE_PATH = "autonavi/favor";
    public static final String FILE_NAME = "route_save_cookie.xml";
    private Context context;
    private File fileData;
    private ArrayList<RouteItem> listData;
    public final int MaxCount = 15;
    /**
     * Created on the first getInstance call and then reused, so the context passed on that first
     * call is the one kept.
     */
    private static XmlRouteHelper instance;
    
    private XmlRouteHelper(Context context) {
        this.context = context;
        if (fileData == null) {
            fileData = FileOperateUtils.createSDCardFile(this.context, FILE_PATH, FILE_NAME);
        }
        if (listData == null) {
            listData = new ArrayList<RouteItem>();
        }
    }
    
    public static XmlRouteHelper getInstance(Context context) {
    	if(instance == null) {
    		instance = new XmlRouteHelper(context);
    	}
    	return instance;
    }
    
    /**
     * Because parsing runs only while the list is empty, a list emptied in memory is reloaded from
     * disk on the next call if the file still exists.
     */
    public ArrayList<RouteItem> getAllRouteData() {
    	if(listData.size() <= 0) {
	        if (fileData.exists()) {
	            parseXMLData();
	        }
    	}
        return listData;
    }
    
    /**
     * False means serialization gave an empty string; a serializer failure instead surfaces as a
     * RuntimeException from writeAllItemsToXml.
     */
    public boolean saveToFile() {
    	 boolean b = false;
         if (listData != null) {
             String tmpstr = writeAllItemsToXml();
             if(tmpstr != null && tmpstr.length() > 0) {
            	 b =  writeToFile(tmpstr);
             }
             return b;
         }
         return b;
    }
    
    /**
     * With both memory and file cleared, a later getAllRouteData has nothing to reload.
     */
    public void deleteAllItems() {
        if (listData != null) {
            listData.clear();
        }
        if(fileData.exists()) {
        	fileData.delete();
        }
    }
    
    /**
     * 数据是否已经保存
     */
    public int hasSaved(String chk_name, int chk_type) {
      // An empty list is loaded from disk first; the result is the first index whose route_name
      // equals chk_name and whose method equals chk_type, or -1.
      int flag = -1;
      RouteItem tmpItem;
      int len = listData.size();
      if(len <= 0) {
    	  getAllRouteData();
    	  len = listData.size();
      }
      for (int i = 0; i < len; i++) { 
    	  tmpItem = listData.get(i);
    	  if(tmpItem.route_name.equals(chk_name)){
	    	  if(tmpItem.method == chk_type) {
	  			flag = i;
	  			break;
	    	  }
    	  }
      }
      return flag;
    }
    
    /**
     * 向集合里添加新的项
     */
    public int addRouteItem(RouteItem item) {
    	if(item == null) {
    		return -1;
    	}
    	// The size is read before lookup because it becomes the new item's id and its index.
    	int len = listData.size();
        int hasSavedIndex = hasSaved(item.route_name, item.method);
        if(hasSavedIndex == -1){
        	item.id = len+"";
        	listData.add(item);
        	hasSavedIndex = len;
        }
        // Example: with 15 items a new one lands at index 15 and the size becomes 16, so index 0
        // is dropped and 14 is returned; a matched item returns its own index and adds nothing.
        if(listData.size()>MaxCount){
    		listData.remove(0);
    		hasSavedIndex--;
    	}
        return hasSavedIndex;
    }
    
    /**
	 *  删除一项数据
	 */
	public void deleteRouteItem(int delete_index) {
		if (listData != null && delete_index >= 0
				&& delete_index < listData.size()) {
			listData.remove(delete_index);
		}
	}
    
    /**
     * 生成XML格式的字符串
     */
    private String writeAllItemsToXml() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        RouteItem item;
        try {
            // Null entries are skipped below, and each item's content is written by
            // XmlRouteItemUtils.addToXML between the items tags.
            serializer.setOutput(writer);
            serializer.startDocument("utf-8", true);
            serializer.startTag("", "items");
            for(int i=0;i<listData.size();i++){
            	item = listData.get(i);
            	if(item != null) {
            		XmlRouteItemUtils.addToXML(serializer, item);
            	}
            }
            serializer.endTag("", "items");
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * 将字符串写入文本文件
     *
     * @param str 写入的字符串  
     */
    private boolean writeToFile(String str) {   
        // The file is deleted and recreated before writing, and false is returned if it cannot be
        // created; otherwise the result reports whether the single write and close succeeded.
        if(fileData.exists()){
            fileData.delete();
        }
        boolean flag;
        try {
			flag = fileData.createNewFile();
			if (!flag)
				return flag;
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
        try {      
            FileOutputStream fout = new FileOutputStream(fileData);
            OutputStreamWriter osw = new OutputStreamWriter(fout);
            try{
                osw.write(str);
                osw.close();
                fout.close();
                flag = true;
            }catch(IOException e){
                e.printStackTrace();
                flag = false;
            }
        } catch(FileNotFoundException e) { 
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }
    
    /**
     * True between an item's start and end tags, so nested tags are routed into the current item
     * and the item is added to the list only when its end tag is reached.
     */
    private Boolean startEntryElementFlag = false;
    /**
     * 解析数据   
     */
    private void parseXMLData() {
    	if(fileData == null) return;
        try{
            InputStream fin = new FileInputStream(fileData);
            RouteItem routeItem = null;
            try{
                XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
                XmlPullParser xmlPullParser = pullFactory.newPullParser();
                xmlPullParser.setInput(fin, "UTF-8");

                int eventType = xmlPullParser.getEventType();
                String curTagName;
                Boolean exitFlag = false;
                while(eventType != XmlPullParser.END_DOCUMENT && !exitFlag ){
                	switch(eventType){
                		// Clearing here makes each parse replace the list instead of appending to
                		// it.
                		case XmlPullParser.START_DOCUMENT:                			
                			if(listData ==null){
                				listData = new ArrayList<RouteItem>(); 
                			} else {
                				listData.clear();
                			}
                			break;
                		case XmlPullParser.START_TAG:
                			curTagName = xmlPullParser.getName();
                			if(curTagName.equalsIgnoreCase("item")) {                				
                				routeItem = new RouteItem();
                				String route_type = xmlPullParser.getAttributeValue("", "route_type");
                				routeItem.route_type = XmlRouteItemUtils.strToInteger(route_type);
                				xmlPullParser.getAttributeValue("", "id");
                                // The key is generated as soon as the item tag opens, when only
                                // route_type has been set and before any child tag is read.
                                routeItem.generateKeyId();
        						startEntryElementFlag = true;
        						// Breaking here keeps the item tag itself away from
        						// initDataFromXML.
        						break;
                    		}
                			if(startEntryElementFlag){
                				XmlRouteItemUtils.initDataFromXML(xmlPullParser,curTagName, routeItem);
                			}
                			break;
                		case XmlPullParser.END_TAG:
        					curTagName = xmlPullParser.getName();
        					if(curTagName.equalsIgnoreCase("item") && startEntryElementFlag) {
        						listData.add(routeItem);
        						startEntryElementFlag = false;
        					}
        					break;
                		default:
                			break;
                	}
	                try{
	                	// An I/O error while advancing ends the loop and keeps the items completed
	                	// so far.
	                	eventType = xmlPullParser.next();
	                } catch(IOException e){
	                	e.printStackTrace();
	                	exitFlag = true;
	                }
                }
            }catch(XmlPullParserException e) {
                try{
                    if(fin != null){
                        fin.close();
                    }
                }catch(IOException ioe){
                	ioe.printStackTrace();
                }
                // A malformed document stops parsing but leaves the items completed before the
                // error in the list.
                e.printStackTrace();
            }
            try{
                fin.close();
            }catch(IOException ioe){
            	ioe.printStackTrace();
            }
        }catch(FileNotFoundException e){
        	
            e.printStackTrace();
        }
    }

}
