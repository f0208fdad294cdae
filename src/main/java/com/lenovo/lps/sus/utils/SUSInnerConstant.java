/*
 * Holds the shared constants of an update client: String.format templates with %s slots that build
 * server query paths, SharedPreferences and JSON key names, server base URLs, sizes, retry and
 * timeout numbers, file-name parts and numbered update steps. Interface fields are implicitly
 * public static final. SUSSDKVER is joined into the templates at compile time, so changing it
 * alters every template that embeds it.
 */
package com.lenovo.lps.sus.utils;

public interface SUSInnerConstant {

	int BUFFERSIZE = 2048;
	
	String SUSSDKVER="2.1.0";	
	
	/**
	 * Holds 22 %s slots filled in order from devid to inf, with pt fixed; String.format throws
	 * MissingFormatArgumentException when given fewer arguments and ignores extra ones. The
	 * template adds no URL encoding, so a value containing & or = would split into extra fields
	 * unless encoded first.
	 */
	String DLErrorBySDKformat="NewDLErrorBySDK?" +
			"SDKVer=" + SUSSDKVER + 
			"&devid=%s" +
			"&pt=android" +
			"&pu=%s" +
			"&did=%s" +
			"&id=%s" +
			"&pn=%s" +
			"&vc=%s" +
			"&vn=%s" +
			"&ch=%s" +
			"&fname=%s" +
			"&fsize=%s" +
			"&dtime=%s" +
			"&fnum=%s" +
			"&dtype=%s" +
			"&dlfsize=%s" +
			"&duuid=%s" +
			"&dsize=%s" +
			"&devip=%s" +
			"&rep1=%s" +
			"&rep2=%s" +
			"&rep3=%s" +
			"&OL=%s" +
			"&inf=%s";
	
	/**
	 * Same 22 slots in the same order as DLErrorBySDKformat; only the endpoint name before the ?
	 * differs, so the two parameter lists stay aligned only if both are edited together.
	 */
	String DLSumBySDKformat="NewDLSumBySDK?" +
			"SDKVer=" + SUSSDKVER + 
			"&devid=%s" +
			"&pt=android" +
			"&pu=%s" +
			"&did=%s" +
			"&id=%s" +
			"&pn=%s" +
			"&vc=%s" +
			"&vn=%s" +
			"&ch=%s" +
			"&fname=%s" +
			"&fsize=%s" +
			"&dtime=%s" +
			"&fnum=%s" +
			"&dtype=%s" +
			"&dlfsize=%s" +
			"&duuid=%s" +
			"&dsize=%s" +
			"&devip=%s" +
			"&rep1=%s" +
			"&rep2=%s" +
			"&rep3=%s" +
			"&OL=%s" +
			"&inf=%s";
	
	
	String SUSSHAREPREFERENCESNAME = "SUS_SETTINGS";
	
	String SUSSHAREPREFERENCESNEWVERSIONCODE="SUS_NEWVERSIONCODE";
	String SUSSHAREPREFERENCESUPDATEACTIONTYPENAME="SUS_UPDATEACTIONTYPE";
	String SUSSHAREPREFERENCESSERVERDN = "SUS_SERVER_DN";
	String SUSIDENTIFICATIONFILE="SUS_IDENTIFICATIONFILE";
	String SUSIDENTIFICATIONFILEDOWNLOADURL="SUS_IDENTIFICATIONFILE_DOWNLOADURL";
	
	String ActionTypeKey="ActionType";
	/**
	 * internal log tag
	 */
	String TAG = "SUS";
	
	/**
	 * SUS Server local test url
	 */
	String SUSServerLocalBaseURL ="http://localhost:8080/adpserver/";					
	/**
	 * SUS Server dev url
	 */
	String SUSServerINNERDEVBaseURL =	"http://staging-updates.example/adpserver/";	
	/**
	 * SUS Server online url
	 */
	String SUSServerRELEASEBaseURL =	"http://updates.example/adpserver/";
	
	long DOWNLOADTHREADSLEEPTIME = 2000L;
	int MAXRETRIES = 5;
	int HTTPCONNECTIONTIMEOUT = 6000;
	int HTTPSOTIMEOUT = 10000;
	int SUSRECEIVEQUERYRESPBUFSIZE = 8192;
	
