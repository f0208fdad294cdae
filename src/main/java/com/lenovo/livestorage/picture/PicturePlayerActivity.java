/*
 * Full-screen viewer that pages through remote pictures passed in by the launching intent. It
 * offers a slideshow, delete, download, a details dialog and a panel for tagging the shown picture
 * with scenes. onCreate builds the scene panel before UIManager, because UIManager's pager setup
 * calls loadScene, and then re-initialises the shared ImageLoader with a custom downloader and
 * client headers. mCurIndex is the shared cursor that page swipes, the slideshow handler, delete
 * and the scene panel all read or move. Each page loads a thumbnail and then the full picture.
 * Scene edits are sent to the server when the panel closes, and an accepted change triggers a
 * broadcast when the activity is destroyed.
 */
package com.lenovo.livestorage.picture;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.AllFileActivity;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.music.MusicServiceManager;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.request.three.SetPictureSceneRequest;
import com.lenovo.livestorage.util.CommonUtil;
import com.lenovo.livestorage.util.FileHelper;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.util.MediaUtils;
import com.lenovo.livestorage.util.MyConstants;
import com.lenovo.livestorage.util.NetUtils;
import com.lenovo.livestorage.utils.ClientInfosHelper;
import com.lenovo.livestorage.utils.CustomImageDownaloder;
import com.lenovo.livestorage.utils.FileOperationHelper;
import com.lenovo.livestorage.utils.PictureUtils;
import com.lenovo.livestorage.utils.ScreenUtils;
import com.lenovo.livestorage.view.PopMenu;
import com.lenovo.livestorage.view.SceneFilterItem;
import com.lenovo.livestorage.view.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements FileOperationHelper.IOperationProgressListener so the activity can be handed to
 * FileOperationHelper for delete and download; every callback of that listener below is empty, so
 * nothing here reacts to their progress or errors.
 */
public class PicturePlayerActivity extends Activity implements FileOperationHelper.IOperationProgressListener {

    private static final String TAG = "PicActivity";

    /**
     * Broadcast from onDestroy, and only when at least one scene change was accepted by the server
     * during this visit.
     */
    public static final String ACTION_PCITURE_SCENE_HAS_CHANGE = "action.picture.scene.has.change";

    /**
     * Intent extras read by initData: the index of the first picture to show (default 0) and a
     * parcelable ArrayList of FileInfo.
     */
    public static final String KEY_PLAY_INDEX = "player_index";
    public static final String KEY_ITEMLIST = "player_itemlist";

    /**
     * Mutable working list: the delete action removes entries from it in place, and the pager
     * adapter reads its size on every rebuild.
     */
    private ArrayList<FileInfo> mFileInfos;
    /**
     * Shared cursor into mFileInfos; written by onPageSelected, the slideshow handler and delete,
     * and read by the title bar actions and the scene panel.
     */
    private int mCurIndex;
    private ImageLoader mImageLoader;
    private UIManager mUIManager;
    /**
     * Set only after a successful SetPictureSceneRequest; decides whether onDestroy sends
     * ACTION_PCITURE_SCENE_HAS_CHANGE.
     */
    private boolean changeScene = false;

