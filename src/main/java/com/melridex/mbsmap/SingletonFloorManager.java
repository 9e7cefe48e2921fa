/*
 * Keeps the floor list of one mall and starts its asynchronous download. Callers set a city code
 * with setCityCode, then call initData with a mall id; that issues a GET through MBSConnection
 * whose results go to a FloorManagerCallback built around this object, which can reach the
 * package-private floorData, floorList, floorDataListeners and loading fields. setMallid and
 * resetWithMallId switch malls and drop the old floor list, and sychGetFloorList blocks its caller
 * until loading is cleared.
 */
package com.melridex.mbsmap;

import java.io.File;
import java.util.ArrayList;

public class SingletonFloorManager {

     private String  cityCode = null;
     private String  mallId = null;
     FloorListParser floorData = null;
     ArrayList		 floorList = null;
     boolean withImages = true;
     ArrayList		 floorDataListeners = null;
     boolean		 loading = false;
     private         FloorManagerCallback callback = null;

     public static SingletonFloorManager getInstance() {
        return SingletonFloorManagerHolder.instance;
     }

     public SingletonFloorManager() {
    	 cityCode = null;
    	 mallId   = null;
    	 floorList = null;
    	 withImages = true;
    	 callback = new FloorManagerCallback(this);
     }

     public void addToFloorDataListeners(FloorDataUpdatedCallback cb) {
    	     if (floorDataListeners == null) {
    	  		floorDataListeners = new ArrayList();
    	     }
    	     floorDataListeners.add(cb);
      }


     public void destroy() {
	    	if (floorList !=null) {
	    		floorList.clear();
	    	}
	    	floorList = null;
	 }

     public ArrayList getFloorList() {
     	return floorList;
     }

     /**
      * Returns the image path at pos prefixed by the parser's rootAttribute and the file
      * separator, e.g. rootAttribute "r" and URL "f1.png" give "r/f1.png" on Unix; returns null
      * when there is no data, pos is out of range or the entry is empty.
      */
     public String getIconURLforPostion(int pos) {
    	if (floorData == null) {
    		return null;
    	}
   	    if (pos < 0) {
   		   return null;
   	    }
   	    ArrayList<String> urls = floorData.imageUrls;
   	    if ((urls != null) && (pos < urls.size())) {
   	    	String imageUrl = (String)urls.get(pos);
   	    	if ((imageUrl != null) && (imageUrl.equals("") == false)) {
   	    		StringBuilder sName = new StringBuilder(String.valueOf(floorData.rootAttribute)).append(File.separator).append(imageUrl);
   	    		return sName.toString();
   	    	} else {
   	    		return null;
   	    	}
   	    }
   	    return null;
	}

     /**
      * Returns true only when the same mall's list is already loaded; starting a download, a load
      * already in progress and a missing city code all return false, so false does not by itself
      * mean failure.
      */
     public boolean initData(String mid) {
       if (cityCode == null) {
    	   return false;
       }else {
    	   if (this.mallId == null) {
    		   this.mallId = mid;
    	   } else {
    		   if (this.mallId.equals(mid)) {
    			   	if (loading) {
    			   		return false;
    			   	} else if ((floorList != null) && (floorList.size() > 0)) {
    			   		// the data has been already here
    			   		return true;
    			   	}
    		   }
    	   }
    	   loading = true;
    	   this.mallId = mid;
    	   MBSConnection connection = new MBSConnection((MBSConnectionAsycCallbackListener) callback);
    	   connection.setTag(mallId);
           connection.setCacheTimeOut(604800); // 7 * 24 * 3600
    	   connection.setCheckServerTime(true);

    	   String floorUrl = MBSNetDataDownload.getSpFloorUrl(cityCode, mallId, withImages);
           // The page file name given to the connection is cityCode/mallId, e.g. city "021" and
           // mall "m88" give "021/m88".
           StringBuilder pName = new StringBuilder(cityCode).append("/").append(mallId);
    	   connection.setPageFileName(pName.toString());
    	   connection.asyncGet(floorUrl);
       }
       return false;
     }

     public void resetWithMallId(String id) {
    	    if ((this.mallId == null) || (mallId.equals(id) == false)) {
    	    	mallId = id;
    	    	if(floorList != null) {
    	    		floorList.clear();
    	    		floorList = null;
    	    	}
    	    }
  	}

     public void removeFromDataListeners(FloorDataUpdatedCallback cb) {
    	 if (floorDataListeners != null) {
    		 floorDataListeners.remove(cb);
    	 }
     }

     public void setCityCode(String code) {
      if (code != null) {
   	   this.cityCode = code;
      }
     }

     /**
      * Switching to another mall clears loading, so a following initData for the new mall is not
      * refused as already in progress.
      */
     public void setMallid(String mallId) {
    	 if ((this.mallId == null) || (this.mallId.equals(mallId) == false)) {
          if (floorList != null) {
         	 if (this.mallId != mallId) {
            floorList.clear();
            floorList = null;
         	 }
         }
    	 loading = false;
         this.mallId = mallId;
        }
     }

     public void setWithImg(boolean en) {
      this.withImages = en;
     }


     /**
      * Polls every 200 ms until loading is false, returning at once if no load is running; an
      * interrupt only ends the current sleep.
      */
     public ArrayList sychGetFloorList() {
    	 while (loading) {
    		 try {
				Thread.sleep(200);
			} catch (InterruptedException e) {

			}
    	 }
    	 return floorList;
     }
}
