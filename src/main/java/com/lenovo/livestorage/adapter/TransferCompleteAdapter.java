/*
 * Shows finished transfer tasks in an Android list, taken from LoadManager as either all completed
 * tasks, only uploads or only downloads, chosen by the status mode. getView binds each row to a
 * LoadItemViewHolder whose views and click handlers are wired by xUtils ViewUtils.inject. The
 * row's folder button opens the task's location, and its delete button removes the record through
 * LoadManager. In edit mode each row shows a checkbox instead, and the selection is kept in
 * mSelectFileInfo plus the selectAll flag and reported through OnCheckItemChangeListener. After
 * every change through the manager the adapter copies the list again with loadList and then
 * refreshes the views.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.AllFileActivity;
import com.lenovo.livestorage.activity.MyDownLoadActivity;
import com.lenovo.livestorage.bean.LoadTaskInfo;
import com.lenovo.livestorage.load.LoadManager;
import com.lenovo.livestorage.local.LocalFileIconHelper;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.util.FileIconHandler;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.utils.NotifyTranferCompleteListUpdateListener;
import com.lenovo.livestorage.utils.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TransferCompleteAdapter extends BaseAdapter
{
    private static final String TAG = TransferCompleteAdapter.class.getSimpleName();
    private List<FileInfo> fileInfos;
    private ImageLoader mImageLoader;
    private LoadManager loadManager;
    private Context context;
    private LayoutInflater mInflater;
    private FileIconHandler handler;
    private NotifyTranferCompleteListUpdateListener mNotifyListUpdateListener;
    private LocalFileIconHelper mLocalFileIconHelper;
    /**
     * A private copy of the manager's list for the current mode, replaced each time loadList runs,
     * so changes in the manager only show after notifyData.
     */
    public List<LoadTaskInfo> loadCompleteInfoList;
    private int status = 0; // 0代表全部页面，1代表上传页面，2代表下载页面
    /**
     * Tasks ticked in edit mode; membership is tested with contains and remove, so it follows
     * LoadTaskInfo's equals.
     */
    private List<LoadTaskInfo> mSelectFileInfo = new ArrayList<LoadTaskInfo>();
    /**
     * When true, rows show their checkbox in place of the folder button.
     */
    boolean editor;
    /**
     * Kept in step with the selection: it becomes true when every row is ticked and false as soon
     * as one is unticked.
     */
    boolean selectAll;
    private OnCheckItemChangeListener onCheckItemChangeListener;

    /**
     * Leaves status at 0, so this adapter lists completed tasks of every kind.
     */
    public TransferCompleteAdapter(Context context, LoadManager loadManager,
                NotifyTranferCompleteListUpdateListener mNotifyListUpdateListener)
    {
        super();
        this.loadManager = loadManager;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        handler = FileIconHandler.getInstance(context);
        this.mNotifyListUpdateListener = mNotifyListUpdateListener;
        mLocalFileIconHelper = new LocalFileIconHelper(context);
        this.loadCompleteInfoList =
                    new ArrayList<LoadTaskInfo>(loadManager.getLoadCompleteInfoList());
    }

    /**
     * Loads the list for the given mode; a status other than 0, 1 or 2 leaves the list null, and
     * getCount then reports 0.
     */
    public TransferCompleteAdapter(Context context, LoadManager loadManager,
                NotifyTranferCompleteListUpdateListener mNotifyListUpdateListener, int status)
    {
        super();
        this.loadManager = loadManager;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        handler = FileIconHandler.getInstance(context);
        this.mNotifyListUpdateListener = mNotifyListUpdateListener;
        this.mLocalFileIconHelper = new LocalFileIconHelper(context);
        this.status = status;
        loadList();
    }

    /**
     * Copies the manager's list for the current mode, so the adapter's rows stay the same until
     * the next reload.
     */
    private void loadList()
    {
        if (status == 0)
        {
            this.loadCompleteInfoList =
                        new ArrayList<LoadTaskInfo>(loadManager.getLoadCompleteInfoList());
        }
        else if (status == 1)
        {
            this.loadCompleteInfoList =
                        new ArrayList<LoadTaskInfo>(loadManager.getUploadCompleteInfoList());
        }
        else if (status == 2)
        {
            this.loadCompleteInfoList =
                        new ArrayList<LoadTaskInfo>(loadManager.getDownloadCompleteInfoList());
        }
    }

    /**
     * After this call, removals no longer notify the outside listener; the adapter still refreshes
     * itself.
     */
    public void removeNotifyListUpdateListener()
    {
        mNotifyListUpdateListener = null;
    }

    @Override
    public int getCount()
    {

        return loadCompleteInfoList == null ? 0 : loadCompleteInfoList.size();
    }

    @Override
    public LoadTaskInfo getItem(int i)
    {

        return loadCompleteInfoList.get(i);
    }

    @Override
    public long getItemId(int i)
    {

        // The position doubles as the id, so ids are not stable across reloads.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        final LoadTaskInfo loadInfo = loadCompleteInfoList.get(position);
        final LoadItemViewHolder holder;
        // A new row gets a holder built for this task, then has its views injected and filled; a
        // recycled row reuses its holder and is rebound with update.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.transfer_complete_item, null);
            holder = new LoadItemViewHolder(loadInfo);
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
            holder.refresh();

        }
        else
        {
            holder = (LoadItemViewHolder)convertView.getTag();
            holder.update(loadInfo);
        }
        // Single-kind pages (1 upload, 2 download) hide the per-row delete button.
        if (status > 0)
        {
            holder.removeBtn.setVisibility(View.GONE);
        }
        holder.showCheckBox(editor);
        // A recycled view still carries the listener bound to its previous item
        holder.cb.setOnCheckedChangeListener(null);
        // Setting the checked state fires no handler here, because the listener was cleared on the
        // line above.
        if (selectAll || mSelectFileInfo.contains(loadInfo))
        {
            holder.selectCheckBox(true);
        }
        else
        {
            holder.selectCheckBox(false);
        }
        // For example, with 3 rows all ticked and selectAll true, unticking one leaves 2 < 3, so
        // selectAll turns false and onCheckAll(false) fires; ticking the last open row of 3 brings
        // the size to 3 and fires onCheckAll(true).
        holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    if (!mSelectFileInfo.contains(loadInfo))
                    {
                        mSelectFileInfo.add(loadInfo);
                    }
                }
                else
                {
                    mSelectFileInfo.remove(loadInfo);
                }
                if (selectAll && mSelectFileInfo.size() < loadCompleteInfoList.size())
                {
                    selectAll = false;
                    if (onCheckItemChangeListener != null)
                        onCheckItemChangeListener.onCheckAll(selectAll);
                }
                else if (!selectAll && mSelectFileInfo.size() == loadCompleteInfoList.size())
                {
                    selectAll = true;
                    if (onCheckItemChangeListener != null)
                        onCheckItemChangeListener.onCheckAll(selectAll);
                }
                if (onCheckItemChangeListener != null)
                    onCheckItemChangeListener.onChangeListener(mSelectFileInfo);
            }
        });
        return convertView;
    }

    /**
     * Holds one row's injected views and the task that row shows at present; the task changes
     * whenever the row is recycled.
     */
    public class LoadItemViewHolder
    {
        /**
         * The checkbox and the folder button take turns in the same row.
         */
        public void showCheckBox(boolean show)
        {
            cb.setVisibility(show ? View.VISIBLE : View.GONE);
            dirBtn.setVisibility(show ? View.GONE : View.VISIBLE);
        }

        public void selectCheckBox(boolean select)
        {
            cb.setChecked(select);
        }

        @ViewInject(R.id.trafer_check)
        CheckBox cb;
        @ViewInject(R.id.transfer_dir)
        ImageView dirBtn;
        // 标题
        @ViewInject(R.id.file_name)
        TextView mFileName;
        // 文件类型图标
        @ViewInject(R.id.iv_item_group_icon)
        ImageView mIcon;
        // 传输类型图标
        @ViewInject(R.id.transfer_type)
        ImageView mTransferTypeIcon;
        // 文件大小
        @ViewInject(R.id.file_message)
        TextView mFileMessage;
        // 时间
        @ViewInject(R.id.last_modify)
        TextView time;
        @ViewInject(R.id.transfer_delete)
        ImageView removeBtn;

        private LoadTaskInfo loadInfo;

        public LoadItemViewHolder(LoadTaskInfo loadInfo)
        {
            this.loadInfo = loadInfo;
        }

        @OnClick(R.id.transfer_dir)
        public void openFile(View view)
        {
            //上传文件打开文件所在服务器文件夹，下载文件打开本地文件夹。

            if (loadInfo.isUpload())
            {
            	 LogUtil.d("open", "server path : " + loadInfo.getServerPath() );
            	
                AllFileActivity.startAllFileActivity(context, loadInfo.getServerPath());
            }
            else
            {
                // A download opens the folder holding its local file; if the file no longer
                // exists, nothing is opened.
                String path = loadInfo.getFilePath();
                String parentPath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/LiveStorage/download";
                boolean isOpen = true;
                File mfile = new File(path);
                if(!mfile.exists()){
                	isOpen = false;
                }else{
                	parentPath = mfile.getParent();
                }
                	if(isOpen){
                		MyDownLoadActivity.startMyDownLoadActivity(context,
                                parentPath, 1);	
                	}
            }
        }

        /**
         * Removes the record from the manager list that matches the page mode, then reloads and
         * redraws the list; a DbException is logged and the list is left unchanged.
         */
        @OnClick(R.id.transfer_delete)
        public void remove(View view)
        {
            try
            {
                if (status == 0)
                {
                    loadManager.removeLoadComplete(loadInfo);
                }
                else if (status == 1)
                {
                    loadManager.removeUploadComplete(loadInfo);
                }
                else if (status == 2)
                {
                    loadManager.removeDownloadComplete(loadInfo);
                }

                if (mNotifyListUpdateListener != null)
                {
                    mNotifyListUpdateListener.onNotifyUpdateListener();
                }

                notifyUpdateData();
            }
            catch (DbException e)
            {
                LogUtils.e(e.getMessage(), e);
            }
        }

        public void update(LoadTaskInfo loadInfo)
        {
            this.loadInfo = loadInfo;
            refresh();
        }

        /**
         * The icon chosen from the file name is set first; FileIconHandler (uploads) or
         * LocalFileIconHelper (downloads) is then given the same ImageView and may replace it.
         */
        public void refresh()
        {
            int id = FormatUtil.getResIdByFileType(loadInfo.getFileName());
            mIcon.setImageResource(id);
            mTransferTypeIcon.setImageResource(loadInfo.isUpload() ? R.drawable.ic_transfer_type_upload
                                                                  : R.drawable.ic_transfer_type_download);

            if (loadInfo.isUpload())
            {
                handler.setFileIcon(loadInfo.getFilePath(), 0L, 0L, mIcon, 0);
            }
            else
            {
                mLocalFileIconHelper.setIcon(loadInfo.getFilePath(), mIcon, loadInfo.getLastModified());
            }
            mFileName.setText(loadInfo.getFileName());

            time.setText(Util.formatDateString(context, loadInfo.getTaskCompleteTime()));
            mFileMessage.setText(Util.convertStorage(loadInfo.getFileLength()));
        }
    }

    /**
     * Tells the outside listener first, then reloads from the manager and redraws.
     */
    public void notifyUpdateData()
    {
        if (mNotifyListUpdateListener != null)
        {
            mNotifyListUpdateListener.onNotifyUpdateListener();
        }
        notifyData();
    }

    /**
     * Entering or leaving edit mode clears the selection, which also redraws the rows and reports
     * an empty selection.
     */
    public void setEditor(boolean editor)
    {
        this.editor = editor;
        selectAll(false);
    }

    public boolean isEditor()
    {
        return this.editor;
    }

    /**
     * The reload must come before notifyDataSetChanged so that getCount and getView see the
     * manager's current list.
     */
    public void notifyData()
    {
        loadList();
        notifyDataSetChanged();
    }

    /**
     * Clears the selection and, when selecting all, fills it with every listed task; for example,
     * with 4 rows, selectAll(true) leaves 4 entries, and the listener receives that list.
     */
    public void selectAll(boolean selectAll)
    {
        this.selectAll = selectAll;
        mSelectFileInfo.clear();
        if (selectAll)
        {
            mSelectFileInfo.addAll(loadCompleteInfoList);
        }
        notifyDataSetChanged();
        if (onCheckItemChangeListener != null)
            onCheckItemChangeListener.onChangeListener(mSelectFileInfo);
    }

    public void setOnCheckAllListener(OnCheckItemChangeListener onCheckItemChangeListener)
    {
        this.onCheckItemChangeListener = onCheckItemChangeListener;
    }

    /**
     * For each selected task, removes its record for the current mode. On the upload or download
     * page with deleteFile set, it first deletes the local file at getFilePath, if that path is
     * non-empty. On the all-tasks page, files are never deleted. The boolean result of File.delete
     * is not checked.
     */
    public void delectSelect(boolean deleteFile)
    {
        for (LoadTaskInfo loadInfo : mSelectFileInfo)
        {
            try
            {
                if (status == 0)
                {
                    loadManager.removeLoadComplete(loadInfo);
                }
                else if (status == 1)
                {
                    if (deleteFile && !TextUtils.isEmpty(loadInfo.getFilePath()))
                    {
                        new File(loadInfo.getFilePath()).delete();
                    }
                    loadManager.removeUploadComplete(loadInfo);
                }
                else if (status == 2)
                {
                    if (deleteFile && !TextUtils.isEmpty(loadInfo.getFilePath()))
                    {
                        new File(loadInfo.getFilePath()).delete();
                    }
                    loadManager.removeDownloadComplete(loadInfo);
                }

                // The listener is notified here and again inside notifyUpdateData, and the list is
                // reloaded once per removed task.
                if (mNotifyListUpdateListener != null)
                {
                    mNotifyListUpdateListener.onNotifyUpdateListener();
                }
                notifyUpdateData();

            }
            catch (DbException e)
            {
                LogUtils.e(e.getMessage(), e);
            }

        }

    }

    /**
     * Callbacks for selection changes; onChangeListener receives the adapter's own selection list,
     * not a copy.
     */
    public static interface OnCheckItemChangeListener
    {
        public void onChangeListener(List<LoadTaskInfo> selectFileInfo);

        public void onCheckAll(boolean selectAll);
    }
}
