/*
 * Runs a single shared title bar for every screen. initView binds the bar's widgets and loads the
 * sort labels, and it must run first because every other method uses those widgets. Each screen
 * then calls one of the show*Title methods, which records the screen in the static
 * CURENT_TITLE_FLAG, sets the left title area, picks which right-side controls are visible and
 * stores that screen's listeners and popup menus. onClick reads the flag, isUpLoad and the stored
 * listeners to decide what the back, upload, search, sort/setting and select-all controls do.
 * Multi-select mode has no flag of its own: it lasts as long as the checkbox is visible.
 */
package com.lenovo.livestorage.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.HomeActivity;
import com.lenovo.livestorage.activity.SearchFilesActivity;
import com.lenovo.livestorage.activity.SearchLocalFilesActivity;
import com.lenovo.livestorage.activity.SelectTypeActivity;
import com.lenovo.livestorage.activity.SelectUploadActivity;
import com.lenovo.livestorage.activity.SettingActivity;
import com.lenovo.livestorage.adapter.SpinnerAdapter;
import com.lenovo.livestorage.utils.ScreenUtils;
import com.lenovo.livestorage.view.PopMenu;

/**
 * Registered as the click listener for five views (back, search, upload, setting and checkbox),
 * and onClick tells them apart by view id; the clear-log text view gets its own listener per
 * screen.
 */
public class TitleManager implements View.OnClickListener {

    private static final String TAG = "TitleManager";
    /**
     * The only instance, created eagerly. It keeps whatever views and listeners the latest
     * initView and show* calls gave it, so a screen inherits any listener that no later call
     * replaced.
     */
    private static TitleManager titleManager = new TitleManager();
    /**
     * Holds one of the TITLE_FLAG_* values for the screen shown now. It is set by the show methods
     * and read by onClick, goUploadAct and the search branch, so it must be set before getTitleStr
     * or any click runs.
     */
    static int CURENT_TITLE_FLAG = 0;
    private Context mContext;
    private Spinner mLeftSpinner;
    private TextView mLeftTxv, mLeftHomeTxv, mClearLogTxv;
    private View mLeftHomeLayout;
    private View mNotifyView;
    private ImageView mMenuNotify;
    private View mBaseView;
    /**
     * Last string returned by getTitleStr; it becomes the search title for music, video and
     * document searches and for the photo fallback search.
     */
    private String mCurTitleStr = "";
    private PopMenu mPopMenu;
    private GobackListener mGobackListener;
    private SearchListener mSearchListener;
    private ImageView mMenuBtn, mSearchBtn, mUpLoadBtn, mSettingBtn;
    private CheckBox mFileSelectBx;
    private SpinnerItemSelectedListener mSpinnerItemSelectedListener;

    private AddFileMenuListener mAddFileMenuListener;
    private PopMenu mAddFilePopMenu;

    private TransferMenuListener mTransferMenuListener;
    private PopMenu mTransferPopMenu;

    private TitleMultiListener mMultiListener;
    /**
     * Select-all state, toggled by clicks on the checkbox and passed to mMultiListener; it is kept
     * separately from the checkbox's own checked state and synced by setCheckBoxState.
     */
    private boolean mChecked;
    /**
     * Decides what the upload button does: true opens an upload activity, false shows the add-file
     * or transfer popup. The content and home titles set it true and
     * initAddFileMenu/initTransferListMenu set it false, so a screen wanting the popup must call
     * its init*Menu after its show*Title.
     */
    private boolean isUpLoad = true;
    private static final boolean mIsAlbumSpecial = true;
    /**
     * Pixel sizes read once in initView and applied with COMPLEX_UNIT_PX, so they are not scaled a
     * second time.
     */
    private int mTitleNameSizeHome, mTitleNameSizeOther;
    /**
     * Right margin in pixels passed to the sort popup when the setting button opens it.
     */
    private int mMenuMarginRight;

    /**
     * Private so that getInstance is the only way to reach the object.
     */
    private TitleManager() {

    }

    public static TitleManager getInstance() {
        return titleManager;
    }

    public View getBaseView() {
        return mBaseView;
    }

