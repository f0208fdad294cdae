/*
 * Builds a settings row from the setting_buckup_type_normal_view layout, with a title, a summary,
 * a right-hand arrow and a divider. When created from XML it reads its texts and divider flag from
 * the SettingNormalView attribute set. Callers can later change the summary, switch the arrow
 * between right and down, and dim the row when it is disabled.
 */
package com.lenovo.livestorage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.livestorage.R;

import java.io.Serializable;

public class SettingBuckupTypeNormalView extends LinearLayout {

    private String titleStr = "";
    private String summaryStr = "";
    private boolean isHiddenDivider;

    private TextView mTitle;
    private TextView mSummary;
    private View mDivider;
    private ImageView mArrowRight;

    public SettingBuckupTypeNormalView(Context context) {
        // Created from code, the row skips initConfig, so it keeps the layout's own title, summary
        // and arrow, and the divider stays visible.
        super(context);
        initView(context);
    }

    public SettingBuckupTypeNormalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView must run before initConfig, because initConfig writes into the views that
        // initView finds.
        initView(context);
        initConfig(context, attrs);
    }

    public SettingBuckupTypeNormalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        initConfig(context, attrs);
    }

    private void initConfig(Context context, AttributeSet attrs) {

        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingNormalView);

        // 0: title, 1: summary, 2: isHiddenDivider
        titleStr = mTypedArray.getString(0);
        // An attribute left out of the XML gives a null string, and false for the divider.
        summaryStr = mTypedArray.getString(1);
        isHiddenDivider = mTypedArray.getBoolean(2, false);

        mTitle.setText(titleStr);
        mSummary.setText(summaryStr);
        mArrowRight.setImageResource(R.drawable.setting_arrow_right);

        // INVISIBLE rather than GONE keeps the divider's space, so the row height does not change.
        if (isHiddenDivider) {
            mDivider.setVisibility(View.INVISIBLE);
        }

        mTypedArray.recycle();

    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.setting_buckup_type_normal_view, this);
        mTitle = (TextView) view.findViewById(R.id.title);
        mSummary = (TextView) view.findViewById(R.id.summary);
        mDivider = view.findViewById(R.id.divider);
        mArrowRight = (ImageView) view.findViewById(R.id.arrow_right);
        // View.inflate with this as root returns this row, so the whole row becomes clickable.
        view.setClickable(true);
    }

    public void setSummary(Serializable serInfo) {

        // A String is shown as text and an Integer is used as a string resource id. Null and any
        // other type leave the summary unchanged.
        if (serInfo != null) {
            if (serInfo instanceof String) {
                mSummary.setText((String) serInfo);
            } else if (serInfo instanceof Integer) {
                mSummary.setText((Integer) serInfo);
            }
        }

    }

    public void showArrowRight(boolean showRight) {
        if (showRight) {
            mArrowRight.setImageResource(R.drawable.setting_arrow_right);
        } else {
            mArrowRight.setImageResource(R.drawable.setting_arrow_bottom);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabled rows are drawn at 20% opacity and enabled rows fully opaque, before the normal
        // enabled state is applied.
        if (enabled) {
            setAlpha(1f);
        } else {
            setAlpha(0.2f);
        }
        super.setEnabled(enabled);

    }
}
