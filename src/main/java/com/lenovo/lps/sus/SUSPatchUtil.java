package com.lenovo.lps.sus;

import android.content.Context;

import com.davidehrmann.vcdiff.VCDiffDecoderBuilder;
import com.lenovo.lps.sus.utils.MD5Util;
import com.lenovo.lps.sus.utils.SDKReleaseConfig;
import com.lenovo.lps.sus.utils.SUSInnerConstant;
import com.lenovo.lps.sus.utils.SUSLogger;
import com.lenovo.lps.sus.utils.SUSUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Patch update: tells the server which installed package a patch would apply to, and rebuilds the
 * new full package from the installed one and a downloaded xdelta (VCDIFF, RFC 3284) patch.
 */
public final class SUSPatchUtil {

    /** Query parameters for the last package that patchUpdateInit accepted. */
    private static String patchUpdateInfo = "";

    private SUSPatchUtil() {
    }

    /**
     * Accepts a patch update when the installed package file of packageName can be read; its MD5
     * (kept per package, channel and version) goes into the query parameters.
     */
    public static boolean patchUpdateInit(Context context, String packageName, String channel, String version) {
        patchUpdateInfo = "";
        if (!SDKReleaseConfig.PATCHUPDATECOMPILEENABLESWITCH || null == context || null == packageName) {
            return false;
        }
        String installedFile = SUSUtils.getPatchUpdateTargetPKGFile(context, packageName);
        if (null == installedFile) {
            return false;
        }
        String installedMD5 = SUSUtils.getCurrentAppFileMD5(context, packageName, channel, version);
        if (null == installedMD5) {
            installedMD5 = MD5Util.md5sum(installedFile);
            if (null == installedMD5) {
                return false;
            }
            SUSUtils.setCurrentAppFileMD5(context, packageName, channel, version, installedMD5);
        }
        patchUpdateInfo = "&PU=Y&PPV=" + SUSInnerConstant.SUSSDKPATCHUPDATEVER + "&SPMD5=" + installedMD5
                + "&SPSize=" + new File(installedFile).length();
        SUSLogger.logD("patchUpdateInit " + patchUpdateInfo);
        return true;
    }

    /** The query parameters that ask the server for a patch, "" when patchUpdateInit refused. */
    public static String getPatchUpdateInfo() {
        return patchUpdateInfo;
    }

    /**
     * Writes targetFile from sourceFile and the patch; 0 on success, -1 when a file can't be
     * read, -2 when the patch doesn't decode against the source or the target can't be written.
     * The patch is plain VCDIFF as xdelta3 -A -S none -n writes it (no application header,
     * secondary compression or window checksums).
     */
    public static int doXdeltaPatch(String sourceFile, String patchFile, String targetFile) {
        byte[] source;
        byte[] patch;
        try {
            source = Files.readAllBytes(new File(sourceFile).toPath());
            patch = Files.readAllBytes(new File(patchFile).toPath());
        } catch (IOException e) {
            return -1;
        }
        try (OutputStream out = new FileOutputStream(targetFile)) {
            VCDiffDecoderBuilder.builder().buildSimple().decode(source, patch, out);
            return 0;
        } catch (IOException | RuntimeException e) {
            SUSLogger.logE("doXdeltaPatch " + e.getMessage());
            new File(targetFile).delete();
            return -2;
        }
    }
}
