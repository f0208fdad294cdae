/*
 * Shows one alert dialog over whatever is running and finishes as soon as that dialog goes away.
 * The static launchers at the end pack extras and start it with FLAG_ACTIVITY_NEW_TASK. onCreate
 * reads the extras to choose a mode: a finished backup (directory plus size) gives mode 1, an
 * upload name clash (old name plus path) gives mode 2, or a mode number can be passed directly. If
 * no usable request is found, the activity finishes with nothing shown. Button choices are handed
 * to BackupManager or UploadManager, and cancel, dismiss and every button all lead to finish.
 */
package com.lenovo.livestorage.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.load.BackupManager;
import com.lenovo.livestorage.load.LoadService;
import com.lenovo.livestorage.load.UploadManager;
import com.lenovo.livestorage.util.SharedPreferUtils;
import com.lenovo.livestorage.utils.ClientInfosHelper;

public class ShowDialogActivity extends BaseActivity {
    private static final String TAG = "ShowDialogActivity";
    /**
     * Extra keys shared by the launchers and onCreate; both sides must use the same strings.
     */
    private static final String KEY_BACKUP_DIR = "autoBackupDir";
    private static final String KEY_BACKUP_TOTALSIZE = "backupTotalSize";
    private static final String KEY_UPLOAD_OLDNAME = "uploadOldName";
    private static final String KEY_UPLOAD_FILEPATH = "uploadFilePath";
    private static final String KEY_ALERT_MODE = "alertDialogMode";

