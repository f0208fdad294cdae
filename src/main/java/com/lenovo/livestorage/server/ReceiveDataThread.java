package com.lenovo.livestorage.server;

import android.os.Handler;
import android.os.Looper;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.util.MyConstants;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Reads frames from the server socket: the int MyConstants.SOCKET_MAGIC, the int package length,
 * then the package, which goes to LiveStorageServer.addReceivedData. When the stream ends, fails
 * or carries a wrong magic, the thread ends and, unless cancel was called first, tells its
 * listener on the main thread.
 */
public class ReceiveDataThread extends Thread {

    private static final String TAG = "server_socket";

    public interface ReceiveDataListener {
        void onReceiveDataFinished(ReceiveDataThread request);
    }

    /** Must be set before start. */
    public Socket socket;

    private final ReceiveDataListener mListener;
    private final LiveStorageServer mServer;
    private volatile boolean mIsCancel;

    public ReceiveDataThread(ReceiveDataListener listener, LiveStorageServer server) {
        mListener = listener;
        mServer = server;
        setName("ReceiveData");
    }

    public void cancel() {
        mIsCancel = true;
    }

    @Override
    public void run() {
        try {
            DataInputStream input = new DataInputStream(socket.getInputStream());
            while (!mIsCancel) {
                int magic = input.readInt();
                if (magic != MyConstants.SOCKET_MAGIC) {
                    LogUtil.e(TAG, "ReceiveDataThread wrong magic " + magic);
                    break;
                }
                byte[] packageData = new byte[input.readInt()];
                input.readFully(packageData);
                try {
                    mServer.addReceivedData(packageData);
                } catch (RuntimeException e) {
                    LogUtil.e(TAG, "ReceiveDataThread bad package: " + e);
                }
            }
        } catch (IOException e) {
            LogUtil.d(TAG, "ReceiveDataThread read end: " + e.getMessage());
        } catch (NegativeArraySizeException | OutOfMemoryError e) {
            LogUtil.e(TAG, "ReceiveDataThread bad package length: " + e);
        }
        if (!mIsCancel && mListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mListener.onReceiveDataFinished(ReceiveDataThread.this);
                }
            });
        }
    }
}
