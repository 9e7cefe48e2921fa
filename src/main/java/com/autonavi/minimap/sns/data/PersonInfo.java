/*
 * Keeps the signed-in user's profile in the private SharedPreferences file named sso. Each getter
 * reloads its value from the file into the matching public field and returns it. Each setter
 * updates the field and commits at once through one shared editor. setUT and setInfo write several
 * keys in one commit, and clearData wipes the file but carries the last-login values over.
 */
package com.autonavi.minimap.sns.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PersonInfo {

    /**
     * Every getter reads from this store rather than trusting the cached public fields.
     */
    SharedPreferences sp;

    /**
     * A single editor is reused by all writes; each write path ends with commit, which writes
     * pending puts synchronously.
     */
    SharedPreferences.Editor edit;

    public static final String GAODE_LOGIN = "gaode";

    public static final String THIRD_LOGIN = "third";

    // 以下为需要持久化的数据
    public String uid;

    /**
     * The public fields are only caches: they hold whatever the last getter or setter left, and
     * stay null (empty for the last* fields) until then.
     */
    public String token;

    public String iconUrl;

    public String nick;

    public int sex;
    
    public String uName;
    
    public String lastName = "";
    
    public String lastThird = "";
    
    public String lastType = "";

    public String cityCode;

    public String cityName;

    public String sign;

    public String birthday;

    public String weibo;

    public String write;

    public String camera;

    public String fans;
    
    public String bindingmobile;
    
    public String age;

    /**
     * Opens or creates the sso file in private mode, so mContext must be non-null.
     */
    public PersonInfo(Context mContext) {
        sp = mContext.getSharedPreferences("sso", Context.MODE_PRIVATE);
        edit = sp.edit();
    }

    public String getUid() {
        uid = sp.getString("uid", "");
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
        insertStringKey("uid", uid);
    }

    public String getToken() {
        token = sp.getString("token", "");
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        insertStringKey("token", token);
    }

    public String getIconUrl() {
        iconUrl = sp.getString("imageurl", "");
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        insertStringKey("imageurl", iconUrl);
    }

    public String getNick() {
        nick = sp.getString("nick", "");
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
        insertStringKey("nick", nick);
    }

    /**
     * Unlike the string getters, which default to an empty string, sex defaults to 1 when nothing
     * has been stored.
     */
    public int getSex() {
        sex = sp.getInt("sex", 1);
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
        insertSex("sex", sex);
    }

    public String getCityCode() {
        cityCode = sp.getString("citycode", "");
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
        insertStringKey("citycode", cityCode);
    }

    public String getCityName() {
        cityName = sp.getString("cityname", "");
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
        insertStringKey("cityname", cityName);
    }

    public String getSign() {
        sign = sp.getString("sign", "");
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
        insertStringKey("sign", sign);
    }

    /**
     * Stored under the key birth. Several keys differ from the field names (imageurl, birth,
     * writenum, cameranum, fansnum, thirdName), and setInfo map keys must match them to be read
     * back.
     */
    public String getBirthday() {
        birthday = sp.getString("birth", "");
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
        insertStringKey("birth", birthday);
    }

    public String getWeibo() {
        weibo = sp.getString("weibo", "");
        return weibo;
    }

    public void setWeibo(String weibo) {
        this.weibo = weibo;
        insertStringKey("weibo", weibo);
    }

    public String getWrite() {
        write = sp.getString("writenum", "");
        return write;
    }

    public void setWrite(String write) {
        this.write = write;
        insertStringKey("writenum", write);
    }

    public String getCamera() {
        camera = sp.getString("cameranum", "");
        return camera;
    }

    public void setCamera(String camera) {
        this.camera = camera;
        insertStringKey("cameranum", camera);
    }

    public String getFans() {
        fans = sp.getString("fansnum", "");
        return fans;
    }
    
    public void setFans(String fans) {
        this.fans = fans;
        insertStringKey("fansnum", fans);
    }
    
    public String getBindingmobile() {
    	bindingmobile = sp.getString("bindingmobile", "");
        return bindingmobile;
    }
    
    public void setBindingmobile(String bindingmobile) {
      this.bindingmobile = bindingmobile;
      insertStringKey("bindingmobile", bindingmobile);
  }
    
    public String getAge() {
    	age = sp.getString("age", "");
        return age;
    }
    
    public void setAge(String age) {
      this.age = age;
      insertStringKey("age", age);
  }
    
    public String getuName() {
    	uName = sp.getString("uname", "");
        return uName;
    }
    

    public void setuName(String uName) {
      this.uName = uName;
      insertStringKey("uname", uName);
  }
    
    public void setLastLogin(String loginName){
    	lastName = loginName;
    	insertStringKey("lastName", loginName);
    }
    
    public String getLastLogin(){
        lastName = sp.getString("lastName", "");
        return lastName;
    }
    
    
    public void setLastType(String lastType){
    	this.lastType = lastType;
    	insertStringKey("lastType", lastType);
    }
    
    public String getLastType(){
        lastType = sp.getString("lastType", "");
        return lastType;
    }
    
    /**
     * Stored under the key thirdName rather than lastThird; clearData relies on that same key when
     * it carries the value over.
     */
    public void setLastThird(String thirdName){
    	lastThird = thirdName;
    	insertStringKey("thirdName", thirdName);
    }
    
    public String getLastThird(){
        lastThird = sp.getString("thirdName", "");
        return lastThird;
    }
    
    

    /**
     * Puts and commits at once, so each setter costs one synchronous write; any other puts still
     * pending on the shared editor are committed with it.
     */
    public void insertStringKey(String key, String value) {
        edit.putString(key, value);
        edit.commit();
    }

    public void insertSex(String key, int value) {
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * Writes uid and token in one commit but, unlike setUid and setToken, leaves the cached public
     * fields unchanged until the getters are called.
     */
    public void setUT(String uid, String token) {
        edit.putString("uid", uid);
        edit.putString("token", token);
        edit.commit();
    }

    /**
     * A sex of 0 means no change, so setInfo(map, 0) writes only the map entries. Each map key is
     * stored exactly as given, so keys must match the getters' keys, such as nick or citycode.
     */
    public void setInfo(HashMap<String, String> infoMap, int sex) {
        if (sex != 0) {
            edit.putInt("sex", sex);
        }

        Iterator<Map.Entry<String, String>> iter = infoMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            edit.putString(entry.getKey(), entry.getValue());
        }
        edit.commit();
    }

    /**
     * Reads the three last-login values first because clear wipes them too. They are written back
     * in a second commit, so afterwards only lastName, lastType and thirdName remain in the file;
     * the other public fields keep their old values.
     */
    public void clearData() {
    	String tempLastName = getLastLogin();
    	String tempLastType = getLastType();
    	String tempLastThird = getLastThird();
    	
        edit.clear().commit();
        
        edit.putString("lastName", tempLastName);
        edit.putString("lastType", tempLastType);
        edit.putString("thirdName", tempLastThird);
        edit.commit();
    }

}
