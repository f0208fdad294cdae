/*
 * Downloads one file over HTTP into a folder on a background thread, resumes from an existing
 * partial file with a Range request, and reports to SUSMSGHandler by message. The constructor
 * stores the affair id, retry count, folder, URL, expected size and name. run() validates them,
 * checks the local file, sends the GET, streams 2048-byte chunks into the file in append mode, and
 * then posts either a finish or an exception message. Progress messages are throttled through the
 * shared fields myDownloadProgress and lastmodifyTime. finish() or exitThread() sets a volatile
 * flag that the read loop checks before each chunk, and releasedownloadingResource clears the HTTP
 * and stream fields on every exit path.
 */
package com.lenovo.lps.sus.affairhandler;

import android.os.Message;

import com.lenovo.lps.sus.beans.UpdateEvent;
import com.lenovo.lps.sus.utils.SUSLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadThread extends Thread {

	
	private static final int STATUS_SUCCESS = 200;
	private static final int STATUS_CONTINUE_SUCCESS = 206;
	/**
	 * The server never sends this status here; run() starts with it and switches to STATUS_SUCCESS
	 * only when the stream ends at exactly mFileSize.
	 */
	private static final int STATUS_UNKNOWN_ERROR = 491;
	
	private long updateAffairId = -1L;
	/**
	 * Volatile so that a stop request from another thread is seen by the read loop in run(); it is
	 * also forwarded as obj in exception messages.
	 */
	private volatile boolean isKillThreadFlag = false;

	private String mDownloadFolderStr = null;
	private String mDownloadUrl = null;
	private long mFileSize = 0;
	private String mFileName = null;

	/**
	 * Full target path, built in run() from the folder and the file name.
	 */
	private String path2fileName = null;

	/**
	 * The constructor clamps negatives to 0; each retry adds one second to the connect timeout,
	 * and the value is reported as downloadFailNum.
	 */
	private int myRetryNum = 0;
	/**
	 * Time and percentage of the last progress message that was sent; notifyDownloadProgress uses
	 * them to throttle later messages.
	 */
	private long lastmodifyTime = 0;
	private int myDownloadProgress = 0;

	private HttpParams myHttpParameters = null;
	private HttpGet myHttpGet = null;
	private HttpClient myHttpClient = null;
	private HttpResponse myHttpResponse = null;
	private InputStream myInputStream = null;
	private FileOutputStream myFileOutputStream = null;
	private Header myHeader = null;

	public DownloadThread(long nUpdateAffairId, int retryNum,
			String downloadFolderStr, String downloadUrl, long fileSize,
			String fileName) {
		SUSLogger.logD("DownloadThread constructor updateAffairId="
				+ nUpdateAffairId);
		updateAffairId = nUpdateAffairId;
		myRetryNum = retryNum < 0 ? 0 : retryNum;
		mDownloadFolderStr = downloadFolderStr;
		mDownloadUrl = downloadUrl;
		mFileName = fileName;
		mFileSize = fileSize;
	}

	public void exitThread() {
		SUSLogger.logD("exit DLThread");
		// Only raises the flag, so run() stops before its next read, not in the middle of a
		// blocked one.
		finish();
	}

	public void finish() {
		SUSLogger.logD("finish DLThread");
		isKillThreadFlag = true;
	}

	private void notifyDownloadProgress(String downloadFile,
			long downloadSize, long fileSize, String downloadType,
			boolean bForceRefreshFlag) {
		long currentTime = System.currentTimeMillis();
		// Multiplying by 100 lets the test against myDownloadProgress * fileSize compare
		// percentages without division. For example, 512 of 2048 bytes gives 51200 > 0*2048, so
		// 25% is sent if at least 400 ms have passed since the last message.
		long myDownloadedStremSize = downloadSize * 100;
		if ((bForceRefreshFlag)
				|| (myDownloadedStremSize > myDownloadProgress * fileSize && currentTime >= (lastmodifyTime + 400L))) {
			// Whole percent, capped at 100 in the message but stored uncapped in
			// myDownloadProgress.
			int progressNum = (int) (myDownloadedStremSize / fileSize);
			int tempProgressNum = progressNum;
			if (progressNum > 100)
				tempProgressNum = 100;
			Message msg = new Message();
			if (msg != null) {
				msg.what = UpdateEvent
						.getEnumID(UpdateEvent.SUS_DOWNLOADTHREAD_NOTIFICATIONDOWNLOADPROGRESS);
				msg.getData().putLong("UpdateAffairId",
						updateAffairId);
				msg.getData().putInt("progress",
						tempProgressNum);
				msg.getData().putLong("filesize", fileSize);
				msg.getData().putString("filename",
						downloadFile);
				msg.getData().putLong("downloadsize",
						downloadSize);
				msg.getData().putString("downloadType",
						downloadType);
				SUSMSGHandler.sendMessage(msg);
			}
			myDownloadProgress = progressNum;
			lastmodifyTime = currentTime;
		}
	}

	/**
	 * Posts SUS_DOWNLOADTHREAD_FINISH with the path as obj. downloadsize is the byte count on
	 * disk, dualtime is the elapsed milliseconds (0 when the file was already complete), and
	 * downloadedfileSize is the size found on disk before this run.
	 */
	private void notifyDownloadCompleted(String path2fileName,
			int downloadFailNum, long dualtime, long downloadsize,
			String downloadType, long downloadedfileSize) {
		Message msg = new Message();
		if (msg != null) {
			msg.what = UpdateEvent
					.getEnumID(UpdateEvent.SUS_DOWNLOADTHREAD_FINISH);
			msg.obj = path2fileName;
			msg.getData().putLong("UpdateAffairId",
					updateAffairId);
			msg.getData().putInt("downloadFailNum",
					downloadFailNum);
			msg.getData().putLong("dualtime", dualtime);
			msg.getData().putLong("downloadsize", downloadsize);
			msg.getData().putString("downloadType",
					downloadType);
			msg.getData().putLong("downloadedfileSize",
					downloadedfileSize);
			SUSMSGHandler.sendMessage(msg);
		}
	}

	/**
	 * Posts SUS_DOWNLOAD_EXCEPTION_EVENT; obj says whether a stop was requested, and
	 * DownloadByteSize counts only the bytes received in this run.
	 */
	private void notifyDownloadException(boolean isExitFlag,
			long nDownloadByteSize) {
		Message msg = new Message();
		if (msg != null) {
			msg.what = UpdateEvent
					.getEnumID(UpdateEvent.SUS_DOWNLOAD_EXCEPTION_EVENT);
			msg.obj = isExitFlag;
			msg.getData().putLong("UpdateAffairId",
					updateAffairId);
			msg.getData().putLong(
					"DownloadByteSize",
					nDownloadByteSize);
			SUSMSGHandler.sendMessage(msg);
		}
	}

	/**
	 * Resolves both paths canonically, so ".." segments or symbolic links in the name cannot place
	 * the file outside the folder. The trailing separator stops a sibling such as folderX from
	 * matching folder, and the length test rejects the folder itself. Any IOException counts as
	 * outside.
	 */
	private static boolean isWithinFolder(String folder, String filePath) {
		try {
			String base = new File(folder + "/").getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			String target = new File(filePath).getCanonicalPath();
			return target.startsWith(base) && target.length() > base.length();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Closes the streams, ignoring close errors, aborts the request and nulls each field, so later
	 * null checks in run() see a fresh state; a repeated call finds the fields null and does
	 * nothing.
	 */
	private void releasedownloadingResource() {
		// 释放http sources
		try {
			if (myInputStream != null) {
				myInputStream.close();
				myInputStream = null;
			}
		} catch (IOException e) {
		}
		try {
			if (myFileOutputStream != null) {
				myFileOutputStream.close();
				myFileOutputStream = null;
			}
		} catch (IOException e) {
		}

		if (myHttpGet != null) {
			myHttpGet.abort();
			myHttpGet = null;
		}
		if (myHttpClient != null) {
			myHttpClient = null;
		}
		if (myHttpResponse != null) {
			myHttpResponse = null;
		}
	}
	
	@Override
	public void run() {
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		// Stays at the error value unless the stream ends exactly at mFileSize.
		int finalStatus = STATUS_UNKNOWN_ERROR;
		// bytesSoFar counts every byte on disk, earlier runs included; downloadByteSize counts
		// only this run; olddownloadsize marks where the last progress check fired.
		long bytesSoFar = 0;
		long downloadSize = 0;
		long olddownloadsize = 0;
		long downloadByteSize = 0;
		String hCLength = null;
		boolean continuingDownload = false;

		// Assumed to be a resume until the local-file check below shows otherwise.
		String mydownloadType = "CONTINUEDL";
		long mydownloadedfileSize = 0;

		// A null or empty URL ends the thread with no message at all, unlike a missing folder or
		// name below.
		if (mDownloadUrl == null)
			return;
		if (mDownloadUrl != null && mDownloadUrl.length() == 0)
			return;

		if (mDownloadFolderStr == null || mFileName == null) {
			releasedownloadingResource();
			notifyDownloadException(isKillThreadFlag, downloadByteSize);
			return;
		}

		path2fileName = mDownloadFolderStr + "/"
				+ mFileName;
		if (!isWithinFolder(mDownloadFolderStr, path2fileName)) {
			SUSLogger.logE("invalid file name! file=" + mFileName);
			releasedownloadingResource();
			notifyDownloadException(isKillThreadFlag, downloadByteSize);
			return;
		}
		long begintime = System.currentTimeMillis();
		myHttpParameters = new BasicHttpParams();
		// For example, retry 2 gives 8000 ms to connect; reads always time out after 10000 ms.
		int connectionTimeout = 6000 + myRetryNum * 1000;
		HttpConnectionParams.setConnectionTimeout(myHttpParameters,
				connectionTimeout);
		HttpConnectionParams.setSoTimeout(myHttpParameters, 10000);

		try {
			byte data[] = new byte[2048];

			// 1.按文件名去查询sd卡，判断文件是否已存在。
			File downloadFile = new File(path2fileName);
			if (downloadFile != null && downloadFile.exists()) {
				long fileLength = downloadFile.length();
				// Compares local length L with expected size S. If L == S and S > 0, completion is
				// reported at once with zero duration. If L > S > 0, the file is deleted and the
				// retry count reset. Any other positive L resumes from byte L and counts a retry.
				if (fileLength == mFileSize && 0 < mFileSize) {
					// 文件存在，相同名稱，大小也相同，不需下載
					// 已下載完成，不必再次下載。
					releasedownloadingResource();
					mydownloadedfileSize = fileLength;
					notifyDownloadCompleted(path2fileName, myRetryNum, 0L, 0L,
							mydownloadType, mydownloadedfileSize);
					return;
				} else if (fileLength > mFileSize && 0 < mFileSize) {
					// 文件存在，相同名稱，但大小不同。删除文件，重新下载
					downloadFile.delete();
					myRetryNum = 0; // 重试次数置为0
				} else if (0 < fileLength) {
					continuingDownload = true;
					bytesSoFar = fileLength;
					myRetryNum++;
					// 当前的下载尝试次数要加1
					mydownloadedfileSize = fileLength;
				}
			}

			if (!continuingDownload) {
				mydownloadType = "FIRSTDL";
			}

			// Sends one forced progress message before connecting; for example, 300 of 1200 bytes
			// on disk shows 25%.
			if (0 < mFileSize && mFileSize >= bytesSoFar) {
				downloadSize = 0;
				if (bytesSoFar > 0) {
					downloadSize = bytesSoFar;
				}
				notifyDownloadProgress(path2fileName, downloadSize, mFileSize,
						mydownloadType, true);
			}

			if (continuingDownload && myHttpGet != null) {
				releasedownloadingResource();
			}

			if (myHttpGet == null) {
				myHttpGet = new HttpGet(mDownloadUrl);
			}

			if (continuingDownload && myHttpGet != null) {
				// Asks only for the missing tail, for example "bytes=300-" with 300 bytes on disk;
				// a resume then continues only if the server answers 206.
				myHttpGet.addHeader("Range", "bytes=" + bytesSoFar + "-");

				myHttpClient = null;
				myHttpResponse = null;
			}

			if (myHttpClient == null) {
				myHttpClient = new DefaultHttpClient(myHttpParameters);
				myHttpResponse = myHttpClient.execute(myHttpGet);
			}
			if (myHttpResponse != null) {
				int statusCode = myHttpResponse.getStatusLine().getStatusCode();
				// A 503 reads nothing and ends in the exception message after the 2 s pause.
				if (statusCode == 503) {
					// 服务暂不可用，不读取数据

				} else if ((!continuingDownload && statusCode == STATUS_SUCCESS)
						|| (continuingDownload && statusCode == STATUS_CONTINUE_SUCCESS)) {
					// Got it!
					myHeader = myHttpResponse.getFirstHeader("Content-Length");
					if (myHeader != null) {
						hCLength = myHeader.getValue();
						if (hCLength != null) {
							int contentLength = Integer.parseInt(hCLength);
							// For 200 the length must equal the full size; for 206 it must equal
							// the remainder, as in 900 + 300 == 1200. A mismatch gives up before
							// any write, and a missing header skips the check. A non-numeric value
							// throws, is caught below, and also ends in the exception message.
							if (contentLength + bytesSoFar != mFileSize) {
								SUSLogger
										.logE("fileSize error!!! fileSize=%d"
												+ mFileSize + "; contentLength=%d"
												+ contentLength);
								releasedownloadingResource();
								notifyDownloadException(isKillThreadFlag,
										downloadByteSize);
								return;
							}
						}
					}

					try {
						myInputStream = myHttpResponse.getEntity().getContent();
					} catch (IllegalStateException e) {
						// 连接异常
					} catch (IOException e) {
					} catch (Exception e) {
					}

					// 没有取得输入流时不读取数据
					while (myInputStream != null) {
						if (isKillThreadFlag) {
							SUSLogger
									.logD("exit isKillThreadFlag by isKillThreadFlag, flag="
											+ isKillThreadFlag);
							break;
						}

						int bytesRead = 0;
						try {
							bytesRead = myInputStream.read(data);
						} catch (IllegalStateException e) {
							// 连接异常
							break;
						} catch (IOException e) {
							break;
						} catch (Exception e) {
							break;
						}

						// End of stream counts as success only when the bytes on disk match
						// mFileSize exactly; a shorter stream falls through as a failure.
						if (bytesRead == -1) {
							SUSLogger.logD("download end!,bytesRead=" + bytesRead
									+ "; bytesSoFar=" + bytesSoFar + "; hCLength="
									+ hCLength + ", for " + mDownloadUrl);
							if (bytesSoFar == mFileSize) {
								SUSLogger.logD("download completed for "
										+ mDownloadUrl);
								finalStatus = STATUS_SUCCESS;
							} else if (bytesSoFar > mFileSize) {
								SUSLogger.logE("download fail!!! bytesSoFar="
										+ bytesSoFar + "; mFileSize=" + mFileSize
										+ ". for " + mDownloadUrl);
							}
							break;
						}

						try {
							if (myFileOutputStream == null) {
								// Opened on first use in append mode, so a resumed download writes
								// after the existing bytes; a write failure ends the loop without
								// counting that chunk.
								myFileOutputStream = new FileOutputStream(
										path2fileName, true); // true append
							}
							myFileOutputStream.write(data, 0, bytesRead);
						} catch (IOException e) {
							// 本地写入异常
							break;
						} catch (Exception e) {
							// 本地写入异常
							break;
						}
						bytesSoFar = bytesSoFar + bytesRead;
						downloadByteSize = downloadByteSize + bytesRead;
						downloadSize = bytesSoFar;

						long size = downloadSize - olddownloadsize;
						// size << 7 is size * 128, so a check fires only after more than 1/128 of
						// the file has arrived since the last one, for example more than 8 bytes
						// of a 1024-byte file. notifyDownloadProgress still applies its own 400 ms
						// limit.
						if (0 <= size && (size << 7) > mFileSize) {
							notifyDownloadProgress(path2fileName, downloadSize,
									mFileSize, mydownloadType, false);
							olddownloadsize = downloadSize;
						}
					}

				} else {
					SUSLogger.logD("http error " + statusCode
							+ " for download " + mDownloadUrl);
				}
			}
			releasedownloadingResource();
		} catch (IllegalArgumentException e) {
			// 连接异常
			releasedownloadingResource();
		} catch (IOException e) {
			releasedownloadingResource();
		} catch (RuntimeException e) {
			releasedownloadingResource();
		} catch (Exception e) {
			releasedownloadingResource();
		} finally {

			// 释放http sources
			releasedownloadingResource();
		}

		// Both the end-of-stream status and the final count must agree; the reported downloadSize
		// includes bytes from earlier runs.
		if (bytesSoFar == mFileSize && STATUS_SUCCESS == finalStatus) {
			long endtime = System.currentTimeMillis();
			// 下载成功。发送下载完成的Message
			notifyDownloadCompleted(path2fileName, myRetryNum,
					(endtime - begintime), downloadSize,
					mydownloadType, mydownloadedfileSize);

		} else {
			// Only an oversized file is deleted; a shorter partial file stays so that the next run
			// can resume it.
			if (bytesSoFar > mFileSize) {
				// 下载的文件大于设定大小，将这样的文件删除掉。
				File f = new File(path2fileName);
				if (f != null && f.exists()) {
					f.delete();
				}
				SUSLogger.logE("dl fail! delete the file! file="
						+ path2fileName);
			}
			try {
				// The 2-second pause comes before the exception message, so the receiver learns of
				// the failure only after it.
				this.sleep(2000L);
			} catch (InterruptedException e) {
			}
			notifyDownloadException(isKillThreadFlag, downloadByteSize);

		}
	}
	

}
