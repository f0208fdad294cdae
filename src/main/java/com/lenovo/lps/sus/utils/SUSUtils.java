package com.lenovo.lps.sus.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.lenovo.lps.sus.affairhandler.SUSController;
import com.lenovo.lps.sus.beans.SUSSingletonSetting;
import com.lenovo.lps.sus.control.SUSCustdefNotificationActivity;
import com.lenovo.lps.sus.control.SUSNotificationActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * SUS SDK util methods.
 */
public final class SUSUtils {

	private SUSUtils() {
	}

	/**
	 * SUS SDK server mode: 0 = release, 1 = dev, 3 = local server.
	 */
	private static int sdkDevMode = 0;

	/** user settings enable flag */
	private static boolean isUserSettingsEnableFlag = true;

	/**
	 * get none distract notification ID.
	 * 
	 * @return int, notification ID
	 */
	public static int getNotificationId() {

		// replace the initial base ID by a time based one
		if (93 >= susNotificationBaseID) {
			long num = System.currentTimeMillis() % 999l;

			susNotificationBaseID = 1000 + ((int) num);
		}

		return susNotificationBaseID;
	}

	/**
	 * Add to status bar a "install apk" entry.
	 * 
	 * @param context
	 *            Context object
	 * @param installapkPath
	 *            package file path
	 */
	public static void addInstallNotification(Context context,
			String installapkPath) {
		if ((null == context) || (null == installapkPath)
				|| (0 == installapkPath.length())) {
			return;
		}

		File installapkFile = new File(installapkPath);
		if ((null == installapkFile) || (!installapkFile.exists())) {
			return;
		}


			int iconId = getResID(context, "drawable",
					"sus_notification_install_icon");
			if (0 == iconId) {
				iconId = android.R.drawable.stat_sys_download;

			}

			String ticker = getStringByID(context,
					"SUS_NOTIFICATION_INSTALLAPK_TITLE");

			String tittle = getStringByID(context,
					"SUS_NOTIFICATION_INSTALLAPK");

			if (null == ticker) {
				ticker = "Please install the apk!";
			}

			if (null == tittle) {
				tittle = "Please install the apk:";
			}

			int index = installapkPath.lastIndexOf('/');
			if (-1 != index && index < installapkPath.length()) {
				index++;
			} else {
				index = 0;
			}
			String describeStr = installapkPath.substring(index);

			Notification notification = new Notification(iconId, ticker,
					System.currentTimeMillis());

			notification.flags = Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(installapkFile),
						"application/vnd.android.package-archive");
			intent.putExtra("apk_from", "com.lenovo.appstore");
			PendingIntent pendingintent = PendingIntent.getActivity(context, 0,
					intent, 0);
			notification.setLatestEventInfo(context, tittle, describeStr,
						pendingintent);
			

