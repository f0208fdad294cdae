/*
 * Supplies a fixed five-row menu of upload categories, each row showing an icon and a title taken
 * from two parallel arrays indexed by position. getCount reads the title array, so both arrays
 * must keep the same length and order; position 2, for example, pairs the video title with the
 * video icon.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.livestorage.R;

public class SelectUploadAdapter extends BaseAdapter
{

    private Context mContext;

    /**
     * getItem returns these string resource ids, boxed as Integer, rather than display text.
     */
    private int[] titleResIds = { R.string.common_title_picture,
            R.string.common_title_music, R.string.common_title_video,
            R.string.common_title_document, R.string.uploadpage_filetype_otherfiles };

    private int[] iconResIds = { R.drawable.ic_picture, R.drawable.ic_music,
            R.drawable.ic_video, R.drawable.ic_documents,
            R.drawable.ic_all_files };

    public SelectUploadAdapter(Context context)
    {
        mContext = context;
    }

    @Override
    public int getCount()
    {
        return titleResIds.length;
    }

    @Override
    public Integer getItem(int position)
    {
        return titleResIds[position];
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // Inflated without a parent, and the child views are looked up again on every call
            // instead of through a holder.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.select_upload_adapter, null);
        }

        ImageView img = (ImageView) convertView
                .findViewById(R.id.select_upload_adapter_image);
        TextView tv1 = (TextView) convertView
                .findViewById(R.id.select_upload_adapter_name);

        img.setImageResource(iconResIds[position]);
        tv1.setText(titleResIds[position]);
        return convertView;
    }

}