    /**
     * Screen flags stored in CURENT_TITLE_FLAG. getTitleStr maps every one of them to a string,
     * but the search and upload branches in onClick only handle some of them.
     */
    static final int TITLE_FLAG_HOME = 0;
    static final int TITLE_FLAG_PHOTO = 1;
    static final int TITLE_FLAG_MUSIC = 2;
    static final int TITLE_FLAG_VIDEO = 3;
    static final int TITLE_FLAG_RECENT = 4;
    static final int TITLE_FLAG_DOCUMENT = 5;
    static final int TITLE_FLAG_MYBACKUP = 6;
    static final int TITLE_FLAG_ALLFILES = 7;
    static final int TITLE_FLAG_TRANSFER_LIST = 8;
    static final int TITLE_FLAG_MY_DOWNLOAD = 9;
    static final int TITLE_FLAG_SELECT_COPY_PATH = 10;
    static final int TITLE_FLAG_SELECT_MOVE_PATH = 11;
    /**
     * Localized sort labels, refilled by initStr on each initView; they are static, so they keep
     * the last values loaded.
     */
    static String TITLE_SORT_NAME, TITLE_SORT_DATE_CREATE, TITLE_SORT_DATE_MODIFY,
            TITLE_SORT_ALBUM,
            TITLE_SORT_AUTHOR,
            TITLE_SORT_DURATION,
            TITLE_SORT_FORDER,
            TITLE_SORT_SIZE,
            TITLE_SORT_TYPE,
            TITLE_SORT_PHOTO,
            TITLE_SORT_REFRESH,
            TITLE_SORT_DEVICES;