			NotificationManager mNotifManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			mNotifManager.notify(iconId, notification);
		

	}

	/**
	 * Check the available memory size on data directory.
	 * 
	 * @param needdownload
	 *            size needed for the download
	 * @return true, the size is enough; false, the size is not enough
	 */

	public static boolean checkAvailableInternalMemorySize(long needdownload) {
		boolean flag = false;

		long availablememorySize = getAvailableInternalMemorySize();

		flag = (availablememorySize >= (needdownload + SUSInnerConstant.SUSDOWNLOADMINUSERSPACESIZE)) ? true
				: false;
		return flag;

	}

	/**
	 * Check available size.
	 * 
	 * @param availablememorySize
	 *            available size
	 * @param needdownloadSize
	 *            need download size
	 * @param reservedSize
	 *            reserved size of file
	 * @return true == size is enough<br>
	 *         false == size is not enough
	 */
	public static boolean checkAvailableSpaceSize(long availablememorySize,
			long needdownloadSize, long reservedSize) {
		if (availablememorySize >= (needdownloadSize + reservedSize)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * mode the permission of file.
	 * 
	 * @param mode
	 *            String
	 * @param path
	 *            The absolute path of the file
	 */
	public static void chmod(String mode, String path) {
		try {
			String[] command = new String[] { "chmod", mode, path };
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (IOException e) {

		}
	}

	/**
	 * delete the file if it is expired.
	 * 
	 * @param f
	 * @param resumeDownloadFileName
	 * @param now
	 */
	private static void deleteFile(File f, String resumeDownloadFileName,
			long now) {
		
		if (null != f && f.isFile()
				&& (null != resumeDownloadFileName)
				&& (!resumeDownloadFileName.equals(f.getName()))) {
			long filetime = f.lastModified();
			if (now > (filetime + 604800000L)) {
				// delete the file
				f.delete();
				
			}
		} else if (null != f && f.isFile() && (null != resumeDownloadFileName)
				&& resumeDownloadFileName.equals(f.getName())) {
			long filetime = f.lastModified();
			if (now > (filetime + 1209600000L)) {

				// delete the resumed downloading file
				f.delete();
				
			}
		}

	}

	/**
	 * clear expired file in the download folder.
	 * 
	 * @param downloadpath
	 *            path
	 * @param resumeDownloadFileName
	 */
	public static void clearSUSDownloadFolder(String downloadpath,
			String resumeDownloadFileName) {

		if (null == downloadpath || null == resumeDownloadFileName) {
			return;
		}

		SUSLogger.logD("clearDownloadFolder,expire file, path=" + downloadpath);
		long now = System.currentTimeMillis();// ms

		File dfile = new File(downloadpath);
		if (null != dfile) {
			if (dfile.isDirectory()) {
				File[] files = dfile.listFiles();
				for (int i = 0; i < files.length; i++) {
					File f = files[i];
					if (null != f && f.isDirectory()) {

						File[] fs = f.listFiles();

						for (int n = 0; n < fs.length; n++) {
							File currfile = fs[n];
							deleteFile(currfile, resumeDownloadFileName, now);
						}

						File[] fsremain = f.listFiles();
						if (fsremain.length <= 0) {
							f.delete();
						}
					} else if (null != f && f.isFile()) {
						deleteFile(f, resumeDownloadFileName, now);
					}
				}
			}
		}
	}

	/**
	 * delete file.
	 * 
	 * @param fileStr
	 * @return
	 */
	public static boolean deleteFile(String fileStr) {
		boolean bDeleteFileFlag = false;

		if ((null != fileStr) && (fileStr.length() > 0)) {
			File myfile = new File(fileStr);
			if ((null != myfile) && myfile.exists()) {
				bDeleteFileFlag = myfile.delete();
			}
		}

		return bDeleteFileFlag;

	}

	/**
	 * dismiss the notification dialog.
	 */

	public static void dismissInfoPromptActivity() {

		if (SUSSingletonSetting.getCustomDefNotificationActivityFlag()) {
			SUSCustdefNotificationActivity.dismissDialog();

		} else {
			SUSNotificationActivity.dismissDialog();
		}

	}

	/**
	 * Device request the error messag, in both case got an exception at client
	 * side or server side(s).
	 */
	public static String generateExceptionByJSON() {
		return "{\"RES\":\"EXCEPTION\"}";

	}

	/**
	 * Server return to client this message if the found the latest version in
	 * client side.
	 */
	public static String generateLatestVersionByJSON() {
		return "{\"RES\":\"LATESTVERSION\"}";
	}

	/**
	 * Server return to client this message if not found the latest version in
	 * the server( s) side
	 */
	public static String generateNotfoundByJSON() {
		return "{\"RES\":\"NOTFOUND\"}";
	}

	/**
	 * generate the download storage path.
	 * 
	 * @param context
	 *            Context
	 * @return path
	 */
	public static String generateStoragePath(Context context) {
		String path = null;

		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File dir = Environment.getExternalStorageDirectory();
				path = dir.getParent() + "/" + dir.getName() + "/SUSdownload";

			} else {// sdcard state is incorrect

				path = context.getCacheDir().toString();

			}
			if (null != path) {
				File file = new File(path);
				if (null != file && (!file.exists())) {
					file.mkdirs();
				}
			}

		} catch (Exception e) {
		}
		return path;

	}

	/**
	 * Get available memory Size on external storage directory.
	 * 
	 * @return long , available memory size.
	 */
	public static long getAvailableExternalMemorySize() {
		long size = 0;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				size = availableBlocks * blockSize;
			}
		} catch (Exception e) {
		}
		return size;
	}

	/**
	 * Get available memory Size on data directory.
	 * 
	 * @return long , available memory size.
	 */

	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;

	}

	/**
	 * Get available space size.
	 * 
	 * @return available space size
	 */
	public static long getAvailableSpaceSize() {
		long availablememorySize = 0l;

		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				availablememorySize = getAvailableExternalMemorySize();
			} else {
				availablememorySize = getAvailableInternalMemorySize();

			}
		} catch (Exception e) {
		}

		return availablememorySize;
	}

	/**
	 * Get SUS SDK server domain name format.
	 * 
	 * @return String, SUS SDK server domain name ending with "/adpserver/".
	 * 
	 */
	public static String getBaseURLFormat() {
		String baseURLFormat = null;
		switch (sdkDevMode) {
		case 0:
			String dnStr = getServerDomainName();
			if ((dnStr != null) && isValidSUSServerDomainName(dnStr)) {
				baseURLFormat = dnStr;
			} else {
				// online server
				baseURLFormat = "http://update.example/adpserver/";
			}
			break;
		case 1:
			dnStr = getServerDomainName();
			if ((dnStr != null) && isValidSUSServerDomainName(dnStr)) {
				baseURLFormat = dnStr;
			} else {
				// devtest server
				baseURLFormat = "http://update-dev.example/adpserver/";
			}
			break;

		case 3:
			baseURLFormat = "http://localhost:8080/adpserver/";
			break;
		default:
			break;
		}
		return baseURLFormat;
	}

	/**
	 * Get SUS SDK server domain name form the local setting.
	 * 
	 * @return String, SUS SDK server domain name ending with "/adpserver/".
	 * 
	 */
	public static String getServerDomainName() {
		String currDomainName = null;

		Context context = SUSController.getContext();
		if (context != null) {
			SharedPreferences settingsInfo = context.getSharedPreferences(
					"SUS_SETTINGS", Context.MODE_PRIVATE);
			currDomainName = settingsInfo.getString("SUS_SERVER_DN", null);
		}
		return currDomainName;
	}

	/**
	 * Is the request URL valid?
	 * 
	 * 
	 * @param requestURL
	 *            String
	 * @return true == is valid request URL<br>
	 *         false == is invalid request URL
	 */
	public static boolean isValidSUSReqURL(String requestURL) {
		boolean isValidSUSReqURLFlag = false;

		if (requestURL != null && (requestURL.startsWith("http://") || requestURL.startsWith("https://"))
				&& requestURL.contains("/adpserver/")
				&& (!requestURL.contains(" "))) {
			isValidSUSReqURLFlag = true;
		}
		return isValidSUSReqURLFlag;
	}

	/**
	 * Is the setting server domain name valid?
	 * 
	 * @param domainName
	 *            String
	 * @return true == valid domain name<br>
	 *         false == invalid domain name
	 */
	public static boolean isValidSUSServerDomainName(String domainName) {
		boolean isValidSUSServerDomainNameFlag = false;

		if (domainName != null && domainName.startsWith("http://")
				&& domainName.contains("/adpserver/")
				&& (domainName.length() - 1 == domainName.lastIndexOf('/'))) {
			isValidSUSServerDomainNameFlag = true;
		}
		return isValidSUSServerDomainNameFlag;
	}

	/**
	 * Set SUS SDK server domain name into local setting.
	 * 
	 * @param currDomainName
	 *            String, SUS SDK server domain name ending with "/adpserver/".
	 * 
	 */
	public static void setServerDomainName(String currDomainName) {
		Context context = SUSController.getContext();
		if (context != null) {
			SharedPreferences settingsInfo = context.getSharedPreferences(
					"SUS_SETTINGS", Context.MODE_PRIVATE);
			SharedPreferences.Editor settingsInfoEditor = settingsInfo.edit();

			settingsInfoEditor.putString("SUS_SERVER_DN", currDomainName);
			settingsInfoEditor.commit();

		}
	}

	/**
	 * Replace current domain name using new domain name.
	 * 
	 * @param requestURL
	 *            String, SUS SDK request URL.
	 * @param newDomainName
	 *            String, SUS SDK new Domain Name ending with "/adpserver/".
	 * 
	 * @return String, SUS SDK request URL which format was replaced.
	 * 
	 */
	public static String replaceServerDomainName(String requestURL,
			String newDomainName) {
		String newURL = null;

		if (requestURL != null && newDomainName != null
				&& (newDomainName.length() - 1 == newDomainName.lastIndexOf('/'))) {

			int no = requestURL.indexOf("/adpserver/");
			if (no > 0) {
				newURL = newDomainName
						+ requestURL.substring(no + ("/adpserver/").length());
			}

		}

		return newURL;
	}

	/**
	 * Get size describe of specified file .
	 * 
	 * @param fileSize
	 * @return String such as "20MB","20.12MB","900KB","587.32KB"
	 */
	public static String getFileSizeDescribe(long fileSize) {
		DecimalFormat df = new DecimalFormat("###.##");

		String describe = null;
		if (fileSize < 1048576L) {
			float temp = (float) (fileSize) / 1024.0F;
			describe = String.valueOf(df.format(temp)) + "KB";
		} else {
			float temp = (float) (fileSize) / 1048576.0F;
			describe = String.valueOf(df.format(temp)) + "MB";
		}
		return describe;
	}

	/**
	 * get the download complete request URL string.
	 * 
	 * @param devid
	 * @param patchUpdate
	 *            "Y,N"
	 * @param newDiffPackageId
	 * @param newFullPackageId
	 * @param packageName
	 * @param appVersionCode
	 * @param appVersionName
	 * @param verSubType
	 * @param downloadFileName
	 * @param downloadType
	 * @param downloadedfileSize
	 * @param downloadUUID
	 * @param fileSize
	 * @param dualTime
	 * @param downloadFailNum
	 * @param downloadsize
	 * @param devIP
	 * @param downloadURL
	 * @param info
	 * @return
	 */
	public static String getDownloadCompleteURL(String devid,
			String patchUpdate, String newDiffPackageId,
			String newFullPackageId, String packageName,
			String appVersionCode, String appVersionName, String verSubType,
			String downloadFileName, String downloadType,
			String downloadedfileSize, String downloadUUID, long fileSize,
			long dualTime, int downloadFailNum, long downloadsize,
			String devIP, String downloadURL, String info) {
		String reqNewVerInfoURL = null;

		String reqURLFormat = getBaseURLFormat()
				+ "NewDLSumBySDK?SDKVer=2.1.0&devid=%s&pt=android&pu=%s&did=%s&id=%s&pn=%s&vc=%s&vn=%s&ch=%s&fname=%s&fsize=%s&dtime=%s&fnum=%s&dtype=%s&dlfsize=%s&duuid=%s&dsize=%s&devip=%s&rep1=%s&rep2=%s&rep3=%s&OL=%s&inf=%s";

		String tmpdevid;
		String tmpisUBOPU;
		String tmpId2;
		String tmpId1;
		String tmppackname;
		String tmpverCode;
		String tmpverName;
		String tmpverSubType;
		String tmpfileName;
		String tmpfSize;
		String tmpdfnumStr;
		String tmpdsizeStr;
		String tmpdlfSize;
		String tmpdduuid;
		String tmpdevIP;
		String tmpInfo;

		try {

			tmpdevid = devid == null ? null : URLEncoder.encode(devid,
					SUSENCODEUTF8);

			tmpisUBOPU = patchUpdate == null ? null : URLEncoder.encode(
					patchUpdate, SUSENCODEUTF8);

			tmpId2 = newDiffPackageId == null ? null : URLEncoder.encode(
					newDiffPackageId, SUSENCODEUTF8);
			tmpId1 = newFullPackageId == null ? null : URLEncoder.encode(
					newFullPackageId, SUSENCODEUTF8);
			tmppackname = packageName == null ? null : URLEncoder.encode(
					packageName, SUSENCODEUTF8);
			tmpverCode = appVersionCode == null ? null : URLEncoder.encode(
					appVersionCode, SUSENCODEUTF8);
			tmpverName = appVersionName == null ? null : URLEncoder.encode(
					appVersionName, SUSENCODEUTF8);
			tmpverSubType = verSubType == null ? null : URLEncoder.encode(
					verSubType, SUSENCODEUTF8);
			tmpfileName = downloadFileName == null ? null : URLEncoder.encode(
					downloadFileName, SUSENCODEUTF8);

			tmpfSize = String.valueOf(fileSize);

			String tmpdfTimeStr = String.valueOf(dualTime);
			tmpdfnumStr = String.valueOf(downloadFailNum);
			tmpdsizeStr = String.valueOf(downloadsize);
			tmpdlfSize = downloadedfileSize == null ? null : URLEncoder.encode(
					downloadedfileSize, SUSENCODEUTF8);
			tmpdduuid = downloadUUID == null ? null : URLEncoder.encode(
					downloadUUID, SUSENCODEUTF8);
			tmpdevIP = devIP == null ? null : URLEncoder.encode(devIP,
					SUSENCODEUTF8);
			tmpInfo = info == null ? null : URLEncoder.encode(info,
					SUSENCODEUTF8);
			
			reqNewVerInfoURL = String.format(reqURLFormat,
					tmpdevid, tmpisUBOPU, tmpId2, tmpId1, tmppackname,
					tmpverCode, tmpverName, tmpverSubType, tmpfileName,
					tmpfSize, tmpdfTimeStr, tmpdfnumStr, downloadType,
					tmpdlfSize, tmpdduuid, tmpdsizeStr, tmpdevIP,
					null, null, null, null, tmpInfo);

		} catch (UnsupportedEncodingException e) {

		}
		reqNewVerInfoURL = SUSUtils.replaceSpaceSymbolToPlus(reqNewVerInfoURL);

		return reqNewVerInfoURL;

	}

	/**
	 * Get download exception request URL string.
	 * 
	 * @param devid
	 * @param patchUpdate
	 *            "Y,N"
	 * @param newDiffPackageId
	 * @param newFullPackageId
	 * @param packageName
	 * @param appVersionCode
	 * @param appVersionName
	 * @param verSubType
	 * @param downloadFileName
	 * @param downloadType
	 * @param downloadedfileSize
	 * @param downloadUUID
	 * @param fileSize
	 * @param dualTime
	 * @param downloadFailNum
	 * @param downloadsize
	 * @param devIP
	 * @param downloadURL
	 * @param info
	 * @return String
	 */
	public static String getDownloadExceptionURL(String devid,
			String patchUpdate, String newDiffPackageId,
			String newFullPackageId, String packageName,
			String appVersionCode, String appVersionName, String verSubType,
			String downloadFileName, String downloadType,
			String downloadedfileSize, String downloadUUID, long fileSize,
			long dualTime, int downloadFailNum, long downloadsize,
			String devIP, String downloadURL, String info) {
		String reqNewVerInfoURL = null;

		String reqURLFormat = getBaseURLFormat()
				+ "NewDLErrorBySDK?SDKVer=2.1.0&devid=%s&pt=android&pu=%s&did=%s&id=%s&pn=%s&vc=%s&vn=%s&ch=%s&fname=%s&fsize=%s&dtime=%s&fnum=%s&dtype=%s&dlfsize=%s&duuid=%s&dsize=%s&devip=%s&rep1=%s&rep2=%s&rep3=%s&OL=%s&inf=%s";

		String tmpdevid;
		String tmpisUBOPU;
		String tmpId2;
		String tmpId1;
		String tmppackname;
		String tmpverCode;
		String tmpverName;
		String tmpverSubType;
		String tmpfileName;
		String tmpfSize;
		String tmpdfnumStr;
		String tmpdsizeStr;
		String tmpdlfSize;
		String tmpdduuid;
		String tmpdevIP;
		String tmpInfo;
		try {

			tmpdevid = devid == null ? null : URLEncoder.encode(devid,
					SUSENCODEUTF8);

			tmpisUBOPU = patchUpdate == null ? null : URLEncoder.encode(
					patchUpdate, SUSENCODEUTF8);

			tmpId2 = newDiffPackageId == null ? null : URLEncoder.encode(
					newDiffPackageId, SUSENCODEUTF8);
			tmpId1 = newFullPackageId == null ? null : URLEncoder.encode(
					newFullPackageId, SUSENCODEUTF8);
			tmppackname = packageName == null ? null : URLEncoder.encode(
					packageName, SUSENCODEUTF8);
			tmpverCode = appVersionCode == null ? null : URLEncoder.encode(
					appVersionCode, SUSENCODEUTF8);
			tmpverName = appVersionName == null ? null : URLEncoder.encode(
					appVersionName, SUSENCODEUTF8);
			tmpverSubType = verSubType == null ? null : URLEncoder.encode(
					verSubType, SUSENCODEUTF8);
			tmpfileName = downloadFileName == null ? null : URLEncoder.encode(
					downloadFileName, SUSENCODEUTF8);

			tmpfSize = String.valueOf(fileSize);

			String tmpdfTimeStr = String.valueOf(dualTime);
			tmpdfnumStr = String.valueOf(downloadFailNum);
			tmpdsizeStr = String.valueOf(downloadsize);
			tmpdlfSize = downloadedfileSize == null ? null : URLEncoder.encode(
					downloadedfileSize, SUSENCODEUTF8);
			tmpdduuid = downloadUUID == null ? null : URLEncoder.encode(
					downloadUUID, SUSENCODEUTF8);
			tmpdevIP = devIP == null ? null : URLEncoder.encode(devIP,
					SUSENCODEUTF8);
			tmpInfo = info == null ? null : URLEncoder.encode(info,
					SUSENCODEUTF8);

			reqNewVerInfoURL = String.format(reqURLFormat,
					tmpdevid, tmpisUBOPU, tmpId2, tmpId1, tmppackname,
					tmpverCode, tmpverName, tmpverSubType, tmpfileName,
					tmpfSize, tmpdfTimeStr, tmpdfnumStr, downloadType,
					tmpdlfSize, tmpdduuid, tmpdsizeStr, tmpdevIP,
					null, null, null, null, tmpInfo);

		} catch (UnsupportedEncodingException e) {

		}
		reqNewVerInfoURL = SUSUtils.replaceSpaceSymbolToPlus(reqNewVerInfoURL);

		return reqNewVerInfoURL;
	}

	/**
	 * SDK request URL for querying new version info by app key.
	 * 
	 * @param reqNewVerType
	 *            0, 1 or 2; other values return null
	 * @return request URL, or null
	 */
	public static String getReqNewVersionInfoURLByAppKey(int reqNewVerType,
			int reqType, String devAppUUid, String appName, String appKey,
			String appVersionCode, String appVersionName, String verSubType,
			String appTags, String resolution, String devDPI,
			String devdeviceId, String devAndroidId, String devOSVersion,
			String devLanguage, String devCountryName, String devModel,
			String devMManufacturer, String devBuildVersion,
			boolean isUserAllowQueryDelayFlag, String imsi,
			String simCountryIso, String networkCountryIso, String devIP,
			String devNetworkType, String packageCertMD5, String sim1IMEI,
			String sim2IMEI, String dnsip, String timeZoneId) {
		String reqNewVerInfoURL = null;

		String reqURLFormat;
		if (0 == reqNewVerType) {
			reqURLFormat = getBaseURLFormat()
					+ "GetVIByAK?AppKey=%s&SDKVer=2.1.0&dauuid=%s&temo=%s&sm1=%s&sm2=%s&dnip=%s&tzid=%s&OSType=Android&ReqType=%s&AppVerCode=%s&AppVerName=%s&VerSubType=%s&AppTags=%s&Resolution=%s&DPI=%s&DevID=%s&AndID=%s&OSVer=%s&Lang=%s&Count=%s&DModel=%s&Mfr=%s&BVer=%s&AQDelay=%s&CEMD5=%s&im=%s&sciso=%s&nciso=%s&ip=%s&nt=%s";
		} else if (1 == reqNewVerType) {
			reqURLFormat = getBaseURLFormat()
					+ "GetVIByAK?AppKey=%s&SDKVer=2.1.0&dauuid=%s&temo=%s&sm1=%s&sm2=%s&dnip=%s&tzid=%s&OSType=Android&ReqType=%s&AppVerCode=%s&AppVerName=%s&VerSubType=%s&AppTags=%s&Resolution=%s&DPI=%s&DevID=%s&AndID=%s&OSVer=%s&Lang=%s&Count=%s&DModel=%s&Mfr=%s&BVer=%s&AQDelay=%s&CEMD5=%s&im=%s&sciso=%s&nciso=%s&ip=%s&nt=%s";
		} else if (2 == reqNewVerType) {
			reqURLFormat = getBaseURLFormat()
					+ "GetVIByAK?AppKey=%s&SDKVer=2.1.0&dauuid=%s&temo=%s&sm1=%s&sm2=%s&dnip=%s&tzid=%s&OSType=Android&ReqType=%s&AppVerCode=%s&AppVerName=%s&VerSubType=%s&AppTags=%s&Resolution=%s&DPI=%s&DevID=%s&AndID=%s&OSVer=%s&Lang=%s&Count=%s&DModel=%s&Mfr=%s&BVer=%s&AQDelay=%s&CEMD5=%s&im=%s&sciso=%s&nciso=%s&ip=%s&nt=%s";
		} else {
			return null;
		}

		String tmpappKey;
		String tmpappVersionCode;
		String tmpappVersionName;
		String tmpverSubType;
		String tmpappTags;
		String tmpCPURSolution;
		String tmpdevGeoDensity;
		String tmpdevdeviceId;
		String tmpdevAndroidId;
		String tmpdevOSVersion;
		String tmpdevLanguage;
		String tmpdevCountry;
		String tmpdevModel;
		String tmpdevManu;
		String tmpdevBuildVersion;
		String imsiStr;
		String simCountryIsoStr;
		String networkCountryIsoStr;
		String tmpdevIP;
		String devNetworkStr;
		String tmpDAUUid;
		String outputTestModeStr;
		String tmpCertMD5Str;
		String tmpsim1IMEI;
		String tmpsim2IMEI;
		String tmpdnsip;
		String tmpTimeZoneId;

		if (SUSUtils.isTestModeEnableFlag()) {
			outputTestModeStr = "Y";
		} else {
			outputTestModeStr = "N";
		}

		try {

			tmpdnsip = dnsip == null ? null : URLEncoder.encode(dnsip,
					SUSENCODEUTF8);

			tmpTimeZoneId = timeZoneId == null ? null : URLEncoder.encode(
					timeZoneId, SUSENCODEUTF8);
			tmpDAUUid = devAppUUid == null ? null : URLEncoder.encode(
					devAppUUid, SUSENCODEUTF8);
			tmpsim1IMEI = sim1IMEI == null ? null : URLEncoder.encode(sim1IMEI,
					SUSENCODEUTF8);
			tmpsim2IMEI = sim2IMEI == null ? null : URLEncoder.encode(sim2IMEI,
					SUSENCODEUTF8);

			tmpappKey = appKey == null ? null : URLEncoder.encode(appKey,
					SUSENCODEUTF8);
			tmpappVersionCode = appVersionCode == null ? null : URLEncoder
					.encode(appVersionCode, SUSENCODEUTF8);
			tmpappVersionName = appVersionName == null ? null : URLEncoder
					.encode(appVersionName, SUSENCODEUTF8);
			tmpverSubType = verSubType == null ? null : URLEncoder.encode(
					verSubType, SUSENCODEUTF8);
			tmpappTags = appTags == null ? null : URLEncoder.encode(appTags,
					SUSENCODEUTF8);
			tmpCPURSolution = resolution == null ? null : URLEncoder.encode(
					resolution, SUSENCODEUTF8);
			tmpdevGeoDensity = devDPI == null ? null : URLEncoder.encode(devDPI,
					SUSENCODEUTF8);
			tmpdevdeviceId = devdeviceId == null ? null : URLEncoder.encode(
					devdeviceId, SUSENCODEUTF8);
			tmpdevAndroidId = devAndroidId == null ? null : URLEncoder.encode(
					devAndroidId, SUSENCODEUTF8);
			tmpdevOSVersion = devOSVersion == null ? null : URLEncoder.encode(
					devOSVersion, SUSENCODEUTF8);
			tmpdevLanguage = devLanguage == null ? null : URLEncoder.encode(
					devLanguage, SUSENCODEUTF8);
			tmpdevCountry = devCountryName == null ? null : URLEncoder.encode(
					devCountryName, SUSENCODEUTF8);
			tmpdevModel = devModel == null ? null : URLEncoder.encode(devModel,
					SUSENCODEUTF8);
			tmpdevManu = devMManufacturer == null ? null : URLEncoder.encode(
					devMManufacturer, SUSENCODEUTF8);
			tmpdevBuildVersion = devBuildVersion == null ? null : URLEncoder
					.encode(devBuildVersion, SUSENCODEUTF8);

			imsiStr = imsi == null ? null : URLEncoder.encode(imsi,
					SUSENCODEUTF8);
			simCountryIsoStr = simCountryIso == null ? null : URLEncoder.encode(
					simCountryIso, SUSENCODEUTF8);
			networkCountryIsoStr = networkCountryIso == null ? null : URLEncoder
					.encode(networkCountryIso, SUSENCODEUTF8);
			tmpdevIP = devIP == null ? null : URLEncoder.encode(devIP,
					SUSENCODEUTF8);
			devNetworkStr = devNetworkType == null ? null : URLEncoder.encode(
					devNetworkType, SUSENCODEUTF8);
			tmpCertMD5Str = packageCertMD5 == null ? null : URLEncoder.encode(
					packageCertMD5, SUSENCODEUTF8);
			reqNewVerInfoURL = String.format(reqURLFormat,
					tmpappKey, tmpDAUUid, outputTestModeStr, tmpsim1IMEI,
					tmpsim2IMEI, tmpdnsip, tmpTimeZoneId,
					String.valueOf(reqType), tmpappVersionCode,
					tmpappVersionName, tmpverSubType, tmpappTags,
					tmpCPURSolution, tmpdevGeoDensity, tmpdevdeviceId,
					tmpdevAndroidId, tmpdevOSVersion, tmpdevLanguage,
					tmpdevCountry, tmpdevModel, tmpdevManu,
					tmpdevBuildVersion, isUserAllowQueryDelayFlag,
					tmpCertMD5Str, imsiStr,
					simCountryIsoStr, networkCountryIsoStr, tmpdevIP,
					devNetworkStr);

		} catch (UnsupportedEncodingException e) {

		}
		reqNewVerInfoURL = SUSUtils.replaceSpaceSymbolToPlus(reqNewVerInfoURL);

		return reqNewVerInfoURL;
	}

	/**
	 * SDK request URL for querying new version info by package name.
	 * 
	 * @param ActionRomType
	 *            0, 1 or 2; other values return null
	 * @return request URL, or null
	 */
	public static String getReqNewVersionInfoURLByPackageName(int ActionRomType,
			int reqType, String devAppUUid, String appName, String packageName,
			String appVersionCode, String appVersionName, String verSubType,
			String appTags, String resolution, String devDPI,
			String devdeviceId, String devAndroidId, String devOSVersion,
			String devLanguage, String devCountryName, String devModel,
			String devMManufacturer, String devBuildVersion,
			boolean isUserAllowQueryDelayFlag, String imsi,
			String simCountryIso, String networkCountryIso, String devIP,
			String devNetworkType, String packageCertMD5, String sim1IMEI,
			String sim2IMEI, String dnsip, String timeZoneId) {
		String reqNewVerInfoURL = null;

		String reqURLFormat;
		if (0 == ActionRomType) {
			reqURLFormat = getBaseURLFormat()
					+ "GetVIByPN?PackName=%s&SDKVer=2.1.0&dauuid=%s&temo=%s&sm1=%s&sm2=%s&dnip=%s&tzid=%s&OSType=Android&ReqType=%s&AppVerCode=%s&AppVerName=%s&VerSubType=%s&AppTags=%s&Resolution=%s&DPI=%s&DevID=%s&AndID=%s&OSVer=%s&Lang=%s&Count=%s&DModel=%s&Mfr=%s&BVer=%s&AQDelay=%s&CEMD5=%s&im=%s&sciso=%s&nciso=%s&ip=%s&nt=%s";
		} else if (1 == ActionRomType) {
			reqURLFormat = getBaseURLFormat()
					+ "GetVIByPNBG?PackName=%s&SDKVer=2.1.0&dauuid=%s&temo=%s&sm1=%s&sm2=%s&dnip=%s&tzid=%s&OSType=Android&ReqType=%s&AppVerCode=%s&AppVerName=%s&VerSubType=%s&AppTags=%s&Resolution=%s&DPI=%s&DevID=%s&AndID=%s&OSVer=%s&Lang=%s&Count=%s&DModel=%s&Mfr=%s&BVer=%s&AQDelay=%s&CEMD5=%s&im=%s&sciso=%s&nciso=%s&ip=%s&nt=%s";
		} else if (2 == ActionRomType) {
			reqURLFormat = getBaseURLFormat()
					+ "GetVIByPNUser?PackName=%s&SDKVer=2.1.0&dauuid=%s&temo=%s&sm1=%s&sm2=%s&dnip=%s&tzid=%s&OSType=Android&ReqType=%s&AppVerCode=%s&AppVerName=%s&VerSubType=%s&AppTags=%s&Resolution=%s&DPI=%s&DevID=%s&AndID=%s&OSVer=%s&Lang=%s&Count=%s&DModel=%s&Mfr=%s&BVer=%s&AQDelay=%s&CEMD5=%s&im=%s&sciso=%s&nciso=%s&ip=%s&nt=%s";
		} else {
			return null;
		}

		String tmppackageName;
		String tmpappVersionCode;
		String tmpappVersionName;
		String tmpverSubType;
		String tmpappTags;
		String tmpCPURSolution;
		String tmpdevGeoDensity;
		String tmpdevdeviceId;
		String tmpdevAndroidId;
		String tmpdevOSVersion;
		String tmpdevLanguage;
		String tmpdevCountry;
		String tmpdevModel;
		String tmpdevManu;
		String tmpdevBuildVersion;
		String imsiStr;
		String simCountryIsoStr;
		String networkCountryIsoStr;
		String tmpdevIP;
		String devNetworkStr;
		String tmpCertMD5Str;
		String tmpsim1IMEI;
		String tmpsim2IMEI;
		String tmpdnsip;
		String tmpTimeZoneId;
		String tmpDAUUid;
		String OutputTestModeStr;

		if (SUSUtils.isTestModeEnableFlag()) {
			OutputTestModeStr = "Y";
		} else {
			OutputTestModeStr = "N";
		}

		try {

			tmpdnsip = dnsip == null ? null : URLEncoder.encode(dnsip,
					SUSENCODEUTF8);
			tmpTimeZoneId = timeZoneId == null ? null : URLEncoder.encode(
					timeZoneId, SUSENCODEUTF8);
			tmpDAUUid = devAppUUid == null ? null : URLEncoder.encode(
					devAppUUid, SUSENCODEUTF8);
			tmpsim1IMEI = sim1IMEI == null ? null : URLEncoder.encode(sim1IMEI,
					SUSENCODEUTF8);
			tmpsim2IMEI = sim2IMEI == null ? null : URLEncoder.encode(sim2IMEI,
					SUSENCODEUTF8);

			tmppackageName = packageName == null ? null : URLEncoder.encode(
					packageName, SUSENCODEUTF8);
			tmpappVersionCode = appVersionCode == null ? null : URLEncoder
					.encode(appVersionCode, SUSENCODEUTF8);
			tmpappVersionName = appVersionName == null ? null : URLEncoder
					.encode(appVersionName, SUSENCODEUTF8);
			tmpverSubType = verSubType == null ? null : URLEncoder.encode(
					verSubType, SUSENCODEUTF8);
			tmpappTags = appTags == null ? null : URLEncoder.encode(appTags,
					SUSENCODEUTF8);
			tmpCPURSolution = resolution == null ? null : URLEncoder.encode(
					resolution, SUSENCODEUTF8);
			tmpdevGeoDensity = devDPI == null ? null : URLEncoder.encode(devDPI,
					SUSENCODEUTF8);
			tmpdevdeviceId = devdeviceId == null ? null : URLEncoder.encode(
					devdeviceId, SUSENCODEUTF8);
			tmpdevAndroidId = devAndroidId == null ? null : URLEncoder.encode(
					devAndroidId, SUSENCODEUTF8);
			tmpdevOSVersion = devOSVersion == null ? null : URLEncoder.encode(
					devOSVersion, SUSENCODEUTF8);
			tmpdevLanguage = devLanguage == null ? null : URLEncoder.encode(
					devLanguage, SUSENCODEUTF8);
			tmpdevCountry = devCountryName == null ? null : URLEncoder.encode(
					devCountryName, SUSENCODEUTF8);
			tmpdevModel = devModel == null ? null : URLEncoder.encode(devModel,
					SUSENCODEUTF8);
			tmpdevManu = devMManufacturer == null ? null : URLEncoder.encode(
					devMManufacturer, SUSENCODEUTF8);
			tmpdevBuildVersion = devBuildVersion == null ? null : URLEncoder
					.encode(devBuildVersion, SUSENCODEUTF8);

			imsiStr = imsi == null ? null : URLEncoder.encode(imsi,
					SUSENCODEUTF8);
			simCountryIsoStr = simCountryIso == null ? null : URLEncoder.encode(
					simCountryIso, SUSENCODEUTF8);
			networkCountryIsoStr = networkCountryIso == null ? null : URLEncoder
					.encode(networkCountryIso, SUSENCODEUTF8);
			tmpdevIP = devIP == null ? null : URLEncoder.encode(devIP,
					SUSENCODEUTF8);
			devNetworkStr = devNetworkType == null ? null : URLEncoder.encode(
					devNetworkType, SUSENCODEUTF8);
			tmpCertMD5Str = packageCertMD5 == null ? null : URLEncoder.encode(
					packageCertMD5, SUSENCODEUTF8);
			reqNewVerInfoURL = String.format(reqURLFormat,
					tmppackageName, tmpDAUUid, OutputTestModeStr, tmpsim1IMEI,
					tmpsim2IMEI, tmpdnsip, tmpTimeZoneId,
					String.valueOf(reqType), tmpappVersionCode,
					tmpappVersionName, tmpverSubType, tmpappTags,
					tmpCPURSolution, tmpdevGeoDensity, tmpdevdeviceId,
					tmpdevAndroidId, tmpdevOSVersion, tmpdevLanguage,
					tmpdevCountry, tmpdevModel, tmpdevManu,
					tmpdevBuildVersion, isUserAllowQueryDelayFlag,
					tmpCertMD5Str, imsiStr,
					simCountryIsoStr, networkCountryIsoStr, tmpdevIP,
					devNetworkStr);

		} catch (UnsupportedEncodingException e) {

		}
		reqNewVerInfoURL = SUSUtils.replaceSpaceSymbolToPlus(reqNewVerInfoURL);

		return reqNewVerInfoURL;
	}

	/**
	 * get resource ID by resource type and name.
	 * 
	 * @param context
	 *            Context
	 * @param typeName
	 *            String , resource type, such as "string", "drawable" ....
	 * @param resName
	 *            String, resource name.
	 * @return int, resource id, or 0 if not found.
	 */

	public static int getResID(Context context, String typeName, String resName) {

		Resources res = context.getResources();

		int resID = res.getIdentifier(resName, typeName, context
				.getPackageName());

		return resID;
	}

	/**
	 * Get string value based on specified namein the App res/value/string.xml.
	 * 
	 * @param context
	 *            Context
	 * @param strname
	 *            String , name in res/value/string.xml, such as
	 *            "loading_cancel"
	 * @return String , value in res/value/string.xml of specified name, or null
	 *         if the name does not exist.
	 */

	public static String getStringByID(Context context, String strname) {

		String strvalue = null;
		int strID = context.getResources().getIdentifier(strname, "string",
				context.getPackageName());
		if (strID > 0) {

			strvalue = context.getResources().getString(strID);
		}

		return strvalue;

	}

	/**
	 * get the update affair key.
	 * 
	 * @param updateAffairID
	 * @return
	 */
	public static String getUpdateAffairKey(long updateAffairID) {
		return "SUS_" + updateAffairID;
	}

	/**
	 * Get resource id on a application.
	 * 
	 * @param context
	 *            context
	 * @param widgetName
	 *            String, widget name, such as "linear_30". the ID name should
	 *            be unique on the apk.
	 * @return int, widget in on UI.<br>
	 *         0, if make ID failed.
	 */
	public static int getWidgetByID(Context context, String widgetName) {

		int widgetID = context.getResources().getIdentifier(widgetName, "id",
				context.getPackageName());

		if (widgetID < 0) {
			widgetID = 0;
		}
		return widgetID;

	}

	/**
	 * start the system installer for an apk file.
	 * 
	 * @param context
	 *            context
	 * @param filePath
	 *            String
	 */

	public static void installAppByIntent(Context context, String filePath) {
		if (null == context || null == filePath) {
			return;
		}
		File apkfile = new File(filePath);
		if ((null == apkfile) || (!apkfile.exists())) {
			return;
		}

		Intent it = new Intent(Intent.ACTION_VIEW);

		String installfile = "file://" + apkfile.getAbsolutePath();

		if (null != installfile) {

			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.putExtra("apk_from", "com.lenovo.appstore");

			it.setDataAndType(Uri.parse(installfile),
					"application/vnd.android.package-archive");

			context.startActivity(it);

		}

	}

	/**
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str) {
		boolean isNumberFlag = false;

		if (null == str) {
			return isNumberFlag;
		}

		for (int i = 0; i < str.length(); i++) {

			if (!Character.isDigit(str.charAt(i))) {
				return isNumberFlag;
			}
		}
		isNumberFlag = true;
		return isNumberFlag;
	}

	/**
	 * @return the isUserSettingsEnableFlag
	 */
	public static boolean isUserSettingsEnableFlag() {
		return isUserSettingsEnableFlag;
	}

	/**
	 * Check is apk file is valid.
	 * 
	 * @param apkfileStr
	 * 
	 * @return boolean , true =the file is a valid apk; false = the file is not
	 *         a valid apk
	 */

	public static boolean isValidAPK(String apkfileStr) {

		boolean isValidAPKflag = false;
		if (apkfileStr == null || apkfileStr.length() == 0) {
			return isValidAPKflag;
		}
		String myFileNameStr = apkfileStr.toLowerCase();
		if (null == myFileNameStr || !myFileNameStr.endsWith(".apk")) {
			return isValidAPKflag;
		}
		File apkfile = new File(apkfileStr);
		if ((null == apkfile) || (!apkfile.exists())) {
			return isValidAPKflag;
		}

		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(apkfileStr);
			if (null != zipFile) {
				int fileNum = zipFile.size();
				if (fileNum > 0) {

					Enumeration<?> files = zipFile.entries();
					while (files.hasMoreElements()) {
						ZipEntry entry = (ZipEntry) files.nextElement();
						if (null != entry && null != entry.getName()) {

							String fileClassStr = entry.getName();
							if (fileClassStr.toUpperCase().contains(
									"AndroidManifest.xml".toUpperCase())) {
								isValidAPKflag = true;
								break;
							}
						}
					}

				}

			}
		} catch (IOException e) {
			return isValidAPKflag;
		} finally {
			try {
				if (zipFile != null) {
					zipFile.close();
				}
			} catch (IOException e) {

			}
		}

		return isValidAPKflag;
	}

	/**
	 * send http request use GET method.
	 * 
	 * @param info
	 *            , String, url
	 * @param needRes
	 *            ,boolean, need respond result
	 * @param netTimeOut
	 *            connection and socket timeout
	 * @return respond reslut if "needRes == true", or return null in other
	 *         cases.
	 */
	public static String requestGet(String info, boolean needRes, int netTimeOut) {

		String resultString = null;
		if (null == info) {
			return resultString;
		}

		SUSLogger.logD("requestGet info=" + info + "; needRes=" + needRes);

		// create http client instance.
		BasicHttpParams paras = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(paras, netTimeOut);
		HttpConnectionParams.setSoTimeout(paras, netTimeOut);

		HttpClient httpClient = new DefaultHttpClient(paras);

		InputStreamReader myInputStreamReader = null;
		BufferedReader reader = null;

		HttpGet req = new HttpGet(info);
		InputStream inputStream = null;
		StringBuilder sb = new StringBuilder();

		int respcode = 0;

		if (needRes) {
			try {

				// call http execute method, we can get http response
				HttpResponse response = httpClient.execute(req);

				HttpEntity entity = null;
				if (response != null && response.getStatusLine() != null) {
					respcode = response.getStatusLine().getStatusCode();
					entity = response.getEntity();
				}

				if (200 == respcode && entity != null) {
					inputStream = entity.getContent();

					if (null != inputStream) {
						// read response message
						myInputStreamReader = new InputStreamReader(inputStream);
						if (null != myInputStreamReader) {
							reader = new BufferedReader(myInputStreamReader,
									8192);
							if (null != reader) {
								String line = null;
								while ((line = reader.readLine()) != null) {

									sb.append(line);

								}

							}
						}
					}

				}
			} catch (IllegalStateException e) {

			} catch (IOException e) {

			} catch (Exception e) {

			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
					if (myInputStreamReader != null) {
						myInputStreamReader.close();
					}
					if (inputStream != null) {
						inputStream.close();
					}

				} catch (IOException e) {
					// a failed close gives no result
					httpClient.getConnectionManager().shutdown();
					return resultString;
				}

			}
			resultString = sb.toString();

		} else {
			try {

				// execute request message
				httpClient.execute(req);

			}
			// not deal with exception,so just do nothing
			catch (ClientProtocolException e) {

			} catch (IOException e) {

			} catch (Exception e) {

			}

		}

		httpClient.getConnectionManager().shutdown();
		return resultString;
	}

	/**
	 * set SDK server mode.
	 * 
	 * @param mode
	 *            0 = release server, 1 = dev server, 3 = local server
	 */
	public static void setDevMode(int mode) {
		sdkDevMode = mode;
	}

	/**
	 * Set whether the user setting is valid or not.
	 * 
	 * @param isUserSettingsEnableFlag
	 *            the isUserSettingsEnableFlag to set
	 */
	public static void setUserSettingsEnableFlag(boolean isUserSettingsEnableFlag) {
		SUSUtils.isUserSettingsEnableFlag = isUserSettingsEnableFlag;

		SUSLogger.logD("isUserSettingsEnableFlag="
				+ SUSUtils.isUserSettingsEnableFlag);

	}

	/**
	 * show prompt Activity.
	 * 
	 * @param failFlag
	 * @param updateAffairID
	 */
	public static void showInfoPromptActivity(boolean failFlag,
			long updateAffairID) {

		Context context = SUSController.getContext();

		if (null != context && (!getPromptDialogShowFlag())) {

			Intent showIntent = new Intent();
			showIntent.putExtra("FailFlag", failFlag);
			showIntent.putExtra("UpdateAffairId", updateAffairID);
			if (SUSSingletonSetting.getCustomDefNotificationActivityFlag()) {
				showIntent
						.setClass(context, SUSCustdefNotificationActivity.class);
			} else {
				showIntent.setClass(context, SUSNotificationActivity.class);
			}

			showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// start prompt activity to show result
			context.startActivity(showIntent);
		}

	}

	/**
	 * get a new update affair ID.
	 * 
	 * @return long , new ID
	 */

	public static long getNewUpdateAffairID() {
		return System.currentTimeMillis();

	}

	/** None distract notification base ID */
	private static int susNotificationBaseID = 93;

	/** UTF-8 */
	static final String SUSENCODEUTF8 = "UTF-8";

	/**
	 * Replace space symbol ' ' to '+' in a String.
	 * 
	 * @param str
	 *            String
	 * @return String
	 */
	public static String replaceSpaceSymbolToPlus(String str) {
		if (str != null) {
			str = str.replace(' ', '+');
		}
		return str;
	}

	/**
	 * Is patch update function allow?
	 * 
	 * @return true or false
	 */
	public static boolean isPatchUpdateUserEnableFlag() {
		return isPatchUpdateUserEnableFlag;
	}

	/**
	 * Set whether the patch update function is allow or not.
	 * 
	 * @param bPatchUpdateEnableFlag
	 *            true or false
	 */
	public static void setPatchUpdateUserEnableFlag(boolean bPatchUpdateEnableFlag) {
		SUSUtils.isPatchUpdateUserEnableFlag = bPatchUpdateEnableFlag;
		SUSLogger.logD("set isPatchUpdateUserEnableFlag="
				+ SUSUtils.isPatchUpdateUserEnableFlag);
	}

	/** test mode flag */
	private static boolean isTestModeEnableFlag = false;

	/**
	 * Is is test mode allow?
	 * 
	 * @return true or false
	 */
	public static boolean isTestModeEnableFlag() {
		return isTestModeEnableFlag;
	}

	/**
	 * Set test mode flag
	 * 
	 * @param bTestModeEnableFlag
	 */
	public static void setTestModeEnableFlag(boolean bTestModeEnableFlag) {
		SUSUtils.isTestModeEnableFlag = bTestModeEnableFlag;
		SUSLogger.logD("set isTestModeEnableFlag="
				+ SUSUtils.isTestModeEnableFlag);
	}

	/** patch update function enable */
	private static boolean isPatchUpdateUserEnableFlag = false;

	/**
	 * set prompt dialog show flag.
	 * 
	 * @param promptDlgFlag
	 */
	public static void setPromptDialogShowFlag(boolean promptDlgFlag) {

		isPromptDialogShowFlag = promptDlgFlag;
	}

	/**
	 * get prompt value.
	 * 
	 * @return isPromptDialogShowFlag
	 */
	public static boolean getPromptDialogShowFlag() {

		return isPromptDialogShowFlag;
	}

	/** the flag is show prompt dialog */
	private static boolean isPromptDialogShowFlag = false;

	/**
	 * load config properties file.
	 * 
	 * @param context
	 *            Context
	 * @param path
	 *            path
	 * @return Properties
	 */
	public static Properties loadConfig(Context context, String path) {
		Properties properties = null;

		if (null == context || null == path) {
			return properties;
		}

		File file = new File(path);
		if ((null != file) && file.exists() && file.isFile()) {

			properties = new Properties();
			FileInputStream s = null;
			try {
				s = new FileInputStream(path);
				properties.load(s);
			} catch (Exception e) {

			} finally {
				try {
					if (s != null) {
						s.close();
					}

				} catch (IOException e) {

				}
			}
		}

		return properties;

	}

	/**
	 * Is has same SUS temp file whose name is same as specified name in specify
	 * folder.
	 * 
	 * @param folder
	 * @param desFileName
	 * @return boolean
	 */
	public static boolean hasSameSUSTempFileName(String folder,
			String desFileName) {
		boolean bHasSameFimeFlag = false;
		File file = new File(folder);
		if (desFileName == null || null == file || !file.isDirectory()) {
			return bHasSameFimeFlag;
		}

		File[] files = file.listFiles();
		for (File f : files) {
			if (f != null && f.isFile() && f.getName() != null) {
				if (f.getName().startsWith(desFileName)) {
					int offsetNo = f.getName().lastIndexOf(".SUS_");
					int suffixNo = f.getName().lastIndexOf('.');
					if (offsetNo > 0 && offsetNo == suffixNo) {
						bHasSameFimeFlag = true;
					}
				}
			}
		}

		return bHasSameFimeFlag;

	}

	/**
	 * Is has same file whose name is same as specified name in specify folder.
	 * 
	 * @param folder
	 * @param desFileName
	 * @return boolean
	 */
	public static boolean hasSameFileName(String folder, String desFileName) {
		boolean flag = false;
		File file = new File(folder);
		if (null == file || !file.isDirectory()) {
			return flag;
		}

		File[] files = file.listFiles();
		for (File f : files) {
			if (f != null && f.isFile() && f.getName() != null) {
				if (f.getName().startsWith(desFileName)) {
					return true;
				}
			}
		}
		return flag;
	}

	/**
	 * get a unused file name.
	 * 
	 * @param folder
	 * @param desFileName
	 * @return String, unused file name, or null
	 */
	public static String getUnUsedFileName(String folder, String desFileName) {

		File file = new File(folder);
		if (null == file || !file.isDirectory()) {
			return null;
		}

		File[] files = file.listFiles();
		String pathspec = null;
		for (int n = 0; n < 99; n++) {

			if (n == 0) {
				pathspec = desFileName + ".";
			} else {
				pathspec = desFileName + "_" + n + ".";
			}

			boolean flag = false;
			for (File f : files) {
				if (f != null && f.isFile()) {
					if (f.getName().startsWith(pathspec)) {
						flag = true;
						break;

					}
				}
			}

			if (false == flag) {
				return pathspec.substring(0, pathspec.length() - 1);

			}

		}

		return null;
	}

	/**
	 * get the target patch update pkg
	 * 
	 * @param pName
	 * @return
	 */
	public static String getPatchUpdateTargetPKGFile(Context context,
			String pName) {
		String obj = null;
		File f = getApkFile(context, pName);
		if ((null != f) && (f.exists())) {
			obj = f.toString();
		}

		return obj;
	}

	/**
	 * get apk file by package name.
	 * 
	 * @param packName
	 * @return file
	 */
	public static File getApkFile(Context context, String packName) {

		String apkfileStr = null;

		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(packName, 0);
			if (null != info) {
				apkfileStr = info.sourceDir;
			}
			SUSLogger.logD("getApkFile entry,apkfileStr=" + apkfileStr);
		} catch (PackageManager.NameNotFoundException e) {

		}

		File apkflie = null;
		if (null != apkfileStr) {
			apkflie = new File(apkfileStr);
		}
		return apkflie;

	}

	/**
	 * set the specified patch does not support.
	 * 
	 * this method for patch update.
	 * 
	 * @param context
	 * @param packageName
	 * @param channel
	 * @param fId1
	 * @param fId2
	 * @param notsupport
	 *            true=can not support patch update;false=can support patch
	 *            update
	 */
	public static void setPatchUpdateFailFlag(Context context,
			String packageName, String channel, String fId1, String fId2,
			boolean notsupport) {

		if (null != context) {
			SharedPreferences settingsInfo = context.getSharedPreferences(
					"SUS_PATCHUPDATE", Context.MODE_PRIVATE);
			String susPatchUpdateKey = settingsInfo.getString(
					"SUS_PATCHUPDATEKEY", null);
			String key = "SUS_" + packageName + "_" + channel + "_" + fId1
					+ "_" + fId2;

			SharedPreferences.Editor settingsInfoEditor = settingsInfo.edit();
			if (!key.equalsIgnoreCase(susPatchUpdateKey)) {
				settingsInfoEditor.clear();
				settingsInfoEditor.putString("SUS_PATCHUPDATEKEY", key);
			}

			settingsInfoEditor.putBoolean(key, notsupport);
			settingsInfoEditor.commit();

			SUSLogger.logD("setPatchUpdateFail key=" + key + "; flag="
					+ notsupport);
		}
	}

	/**
	 * get whether the specified patch does not support.
	 * 
	 * this method for patch update.
	 * 
	 * @param context
	 * @param packageName
	 * @param channel
	 * @param fId1
	 * @param fId2
	 * @return true=can not support patch update;false=can support patch update
	 */
	public static boolean getPatchUpdateFailFlag(Context context,
			String packageName, String channel, String fId1, String fId2) {
		boolean failflag = false;
		String key = null;
		if (null != context) {
			SharedPreferences settingsInfo = context.getSharedPreferences(
					"SUS_PATCHUPDATE", Context.MODE_PRIVATE);
			String susPatchUpdateKey = settingsInfo.getString(
					"SUS_PATCHUPDATEKEY", null);
			key = "SUS_" + packageName + "_" + channel + "_" + fId1 + "_"
					+ fId2;

			if (!key.equalsIgnoreCase(susPatchUpdateKey)) {
				SharedPreferences.Editor settingsInfoEditor = settingsInfo
						.edit();
				settingsInfoEditor.clear();
				settingsInfoEditor.putString("SUS_PATCHUPDATEKEY", key);
				settingsInfoEditor.commit();
			} else {
				failflag = settingsInfo.getBoolean(key, false);
			}

		}

		SUSLogger.logD("getPatchUpdateFail key=" + key + "; flag=" + failflag);

		return failflag;
	}

	/**
	 * set the flag by key.
	 * 
	 * this method for patch update. check the first function flag
	 * 
	 * @param context
	 * @param packageName
	 * @param channel
	 * @param fId1
	 * @param fId2
	 * @param initflag
	 */
	public static void setPatchUpdateInitFlag(Context context,
			String packageName, String channel, String fId1, String fId2,
			boolean initflag) {

		if (null != context) {
			SharedPreferences settingsInfo = context.getSharedPreferences(
					"SUS_PATCHUPDATE", Context.MODE_PRIVATE);
			String susPatchUpdateKey = settingsInfo.getString(
					"SUS_PATCHUPDATEKEY", null);

			String key = "SUS_" + packageName + "_" + channel + "_" + fId1
					+ "_" + fId2;
			if (!key.equalsIgnoreCase(susPatchUpdateKey)) {
				SharedPreferences.Editor settingsInfoEditor = settingsInfo
						.edit();
				settingsInfoEditor.clear();// new key

				settingsInfoEditor = settingsInfo.edit();
				settingsInfoEditor.putString("SUS_PATCHUPDATEKEY", key);
				settingsInfoEditor.commit();

			}

		}

		return;
	}

	/**
	 * get the flag by key.
	 * 
	 * this method for patch update. check the first function flag
	 * 
	 * @param context
	 * @param packageName
	 * @param channel
	 * @param fId1
	 * @param fId2
	 * @return boolean
	 */
	public static boolean getPatchUpdateInitFlag(Context context,
			String packageName, String channel, String fId1, String fId2) {
		boolean initflag = false;

		// 通过包名,渠道,id1,id2生成key; key不存在时清除所有保存的值
		if (null != context) {
			SharedPreferences settingsInfo = context.getSharedPreferences(
					"SUS_PATCHUPDATE", Context.MODE_PRIVATE);

			String key = "SUS_" + packageName + "_" + channel + "_" + fId1
					+ "_" + fId2;
			if (!settingsInfo.contains(key)) {
				// 不包含这个key值，肯定是没有first check
				SharedPreferences.Editor settingsInfoEditor = settingsInfo
						.edit();
				settingsInfoEditor.clear();
				settingsInfoEditor.commit();
			} else {
				initflag = true;
			}

		}

		return initflag;
	}

	/**
	 * set current MD5 of specified target app file.
	 * 
	 * @param context
	 * @param packageName
	 * @param channel
	 * @param fId1
	 * @param fileMD5
	 */
	public static void setCurrentAppFileMD5(Context context,
			String packageName, String channel, String fId1, String fileMD5) {
		if (null != context) {
			SharedPreferences settingsInfo = context.getSharedPreferences(
					"SUS_PATCHUPDATE", Context.MODE_PRIVATE);

			SharedPreferences.Editor settingsInfoEditor = settingsInfo.edit();
			settingsInfoEditor.putString("SUS_PATCHUPDATECURAPPMD5_"
					+ packageName + "_" + channel + "_" + fId1, fileMD5);
			settingsInfoEditor.commit();
		}
	}

	/**
	 * get current MD5 of specified target app file.
	 * 
	 * @param context
	 * @param packageName
	 * @param channel
	 * @param fId1
	 * @return String md5
	 */
	public static String getCurrentAppFileMD5(Context context,
			String packageName, String channel, String fId1) {
		String fileMD5 = null;
		if (null != context) {
			SharedPreferences settingsInfo = context.getSharedPreferences(
					"SUS_PATCHUPDATE", Context.MODE_PRIVATE);
			fileMD5 = settingsInfo.getString("SUS_PATCHUPDATECURAPPMD5_"
					+ packageName + "_" + channel + "_" + fId1, null);
		}
		return fileMD5;
	}

}
