/*
 * Installs a downloaded package for one update affair and then marks that affair finished. start
 * makes the file world-readable, checks that it exists and hands it to
 * installPackageByInstallType. installPackageByInstallType decides, from the install type and the
 * INSTALL_PACKAGES permission, whether to start an InstallThread or the intent-based installer.
 */
package com.lenovo.lps.sus.beans;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lenovo.lps.sus.affairhandler.InstallThread;
import com.lenovo.lps.sus.affairhandler.SUSController;
import com.lenovo.lps.sus.affairhandler.SUSMSGHandler;
import com.lenovo.lps.sus.utils.SUSLogger;
import com.lenovo.lps.sus.utils.SUSUtils;

import java.io.File;

public class Install {
	/**
	 * Identifier passed to SUSMSGHandler and InstallThread; -1 is also the failure result of
	 * start.
	 */
	public long updateAffairId = -1;
	public String installFileName = null;
	public int installType = 0;

    public void finish() {
        SUSLogger.logD("install finish affairId=" + updateAffairId);

    }

    /**
     * Returns -1 when the file name is empty or the file is missing, otherwise the id from
     * installPackageByInstallType. The affair is finished in both branches, right after the
     * install is started.
     */
    public long start() {
        SUSLogger.logD("install start affairId=" + updateAffairId);
        long ret = -1;
        String filepath2name = installFileName;
		if (filepath2name != null && filepath2name.length() > 0) {
			SUSLogger.logD("install,file=" + filepath2name);
			SUSLogger.logD("chmod 644,filename=" + filepath2name);
            // Mode 644 gives the owner read and write access and everyone else read access.
            SUSUtils.chmod("644", filepath2name);
			File apkfile = new File(filepath2name);
			if (apkfile != null && apkfile.exists()) {
				ret = installPackageByInstallType(updateAffairId, filepath2name,
						installType, false);
			}

			SUSMSGHandler.finishUpdateAffair(updateAffairId);
		} else {
			SUSMSGHandler.finishUpdateAffair(updateAffairId);
		}
        return ret;
    }

    public long pause() {
        return 0;
    }

    /**
     * Returns -1 when SUSController has no context, or when type 1 is requested without
     * INSTALL_PACKAGES. Otherwise it returns the given affair id once installation has been
     * started.
     */
    public static long installPackageByInstallType(long updateAffairId,
            String installfile, int IType,boolean isOnlySilentInstall) {
        SUSLogger.logD("installPackageByInstallType reqInstallType=" + IType + "; affairId=" + updateAffairId);
		Context context = SUSController.getContext();
		if (context == null) {
			updateAffairId = -1;
        } else {
            boolean permissionflag = false;
			int type = IType;
			SUSLogger.logD("installfile =" + installfile + "; IType" + IType
					+ "; isOnlySilentInstall" + isOnlySilentInstall);
			if (1 == IType || 2 == IType || 3 == IType || 4 == IType) {
				if (PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission("android.permission.INSTALL_PACKAGES")) {
					permissionflag = true;
				} else {
					permissionflag = false;
				}
				SUSLogger.logD("permissionflag =" + permissionflag);
			}
			if (1 == IType) {
				if (!permissionflag) {
					updateAffairId = -1;
					return updateAffairId;
				}
			} else if (4 == IType) {
				// silent install when permitted, otherwise fall back to the intent
				if (permissionflag) {
					type = 1;
				} else {
					type = 0;
				}
			}
			// Type 0 and types above 4 use the intent installer. Types 1 to 3, and type 4 after
			// mapping, run in InstallThread. For example, type 4 without permission becomes 0 and
			// goes through installAppByIntent.
			if (0 == type || type > 4) {
				SUSUtils.installAppByIntent(context, installfile);
			} else {
				InstallThread myInstallThread = new InstallThread(context,
						updateAffairId, installfile, type);
				myInstallThread.start();
			}
		}
        return updateAffairId;
    }
}
