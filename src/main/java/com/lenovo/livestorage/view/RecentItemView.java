/*
 * Renders one row of a recent list, which holds either a recent file or a connected client. Its
 * views are looked up once the layout has been inflated. Each initView overload fills the icon and
 * name from its data object and, when given a listener, makes the whole row call back with that
 * same object. An unread-count badge is hidden for counts of zero or less, shown as "999+" from
 * 999 up, and can pop in with a fade and scale animation if isDoAnimation(true) was called first.
 */
package com.lenovo.livestorage.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.bean.RecentFileInfo;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.util.DisplayImageOptionsFactory;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.util.MediaUtils;
import com.lenovo.livestorage.util.NetUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RecentItemView extends RelativeLayout {
    private ImageView mIcon;
    private TextView mName;
    private TextView mUnreadView;
    /**
     * Off by default. It is read only when a positive count is shown.
     */
    private boolean isDoAnimation = false;

    public RecentItemView(Context context) {
        super(context);
    }

    public RecentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecentItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The child views are looked up here rather than in the constructors. The class must
        // therefore be inflated from a layout holding these ids before either initView or
        // setUnreadCount runs; otherwise the fields are null.
        mIcon = (ImageView) findViewById(R.id.iv_music_item_group_icon);
        mName = (TextView) findViewById(R.id.name);
        mUnreadView = (TextView) findViewById(R.id.unread_count);
    }

    /**
     * @param fileInfo
     * @param listener
     */
    public void initView(final RecentFileInfo fileInfo, final OnClickRecentItemViewListener listener) {
        if (fileInfo != null) {
            // The file-type resource is set directly as a placeholder, and the same id goes into
            // the image options. The loader then displays the thumbnail from the URL built by
            // NetUtils.
            DisplayImageOptions options = DisplayImageOptionsFactory.getImageOption(FormatUtil.getResIdByFileType(fileInfo.fileName));
            mIcon.setImageResource(FormatUtil.getResIdByFileType(fileInfo.fileName));

            String imgUrl = NetUtils.getRecentFileInfothumbnailUrl(fileInfo.thumbnailUrl);
            LogUtil.d("guo", "thumbnailUrl : " + imgUrl);
            LiveStorageApplication app = LiveStorageApplication.getInstance();
            ImageLoader.getInstance().displayImage(MediaUtils.wrapUrl(imgUrl, fileInfo.createTime), mIcon, options);

            mName.setText(fileInfo.fileName);
            if (listener != null) {
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClickItemView(fileInfo);
                    }
                });
            }
        }
    }

    /**
     * @param mClientInfo
     * @param listener
     */
    public void initView(final ClientInfo mClientInfo, final OnClickRecentItemViewListener listener) {
        if (mClientInfo != null) {
            // TODO: type，以及未读数
            mName.setText(mClientInfo.clientName);
            // Client type 1 shows the Android icon and 2 the iPhone icon. Every other value,
            // including 0 or unknown numbers, shows the PC icon.
            if (mClientInfo.clientType == 1) {
                mIcon.setImageResource(R.drawable.client_type_android);
            } else if (mClientInfo.clientType == 2) {
                mIcon.setImageResource(R.drawable.client_type_iphone);
            } else {
                mIcon.setImageResource(R.drawable.client_type_pc);
            }

            // Client rows always start with the badge hidden, because a count of 0 sets it to
            // GONE.
            setUnreadCount(0);
            if (listener != null) {
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClickItemView(mClientInfo);
                    }
                });
            }
        }
    }

    public void setUnreadCount(Integer count) {
        // Example: null, 0 or -3 hide the badge; 42 shows "42"; 999 or 1500 show "999+".
        boolean isInvisible = count == null || count <= 0;
        mUnreadView.setVisibility(isInvisible ? View.GONE : View.VISIBLE);
        if (!isInvisible) {
            mUnreadView.setText(count >= 999 ? "999+" : "" + count);
            if (isDoAnimation) {
                startRecentUpLoadUnreadCountViewAnimation(mUnreadView);
            }
        }
    }

    public void isDoAnimation(boolean isDoAnim) {
        isDoAnimation = isDoAnim;
    }

    private void startRecentUpLoadUnreadCountViewAnimation(View view) {

        // The fade runs 1000 ms. Each scale set grows the badge to 1.5 over 500 ms and then
        // returns it to 1.0 over 500 ms, so the fade and the pop end together. The single-value
        // animators start from the view's current scale.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setDuration(1000);
        animator.start(); // 透明度
        ObjectAnimator animation5 = ObjectAnimator.ofFloat(view, "scaleX", 1.5f);
        animation5.setDuration(500);
        ObjectAnimator animation6 = ObjectAnimator.ofFloat(view, "scaleX", 1.0f);
        animation6.setDuration(500);

        ObjectAnimator animation7 = ObjectAnimator.ofFloat(view, "scaleY", 1.5f);
        animation7.setDuration(500);
        ObjectAnimator animation8 = ObjectAnimator.ofFloat(view, "scaleY", 1.0f);
        animation8.setDuration(500);

        // X and Y run as two separate sets started together, so the badge scales evenly in both
        // directions.
        AnimatorSet as1 = new AnimatorSet();
        as1.play(animation6).after(animation5);

        AnimatorSet as2 = new AnimatorSet();
        as2.play(animation8).after(animation7);
        as1.start();
        as2.start();
    }

    /**
     * There is one callback per data kind, so the same listener can serve file rows and client
     * rows.
     */
    public interface OnClickRecentItemViewListener {
        void onClickItemView(RecentFileInfo fileInfo);

        void onClickItemView(ClientInfo mClientInfo);
    }
}
