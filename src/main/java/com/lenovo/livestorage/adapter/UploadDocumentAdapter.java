/*
 * Shows local documents as checkable rows so the user can pick files to upload. The check state is
 * kept on each DocumentInfo, not in the views, so it survives row recycling and is read back by
 * getSelectDocumentInfo and isCheckedAll. The owner passes the list in with setDocument and can
 * register a listener that hears every check change, from a row click or from setSelectedAll.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.bean.DocumentInfo;
import com.lenovo.livestorage.fragment.SelectUploadDocumentFilesFragment;
import com.lenovo.livestorage.util.FileIconHandler;
import com.lenovo.livestorage.util.FormatUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadDocumentAdapter extends BaseAdapter {

	private Context mContext;
	private List<DocumentInfo> documentInfos = new ArrayList<DocumentInfo>();
    private SelectUploadDocumentFilesFragment.MyCheckBoxChangedListener checkBoxChangedListener;
    private FileIconHandler handler;
	public UploadDocumentAdapter(Context context) {
		mContext = context;
		 handler = FileIconHandler.getInstance(mContext);
	}
	
	
	/**
	 * Keeps the caller's list itself, without copying it or calling notifyDataSetChanged. The
	 * caller must refresh the view, and the list must not be null.
	 */
	public void setDocument(List<DocumentInfo> mList) {
        documentInfos = mList;
    }
	public void setOnCheckBoxChangedListener( SelectUploadDocumentFilesFragment.MyCheckBoxChangedListener listener){
        checkBoxChangedListener=listener;
    }
	
	
	/**
	 * Returns a new list in adapter order. It is empty when nothing is checked.
	 */
	public List<DocumentInfo> getSelectDocumentInfo() {
	        List<DocumentInfo> selectDocumentInfos = new ArrayList<DocumentInfo>();

	        for(DocumentInfo info : documentInfos){
	            if(info.isChecked()){
	            	selectDocumentInfos.add(info);
	            }
	        }

	        return selectDocumentInfos;
	    }
	/**
	 * The listener is called once with the new value rather than once per row, then every row is
	 * redrawn.
	 */
	public void setSelectedAll(boolean isChecked) {
        for(DocumentInfo info : documentInfos){
            info.setChecked(isChecked);
        }
        if(checkBoxChangedListener!=null)
            checkBoxChangedListener.onCheckBoxChangerListener(isChecked);
        notifyDataSetChanged();
    }
	
	/**
	 * Returns true for an empty list, because no row fails the check.
	 */
	public boolean isCheckedAll() {
        for(DocumentInfo info : documentInfos){
            if(!info.isChecked())
                return false;
        }
        return true;
    }
	@Override
	public int getCount() {
		return documentInfos.size();
	}

	@Override
	public DocumentInfo getItem(int position) {
		return documentInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_music_adapter, parent, false);
		}
		ImageView image = (ImageView)convertView.findViewById(R.id.upload_music_image);
		
		handler.setFileIcon(getItem(position).getFilePath(), getItem(position).getFileId(), 0, image, 0);
		TextView fileName = (TextView)convertView.findViewById(R.id.upload_music_fileName);
		TextView duration = (TextView)convertView.findViewById(R.id.upload_music_duration);
		// The view named duration shows the file's size in bytes, formatted by getDurationString.
		duration.setText(getDurationString(getItem(position).getFileSize()));
		TextView createtime = (TextView)convertView.findViewById(R.id.upload_music_createtime);
		File file = new File(getItem(position).getFilePath());
		// Name and modified time come from disk only when the path is an existing regular file.
		// Otherwise the stored name is used and the time view is cleared.
		if(file.exists() && file.isFile())
		{
			createtime.setText(FormatUtil.getTimeString(file.lastModified()));
			fileName.setText(file.getName());
		}else{
			fileName.setText(getItem(position).getFileName());
			createtime.setText("");
		}
		// The box is set from the model on each bind, so a recycled row shows the current item's
		// state.
		CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.upload_music_checkbox);
		checkBox.setChecked(getItem(position).isChecked());
		// The click toggles the model directly and tells the listener the new value. No
		// notifyDataSetChanged is needed, because the CheckBox already shows the toggled state.
		checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isChecked = getItem(position).isChecked();
                getItem(position).setChecked(!isChecked);
                if(checkBoxChangedListener!=null){
                    
                    checkBoxChangedListener.onCheckBoxChangerListener(!isChecked);
                }
			}
		});
		
		
		return convertView;
	}

	/**
	 * Formats a byte count with Formatter.formatFileSize for the current locale.
	 */
	private String getDurationString(long duration) {
		String fielSize = Formatter.formatFileSize(mContext, duration);
		return fielSize;
	}

}
