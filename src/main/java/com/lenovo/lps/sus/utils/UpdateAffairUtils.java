/*
 * Converts between the update server's response text, QueryResultExt objects and the JSON and
 * UpdatePrompt values handed onward. parseAppNewVersionInfo strips a "SUS-" prefix, reads the
 * SUSRESINFO object, validates and URL-decodes its fields, keeps or drops patch-package data, and
 * builds a QueryResultExt. generateUpdatenableVersionInfoByJSON goes the other way, URL-encoding a
 * SUCCESS result's fields into a flat JSON string. getUpdatePromptInfo picks the patch or full
 * package size for a prompt, and getQueryResultExtObjectByStr rebuilds only a result type by
 * substring matching. Parsing a SUCCESS response can also change static state in SUS through its
 * install-type calls.
 */
package com.lenovo.lps.sus.utils;

import com.lenovo.lps.sus.SUS;
import com.lenovo.lps.sus.beans.Query;
import com.lenovo.lps.sus.beans.QueryResultExt;
import com.lenovo.lps.sus.beans.UpdatePrompt;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
public final class UpdateAffairUtils {
	private UpdateAffairUtils() {
	}
	/**
	 * Turns a size string into a long, falling back to 0 for anything Long.valueOf rejects,
	 * including null: "1048576" gives 1048576L, "12MB" or null gives 0L. This keeps result
	 * construction from throwing on a bad size.
	 */
	private static long parseSizeValue(String size) {
		try {
			return Long.valueOf(size).longValue();
		} catch (NumberFormatException e) {
			return 0L;
		}
	}
	/**
	 * Builds the JSON string for a query result by appending text, not through a JSON library.
	 * Each value is URL-encoded, so a quote or special character inside a field becomes a %XX
	 * escape and cannot end the JSON string early. A null input, or a result type other than
	 * SUCCESS, LATESTVERSION or NOTFOUND (such as EXCEPTION), returns the literal NOTFOUND object
	 * set on the first line.
	 */
	public static String generateUpdatenableVersionInfoByJSON(QueryResultExt queryRestltInfo) { 
			String responeinfo = "{\"RES\":\"NOTFOUND\"}";
			// When the result's channel key is "Common", the four-character text "null" is written
			// as ChannelKey; any other key is copied through.
			String channelkey = "null";
			StringBuilder myStringBuilder=null;
			
			if(queryRestltInfo != null){
				if("SUCCESS".equals(queryRestltInfo.resultType)){
					myStringBuilder = new StringBuilder();
					myStringBuilder.append("{\"RES\":\"");
					myStringBuilder.append("SUCCESS");
					myStringBuilder.append("\"");
					myStringBuilder.append(",\"ChannelKey\":\"");
					if(!"Common".equals(queryRestltInfo.channelKey)){
						channelkey=queryRestltInfo.channelKey;
					}		
					myStringBuilder.append(URLEncoder.encode(channelkey));
				    myStringBuilder.append("\"");
					myStringBuilder.append(",\"VerCode\":\"");
					myStringBuilder.append(URLEncoder.encode(queryRestltInfo.newVerCode));
					myStringBuilder.append("\"");
					myStringBuilder.append(",\"VerName\":\"");
					myStringBuilder.append(URLEncoder.encode(queryRestltInfo.newVerName));
				    myStringBuilder.append("\"");				
					myStringBuilder.append(",\"DownloadURL\":\"");
					myStringBuilder.append(URLEncoder.encode(queryRestltInfo.newFullPKGDownloadURL));
				    myStringBuilder.append("\"");				
					myStringBuilder.append(",\"Size\":\"");
					// Size is a number, so it goes through String.valueOf before encoding.
					myStringBuilder.append(URLEncoder.encode(String.valueOf(queryRestltInfo.newFullPKGSize)));
				    myStringBuilder.append("\"");				
					myStringBuilder.append(",\"UpdateDesc\":\"");
					myStringBuilder.append(URLEncoder.encode(queryRestltInfo.verDescribe ));
				    myStringBuilder.append("\"");				
					myStringBuilder.append(",\"FileName\":\"");
					myStringBuilder.append(URLEncoder.encode(queryRestltInfo.newFullPKGFileName));
				    myStringBuilder.append("\"");				
					myStringBuilder.append(",\"ForceUpdate\":\"");
					myStringBuilder.append(URLEncoder.encode(queryRestltInfo.forceUpdate));
					 myStringBuilder.append("\"");
					myStringBuilder.append(",\"CustKey\":\"");
					myStringBuilder.append(URLEncoder.encode(queryRestltInfo.custKey));
				    myStringBuilder.append("\"");				
					myStringBuilder.append(",\"PackageId\":\"");
					myStringBuilder.append(URLEncoder.encode(queryRestltInfo.newFullPKGID));
					// The closing quote for PackageId is added here when patch fields follow, or
					// by the shared append after this block when they don't. In the patch case
					// that shared append closes PromptFileName instead. Either way every opened
					// value gets exactly one closing quote before the final brace.
					if(queryRestltInfo.isServerAllowPatchUpdateFlag==true){
					 myStringBuilder.append("\"");
						myStringBuilder.append(",\"PatchUpdate\":\"");
						myStringBuilder.append("Y");
						myStringBuilder.append("\"");
						myStringBuilder.append(",\"FullPackSize\":\"");
						// FullPackSize repeats the full package size already written as Size, and
						// PromptFileName repeats FileName.
						myStringBuilder.append(URLEncoder.encode(String.valueOf(queryRestltInfo.newFullPKGSize)));
						myStringBuilder.append("\"");
						myStringBuilder.append(",\"PromptFileName\":\"");
						myStringBuilder.append(URLEncoder.encode(String.valueOf(queryRestltInfo.newFullPKGFileName)));
					}
				    myStringBuilder.append("\"");
					myStringBuilder.append("}");			
			
					responeinfo= myStringBuilder.toString();
				}else if("LATESTVERSION".equals(queryRestltInfo.resultType)){
					// LATESTVERSION and NOTFOUND replies come from SUSUtils instead of the
					// builder.
					responeinfo = SUSUtils.generateLatestVersionByJSON();
				}else if("NOTFOUND".equals(queryRestltInfo.resultType)){
					responeinfo = SUSUtils.generateNotfoundByJSON();
				}
			}
			return responeinfo;
	} 
	/*
	如果当前的 queryresult很有问题。返回的 updateprompt为 null
	*/
	public static UpdatePrompt getUpdatePromptInfo(long updateAffairId, boolean isPatchUpdateEnableFlag, Query queryInfo, QueryResultExt queryResultInfo) {		
		UpdatePrompt updatePromptInfo = null;
		if(queryResultInfo == null) return null;		
		if(isPatchUpdateEnableFlag){
			             updatePromptInfo = new UpdatePrompt(updateAffairId, 
							                                             String.valueOf(queryResultInfo.newVerCode), 
							                                             queryResultInfo.newVerName, 
							                                             queryResultInfo.verDescribe, 
							                                             queryResultInfo.newPatchPKGSize);
		}else{
			             updatePromptInfo = new UpdatePrompt(updateAffairId, 
							                                             String.valueOf(queryResultInfo.newVerCode), 
							                                             queryResultInfo.newVerName, 
							                                             queryResultInfo.verDescribe, 
							                                             queryResultInfo.newFullPKGSize);
		   }
		return updatePromptInfo;		   
	}
	
