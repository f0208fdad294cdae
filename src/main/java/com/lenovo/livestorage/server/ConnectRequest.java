/*
 * Opens a TCP socket to reqHostName and reqPort as a RequestBase job and reports success to a
 * ConnectRequestListener. Callers fill the public host and port fields before the request runs.
 * doRequest connects with a time limit and returns whether the socket is connected.
 * handleRequestOK passes this object, holding the connected repSocket, to onConnected.
 */
package com.lenovo.livestorage.server;

import com.lenovo.livestorage.Log.LogUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class ConnectRequest extends RequestBase {

    public interface ConnectRequestListener  extends OnRequestListener{
        public void onConnected(ConnectRequest connectRequest);
    }
    
    public Socket repSocket;
    public String reqHostName;
    public int reqPort;
    
    /**
     * Milliseconds, used only as the connect time limit, not for reads.
     */
    private static final int TIME_OUT = 5000;
    
    public ConnectRequest(ConnectRequestListener listener){
        super(listener);
    }
    
    @Override
    protected boolean doRequest() {
        try {
            // A fresh socket is made on each call, replacing any earlier repSocket.
            repSocket = new Socket();
            LogUtil.d("server_socket","  connectRequest.doRequest  host=" + reqHostName + " port=" + reqPort + " timeout=" + TIME_OUT);
            // Blocks for up to 5000 ms. An unresolvable host surfaces here as
            // UnknownHostException, caught by the first handler.
            repSocket.connect(new InetSocketAddress(reqHostName,reqPort),TIME_OUT);
            boolean connected = repSocket.isConnected();
            if (connected){
            	// Zero means reads on the connected socket block with no limit.
            	repSocket.setSoTimeout(0);
            }
            LogUtil.d("server_socket","  connectRequest.doRequest return  --- connected = " + connected);
            return  connected;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            LogUtil.d("server_socket","  connectRequest.doRequest host error " + e.getMessage());
        } catch (IOException e) {
            LogUtil.d("server_socket","  connectRequest.doRequest io error " + e.getMessage());
            e.printStackTrace();
        }
        
        LogUtil.d("server_socket","  connectRequest.doRequest return false");
        // Reached after either exception, so any connect failure reports false.
        return  false;
    }

    @Override
    public void handleRequestOK() {
        // The constructor only accepts a ConnectRequestListener, so this cast holds for the
        // listener given there.
        ConnectRequestListener listener = (ConnectRequestListener)getRequestListener();
        LogUtil.d("handleResponseOK", "handleResponseOK!");
        if (listener != null){
            listener.onConnected(this);
        } 
    }
    
}
