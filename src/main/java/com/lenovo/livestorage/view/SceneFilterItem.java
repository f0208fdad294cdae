/*
 * A scene tile whose icon background and label come from index 0 and index 1 of the SceneFilter
 * attributes, and whose selected state is kept on the icon view.
 */
package com.lenovo.livestorage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.livestorage.R;

public class SceneFilterItem extends RelativeLayout {

    private ImageView iv;
    private TextView tv;

    public SceneFilterItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SceneFilter);
        // A missing attribute yields resource id 0.
        int bgId = ta.getResourceId(0, 0);
        int textId = ta.getResourceId(1, 0);
        ta.recycle();

        View v = View.inflate(context, R.layout.scene_filter_item, this);
        iv = (ImageView) v.findViewById(R.id.iv_scene);
        tv = (TextView) v.findViewById(R.id.tv_scece);
        iv.setBackgroundResource(bgId);
        tv.setText(textId);
    }

    /**
     * Marks both the tile and its icon, so the icon's drawable state matches the tile.
     */
    public void setSelect(boolean select) {
        super.setSelected(select);
        iv.setSelected(select);
    }

    /**
     * Reports the icon's state rather than the layout's own flag.
     */
    @Override
    public boolean isSelected() {
        return iv.isSelected();
    }
}
