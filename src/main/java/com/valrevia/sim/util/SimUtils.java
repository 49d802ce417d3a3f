/*
 * Collects static helpers for an Android app plus a plain holder of a counter, flags and
 * packet-header values. jsonToObject fills a new instance through its declared set-prefixed
 * methods, turning each JSON value into a string and then into the setter's parameter type through
 * the nested Parameter class. postForm sends one URL-encoded POST over Apache HttpClient,
 * parseLocalName walks a Bluetooth LE advertisement for a local name, and hexToBytes, getAppName
 * and getAppKey cover hex decoding and manifest lookups. Several helpers report failures by
 * logging and returning null instead of throwing.
 */
package com.valrevia.sim.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SimUtils {
    /**
     * The instance fields share nothing with the static helpers; they are read and written only
     * through the getters and setters below.
     */
    private int count;
    public SimUtils(){
    }
    private boolean enabled=false;
    private int timeout=0;
    // header of the packet being received (FrameReceiver): type, last flag, index
    private int type;
    private boolean last;
    private int seq;


    /**
     * json数据转成对象
     * @param json
     * @param clazz
     * @return
     */
    public  static Object jsonToObject(String json, Class clazz){
        // clazz needs an accessible no-argument constructor, otherwise newInstance throws and null
        // is returned. getDeclaredMethods lists only methods declared on clazz itself, so setters
        // inherited from a superclass are never called.
        Object object = null;
        try {
            object = clazz.newInstance();
            Method[] methods = clazz.getDeclaredMethods();
            List<Map<String ,Method>> mList = new ArrayList<Map<String, Method>>();
            for (Method method : methods) {
                Map<String ,Method> map = new HashMap<String, Method>();
                String methodName = method.getName();
                if(methodName.startsWith("set")){
                    // Strips set and lowercases the next letter to form the JSON key, so
                    // setUserName reads the key userName; each setter gets its own single-entry
                    // map in mList.
                    methodName = methodName.substring(3);
                    if(TextUtils.isEmpty(methodName)){
                        methodName = null;
                    }else{
                        StringBuffer sb = new StringBuffer(methodName);
                        sb.setCharAt(0, Character.toLowerCase(sb.charAt(0)));
                        methodName = sb.toString();
                    }
                    map.put(methodName, method);
                    mList.add(map);
                }
            }
            JSONObject jsonObject = new JSONObject(json);
            for (int i=0;i < mList.size();i++) {
                Map<String, Method> map = mList.get(i);
                Set<Map.Entry<String, Method>> entrySet = map.entrySet();
                Iterator<Map.Entry<String, Method>> iterator = entrySet.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Method> entry = iterator.next();
                    String mkey = entry.getKey();
                    Method mvalue = entry.getValue();
                    // Keys missing from the JSON or holding JSON null are skipped, so those
                    // properties keep their constructor values. Every value is first turned into
                    // its string form: for an int setter, JSON 42 becomes "42" and then 42, while
                    // 3.5 makes parseInt fail.
                    if(!jsonObject.isNull(mkey)){
                        String mObjectValue = jsonObject.get(mkey).toString();
                        Parameter argType = new Parameter(mvalue.getParameterTypes()[0].getName(), mObjectValue);
                        mvalue.invoke(object, argType.setParameterValue());
                    }
                }
            }
            return object;
        } catch (InstantiationException e) {
            Log.e("JSON","InstantiationException:"+e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e("JSON","IllegalAccessException:"+e.getMessage());
        } catch (JSONException e) {
            Log.e("JSON","JSONException:"+e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e("JSON","IllegalArgumentException:"+e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e("JSON","InvocationTargetException:"+e.getMessage());
        }
        return null;
    }


    public static String getAppName(Context context){
        PackageManager pManager = context.getPackageManager();
        ApplicationInfo appInfo = context.getApplicationInfo();
        // loadLabel resolves the application's label, and toString flattens any styled text into a
        // plain String.
        return appInfo.loadLabel(pManager).toString();
    }

    

    /**
     * 提交表单到后台
     *
     * @param url 请求的url
     * @param params 参数
     * @return string 从后台获取过来的数据
     */
    @SuppressWarnings("deprecation")
    public static String postForm(String url, List... params) {
        // Only the first argument is used, as the form fields; calling with no arguments throws
        // before any request is built.
        List<NameValuePair> nameValuePairs = params[0];
        String result = null;
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpRequest = new HttpPost(url);
        httpRequest.addHeader("Content-type","application/x-www-form-urlencoded");
        // 添加请求头部
        httpRequest.addHeader("User-Agent", "imgfornote");
        try {
            // Returns the body text only on status 200; any other status leaves result null, and
            // any exception from encoding, sending or reading is printed and also yields null.
            httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs,"utf-8"));
            // 发送请求得到响应对象
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            // 获取返回的数据
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(httpResponse.getEntity());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            // Each call creates its own client, and the finally block releases its connections
            // whether the request succeeded or not.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    public static String parseLocalName(byte[] scanRecord) {
        int length;
        int type;
        // Walks the record as [length][type][data] structures, where length counts the type byte
        // plus the data; after length-- the step adds length+1, moving index from the type byte to
        // the next length byte. For bytes 02 01 06 05 09 followed by four name bytes, the first
        // structure is skipped and the second yields readLocalName(scanRecord, 5, 4).
        for (int index = 0; index < scanRecord.length; index += length + 1) {
            //获取蓝牙包的长度
            length = scanRecord[index];
            // A zero length ends the used part of the record, so no name structure is left to
            // find.
            if (length == 0){
                return null;
            }

            index++;
            //获取蓝牙包的type
            type = scanRecord[index];
            //0x09意味着是完整的本地蓝牙名,0x08意味着是缩短的本地蓝牙名,如果有的话，直接返回本地蓝牙名
            //type的意思：
            //   GAP_ADTYPE_FLAGS                    0x01  /
            //  GAP_ADTYPE_SERVICE_UUIDS_16BIT_MORE 0x02  /
            //  GAP_ADTYPE_SERVICE_UUIDS_16BIT_COMPLETE 0x03  /
            //  GAP_ADTYPE_LOCAL_NAME_SHORT         0x08  /
            //  GAP_ADTYPE_LOCAL_NAME_COMPLETE      0x09  /
            //  GAP_ADTYPE_POWER_LEVEL              0x0A  /
            //  GAP_ADTYPE_MANUFACTURER_SPECIFIC    0xff  /
             if ((type == 0x09) || ((type == 0x08))) {
                 return readLocalName(scanRecord, index + 1, length - 1);
            }
            // 长度包含type字节，index已经指向type
            length--;

        }

        return null;

    }

    /**
     * Read the complete local name from the scan record
     *
     * @param scanRecord
     *            Scan record sent by the device
     * @param offset
     *            Start of the name
     * @param length
     *            Length of the name
     * @return The complete local name
     */

    public static String readLocalName(byte[] scanRecord, int offset, int length) {
        // Decodes the bytes as UTF-8; if offset and length run past the array, the
        // IndexOutOfBoundsException is logged and null is returned.
        try {
            return new String(scanRecord, offset, length, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            Log.e("ScannerServiceParser", "Unable to convert the complete local name to UTF-8", e);
        } catch (IndexOutOfBoundsException e) {
            Log.e("ScannerServiceParser", "Error when reading complete local name", e);
        }
        return null;
    }

    public static byte[] hexToBytes(String hexValue) {
        // Two characters make one byte, high nibble first, and an odd trailing character is
        // dropped, so "1aF" gives the single byte 0x1A.
        byte[] bs = new byte[hexValue.length() / 2];

        int hexValueHighBits = 0, hexValueLowBits = 0;;

        for(int i = 0; i < bs.length; i++){

            // A character outside 0-9, a-f and A-F assigns nothing, so its nibble keeps the value
            // from the previous pair, or 0 in the first pair; "zz" alone yields 0x00.
            int data1 = hexValue.charAt(i<<1);
            if(data1 >= '0' && data1 <= '9'){
                hexValueHighBits = data1 - '0';
            }else if(data1 >= 'a' && data1 <= 'f'){
                hexValueHighBits = data1 - 'a' + 10;
            }else if(data1 >= 'A' && data1 <= 'F'){
                hexValueHighBits = data1 - 'A' + 10;
            }

            int data2 = hexValue.charAt((i<<1)+1);
            if(data2 >= '0' && data2 <= '9'){
                hexValueLowBits = data2 - '0';
            }else if(data2 >= 'a' && data2 <= 'f'){
                hexValueLowBits = data2 - 'a' + 10;
            }else if(data2 >= 'A' && data2 <= 'F'){
                hexValueLowBits = data2 - 'A' + 10;
            }

            // The cast keeps the low 8 bits, so "F0" gives 240 stored as -16.
            bs[i] = (byte) ((hexValueHighBits << 4) + hexValueLowBits);
        }

        return bs;
    }

    public int getCount() {
        return count;
    }


    public static String getAppKey(Context context) {
        String appkey = null;
        try {
            // Reads the string meta-data entry NZ_APPKEY declared on the application; a missing
            // entry, absent meta-data or a failed lookup leaves null.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                appkey = ai.metaData.getString("NZ_APPKEY");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appkey;
    }
    public   static synchronized void logHexBytes(byte[] bs){

        if(bs == null){
            return;
        }
        String logStr = "";
        try{
            // Each byte becomes two uppercase hex digits and a space, read as unsigned, so {0x0A,
            // -1} gives "0A FF ".
            for (int i=0;i<bs.length;i++){
                logStr += String.format("%02X ", bs[i]) ;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Pairs a setter's parameter type name with the raw JSON value and converts that value into
     * the argument array passed to Method.invoke.
     */
    private static class Parameter{
        public Object value;
        public String name;
        public Parameter(String name,Object vaObject){
            this.name = name;
            this.value = vaObject;
        }
        /**
         * 按参数类型转换参数的值
         * @return
         */
        public Object[] setParameterValue(){
            // Primitive types are matched by their names int, long, float and double; wrappers are
            // matched through getClass, which compares against Class.getName values such as
            // java.lang.Integer.
            if("int".equals(this.name)){
                int v = Integer.parseInt(this.value.toString());
                return new Object[]{v};
            }else if("long".equals(this.name)){
                long v = Long.parseLong(this.value.toString());
                return new Object[]{v};
            }else if("float".equals(this.name)){
                float v = Float.parseFloat(this.value.toString());
                return new Object[]{v};
            }else if("double".equals(this.name)){
                double v = Double.parseDouble(this.value.toString());
                return new Object[]{v};
            }else if(Float.class == getClass(name)){
                Float v = Float.parseFloat(this.value.toString());
                return new Object[]{v};
            }else if(Long.class == getClass(name)){
                Long v = Long.parseLong(this.value.toString());
                return new Object[]{v};
            }else if(Double.class == getClass(name)){
                Double v = Double.parseDouble(this.value.toString());
                return new Object[]{v};
            }else if(Integer.class == getClass(name)){
                Integer v = Integer.parseInt(this.value.toString());
                return new Object[]{v};
            }else if(boolean.class == getClass(this.name)){
                Boolean v = Boolean.parseBoolean(this.value.toString());
                return new Object[]{v};
            }else{
                // Any other type gets the string form, so a String setter receives a JSON object
                // or array as its serialized text.
                return new Object[]{this.value.toString()};
            }
        }
        public Class<?> getClass(String name){
            // Returns the matching class from a fixed list, or null when none matches, in which
            // case every class comparison in setParameterValue fails.
            Class<?> value = null;
            Class<?>[] values = new Class[]{Float.class,Long.class,Double.class,Integer.class,boolean.class};
            for (Class<?> subvalue : values) {
                if(name.equals(subvalue.getName())){
                    value = subvalue;
                    break;
                }
            }
            return value;
        }
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public boolean isLast() {
        return last;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getSeq() {
        return seq;
    }
}