    private LiveStorageAlertDialog mDialog;
    /**
     * These four fields are filled from the extras in onCreate before a dialog is built, and the
     * dialog builders read them.
     */
    private String autoBackupDir = "";
    private long totalSize = 0;
    private String fileOldName = "";
    private String filePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int chooseMode = -1;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle date = intent.getExtras();
            if (date != null) {
                // Order matters: once both backup keys are present, the other keys are never
                // checked, even if the backup values fail the test below. For example, an empty
                // directory with size 10 skips straight to finish.
                if (date.containsKey(KEY_BACKUP_DIR) && date.containsKey(KEY_BACKUP_TOTALSIZE)) {
                    autoBackupDir = date.getString(KEY_BACKUP_DIR);
                    totalSize = date.getLong(KEY_BACKUP_TOTALSIZE);
                    // An empty directory or a size of 0 means there is nothing to report, so no
                    // dialog is shown.
                    if (!TextUtils.isEmpty(autoBackupDir) && totalSize > 0){//had backup finish,ask if delete local files
                        showAlertDialog(1);
                        return;
                    }
                }else if (date.containsKey(KEY_UPLOAD_OLDNAME) && date.containsKey(KEY_UPLOAD_FILEPATH)){//had file exist,ask what to do
                    fileOldName = date.getString(KEY_UPLOAD_OLDNAME);
                    filePath = date.getString(KEY_UPLOAD_FILEPATH);
                    // An empty old name or path falls through to finish.
                    if (!TextUtils.isEmpty(fileOldName) && !TextUtils.isEmpty(filePath)){
                        showAlertDialog(2);
                        return;
                    }
                }else if (date.containsKey(KEY_ALERT_MODE)){
                    chooseMode = date.getInt(KEY_ALERT_MODE);
                    // A mode of 0 counts as no request. Any other value goes to showAlertDialog,
                    // where values outside 1 to 8 also end in finish.
                    if (0 != chooseMode){
                        showAlertDialog(chooseMode);
                        return;
                    }
                }
            }
        }
        // Reached on every path that did not show a dialog; the activity has no view of its own.
        finish();
    }

    /**
     * Maps the mode to a builder: 1 is backup success, 2 is rename, and 3 to 8 are single-button
     * notices built by createAlertDialog.
     */
    private void showAlertDialog(int chooseMode) {
        switch (chooseMode) {
            case 1:
            	mDialog = createBackupSuccessDialog();
                break;
            case 2:
            	mDialog = createReNameDialog();
            	break;
            case 3:
            	mDialog = createServerDiskNoSpaceDialog();
            	break;
            case 4:
                mDialog = createNoDeskDialog();
                break;
            case 5:
                mDialog = createUploadServerError();
                break;
            case 6:
                mDialog = createDownloadServerError();
                break;
            case 7:
                mDialog = createUploadLocalError();
                break;
            case 8:
                mDialog = createDownloadLocalError();
                break;
            default:
            	mDialog = null;
            	break;
            	
        }
        if (null != mDialog){
        	// With cancel turned off and onBackPressed emptied, the user can only leave through a
        	// button.
        	mDialog.setCancelable(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
                
            });
            // Each way the dialog closes ends the activity, so it never stays open with no dialog.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        	mDialog.show();
        }else{
        	finish();
        }
    }



	private LiveStorageAlertDialog createDownloadLocalError() {
        return createAlertDialog(R.string.dialog_error_title,R.string.dialog_message_download_loacl_error);
    }

    private LiveStorageAlertDialog createUploadLocalError() {
        return createAlertDialog(R.string.dialog_error_title,R.string.dialog_message_upload_loacl_error);
    }

    private LiveStorageAlertDialog createDownloadServerError() {
        return createAlertDialog(R.string.dialog_error_title,R.string.dialog_message_download_server_error);
    }

    private LiveStorageAlertDialog createUploadServerError() {
        return createAlertDialog(R.string.dialog_error_title,R.string.dialog_message_upload_server_error);
    }

    private LiveStorageAlertDialog createNoDeskDialog() {
        return createAlertDialog(R.string.dialog_error_title,R.string.dialog_message_backup_error);
	}

    private LiveStorageAlertDialog createServerDiskNoSpaceDialog() {
        return createAlertDialog(R.string.dialog_toast_title, R.string.dialog_toast_message_backup);
    }

    /**
     * Shared builder for modes 3 to 8: a title, a message and one confirm button that dismisses
     * the dialog and closes the activity.
     */
    private LiveStorageAlertDialog createAlertDialog(int title,int message) {
        return new LiveStorageAlertDialog.Builder(this).setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.common_button_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).create();
    }
    
	/**
	 * Builds the rename prompt around fileOldName. The buttons map to selector codes: the cover
	 * (neutral) button sends 1, the use-new-name (positive) button sends 2, and the cancel
	 * (negative) button sends 3. Each also passes the checkbox state to UploadManager through
	 * dealSelector.
	 */
	private LiveStorageAlertDialog createReNameDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    final View mView = inflater.inflate(R.layout.select_rename_dialog_view, null);
	    final TextView message = (TextView) mView.findViewById(R.id.select_rename_message);
	    final CheckBox isCheck = (CheckBox) mView.findViewById(R.id.select_rename_check_checkbox);
        final String messageFormat = getResources().getString(R.string.dialog_select_rename_message);
        // The format string is expected to hold one placeholder, which receives the clashing file
        // name.
        String messageText = String.format(messageFormat, fileOldName);
        message.setText(messageText);
        
        return new LiveStorageAlertDialog.Builder(this)
                .setTitle(R.string.dialog_select_rename_title)
                .setView(mView)
                .setNegativeButton(R.string.dialog_select_rename_selector_cancel, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean isChecked = isCheck.isChecked();
                        LogUtil.i(TAG, "showDialog()... chooseId = 3 isChecked = "+isChecked);
                        // dealSelector returns at once and the real call happens later, so the
                        // dialog closes without waiting.
                        dealSelector(3, isChecked);
                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButton(R.string.dialog_select_rename_selector_usenewname, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean isChecked = isCheck.isChecked();
                        LogUtil.i(TAG, "showDialog()... chooseId = 2 isChecked = "+isChecked);
                        dealSelector(2, isChecked);
                        dialog.dismiss();
                        finish();
                    }
                }).setNeutralButton(R.string.dialog_select_rename_selector_cover, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean isChecked = isCheck.isChecked();
                        LogUtil.i(TAG, "showDialog()... chooseId = 1 isChecked = "+isChecked);
                        dealSelector(1, isChecked);
                        dialog.dismiss();
                        finish();
                    }
                }).create();
        
	}
	/**
	 * Builds the backup-finished prompt. It shows the backup location as a server path and the
	 * total size, and pre-checks the remember box from the choice saved for the current server
	 * UUID.
	 */
	private LiveStorageAlertDialog createBackupSuccessDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    final View mView = inflater.inflate(R.layout.backup_success_dialog_view, null);
	    final TextView backupPath = (TextView) mView.findViewById(R.id.backup_success_dialog_path);
	    final CheckBox isDelectFiles = (CheckBox) mView.findViewById(R.id.backup_success_dialog_delect_checkbox);
		// A saved value of 2 means delete was remembered and 1 means keep was remembered. Any
		// value above 0 checks the box.
		int delectChoose = SharedPreferUtils.getDeleteAfterBackup(this, LiveStorageApplication.getInstance().getServerInfo().serverUUID);
        isDelectFiles.setChecked(delectChoose > 0);
        // Turns forward slashes into backslashes. For example, the show path a/b becomes a\b, and
        // with the prefix below the result is \\name\a\b, where name is the server's serviceName.
        String backupPathText = ClientInfosHelper.getInstance().getShowPath(autoBackupDir).replaceAll("/", "\\\\");
        final StringBuffer sb = new StringBuffer("\\\\"+LiveStorageApplication.getInstance().getServerInfo().serviceName+"\\");
        sb.append(backupPathText);
        // The size is formatted with the platform file size formatter before it is put into the
        // confirmation text.
        final String deleteSure = getResources().getString(R.string.dialog_backuped_message_delete_sure,""+Formatter.formatFileSize(this, totalSize));
        final TextView sureDelete = (TextView) mView.findViewById(R.id.backup_success_dialog_delete_sure);
        sureDelete.setText(deleteSure);
        backupPath.setText(sb.toString());
	    return new LiveStorageAlertDialog.Builder(this)
		        .setTitle(R.string.dialog_backuped_title)
		        .setView(mView)
		        .setNegativeButton(R.string.common_button_delete, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
                		// The checkbox only decides whether the choice is saved; the delete call
                		// below runs either way.
                		if(isDelectFiles.isChecked()){
                			//delete and remember the choice
                			SharedPreferUtils.setDeleteAfterBackup(ShowDialogActivity.this, LiveStorageApplication.getInstance().getServerInfo().serverUUID,2);
                		} 
                		doDelect(true);
                		dialog.dismiss();
                		finish();
		            }
		        })
		        .setPositiveButton(R.string.common_button_keep, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
                		// Keep saves the choice when the box is checked but makes no call to
                		// BackupManager.
                		if(isDelectFiles.isChecked()){
                			//keep and remember the choice
                			SharedPreferUtils.setDeleteAfterBackup(ShowDialogActivity.this, LiveStorageApplication.getInstance().getServerInfo().serverUUID,1);
                		} 
                		dialog.dismiss();
                		finish();
		            }
		        }).create();
	}
	/**
	 * If LoadService returns no BackupManager, nothing is deleted.
	 */
	private void doDelect(boolean mDelect) {
		BackupManager mService = LoadService.getBackupManager(this);
		if(null != mService){
			mService.delectFiles(mDelect);
		}
	}
	private void dealSelector(final int mode,final boolean isChecked) {
		// filePath is copied into a final local variable so the delayed task uses the path that
		// was current when the button was pressed.
		final String path = filePath;
		// The task is posted to the main looper after 1000 ms, and run then sleeps another second
		// on that thread. UploadManager therefore gets the choice about two seconds after the
		// click, after this activity has finished.
		new Handler(LiveStorageApplication.getInstance().getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                UploadManager mManager = UploadManager.getInstance();
                if(null != mManager){
                	mManager.dealSelector(path, mode,isChecked);
                }
			}
		}, 1000);
	}

    /**
     * Left empty so back cannot close the activity while its dialog is open.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    /**
     * Each launcher puts exactly the keys that onCreate checks. The platform requires
     * FLAG_ACTIVITY_NEW_TASK when the context passed in is not an Activity.
     */
    public static void showBackupSuccessDialogActivity(Context mContext, String autoBackupDir, long totalSize) {
        Intent intent = new Intent(mContext, ShowDialogActivity.class);
        Bundle date = new Bundle();
        date.putString(KEY_BACKUP_DIR, autoBackupDir);
        date.putLong(KEY_BACKUP_TOTALSIZE, totalSize);
        intent.putExtras(date);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
    
    /**
     * uploadFilePath is the value later handed to UploadManager.dealSelector along with the user's
     * choice.
     */
    public static void showRenameDialogActivity(Context mContext, String uploadOldName,String uploadFilePath) {
        Intent intent = new Intent(mContext, ShowDialogActivity.class);
        Bundle date = new Bundle();
        date.putString(KEY_UPLOAD_OLDNAME, uploadOldName);
        date.putString(KEY_UPLOAD_FILEPATH, uploadFilePath);
        intent.putExtras(date);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
    
    /**
     * Pass 3 to 8 for the notice dialogs; 0 or an unmapped number makes the activity close without
     * showing anything.
     */
    public static void showAlertDialogActivity(Context mContext,int chooseMode ) {
        Intent intent = new Intent(mContext, ShowDialogActivity.class);
        Bundle date = new Bundle();
        date.putInt(KEY_ALERT_MODE, chooseMode);
        intent.putExtras(date);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