	String SUSRESPONEHEAD = "SUS-";
	/**
	 * Holds 29 %s slots, AppKey first and nt last, with OSType fixed. This and the next two
	 * templates are identical strings, so nothing in the path tells them apart; any difference
	 * must come from the values passed, such as ReqType.
	 */
	String AppReqNewVersionInfoURLBYAPPKEYBYUserformat = "GetVIByAK?AppKey=%s&SDKVer="+SUSSDKVER+"&dauuid=%s&temo=%s&sm1=%s&sm2=%s&dnip=%s&tzid=%s&OSType=Android&ReqType=%s&AppVerCode=%s&AppVerName=%s&VerSubType=%s&AppTags=%s&Resolution=%s&DPI=%s&DevID=%s&AndID=%s&OSVer=%s&Lang=%s&Count=%s&DModel=%s&Mfr=%s&BVer=%s&AQDelay=%s&CEMD5=%s&im=%s&sciso=%s&nciso=%s&ip=%s&nt=%s";
	String AppReqNewVersionInfoURLBYAPPKEYBYAPPBackgroundformat = "GetVIByAK?AppKey=%s&SDKVer="+SUSSDKVER+"&dauuid=%s&temo=%s&sm1=%s&sm2=%s&dnip=%s&tzid=%s&OSType=Android&ReqType=%s&AppVerCode=%s&AppVerName=%s&VerSubType=%s&AppTags=%s&Resolution=%s&DPI=%s&DevID=%s&AndID=%s&OSVer=%s&Lang=%s&Count=%s&DModel=%s&Mfr=%s&BVer=%s&AQDelay=%s&CEMD5=%s&im=%s&sciso=%s&nciso=%s&ip=%s&nt=%s";
	String AppReqNewVersionInfoURLBYAPPKEYBYAPPStartformat = "GetVIByAK?AppKey=%s&SDKVer="+SUSSDKVER+"&dauuid=%s&temo=%s&sm1=%s&sm2=%s&dnip=%s&tzid=%s&OSType=Android&ReqType=%s&AppVerCode=%s&AppVerName=%s&VerSubType=%s&AppTags=%s&Resolution=%s&DPI=%s&DevID=%s&AndID=%s&OSVer=%s&Lang=%s&Count=%s&DModel=%s&Mfr=%s&BVer=%s&AQDelay=%s&CEMD5=%s&im=%s&sciso=%s&nciso=%s&ip=%s&nt=%s";
	/**
	 * Same 29 slots as the AppKey templates, with PackName first; the three package-name templates
	 * differ only in endpoint path: GetVIByPNUser, GetVIByPNBG and GetVIByPN.
	 */
	String AppReqNewVersionInfoURLBYPACKAGENAMEBYUserformat = "GetVIByPNUser?PackName=%s&SDKVer="+SUSSDKVER+"&dauuid=%s&temo=%s&sm1=%s&sm2=%s&dnip=%s&tzid=%s&OSType=Android&ReqType=%s&AppVerCode=%s&AppVerName=%s&VerSubType=%s&AppTags=%s&Resolution=%s&DPI=%s&DevID=%s&AndID=%s&OSVer=%s&Lang=%s&Count=%s&DModel=%s&Mfr=%s&BVer=%s&AQDelay=%s&CEMD5=%s&im=%s&sciso=%s&nciso=%s&ip=%s&nt=%s";
	String AppReqNewVersionInfoURLBYPACKAGENAMEBYAPPBackgroundformat = "GetVIByPNBG?PackName=%s&SDKVer="+SUSSDKVER+"&dauuid=%s&temo=%s&sm1=%s&sm2=%s&dnip=%s&tzid=%s&OSType=Android&ReqType=%s&AppVerCode=%s&AppVerName=%s&VerSubType=%s&AppTags=%s&Resolution=%s&DPI=%s&DevID=%s&AndID=%s&OSVer=%s&Lang=%s&Count=%s&DModel=%s&Mfr=%s&BVer=%s&AQDelay=%s&CEMD5=%s&im=%s&sciso=%s&nciso=%s&ip=%s&nt=%s";
	String AppReqNewVersionInfoURLBYPACKAGENAMEBYAPPStartformat = "GetVIByPN?PackName=%s&SDKVer="+SUSSDKVER+"&dauuid=%s&temo=%s&sm1=%s&sm2=%s&dnip=%s&tzid=%s&OSType=Android&ReqType=%s&AppVerCode=%s&AppVerName=%s&VerSubType=%s&AppTags=%s&Resolution=%s&DPI=%s&DevID=%s&AndID=%s&OSVer=%s&Lang=%s&Count=%s&DModel=%s&Mfr=%s&BVer=%s&AQDelay=%s&CEMD5=%s&im=%s&sciso=%s&nciso=%s&ip=%s&nt=%s";
	
