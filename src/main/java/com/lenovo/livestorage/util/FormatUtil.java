/*
 * Static helpers that turn raw values into display or transport strings: millisecond durations
 * into clock text, epoch times into local date strings and back into midnight timestamps, and file
 * names into suffixes, icons and category codes. They also swap storage roots for /MEM or /SD,
 * produce a hex MD5 digest, and percent-encode URLs while keeping common delimiters.
 * getDateYearStamp and getDateMonthStamp format a time with getDateString, rebuild a yyyy-MM-dd
 * string and parse it back with getDateStamp. A new formatter is created on each call, so calls
 * share no state.
 */
package com.lenovo.livestorage.util;

import android.text.TextUtils;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.utils.MediaFile;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 格式转换工具类
 */
public class FormatUtil {

	/**
	 * MediaUtils uses this pattern for creation times in the details dialog: dot-separated date,
	 * then hours and minutes on a 24-hour clock. The field is public and not final, so assigning
	 * it changes every later caller.
	 */
	public static String DATE_FORMAT_STR1 = "yyyy.MM.dd HH:mm";

	/**
	 * 将毫秒转成 00:00:00 模式
	 */
	public static String getDurationString(long duration) {
		// Negative input gives an empty string. Example: 3725000 ms gives hours 1, minutes 2,
		// seconds 5, so the result is "1:02:05". 65000 ms gives "01:05", because the hour part is
		// written only when it is nonzero and is never zero-padded.
		if (duration < 0) return "";

		/**
		 * duration 秒
		 */
		long secondsLeft = duration % 60000 / 1000;
		/**
		 * duration 分
		 */
		long minutessLeft = duration % 3600000 / 60000;
		/**
		 * duration 时
		 */
		long hoursLeft = duration / 3600000;
		//最后组合
		StringBuilder sb = new StringBuilder();
		if(hoursLeft > 0) {
			sb.append(hoursLeft).append(":");
		}
		if(minutessLeft < 10) {
			sb.append("0");
		}
		sb.append(minutessLeft).append(":");
		if(secondsLeft < 10) {
			sb.append("0");
		}
		sb.append(secondsLeft);
		return sb.toString();
	}

	/**
	 * @param time 时间戳
	 * @return 根据时间戳获取类似 yyyy-MM-dd HH:mm:ss 的时间字符串
	 */
	public static String getTimeString(long time) {
		Date dateOld = new Date(time);
		//hh:12小时 HH:24小时
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return df.format(dateOld);
	}