    /**
     * Client id, session and token handed to the image downloader as its extra object on every
     * display call through extraForDownloader.
     */
    private Map<String, String> headers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status flag is added before super.onCreate and setContentView so the
        // first layout already extends under the status bar; the title bar padding in UIManager
        // compensates for that.
        if (CommonUtil.isVersionUpKK()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        setFullScreen();
        setContentView(R.layout.picture_player_layout);

        // Order matters: initData fills mFileInfos and mCurIndex, initSceneView creates mViews and
        // the scene icons, and only then initView builds UIManager, whose updateViewPager calls
        // loadScene on those views.
        initData();
        initSceneView();
        initView();
        headers = new HashMap<>();
        headers.put("x-Client-Id", LiveStorageApplication.getInstance().getClientId());
        headers.put("x-Client-Session", LiveStorageApplication.getInstance().getLoginedSession());
        headers.put("x-Client-Token", LiveStorageApplication.getInstance().getLoadToken());
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new CustomImageDownaloder(this))
                .build();
        // ImageLoader.getInstance() returns the library singleton, the same object UIManager
        // already stored. Because an already configured ImageLoader ignores a second init, it is
        // destroyed first so the CustomImageDownaloder configuration takes effect.
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.destroy();
        mImageLoader.init(configuration);
    }

    private void initData() {
        Intent it = getIntent();
        if (it != null) {
            // Falls back to index 0 when the extra is missing; the index is not range-checked
            // here, so callers must pass one inside the list.
            mCurIndex = it.getIntExtra(KEY_PLAY_INDEX, 0);
            Bundle bun = it.getExtras();
            if(bun != null) {
                if(bun.containsKey(KEY_ITEMLIST)) {
                    mFileInfos = bun.getParcelableArrayList(KEY_ITEMLIST);
                }
            }
            // mFileInfos stays null when the bundle lacks KEY_ITEMLIST; only the log is guarded,
            // and UIManager's setup reads the list directly.
            if (mFileInfos != null) {
                LogUtil.d(TAG, "fileInfos = " + mFileInfos.size() + " mCurIndex=" + mCurIndex);
            }
        }
    }

    private void initView() {
        mUIManager = new UIManager();
    }

    /**
     * Full screen is applied only when CommonUtil.isVersionUpKK() returns true, matching the
     * translucent status handling in onCreate.
     */
    private void setFullScreen() {
        if (CommonUtil.isVersionUpKK()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Undoes setFullScreen so the status bar shows while the title bar is visible. The fullscreen
     * bit is masked out of the current attributes and also cleared as a layout flag.
     */
    private void quitFullScreen() {
        if (CommonUtil.isVersionUpKK()) {
            final WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the floating music control while pictures are on screen; onStop shows it again.
        MusicServiceManager mm = MusicServiceManager.getInstence(this);
        mm.hideFloatView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MusicServiceManager mm = MusicServiceManager.getInstence(this);
        mm.showFloatView();
    }

    @Override
    protected void onDestroy() {
        // Stops the slideshow timer and drops any slide message already queued, so no page switch
        // runs against a destroyed activity.
        if (mUIManager != null) {
            mUIManager.stopAutoPlay();
            if (mUIManager.mHandler != null) {
                mUIManager.mHandler.removeMessages(0);
            }
        }
        mUIManager = null;
        if(changeScene){
            sendBroadcast(new Intent(ACTION_PCITURE_SCENE_HAS_CHANGE));
        }
        super.onDestroy();
    }

    /**
     * Owns the pager, title bar and slideshow, and handles the title bar buttons; it is created
     * once in onCreate and reads and writes the activity's mFileInfos and mCurIndex.
     */
    class UIManager implements ViewPager.OnPageChangeListener, View.OnClickListener {
        private static final int LOADING_PICTURE_COUNT = 1;
        private TextView mTitleTv;
        private ViewPager mViewPager;
        private TextView mNoDataTV;
        public View mLoadView;
        private Timer mTimer;
        private TouchViewPagerAdapter mPagerAdapter;
        /**
         * Slideshow interval in milliseconds, used both as the first delay and as the repeat
         * period.
         */
        private static final int AUTOPLAY_DURATION = 3000;
        public boolean mIsScalBitmap = false;
        public Bitmap recycleBitmap;
        private View mTitleBar;

        private String[] mMenuItems;
        /**
         * Status bar height in pixels, added once to the title bar height and top padding.
         */
        private int mStatusHeight;

        /**
         * The slideshow timer runs on its own thread. It only posts message 0. mCurIndex advances
         * and the page switch happens here on the main thread, without animation.
         */
        public Handler mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (mViewPager != null && mFileInfos != null) {
                    int dataCount = mFileInfos.size();
                    int index;
                    // Wraps to the first picture after the last, e.g. with 5 pictures index 4
                    // becomes 0 and index 2 becomes 3; with a single picture the index stays 0.
                    if (mCurIndex + 1 >= dataCount) {
                        index = mCurIndex = 0;
                    } else {
                        index = ++mCurIndex;
                    }
                    LogUtil.d(TAG, "auto mCurIndex = " + mCurIndex + " index=" + index + " dataCount=" + dataCount);
                    // When the index changes, ViewPager calls onPageSelected, which also updates
                    // the title and the scene panel.
                    mViewPager.setCurrentItem(mCurIndex, false);
                }
            }
        };

        public UIManager() {
            initView();
        }

        private void initView() {
            View v = findViewById(R.id.pictureplayer_container);
            v.setOnClickListener(new MOnClickListener());
            mTitleBar = findViewById(R.id.picturepage_title_bar);
            // Under the translucent status bar the title bar would sit beneath the status icons,
            // so its height and top padding both grow by the status height. A new UIManager always
            // starts at 0, so this runs once per instance.
            if (CommonUtil.isVersionUpKK()) {
                if (mStatusHeight == 0) {
                    mStatusHeight = ScreenUtils.getStatusHeight(PicturePlayerActivity.this);
                    RelativeLayout.LayoutParams mTitleBarParams =
                            (RelativeLayout.LayoutParams) mTitleBar.getLayoutParams();
                    mTitleBarParams.height += mStatusHeight;
                    mTitleBar.setLayoutParams(mTitleBarParams);
                    mTitleBar.setPadding(mTitleBar.getPaddingLeft(), mTitleBar.getPaddingTop() + mStatusHeight,
                            mTitleBar.getPaddingRight(), mTitleBar.getPaddingBottom());
                }
            }
            // Starts hidden to match the full-screen start; MOnClickListener toggles it.
            mTitleBar.setVisibility(View.INVISIBLE);

            View backBtn = findViewById(R.id.title_back_btn);
            mTitleTv = (TextView) findViewById(R.id.title_name);
            // Requires a non-null list with a valid mCurIndex; an empty or missing list would fail
            // here before showNoDataTV is reached.
            setTitle(mFileInfos.get(mCurIndex).fileName);
            View deletaBtn = findViewById(R.id.title_delete_btn);
            View downBtn = findViewById(R.id.title_download_btn);
            View moreBtn = findViewById(R.id.title_more_btn);
            backBtn.setOnClickListener(this);
            deletaBtn.setOnClickListener(this);
            downBtn.setOnClickListener(this);
            moreBtn.setOnClickListener(this);
            // The order of these entries is the position switched on in the PopMenu listener: 0
            // slideshow, 1 details, 2 open the containing folder.
            mMenuItems = new String[]{
                    getString(R.string.picturepage_menu_slideplay),
                    getString(R.string.picturepage_menu_detals),
                    getString(R.string.recentpage_open_file_directory)
            };

            mViewPager = (ViewPager) findViewById(R.id.pic_viewpager);
            mViewPager.setOnClickListener(new MOnClickListener());
            mLoadView = findViewById(R.id.show_load_progress);
            mNoDataTV = (TextView) findViewById(R.id.pictureplayer_no_data);

            mImageLoader = ImageLoader.getInstance();
            updateViewPager();
            // With no pictures, the pager is hidden and the empty-state text is shown instead.
            showNoDataTV(mFileInfos == null || mFileInfos.size() <= 0);
        }

        /**
         * Also used after a delete to rebuild every page, because a fresh adapter is created on
         * each call instead of notifying the old one.
         */
        private void updateViewPager() {
            mPagerAdapter = new TouchViewPagerAdapter();
            // Keeps one page on each side of the current one alive, so at most three pages hold
            // image views at a time.
            mViewPager.setOffscreenPageLimit(1);
            mViewPager.setAdapter(mPagerAdapter);
            mViewPager.setOnPageChangeListener(this);
            mViewPager.setCurrentItem(mCurIndex);
            // Selecting index 0 on a pager already at 0 fires no onPageSelected, so the first
            // picture's scenes are loaded here explicitly; other indices get them through
            // onPageSelected.
            if (mCurIndex == 0&&mFileInfos.size()>0) {
                loadScene(mFileInfos.get(0));
            }
        }

        public void setTitle(String title) {
            if (mTitleTv != null) {
                mTitleTv.setText(title);
            }
        }

        public void showNoDataTV(boolean bShow) {
            if (mNoDataTV != null && mViewPager != null) {
                // The pager becomes INVISIBLE rather than GONE, so it keeps its layout space,
                // while the empty-state text is removed entirely when not shown.
                mViewPager.setVisibility(bShow ? View.INVISIBLE : View.VISIBLE);
                mNoDataTV.setVisibility(bShow ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Depends on mLoadView having been found in initView; calling it earlier would fail.
         */
        public void showProgress(boolean bShow) {
            if (bShow) {
                this.mLoadView.setVisibility(View.VISIBLE);
            } else {
                this.mLoadView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionPixels) {

        }

        /**
         * Keeps mCurIndex, the title and the scene panel in step with whichever page became
         * current by swipe or by the slideshow.
         */
        @Override
        public void onPageSelected(int position) {
            mCurIndex = position;
            final FileInfo f = mFileInfos.get(position);
            if (f != null) {
                setTitle(f.fileName);
                loadScene(f);
            }
        }

        // Shows the thumbnail first, then loads the full picture on top of it.
        private void displayPicAndTitle(final int position, final TouchImageView picIV) {
            // Builds both the full-file URL and the thumbnail URL from the same FileInfo, each
            // encoded and then combined with uploadTime by MediaUtils.wrapUrl.
            final FileInfo itemInfo = mFileInfos.get(position);
            LogUtil.d(TAG, "++++++fileInfo = " + itemInfo);
            String encodeUrl = null;
            String encodeThumbUrl = null;
            if (itemInfo != null) {
                String fileUrl = NetUtils.getRecentFileInfoFileUrl(itemInfo.filePath);
                encodeUrl = FormatUtil.encodeXUtilsUrl(fileUrl);
                String fileThumbUrl = NetUtils.getRecentFileInfothumbnailUrl(itemInfo.thumbnailUrl);
                encodeThumbUrl = FormatUtil.encodeXUtilsUrl(fileThumbUrl);
            }
            final String url = MediaUtils.wrapUrl(encodeUrl, itemInfo.uploadTime);
            LogUtil.d(TAG, "++++++displayImageView ---position=" + position + " curSelectPos=" + mViewPager.getCurrentItem() + " ; fileName=" + itemInfo.fileName
                    + "; fileurl = " + url + " ; fileThumbUrl = " + encodeThumbUrl + " ; filePath=" + encodeUrl);

            // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, so a 4000×3000 picture
            // needs 24,000,000 bytes instead of 48,000,000. IN_SAMPLE_POWER_OF_2 further
            // downsamples by powers of two toward the view size.
            DisplayImageOptions getlocaloptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .extraForDownloader(headers)
                    .build();
            LiveStorageApplication app = LiveStorageApplication.getInstance();
            // Every outcome of the thumbnail load (failed, complete or cancelled) chains into the
            // full picture load, so the full picture is always requested once the thumbnail
            // attempt finishes.
            mImageLoader.displayImage(MediaUtils.wrapUrl(encodeThumbUrl, itemInfo.uploadTime), picIV, getlocaloptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (failReason != null) {
                        LogUtil.d(TAG, "position=" + position +";  load thumb -- onLoadingFailed failReason : " + failReason.getType());
                    }
                    // Without a thumbnail there is no placeholder, so the full load starts with a
                    // null drawable.
                    displayImageView(url, picIV, null);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    LogUtil.d(TAG, "Loading thumb Complete position=" + position +";  load thumb -- onLoadingComplete loadedImage=" + loadedImage + " view=" + view + " ; view instanceof TouchImageView ? " + (view instanceof TouchImageView));
                    if (view instanceof TouchImageView) {
                        ((TouchImageView) view).setImageBitmap(loadedImage);
                    }
                    // The thumbnail bitmap becomes the placeholder for the full load, so the page
                    // keeps showing it while the full picture downloads or if that download fails.
                    Drawable drawable = new BitmapDrawable(getResources(), loadedImage);
                    displayImageView(url, picIV, drawable);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    LogUtil.d(TAG, "position=" + position +";  load thumb -- onLoadingCancelled");
                    displayImageView(url, picIV, null);
                }
            });
        }

        /**
         * Loads the full picture into iv. d serves as the loading, failure and empty-URI image, so
         * passing the thumbnail keeps it on screen in all three cases.
         */
        private void displayImageView(String u, final ImageView iv, Drawable d) {
            LiveStorageApplication app = LiveStorageApplication.getInstance();
            DisplayImageOptions getlocaloptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnFail(d)
                    .showImageForEmptyUri(d)
                    .showImageOnLoading(d)
                    .considerExifParams(true)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .extraForDownloader(headers)
                    .build();
            mImageLoader.displayImage(u, iv, getlocaloptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (failReason != null) {
                        LogUtil.d(TAG, " load file -- onLoadingFailed failReason : " + failReason.getType());
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    LogUtil.d(TAG, " load file Complete -- onLoadingComplete loadedImage=" + loadedImage + " view=" + view + " ; view instanceof TouchImageView ? " + (view instanceof TouchImageView) + " imageUri=" + imageUri);
                    // The loaded bitmap is also set explicitly on the TouchImageView once loading
                    // completes.
                    if (view instanceof TouchImageView) {
                        ((TouchImageView) view).setImageBitmap(loadedImage);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    LogUtil.d(TAG, " load file -- onLoadingCancelled");
                }
            });
        }

        /**
         * Does nothing when the pager or list is missing; otherwise it replaces any running timer
         * so only one slideshow ticks at a time.
         */
        public void autoPlayer() {
            if (mViewPager == null || mFileInfos == null) {
                return;
            }
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            mTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask.run executes on the timer's own thread, so it only posts message 0
                    // and leaves the page change to mHandler on the main thread.
                    mHandler.sendEmptyMessage(0);
                }
            };
            // The first slide change comes 3000 ms after starting, then every 3000 ms until
            // stopAutoPlay cancels the timer.
            mTimer.schedule(task, AUTOPLAY_DURATION, AUTOPLAY_DURATION);
        }

        /**
         * Cancelling the timer stops new ticks, but a message already posted to mHandler stays
         * queued; onDestroy removes it separately.
         */
        public void stopAutoPlay() {
            if (this.mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }

        @Override
        public void onClick(View v) {
            int clickId = v.getId();
            switch (clickId) {
                case R.id.title_back_btn:
                    finish();
                    break;
                case R.id.title_delete_btn: {
                    final FileOperationHelper helper = new FileOperationHelper(PicturePlayerActivity.this, PicturePlayerActivity.this);
                    // The item is captured at click time, so the dialog deletes the picture that
                    // was shown when the button was pressed.
                    final ArrayList<FileInfo> files = new ArrayList<FileInfo>();
                    files.add(mFileInfos.get(mCurIndex));
                    LiveStorageAlertDialog dialog = new LiveStorageAlertDialog.Builder(PicturePlayerActivity.this)
                            .setTitle(R.string.dialog_deletefile_title)
                            .setMessage(R.string.dialog_deletefile_message)
                            .setPositiveButton(R.string.common_button_delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (mUIManager.mViewPager != null && mFileInfos != null) {
                                        // Removes the current entry locally before the server
                                        // delete. Example: with 3 pictures and index 2 deleted, 2
                                        // remain, 2 is not below 2, so the index resets to 0 and
                                        // the pager is rebuilt.
                                        mFileInfos.remove(mCurIndex);
                                        int dateCount = mFileInfos.size();
                                        if (dateCount > 0) {
                                            if (!(mCurIndex < mFileInfos.size())) {
                                                mCurIndex = 0;
                                            }
                                            if (mUIManager != null) {
                                                mUIManager.updateViewPager();
                                            }
                                        } else {
                                            mUIManager.showNoDataTV(true);
                                        }
                                        // The server delete uses the one-item list captured before
                                        // the dialog opened, not the modified mFileInfos.
                                        helper.startDelete(files);
                                        // The activity closes whenever the index ends at 0 after a
                                        // delete, which covers deleting the first picture,
                                        // wrapping from the last one and emptying the list.
                                        if (mCurIndex == 0) {
                                            finish();
                                        }
                                    }
                                }
                            }).setNegativeButton(R.string.common_button_cancel, null).create();
                    dialog.show();
                }
                break;
                case R.id.title_download_btn: {
                    final FileOperationHelper helper = new FileOperationHelper(PicturePlayerActivity.this, PicturePlayerActivity.this);
                    final ArrayList<FileInfo> files = new ArrayList<FileInfo>();
                    files.add(mFileInfos.get(mCurIndex));
                    // Downloads only the picture currently shown; the download callbacks on this
                    // activity are empty, so nothing on this screen changes when it ends.
                    helper.loadDown(files);

                }
                break;
                case R.id.title_more_btn: {
                    PopMenu mPopMenu = new PopMenu(PicturePlayerActivity.this, new PopMenu.MenuListener() {
                        @Override
                        public void onSelectedMenuItem(int position) {
                            switch (position) {
                                case 0:
                                    // Starting the slideshow first hides the title bar and returns
                                    // to full screen, the same state a tap produces when the bar
                                    // is visible.
                                    if (mTitleBar != null) {
                                        boolean isShowing = mTitleBar.getVisibility() == View.VISIBLE;
                                        LogUtil.d(TAG, " onSelectedMenuItem onclick mTitleBar.isShowing() ? " + isShowing);
                                        if (isShowing) {
                                            setFullScreen();
                                            mTitleBar.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                    //开始轮播
                                    mUIManager.autoPlayer();
                                    break;
                                case 1: {
                                    final FileInfo f = mFileInfos.get(mCurIndex);
                                    if (f != null) {
                                        // LinkedHashMap keeps insertion order, so the detail rows
                                        // follow the order of the put calls.
                                        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                                        map.put(getString(R.string.dialog_details_name), f.fileName);
                                        map.put(getString(R.string.dialog_details_create_time), FormatUtil.getDateString(f.createTime, FormatUtil.DATE_FORMAT_STR1));
                                        String type = FormatUtil.getFileSuffix(f.fileName);
                                        map.put(getString(R.string.dialog_details_type), type);
                                        String fileSize = String.valueOf(Formatter.formatFileSize(
                                                PicturePlayerActivity.this, f.size));
                                        map.put(getString(R.string.dialog_details_size), fileSize);
                                        // The frame string has its x replaced by *, e.g. 1920x1080
                                        // becomes 1920*1080; an empty or null frame shows the
                                        // unknown-value string.
                                        String dimension = TextUtils.isEmpty(f.frame) ? getString(R.string.common_unknown) : f.frame.replace("x", "*");
                                        map.put(getString(R.string.dialog_details_dimension), dimension);
                                        ClientInfosHelper ch = ClientInfosHelper.getInstance();
                                        // The path shown in details comes from
                                        // ClientInfosHelper.getShowPath, not the raw server
                                        // filePath.
                                        String showPath = ch.getShowPath(f.filePath);
                                        map.put(getString(R.string.dialog_details_path), showPath);
                                        LiveStorageAlertDialog alertDialog = new LiveStorageAlertDialog.Builder(PicturePlayerActivity.this)
                                                .setTitle(R.string.dialog_details_title).setFileDetailView(map)
                                                .setPositiveButton(R.string.common_button_confirm, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                }).create();
                                        alertDialog.show();
                                    }
                                }
                                break;
                                case 2: {
                                    FileInfo mCurrSelectInfo = mFileInfos.get(mCurIndex);
                                    if (mCurrSelectInfo != null) {
                                        // Opens the file browser on the folder that contains the
                                        // current picture.
                                        String parentFilePath = FileHelper.getParentFilePath(mCurrSelectInfo.filePath);
                                        LogUtil.d(TAG, "parentFilePath = " + parentFilePath);
                                        AllFileActivity.startAllFileActivity(PicturePlayerActivity.this, parentFilePath);
                                    }
                                }
                                break;
                            }
                        }
                    });
                    // Items are cleared and re-added on every open, using the menu texts resolved
                    // once in initView.
                    mPopMenu.clearItems();
                    mPopMenu.addItems(mMenuItems);
                    mPopMenu.showAsDropDown(v);
                }
                break;

                default:
                    break;
            }
        }

        /**
         * Tap handler shared by the container, the pager and every page image: any tap stops the
         * slideshow and toggles the title bar together with full screen.
         */
        class MOnClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                if (mUIManager != null) {
                    mUIManager.stopAutoPlay();
                }
                if (mTitleBar != null) {
                    boolean isShowing = mTitleBar.getVisibility() == View.VISIBLE;
                    LogUtil.d(TAG, "onclick mTitleBar.isShowing() ? " + isShowing);
                    if (isShowing) {
                        // Hiding the bar restores full screen; showing it calls quitFullScreen so
                        // the status bar appears above the bar's padded area.
                        setFullScreen();
                        mTitleBar.setVisibility(View.INVISIBLE);
                    } else {
                        quitFullScreen();//退出全屏 即显示状态栏
                        mTitleBar.setVisibility(View.VISIBLE);
                    }
                }
            }

        }

        /**
         * Creates one TouchImageView per picture; pages are not reused, and each new page starts
         * its own thumbnail-then-full load.
         */
        class TouchViewPagerAdapter extends PagerAdapter {

            @Override
            public int getCount() {
                // A missing list yields zero pages instead of failing.
                return mFileInfos != null ? mFileInfos.size() : 0;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page view is itself the key object returned from instantiateItem.
                return view == object;
            }

            @Override
            public View instantiateItem(ViewGroup container, int position) {
                LogUtil.d(TAG, "------------instantiateItem" + "  position=" + position + " mViewPager.getCurrentItem()=" + mViewPager.getCurrentItem());
                TouchImageView iv = new TouchImageView(PicturePlayerActivity.this);
                iv.setOnClickListener(new MOnClickListener());

                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The position tag is only read back for the destroyItem log.
                iv.setTag(position);

                container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The view is added to the container before loading starts, so the loader targets
                // a view already in the pager.
                displayPicAndTitle(position, iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                LogUtil.d(TAG, "destroyItem -- position=" + position + " tag=" + ((View) object).getTag());
                if (object instanceof TouchImageView) {
                    // Cancels any pending display for the removed page, so a late thumbnail or
                    // full image does not land in a view that has left the pager.
                    mImageLoader.cancelDisplayTask((TouchImageView) object);
                }
                container.removeView((View) object);
            }

        }

    }

    /**
     * Scene badge in the toolbar; sceneAdd is the extra marker shown when the picture has more
     * than one scene.
     */
    private ImageView sceneIv;
    private ImageView sceneAdd;
    private SceneFilterItem mPeople;
    private SceneFilterItem mChild;
    private SceneFilterItem mGroup;
    private SceneFilterItem mSeaside;
    private SceneFilterItem mMount;
    private SceneFilterItem mCityNight;
    private SceneFilterItem mFood;
    private SceneFilterItem mPlant;
    private SceneFilterItem mCar;
    private SceneFilterItem mPet;
    private SceneFilterItem mWeeding;
    /**
     * sceneSelect opens the scene panel and sceneLayout is the panel itself; clicks on either call
     * handleSetPic, which toggles it.
     */
    private View sceneSelect;
    private View sceneLayout;

    /**
     * Required by FileOperationHelper.IOperationProgressListener; delete and download results are
     * not handled on this screen.
     */
    @Override
    public void onRequestFinish(RequestBase request) {

    }

    @Override
    public void onRequestError(RequestBase request) {

    }

    @Override
    public void onDownLoadFinish(FileInfo f, String targetDir) {

    }

    @Override
    public void onDownLoadError() {

    }

    /**
     * Must run before UIManager is created, since loadScene and setSceneIcon use mViews, sceneIv
     * and sceneAdd.
     */
    private void initSceneView() {
        sceneLayout = findViewById(R.id.scene_layout);
        sceneLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleSetPic();

            }
        });
        sceneSelect = findViewById(R.id.scene_select);
		// The scene button is hidden unless MyConstants.SHOW_PRIVATE is set, though its listener
		// is still attached.
		if(!MyConstants.SHOW_PRIVATE){
			sceneSelect.setVisibility(View.GONE);
		}
        sceneSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleSetPic();
            }
        });
        sceneIv = (ImageView) findViewById(R.id.scene_select_iv);
        sceneAdd = (ImageView) findViewById(R.id.scene_select_add);
        mViews = new ArrayList<SceneFilterItem>();
        mPeople = (SceneFilterItem) findViewById(R.id.scene_people);
        // Each view's tag is the scene name stored in mSceneFilter, matched in setSelect and
        // passed to PictureUtils; these strings must stay consistent with PictureUtils.
        mPeople.setTag("People");
        mViews.add(mPeople);
        mChild = (SceneFilterItem) findViewById(R.id.scene_child);
        mChild.setTag("Children");
        mViews.add(mChild);
        mGroup = (SceneFilterItem) findViewById(R.id.scene_together);
        mGroup.setTag("Peoples");
        mViews.add(mGroup);
        mSeaside = (SceneFilterItem) findViewById(R.id.scene_sea);
        mSeaside.setTag("Waterfront");
        mViews.add(mSeaside);
        mMount = (SceneFilterItem) findViewById(R.id.scene_mount);
        mMount.setTag("Mountain");
        mViews.add(mMount);
        mCityNight = (SceneFilterItem) findViewById(R.id.scene_citynight);
        mCityNight.setTag("CityNight");
        mViews.add(mCityNight);
        mFood = (SceneFilterItem) findViewById(R.id.scene_food);
        mFood.setTag("Food");
        mViews.add(mFood);
        mPlant = (SceneFilterItem) findViewById(R.id.scene_plant);
        mPlant.setTag("Plant");
        mViews.add(mPlant);
        mCar = (SceneFilterItem) findViewById(R.id.scene_car);
        mCar.setTag("Car");
        mViews.add(mCar);
        mPet = (SceneFilterItem) findViewById(R.id.scene_pet);
        mPet.setTag("Pet");
        mViews.add(mPet);
        mWeeding = (SceneFilterItem) findViewById(R.id.scene_wedding);
        mWeeding.setTag("Wedding");
        mViews.add(mWeeding);
        // Every scene item shares one listener that toggles its membership in mSceneFilter.
        for (View v : mViews) {
            v.setOnClickListener(mSceneItemClickListener);
        }
    }

    private View.OnClickListener mSceneItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.isSelected()) {
                v.setSelected(false);
                // Removes the first matching entry; the contains check below keeps names unique,
                // so at most one entry exists.
                mSceneFilter.remove(String.valueOf(v.getTag()));
            } else {
                v.setSelected(true);
                final String s = String.valueOf(v.getTag());
                if (!mSceneFilter.contains(s)) {
                    mSceneFilter.add(s);
                }
            }
            // true shows the most recently added scene on the badge, so the icon follows the
            // user's last pick.
            setSceneIcon(true);
        }
    };

    /**
     * The same control opens and closes the scene panel. Closing it sends a request only when the
     * computed scene type differs from the picture's stored scenes.
     */
    private void handleSetPic() {
        // The scene value is derived from the current selection list by PictureUtils, and is
        // compared with the stored value only when the panel closes.
        final int scene = PictureUtils.getTypeByFilterList(mSceneFilter);
        if (sceneLayout.getVisibility() == View.VISIBLE) {
            sceneLayout.setVisibility(View.GONE);
            // fileInfo is captured when the panel closes, so the success callback updates the
            // right picture even if the user has swiped since.
            final FileInfo fileInfo = mFileInfos.get(mCurIndex);
            if (scene != fileInfo.fileScenes) {
                SetPictureSceneRequest req = new SetPictureSceneRequest(new SetPictureSceneRequest.onSetPictureSceneListener() {
                    @Override
                    public void onRequestError(RequestBase request) {
                        LogUtil.i(TAG, "SetPictureSceneRequest - onRequestError " + request.errorString);
                    }

                    @Override
                    public void onSetPictureScene(SetPictureSceneRequest req) {
                        LogUtil.i(TAG, "SetPictureSceneRequest - onSetPictureScene " + req.reqResult);
                        // Only a result of 0 updates the local scene value and marks the change
                        // for the broadcast; on error the local value is left as it was.
                        if (req.reqResult == 0) {
                            fileInfo.fileScenes = scene;
                            changeScene = true;
                        }
                    }
                });
                // The file id is sent as a string built by concatenation.
                req.reqFileId = "" + fileInfo.id;
                req.reqPictureScene = scene;
                LiveStorageApplication.getInstance().sendRequest(req);
            }
        } else {
            sceneLayout.setVisibility(View.VISIBLE);
        }
    }

    private List<SceneFilterItem> mViews;
    /**
     * Working scene selection for the current picture; loadScene replaces it on every page change
     * and mSceneItemClickListener edits it.
     */
    private List<String> mSceneFilter = new ArrayList<String>();

    /**
     * Resets the panel to the picture's stored scenes, discarding any unsent selection; a null
     * FileInfo leaves the panel unchanged.
     */
    private void loadScene(FileInfo f) {
        if (f != null) {
            int type = f.fileScenes;
            mSceneFilter.clear();
            mSceneFilter.addAll(PictureUtils.getSceneFilter(type));
            setSceneIcon(false);
            setSelect(mSceneFilter);
        }
    }

    /**
     * With no scenes the badge uses PictureUtils' resource for an empty name. Otherwise it shows
     * the first entry, or the last one when last is true; e.g. for [People, Food] that is People
     * or Food, and sceneAdd is visible because there are 2 entries.
     */
    private void setSceneIcon(boolean last) {
        if (mSceneFilter.size() == 0) {
            sceneIv.setBackgroundResource(PictureUtils.getBackgroundReId(""));
            sceneAdd.setVisibility(View.GONE);
        } else {
            int index = 0;
            if(last){
                index = mSceneFilter.size() - 1;
            }
            sceneIv.setBackgroundResource(PictureUtils
                    .getBackgroundReId(mSceneFilter.get(index)));
            sceneAdd.setVisibility(mSceneFilter.size() > 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The parameter shadows the field; every item is cleared and then each name marks the first
     * view with an equal tag, and names with no matching view are ignored.
     */
    private void setSelect(List<String> mSceneFilter) {
        clearSelect();
        for(String s:mSceneFilter){
            for(View view:mViews){
                if(String.valueOf(view.getTag()).equals(s)){
                    view.setSelected(true);
                    break;
                }
            }
        }
    }
    
    private void clearSelect(){
        for(View view:mViews){
            view.setSelected(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bKeyDown = false;
        // Back while the scene panel is open closes it without sending a request and restores the
        // stored scenes; the event is consumed so the activity stays open.
        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(sceneLayout.getVisibility() == View.VISIBLE) {
                loadScene(mFileInfos.get(mCurIndex));
                sceneLayout.setVisibility(View.GONE);
                bKeyDown = true;
            } else {
                bKeyDown = super.onKeyDown(keyCode, event);
            }
        } else {
            bKeyDown = super.onKeyDown(keyCode, event);
        }
        return bKeyDown;
    }

    /**
     * Required by the listener interface; file changes are not handled here.
     */
    @Override
    public void onFileChanged(String filePath) {
        
    }
}
