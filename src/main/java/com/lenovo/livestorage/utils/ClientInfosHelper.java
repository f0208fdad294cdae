/*
 * Keeps one process-wide list of client records, finds records by id, and rewrites server backup
 * paths so the client id segment reads as the client's name. The list comes from outside through
 * setClientsInfo. Until a list is set, inserts are dropped and lookups return null. getShowPath
 * reads the auto-backup directory and the extra backup directories from the application's
 * ServerInfo. When a path lies under one of them, it swaps the leading client id for that client's
 * name.
 */
package com.lenovo.livestorage.utils;

import android.text.TextUtils;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;

import java.util.Iterator;
import java.util.List;

public class ClientInfosHelper {
    private final String TAG="ClientInfosHelper";
    private static ClientInfosHelper helper;
    /**
     * Holds the caller's list by reference, so insert and reset change that same list in place.
     */
    private List<ClientInfo> clientsInfo;

    private ClientInfosHelper() {
    }

    public static ClientInfosHelper getInstance() {
        if (helper == null) {
            helper = new ClientInfosHelper();
        }
        return helper;
    }

    public List<ClientInfo> getClientsInfo() {
        return clientsInfo;
    }

    public void setClientsInfo(List<ClientInfo> clientsInfo) {
        LogUtil.d(TAG, "setClientsInfo -- " + clientsInfo);
        this.clientsInfo = clientsInfo;
    }

    /**
     * Removes the first entry with the same id and then appends, so an updated client moves to the
     * end of the list. Nothing is stored while no list has been set.
     */
    public void insertOrUpdateClientInfo(ClientInfo clientInfo) {
        LogUtil.d(TAG, "addClientInfo -- " + clientInfo);
        if (clientsInfo != null) {
            ClientInfo client = getClientInfoById(clientInfo.id);
            if (client != null) {
                clientsInfo.remove(client);
            }

            clientsInfo.add(clientInfo);
        }
    }


    public ClientInfo getClientInfoById(String clientId) {
        if (clientId != null && clientsInfo != null && clientsInfo.size() != 0) {
            for (ClientInfo info : clientsInfo) {
                if (info != null) {
                    if (TextUtils.equals(clientId, info.id)) {
                        return info;
                    }
                }
            }
        }
        return null;
    }

    public String getClientnameByid(String clientId) {
        if (clientId != null && clientsInfo != null && clientsInfo.size() != 0) {
            ClientInfo clientInfo = getClientInfoById(clientId);
            return clientInfo==null?null:clientInfo.clientName;
        }

        return null;
    }

    /**
     * Empties the list but keeps it set, so later inserts still land in it.
     */
    public void reset() {
        if (clientsInfo != null) {
            clientsInfo.clear();
        }
    }

    /**
     * Example: auto dir "/backup", path "/backup/abc/a.jpg", client "abc" named "Phone" gives
     * "/backup" + "/Phone/a.jpg" = "/backup/Phone/a.jpg". A path under no known directory, or with
     * no matching client, comes back unchanged.
     */
    public String getShowPath(String path) {
        LogUtil.d(TAG, "getShowPath path="+path);
        String result=path;
        ServerInfo serverInfo = LiveStorageApplication.getInstance().getServerInfo();
        String serverAutoBackupDir = serverInfo.serverAutoBackupDir;
        String[] serverExpBackupDir = serverInfo.serverExpBackupDir;
        LogUtil.d(TAG, "getShowPath serverAutoBackupDir="+serverAutoBackupDir +" ; "+serverExpBackupDir);
        String clientPath = null;
        if (path.startsWith(serverAutoBackupDir)) {
            result = serverAutoBackupDir;
            clientPath = path.substring(serverAutoBackupDir.length());
        }
        LogUtil.d(TAG, "1 getShowPath result="+result +" clientPath="+clientPath);
        // The else branch is reached only when the auto-backup directory did not match and there
        // are no extra directories.
        if (clientPath != null || serverExpBackupDir!=null) {
            // clientPath==null is tested first, so a null extra-directory array is never read once
            // the auto-backup directory has matched. The first matching extra directory wins.
            for(int i=0; clientPath==null && i<serverExpBackupDir.length; i++) {
                if (path.startsWith(serverExpBackupDir[i])) {
                    result = serverExpBackupDir[i];
                    clientPath = path.substring(serverExpBackupDir[i].length());
                    break;
                }
            }
            LogUtil.d(TAG, "2 getShowPath result="+result +" clientPath="+clientPath);
            if(clientPath != null && clientsInfo != null) {
                for (ClientInfo info : clientsInfo) {
                    if (info != null) {
                        // The prefix test also matches a segment that only begins with the id, and
                        // the first such client in list order is used.
                        if (clientPath.startsWith("/"+info.id)) {
                            // replace swaps every occurrence of the id in the rest of the path,
                            // not only the leading segment.
                            clientPath = clientPath.replace(info.id, info.clientName);
                            result += clientPath;
                            path = result;
                            return path;
                        }
                    }
                }
                LogUtil.d(TAG, "3 getShowPath result=" + result + " clientPath="+clientPath);
            }
        }else{
            LogUtil.d(TAG, "clientPath = null  ,path =  " + path +", serverAutoBackupDir = "+ serverAutoBackupDir);
        }
        return path;
    }
}
