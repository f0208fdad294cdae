/*
 * Builds a settings row from the setting_normal_view layout, with a title, a summary, a right-hand
 * arrow and a divider. When inflated from XML it takes its texts and divider flag from the
 * SettingNormalView attributes. Callers can later replace the summary, point the arrow right or
 * down, and fade the row when it is disabled.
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

public class SettingNormalView extends LinearLayout {

    private String titleStr = "";
    private String summaryStr = "";
    private boolean isHiddenDivider;

    private TextView mTitle;
    private TextView mSummary;
    private View mDivider;
    private ImageView mArrowRight;

    public SettingNormalView(Context context) {
        // Created from code, the row skips initConfig, so it keeps the layout's own title, summary
        // and arrow, and the divider stays shown.
        super(context);
        initView(context);
    }

    public SettingNormalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The views must be found before initConfig fills them, hence this order.
        initView(context);
        initConfig(context, attrs);
    }

    public SettingNormalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        initConfig(context, attrs);
    }

    private void initConfig(Context context, AttributeSet attrs) {

        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingNormalView);

        // 0: title, 1: summary, 2: isHiddenDivider
        titleStr = mTypedArray.getString(0);
        // Attributes absent from the XML give null text and a visible divider.
        summaryStr = mTypedArray.getString(1);
        isHiddenDivider = mTypedArray.getBoolean(2, false);

        mTitle.setText(titleStr);
        mSummary.setText(summaryStr);
        mArrowRight.setImageResource(R.drawable.setting_arrow_right);

        if (isHiddenDivider) {
            // INVISIBLE keeps the divider's space, so hiding it does not change the row's height.
            mDivider.setVisibility(View.INVISIBLE);
        }

        mTypedArray.recycle();

    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.setting_normal_view, this);
        mTitle = (TextView) view.findViewById(R.id.title);
        mSummary = (TextView) view.findViewById(R.id.summary);
        mDivider = view.findViewById(R.id.divider);
        mArrowRight = (ImageView) view.findViewById(R.id.arrow_right);
        // View.inflate with this as root returns this row itself, making the whole row clickable.
        view.setClickable(true);
    }

    public void setSummary(Serializable serInfo) {

        // A String is set as text and an Integer is treated as a string resource id. Null and
        // other types leave the current summary.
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
        // A disabled row is drawn at 20% opacity and an enabled one fully opaque; the superclass
        // then records the enabled state.
        if (enabled) {
            setAlpha(1f);
        } else {
            setAlpha(0.2f);
        }
        super.setEnabled(enabled);

    }
}
