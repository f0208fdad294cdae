/*
 * Builds connection details and HTTP addresses for the media server device currently selected in
 * AllShareProxy. The getters read the IP, the socket port, the file port, the DLNA address and the
 * server UUID from that device. They fall back to null, 0 or "" when no device is selected. The
 * URL builders join the IP and the file port into http strings for upload, download, thumbnails
 * and playback. They URL-encode the path argument and, for some addresses, append tokens held by
 * the application. Every call looks the device up again, so each result reflects whichever device
 * is selected at that moment.
 */
package com.lenovo.livestorage.util;

import android.content.Context;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.porxy.AllShareProxy;

import java.net.URLEncoder;

import org.cybergarage.upnp.Device;

public class NetUtils {
    
    /**
     * A null result means no device is selected; the getters below check for it and fall back to a
     * default.
     */
    public static Device getSelectedDevice(){
        Device device = AllShareProxy.getInstance(LiveStorageApplication.getInstance()).getDMSSelectedDevice();
        return device;
    }
    
    /**
     * Falls back to null rather than "", which is why getUploadUrl tests for both.
     */
    public static String getLenovoServerIp() {
        String result = null;
        Device device = getSelectedDevice();
        if(device != null) {
            result = device.getLenovoSocketIp();
        }
        return result;
    }
    
    public static int getLenovoSocketPort() {
        int result = 0;
        Device device = getSelectedDevice();
        if(device != null) {
            result = device.getLenovoSocketPort();
        }
        return result;
    }
    
    public static int getLenovoFilePort() {
        int result = 0;
        Device device = getSelectedDevice();
        if(device != null) {
            result = device.getLenovoFilePort();
        }
        return result;
    }
    
    public static String getLenovoDlnaAddress() {
        // Unlike getLenovoServerIp, this falls back to "" when there is no device.
        String result = "";
        Device device = getSelectedDevice();
        if(device != null) {
            result = device.getLenovoDLNAAddress();
        }
        return result;
    }
    
    public static String getServiceUUID() {
    	String result = "";
    	Device device = getSelectedDevice();
    	if(device != null) {
    		LogUtil.d("glg", "name : " + device.getName() + ", id : " + device.getLenovoServerUUID());
    		result = device.getLenovoServerUUID();
    	}
    	return result;
    }
    
    public static String getLenovoDlnaUrl(Context contex,String host) {
        String lenovoDlna="";
        // Looks the device up through the passed context rather than the application instance; the
        // log line prints both lookups side by side.
        Device device = AllShareProxy.getInstance(contex).getDMSSelectedDevice();
        LogUtil.d("getLenovoDlnaUrl", "selectedDevice=" +device+" ;; "+getSelectedDevice());
        if(device==null){
        	return lenovoDlna;
        }else{            
            String encoded = null;
            if(host!=null)
                encoded=URLEncoder.encode(host);
            lenovoDlna=device.getLenovoDLNAAddress()+url_slash+"mm-0/lenovofile"+url_slash+encoded;
        }
        return lenovoDlna;
    }
    
    private static String url_slash="/";
    private static String http_prefix = "http://";
    private static String url_colon = ":";

    public static String getUploadUrl() {
        String serverIp = NetUtils.getLenovoServerIp();
        int lenovoFilePort = NetUtils.getLenovoFilePort();
        if (serverIp == null || "".equals(serverIp) || lenovoFilePort == 0) {
            return "";
        }
        return http_prefix + serverIp + url_colon + lenovoFilePort+"/Upload";
    }

    public static String getDownloadUrl(String path) {
        String serverIp = NetUtils.getLenovoServerIp();
        int lenovoFilePort = NetUtils.getLenovoFilePort();
        // The whole path is encoded, so its slashes become %2F and the server receives the full
        // path inside the downloadname query value.
        if(path!=null)
        path=URLEncoder.encode(path);
       
        LogUtil.d("NetUtil",http_prefix + serverIp + url_colon + lenovoFilePort+"/?downloadname="+path);
        return http_prefix + serverIp + url_colon + lenovoFilePort + "/?downloadname="+path;
    }
    
    public static String getRecentFileInfoFileUrl(String url) {
        String serverIp = NetUtils.getLenovoServerIp();
        int lenovoFilePort = NetUtils.getLenovoFilePort();
        if(url!=null)
        	url=URLEncoder.encode(url);
        
        return http_prefix + serverIp + url_colon + lenovoFilePort + "/?downloadname="+url;
    }
    
    /**
     * Same host and port as the download URL, but it targets /Thumb and passes the encoded name as
     * FileName.
     */
    public static String getRecentFileInfothumbnailUrl(String url) {
        String serverIp = NetUtils.getLenovoServerIp();
        int lenovoFilePort = NetUtils.getLenovoFilePort();
        if(url!=null)
        	url=URLEncoder.encode(url);
        return http_prefix + serverIp + url_colon + lenovoFilePort + "/Thumb?FileName="+url;
    }

    public static String getFileDlnaUrl(String path) {
        String serverIp = NetUtils.getLenovoServerIp();
        // fixed DLNA port
        int lenovoFilePort = 11020;
        // The application's load token is sent as the Client-Token query parameter.
        String loadToken = LiveStorageApplication.getInstance().getLoadToken();
        
        return http_prefix + serverIp + url_colon + lenovoFilePort + "/mm-0/lenovofile/" + path
                + "?Client-Token=" + loadToken;
    }
    

    public static String getMusicPlayUrl(String path) {
        String serverIp = NetUtils.getLenovoServerIp();
        int lenovoFilePort = NetUtils.getLenovoFilePort();
        if(path!=null)
            path=URLEncoder.encode(path);
        LiveStorageApplication.getInstance().getLoadToken();
        
        LogUtil.d("NetUtil",http_prefix + serverIp + url_colon + lenovoFilePort+"/?downloadname="+path);
        return http_prefix + serverIp + url_colon + lenovoFilePort + "/?downloadname="+path;
    }
    
    public static String getVideoPlayUrl(String path) {
        String serverIp = NetUtils.getLenovoServerIp();
        int lenovoFilePort = NetUtils.getLenovoFilePort();
        if(path!=null)
            path=URLEncoder.encode(path);
        String loadToken = LiveStorageApplication.getInstance().getLoadToken();  
        String clientId = LiveStorageApplication.getInstance().getClientId(); 
        String sessionId = LiveStorageApplication.getInstance().getLoginedSession();
        LogUtil.d("NetUtil",http_prefix + serverIp + url_colon + lenovoFilePort+"/?downloadname="+path);
        // The load token, client id and session id are appended to the query string exactly as the
        // application returns them.
        return http_prefix + serverIp + url_colon + lenovoFilePort + "/?downloadname="+path+"&x-Client-Token="+loadToken + "&x-Client-Id=" + clientId + "&x-Client-Session=" + sessionId;
    }

}