	/**
	 * Parses a raw server reply into a QueryResultExt, always returning an object unless the
	 * prefix strip throws. responeStr must be non-null and at least as long as "SUS-", because the
	 * substring call sits outside the try. Local defaults ("0" for numeric strings, null for text,
	 * "No" for force update, patch off) are what a caller sees for any field the reply did not
	 * supply.
	 */
	public static QueryResultExt parseAppNewVersionInfo(boolean bPatchUpdateEnableFlag,
			                                                                                          String myQueryPackageName,
			                                                                                          String myQueryAppkey,
			                                                                                          String myQueryChannel,
																								 String myQueryVersionCode,
																								 String responeStr) {			
			
			String newVersionCode = "0";
			String newVersionName =null;
			String packageUpdateURL =null;
			String packageSize = "0";
			String versionDescribe =null;
			String packageFileName =null;
			String ctrlType = null;
			String custKey = null;
			String resultType = null;
			String channelKey = null;
			String packageID = "0";
			String fullpackageSignalFileMD5 = null; //and signal md5 of full package
			String fullPKGMD5 = null;
			String installType = null;
			
			String forceUpdateStr = "No";
			
			String isPatchPkgFlagStr = "N";
			String sourcePKGVerCode = "0";
			String sourcePKGMD5 = null;
			String sourcePKGSize = "0";
			String patchPKGMD5 = null;
			String patchPKGSize = "0";
			String patchPKGFileName = null;
			String patchPKGID = "0";
			String downloadPatchPKGURL = null;
			
			// isError collects validation failures for the main fields;
			// isServerAllowPatchUpdateFlag and isAbortPatchUpdate are always set as opposites by
			// this method.
			boolean isError = false;
			boolean isAbortPatchUpdate = false;
			boolean isServerAllowPatchUpdateFlag = false;

			// strip the "SUS-" protocol prefix
			String jsonStr = responeStr.substring("SUS-".length());
			
			try {
				// A missing SUSRESINFO or required key throws into the outer catch, which returns
				// the values assigned so far, forceUpdate "No" and patch update off; a SUCCESS
				// result becomes EXCEPTION.
				JSONObject jsonObj = new JSONObject(jsonStr).getJSONObject("SUSRESINFO");

				if(jsonObj != null) {
					resultType = jsonObj.getString("RES");
				}

				if("SUCCESS".equals(resultType)) {
					newVersionCode = jsonObj.getString("VerCode");
					newVersionName =jsonObj.getString("VerName");
					packageUpdateURL = jsonObj.getString("DownloadURL");
					packageSize = jsonObj.getString("Size");
					versionDescribe = jsonObj.getString("UpdateDesc");
					packageFileName = jsonObj.getString("FileName");

					channelKey = jsonObj.getString("ChannelKey");
					packageID = jsonObj.getString("PackageID");	
					
					// A missing FPMD5 leaves an empty string, while a missing CMD5 on the next
					// lines leaves null, so the two optional checksums differ in how absence
					// shows.
					fullPKGMD5  = "";
					try{
						fullPKGMD5 = jsonObj.getString("FPMD5");
					}catch(JSONException e){
					}
					
					fullpackageSignalFileMD5  = null;
					try{
						fullpackageSignalFileMD5 = jsonObj.getString("CMD5");
					}catch(JSONException e){
					}
					/*如果没有，默认用全量更新*/
					try{
					isPatchPkgFlagStr = jsonObj.getString("PPF");
					
						// Only the exact value "Y" enables patch handling; "N", "y", or a missing
						// PPF all fall back to the full package.
						if((isPatchPkgFlagStr != null) && ("Y".equals(isPatchPkgFlagStr))){
							isServerAllowPatchUpdateFlag = true;
							isAbortPatchUpdate = false;
						}else{
						 	isServerAllowPatchUpdateFlag = false;
							isAbortPatchUpdate = true;							
						}
					}catch(JSONException e){
						isServerAllowPatchUpdateFlag = false;
						isAbortPatchUpdate = true;
					}

					if(isServerAllowPatchUpdateFlag == true)
					{
					
						String patchUpdateVersionStr = null;
						// All nine patch keys are read inside one try. If any is missing, the
						// catch below turns patch update off but keeps the values read before the
						// missing key, unlike the unsupported-format branch, which resets them.
						try{
							patchUpdateVersionStr = jsonObj.getString("PPV");
							sourcePKGVerCode = jsonObj.getString("SPVC");	
							sourcePKGMD5 = jsonObj.getString("SPMD5");	
							sourcePKGSize =  jsonObj.getString("SPSize");

							patchPKGMD5 = jsonObj.getString("PPMD5");	
							patchPKGSize = jsonObj.getString("PPSize");	
							patchPKGFileName = jsonObj.getString("PPFN");	
							patchPKGID = jsonObj.getString("PPID");	
							downloadPatchPKGURL = jsonObj.getString("DLPP");	
							if((patchUpdateVersionStr != null) && ("xdelta".equals(patchUpdateVersionStr))){
								
							}else{
								// only xdelta patches are supported; fall back to the full package
								isServerAllowPatchUpdateFlag = false;
								isAbortPatchUpdate = true;	
								isPatchPkgFlagStr = "N";
								sourcePKGVerCode = "0";	
								sourcePKGMD5 = null;	
								sourcePKGSize =  "0";

								patchPKGMD5 = null;	
								patchPKGSize = "0";	
								patchPKGFileName = null;	
								patchPKGID = "0";	
								downloadPatchPKGURL = null;	
															
							}
						}catch(JSONException e){
							isServerAllowPatchUpdateFlag = false;
							isAbortPatchUpdate = true;
						}
					}
						
					
					// These three reads share one try, so a missing CtrlKey also leaves CustKey
					// and IT unread. The null ctrlType or custKey then marks the result as an
					// error in the checks below. A missing IT alone has no effect.
					try{
					ctrlType = jsonObj.getString("CtrlKey");
					custKey = jsonObj.getString("CustKey");
					installType = jsonObj.getString("IT");
					}catch(JSONException e){		
					}
					
					// Each recognised install type turns on silent update in SUS and stores its
					// own code, from 1 for it_si_noprompt to 4 for it_sdk_autocheck. This runs
					// before validation, so a reply later marked EXCEPTION still applies it.
					// Unknown values change nothing.
					if(installType != null && installType.length() > 0)
					{
						if("it_si_noprompt".equals(installType))
						{
							SUS.silentUpdateEnable();
							SUS.setInstallType(1);
						}
						else if("it_si_notification".equals(installType))
						{
							SUS.silentUpdateEnable();
							SUS.setInstallType(2);
						}
						else if("it_si_normal".equals(installType))
						{
							SUS.silentUpdateEnable();
							SUS.setInstallType(3);
						}
						else if("it_sdk_autocheck".equals(installType))
						{
							SUS.silentUpdateEnable();
							SUS.setInstallType(4);
						}
					}
					
					// isError marks the result as EXCEPTION and skips URL-decoding below; the result
					// object is built either way, so failing fields stay encoded.
					if(packageSize == null || packageSize.length() <= 0 || !SUSUtils.isNumeric(packageSize)) {
						isError = true;
					}
					
					if(newVersionCode == null || newVersionCode.length() <= 0 || !SUSUtils.isNumeric(newVersionCode)) {
						isError = true;
					}

					if(packageID == null || packageID.length() <= 0 || !SUSUtils.isNumeric(packageID)) {
						isError = true;
					}
					if(ctrlType == null || ctrlType.length() <= 0 || !SUSUtils.isNumeric(ctrlType)) {
						isError = true;
					}
					// Fields tested with length() < 0 only need to be non-null; URL, result type,
					// channel key and package ID must also be non-empty.
					if(newVersionName == null || newVersionName.length() < 0
							|| packageUpdateURL == null || packageUpdateURL.length() <= 0
							|| versionDescribe == null || versionDescribe.length() < 0
							|| packageFileName == null || packageFileName.length() < 0
							|| custKey == null || custKey.length() < 0
							|| resultType == null || resultType.length() <= 0
							|| channelKey == null || channelKey.length() <= 0
							|| packageID == null || packageID.length() <= 0
							|| !SUSUtils.isNumeric(packageID)) 
					{
						isError = true;
					}

					// This is the only place resultType becomes EXCEPTION for a parsed reply.
					// Errors found later in the patch block below do not change it.
					if(isError) {
						resultType = "EXCEPTION";
					}
					if(!isError) {
						packageUpdateURL = URLDecoder.decode(packageUpdateURL);
						packageFileName  = URLDecoder.decode(packageFileName);
						newVersionCode = URLDecoder.decode(newVersionCode);
						newVersionName = URLDecoder.decode(newVersionName);
						versionDescribe = URLDecoder.decode(versionDescribe);
						resultType       = URLDecoder.decode(resultType);
						custKey = URLDecoder.decode(custKey);
						channelKey = URLDecoder.decode(channelKey);
						packageID       = URLDecoder.decode(packageID);

						// The two optional checksums are decoded only when present; the
						// empty-string default for FPMD5 decodes to itself.
						if(fullPKGMD5 != null){
							fullPKGMD5       = URLDecoder.decode(fullPKGMD5);
						}
						if(fullpackageSignalFileMD5 != null){
							fullpackageSignalFileMD5       = URLDecoder.decode(fullpackageSignalFileMD5);
						}
					}
					
					// Patch fields are checked and decoded only after the main fields passed and
					// patch update is still allowed. Each check starts with !isError, so after the
					// first failure every later check also fails. The block then ends by turning
					// patch update off while the overall result stays SUCCESS. For example, an
					// empty PPMD5 leaves the full-package update usable without a patch.
					if(!isError&&isServerAllowPatchUpdateFlag == true&&isAbortPatchUpdate !=true){
						if(!isError && isPatchPkgFlagStr != null&&isPatchPkgFlagStr.length() > 0) {
							isPatchPkgFlagStr= URLDecoder.decode(isPatchPkgFlagStr);					
						}else{
							isError = true;
						}
						if(!isError&&sourcePKGVerCode != null && sourcePKGVerCode.length() > 0 && SUSUtils.isNumeric(sourcePKGVerCode)) {
							;					
						}else{
							isError = true;
						}
						if(!isError&&sourcePKGMD5 != null && sourcePKGMD5.length() > 0) {
							sourcePKGMD5= URLDecoder.decode(sourcePKGMD5);					
						}else{
							isError = true;
						}
						if(!isError&&sourcePKGSize != null && sourcePKGSize.length() > 0 && SUSUtils.isNumeric(sourcePKGSize)) {
							;					
						}else{
							isError = true;
						}
						if(!isError&&patchPKGMD5 != null && patchPKGMD5.length() > 0) {
							patchPKGMD5= URLDecoder.decode(patchPKGMD5);					
						}else{
							isError = true;
						}
						if(!isError&&patchPKGSize != null && patchPKGSize.length() > 0 && SUSUtils.isNumeric(patchPKGSize)) {
							;					
						}else{
							isError = true;
						}
						if(!isError&&sourcePKGMD5 != null && sourcePKGMD5.length() > 0) {
							sourcePKGMD5= URLDecoder.decode(sourcePKGMD5);					
						}else{
							isError = true;
						}
						if(!isError&&patchPKGFileName != null && patchPKGFileName.length() > 0) {
							patchPKGFileName= URLDecoder.decode(patchPKGFileName);					
						}else{
							isError = true;
						}
						if(!isError&&patchPKGID != null && patchPKGID.length() > 0 && SUSUtils.isNumeric(patchPKGID)) {
							;				
						}else{
							isError = true;
						}
						if(!isError&&downloadPatchPKGURL != null && downloadPatchPKGURL.length() > 0) {
							downloadPatchPKGURL= URLDecoder.decode(downloadPatchPKGURL);					
						}else{
							isError = true;
						}
						if(isError){
							isServerAllowPatchUpdateFlag = false;
							isAbortPatchUpdate = true;
						}
					}
					// CtrlKey is a bit mask; the force-update bit decides forceUpdateStr
					if(ctrlType != null && ctrlType.length() > 0 && SUSUtils.isNumeric(ctrlType)) {
						int ctrlVal = Integer.valueOf(ctrlType).intValue();
						int result = (ctrlVal & SUSInnerConstant.CTRLTYPEFORCEUPDATEMASK.intValue());
						if(SUSInnerConstant.CTRLTYPEFORCEUPDATEMASK.equals(result)) {
							forceUpdateStr = "Yes";
						}
						else {
							forceUpdateStr = "No";
						}
					}
				}
				else if("LATESTVERSION".equals(resultType)
						|| "NOTFOUND".equals(resultType)) {
					// nothing to parse
				}
				else if("EXCEPTION".equals(resultType)) {
					;
				}

			} catch (JSONException e) {
				// malformed response: keep the defaults
				if("SUCCESS".equals(resultType)) {
					resultType = "EXCEPTION";
				}
			}
		// The query's package name and appkey are passed twice: first with the query channel and
		// version code, then again ahead of the parsed channel key and version values. Both size
		// strings go through parseSizeValue, so a missing or non-numeric size arrives as 0.
		QueryResultExt myQueryResultExt =   new QueryResultExt(
														bPatchUpdateEnableFlag,
			                                    					                                  myQueryPackageName,
					                                                                                             myQueryAppkey,
							                                                                           myQueryChannel,
																		myQueryVersionCode,
																		myQueryPackageName,
                                       					                                              myQueryAppkey,
                                       					                                              channelKey,
                                       					                                              newVersionCode,
                                       					                                              newVersionName,
                                       					                                              versionDescribe,
                                       					                                              resultType,
                                       					                                              forceUpdateStr,
                                       					                                              custKey,
													  isServerAllowPatchUpdateFlag,
													  sourcePKGVerCode,
													  sourcePKGMD5,
													  sourcePKGSize,
													  fullpackageSignalFileMD5,
													  fullPKGMD5,
                                                                                                       parseSizeValue(packageSize),
                                       					                                              packageFileName,
                                       					                                              packageID,
                                       					                                              packageUpdateURL,
                                       					                                                patchPKGMD5,
                                       					                                              parseSizeValue(patchPKGSize),
                                       					                                              patchPKGFileName,
                                       					                                              patchPKGID,
                                       					                                              downloadPatchPKGURL
														);
		return myQueryResultExt;
	}


	
	
	/**
	 * Recovers only a result type from a string, checking substrings in a fixed order. A string
	 * containing both NOTFOUND and EXCEPTION becomes NOTFOUND, while null or any other text,
	 * including a SUCCESS reply, becomes LATESTVERSION. For example, {"RES":"NOTFOUND"} gives
	 * NOTFOUND. The other fields keep whatever the no-argument constructor sets.
	 */
	public static QueryResultExt getQueryResultExtObjectByStr(String info) {
		QueryResultExt myQueryResultExt = new QueryResultExt();
		SUSUtils.generateLatestVersionByJSON();
		if(info != null && info.contains("NOTFOUND")) {
			myQueryResultExt.resultType = "NOTFOUND";
		}
		else if(info != null && info.contains("EXCEPTION")) {
			myQueryResultExt.resultType = "EXCEPTION";
		}
		else {
			myQueryResultExt.resultType = "LATESTVERSION";
		}
		return myQueryResultExt;
		
	}	

}
