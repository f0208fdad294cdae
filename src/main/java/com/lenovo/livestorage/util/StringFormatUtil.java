package com.lenovo.livestorage.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Colours each occurrence of a part of a text.
 */
public class StringFormatUtil {
    private final Context mContext;
    private final String mWholeStr;
    private final String mHighlightStr;
    private final int mColorId;
    private SpannableStringBuilder mResult;

    public StringFormatUtil(Context context, String wholeStr, String highlightStr, int colorId) {
        mContext = context;
        mWholeStr = wholeStr;
        mHighlightStr = highlightStr;
        mColorId = colorId;
    }

    public StringFormatUtil fillColor() {
        mResult = new SpannableStringBuilder(mWholeStr);
        if (mHighlightStr == null || mHighlightStr.isEmpty()) {
            return this;
        }
        int color = mContext.getResources().getColor(mColorId);
        int start = mWholeStr.indexOf(mHighlightStr);
        while (start >= 0) {
            mResult.setSpan(new ForegroundColorSpan(color), start, start + mHighlightStr.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = mWholeStr.indexOf(mHighlightStr, start + mHighlightStr.length());
        }
        return this;
    }

    public SpannableStringBuilder getResult() {
        return mResult;
    }
}
