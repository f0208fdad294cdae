package com.lenovo.livestorage.server;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.db.dao.UnreadFileDao;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.server.bean.UnreadFileInfo;
import com.lenovo.livestorage.server.notify.ClientBackupInfoChangeNotify;
import com.lenovo.livestorage.server.notify.ClientChangeNotify;
import com.lenovo.livestorage.server.notify.DeleteClientnfoNotify;
import com.lenovo.livestorage.server.notify.HeartBeatNotify;
import com.lenovo.livestorage.server.notify.NewClientLoginNotify;
import com.lenovo.livestorage.server.notify.RequestMessageNotify;
import com.lenovo.livestorage.server.notify.ServerConfigChangeNotify;
import com.lenovo.livestorage.server.request.HeartBeatRequest;
import com.lenovo.livestorage.util.AESEncode;
import com.lenovo.livestorage.util.MyConstants;
import com.lenovo.livestorage.util.SharedPreferUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class LiveStorageServer implements ConnectRequest.ConnectRequestListener, Handler.Callback,
		ReceiveDataThread.ReceiveDataListener, HeartBeatRequest.HeartBeatRequestListener,
		HeartBeatThread.HeartBeatThreadListener {

	public static final String TAG_SERVER = "server_socket";

	private static final String TAG = LiveStorageServer.class.getSimpleName();

	private static LiveStorageServer gInst;

	private List<LiveStorageServerListener> mServerListenerList;

	private List<LiveStorageNotifyListener> mNotifyListenerList;

	private RequestManager mRequestManager;

	private Socket mSocket;

	private boolean mIsConnected;

	private boolean mIsConnecting;

	private List<RequestSessionBase> mResponseList;

	private ReceiveDataThread mReceivceThread;

	private static final int MSG_RESULT = 1;

	private static final int MSG_HEARTBEAT = 2;

	private static final int MSG_NOFIFICATION = 3;

	private RequestTimeOutThread mRequestTimeOutThread;

	private HeartBeatThread mHeartBeatThread;

	private Handler mHandler;
	
	private UnreadFileDao dao;
	
	public static LiveStorageServer instance() {
		if (gInst == null) {
			gInst = new LiveStorageServer();
		}
		return gInst;
	}

	private LiveStorageServer() {
		mServerListenerList = new ArrayList<LiveStorageServerListener>();
		mNotifyListenerList = new ArrayList<LiveStorageNotifyListener>();
		mRequestManager = new RequestManager(this);
		mResponseList = new ArrayList<RequestSessionBase>();
		mHandler = new Handler(Looper.getMainLooper(), this);
	}

	public void addServerListener(LiveStorageServerListener listener) {
		mServerListenerList.remove(listener);
		mServerListenerList.add(listener);
	}

	public void removeServerListener(LiveStorageServerListener listener) {
		mServerListenerList.remove(listener);
	}

	public void addServerNotifyListener(LiveStorageNotifyListener listener) {
		if (listener != null) {
			mNotifyListenerList.remove(listener);
			mNotifyListenerList.add(listener);
		}
	}

	public void removeServerNotifyListener(LiveStorageNotifyListener listener) {
		mNotifyListenerList.remove(listener);
	}

	public void removeResponseListener(RequestSessionBase requestSessionBase) {
		if (requestSessionBase != null) {
			LogUtil.d(TAG_SERVER, "server.removeResponseListener cmdid="
					+ requestSessionBase.getClass().getSimpleName());
			synchronized (this) {
				requestSessionBase.clearRuquestListener();
				if (mResponseList != null) {
					mResponseList.remove(requestSessionBase);
					mRequestManager.removeHandler(requestSessionBase.getRequestListener());
				}
			}
			checkRequestListTimeout();
		}
	}

	public void removeResponseListener(int cmdId) {
		LogUtil.d(TAG_SERVER, " server.removeResponseListener cmdid=" + cmdId);

		List<RequestSessionBase> toRemoveList = new ArrayList<RequestSessionBase>();

		synchronized (this) {
			List<RequestSessionBase> responseList = mResponseList;
			for (RequestSessionBase sessionBase : responseList) {
				int cid = sessionBase.getCmdId();
				if (cid == cmdId) {
					toRemoveList.add(sessionBase);
					mRequestManager.removeHandler(sessionBase.getRequestListener());
				}
			}
			responseList.removeAll(toRemoveList);
		}
		checkRequestListTimeout();
	}

	public List<RequestSessionBase> getResponseList() {
		return mResponseList;
	}

	public boolean removeResponseList(RequestSessionBase base) {
		boolean result;
		synchronized (this) {
			result = mResponseList.remove(base);
		}
		checkRequestListTimeout();
		return result;
	}

	public void removeRequestTimeout(final RequestSessionBase requestSessionBase) {
		if (requestSessionBase != null && mResponseList.contains(requestSessionBase)) {
			requestSessionBase.setRequestTimeout();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					requestSessionBase.handleRequestError();
					removeResponseListener(requestSessionBase);
				}
			});
			LogUtil.d("RequestTimeOut", " remove size=" + mResponseList.size() + " timeout:"
					+ requestSessionBase.getClass().getSimpleName());
		}
	}

	/** Stops the timeout thread once no request is pending. */
	private void checkRequestListTimeout() {
		if (mResponseList.size() <= 0 && mRequestTimeOutThread != null
				&& !mRequestTimeOutThread.isRequestTimeOutStoped()) {
			mRequestTimeOutThread.stopRequestTimeOut();
			mRequestTimeOutThread = null;
		}
	}

	private void clearRequestList() {
		synchronized (this) {
			for (RequestSessionBase requestSessionBase : mResponseList) {
				requestSessionBase.errorCode = -1;
				requestSessionBase.errorString = "server not connect";
				requestSessionBase.handleRequestError();
			}
			mResponseList.clear();
		}
	}

	public boolean connectToServer(String hostName, int port) {
		LogUtil.d(TAG_SERVER, "connectToServer()... mIsConnected = " + mIsConnected + " mIsConnecting = "
				+ mIsConnecting);
		
		if (!mIsConnected && !mIsConnecting) {
			try {
				if (mSocket != null) {
					mSocket.close();
					mSocket = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			mIsConnecting = true;

			ConnectRequest connectRequest = new ConnectRequest(this);
			connectRequest.reqHostName = hostName;
			connectRequest.reqPort = port;
			sendRequest(connectRequest);
		}
		return true;
	}

	public boolean isConnected() {
		return mIsConnected;
	}

	public void disconnect() {
		LogUtil.d(TAG_SERVER, "disconnect -- ");
		LogUtil.d("login_notify", "disconnect -- ");
		LogUtil.d("SOCKET", "disconnect() -- ");
		mIsConnected = false;
		if (mReceivceThread != null) {
			mReceivceThread.cancel();
			mReceivceThread = null;
		}
		// 网络出问题时，关闭心跳线程;
		if (mHeartBeatThread != null) {
			mHeartBeatThread.stopHeartHeat();
			mHeartBeatThread = null;
		}
		synchronized (this) {
			if (mSocket != null) {
				try {
					mSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				} // end try
			} // end if
		} // end sync

		if (mReceivceThread != null)
			mReceivceThread.cancel();

		try {
			if (mReceivceThread != null)
				mReceivceThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mReceivceThread = null;
		mSocket = null;
		LogUtil.d(TAG_SERVER, "disconnect -- end");
	}

	public boolean sendRequest(RequestBase request) {

		if (request instanceof RequestSessionBase) {
			LogUtil.d(TAG_SERVER, " sendRequest : SequenceId = " + ((RequestSessionBase) request).getSequenceId()
					+ " cmdId=" + ((RequestSessionBase) request).getCmdId() + " ; "
					+ request.getClass().getSimpleName());
		} else {
			LogUtil.d(TAG_SERVER, " sendRequest : not RequestSessionBase : " + request.getClass().getSimpleName());
		}

		request.setLiveStorageServer(this);
		if (request instanceof NotifySessionBase) {
			LogUtil.w(TAG_SERVER, "Please use sendNotifyFeedback to response Notification!!!");
			return false;
		} else if (request instanceof RequestSessionBase) {
			RequestSessionBase sessionRequest = (RequestSessionBase) request;
			// add to response list
			synchronized (this) {
				mResponseList.remove(sessionRequest);
				mResponseList.add(sessionRequest);

				if (mResponseList.size() > 0 && mRequestTimeOutThread == null) {
					mRequestTimeOutThread = new RequestTimeOutThread(this);
					LogUtil.d(TAG, "mRequestTimeOutThread.getState() = " + mRequestTimeOutThread.getState());
					if (mRequestTimeOutThread.getState() != Thread.State.TERMINATED) {
						mRequestTimeOutThread.start();
					}
				}
			}
		}

		mRequestManager.sendRequest(request);
		return true;
	}

	public boolean sendNotifyFeedback(NotifySessionBase request) {
		LogUtil.d(TAG_SERVER,
				"---- sendNotifyFeedback " + (request == null ? null : request.getClass().getSimpleName())
						+ " sequenceId=" + request.getSequenceId());

		request.setLiveStorageServer(this);

		mRequestManager.sendRequest(request);
		return true;
	}

	/**
	 * Write buffer data to the socket.
	 * 
	 * @param requestData
	 * @param request
	 * @return true : success false : write error
	 */
	public boolean writeSocketData(byte[] requestData, SessionBase request) {
		boolean result = false;

		synchronized (this) {
			if (mSocket != null) {
				try {
					request.setRequestStartTime(System.currentTimeMillis());
					OutputStream out = mSocket.getOutputStream();
					out.write(requestData);
					result = true;
				} catch (IOException e) {
					e.printStackTrace();

				}
			}
		}
		return result;
	}

	public void addReceivedData(byte[] dataBuffer) {
		LogUtil.d(TAG_SERVER, " addReceivedData ");
		BinaryInputStream inputStream = new BinaryInputStream(dataBuffer);
		
		/*AES encode*/
		int isEncode = inputStream.readInt();
		int length = inputStream.readInt();

		byte[] content = inputStream.readBytes(length);
		byte[] encodedContent = new byte[length];
		if (isEncode == 1)
		{
			encodedContent = AESEncode.aesDecrypt(content);
		}
		else if (isEncode == 0)
		{
			encodedContent = content;
		}

		if (encodedContent == null)
		{
			LogUtil.e(TAG_SERVER, "decode dataBuffer error");
		}
		else
		{
			BinaryInputStream in = new BinaryInputStream(encodedContent);
			/* parse the seq id and cmd id */
			int sequenceId = in.readInt();
			int cmdId = in.readInt();

			/**
			 * 1. find the request session by (seqid, cmdid) if be found, take it
			 * as the response
			 * 
			 * 2. if cant find, take it as the notify specified (notify.cmdid ==
			 * request.cmdid)
			 */
			RequestSessionBase requestBase = null;
			synchronized (this) {
				for (int i = 0; i < mResponseList.size(); i++) {
					RequestSessionBase request = mResponseList.get(i);
					if (request.getCmdId() == cmdId && request.getSequenceId() == sequenceId) {
						LogUtil.d(
								TAG_SERVER,
								"server.addReceivedData  find request=" + request.getClass().getSimpleName()
										+ " cmdId=" + cmdId + " sequenceId=" + sequenceId + " receivetime="
										+ (System.currentTimeMillis() - request.getRequestStartTime()));
						requestBase = request;
						mResponseList.remove(requestBase);
						checkRequestListTimeout();
						break;
					}
				}
			}
			/**
			 * response , take the data as response
			 */
			if (requestBase != null) {
				LogUtil.d(
						TAG_SERVER,
						"---- Response sequenceId = " + sequenceId + " cmdId=" + cmdId + " ; "
								+ requestBase.getClass().getSimpleName());
				LogUtil.d("SOCKET", " the type is Request : " + requestBase.getClass().getSimpleName());
				Message msg = mHandler.obtainMessage(MSG_RESULT);
				boolean result = requestBase.parseResponseData(in);
				msg.arg1 = result ? 1 : 0;
				msg.arg2 = cmdId;
				msg.obj = requestBase;
				msg.sendToTarget();
			}
			/**
			 * notify
			 */
			else {
				NotifySessionBase notificationBase = createServerNotification(cmdId);
				LogUtil.d(TAG_SERVER, "----receive Notify sequenceId = " + sequenceId + " cmdId=" + cmdId
						+ " notifySessionBase:" + (notificationBase == null ? "null" : notificationBase.getClass().getSimpleName()));
				LogUtil.d("SOCKET", " the type is Notify : " + (notificationBase == null ? "null" : notificationBase.getClass().getSimpleName()));
				if (notificationBase != null) {
					notificationBase.setLiveStorageServer(this);
					notificationBase.setSequenceId(sequenceId);

					if (mNotifyListenerList != null) {
						Message msg = mHandler.obtainMessage(MSG_NOFIFICATION);
						boolean result = notificationBase.parseNotifyData(in);
						msg.arg1 = result ? 1 : 0;
						msg.obj = notificationBase;
						msg.sendToTarget();
					}
				}
			}
		}
	}

	private NotifySessionBase createServerNotification(int cmdId) {
		NotifySessionBase notificationBase = null;
		switch (cmdId) {
		case ServerConfigChangeNotify.CmdId:
			notificationBase = new ServerConfigChangeNotify();
			break;
		case ClientBackupInfoChangeNotify.CmdId:
			notificationBase = new ClientBackupInfoChangeNotify();
			break;
		case HeartBeatNotify.CmdId:
			notificationBase = new HeartBeatNotify();
			break;
		case NewClientLoginNotify.CmdId:
			notificationBase = new NewClientLoginNotify();
			break;
		case DeleteClientnfoNotify.CmdId:
			notificationBase = new DeleteClientnfoNotify();
			break;
		case ClientChangeNotify.CmdId:
			notificationBase = new ClientChangeNotify();
			break;
		case RequestMessageNotify.cmdId:
			notificationBase = new RequestMessageNotify();
			break;
		default:
			notificationBase = null;
			break;
		}
		return notificationBase;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == MSG_RESULT) {
			boolean result = msg.arg1 == 1;
			RequestSessionBase request = (RequestSessionBase) msg.obj;
			if (result) {
				LogUtil.d(TAG_SERVER, "----handleMessage success Response sequenceId = " + request.getSequenceId()
						+ " cmdId=" + request.getCmdId() + " ; " + request.getClass().getSimpleName());
				request.handleResponseOK();
			} else {
				LogUtil.d(TAG_SERVER, "----handleMessage error Response sequenceId = " + request.getSequenceId()
						+ " cmdId=" + request.getCmdId() + " ; " + request.getClass().getSimpleName());
				request.handleRequestError();
			}
		}
		// 发送心跳;
		else if (msg.what == MSG_HEARTBEAT) {
			HeartBeatRequest r = new HeartBeatRequest(this);
			sendRequest(r);
		}
		// 处理心跳以及消息推送;
		else if (msg.what == MSG_NOFIFICATION) {
			NotifySessionBase result = (NotifySessionBase) msg.obj;
			handleNotifyReceived(result);
		}
		return false;
	}

	@Override
	public void onRequestError(RequestBase request) {
		LogUtil.d("SOCKET", "onRequestError()");
		// 网络异常，关闭接受数据线程;
		if (mReceivceThread != null) {
			mReceivceThread.cancel();
			mReceivceThread = null;
		}
		// 网络异常，关闭心跳;
		if (mHeartBeatThread != null) {
			mHeartBeatThread.stopHeartHeat();
			mHeartBeatThread = null;
		}

		mIsConnecting = false;

		LogUtil.i(TAG_SERVER, "liveStorageServer.onRequestError()... listener size = " + mServerListenerList.size());
		/* 连接出错，向客户端发送回调; */
		for (LiveStorageServerListener listener : mServerListenerList) {
			listener.onServerConnectedError();
		}
	}

	@Override
	public void onConnected(ConnectRequest request) {
		mIsConnecting = false;
		mSocket = request.repSocket;
		mIsConnected = true;
		mReceivceThread = new ReceiveDataThread(this, this);
		mReceivceThread.socket = mSocket;
		mReceivceThread.start();

		/* 开始心跳包; */
		mHeartBeatThread = new HeartBeatThread(this, this);
		mHeartBeatThread.start();

		LogUtil.d("onServerConnected", "mListenerList size: " + mServerListenerList.size());
		for (LiveStorageServerListener listener : mServerListenerList) {
			LogUtil.d("onServerConnected", "server onConnected");
			listener.onServerConnected(this);
		}
	}

	@Override
	public void onReceiveDataFinished(ReceiveDataThread request) {
		LogUtil.d(TAG_SERVER, "onReceiveDataFinished -- ");
		LogUtil.d("login_notify", "onReceiveDataFinished ---");
		LogUtil.d("SOCKET", "onReceiveDataFinished --- " + "serverListener.size()=" + mServerListenerList.size());
		disconnect();
		clearRequestList();
		for (LiveStorageServerListener listener : mServerListenerList) {
			LogUtil.d(TAG_SERVER, "onReceiveDataFinished  -- onServerDisconnected()");
			LogUtil.d("SOCKET", "onReceiveDataFinished --- onServerDisconnected() ");
			listener.onServerDisconnected(this);
		}
	}

	@Override
	public void onHeartBeatRequested(HeartBeatRequest request) {
		mHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT, 300000);
	}

	@Override
	public void onHeartBeatFinished() {
		LogUtil.d("Heart", "onHeartBeatFinished -- ");
		disconnect();
	}

	/**
	 * 需要重置心跳计数;
	 */
	public void resetHeartBeat() {
		if (mHeartBeatThread != null && !mHeartBeatThread.isHeartHeatStoped()) {
			LogUtil.d("SOCKET", "resetHeartBeat --- ");
			mHeartBeatThread.resetHeartBeatTime();
		}
	}

	private void handleNotifyReceived(NotifySessionBase notification) {
		if (mNotifyListenerList != null) {
			for (int i = 0; i < mNotifyListenerList.size(); i++) {
				LiveStorageNotifyListener l = mNotifyListenerList.get(i);
				switch (notification.getCmdId()) {
				case ServerConfigChangeNotify.CmdId:
					if (l instanceof ServerConfigChangeNotify.ServerConfigChangeListener) {
						ServerConfigChangeNotify.ServerConfigChangeListener listener = (ServerConfigChangeNotify.ServerConfigChangeListener) l;
						listener.onServerConfigChanged((ServerConfigChangeNotify) notification);
					}
					break;
				case ClientBackupInfoChangeNotify.CmdId:
					if (l instanceof ClientBackupInfoChangeNotify.ClientBackupInfoChangeListener) {
						ClientBackupInfoChangeNotify.ClientBackupInfoChangeListener listener = (ClientBackupInfoChangeNotify.ClientBackupInfoChangeListener) l;
						listener.onClientBackupInfoChange((ClientBackupInfoChangeNotify) notification);
						updateDb((ClientBackupInfoChangeNotify) notification);
					}
					break;
				case HeartBeatNotify.CmdId:
					if (l instanceof HeartBeatNotify.HeartBeatNotifyListener) {
						HeartBeatNotify.HeartBeatNotifyListener listener = (HeartBeatNotify.HeartBeatNotifyListener) l;
						listener.onHeartBeatNotified((HeartBeatNotify) notification);
					}
					break;
				case NewClientLoginNotify.CmdId:
					if (l instanceof NewClientLoginNotify.NewClientLoginListener) {
						NewClientLoginNotify.NewClientLoginListener listener = (NewClientLoginNotify.NewClientLoginListener) l;
						listener.onNewClientLogin((NewClientLoginNotify) notification);
					}
					break;
				case DeleteClientnfoNotify.CmdId:
					if (l instanceof DeleteClientnfoNotify.DeleteClientnfoListener) {
						DeleteClientnfoNotify.DeleteClientnfoListener listener = (DeleteClientnfoNotify.DeleteClientnfoListener) l;
						listener.onDeleteClientnfo((DeleteClientnfoNotify) notification);
					}
					break;
				case ClientChangeNotify.CmdId:
					if (l instanceof ClientChangeNotify.onClientChangeListener) {
						ClientChangeNotify.onClientChangeListener listener = (ClientChangeNotify.onClientChangeListener) l;
						listener.onClientChange((ClientChangeNotify) notification);
					}
					break;
				case RequestMessageNotify.cmdId:
					if (MyConstants.SHOW_PRIVATE && l instanceof RequestMessageNotify.onRequestMessageListener) {
						RequestMessageNotify.onRequestMessageListener listener = (RequestMessageNotify.onRequestMessageListener) l;
						listener.onRequestMessage((RequestMessageNotify) notification);
					}
					break;
				}
			}
		}
	}
	
	private void updateDb(ClientBackupInfoChangeNotify notification){
		List<UnreadFileInfo> list = new ArrayList<UnreadFileInfo>();
		
		if (notification == null || notification.ntfFileInfo == null) {
			return;
		}
		
		if (notification.ntfChangeType == 1 || notification.ntfChangeType == 3) {//new backup file
			long time = notification.ntfFileInfo.fileOperateTime;
			ServerInfo mServerInfo = LiveStorageApplication.getInstance().getServerInfo();
			SharedPreferUtils.setNewestUpdataTime(LiveStorageApplication.getInstance(), mServerInfo.serverUUID,time);
			if(notification.ntfFileInfo.fileSpecialType!=1&&notification.ntfFileInfo.fileType!=7){
				UnreadFileInfo info = new UnreadFileInfo(notification.ntfFileInfo);
				list.add(info);
				dao = new UnreadFileDao(LiveStorageApplication.getInstance().getApplicationContext());
				dao.setUnreadInfo(list);
			}
			
		}else if(notification.ntfChangeType == 2){//delete	
			long time = notification.ntfFileInfo.fileOperateTime;
			ServerInfo mServerInfo = LiveStorageApplication.getInstance().getServerInfo();
			SharedPreferUtils.setNewestUpdataTime(LiveStorageApplication.getInstance(), mServerInfo.serverUUID,time);
			if (notification.ntfFileInfo.fileSpecialType != 1 && notification.ntfFileInfo.fileType != 7) {
				UnreadFileInfo info = new UnreadFileInfo(notification.ntfFileInfo);
				dao = new UnreadFileDao(LiveStorageApplication.getInstance().getApplicationContext());
				dao.removeUnreadInfo(info);
			}
		}else if(notification.ntfChangeType == 4){//update 
			long time = notification.ntfFileInfo.fileOperateTime;
			ServerInfo mServerInfo = LiveStorageApplication.getInstance().getServerInfo();
			SharedPreferUtils.setNewestUpdataTime(LiveStorageApplication.getInstance(), mServerInfo.serverUUID,time);
			if (notification.ntfFileInfo.fileSpecialType != 1 && notification.ntfFileInfo.fileType != 7) {
				UnreadFileInfo info = new UnreadFileInfo(notification.ntfOldFileinfo);
				dao = new UnreadFileDao(LiveStorageApplication.getInstance().getApplicationContext());
				dao.removeUnreadInfo(info);
				UnreadFileInfo info2 = new UnreadFileInfo(notification.ntfFileInfo);
				list.add(info2);
				dao.setUnreadInfo(list);
			}
		}
	}

	public interface LiveStorageNotifyListener {
	}

	public interface LiveStorageServerListener {
		public void onServerConnected(LiveStorageServer server);

		public void onServerConnectedError();

		public void onServerDisconnected(LiveStorageServer server);
	}

}