    /**
     * Binds to whichever title layout is passed in. Listeners are set on the looked-up views
     * without null checks, so the view must contain every id used here.
     */
    public void initView(View v) {
        Context context = v.getContext();
        mContext = context;
        Resources resources = mContext.getResources();
        initStr(resources);

        // getDimensionPixelSize converts the dimension to whole pixels, while the logged
        // getDimension value is the unrounded float.
        mTitleNameSizeHome = resources.getDimensionPixelSize(R.dimen.home_title_name_server_size);
        mTitleNameSizeOther = resources.getDimensionPixelSize(R.dimen.title_name_other_size);
        mMenuMarginRight = resources.getDimensionPixelSize(R.dimen.title_menu_margin_right);
        LogUtil.d(TAG, "mTitleNameSizeHome = " + mTitleNameSizeHome + " mTitleNameSizeOther="
                + mTitleNameSizeOther + " " + resources.getDimension(R.dimen.title_name_server_size) + " mMenuMarginRight=" + mMenuMarginRight);

        mMenuBtn = (ImageView) v.findViewById(R.id.common_back_btn);

        mLeftSpinner = (Spinner) v.findViewById(R.id.title_spinner);
        mLeftTxv = (TextView) v.findViewById(R.id.common_title);

        mLeftHomeLayout = v.findViewById(R.id.home_common_title_layout);
        mLeftHomeTxv = (TextView) v.findViewById(R.id.home_common_title_second);
        mLeftTxv = (TextView) v.findViewById(R.id.common_title);
        mNotifyView = v.findViewById(R.id.title_file_changed_notify);
        mMenuNotify = (ImageView) v.findViewById(R.id.notify_view);

        mSearchBtn = (ImageView) v.findViewById(R.id.title_search_btn);
        mUpLoadBtn = (ImageView) v.findViewById(R.id.title_upload_btn);
        mSettingBtn = (ImageView) v.findViewById(R.id.title_setting_btn);
        mClearLogTxv = (TextView) v.findViewById(R.id.tv_clear_log);
        mFileSelectBx = (CheckBox) v.findViewById(R.id.cb_title_file_select);

        mMenuBtn.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
        mUpLoadBtn.setOnClickListener(this);
        mFileSelectBx.setOnClickListener(this);
        mSettingBtn.setOnClickListener(this);

        // Root of the title bar, handed out by getBaseView.
        mBaseView = v.findViewById(R.id.common_title_bar);
        // No SDK level reaches 1000, so this status bar offset is effectively disabled
        if (Build.VERSION.SDK_INT >= 1000) {
            int statusHeight = ScreenUtils.getStatusHeight(mContext);
            View title_bar = v.findViewById(R.id.common_title_bar);
            title_bar.setPadding(title_bar.getPaddingLeft(), title_bar.getPaddingTop(),
                    title_bar.getPaddingRight(), title_bar.getPaddingBottom());

            LogUtil.d(TAG, "statusHeight = " + statusHeight);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) title_bar.getLayoutParams();
            lp.topMargin = statusHeight;
            title_bar.setLayoutParams(lp);
        }

    }

    /**
     * Reads from the given resources, so labels follow the locale that was current at the last
     * initView.
     */
    private void initStr(Resources resources) {
        TITLE_SORT_NAME = resources.getString(R.string.common_sort_name);
        TITLE_SORT_DATE_CREATE = resources.getString(R.string.common_sort_date_create);
        TITLE_SORT_DATE_MODIFY = resources.getString(R.string.common_sort_date_modify);
        TITLE_SORT_ALBUM = resources.getString(R.string.common_sort_album);
        TITLE_SORT_AUTHOR = resources.getString(R.string.common_sort_singer);
        TITLE_SORT_DURATION = resources.getString(R.string.common_sort_duration);
        TITLE_SORT_FORDER = resources.getString(R.string.common_sort_folder);
        TITLE_SORT_SIZE = resources.getString(R.string.common_sort_size);
        TITLE_SORT_TYPE = resources.getString(R.string.common_sort_type);
        TITLE_SORT_PHOTO = resources.getString(R.string.common_sort_photo);
        TITLE_SORT_REFRESH = resources.getString(R.string.common_button_refresh);
        TITLE_SORT_DEVICES = resources.getString(R.string.common_sort_device);
    }

    /**
     * Replaces any earlier listener. Back clicks reach it only when the flag is not
     * TITLE_FLAG_HOME and multi-select is off.
     */
    public void initGobackListener(GobackListener goBackListener) {
        this.mGobackListener = goBackListener;
    }

    /**
     * The stored listener supplies the folder and title for searches and the photo upload path;
     * while it is null, those branches use their defaults.
     */
    public void initSearchListener(SearchListener searchListener) {
        this.mSearchListener = searchListener;
    }

    /**
     * Contract for screens that have a sort popup: initContentTitle returns the TITLE_FLAG_* value
     * for the screen, initMenu returns the popup's item labels, and the listener itself is handed
     * to PopMenu.
     */
    public static interface TitleMenuListener {

        public int initContentTitle();

        public String[] initMenu();

        public void onSelectedMenuItem(int position);

    }

    /**
     * Receives the index of a spinner entry the user picked, never the last entry (see
     * showLeftSpinner).
     */
    public static interface SpinnerItemSelectedListener {

        public void onSelectedSpinnerItem(int position);
    }

    /**
     * Supplies the folder and title to search or upload into. For photos, an empty folder makes
     * search and upload fall back to their non-folder forms.
     */
    public static interface SearchListener {
        public String initSearchTargetDir();

        public String initSearchTitle();
    }

    /**
     * The add-file popup is rebuilt from initAddFileMenu on each upload click, so the items can
     * change between clicks.
     */
    public static interface AddFileMenuListener {
        public String[] initAddFileMenu();

        public void onSelectedAddFileMenuItem(int position);
    }

    public static interface TransferMenuListener {
        public String[] initTransferMenu();

        public void onSelectedTransferMenuItem(int position);
    }

    public static interface GobackListener {
        public void goBack();
    }

    /**
     * Called when select-all is toggled and when back is pressed in multi-select mode; the
     * implementer is responsible for restoring the normal title afterwards.
     */
    public static interface TitleMultiListener {
        public void selectMutilCheckbox(boolean checked);

        public void exitMulti();
    }

    public static interface TitleTextViewListener {
        void onClicked(View v);
    }

    /**
     * Sets the flag first because getTitleStr and the later clicks depend on it. Shows back, title
     * and all three right buttons, and builds a new sort popup each time, dropping the previous
     * one. Example: a listener returning TITLE_FLAG_MUSIC (2) puts the music title on the left and
     * makes the search button start a music search.
     */
    public void showContentTitle(final TitleMenuListener listener) {
        isUpLoad = true;
        CURENT_TITLE_FLAG = listener.initContentTitle();

        LogUtil.d(TAG, "showContentTitle CURENT_TITLE_FLAG=" + CURENT_TITLE_FLAG);

        mMenuBtn.setVisibility(View.VISIBLE);
        mMenuBtn.setImageResource(R.drawable.btn_title_back);
        mFileSelectBx.setVisibility(View.GONE);

        showLeftTxv(getTitleStr(CURENT_TITLE_FLAG));
        showRightButton();
        mUpLoadBtn.setImageResource(R.drawable.icon_title_upload);
        mSettingBtn.setImageResource(R.drawable.icon_title_sort);
        String[] items = listener.initMenu();
        mPopMenu = new PopMenu(mContext, listener, isUpLoad);
        mPopMenu.clearItems();
        mPopMenu.addItems(items);

    }

    /**
     * Same as showContentTitle except that only the upload button shows on the right, and it also
     * stores the spinner listener for showLeftSpinner.
     */
    public void showEditorTitle(final TitleMenuListener listener,
                                final SpinnerItemSelectedListener mSpinnerItemSelectedListener) {
        isUpLoad = true;
        CURENT_TITLE_FLAG = listener.initContentTitle();
        this.mSpinnerItemSelectedListener = mSpinnerItemSelectedListener;
        mMenuBtn.setVisibility(View.VISIBLE);
        mMenuBtn.setImageResource(R.drawable.btn_title_back);

        showLeftTxv(getTitleStr(CURENT_TITLE_FLAG));
        onlyShowUploadButton();
        mUpLoadBtn.setImageResource(R.drawable.icon_title_upload);
        String[] items = listener.initMenu();
        mPopMenu = new PopMenu(mContext, listener, isUpLoad);
        mPopMenu.clearItems();
        mPopMenu.addItems(items);
    }

    /**
     * Leaves the left title area alone, so a spinner or text set before or after it (such as by
     * showLeftSpinner) stays in place; otherwise it sets up the right buttons and sort popup like
     * showContentTitle.
     */
    public void showOtherContentTitle(final TitleMenuListener listener,
                                      final SpinnerItemSelectedListener mSpinnerItemSelectedListener) {
        isUpLoad = true;
        CURENT_TITLE_FLAG = listener.initContentTitle();
        this.mSpinnerItemSelectedListener = mSpinnerItemSelectedListener;
        mMenuBtn.setVisibility(View.VISIBLE);
        mMenuBtn.setImageResource(R.drawable.btn_title_back);
        showRightButton();
        mUpLoadBtn.setImageResource(R.drawable.icon_title_upload);
        mSettingBtn.setImageResource(R.drawable.icon_title_sort);

        String[] items = listener.initMenu();
        mPopMenu = new PopMenu(mContext, listener, isUpLoad);
        mPopMenu.clearItems();
        mPopMenu.addItems(items);
    }

    /**
     * Clears the transfer pair so that onClick's upload branch can only take the add-file path.
     * The popup built here only marks that an add-file menu exists, because each click builds a
     * fresh one.
     */
    public void initAddFileMenu(final AddFileMenuListener listener) {
        mTransferMenuListener = null;
        mTransferPopMenu = null;
        mAddFileMenuListener = listener;
        isUpLoad = false;
        mAddFilePopMenu = new PopMenu(mContext, listener, isUpLoad);
    }

    /**
     * Mirror of initAddFileMenu: clears the add-file pair so that upload clicks show the transfer
     * popup.
     */
    public void initTransferListMenu(final TransferMenuListener listener) {
        mAddFileMenuListener = null;
        mAddFilePopMenu = null;
        mTransferMenuListener = listener;
        isUpLoad = false;
        mTransferPopMenu = new PopMenu(mContext, mTransferMenuListener, isUpLoad);
    }

    /**
     * Shows only the right text view and forwards its clicks to the caller; isUpLoad is left as it
     * was, and the upload button is hidden by showRightTextView.
     */
    public void showRecentDeviceTitle(final TitleTextViewListener listener) {
        CURENT_TITLE_FLAG = TITLE_FLAG_RECENT;

        mMenuBtn.setVisibility(View.VISIBLE);
        mMenuBtn.setImageResource(R.drawable.btn_title_back);

        showLeftTxv(getTitleStr(CURENT_TITLE_FLAG));
        // Passing null keeps whatever text the view already has; callers set it with
        // setRightTextViewMessage.
        showRightTextView(null);
        mClearLogTxv.setClickable(true);
        mClearLogTxv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onClicked(v);
            }
        });
    }

    public void setRightTextViewEnable(boolean isEnable) {
        mClearLogTxv.setEnabled(isEnable);
    }

    /**
     * The upload button gets the more icon here but is hidden by showRightTextView. The caller has
     * to show it with setUpLoadButtonVisitble, and together with initTransferListMenu a tap then
     * opens the transfer popup.
     */
    public void showTransferListTitle(final TitleTextViewListener listener) {
        CURENT_TITLE_FLAG = TITLE_FLAG_TRANSFER_LIST;

        mMenuBtn.setVisibility(View.VISIBLE);
        mMenuBtn.setImageResource(R.drawable.btn_title_back);

        showLeftTxv(getTitleStr(CURENT_TITLE_FLAG));
        showRightTextView(null);
        mUpLoadBtn.setImageResource(R.drawable.ic_menu_more);
        mClearLogTxv.setClickable(true);
        mClearLogTxv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onClicked(v);
            }
        });
    }

    public void setRightTextViewMessage(int id) {
        mClearLogTxv.setText(id);
    }

    public void setRightTextViewMessage(String s) {
        mClearLogTxv.setText(s);
    }

    /**
     * Home uses the back button slot with the sort icon, and onClick treats it as opening the
     * HomeActivity side menu rather than going back.
     */
    public void showHomeTitle(String serverName) {
        CURENT_TITLE_FLAG = 0;

        mMenuBtn.setVisibility(View.VISIBLE);
        mMenuBtn.setImageResource(R.drawable.icon_title_sort);

        isUpLoad = true;
        showLeftHomeTxv(serverName);
        showNotifyView(false);
        // showRightButton shows the setting button and the next lines hide it again. Its image is
        // set so that a later setSettingButtonVisitble(true) shows the settings icon, which opens
        // SettingActivity on home.
        showRightButton();
        mSettingBtn.setVisibility(View.GONE);
        mUpLoadBtn.setImageResource(R.drawable.icon_title_upload);
        mSettingBtn.setImageResource(R.drawable.ic_title_setting);
    }

    /**
     * The isMulti guard makes repeat calls harmless: the stored listener and mChecked are not
     * reset while the checkbox is already visible. The previous title is not saved, so the screen
     * must call a show* method again after leaving multi-select.
     */
    public void showMutilTitle(TitleMultiListener multiListener) {
        LogUtil.d(TAG, "showMutlTitle " + mFileSelectBx.getVisibility() + " mContext=" + mContext);

        if (!isMulti()) {
            this.mMultiListener = multiListener;
            mChecked = false;
            mMenuBtn.setVisibility(View.VISIBLE);
            mMenuBtn.setImageResource(R.drawable.btn_title_back);
            showLeftTxv(mContext.getString(R.string.common_title_multiselect));
            showRightCheckbox();
        }
    }

    public void setUpLoadBtnClickListener(View.OnClickListener listener) {
        mUpLoadBtn.setOnClickListener(listener);
    }

    /**
     * Goes through showLeftTxv, so it also hides any spinner or home title that was showing.
     */
    public void changeTitle(String title) {
        LogUtil.d(TAG, "changeTitle title=" + title);
        showLeftTxv(title);
    }

    /**
     * Switches the left area to plain text: spinner and home layout hidden, non-home text size
     * applied.
     */
    private void showLeftTxv(String title) {

        mLeftSpinner.setVisibility(View.GONE);
        mLeftHomeLayout.setVisibility(View.GONE);
        mLeftTxv.setVisibility(View.VISIBLE);
        mLeftTxv.setText(title);
        mLeftTxv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleNameSizeOther);
    }

    /**
     * Home variant: the server name goes into the separate home layout with the larger home text
     * size.
     */
    private void showLeftHomeTxv(String title) {

        mLeftSpinner.setVisibility(View.GONE);
        mLeftHomeLayout.setVisibility(View.VISIBLE);
        mLeftTxv.setVisibility(View.GONE);
        mLeftHomeTxv.setText(title);
        mLeftHomeTxv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleNameSizeHome);
    }

    /**
     * The null checks allow a layout that lacks these indicator views.
     */
    public void showNotifyView(boolean isShown) {
        if (mNotifyView != null) {
            mNotifyView.setVisibility(isShown ? View.VISIBLE : View.GONE);
        }
    }

    public void showMenuNotifyView(boolean isShown) {
        if (mMenuNotify != null) {
            mMenuNotify.setVisibility(isShown ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows a path-like list with the last entry as the current place. With one entry, plain text
     * is shown and the spinner stays hidden, although its adapter and listener are still set.
     */
    public void showLeftSpinner(final String[] showTitle) {

        mLeftHomeLayout.setVisibility(View.GONE);
        if (showTitle.length == 1) {
            mLeftTxv.setText(showTitle[0]);
            mLeftTxv.setVisibility(View.VISIBLE);
            mLeftSpinner.setVisibility(View.GONE);
        } else {
            mLeftTxv.setVisibility(View.GONE);
            mLeftSpinner.setVisibility(View.VISIBLE);
        }
        SpinnerAdapter<String> adapter = new SpinnerAdapter<String>(mContext,
                R.layout.common_title_spinner_item, showTitle);

        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        mLeftSpinner.setAdapter(adapter);
        // Preselecting the last index means the spinner's first selection event falls on the
        // current place, which the listener ignores. Example: ["A","B","C"] selects index 2;
        // picking "A" calls onSelectedSpinnerItem(0), and picking "C" does nothing.
        mLeftSpinner.setSelection(showTitle.length - 1);

        mLeftSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {

                // The last entry is the current location, so selecting it does nothing
                if (null != mSpinnerItemSelectedListener) {

                    if (position != showTitle.length - 1) {
                        mSpinnerItemSelectedListener.onSelectedSpinnerItem(position);
                        LogUtil.d(TAG, "onItemSelected position= " + position);
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                LogUtil.d(TAG, "onNothingSelected");
            }
        });
    }

    /**
     * Moves the spinner back to its last entry, for example after a pick that did not lead
     * anywhere. The count check avoids selecting index -1 on an empty adapter.
     */
    public void resetSpinnerSelection() {
        if (mLeftSpinner != null && mLeftSpinner.getVisibility() == View.VISIBLE
                && mLeftSpinner.getAdapter() != null
                && mLeftSpinner.getAdapter().getCount() > 0) {
            mLeftSpinner.setSelection(mLeftSpinner.getAdapter().getCount() - 1);
        }
    }

    /**
     * Each of these private helpers sets all five right-side controls, so the result does not
     * depend on the previous screen. This one shows the three buttons and hides the text view and
     * checkbox.
     */
    private void showRightButton() {
        mSettingBtn.setVisibility(View.VISIBLE);
        mUpLoadBtn.setVisibility(View.VISIBLE);
        mSearchBtn.setVisibility(View.VISIBLE);
        mClearLogTxv.setVisibility(View.GONE);
        mFileSelectBx.setVisibility(View.GONE);
    }

    private void onlyShowUploadButton() {
        mSettingBtn.setVisibility(View.GONE);
        mUpLoadBtn.setVisibility(View.VISIBLE);
        mSearchBtn.setVisibility(View.GONE);
        mClearLogTxv.setVisibility(View.GONE);
        mFileSelectBx.setVisibility(View.GONE);
    }

    /**
     * Public so that a screen can reduce the right side to just search after its show* call.
     */
    public void onlyShowSearchButton() {
        mSettingBtn.setVisibility(View.GONE);
        mUpLoadBtn.setVisibility(View.GONE);
        mSearchBtn.setVisibility(View.VISIBLE);
        mClearLogTxv.setVisibility(View.GONE);
        mFileSelectBx.setVisibility(View.GONE);
    }

    /**
     * Changes only the search button and leaves the other right-side controls as they are.
     */
    public void setVisibilitySearchButton(boolean isVisiblity) {
        mSearchBtn.setVisibility(isVisiblity ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides all buttons and the checkbox and shows only the text view; a null message keeps the
     * current text.
     */
    private void showRightTextView(String message) {
        mSearchBtn.setVisibility(View.GONE);
        mUpLoadBtn.setVisibility(View.GONE);
        mSettingBtn.setVisibility(View.GONE);
        mFileSelectBx.setVisibility(View.GONE);
        mClearLogTxv.setVisibility(View.VISIBLE);
        if (message != null) {
            mClearLogTxv.setText(message);
        }
    }

    /**
     * Clears the checkbox's visible state; mChecked is reset separately by showMutilTitle.
     */
    private void showRightCheckbox() {
        mSearchBtn.setVisibility(View.GONE);
        mUpLoadBtn.setVisibility(View.GONE);
        mSettingBtn.setVisibility(View.GONE);
        mClearLogTxv.setVisibility(View.GONE);
        mFileSelectBx.setVisibility(View.VISIBLE);
        mFileSelectBx.setChecked(false);
    }

    /**
     * Multi-select lasts while the checkbox is visible, so any show* call that hides it also
     * leaves the mode, without calling exitMulti.
     */
    public boolean isMulti() {
        return mFileSelectBx.getVisibility() == View.VISIBLE;
    }

    /**
     * Only tells the listener; the listener has to rebuild the normal title.
     */
    public void exitMulti() {
        if (mMultiListener != null) {
            mMultiListener.exitMulti();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id, so these ids must stay unique within the title layout.
        int clickId = v.getId();
        LogUtil.d(TAG, "onclick -- clickId=" + clickId + " " + v.getContext());
        switch (clickId) {
            case R.id.common_back_btn:
                // In multi-select mode back only leaves the mode; it neither goes back nor opens
                // the menu.
                if (isMulti()) {
                    exitMulti();
                } else {
                    // On home the button opens the HomeActivity side menu. On other screens it
                    // calls goBack, and nothing happens while mGobackListener is null.
                    if (mContext instanceof HomeActivity && CURENT_TITLE_FLAG == TITLE_FLAG_HOME) {
                        ((HomeActivity) mContext).scrollLeftMenu();
                    }

                    LogUtil.d("TitleBack", "onclick CURENT_TITLE_FLAG=" + CURENT_TITLE_FLAG
                            + " mGobackListener = " + mGobackListener);
                    if (CURENT_TITLE_FLAG != TITLE_FLAG_HOME && mGobackListener != null) {
                        mGobackListener.goBack();
                    }
                }

                break;

            case R.id.title_upload_btn:
                // When true this opens an upload chooser; when false it shows whichever popup the
                // last init*Menu call set up.
                if (isUpLoad) {
                    goUploadAct();
                } else {
                    if (mAddFilePopMenu != null || mTransferPopMenu != null) {
                        // A fresh popup is built on each click so that its items come from the
                        // listener's current initAddFileMenu result. The init methods clear the
                        // other listener and popup, so only one of these two branches can apply.
                        if (mAddFileMenuListener != null && mAddFilePopMenu != null) {
                            mAddFilePopMenu = new PopMenu(mContext, mAddFileMenuListener, isUpLoad);
                            final String[] items = mAddFileMenuListener.initAddFileMenu();
                            mAddFilePopMenu.clearItems();
                            mAddFilePopMenu.addItems(items);

                            mAddFilePopMenu.showAsDropDown(v);
                        } else if (mTransferMenuListener != null && mTransferPopMenu != null) {
                            mTransferPopMenu = new PopMenu(mContext, mTransferMenuListener,
                                    isUpLoad);
                            final String[] items = mTransferMenuListener.initTransferMenu();
                            mTransferPopMenu.clearItems();
                            mTransferPopMenu.addItems(items);

                            mTransferPopMenu.showAsDropDown(v);
                        }
                    }

                }
                break;

            case R.id.title_search_btn:
                // Flags without a case here, such as recent or transfer list, leave the intent
                // null, and the click does nothing.
                Intent intent = null;
                switch (CURENT_TITLE_FLAG) {
                    case TITLE_FLAG_HOME:
                    case TITLE_FLAG_MYBACKUP:
                    case TITLE_FLAG_ALLFILES:
                        // Used when no search listener is set.
                        String targetDir = "ROOT";
                        String searchTitle = "";
                        if (mSearchListener != null) {
                            targetDir = mSearchListener.initSearchTargetDir();
                            searchTitle = mSearchListener.initSearchTitle();
                        }
                        intent = SearchFilesActivity.getIntent(mContext, targetDir, searchTitle);
                        break;
                    case TITLE_FLAG_MY_DOWNLOAD:
                        // Default folder for the downloads search, replaced by the listener's
                        // values when a listener is set.
                        targetDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                                + "/LiveStorage/download";
                        searchTitle = getTitleStr(CURENT_TITLE_FLAG);
                        if (mSearchListener != null) {
                            targetDir = mSearchListener.initSearchTargetDir();
                            searchTitle = mSearchListener.initSearchTitle();
                        }
                        intent = SearchLocalFilesActivity.getIntent(mContext, targetDir,
                                searchTitle);
                        break;

                    // Music, video and document searches pass a fixed number and mCurTitleStr,
                    // which getTitleStr set when the title was shown.
                    case TITLE_FLAG_MUSIC:
                        intent = SearchFilesActivity.getIntent(mContext,
                                1, mCurTitleStr);
                        break;
                    case TITLE_FLAG_PHOTO:
                        String photoTargetDir = "ROOT";
                        String photoSearchTitle = "";
                        if (mSearchListener != null) {
                            photoTargetDir = mSearchListener.initSearchTargetDir();
                            photoSearchTitle = mSearchListener.initSearchTitle();
                        }
                        LogUtil.d("Search", "photoTargetDir = " + photoTargetDir
                                + " photoSearchTitle=" + photoSearchTitle);
                        // A photo screen with a folder searches that folder; an empty or null
                        // folder falls back to the form that takes a number and mCurTitleStr.
                        if (!TextUtils.isEmpty(photoTargetDir)) {
                            intent = SearchFilesActivity.getIntent(mContext, photoTargetDir,
                                    photoSearchTitle);
                        } else {
                            intent = SearchFilesActivity.getIntent(mContext,
                                    0, mCurTitleStr);
                        }
                        break;
                    case TITLE_FLAG_VIDEO:
                        intent = SearchFilesActivity.getIntent(mContext,
                                2, mCurTitleStr);
                        break;
                    case TITLE_FLAG_DOCUMENT:
                        intent = SearchFilesActivity.getIntent(mContext,
                                3, mCurTitleStr);
                        break;
                }

                if (intent != null) {
                    mContext.startActivity(intent);
                }
                break;

            case R.id.title_setting_btn:
                // On home this button opens settings; on other screens it opens the sort popup
                // built by the latest content-title call, if one exists.
                if (CURENT_TITLE_FLAG == TITLE_FLAG_HOME) {
                    Intent intentSetting = new Intent(mContext, SettingActivity.class);
                    mContext.startActivity(intentSetting);
                } else if (mPopMenu != null) {
                    mPopMenu.showAsDropDown(v, mMenuMarginRight);
                }

                break;

            case R.id.cb_title_file_select:
                // Toggles the stored state instead of reading the checkbox, which is why
                // setCheckBoxState must be used whenever the selection changes elsewhere.
                mChecked = !mChecked;
                if (mMultiListener != null) {
                    mMultiListener.selectMutilCheckbox(mChecked);
                }
                break;

        }

    }

    /**
     * Keeps mChecked and the checkbox in step, so that the next tap toggles from the right value.
     */
    public void setCheckBoxState(boolean isCheck) {
        mChecked = isCheck;
        mFileSelectBx.setChecked(mChecked);
    }

    public void setUpLoadButtonEnable(boolean isEnable) {
        mUpLoadBtn.setEnabled(isEnable);
    }

    /**
     * Hiding the button also closes any open add-file or transfer popup, so that no popup stays
     * open after its button is hidden.
     */
    public void setUpLoadButtonVisitble(boolean visitble) {
        mUpLoadBtn.setVisibility(visitble ? View.VISIBLE : View.GONE);

        if (!visitble) {
            if (mAddFilePopMenu != null)
                mAddFilePopMenu.dismiss();
            if (mTransferPopMenu != null)
                mTransferPopMenu.dismiss();
        }
    }

    public void setSettingButtonVisitble(boolean visitble) {
        mSettingBtn.setVisibility(visitble ? View.VISIBLE : View.GONE);
    }

    /**
     * Photo, music, video and document screens open SelectUploadActivity with a tabIndex extra. A
     * photo screen whose folder is not empty also passes uploadMode and uploadPath. Every other
     * flag opens SelectTypeActivity with an empty bundle.
     */
    private void goUploadAct() {
        Intent intent = new Intent(mContext, SelectUploadActivity.class);
        Bundle bundle = new Bundle();
        switch (CURENT_TITLE_FLAG) {
            case TITLE_FLAG_PHOTO:
                String photoTargetDir = "ROOT";
                if (mSearchListener != null) {
                    photoTargetDir = mSearchListener.initSearchTargetDir();
                }
                LogUtil.d("Search", "goUploadAct = " + photoTargetDir);
                if (!TextUtils.isEmpty(photoTargetDir)) {
                    bundle.putInt("tabIndex", 0);
                    bundle.putInt("uploadMode", 2);
                    bundle.putString("uploadPath", photoTargetDir);
                } else {
                    bundle.putInt("tabIndex", 0);
                }
                break;
            case TITLE_FLAG_MUSIC:
                bundle.putInt("tabIndex", 16);
                break;
            case TITLE_FLAG_VIDEO:
                bundle.putInt("tabIndex", 32);
                break;
            case TITLE_FLAG_DOCUMENT:
                bundle.putInt("tabIndex", 48);
                break;
            default:
                intent = new Intent(mContext, SelectTypeActivity.class);
                break;
        }
        intent.putExtras(bundle);

        mContext.startActivity(intent);
    }

    /**
     * Returns the localized title for a flag and, as a side effect, stores it in mCurTitleStr for
     * the search branch. An unknown flag returns "" and clears mCurTitleStr.
     */
    public String getTitleStr(int titleFlag) {
        String titleStr = "";
        switch (titleFlag) {
            case TITLE_FLAG_HOME:
                titleStr = mContext.getString(R.string.common_title_home);
                break;
            case TITLE_FLAG_PHOTO:
                titleStr = mContext.getString(R.string.common_title_picture);
                break;
            case TITLE_FLAG_MUSIC:
                titleStr = mContext.getString(R.string.common_title_music);
                break;
            case TITLE_FLAG_VIDEO:
                titleStr = mContext.getString(R.string.common_title_video);
                break;
            case TITLE_FLAG_RECENT:
                titleStr = mContext.getString(R.string.recentpage_tab_recentvisit);
                break;
            case TITLE_FLAG_DOCUMENT:
                titleStr = mContext.getString(R.string.common_title_document);
                break;
            case TITLE_FLAG_MYBACKUP:
                titleStr = mContext.getString(R.string.common_title_mybackup);
                break;
            case TITLE_FLAG_ALLFILES:
                titleStr = mContext.getString(R.string.common_title_allfiles);
                break;
            case TITLE_FLAG_TRANSFER_LIST:
                titleStr = mContext.getString(R.string.common_title_transferlist);
                break;
            case TITLE_FLAG_MY_DOWNLOAD:
                titleStr = mContext.getString(R.string.common_title_mydownload);
                break;
            case TITLE_FLAG_SELECT_COPY_PATH:
                titleStr = mContext.getString(R.string.pastepage_title_chooseposition);
                break;
            case TITLE_FLAG_SELECT_MOVE_PATH:
                titleStr = mContext.getString(R.string.movepage_title_chooseposition);
                break;

        }
        mCurTitleStr = titleStr;
        return titleStr;
    }
}