	/**
	 * The shared tail of the query templates, from &SDKVer to nt, with 28 slots. It starts with &
	 * and has no endpoint or ?, so it must follow a path that already holds its first parameter.
	 */
	String Querybaseformat = "&SDKVer="+SUSSDKVER+"&dauuid=%s&temo=%s&sm1=%s&sm2=%s&dnip=%s&tzid=%s&OSType=Android&ReqType=%s&AppVerCode=%s&AppVerName=%s&VerSubType=%s&AppTags=%s&Resolution=%s&DPI=%s&DevID=%s&AndID=%s&OSVer=%s&Lang=%s&Count=%s&DModel=%s&Mfr=%s&BVer=%s&AQDelay=%s&CEMD5=%s&im=%s&sciso=%s&nciso=%s&ip=%s&nt=%s";
	
	
	
	/**
	 * Field names read from the server's JSON reply; JSON keys are case-sensitive, so each string
	 * must match the server's spelling exactly.
	 */
	String JOSNOBJECTNAME = "SUSRESINFO";
	String JOSNRESULTTYPE = "RES";
	String JOSNVerCode = "VerCode";
	String JOSNVerName = "VerName";
	String JOSNSize = "Size";
	String JOSNPackageID = "PackageID";
	String JOSNUpdateDesc = "UpdateDesc";
	String JOSNInstallType = "IT";
	String JOSNFileName = "FileName";
	String JOSNDownloadURL = "DownloadURL";
	String JOSNCtrlKey = "CtrlKey";
	String JOSNCustKey = "CustKey";
	String JOSNChannelKey = "ChannelKey";
	
	String JOSNisPatchPkgFlag = "PPF";
	String JOSNpatchPKGName= "PPFN";
	String JOSNsourcePkgVerCode= "SPVC";
	String JOSNpatchPkgMD5= "PPMD5";		 
	String JOSNsourcePkgMD5= "SPMD5";
	String JOSNpatchPKGSize= "PPSize";
	String JOSNsourcePkgSize= "SPSize";
	String JOSNpatchPKGID = "PPID";
	String JOSNfullPkgMD5 = "FPMD5";
	String JOSNfullPackageCertMD5= "CMD5";
	String JOSNPATCHUPDATEVER="PPV";
	String JOSNdownloadPatchPKGURL="DLPP";
	
	
	String QUERYRESULTCHANGEDN = "CHANGESERVERDN";
	
	
	String SUSServerDNKEY = "/adpserver/";
	String SUSSHAREPREFERENCESPATCHUPDATEKEY = "SUS_PATCHUPDATEKEY";
	String SUSSHAREPREFERENCESPATCHUPDATEKEYHEAD = "SUS";
	String SUSSHAREPREFERENCESPATCHUPDATESHAREPREFERENCESNAME = "SUS_PATCHUPDATE";
	String SUSSHAREPREFERENCESPATCHUPDATECURAPPMD5 = "SUS_PATCHUPDATECURAPPMD5";
	String SUSSHAREPREFERENCESPATCHUPDATEERRORFLAG = "SUS_PATCHUPDATEERRORFLAG";
	
	String SUSSDKPATCHUPDATEVER = "xdelta";	
	  

	String invalidParamMsg = "The inputted parameters is wrong!";

	String SUSServerTESTCONNECTURL = "http://updates.example/adpserver/ctrl?CtrlType=testConnect";
	
	/**
	 * 20971520 is 20 x 1024 x 1024. As a boxed Long, comparing it with another Long by == tests
	 * identity rather than value.
	 */
	Long SUSDOWNLOADMINUSERSPACESIZE =20971520L;// 20*1024*1024;
	
	String SUSDOWNLOADFAILNUM = "SUS_DOWNLOAD_FAIL_NUM";
	
	String SUSDOWNLOADFOLDER = "SUSdownload";
	
	/**
	 * Differs from SUSDownloadingExtName in case and the trailing underscore; String.endsWith is
	 * case-sensitive, so .SUS_ and .sus never match each other.
	 */
	String SUSDownloadIncompleteExtName=".SUS_";
	
	String SUSDownloadingExtName=".sus";
	
	/**
	 * 2 is binary 10, so as a mask, ctrl & 2 is nonzero for ctrl 2, 3 or 6 and zero for 1, 4 or 5.
	 */
	Integer CTRLTYPEFORCEUPDATEMASK = 2;	
	
	/**
	 * Step codes 0 to 5 are distinct consecutive ints; a new step needs an unused value so that
	 * stored or compared codes stay unambiguous.
	 */
	int UpdateAffairInit = 0;
	int UpdateAffairFullStep = 1;
	int UpdateAffairOnlyQuery = 2;
	int UpdateAffairOnlyFullPKGDownload = 3;
	int UpdateAffairOnlyPatchPKGDownload = 4;
	int UpdateAffairOnlyInstall = 5;//最后一步
	
	String UpdateAffairIdKey="updateAffairId";
	String susCfgFile = "sussdk2.0_configfile.dat";
	
	}
