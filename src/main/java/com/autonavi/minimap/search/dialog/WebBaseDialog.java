/*
 * Loads a map channel layer by id and opens it on the map. openLayer starts DownloadLayerTask,
 * which shows progressBar or, when that is null, a cancelable ProgressDlg. In the background the
 * task first reads the serialized LayerItem and TagItem from the cache directory. If that fails,
 * it posts a getlayer query and writes the parsed items back to those files. On success, unless
 * the dialog was canceled, onPostExecute saves the layer's best center and zoom in shared
 * preferences, moves the map, opens the layer and switches to the channel view.
 */
package com.autonavi.minimap.search.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.base.LocationActivity;
import com.autonavi.minimap.layer.cache.LayerItem;
import com.autonavi.minimap.layer.cache.TagItem;
import com.autonavi.minimap.layer.net.NetManager;
import com.autonavi.minimap.sns.data.PersonInfo;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.util.FileUtil;
import com.autonavi.minimap.util.Log;
import com.autonavi.minimap.util.ToastUtil;
import com.autonavi.minimap.util.UserDataUtil;
import com.autonavi.minimap.widget.ProgressDlg;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebBaseDialog
  extends SearchBaseDialog
{
  /**
   * Cache directory read once from UserDataUtil in the constructor; DownloadLayerTask builds both
   * of its file paths from it.
   */
  protected String mPublishCache;
  protected String mapTitle;
  protected ProgressBar progressBar;
  /**
   * Created only when progressBar is null at onPreExecute, and dismissed in onPostExecute only
   * under the same condition.
   */
  private ProgressDlg dialog;
  
  public WebBaseDialog(SearchManager searchManager)
  {
    super(searchManager);
    UserDataUtil userDataUtil = new UserDataUtil(searchManager.map_activity);
    mPublishCache = userDataUtil.getPublicCache();
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  protected void setView()
  {

  }
  
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {

  }

  public void showProgressBar()
  {
    if (progressBar != null)
    {
      progressBar.setVisibility(View.VISIBLE);
    }
  }
  
  public void closeProgressBar()
  {
    if (progressBar != null)
    {
      progressBar.setVisibility(View.INVISIBLE);
    }
  }
  
  /**
   * The worker thread assigns mLayerItem and mTagItem, and onPostExecute reads them on the UI
   * thread; both are assigned on every path where the background step returns true.
   */
  protected class DownloadLayerTask extends AsyncTask<Void, Void, Boolean>
  {
    private Context mContext;
    private LayerItem mLayerItem;
    private File mLayerFile;
    private File mTagFile;
    private TagItem mTagItem;
    private String mLayerId;
    /**
     * Set only by the dialog's cancel listener. The download keeps running, and the flag only
     * sends onPostExecute to the failure branch.
     */
    private boolean mIsCanceled = false;
    
    
    public DownloadLayerTask(Context context, String layerID)
    {
      mLayerId = layerID;
      mContext = context;
      // Each layer id gets its own pair of files: the cache directory, then the literal "\\layer"
      // or "\\layertag", then the id.
      mLayerFile = new File(mPublishCache + "\\layer" + layerID);
      mTagFile = new File(mPublishCache + "\\layertag" + layerID);
    }

    @Override
    protected void onPreExecute()
    {
      showProgressBar();
      if (progressBar == null)
      {
        dialog = new ProgressDlg(mContext, "");
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          public void onCancel(DialogInterface dialog)
          {
            mIsCanceled = true;
          }
        });
        dialog.show();
      }
    }

    protected Boolean doInBackground(Void... arg0)
    {
      // Checked first because Looper.prepare throws if the thread already has a Looper, and pooled
      // AsyncTask threads can be reused.
      if (Looper.myLooper() == null)
      {
        Looper.prepare();
      }
      // Cache hit needs both files. If either read throws, the error is printed and the method
      // falls through to the network request.
      if (mLayerFile.exists() && mTagFile.exists())
      {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try
        {
          fis = new FileInputStream(mLayerFile);
          ois = new ObjectInputStream(fis);
          mLayerItem = (LayerItem) ois.readObject();
          ois.close();
          
          fis = new FileInputStream(mTagFile);
          ois = new ObjectInputStream(fis);
          mTagItem = (TagItem) ois.readObject();
          return true;
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        finally
        {
          try
          {
            if (ois != null)
            {
              ois.close();
            }
            if (fis != null)
            {
              fis.close();
            }
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        }
      }

      PersonInfo personInfo = new PersonInfo(mContext);
      String uid = personInfo.getUid();
      
      // Sent as x = latitude and y = longitude; both stay -1 without a GPS controller or a
      // location fix.
      double currentX = -1;
      double currentY = -1;
      if (LocationActivity.mGpsController != null && LocationActivity.mGpsController.mLocation != null){
  		currentX = LocationActivity.mGpsController.mLocation.getLatitude();
  		currentY = LocationActivity.mGpsController.mLocation.getLongitude();
      }
      
      JSONObject jso;
      try
      {
        jso = new JSONObject();
        jso.put("ac", "getlayer");
        jso.put("layerid", mLayerId);
        jso.put("uid", uid);
        jso.put("x",currentX);
        jso.put("y",currentY);
      }
      catch (JSONException e)
      {
        e.printStackTrace();
        return false;
      }


      return doRequest(jso.toString());
    }

    protected void onPostExecute(Boolean result)
    {
      // A canceled dialog also shows the failure toast, even when the download succeeded.
      if (result && !mIsCanceled)
      {
        SharedPreferences sp = mContext.getApplicationContext()
          .getSharedPreferences("SharedPreferences", 0);
        SharedPreferences.Editor editor = sp.edit();
        // Zero means unset, so each of X, Y and Z is stored only when non-zero. For example,
        // mBestX 0 with mBestY 5 stores only Y and still recenters the map.
        if (mLayerItem.mBestX != 0)
          editor.putInt("X", mLayerItem.mBestX);
        if (mLayerItem.mBestY != 0)
          editor.putInt("Y", mLayerItem.mBestY);
        if (mLayerItem.mBestZoom != 0)
        {
          editor.putInt("Z", mLayerItem.mBestZoom);
          map_activity.mMapView.getController().setZoom(
            mLayerItem.mBestZoom);
        }
        MapActivity.mIsShowChannel = true;
        editor.commit();
        if (mLayerItem.mBestX != 0 || mLayerItem.mBestY != 0)
        {
          map_activity.setMapCenter(mLayerItem.mBestX,mLayerItem.mBestY, false);
        }
        // The layer is opened after zoom and center are applied, then this dialog closes and the
        // channel-on-map view is shown.
        map_activity.openChannelLayer(mLayerItem, mTagItem);

        dismissViewDlg();
        search_manager.showView(SearchManager.SHOW_CHANNEL_ON_MAP, null,true);
      }
      else
      {
        ToastUtil.makeToast(mContext, "加载失败.", 1).show();
      }
      closeProgressBar();
      if (progressBar == null)
        if (dialog.isShowing())
        {
          dialog.dismiss();
        }
    }

    /**
     * Posts the JSON as a query to the user-info URL. A null reply is failure; otherwise saveLayer
     * decides the result.
     */
    public boolean doRequest(String jsonStr)
    {
      NetManager nm = new NetManager(MapActivity.getInstance());
      JSONObject result = null;
      result = nm.doRequest(
        ConfigerHelper.getInstance(mContext).getUserInfoUrl(), "query",
        jsonStr);
      if (result != null)
      {
        Log.d("layerupdate", result.toString());
        return saveLayer(result);
      }
      return false;
    }

    private void closeQuietly(Closeable c)
    {
      if (c != null)
      {
        try
        {
          c.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }

    /**
     * Only the first entry of the layer and layertag arrays is used. A missing key or an empty
     * array raises JSONException, which returns false.
     */
    private boolean saveLayer(JSONObject result)
    {
      try{
      int errcode = result.getInt("errcode");
      if (errcode == 0)
      {
        JSONArray layers = result.getJSONArray("layer");
        JSONObject layerObj = layers.getJSONObject(0);
        mLayerItem = new LayerItem(layerObj, mContext);

        JSONArray tags = result.getJSONArray("layertag");
        JSONObject tagObj = tags.getJSONObject(0);
        mTagItem = new TagItem(tagObj, mContext);
      } 
      else
        return false;

      // If either cache file is locked, the parsed items stay in memory but false is returned, so
      // the layer is not opened.
      if (FileUtil.isFileLocked(mLayerFile.getAbsolutePath()) || FileUtil.isFileLocked(mTagFile.getAbsolutePath()))
        return false;

      FileOutputStream fos1 = null;
      ObjectOutputStream oos1 = null;
      FileOutputStream fos2 = null;
      ObjectOutputStream oos2 = null;
      // A write IOException is only printed, and true is still returned because the items are
      // already in memory.
      try
      {
        fos1 = new FileOutputStream(mLayerFile);
        oos1 = new ObjectOutputStream(fos1);
        oos1.writeObject(mLayerItem);
        oos1.flush();
        
        fos2 = new FileOutputStream(mTagFile);
        oos2 = new ObjectOutputStream(fos2);
        oos2.writeObject(mTagItem);
        oos2.flush();
        oos2.close();
        fos2.close();
      }
      catch (IOException e1)
      {
        e1.printStackTrace();
      }
      finally
      {
        closeQuietly(oos1);
        closeQuietly(fos1);
        closeQuietly(oos2);
        closeQuietly(fos2);
      }
              
      }catch(JSONException e){
    	  e.printStackTrace();
    	  return false;
      }
      return true;
    }

  }

  /**
   * Stores the title and starts the task with map_activity as context; AsyncTask requires execute
   * to be called on the UI thread.
   */
  public void openLayer(String layerid, String layername)
  {
    mapTitle = layername;
    new DownloadLayerTask(map_activity, layerid).execute(new Void[0]);
  }
}