	/**
	 * @param time 时间戳
	 * @param format 时间格式
	 * @return 根据时间戳获取指定格式的时间字符串
	 */
	public static String getDateString(long time, String format) {
		Date dateOld = new Date(time);
		SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());
		return df.format(dateOld);
	}

	/**
	 * @param dateStr 年月日
	 * @return 这天的0点0分0秒的时间戳，解析失败返回0
	 */
	public static long getDateStamp(String dateStr) {
		// Parsing uses the default time zone, so the result is local midnight of that day. A parse
		// failure is printed and 0 is returned, which looks the same as the epoch itself.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		try {
			Date date = df.parse(dateStr);
			if (date != null) {
				return date.getTime();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static long getDateYearStamp(long time) {
		// The time is formatted as yyyy-MM-dd, the year part is kept and "-01-01" appended, so
		// getDateStamp returns local midnight of January 1 of that year. It returns 0 only if
		// parsing fails.
		String dateStr = FormatUtil.getDateString(time, "yyyy-MM-dd");
		if(dateStr != null && dateStr.contains("-")) {
			String[] split = dateStr.split("-");
			if(split[0] != null) {
				dateStr = new StringBuffer()
						.append(split[0])
						.append("-01-01").toString();
				return FormatUtil.getDateStamp(dateStr);
			}
		}
		return 0;
	}

	public static long getDateMonthStamp(long time) {
		// Same round trip as getDateYearStamp, but it keeps the year and the month and appends
		// "-01", giving local midnight of the first day of that month.
		String dateStr = FormatUtil.getDateString(time, "yyyy-MM-dd");
		if(dateStr != null && dateStr.contains("-")) {
			String[] split = dateStr.split("-");
			if(split[0] != null) {
				dateStr = new StringBuffer()
						.append(split[0])
						.append("-")
						.append(split[1])
						.append("-01").toString();
				return FormatUtil.getDateStamp(dateStr);
			}
		}
		return 0;
	}

	public static String getYearStr(long time) {
		String curDate = FormatUtil.getDateString(time, "yyyy-MM-dd");
		if (curDate == null) return "";
		String[] curSplit = curDate.split("-");
		if (curSplit.length > 0) {
			return curSplit[0];
		}
		return "";
	}

	/**
	 * @param name 文件名
	 * @return 后缀名
	 */
	public static String getFileSuffix(String name) {
		// Returns everything after the last dot, lower-cased. A name with no dot comes back whole,
		// because lastIndexOf gives -1 and substring then starts at 0; "a.b." gives an empty
		// string.
		if(TextUtils.isEmpty(name)) return "";
		String s = name.substring(name.lastIndexOf(".") + 1);
		return s.toLowerCase(Locale.getDefault());
	}

	/**
	 * 根据文件后缀名获得对应的文件类型图标
	 * @param   fileName   文件名
	 * @return  对应的文件图标
	 */
	public static int getResIdByFileType(String fileName) {
		// Empty names and unknown extensions keep this fallback icon. The extension is upper-cased
		// before comparing, so "Photo.JpG" matches JPG; a name without a dot is compared whole.
		int resid = R.drawable.ic_file_ukn;
		if(!TextUtils.isEmpty(fileName)) {
			String s = fileName.substring(fileName.lastIndexOf(".") + 1);
			String type = s.toUpperCase(Locale.getDefault());
			if ("MP3".equals(type)) {
				resid = R.drawable.ic_file_music_mp3;
			} else if("RM".equals(type)) {
				resid = R.drawable.ic_file_video_rm;
			} else if ("AI".equals(type)) {
				resid = R.drawable.ic_file_pic_ai;
			} else if ("APE".equals(type)) {
				resid = R.drawable.ic_file_video_ape;
			} else if ("WMV".equals(type)) {
				resid = R.drawable.ic_file_video_wmv;
			} else if ("XLSX".equals(type)) {
				resid = R.drawable.ic_file_doc_xlsx;
			} else if ("ACC".equals(type)) {
				resid = R.drawable.ic_file_music_acc;
			} else if ("MOV".equals(type)) {
				resid = R.drawable.ic_file_music_mov;
			} else if ("PPTX".equals(type)) {
				resid = R.drawable.ic_file_doc_pptx;
			} else if ("WMA".equals(type)) {
				resid = R.drawable.ic_file_music_wma;
			} else if ("AVI".equals(type)) {
				resid = R.drawable.ic_file_video_avi;
			} else if ("DOC".equals(type)) {
				resid = R.drawable.ic_file_doc_doc;
			} else if ("MP4".equals(type)) {
				resid = R.drawable.ic_file_video_mp4;
			} else if ("TXT".equals(type)) {
				resid = R.drawable.ic_file_doc_txt;
			} else if ("APK".equals(type)) {
				resid = R.drawable.ic_file_other_apk;
			} else if ("JPG".equals(type)) {
				resid = R.drawable.ic_file_pic_jpg;
			} else if ("PSD".equals(type)) {
				resid = R.drawable.ic_file_doc_psd;
			} else if ("XLS".equals(type)) {
				resid = R.drawable.ic_file_doc_xls;
			} else if ("IPA".equals(type)) {
				resid = R.drawable.ic_file_other_ipa;
			} else if ("PPT".equals(type)) {
				resid = R.drawable.ic_file_doc_ppt;
			} else if ("EXE".equals(type)) {
				resid = R.drawable.ic_file_other_exe;
			} else if ("PDF".equals(type)) {
				resid = R.drawable.ic_file_doc_pdf;
			} else if ("DOCX".equals(type)) {
				resid = R.drawable.ic_file_doc_docx;
			} else if ("PNG".equals(type)) {
				resid = R.drawable.ic_file_pic_png;
			} else if ("RMVB".equalsIgnoreCase(type)) {
				resid = R.drawable.ic_file_video_rmvb;
			}
		}
		return resid;
	}

	/**
	 * 根据文件类型获得对应的文件图标类型
	 * @param   fileName   文件名
	 * @return  对应的文件图标类型
	 */
	public static int getFileInfoTypeByFileType(String fileName) {
		// Returns the codes MediaUtils uses: 0 image, 1 audio, 2 video, 3 document, 4 APK, and 6
		// for anything else or null. MediaFile is checked first, in the order audio, video, image,
		// document, so the APK test runs only when none of those matched.
		int type = 6;
		if (fileName != null) {
			MediaFile.MediaFileType mediaFileType = MediaFile.getFileType(fileName);
			if (mediaFileType!=null) {
				if(MediaFile.isAudioFileType(mediaFileType.fileType)){
					return 1;
				}
				if(MediaFile.isVideoFileType(mediaFileType.fileType)){
					return 2;
				}
				if(MediaFile.isImageFileType(mediaFileType.fileType)){
					return 0;
				}
				if(MediaFile.isDocumentFileType(mediaFileType.fileType)){
					return 3;
				}
			}
			int dotPos = fileName.lastIndexOf('.');
			if (0 <= dotPos) {
				String ext = fileName.substring(dotPos + 1);
				if(ext.equalsIgnoreCase("APK")){
					type = 4;
				}
			}
		}
		return type;
	}

	/**
	 * 将真实路径的存储根目录替换为 /MEM 或 /SD
	 * @param   path   原始filepath
	 * @return  以 /MEM 或 /SD 开头的filepath
	 */
	public static String getFileInfoPath(String path){
		// Null becomes an empty string. The internal root is tried before the SD root, so a path
		// under both gets /MEM. A null or empty root is skipped, since startsWith("") would match
		// every path.
		if(path==null){
			path = "";
		}else if(Constacts.STORAGE_ROOT_PATH_FUSELAGE!=null
				&& !"".equals(Constacts.STORAGE_ROOT_PATH_FUSELAGE)
				&& path.startsWith(Constacts.STORAGE_ROOT_PATH_FUSELAGE)){
			path = path.replaceFirst(Constacts.STORAGE_ROOT_PATH_FUSELAGE, "/MEM");
		}else if(Constacts.STORAGE_ROOT_PATH_SDCARD!=null
				&& !"".equals(Constacts.STORAGE_ROOT_PATH_SDCARD)
				&& path.startsWith(Constacts.STORAGE_ROOT_PATH_SDCARD)){
			path = path.replaceFirst(Constacts.STORAGE_ROOT_PATH_SDCARD, "/SD");
		}
		return path;
	}
	/**
	 * 获取FileInfo serverPath 后的 真实filepath
	 * @param  path   serverPath后的filepath
	 * @return  服务器之外真实的filepath
	 */
	public static String getFileAbsolutePath(String path){
		// Reverses getFileInfoPath: a leading /MEM or /SD is swapped back to its configured root,
		// checked in the same order. Paths with neither prefix are returned unchanged.
		if(Constacts.STORAGE_ROOT_PATH_FUSELAGE!=null
				&& !"".equals(Constacts.STORAGE_ROOT_PATH_FUSELAGE)
				&& path.startsWith("/MEM")){
			path = path.replaceFirst("/MEM", Constacts.STORAGE_ROOT_PATH_FUSELAGE);
		}else if(Constacts.STORAGE_ROOT_PATH_SDCARD!=null
				&& !"".equals(Constacts.STORAGE_ROOT_PATH_SDCARD)
				&& path.startsWith("/SD")){
			path = path.replaceFirst("/SD", Constacts.STORAGE_ROOT_PATH_SDCARD);
		}
		return path;
	}


	/**
	 * 计算 MD5 摘要，失败返回空串
	 */
	public static String md5(String str) {
		String md5Code = "";
		try {
			// Any failure, null input included, is caught and leaves the empty string. The input
			// is hashed from its bytes in the default charset.
			MessageDigest digest = MessageDigest.getInstance("md5");
			byte[] bs = digest.digest(str.getBytes());
			//拼接，循环每一个字节，并转hex

			StringBuilder sb = new StringBuilder();
			for (byte b : bs) {
				// Masking with 0xff maps the signed byte to 0..255, so toHexString never gives the
				// long ffffff.. form of a negative int. A single digit gets a leading zero (byte
				// 10 gives "0a"), so the 16-byte digest always yields 32 hex characters.
				int i1 = b & 0xff;
				String s = Integer.toHexString(i1);

				if (s.length() == 1) {
					sb.append("0");
				}
				sb.append(s);
			}
			md5Code = sb.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return md5Code;
	}
	/**
	 * 编码
	 */
	public static String encodeXUtilsUrl(String url) {
		if (url != null) {
			try {
				String aim = url;
				// URLEncoder encodes everything, then the replacements turn : / ? = & , back into
				// literals. Spaces, which URLEncoder writes as +, must become %20 before %2B turns
				// back into +. Example: "a b+c" encodes to "a+b%2Bc", then becomes "a%20b%2Bc",
				// then "a%20b+c". The last two replacements leave # encoded as %23.
				aim = URLEncoder.encode(aim, "UTF-8");
				return aim.replace("%3A", ":")
						.replace("%2F", "/")
						.replace("%3F", "?")
						.replace("%3D", "=")
						.replace("%26", "&")
						.replace("%2C", ",")
						.replace("%20", " ")
						.replace("+", "%20")
						.replace("%2B", "+")
						.replace("%23", "#")
						.replace("#", "%23");
			} catch (UnsupportedEncodingException e) {
				// On an encoding failure the unencoded input is returned; a null input is also
				// returned unchanged.
				e.printStackTrace();
			}
		}
		return url;
	}
}
