package com.lenovo.lps.sus;

/**
 * What the update server answered to a version query: the result type (SUCCESS, LATESTVERSION,
 * NOTFOUND or EXCEPTION) and, for SUCCESS, the new version and its full package.
 */
public class QueryResult implements Cloneable {
    public String packageName = null;
    public String appKey = null;
    public String channelKey = null;
    public String newVerCode = null;
    public String newVerName = null;
    public String verDescribe = null;
    public String resultType = null;
    public String forceUpdate = null;
    public String custKey = null;

    public String newFullPKGSignalFileMD5 = null;
    public String newFullPKGMD5 = null;
    public long newFullPKGSize = 0;
    public String newFullPKGFileName = null;
    public String newFullPKGID = null;
    public String newFullPKGDownloadURL = null;

    /** true when the patch package is the one to download. */
    public boolean bPatchUpdateEnableFlag = false;
    /** Size of the package actually downloaded: the patch's or the full package's. */
    public long downloadPKGRealSize = 0;

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
