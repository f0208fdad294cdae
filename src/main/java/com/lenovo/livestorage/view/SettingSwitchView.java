/*
 * Builds the row by inflating its layout into itself and keeping the text, switch and divider
 * views. The XML constructor also applies the styleable attributes; the code-only one leaves the
 * layout's defaults. Callers reach the switch through getSwitchBtn, for example to attach a
 * listener.
 */
package com.lenovo.livestorage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.livestorage.R;

/**
 * Settings row with a text and an on/off switch, configured from the SettingSwitchView styleable
 * (content: the text, state: whether it starts on, noDivider: hides the divider).
 */
public class SettingSwitchView extends LinearLayout {

    private TextView mContent;
    private CompoundButton mSwitchBtn;
    private View mDivider;

    /**
     * Created from code, the row has no attributes to read, so the text, state and divider come
     * from the layout.
     */
    public SettingSwitchView(Context context) {
        super(context);
        initView(context);
    }

    public SettingSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initConfig(context, attrs);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated children to the row, so view is the row
        // itself.
        View view = View.inflate(context, R.layout.setting_switch_view, this);
        mContent = (TextView) view.findViewById(R.id.title);
        mSwitchBtn = (CompoundButton) view.findViewById(R.id.switch_btn);
        mDivider = view.findViewById(R.id.divider);
    }

    private void initConfig(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingSwitchView);
        mContent.setText(a.getString(R.styleable.SettingSwitchView_content));
        mSwitchBtn.setChecked(a.getBoolean(R.styleable.SettingSwitchView_state, false));
        if (a.getBoolean(R.styleable.SettingSwitchView_noDivider, false)) {
            // INVISIBLE rather than GONE keeps the divider's space, so the row's height does not
            // change.
            mDivider.setVisibility(View.INVISIBLE);
        }
        // The TypedArray must be recycled once the values are read.
        a.recycle();
    }

    public CompoundButton getSwitchBtn() {
        return mSwitchBtn;
    }

    /**
     * CompoundButton runs its change listener when the state actually changes, so setting it from
     * code also fires a listener that was attached.
     */
    public void setChecked(boolean checked) {
        mSwitchBtn.setChecked(checked);
    }
}
