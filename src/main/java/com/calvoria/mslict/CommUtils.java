/*
 * Static helpers shared across the app. They cover a lazily computed log directory and a
 * timestamped append-only log file, and a process-wide key/value store. They also sign requests
 * with MD5 and build JSON request bodies and descriptors for an HTTP endpoint. getJsonCallDesc
 * builds the URL with makeMsvWebUrl and the body with getJsonCallRequest. getJsonCallRequest fills
 * the system block and then calls generate_json_sign, which hashes through the native JNIStub.md5.
 * assurePermissions checks the storage permissions and writes each result to the log file.
 */
package com.calvoria.mslict;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CommUtils {
    /**
     * A plain static HashMap, so it is shared by all callers with no locking.
     */
    private static HashMap<String, Object> s_mapVariable = new HashMap<String, Object>();

    /**
     * Serves both as the cached path and as the lock; an empty builder means the path has not been
     * computed yet.
     */
    private static StringBuilder s_globalLogFilePath = new StringBuilder();
    /**
     * Appended after every log entry, so each line ends with this tag and a newline.
     */
    private static String CRLN = "(Java) " + "\n";
    public static String GetGlobalLogFilePath()
    {
        synchronized (s_globalLogFilePath) {
            // Computed only once. If storage is not mounted or the lookup throws, only the
            // trailing separator is cached, and it is never retried.
            if (s_globalLogFilePath.length() == 0) {
                String dirName = "";
                try {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        dirName = new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append("lifesmart").toString();
                        File dir = new File(dirName);
                        if(!dir.exists()){ //如果不存在目录
                            // mkdir creates only the final directory level.
                            dir.mkdir(); //创建目录
                        }
                    }
                }
                catch (Throwable ex) { ex.printStackTrace(); }
                s_globalLogFilePath.append(dirName).append('/');
            }
            return s_globalLogFilePath.toString();
        }
    }
    public static void WriteGlobalLogFile(String text)
    {
        if (text == null) return;
        String path = new StringBuilder().append(GetGlobalLogFilePath()).append("lslog.txt").toString();
        FileWriter fwriter = null;
        try {
            File fp = new File(path);
            // The literal text "clear" truncates the log by opening it without append, and writes
            // nothing.
            if (text.equals("clear"))
            {
                fwriter = new FileWriter(fp);
            }
            else
            {
                if (!fp.exists())
                    fp.createNewFile();
                fwriter = new FileWriter(fp, true);
                // The pattern has no zero padding, so 09:05:07 is written as "9:5:7 ".
                SimpleDateFormat fmt = new SimpleDateFormat("H:m:s ");
                fwriter.write(fmt.format(new Date()));
                fwriter.write(text);
                fwriter.write(CRLN);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }finally {
            if (fwriter != null) {
                try {
                    fwriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void SetIctVariable(String key, Object val)
    {
        s_mapVariable.put(key, val);
    }
    /**
     * Always returns the stored value, but removes it only when it is exactly a String; values of
     * other types stay and are returned again on later calls.
     */
    public static Object RemoveIctVariable(String key)
    {
        Object val = s_mapVariable.get(key);
        if (val != null && val.getClass() == String.class) {
            s_mapVariable.remove(key);
        }
        return val;
    }
    // 字符串md5运算函数
    public static String md5(String orig)
    {
        return JNIStub.md5(orig);
    }

    /*
    功能：生成json数据交互签名
    入参：method: 接口名称
            request  业务层参数
            reqsys 系统参数
            token
            ts 系统时间戳
    出参：签名字符串
    */

    public static String generate_json_sign(String method, HashMap<String, Object> request, HashMap<String, Object> reqsys, String token, long ts) {
        // Only keys whose values are exactly String, Integer, Boolean or Long are signed; nested
        // maps, doubles and other values are still sent but left out of the signature.
        ArrayList<String> st = new ArrayList<String>();
        Iterator iter = request.entrySet().iterator(); // 获得map的Iterator
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object entryKey = entry.getKey();
            Object value = entry.getValue();
            if (value.getClass() == String.class || value.getClass() == Integer.class ||
                    value.getClass() == Boolean.class || value.getClass() == Long.class) {
                st.add((String) entryKey);
            }
        }
        // Sorting by key makes the signature independent of HashMap iteration order.
        Collections.sort(st);

        StringBuilder stringToBeSigned = new StringBuilder();
        // Example: method "Foo", request {b=2, a="x"}, ts 100, uid u1, cid c1 and token t give
        // "method:Foo,a:x,b:2,time:100,uid:u1,cid:c1,token:t", which is hashed and lowercased.
        stringToBeSigned.append("method:").append(method);

        for (int i = 0; i < st.size(); i++) {
            String key = st.get(i);
            Object val = request.get(key);
            stringToBeSigned.append(",").append(String.format("%s:%s", key, val));
        }

        stringToBeSigned.append(",").append("time:").append(ts);
        stringToBeSigned.append(",").append("uid:").append(reqsys.get("uid"));
        // The cid segment is left out when it is absent; getJsonCallRequest always sets it.
        if (reqsys.get("cid") != null)
            stringToBeSigned.append(",").append("cid:").append(reqsys.get("cid"));
        stringToBeSigned.append(",").append("token:").append(token);
        return md5(stringToBeSigned.toString()).toLowerCase();
    }

    public static HashMap<String, Object> getJsonCallRequest(String method, HashMap<String, Object> reqParams, HashMap<String, Object> infos)
    {
        HashMap<String, Object> system = new HashMap<String, Object>();
        HashMap<String, Object> map = null;
        try {
            if (reqParams == null)
                reqParams = new HashMap<String, Object>();
            // A missing uid or cid throws here; the catch then returns null instead of a map.
            system.put("uid", infos.get("uid").toString());
            system.put("cid", infos.get("cid").toString());
            // Seconds since the epoch, boxed as Long, which the cast on the next line relies on.
            system.put("time", System.currentTimeMillis() / 1000);
            // The sign is computed last because generate_json_sign reads uid and cid from this
            // same system map.
            system.put("sign", generate_json_sign(method, reqParams, system, (String) infos.get("token"), (Long) system.get("time")));

            map = new HashMap<String, Object>();
            map.put("system", system);
            map.put("method", method);
            map.put("params", reqParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return map;
    }

    private static String makeMsvWebUrl(String method, HashMap<String, Object> infos) {
        // hostip takes precedence; host is used only when hostip is absent.
        String host = (String) infos.get("hostip");
        if (host == null) {
            host = (String) infos.get("host");
        }
        return "http://" + host + "/msvweb/" + method;
    }

    public static String getJsonCallDesc(String queryMethod, String method, HashMap<String, Object> reqParams, HashMap<String, Object> infos)
    {
        try {
            JSONObject desc = new JSONObject();
            // queryMethod only selects the URL path, while method goes into the signed request
            // body.
            String url = makeMsvWebUrl(queryMethod, infos);
            desc.put("url", url);
            HashMap<String, Object> req = CommUtils.getJsonCallRequest(method, reqParams, infos);
            JSONObject reqJsonObject = new JSONObject(req);
            desc.put("params", reqJsonObject);
            // Produces {"url": ..., "params": {"system": ..., "method": ..., "params": ...}}.
            return  desc.toString();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    private static Context getContext(){
        return mslict.getContext();
    }
    /**
     * Returns true whenever the checks finish without throwing, whether or not any permission was
     * granted; denied ones are only collected and logged.
     */
    public static boolean assurePermissions(){
        boolean result = false;
        String[] PERMISSIONS_LIST = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
           };
        Context context = getContext();
        int currSDKVer = Build.VERSION.SDK_INT;
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int targetSdkVersion = pkgInfo.applicationInfo.targetSdkVersion;
            ArrayList<String> reqPermList = new ArrayList<String>(5);
            for (int i = 0; i < PERMISSIONS_LIST.length; i++){
                String perm = PERMISSIONS_LIST[i];
                int chkret = context.checkCallingOrSelfPermission(perm);
                WriteGlobalLogFile("checkCallingOrSelfPermission " + perm + ": " + String.valueOf(chkret));
                if (chkret != PackageManager.PERMISSION_GRANTED)
                    reqPermList.add(perm);
            }
            if (currSDKVer >= android.os.Build.VERSION_CODES.M &&
                    reqPermList.size() > 0) {
            }
            result = true;
        } catch (Throwable ex) {
            ex.printStackTrace();
            WriteGlobalLogFile("assurePermissions: exception" + ex);
        }
        return result;
    }
}
