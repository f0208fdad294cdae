/*
 * Probes a download URL with one HTTP GET on a background thread to learn the file's name and size
 * before downloading. run() builds a client with a 6 s connect timeout and a 10 s read timeout,
 * executes the request, and on 200 or 206 reads Content-Disposition and Content-Length. It then
 * releases the connection and posts SUS_DOWNLOAD_REQUESTSTART_EVENT to SUSMSGHandler only when
 * both a name and a positive size were found. Each failure returns without posting any message.
 */
package com.lenovo.lps.sus.affairhandler;

import android.os.Message;

import com.lenovo.lps.sus.beans.UpdateEvent;
import com.lenovo.lps.sus.utils.SUSLogger;
import com.lenovo.lps.sus.utils.SUSUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class GetFileInfoThread extends Thread {

	private static final int STATUS_SUCCESS = 200;
	private static final int STATUS_CONTINUE_SUCCESS = 206;
	
	private long updateAffairId = -1L;
	
	private String mDownloadUrl = null;
	private String mfileName = null;
	private long mFileSize = 0;
	private HttpParams	myHttpParameters = null;
	private HttpGet myHttpGet = null;
	private HttpClient myHttpClient = null;			
	private HttpResponse myHttpResponse = null;

	public GetFileInfoThread(long nUpdateAffairId, String downloadUrl) {
		SUSLogger.logD("PreDownloadThread constructor updateAffairId="
				+ nUpdateAffairId);
		updateAffairId = nUpdateAffairId;
		mDownloadUrl = downloadUrl;
	}

	/**
	 * Only logs; nothing here can stop a running request.
	 */
	public void exitThread() {
		SUSLogger.logD("exit GetFileInfoThread");
	}


	/**
	 * Besides aborting the request, this also shuts down the client's connection manager, which
	 * closes its connections before the fields are cleared.
	 */
	private void releaseResource() {
		if (myHttpGet != null) {
			myHttpGet.abort();
			myHttpGet = null;
		}
		if (myHttpClient != null) {
			myHttpClient.getConnectionManager().shutdown();
			myHttpClient = null;
		}
		if (myHttpResponse != null) {
			myHttpResponse = null;
		}
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		if (mDownloadUrl == null)
			return;
		if (mDownloadUrl != null && mDownloadUrl.length() == 0)
			return;


		myHttpParameters = new BasicHttpParams();
		int connectionTimeout = 6000;
		HttpConnectionParams.setConnectionTimeout(myHttpParameters,
				connectionTimeout);
		HttpConnectionParams.setSoTimeout(myHttpParameters, 10000);

		myHttpClient = new DefaultHttpClient(myHttpParameters);
		try {
			myHttpGet = new HttpGet(mDownloadUrl);
		} catch (IllegalArgumentException e) {
			releaseResource();
			return;
		}

		try {
			// Either error leaves the response null, and the check below turns that into a silent
			// return.
			myHttpResponse = myHttpClient.execute(myHttpGet);
		} catch (IllegalArgumentException e) {
		} catch (IOException e) {
		}
		if (myHttpResponse == null) {
			releaseResource();
			return;
		}

		int statusCode = myHttpResponse.getStatusLine().getStatusCode();
		if (statusCode != STATUS_SUCCESS && statusCode != STATUS_CONTINUE_SUCCESS) {
			releaseResource();
			return;
		}
		
		Header fileNameHeader = myHttpResponse.getFirstHeader("Content-Disposition");
		if (fileNameHeader != null){
			String fileNameStr = fileNameHeader.getValue();
			if (fileNameStr != null){
				// Takes everything after "filename" plus one character, so "attachment;
				// filename=app.apk" yields app.apk; a quoted value keeps its quotes. URL-decoding
				// then turns %20 or + into a space.
				if(fileNameStr.indexOf("filename") > 0){
					try {
						mfileName = URLDecoder.decode(fileNameStr.substring(fileNameStr.indexOf("filename") + 9, fileNameStr.length()), "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
				}
			}
			// Read only inside the Content-Disposition block, so a response without that header
			// never reports a size.
			Header filelengthheader = myHttpResponse.getFirstHeader("Content-Length");
			if(filelengthheader != null){
				String fileSizeStr = filelengthheader.getValue();
				if (fileSizeStr != null){
					// Long.valueOf runs only when SUSUtils.isNumeric accepts the text; otherwise
					// mFileSize stays 0 and nothing is posted.
					if(SUSUtils.isNumeric(fileSizeStr)){
						mFileSize = Long.valueOf(fileSizeStr);
					}
				}
			}
		}

		releaseResource();

		if(mfileName != null && 0 < mFileSize){
			Message newmsg = new Message();
			newmsg.what = UpdateEvent.getEnumID(UpdateEvent.SUS_DOWNLOAD_REQUESTSTART_EVENT);
			newmsg.getData().putLong("UpdateAffairId", updateAffairId);
			newmsg.getData().putLong("fileSize", mFileSize);
			newmsg.getData().putString("fileName", mfileName);
			SUSMSGHandler.sendMessage(newmsg);
		}	

	}

}
