package com.lenovo.livestorage.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.db.dao.UnreadFileDao;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.util.FormatUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class FileListItem {

    /**
     * Binds one list row. Every visible state is set on each call because rows are reused across
     * positions.
     */
    public static void setupFileListItemInfo(Context context, View view, FileInfo fileInfo, FileIconHelper fileIcon,
                                             FileViewInteractionHub fileViewInteractionHub, boolean isEdit, boolean isCheck, ImageLoader mImageLoader,
                                             UnreadFileDao mUnreadFileDao, ClientInfo mClientInfo, int position, DisplayImageOptions displayOpts, Map<String, Boolean> mUnreadFileId) {

        boolean isCanCheck = true;
        if (fileViewInteractionHub.getCurrentPath() == "ROOT") {
            // At the root, entries with no file path cannot be selected.
            if (TextUtils.isEmpty(fileInfo.filePath)) {
                isCanCheck = false;
            }
        }

        ImageView checkbox = (ImageView) view.findViewById(R.id.file_checkbox);
        // The checkbox shows only in edit mode for checkable items; the tag is set only outside
        // edit mode.
        if (isEdit) {
            checkbox.setVisibility((isCanCheck) ? View.VISIBLE : View.GONE);
            checkbox.setImageResource((isCheck) ? R.drawable.checkbox_pressed : R.drawable.checkbox_dischecked);
        } else {
            checkbox.setVisibility(View.GONE);
            checkbox.setTag(fileInfo);
        }

        if (fileInfo != null)
            fileInfo.toString();

        List<ClientInfo> clientsInfo = ClientInfosHelper.getInstance().getClientsInfo();
        ServerInfo serverInfo = LiveStorageApplication.getInstance().getServerInfo();
        if (mClientInfo != null && mClientInfo.privateFileDir != null && mClientInfo.privateFileDir.equals(fileInfo.filePath)) {
            fileInfo.fileDisplayName = context.getString(R.string.private_space);
            fileInfo.fileDisplayName = "Private";
        } else {
            fileInfo.fileDisplayName = fileInfo.fileName;
        }

        // Client-name substitution needs both server info and the client list; otherwise the plain
        // display name is shown.
        if (serverInfo != null && clientsInfo != null) {
            boolean isClient = false;
            boolean isBackupPath = false;
            String serverAutoBackupDir = serverInfo.serverAutoBackupDir;
            String[] serverExpBackupDir = serverInfo.serverExpBackupDir;

            LogUtil.d("guolvgang", "serverAutoBackupDir : " + serverAutoBackupDir + "/" + fileInfo.fileName);
            // Only direct children of a backup dir count. Example: dir "/backup", name "abc"
            // matches path "/backup/abc" only.
            if (fileInfo.filePath.equals(serverAutoBackupDir + "/" + fileInfo.fileName)) {
                isBackupPath = true;
            }

            if (!isBackupPath && serverExpBackupDir != null) {
                for (int i = 0; i < serverExpBackupDir.length; i++) {
                    LogUtil.d("guolvgang", "serverExpBackupDir [" + i + "] : " + serverExpBackupDir[i] + "/" + fileInfo.fileName);
                    if (fileInfo.filePath.equals(serverExpBackupDir[i] + "/" + fileInfo.fileName)) {
                        isBackupPath = true;
                        break;
                    }
                }
            }

            LogUtil.d("guolvgang", "--------------------------------------");
            // Backup folders are named by client id; show the client name instead
            if (isBackupPath) {
                // The first client whose id equals the folder name supplies the label; with no
                // match the display name is used.
                for (ClientInfo info : clientsInfo) {
                    if (fileInfo.fileName.equals(info.id)) {
                        Util.setText(view, R.id.file_name, info.clientName);
                        isClient = true;
                        break;
                    }
                }
            }

            if (!isClient)
                Util.setText(view, R.id.file_name, fileInfo.fileDisplayName);
        } else {
            Util.setText(view, R.id.file_name, fileInfo.fileDisplayName);

        }
        // file types: 1 = audio, 2 = video, 7 = directory
        if (fileInfo.fileType == 1) {
            Util.setText(view, R.id.modified_time, TextUtils.isEmpty(fileInfo.artist) ? context.getString(R.string.common_unknown_singer) : fileInfo.artist);
        } else if (fileInfo.fileType == 2) {
            // A negative duration shows the "unknown" text.
            Util.setText(view, R.id.modified_time, (fileInfo.duration > -1) ? String.valueOf(FormatUtil.getDurationString(fileInfo.duration)) : context.getString(R.string.common_unknown));
        } else {
            Util.setText(view, R.id.modified_time, (fileInfo.uploadTime > -1) ? String.valueOf(FormatUtil.getDateString(fileInfo.createTime, FormatUtil.DATE_FORMAT_STR1)) : context.getString(R.string.common_unknown));
        }
        TextView mModifiedTime = (TextView) view.findViewById(R.id.modified_time);
        // Directories hide the time line.
        mModifiedTime.setVisibility((fileInfo.fileType != 7) ? View.VISIBLE : View.GONE);
        LogUtil.d("FileListItem", "FileListItem name : " + fileInfo.fileName + " time: " + fileInfo.uploadTime);
        // For directories size is shown as an item count with a unit suffix; for files it is
        // formatted as storage size.
        String explain = (fileInfo.fileType == 7) ? fileInfo.size + context.getResources().getString(R.string.common_unit_file) : Util.convertStorage(fileInfo.size);
        Util.setText(view, R.id.file_size, explain);
        ImageView lFileImage = (ImageView) view.findViewById(R.id.file_image);
        TextView unReadCount = (TextView) view.findViewById(R.id.new_add_count);
        // Reset the badge on every bind; it is shown again below only for directories with unread
        // items.
        unReadCount.setVisibility(View.GONE);
        ImageView fileUnreadImage = (ImageView) view.findViewById(R.id.file_unread_view);
        int resIdByFileType = (fileInfo.fileType == 7) ? getCurrentFileListType(mClientInfo, fileInfo.filePath) : FormatUtil.getResIdByFileType(fileInfo.fileName);
        // A zero resource id skips the icon call, leaving the image view as it was.
        if (resIdByFileType != 0) {
            fileIcon.setIcon(fileInfo, lFileImage, mImageLoader, displayOpts, context, position, resIdByFileType);
        }
        // Without a DAO the unread marker keeps whatever visibility the reused view had.
        if(mUnreadFileDao == null) {
            return;
        }
        if(fileInfo.fileType == 7) {
            int fileUnReadCount = mUnreadFileDao.getCountByDir(fileInfo.filePath, mClientInfo);
            if (fileUnReadCount > 0) {
                unReadCount.setVisibility(View.VISIBLE);
                // Counts above 999 are capped as "999+" to fit the badge.
                if (fileUnReadCount > 999) {
                    unReadCount.setText("999+");
                } else {
                    unReadCount.setText("" + fileUnReadCount);
                }
            }
            fileUnreadImage.setVisibility(View.GONE);
        } else {
            LogUtil.d("FileListItem", "fileInfo: " + fileInfo.toString());
            // Keys are the id or the path as strings; a matching id key takes precedence over the
            // path key.
            if(mUnreadFileId == null || (!mUnreadFileId.containsKey("" + fileInfo.id) && !mUnreadFileId.containsKey("" + fileInfo.filePath))) {
                fileUnreadImage.setVisibility(View.GONE);
            } else {
                if (mUnreadFileId.containsKey("" + fileInfo.id)) {
                    fileUnreadImage.setVisibility(mUnreadFileId.get("" + fileInfo.id) ? View.VISIBLE : View.GONE);
                } else if (mUnreadFileId.containsKey("" + fileInfo.filePath)) {
                    fileUnreadImage.setVisibility(mUnreadFileId.get("" + fileInfo.filePath) ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Picks a special icon for the client's auto-backup Pictures, Videos, Music or Documents
     * folder, or its private dir. The private dir is checked only when an auto-backup dir is set;
     * anything else gets the plain folder icon.
     */
    private static int getCurrentFileListType(ClientInfo clientInfo, String path) {
        int mCurrentFileListTypeid = R.drawable.folder_icon;
        if (clientInfo != null && clientInfo.clientAutoBackupDir != null) {
            String pictureDirName = clientInfo.clientAutoBackupDir + "/Pictures";
            if (pictureDirName.equals(path)) {
                mCurrentFileListTypeid = R.drawable.ic_picture_backup;
            } else {
                String videoDirName = clientInfo.clientAutoBackupDir + "/Videos";
                if (videoDirName.equals(path)) {
                    mCurrentFileListTypeid = R.drawable.ic_video_backup;
                } else {
                    String musicDirName = clientInfo.clientAutoBackupDir + "/Music";
                    if (musicDirName.equals(path)) {
                        mCurrentFileListTypeid = R.drawable.ic_music_backup;
                    } else {
                        String docsDirName = clientInfo.clientAutoBackupDir + "/Documents";
                        if (docsDirName.equals(path)) {
                            mCurrentFileListTypeid = R.drawable.ic_documents_backup;
                        } else {
                            if (clientInfo.privateFileDir!=null &&clientInfo.privateFileDir.equals(path)){
                                 mCurrentFileListTypeid = R.drawable.icon_folder_private_space;
                            }
                        }
                    }
                }
            }
        } else {
            mCurrentFileListTypeid = R.drawable.folder_icon;
        }
        return mCurrentFileListTypeid;
    }

    public static class FileItemOnClickListener implements View.OnClickListener {
        private Context mContext;
        private FileViewInteractionHub mFileViewInteractionHub;

        public FileItemOnClickListener(Context context, FileViewInteractionHub fileViewInteractionHub) {
            mContext = context;
            mFileViewInteractionHub = fileViewInteractionHub;
        }

        @Override
        public void onClick(View v) {
        }
    }
}
