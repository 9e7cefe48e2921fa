/*
 * Decodes a binary version-check reply into fields that the getters expose. The reply starts with
 * a 4-byte packet length, which is read and then ignored, and a 1-byte error flag. When that flag
 * is zero, a 4-byte version flag follows. A nonzero version flag is followed by three
 * length-prefixed UTF-8 strings: the description, then the indirect URL, then the direct URL. When
 * the error flag is set or there is no new version, every field keeps its default of null or
 * false, so callers should check hasNewVersion before they read the strings.
 */
package com.autonavi.minimap.protocol.mps;

import com.autonavi.minimap.protocol.MPSResponsor;
import com.autonavi.minimap.util.Convert;
import com.autonavi.minimap.util.Log;

import java.io.UnsupportedEncodingException;

public class MpsVersionCheckResponsor extends MPSResponsor {

   private String mDesc = null;
   private String mDirectUrl = null;
   private String mIndirectUrl = null;
   private boolean bNewVersion = false;

   public MpsVersionCheckResponsor()
   {
   }

   @Override
   public void parseData(byte[] pArray, int nOff, int nArrayLen)
   {
           int nPos = nOff;
       
           // 包长
           Convert.getInt(pArray, nPos);
           nPos += 4;

           // A nonzero error byte is only logged, so the fields keep their defaults and parsing
           // stops there.
           byte hasError = pArray[nPos++];

           if(hasError != 0)
           {
                        Log.e("MPS", "MpsVersionCheck Error : " + hasError);
           }
           else
           {
                   int verflag = Convert.getInt(pArray, nPos);
                   nPos += 4;
                   // Any nonzero flag counts as a new version, and only then are the three strings
                   // present.
                   if(verflag != 0)
                   {
                           this.bNewVersion = true;

                           //更新描述
                           short desclen = Convert.getShort(pArray, nPos);
                           // Each string is a 2-byte length followed by that many bytes, and the
                           // cursor moves past both. The three strings must be read in the same
                           // order the sender writes them.
                           nPos += 2;

                           byte[] strArray = Convert.getSubBytes(pArray, nPos, desclen);
                           nPos += desclen;

                           try
                           {
                                  // Every Java platform must support UTF-8, so this catch is never
                                  // expected to run; if it did, the field would stay null.
                                  this.mDesc = new String(strArray, "utf-8");
                           }
                           catch (UnsupportedEncodingException e)
                           {

                           }

                           //间接更新点地址
                           desclen = Convert.getShort(pArray, nPos);
                           nPos += 2;

                           strArray = Convert.getSubBytes(pArray, nPos, desclen);
                           nPos += desclen;

                           try
                           {
                                  this.mIndirectUrl = new String(strArray, "utf-8");
                           }
                           catch (UnsupportedEncodingException e)
                           {

                           }

                           //直接更新点地址
                           desclen = Convert.getShort(pArray, nPos);
                           nPos += 2;

                           strArray = Convert.getSubBytes(pArray, nPos, desclen);
                           nPos += desclen;

                           try
                           {
                                  this.mDirectUrl = new String(strArray, "utf-8");
                           }
                           catch (UnsupportedEncodingException e)
                           {

                           }
                   }
           }
   }

   //是否有新版本
   public boolean hasNewVersion()
   {
           // Stays false until parseData finds a nonzero version flag.
           return this.bNewVersion;
   }

   //新版本描述
   public String getDescription()
   {
           return this.mDesc;
   }

   //间接更新点地址
   public String getIndirectUrl()
   {
           return this.mIndirectUrl;
   }

   //直接更新点地址
   public String getDirectUrl()
   {
           return this.mDirectUrl;
   }
}
