/*
 * Shows one media category from a remote storage server (pictures, music, video or documents) as a
 * list of groups, and loads each group's files page by page. getGroupInfos asks the server for the
 * group summaries. bindGroupData passes them to an adapter that the subclass builds, and that
 * adapter calls back through mAdapterToFragmentListener to fetch file pages with
 * getserverFileInfos. For ImageFragment only, a scene filter picked in a filter view or by speech
 * recognition is saved in shared preferences and sent as a scene mask with each request.
 * Multi-select mode shows a bottom action bar that hands its work to FileOperationHelper. Finished
 * operations and server change notifications schedule reloads through handlers, so several
 * triggers share one reload path.
 */
package com.lenovo.livestorage.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.AllFileActivity;
import com.lenovo.livestorage.adapter.BaseContentAdapter;
import com.lenovo.livestorage.adapter.ImageAdapter;
import com.lenovo.livestorage.bean.SpeechScene;
import com.lenovo.livestorage.db.dao.UnreadFileDao;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.dialog.LiveStorageProgressDialog;
import com.lenovo.livestorage.dialog.SpeechDialog;
import com.lenovo.livestorage.login.LoginService;
import com.lenovo.livestorage.server.LiveStorageServer;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.GroupInfo;
import com.lenovo.livestorage.server.bean.UnreadFileInfo;
import com.lenovo.livestorage.server.notify.ClientBackupInfoChangeNotify;
import com.lenovo.livestorage.server.request.GetFileCountInGroupRequest;
import com.lenovo.livestorage.server.request.GetGroupInfoRequest;
import com.lenovo.livestorage.server.request.GetServerFileOnCategoryRequest;
import com.lenovo.livestorage.server.request.GetSpecifiedDirDetailedRequest;
import com.lenovo.livestorage.server.request.ReNameFileRequest;
import com.lenovo.livestorage.server.utils.ByteUtil;
import com.lenovo.livestorage.util.FileHelper;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.util.MediaUtils;
import com.lenovo.livestorage.util.MyConstants;
import com.lenovo.livestorage.util.SharedPreferUtils;
import com.lenovo.livestorage.util.ToastUtils;
import com.lenovo.livestorage.utils.ClientInfosHelper;
import com.lenovo.livestorage.utils.FileOperationHelper;
import com.lenovo.livestorage.utils.PictureUtils;
import com.lenovo.livestorage.utils.SpeechPaser;
import com.lenovo.livestorage.view.SceneFilterView;
import com.lenovo.livestorage.view.SceneFilterView1;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.microsoft.bing.speech.SpeechClientStatus;
import com.microsoft.projectoxford.speechrecognition.ISpeechRecognitionServerEvents;
import com.microsoft.projectoxford.speechrecognition.MicrophoneRecognitionClient;
import com.microsoft.projectoxford.speechrecognition.RecognitionResult;
import com.microsoft.projectoxford.speechrecognition.SpeechRecognitionMode;
import com.microsoft.projectoxford.speechrecognition.SpeechRecognitionServiceFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Subclasses supply the file type, the sort menu and its flags, and the adapter. They can override
 * the package-private layout and list-view ids, which default to the audio layout. The class
 * itself does the server requests, the scene filtering, the progress dialog and the multi-select
 * actions.
 */
public abstract class BaseContentFragment extends BaseTitleBarFragment implements View.OnClickListener,
        TitleManager.TitleMenuListener, TitleManager.TitleMultiListener, FileOperationHelper.IOperationProgressListener,
        GetSpecifiedDirDetailedRequest.GetSpecifiedDirDetailedRequestListener, ISpeechRecognitionServerEvents {

    /**
     * The what-code for mDelayHandler; it is removed before each resend so at most one delayed
     * reload is pending.
     */
    private static final int MESSAGE_REFLAH = 123;
    private static final long REFRESH_PERIOD = 10000;

    private static final String TAG = "BaseContentFragment";
    /**
     * Null until the first non-empty group list reaches bindGroupData, so most callers check it
     * for null first.
     */
    public BaseContentAdapter mAdapter;
    /**
     * Gets the scene set that onFinalResponseReceived posts 3 seconds after recognition. It
     * updates the scene icon, saves the set as the preferred scene and reloads the groups;
     * onDestroy removes its pending messages.
     */
    Handler mRefreshGroup = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Set<String> set = (Set<String>) msg.obj;
            setSceneSelectBg(set);
            savePicScene(set);
            getGroupInfos();
        }
    };
    /**
     * The scene keys sent with the latest request, rebuilt each time a request is built; an empty
     * array means no filter, and setSence compares against it to skip resending the same filter.
     */
    String[] SCENE = {};
    public ListView mListView;
    /**
     * A value of -1 means the sort has not been read yet; setGroupInfoReqParams then loads it from
     * preferences with a default of 2.
     */
    int SORT_TYPE = -1;
    /**
     * The sort type of the latest group request, which onSelectedMenuItem uses to tell whether a
     * menu pick changed anything.
     */
    protected int mPreSortType = -1;
    /**
     * Set in onAttach from initFileType; it is also the media type of every group and file
     * request.
     */
    int FILE_TYPE = 1;
    private final static String TAG_GETDATA = "GetData";
    private final static String TAG_HANDLE_FILE = "HandleFile";
    /**
     * Both fields are filled by the adapter listener. A non-empty mAlbumDir is what makes
     * onResume, exitMulti and onBackPressed put mTitleStr back as the title.
     */
    private String mTitleStr;
    private String mAlbumDir;
    private SceneFilterView mSceneFilterViewA;
    private SceneFilterView1 mSceneFilterViewB;
    private FrameLayout mSceneSelect;
    private ImageView mSceneBtn;
    private ImageView mSceneVoiceBtn;
    private ImageView mSceneBtnAdd;
    private List<SpeechScene> speechSceneList;
    private ProgressDialog progressDialog;
    private TextView mNoDataTV;
    private View mNoDataLL;
    private ImageView mNoDataIV;
    private TextView mNoDataTV2;
    private TextView mSearchTextTip;

    /**
     * The scene chosen while an album is open. While it is non-null it overrides the saved scene
     * for file paging and for seeding the filter views; reloadScene clears it.
     */
    private Set<String> mAlbumScene;
    private View mConnectErrorLayout;
    /**
     * True while the adapter has asked for the progress dialog, so a successful file-page reply
     * leaves the dialog open; every hide of the dialog resets it.
     */
    private boolean isMultShowProgress;
    private boolean isRenamed;
    private long mServerTime;
    /**
     * Bottom padding added to the list in multi-select mode so the action bar does not cover the
     * last rows.
     */
    private int mHandleLayoutHeight;

    /**
     * Static and shared by every instance, so whichever constructor ran last sets COMEFROM_WHERE
     * for all of them.
     */
    public static int COMEFROM_HOME = 0;
    public static int COMEFROM_MYBACKUP = 1;
    static int COMEFROM_WHERE = COMEFROM_HOME;

    private RequestSessionBase mGetGroupInfoRequest;
    /**
     * Resets the shared origin to home, overwriting any value an earlier instance set.
     */
    public BaseContentFragment() {
        super();
        COMEFROM_WHERE = COMEFROM_HOME;
    }

    public BaseContentFragment(int comeFromWhere) {
        super();
        COMEFROM_WHERE = comeFromWhere;
    }

    /**
     * Runs the reload that onRequestFinish debounces after a file operation finishes.
     */
    private Handler mDelayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_REFLAH:
                    LogUtil.d(TAG_HANDLE_FILE, " TAG_HANDLE_FILE onRequestFinish Refreshing -- ");
                    getGroupInfos();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Switches between the list and the empty-state panel, and sets the hint texts. For
     * ImageFragment with results and a saved scene, the tip lists up to three scene labels joined
     * by '+'. For example {a,b,c,d} gives "a"+"b"+"c", the loop breaks at the fourth, and "..." is
     * appended because the set has more than three entries. Returns early while the views are not
     * yet inflated.
     */
    private void showNoDataView(boolean isShown) {
        if (mNoDataTV == null || mListView == null)
            return;
        Set<String> scene = SharedPreferUtils.getScene(mActivity, new HashSet<String>());
        if (!isShown && this instanceof ImageFragment) {
            String str = "";
            if (scene != null && scene.size() > 0) {

                mSearchTextTip.setVisibility(View.VISIBLE);
                int i = 0;
                for (String val : scene) {
                    // Empty scene keys are skipped and do not use up one of the three label slots.
                    if (val.isEmpty() || val.equals(""))
                        continue;
                    if (++i == 1) {
                        str += "<font color='#ff7200'>" + "\"" + getResources().getString(PictureUtils.getStringResourceID(val)) + "\"</font>";
                    } else if (i <= 3) {
                        str += "+<font color='#ff7200'>" + "\"" + getResources().getString(PictureUtils.getStringResourceID(val)) + "\"</font>";
                    } else {
                        break;
                    }
                }
                if (scene.size() > 3) {
                    str += "...";
                }
                // When every key was empty, no label was built, so the tip is hidden and the plain
                // no-result text is used instead.
                if (str.isEmpty()) {
                    mSearchTextTip.setVisibility(View.GONE);
                    mNoDataTV2.setText(getResources().getString(R.string.speech_search_noresult1) + " " +
                            getResources().getString(R.string.speech_search_noresult2));
                }

                Spanned spanned = Html.fromHtml(getResources().getString(R.string.speech_search_result, str));
                mSearchTextTip.setText(spanned);
            }
        } else if (this instanceof ImageFragment && scene.size() > 0) {
            mSearchTextTip.setVisibility(View.GONE);
            mNoDataTV2.setText(getResources().getString(R.string.speech_search_noresult1) +
                    getResources().getString(R.string.speech_search_noresult2));
            for (String s : scene) {
                if (s.equals("")) {
                    mNoDataTV2.setText(R.string.common_nodata);
                }
            }
        } else {
            mNoDataTV2.setText(R.string.common_nodata);
            mSearchTextTip.setVisibility(View.GONE);
        }
        // The panel and the list always get opposite visibilities.
        mNoDataLL.setVisibility(isShown ? View.VISIBLE : View.INVISIBLE);
        if (isShown) {
            // file type: 0 picture, 1 music, 2 video, 3 document
            switch (FILE_TYPE) {
                case 1:
                    mNoDataIV.setBackgroundResource(R.drawable.icon_nofile_music);
                    break;
                case 3:
                    mNoDataIV.setBackgroundResource(R.drawable.icon_nofile_doc);
                    break;
                case 2:
                    mNoDataIV.setBackgroundResource(R.drawable.icon_nofile_video);
                    break;
                case 0:
                    mNoDataIV.setBackgroundResource(R.drawable.icon_nofile_pic);
                    break;
            }
        }
        mListView.setVisibility(isShown ? View.INVISIBLE : View.VISIBLE);

    }

    /**
     * Showing the error layout also hides the list and the empty panel. Hiding it does not bring
     * them back; the next bindGroupData or showNoDataView does that. The scene button is hidden
     * while the error is up.
     */
    private void showConnectErrorView(boolean showConnectLayout) {
        if (mConnectErrorLayout == null || mListView == null)
            return;
        mConnectErrorLayout.setVisibility(showConnectLayout ? View.VISIBLE : View.INVISIBLE);
        if (showConnectLayout) {
            mListView.setVisibility(View.INVISIBLE);
            mNoDataLL.setVisibility(View.INVISIBLE);
        }
        if (mSceneSelect != null)
            mSceneSelect.setVisibility(showConnectLayout ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Gets message 0, posted 5 seconds after a relevant change notification, and decides then
     * whether to reload.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            needRefresh();
        }
    };
    /**
     * The OR of the change bits from server notifications since the last group request;
     * getGroupInfos resets it to 0.
     */
    private int mChangedType = 0;
    /**
     * File paths to mark as unread, keyed by path. It is filled from the database on the first
     * page of each file list and passed to the adapter; nothing in this class removes keys.
     */
    protected Map<String, Boolean> mUnreadFileId = new HashMap<String, Boolean>();
    private UnreadFileDao mUnreadFileDao;
    protected Activity mActivity;

    private boolean mNeedRefresh;// need refresh when resume
    /**
     * When false, the next setSence skips the same-scene check once and then sets it back to true.
     */
    private boolean shouldCheck = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.d("HomeActivity", "baseContentFragment onAttach");
        LogUtil.d(TAG, "onAttach");
        mActivity = activity;
        FILE_TYPE = initFileType();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("HomeActivity", "baseContentFragment onCreate");
        LogUtil.d(TAG, "onCreate");
        mNeedRefresh = false;
        getGroupInfos();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.d("HomeActivity", "baseContentFragment onCreateView");
        LogUtil.d(TAG, "onCreateView");
        View rootView = inflater.inflate(getLayoutViewResId(), container, false);
        initView(rootView);
        mUnreadFileDao = UnreadFileDao.getInstance(mActivity);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("HomeActivity", "baseContentfragment onResume() mactivity=" + (mActivity == null ? " null " : mActivity.getClass().getSimpleName()) + " getactivity() = " + (getActivity() == null ? " null " : getActivity().getClass().getSimpleName()));
        LogUtil.d(TAG, "base onResume this = " + this + " ; id=" + getId() + " class=" + (this.getClass()));
        LogUtil.d(TAG, "mNeedRefresh=" + mNeedRefresh);
        if (mNeedRefresh) {
            getGroupInfos();
            mNeedRefresh = false;
        }
        if (!TextUtils.isEmpty(mAlbumDir)) {
            mTitleManager.changeTitle(mTitleStr);
        }
    }

    /**
     * The progress dialog and response listeners are released first, and pending scene reloads are
     * removed. The saved scene is cleared so the filter does not outlast this fragment. Under mLock
     * the fragment is marked destroyed, so a pending recognition start does nothing, and the mic is
     * ended before its client is finalized and nulled.
     */
    @Override
    public void onDestroy() {
        LogUtil.d("HomeActivity", "baseContentFragment onDestory");
        LogUtil.d(TAG, "onDestroy");
        showProgress(false);
        getServer().removeResponseListener(GetGroupInfoRequest.RequestId);
        getServer().removeResponseListener(GetServerFileOnCategoryRequest.RequestId);
        mRefreshGroup.removeCallbacksAndMessages(null);
        savePicScene(null);
        mLock.lock();
        try {
            mRecoDestroyed = true;
            if (micClient != null) {
                releaseMicClient();
            }
        } finally {
            mLock.unlock();
        }
        super.onDestroy();
    }

    /** Ends the mic, finalizes the client and nulls the field; the caller holds mLock. */
    private void releaseMicClient() {
        micClient.endMicAndRecognition();
        try {
            micClient.finalize();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        micClient = null;
    }

    /**
     * The default layout; subclasses with another layout override this together with
     * getListViewResId.
     */
    int getLayoutViewResId() {
        return R.layout.audio_fragment;
    }

    int getListViewResId() {
        return R.id.audio_list;
    }

    @Override
    public void onPartialResponseReceived(String s) {
        LogUtil.d("speech", "onPartialResponseReceived()");
        mSpeechDialog.updateSpeechKeyword(s, speechSceneList);
    }

    @Override
    public void onFinalResponseReceived(RecognitionResult response) {
        LogUtil.d("speech", "onFinalResponseReceived");
        isSpeeing = false;
        if (micClient != null) micClient.endMicAndRecognition();
        String res = "";
        for (int i = 0; i < (response.Results).length; i++) {
            res += response.Results[i].DisplayText;
        }
        // Aliases are matched as plain substrings of this lowercased text, so their case in the
        // scene file matters.
        res = res.toLowerCase();
        String word = "";
        Set<String> scene = new HashSet<String>();
        for (SpeechScene sp : speechSceneList) {
            List<String> list = sp.alias;
            for (String mm : list) {
                if (res.contains(mm)) {
                    LogUtil.d("speech", "contains:" + mm);
                    if (word.isEmpty()) {
                        word = "<font color='#ff7200'>" + "\"" + getResources().getString(PictureUtils.getStringResourceID(sp.key)) + "\"</font>";
                    } else {
                        word += "+<font color='#ff7200'>" + "\"" + getResources().getString(PictureUtils.getStringResourceID(sp.key)) + "\"</font>";
                    }
                    if (!scene.contains(sp.key)) {
                        scene.add(sp.key);
                    }
                    // Only one alias per scene is counted, so a scene appears at most once in the
                    // label text.
                    break;
                }
            }
        }
        LogUtil.d("speech", "word:" + word);
        LogUtil.d("speech", "res:" + res);
        mSpeechDialog.speakingFinal(word, res);
        if (!scene.isEmpty()) {
            Message msg = new Message();
            msg.obj = scene;
            mRefreshGroup.sendMessageDelayed(msg, 3000);
        }
    }
    private void speechSetSence(Set<String> scene){
    }

    @Override
    public void onIntentReceived(String s) {
        LogUtil.d("speech", "onIntentReceived s:" + s);
    }

    @Override
    public void onError(int errorCode, String s) {
        mSpeechDialog.errNet(errorCode);
        isSpeechErr = true;
        isSpeeing = false;
        LogUtil.d("speech", "onError s:" + s + errorCode + " errcode :" + SpeechClientStatus.fromInt(errorCode));
    }

    @Override
    public void onAudioEvent(boolean b) {
        LogUtil.d("speech", "onAudioEvent.");
        if (b) {
            LogUtil.d("speech", "Please start speaking.");
            mSpeechDialog.startSpeaking();
        }
        if (!b && micClient != null){
            LogUtil.d("speech", "speeking edn");
            micClient.endMicAndRecognition();
            mSpeechDialog.errNet(0);
            isSpeechErr = true;
            isSpeeing = false;
        }
    }

    /**
     * Each call makes a new dialog and starts recognition at once. The dialog's button retries
     * recognition, and dismissing it stops the microphone.
     */
    private void startVoice() {
        mSpeechDialog = new SpeechDialog(getActivity() , "");
        mSpeechDialog.show();
        mSpeechDialog.setOnButtonClickListener(new SpeechDialog.onButtonClickListener() {
            @Override
            public void onClick(View view) {
                mSpeechDialog.startSpeaking();
                initializeRecoClient();
            }
        });
        mSpeechDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (micClient != null)
                    micClient.endMicAndRecognition();
            }
        });
        initializeRecoClient();
    }

    /**
     * True only for Chinese language with country CN. For example zh_CN gives true, while zh_TW or
     * en_US give false.
     */
    public boolean isZhCN() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        LogUtil.d("configuration", "language=" + language + " ;country=" + country);
        return language.endsWith("zh") && country.equals("CN");
    }

    private boolean isEng() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        return language.endsWith("en");
    }

    /**
     * Only two recognition locales are used: zh-cn for the Chinese (China) locale and en-us for
     * every other one.
     */
    private String getDefaultLocale() {
        return isZhCN() ? "zh-cn" : "en-us";
    }

    /**
     * Both keys come from string resources and go straight to the recognition client factory.
     */
    public String getPrimaryKey(){
        return  getString(R.string.primaryKey);
    }
    public String getSecondaryKey(){
        return  getString(R.string.secondaryKey);
    }
    /**
     * isSpeechErr makes the next start rebuild the client. isSpeeing blocks a second start while
     * one is running. mRecoDestroyed, set under mLock in onDestroy, stops a pending start from
     * making a client.
     */
    private boolean isSpeechErr = false;
    private boolean isSpeeing = false;
    private boolean mRecoDestroyed = false;

    /**
     * Synchronized, and the isSpeeing flag turns repeat calls into no-ops until a final result or
     * an error clears it. The client is started on a worker thread under mLock, which it shares
     * with onDestroy.
     */
    synchronized void initializeRecoClient() {
        LogUtil.d("speech", "initializeRecoClient.");
        mSpeechDialog.startLoading();
        if (isSpeeing){
            LogUtil.i("speech", "initializeRecoClient=isSpeeing.");
            return;
        }else {
            isSpeeing = true;
        }
        new Thread(){
            @Override
            public void run(){
                mLock.lock();
                try {
                    // After an error, the old client is released before reuse.
                    if (isSpeechErr && micClient != null){
                        releaseMicClient();
                        // The lock is dropped during the 1.5 second pause so that onDestroy is not
                        // blocked, and then taken again.
                        mLock.unlock();
                        try {
                            sleep(1500);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                        mLock.lock();
                    }
                    isSpeechErr = false;
                    // Checked after taking the lock back, because onDestroy may have run during
                    // the pause, and a client made now would never be released.
                    if (mRecoDestroyed) {
                        return;
                    }
                    // The client is made lazily and kept for later attempts unless an error
                    // releases it.
                    if (micClient == null) {
                        micClient = SpeechRecognitionServiceFactory.createMicrophoneClient(mActivity,
                                SpeechRecognitionMode.ShortPhrase,
                                getDefaultLocale(),
                                BaseContentFragment.this,
                                getPrimaryKey(),
                                getSecondaryKey() );
                    }
                    // Ending before starting resets any recognition still open on a reused client.
                    micClient.endMicAndRecognition();
                    micClient.startMicAndRecognition();
                } finally {
                    mLock.unlock();
                }
            }
        }.start();
    }

    /**
     * Released and nulled under mLock in releaseMicClient; the UI-thread callbacks null-check it
     * before ending the microphone.
     */
    MicrophoneRecognitionClient micClient = null;

    SpeechDialog mSpeechDialog = null;
    Lock mLock = new ReentrantLock();

    /**
     * Loads the speech aliases from the Chinese asset for zh_CN and from the default asset
     * otherwise. On an IOException the list is left as it was, and the stream is closed even when
     * parsing fails.
     */
    protected void initSceneSpeechWord() {
        try {
            InputStream is;
            if (isZhCN()) {
                is = getResources().getAssets().open("SpeechScene_zh-cn.xml");
            } else {
                is = getResources().getAssets().open("SpeechScene_default.xml");
            }
            try {
                speechSceneList = SpeechPaser.readXML(is);
            } finally {
                is.close();
            }
            for (SpeechScene sp : speechSceneList) {
                LogUtil.d("speech", sp.toString());
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the shared views, sets up the bottom action bar and, for ImageFragment only, wires the
     * scene controls. Image loading pauses while the list scrolls or flings. The list starts with
     * no bottom padding because the action bar is hidden.
     */
    protected void initView(View rootView) {
        mListView = (ListView) rootView.findViewById(getListViewResId());
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
                true, true));
        LogUtil.d(TAG, "oncreateView mlistView.padding = " + mListView.getPaddingBottom());
        setListViewPadding(false);
        mNoDataTV = (TextView) rootView.findViewById(R.id.content_no_data_1);
        mNoDataTV2 = (TextView) rootView.findViewById(R.id.content_no_data_2);
        mSearchTextTip = (TextView) rootView.findViewById(R.id.search_res);
        mNoDataLL = rootView.findViewById(R.id.content_no_data_ll);
        mNoDataIV = (ImageView) rootView.findViewById(R.id.content_no_data_img);
        mConnectErrorLayout = rootView.findViewById(R.id.connect_error_hint_layout);
        TextView errorTV = (TextView) rootView.findViewById(R.id.login_info_error_title);
        errorTV.setText(getString(R.string.common_error_network_interrupt));

        TextView hintDownload = (TextView) rootView.findViewById(R.id.selectpage_error_hint_5);
        hintDownload.setVisibility(View.GONE);
        Button refreshBtn = (Button) rootView.findViewById(R.id.connect_error_refresh);
        refreshBtn.setOnClickListener(this);

        initHandleLayout(rootView);
        // Only the picture fragment gets the scene button, voice button and filter views; other
        // layouts may not have the scene button, hence the null check.
        if (this instanceof ImageFragment) {
            mSceneSelect = (FrameLayout) rootView.findViewById(R.id.scene_select);
            mSceneBtn = (ImageView) rootView.findViewById(R.id.scene_select_iv);
            mSceneBtn.setVisibility(View.VISIBLE);
            mSceneVoiceBtn = (ImageView) rootView.findViewById(R.id.scene_voice);
            initSceneSpeechWord();
            // The voice button is shown only when the SHOW_SPEECH flag is on, but the aliases are
            // loaded either way.
            if (MyConstants.SHOW_SPEECH)
                mSceneVoiceBtn.setVisibility(View.VISIBLE);
            else
                mSceneVoiceBtn.setVisibility(View.GONE);
            mSceneBtnAdd = (ImageView) rootView.findViewById(R.id.scene_select_add);
            mSceneFilterViewA = (SceneFilterView) rootView.findViewById(R.id.scene_filter_a);
            mSceneFilterViewB = (SceneFilterView1) rootView.findViewById(R.id.scene_filter_b);

            mSceneVoiceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    startVoice();
                }
            });

            // Opens the filter variant chosen by SHOW_SCENEFILTER_TYPE. Both variants are seeded
            // with the open album's scene when there is one, otherwise with the saved scene.
            mSceneSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (MyConstants.SHOW_SCENEFILTER_TYPE == 0) {
                        mSceneFilterViewA.setVisibility(View.VISIBLE);
                    }else{
                        mSceneFilterViewB.setVisibility(View.VISIBLE);
                    }
                    mSceneSelect.setVisibility(View.GONE);
                    Set<String> set = SharedPreferUtils.getScene(mActivity, new HashSet<String>());
                    if (mAlbumScene != null) {
                        set = mAlbumScene;
                    }
                    mSceneFilterViewA.setScene(set);
                    mSceneFilterViewB.setScene(set);
                }
            });
            // Both filter variants act the same way: finishing applies the chosen set, cancelling
            // only shows the scene button again.
            mSceneFilterViewA.setOnSelectListener(new SceneFilterView.OnSelectListener() {

                @Override
                public void onSelectFinish(Set<String> set) {
                    setSceneSelectBg(set);
                    setSence(set);
                    mSceneSelect.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSelectCancle() {
                    mSceneSelect.setVisibility(View.VISIBLE);
                }

            });
            mSceneFilterViewB.setOnSelectListener(new SceneFilterView1.OnSelectListener() {
                @Override
                public void onSelectFinish(Set<String> set) {
                    setSceneSelectBg(set);
                    setSence(set);
                    mSceneSelect.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSelectCancle() {
                    mSceneSelect.setVisibility(View.VISIBLE);
                }
            });
            // The saved scene sets the filters and the scene icon when the view is created.
            Set<String> dateList = SharedPreferUtils.getScene(mActivity, new HashSet<String>());
            mSceneFilterViewA.setScene(dateList);
            mSceneFilterViewB.setScene(dateList);
            setSceneSelectBg(dateList);
        } else {
            mSceneBtn = (ImageView) rootView.findViewById(R.id.scene_select_iv);
            if (mSceneBtn != null) mSceneBtn.setVisibility(View.GONE);
        }
    }

    /**
     * The returned value becomes FILE_TYPE and also picks the sort preference key.
     */
    abstract int initFileType();

    @Override
    void initTitle() {
        mTitleManager.showContentTitle(this);
        mTitleManager.initSearchListener(new TitleManager.SearchListener() {
            @Override
            public String initSearchTitle() {
                return mTitleStr;
            }

            @Override
            public String initSearchTargetDir() {
                return mAlbumDir;
            }
        });
    }

    /**
     * get Menu name resourceId,or name array;
     */
    @Override
    public abstract String[] initMenu();

    /**
     * Maps each menu position to a sort type; returning null turns menu handling off.
     */
    public abstract int[] getMenuFlag();

    @Override
    public void onSelectedMenuItem(int position) {
        LogUtil.d("Menu", "onSelectedMenuItem position=" + position + " mPreSortType=" + mPreSortType);
        int menuFlag[] = getMenuFlag();
        if (menuFlag == null)
            return;
        if (position < menuFlag.length)
            SORT_TYPE = menuFlag[position];
        if (position >= menuFlag.length || mPreSortType != SORT_TYPE) {
            // The image adapter goes back to the group view before the reload, so the album is
            // closed.
            if (mAdapter instanceof ImageAdapter) {
                ((ImageAdapter) mAdapter).mAlbumEntered = false;
                ((ImageAdapter) mAdapter).mShowFiles = true;
            }
            mTitleManager.changeTitle(mTitleManager.getTitleStr(initContentTitle()));
            saveSortType();
            getGroupInfos();
        }
    }

    /**
     * Works only for ImageFragment. It is skipped when checking is on and the set holds exactly
     * the keys in SCENE. Inside an album it stores the set as mAlbumScene and asks the server for
     * the file count of the current group under the new mask. Otherwise it saves the set and
     * reloads the groups.
     */
    private void setSence(Set<String> set, boolean shouldCheck) {
        if (!(this instanceof ImageFragment)) {
            return;
        }
        if (!shouldCheck || SCENE == null || set.size() != SCENE.length || !compareScene(set, SCENE)) {
            if (mAdapter instanceof ImageAdapter) {
                final ImageAdapter imgAdapter = (ImageAdapter) mAdapter;
                if (imgAdapter != null && imgAdapter.mAlbumEntered) {
                    mAlbumScene = set;
                    final GroupInfo groupInfo = imgAdapter.getGroupInfo();
                    GetFileCountInGroupRequest getFileCountInGroupRequest = new GetFileCountInGroupRequest(new GetFileCountInGroupRequest.onGetFileCountListener() {

                        @Override
                        public void onRequestError(RequestBase mRequestBase) {
                            LogUtil.e("getFileCount", "onRequestError(" + mRequestBase.errorString + ")");
                            showProgress(false);
                            // The two error codes are handled apart: -1 shows the connection error
                            // layout and -4 shows the timeout toast; other codes only hide the
                            // progress dialog.
                            if (mRequestBase.errorCode == -1) {
                                showConnectErrorView(true);
                            } else if (mRequestBase.errorCode == -4) {
                                ToastUtils.showTimeOutToast(mActivity);
                            }
                        }

                        @Override
                        public void onGetCount(int isFull, int fileCount) {
                            showConnectErrorView(false);
                            LogUtil.e("getFileCount", "onGetCount(" + fileCount + ", success = " + isFull);
                            // The progress dialog is hidden only when isFull is 0; otherwise it
                            // stays up.
                            if (isFull == 0) {
                                showProgress(false);
                            }
                            // Reloading is skipped once the fragment has lost its activity
                            // reference.
                            if (mActivity != null) {
                                imgAdapter.reloadData(groupInfo, fileCount);
                            }
                        }
                    });
                    getFileCountInGroupRequest.reqGroupId = groupInfo.groupId;
                    // SCENE is rebuilt in the set's iteration order and then turned into the scene
                    // mask sent to the server.
                    int sceneSize = set.size();
                    if (sceneSize == 0) {
                        SCENE = new String[0];
                        LogUtil.d("getFileCount", "+++++send dataerror getserverFileInfos Scene = All");
                    } else {
                        SCENE = new String[sceneSize];
                        StringBuilder sb = new StringBuilder();
                        Iterator<String> i = set.iterator();
                        for (int j = 0; j < sceneSize; j++) {
                            SCENE[j] = i.next();
                            sb.append(SCENE[j]).append(",");
                        }
                        LogUtil.d("getFileCount", "+++++send dataerror getserverFileInfos Scene =" + (sb.length() == 0 ? "ALL" : sb.toString()));
                    }
                    getFileCountInGroupRequest.reqScene = PictureUtils.getTypeByFilterList(SCENE);
                    showProgress(true);
                    sendRequest(getFileCountInGroupRequest);
                } else {
                    savePicScene(set);
                    getGroupInfos();
                }
                if (set == null || set.size() == 0) {
                } else {
                    StringBuilder sb = new StringBuilder();
                    Iterator<String> i = set.iterator();
                    while (i.hasNext()) {
                        sb.append(i.next()).append(",");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    String value = sb.toString();
                }
            }
            // With no adapter yet, neither branch above ran, so the set is saved here and the
            // empty state is shown.
            if (mAdapter == null) {
                savePicScene(set);
                showNoDataView(true);
            }
        }
    }

    /**
     * When data collection is on, it sends an analytics event whose label is "All" for an empty or
     * null set, or the keys joined by commas, for example "a,b". Then it applies the set, using a
     * false shouldCheck only once.
     */
    private void setSence(Set<String> set) {
        if (SharedPreferUtils.isDateAcquisition(mActivity)) {
            String label = "";
            if (set == null || set.size() == 0) {
                label = "All";
            } else {
                Iterator<String> it = set.iterator();
                while (it.hasNext()) {
                    String tem = it.next();
                    if ("".equals(label)) {
                        label = tem;
                    } else {
                        label = label + "," + tem;
                    }

                }
            }

            ParamMap params = new ParamMap();
            params.put(1, "labels", label);
            AnalyticsTracker.getInstance().trackEvent("android", "picture_label_click", "picture_label_click", 1, params);
        }
        setSence(set, shouldCheck);
        if (!shouldCheck) {
            shouldCheck = true;
        }
    }

    /**
     * Removes each set element from a copy of the array and returns false at the first one not
     * found. The caller has already checked that the sizes are equal, so true means the two hold
     * the same keys. For example {a,b} against [b,a] gives true, and {a,b} against [a,c] gives
     * false at b.
     */
    private boolean compareScene(Set<String> set, String[] currentScene) {
        boolean same = false;
        List<String> list1 = new ArrayList<String>();
        for (String s : currentScene) {
            list1.add(s);
        }
        Iterator<String> i = set.iterator();
        while (i.hasNext()) {
            String s = i.next();
            if (!list1.remove(s)) {
                return same;
            }
        }
        return true;
    }

    /**
     * Saves the sort per media type, so each fragment remembers its own order.
     */
    private void saveSortType() {
        String keyValue = getSortTypeKey();
        SharedPreferUtils.setSortType(mActivity, keyValue, SORT_TYPE);
    }

    /**
     * File types 1, 3 and 2 have their own keys; 0 and any other value use the picture key.
     */
    private String getSortTypeKey() {
        String keyValue = "prefs_sort_picture";
        switch (this.initFileType()) {
            case 1:
                keyValue = "prefs_sort_music";
                break;
            case 3:
                keyValue = "prefs_sort_doc";
                break;
            case 2:
                keyValue = "prefs_sort_video";
                break;
        }
        LogUtil.d("SortType", "getSortTypeKey -- key = " + keyValue);
        return keyValue;
    }

    /**
     * Writes the scene that getGroupInfos, getserverFileInfos and the filter views read back
     * through SharedPreferUtils.getScene.
     */
    private void savePicScene(Set<String> set) {
        SharedPreferUtils.setScene(mActivity, set);
    }

    @Override
    public void selectMutilCheckbox(boolean isSelectAll) {
        if (mAdapter != null)
            mAdapter.selectAllFiles(isSelectAll);
    }

    @Override
    public void exitMulti() {
        LogUtil.d("TitleBack", "exitMulti mAdapter= " + (mAdapter == null ? " null " : mAdapter.mIsMultiMode) + " ; mAlbumDir=" + mAlbumDir + " mtitlestr=" + mTitleStr);
        if (mAdapter != null && mAdapter.mIsMultiMode) {
            mAdapter.changeSelectMode();
            if (!TextUtils.isEmpty(mAlbumDir)) {
                mTitleManager.changeTitle(mTitleStr);
            }
        }
    }

    /**
     * Leaves multi-select without touching the title, and returns whether the fragment was in that
     * mode.
     */
    private boolean exitMultiMode() {
        LogUtil.d("TitleBack", "exitMultiMode mAdapter= " + (mAdapter == null ? " null " : mAdapter.mIsMultiMode) + " ; mAlbumDir=" + mAlbumDir + " mtitlestr=" + mTitleStr);
        if (mAdapter != null && mAdapter.mIsMultiMode) {
            mAdapter.changeSelectMode();
            return true;
        }
        return false;
    }

    /**
     * Holds the group request values that getGroupInfos copies into the request.
     */
    class GroupInfoReqParams {
        public int reqGroupType;
        public int reqFileType;
        public String reqClientId;

        @Override
        public String toString() {
            return "GroupInfoReqParams [reqGroupType=" + reqGroupType + ", reqFileType=" + reqFileType + ", reqClientId=" + reqClientId + "]";
        }

    }

    /**
     * The client id is always "-1". SORT_TYPE is read from preferences only while it is negative,
     * so a menu choice made later is kept.
     */
    void setGroupInfoReqParams(GroupInfoReqParams param) {
        param.reqClientId = "-1";
        param.reqFileType = FILE_TYPE;
        if (SORT_TYPE < 0) {
            SORT_TYPE = SharedPreferUtils.getSortType(mActivity, getSortTypeKey(), 2);
        }
        param.reqGroupType = SORT_TYPE;
    }


    /**
     * Holds the file-page request values that getserverFileInfos copies into the request.
     */
    class FileInfoReqParams {
        public int reqMediaType;
        public int reqDisplayMode;
        public int reqSortMode;
        public String reqGroupId;
        public int reqStartIndex;
        public int reqCount;
        public String reqClientId;

        @Override
        public String toString() {
            return "FileInfoReqParams [reqMediaType=" + reqMediaType + ", reqDisplayMode=" + reqDisplayMode + ", reqSortMode=" + reqSortMode + ", reqGroupId=" + reqGroupId + ", reqStartIndex=" + reqStartIndex + ", reqCount=" + reqCount + ", reqClientId=" + reqClientId + "]";
        }


    }

    /**
     * Uses SORT_TYPE as it stands. getGroupInfos, which onCreate calls first, will already have
     * loaded it from preferences.
     */
    void setFileInfoReqParams(FileInfoReqParams param) {
        param.reqClientId = "-1";
        param.reqMediaType = FILE_TYPE;
        param.reqSortMode = SORT_TYPE;
    }

    /**
     * The one reload path used by login, menu, scene, notification and operation callbacks. It
     * records the sort sent in mPreSortType, removes the response listener registered under the
     * group request id, shows the progress dialog and sends. It then clears the change bits and
     * the rename flag and hides the title's change notice.
     */
    void getGroupInfos() {
        GroupInfoReqParams param = new GroupInfoReqParams();
        setGroupInfoReqParams(param);
        mPreSortType = param.reqGroupType;
        GetGroupInfoRequest getGroupInfoRequest = new GetGroupInfoRequest(new GetGroupInfoRequest.GetGroupInfoRequestListener() {

            @Override
            public void onRequestError(RequestBase mRequestBase) {
                LogUtil.d(TAG_GETDATA, "+++++back  onGroupInfoGeted onRequestError  request = " +
                        (mRequestBase == null ? " null " : " errorCode=" + mRequestBase.errorCode + " errorStr=" + mRequestBase.errorString));
                LogUtil.d("BaseActivity", "onRequestError 1");
                showProgress(false);
                if (mRequestBase != null) {
                    if (mRequestBase.errorCode == -1) {
                        showConnectErrorView(true);
                    } else if (mRequestBase.errorCode == -4) {
                        ToastUtils.showTimeOutToast(mActivity);
                    }
                }

            }

            @Override
            public void onGroupInfoGeted(GetGroupInfoRequest grouptemp) {
                LogUtil.d(TAG_GETDATA, "+++++back  dataerror onGroupInfoGeted request.repResult = " + grouptemp.repResult + " sequenceId=" + grouptemp.getSequenceId());
                LogUtil.d("starttime", "onGroupInfoGeted time=" + (System.currentTimeMillis() - getGroupstarttime));
                LogUtil.d("BaseActivity", "onGroupInfoGeted 1");
                showConnectErrorView(false);
                if (mSpeechDialog != null && mSpeechDialog.isShowing()) {
                    mSpeechDialog.dismiss();
                }
                if (grouptemp.repResult == 0) {
                    LogUtil.d(TAG_GETDATA, "+++++back dataerror onGroupInfoGeted  size= " + grouptemp.repGroupInfoList.size() + " serverTime=" + grouptemp.repServerTime);
                    for (int i = 0; i < grouptemp.repGroupInfoList.size(); i++) {
                        GroupInfo info = grouptemp.repGroupInfoList.get(i);
                        LogUtil.d(TAG_GETDATA, " ++ onGroupInfoGeted = " + info.toString());
                    }
                    mServerTime = grouptemp.repServerTime;
                    bindGroupData(grouptemp.repGroupInfoList);
                    if (mSceneSelect != null && mSceneFilterViewA != null && mSceneFilterViewA.getVisibility() == View.GONE && MyConstants.SHOW_SCENEFILTER_TYPE == 0) {
                        mSceneSelect.setVisibility(View.VISIBLE);
                    }
                    if (mSceneSelect != null && mSceneFilterViewB != null && mSceneFilterViewB.getVisibility() == View.GONE && MyConstants.SHOW_SCENEFILTER_TYPE == 1) {
                        mSceneSelect.setVisibility(View.VISIBLE);
                    }

                    // When the adapter is showing files, the progress dialog stays up until the
                    // file-page reply hides it.
                    if ((mAdapter != null && !mAdapter.getShowFile())) {
                        showProgress(false);
                    }

                } else if (grouptemp.repResult == 1) {
                    showProgress(false);
                    ToastUtils.showErrorDialog(mActivity);
                }
            }
        });
        getGroupInfoRequest.reqFileType = param.reqFileType;
        getGroupInfoRequest.reqGroupType = param.reqGroupType;
        getGroupInfoRequest.reqClientId = param.reqClientId;
        // The group list always uses the saved scene, not mAlbumScene.
        if (this instanceof ImageFragment) {
            //need get selected scence item;
            Set<String> set = SharedPreferUtils.getScene(mActivity, new HashSet<String>());
            int sceneSize = set.size();
            if (sceneSize == 0) {
                SCENE = new String[0];
                LogUtil.d(TAG_GETDATA, "+++++send dataerror getGroupInfoRequest Scene = All");
            } else {
                SCENE = new String[sceneSize];
                StringBuilder sb = new StringBuilder();
                Iterator<String> i = set.iterator();
                for (int j = 0; j < sceneSize; j++) {
                    SCENE[j] = i.next();
                    sb.append(SCENE[j]).append(",");
                }
                LogUtil.d(TAG_GETDATA, "+++++send dataerror getGroupInfoRequest Scene =" + (sb.length() == 0 ? "ALL" : sb.toString()));
            }
            getGroupInfoRequest.reqScene = PictureUtils.getTypeByFilterList(SCENE);
        } else {
            // A scene of -1 is sent for every non-picture fragment.
            getGroupInfoRequest.reqScene = -1;
            LogUtil.d(TAG_GETDATA, "+++++send dataerror getGroupInfoRequest Scene = All");
        }
        LogUtil.d(TAG_GETDATA, "+++++send dataerror getGroupInfoRequest : sequenceId=" + getGroupInfoRequest.getSequenceId() + " ; " + param.toString());


        LiveStorageServer server = LiveStorageApplication.getInstance().getLiveStorageServer();
        if (server != null) {
            server.removeResponseListener(GetGroupInfoRequest.RequestId);
        }
        LogUtil.d("BaseActivity", "showProgress 1");
        showProgress(true);
        getGroupstarttime = System.currentTimeMillis();
        sendRequest(getGroupInfoRequest);
        mGetGroupInfoRequest = getGroupInfoRequest;
        mChangedType = 0;
        isRenamed = false;
        if (mTitleManager != null) mTitleManager.showNotifyView(false);
    }

    @Override
    public void showProgress(boolean bShow) {
        LogUtil.d("BaseActivity", "show = " + bShow);
        if (progressDialog != null) {
            LogUtil.d(TAG, " ----- showProgress -- dialog.getContext()=" + progressDialog.getContext() + "  == nowContext ? " + (progressDialog.getContext() == mActivity) + " ; Dialog.getOwnerActivity()=" + progressDialog.getOwnerActivity() + " == now activity ? " + (progressDialog.getOwnerActivity() == mActivity) + " ;;; progressDialog.isIndeterminate()" + progressDialog.isIndeterminate() + " " + progressDialog.isShowing());
        }
        if (progressDialog != null && progressDialog.getOwnerActivity() != mActivity) {
            progressDialog.setOwnerActivity(null);
            progressDialog = null;
        }
        if (!bShow && progressDialog == null) {
            isMultShowProgress = false;
            LogUtil.d("BaseActivity", "cancel null mActivity=" + mActivity);
            return;
        } else if (!bShow && progressDialog != null) {
            isMultShowProgress = false;
            LogUtil.d("BaseActivity", "cancel  not null mActivity=" + mActivity);
            progressDialog.cancel();
            progressDialog = null;
            return;
        } else if (bShow && progressDialog == null) {
            progressDialog = new LiveStorageProgressDialog(mActivity, false);
            progressDialog.setOwnerActivity(mActivity);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    LogUtil.d("BaseActivity", "onCancel mActivity = " + mActivity);
                    LiveStorageServer server = LiveStorageApplication.getInstance().getLiveStorageServer();
                    if (server != null) {
                        server.removeResponseListener(GetGroupInfoRequest.RequestId);
                    }
                }
            });
            progressDialog.setMessage(mActivity.getResources().getString(R.string.common_loading_data));
            LogUtil.d("BaseActivity", "show null mActivity=" + mActivity);
            progressDialog.show();
            return;
        } else if (bShow && progressDialog != null) {
            LogUtil.d("BaseActivity", "show not null mActivity=" + mActivity);
            progressDialog.show();
            return;
        }
    }

    protected void bindGroupData(List<GroupInfo> groupInfosList) {
        // A null or empty list shows the empty state. The first non-empty list builds the adapter
        // with no files yet; later lists update the existing adapter and notify it from a posted
        // runnable on the list view. Image adapters get no dividers.
        if (groupInfosList == null || groupInfosList.size() == 0) {
            showProgress(false);
            showNoDataView(true);
            return;
        }
        showNoDataView(false);
        LogUtil.d(TAG, "bindGroupData ---- mAdapter==null ? " + (mAdapter == null));
        if (mAdapter == null) {
            // The adapter keeps mAdapterToFragmentListener, through which it asks for file pages,
            // progress and title changes.
            mAdapter = initAdapter(groupInfosList, null, mAdapterToFragmentListener);
            mAdapter.setServerTime(mServerTime);
            mAdapter.resetData();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.setGroupInfoList(groupInfosList);
            mAdapter.setSortType(SORT_TYPE);
            mAdapter.setServerTime(mServerTime);
            mAdapter.resetData();
            mListView.post(new Runnable() {

                @Override
                public void run() {
                    LogUtil.d(TAG, "run --- notifyDataSetChanged---");
                    mAdapter.notifyDataSetChanged();
                }
            });

        }
        if (mAdapter instanceof ImageAdapter) {
            mListView.setDivider(null);
        }
    }

    abstract BaseContentAdapter initAdapter(List<GroupInfo> groupInfoList, List<FileInfo> fileInfoList, BaseContentAdapter.AdapterToFragmentListener adapterToFragmentListener);

    /**
     * Start times used only to log how long each request took.
     */
    private long getFiletarttime = 0;
    private long getGroupstarttime = 0;

    /**
     * Asks for count files of groupId starting at startIndex; the adapter calls it through
     * getNextPageFiles. A picture fragment with an album open filters by mAlbumScene, otherwise by
     * the saved scene.
     */
    void getserverFileInfos(String groupId, int startIndex, int mCount) {
        GetServerFileOnCategoryRequest getFileInfoRequest = new GetServerFileOnCategoryRequest(new GetServerFileOnCategoryRequest.GetServerFileOnCategoryRequestListener() {

            @Override
            public void onRequestError(RequestBase mRequestBase) {
                LogUtil.d(TAG_GETDATA, "+++++back getserverFileInfos onRequestError  request = " + (mRequestBase == null ? " null " : " errorCode=" + mRequestBase.errorCode + " errorStr=" + mRequestBase.errorString));
                showProgress(false);
                isMultShowProgress = false;
                if (mRequestBase != null) {
                    if (mRequestBase.errorCode == -1) {
                        Toast.makeText(mActivity, R.string.common_error_network_interrupt, Toast.LENGTH_SHORT).show();
                    } else if (mRequestBase.errorCode == -4) {
                        ToastUtils.showTimeOutToast(mActivity);
                    }
                }
            }

            @Override
            public void onServerFileGeted(GetServerFileOnCategoryRequest getFileTemp) {
                LogUtil.d("forzhiyong", "-----back dataerror getserverFileInfos result = " + getFileTemp.repResult + " sequenceId=" + getFileTemp.getSequenceId() + " reqGroupId=" + getFileTemp.reqGroupId + " startIndex=" + getFileTemp.reqStartIndex + "  count=" + getFileTemp.reqCount + " getFile.size() = " + getFileTemp.repFileInfoList.size() + " isMultShowProgress=" + isMultShowProgress);
                // The dialog stays up only when the adapter asked for it and the reply succeeded.
                if (!isMultShowProgress || getFileTemp.repResult != 0) {
                    showProgress(false);
                }
                if (getFileTemp.repResult == 0) {
                    // On the first page of a list, the unread paths for this media type move from
                    // the database into mUnreadFileId, and the database entries for that type are
                    // cleared, so they are merged only once.
                    if (getFileTemp.reqStartIndex == 0) {
                        List<UnreadFileInfo> unreadInfoList = mUnreadFileDao.getUnreadFileByType(getFileTemp.reqMediaType);
                        if (unreadInfoList != null) {
                            for (UnreadFileInfo unreadFileInfo : unreadInfoList) {
                                mUnreadFileId.put(unreadFileInfo.filePath + "", true);
                            }
                            mUnreadFileDao.clearUnreadType(getFileTemp.reqMediaType);
                        }
                    }
                    LogUtil.d(TAG_GETDATA, "---back getserverFileInfos.size() = " + getFileTemp.repFileInfoList.size());
                    // The image adapter may take the page itself through setFileInfo. Only when it
                    // returns false, or for other fragments, is the page passed to refreshData.
                    if(  !(BaseContentFragment.this instanceof ImageFragment) ||
                            mAdapter == null ||
                            !(mAdapter instanceof ImageAdapter) ||
                            !((ImageAdapter) mAdapter).setFileInfo(getFileTemp.reqGroupId, getFileTemp.repFileInfoList)){
                        refreshData(getFileTemp.reqGroupId, getFileTemp.reqStartIndex, getFileTemp.reqCount, getFileTemp.repFileInfoList, mUnreadFileId);
                        LogUtil.d("starttime", "onServerFildGeted sequenceId = " + getFileTemp.getSequenceId() + " start=" + getFileTemp.reqStartIndex + " count=" + getFileTemp.reqCount +  " realcount=" + getFileTemp.repFileInfoList.size()+ " time=" + (System.currentTimeMillis()-getFiletarttime));
                    }

                }

            }
        });
        FileInfoReqParams param = new FileInfoReqParams();
        setFileInfoReqParams(param);
        param.reqStartIndex = startIndex;
        param.reqCount = mCount;
        param.reqGroupId = groupId;
        getFileInfoRequest.reqMediaType = param.reqMediaType;
        getFileInfoRequest.reqSortMode = param.reqSortMode;
        getFileInfoRequest.reqStartIndex = param.reqStartIndex;
        getFileInfoRequest.reqCount = param.reqCount;
        getFileInfoRequest.reqClientId = param.reqClientId;
        getFileInfoRequest.reqGroupId = param.reqGroupId;
        if (this instanceof ImageFragment) {
            //need get selected scence item;
            Set<String> set = SharedPreferUtils.getScene(mActivity, new HashSet<String>());
            // Assumes a picture fragment's list holds an ImageAdapter, or none yet.
            ImageAdapter adapter = (ImageAdapter) mListView.getAdapter();
            if (adapter != null && adapter.mAlbumEntered && mAlbumScene != null) {
                set = mAlbumScene;
            }
            int sceneSize = set.size();
            if (sceneSize == 0) {
                SCENE = new String[0];
                LogUtil.d(TAG_GETDATA, "+++++send dataerror getserverFileInfos Scene = All");
            } else {
                SCENE = new String[sceneSize];
                StringBuilder sb = new StringBuilder();
                Iterator<String> i = set.iterator();
                for (int j = 0; j < sceneSize; j++) {
                    SCENE[j] = i.next();
                    sb.append(SCENE[j]).append(",");
                }
                LogUtil.d(TAG_GETDATA, "+++++send dataerror getserverFileInfos Scene =" + (sb.length() == 0 ? "ALL" : sb.toString()));
            }
            getFileInfoRequest.reqPictureScene = PictureUtils.getTypeByFilterList(SCENE);
        } else {
            getFileInfoRequest.reqPictureScene = -1;
            LogUtil.d(TAG_GETDATA, "+++++send dataerror getGroupInfoRequest Scene = All");
        }

        LogUtil.d("starttime", "onServerFildGeted send -- sequenceId = " + getFileInfoRequest.getSequenceId() + " start=" + getFileInfoRequest.reqStartIndex + " count=" + getFileInfoRequest.reqCount);
        getFiletarttime = System.currentTimeMillis();
        sendRequest(getFileInfoRequest);
        LogUtil.d(TAG_GETDATA, "--- send dataerror getServerFile : sequenceId=" + getFileInfoRequest.getSequenceId() + " " + param);
    }

    /**
     * The update is posted to the list view so the adapter changes on the UI thread. It is skipped
     * while the list or adapter is missing, and then the page is dropped.
     */
    protected void refreshData(final String groupId, final int startIndex, final int count,
                               final List<FileInfo> repFileInfoList, final Map<String, Boolean> mUnreadFileId) {
        LogUtil.d(TAG_GETDATA, "refreshData mAdapter == null ? " + (mAdapter == null));
        if (mListView != null && mAdapter != null) {
            mListView.post(new Runnable() {

                @Override
                public void run() {
                    mAdapter.refreshData(groupId, startIndex, count, repFileInfoList, mUnreadFileId);
                }
            });
        }
    }

    /**
     * The bar starts hidden. Every action button sends its clicks to onClick, and the bar height
     * read here becomes the list's bottom padding in multi-select mode.
     */
    private void initHandleLayout(View rootView) {
        mHandleFilelayout = (LinearLayout) rootView.findViewById(R.id.handle_file_layout);
        mHandleShowlayout = (LinearLayout) rootView.findViewById(R.id.handle_layout_showlayout);
        mHandleMorelayout = (LinearLayout) rootView.findViewById(R.id.handle_layout_more);
        mHandleFilelayout.setVisibility(View.GONE);
        mCopyBtn = (LinearLayout) rootView.findViewById(R.id.bt_handle_file_copy);
        mMoveBtn = (LinearLayout) rootView.findViewById(R.id.bt_handle_file_move);
        mDeleteBtn = (LinearLayout) rootView.findViewById(R.id.bt_handle_file_delete);
        mDownloadBtn = (LinearLayout) rootView.findViewById(R.id.bt_handle_file_download);

        ImageView morebtn = (ImageView) rootView.findViewById(R.id.btn_handle_file_more);
        mRenameBtn = (Button) rootView.findViewById(R.id.btn_handle_file_rename);
        mDetailsBtn = (Button) rootView.findViewById(R.id.btn_handle_file_details);
        mOpenFileBtn = (Button) rootView.findViewById(R.id.btn_handle_file_openlocation);

        mCopyBtn.setOnClickListener(this);
        mMoveBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mDownloadBtn.setOnClickListener(this);
        morebtn.setOnClickListener(this);
        mRenameBtn.setOnClickListener(this);
        mDetailsBtn.setOnClickListener(this);
        mOpenFileBtn.setOnClickListener(this);

        mSelectCopyTV = (TextView) rootView.findViewById(R.id.tv_handle_file_copy);
        mSelectMoveTV = (TextView) rootView.findViewById(R.id.tv_handle_file_move);
        mSelectDeleteTV = (TextView) rootView.findViewById(R.id.tv_handle_file_delete);
        mSelectDownloadTV = (TextView) rootView.findViewById(R.id.tv_handle_file_download);
        mSelectNumCopyTV = (TextView) rootView.findViewById(R.id.tv_handle_file_copy_num);
        mSelectNumMoveTV = (TextView) rootView.findViewById(R.id.tv_handle_file_move_num);
        mSelectNumDeleteTV = (TextView) rootView.findViewById(R.id.tv_handle_file_delete_num);
        mSelectNumDownloadTV = (TextView) rootView.findViewById(R.id.tv_handle_file_download_num);

        mHandleLayoutHeight = mActivity.getResources().getDimensionPixelSize(R.dimen.main_tab_bottom_height);
    }

    /**
     * Shows or hides the bar, writes the count in parentheses on each action (for example 3
     * selected gives "(3)"), and pads the list to match. The "more" panel shows only if it was
     * toggled open. The scene button is hidden during multi-select.
     */
    private void showHandlerLayout(boolean isShow, int selectFileNum, int selectedGroupNum) {
        LogUtil.d(TAG, "isMultiMode = " + isShow + " selectNum=" + selectFileNum + " selectedGroupNum=" + selectedGroupNum);
        mHandleFilelayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mHandleShowlayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mHandleMorelayout.setVisibility(isShow && mShowMoreLayout ? View.VISIBLE : View.GONE);
        mSelectNumCopyTV.setText("(" + selectFileNum + ")");
        mSelectNumMoveTV.setText("(" + selectFileNum + ")");
        mSelectNumDeleteTV.setText("(" + selectFileNum + ")");
        mSelectNumDownloadTV.setText("(" + selectFileNum + ")");
        setListViewPadding(isShow);
        initHandleStatus(selectFileNum, selectedGroupNum);
        if (mSceneSelect != null) mSceneSelect.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    /**
     * Rename, details and open location need exactly one file; copy, move, delete and download
     * need at least one. In the image album overview, selecting exactly one group also turns
     * details on, so 0 files and 1 album gives details only.
     */
    private void initHandleStatus(int selectNum, int selectedGroupNum) {
        if (selectNum == 1) {

            mRenameBtn.setEnabled(true);
            mDetailsBtn.setClickable(true);
            mDetailsBtn.setEnabled(true);
            mOpenFileBtn.setClickable(true);
            mOpenFileBtn.setEnabled(true);

        } else {

            mRenameBtn.setEnabled(false);
            mDetailsBtn.setClickable(false);
            mDetailsBtn.setEnabled(false);

            mOpenFileBtn.setClickable(false);
            mOpenFileBtn.setEnabled(false);

        }
        if (selectNum <= 0) {
            mCopyBtn.setClickable(false);
            mSelectCopyTV.setEnabled(false);
            mSelectNumCopyTV.setEnabled(false);
            mMoveBtn.setClickable(false);
            mSelectMoveTV.setEnabled(false);
            mSelectNumMoveTV.setEnabled(false);
            mDeleteBtn.setClickable(false);
            mSelectDeleteTV.setEnabled(false);
            mSelectNumDeleteTV.setEnabled(false);
            mDownloadBtn.setClickable(false);
            mSelectDownloadTV.setEnabled(false);
            mSelectNumDownloadTV.setEnabled(false);
        } else {
            mCopyBtn.setClickable(true);
            mSelectCopyTV.setEnabled(true);
            mSelectNumCopyTV.setEnabled(true);
            mMoveBtn.setClickable(true);
            mSelectMoveTV.setEnabled(true);
            mSelectNumMoveTV.setEnabled(true);
            mDeleteBtn.setClickable(true);
            mSelectDeleteTV.setEnabled(true);
            mSelectNumDeleteTV.setEnabled(true);
            mDownloadBtn.setClickable(true);
            mSelectDownloadTV.setEnabled(true);
            mSelectNumDownloadTV.setEnabled(true);
        }
        if (mAdapter instanceof ImageAdapter) {
            if (((ImageAdapter) mAdapter).showAlbumMode()) { // show all albulm
                if (selectedGroupNum == 1) {
                    mDetailsBtn.setClickable(true);
                    mDetailsBtn.setEnabled(true);
                }
            }
        }

    }

    /**
     * Only the bottom padding changes; the other sides are kept.
     */
    private void setListViewPadding(boolean isShow) {

        mListView.setPadding(mListView.getPaddingLeft(), mListView.getPaddingTop(), mListView.getPaddingRight(), isShow ? mHandleLayoutHeight : 0);
    }

    /**
     * Switches the title bar between the selection title and the normal content title.
     */
    private void changeMutilTitle(boolean isMultiMode) {
        if (isMultiMode) {
            mTitleManager.showMutilTitle(this);
        } else {
            initTitle();
        }
    }

    @Override
    public boolean onBackPressed() {
        LogUtil.d("TitleBack", "base onBackPressed ");
        if (mSceneFilterViewA != null && mSceneFilterViewA.getVisibility() == View.VISIBLE) {
            mSceneFilterViewA.setVisibility(View.GONE);
        } else if (mSceneFilterViewB != null && mSceneFilterViewB.getVisibility() == View.VISIBLE) {
            mSceneFilterViewB.setVisibility(View.GONE);
        } else if (exitMultiMode()) {
            LogUtil.d("TitleBack", "base onBackPressed return true -- mAlbumDir=" + mAlbumDir + " mTitleStr=" + mTitleStr);
            if (!TextUtils.isEmpty(mAlbumDir)) {
                mTitleManager.changeTitle(mTitleStr);
            }
        } else {
            LogUtil.d("TitleBack", "base onBackPressed return false");
            return false;
        }
        return true;
    }

    private TextView mSelectCopyTV;
    private LinearLayout mMoveBtn;
    private TextView mSelectMoveTV;

    private LinearLayout mCopyBtn;
    private LinearLayout mDeleteBtn;
    private TextView mSelectDeleteTV;

    private LinearLayout mDownloadBtn;

    private TextView mSelectDownloadTV;

    private TextView mSelectNumCopyTV;
    private TextView mSelectNumMoveTV;
    private TextView mSelectNumDeleteTV;
    private TextView mSelectNumDownloadTV;

    private LinearLayout mHandleFilelayout;
    private LinearLayout mHandleShowlayout;
    private LinearLayout mHandleMorelayout;
    private Button mRenameBtn;
    private Button mDetailsBtn;
    private Button mOpenFileBtn;

    /**
     * Toggled by the "more" button and not reset when multi-select ends, so the panel opens in the
     * same state next time.
     */
    private boolean mShowMoreLayout;

    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        LogUtil.d("Click", "clickId = " + clickId + " " + R.id.connect_error_refresh);
        if (clickId == R.id.connect_error_refresh) {
            LoginService loginServer = LoginService.getInstance();
            if (loginServer == null) {
                LogUtil.d("BaseActivity", "  loginserver == null ");
                return;
            }
            LogUtil.d("BaseActivity", " --- refresh loginService.isLogined() = " + loginServer.isLogined() + " loging=" + loginServer.isLogining());
            if (loginServer.isLogined()) {
                if (!isImageAlbum() || mAlbumScene == null) {
                    getGroupInfos();
                } else {
                    setSence(mAlbumScene,false);
                }
            } else if (!loginServer.isLogining()) {
                LogUtil.d("BaseActivity", "reconnect ---- ");
                LogUtil.d("BaseActivity", "showProgress 2");
                showProgress(true);
                loginServer.reConnect();
            }
            return;
        }
        if (mAdapter == null)
            return;
        ArrayList<FileInfo> infos = (ArrayList<FileInfo>) mAdapter
                .getSelectFileInfos();
        if (this instanceof ImageFragment) {
            ImageAdapter tmpAdapter = (ImageAdapter) mAdapter;
            // Inside an album the album's own selection, when present, replaces the adapter's
            // list.
            if (tmpAdapter != null && tmpAdapter.mAlbumEntered) {
                ArrayList<FileInfo> tmpInfos = tmpAdapter.getSelectFileInfo();
                if (tmpInfos != null) {
                    infos = tmpInfos;
                }
            }

        }
        final ArrayList<FileInfo> selectFileInfos = infos;
        // An empty selection ends here, except for the "more" toggle, which needs no files.
        if (selectFileInfos == null
                || (selectFileInfos.size() <= 0 && clickId != R.id.btn_handle_file_more))
            return;
        // The helper reports back through this fragment's onRequestFinish, onDownLoadFinish and
        // related callbacks.
        final FileOperationHelper helper = new FileOperationHelper(this, mActivity);
        // operation 0 copies, 1 moves
        switch (clickId) {
            case R.id.bt_handle_file_copy:// copy  TAG_HANDLE_FILE
                LogUtil.d(TAG_HANDLE_FILE, "copy selectFileInfos = " + selectFileInfos.size());
                for (FileInfo fileinfo : selectFileInfos) {
                    LogUtil.d(TAG_HANDLE_FILE, "  -- " + fileinfo);
                }
                helper.startFileEditorActiviy(0, selectFileInfos);
                // Multi-select ends at once; the selected list was already captured for the
                // helper.
                exitMultiMode();
                break;
            case R.id.bt_handle_file_move:// move  TAG_HANDLE_FILE
                LogUtil.d(TAG_HANDLE_FILE, "move selectFileInfos = " + selectFileInfos.size() + " " + selectFileInfos.toString());
                helper.startFileEditorActiviy(1, selectFileInfos);
                exitMultiMode();
                break;
            case R.id.bt_handle_file_delete:// delete  TAG_HANDLE_FILE
                LogUtil.d(TAG_HANDLE_FILE, "delete selectFileInfos = " + selectFileInfos.size() + " " + selectFileInfos.toString());
                // Deletion waits for confirmation, and multi-select ends only when the user
                // confirms.
                new LiveStorageAlertDialog.Builder(mActivity)
                        .setTitle(R.string.dialog_deletefile_title)
                        .setMessage(R.string.dialog_deletefile_message)
                        .setPositiveButton(R.string.common_button_delete,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        helper.startDelete(selectFileInfos);
                                        exitMultiMode();
                                    }
                                }).setNegativeButton(R.string.common_button_cancel, null)
                        .create().show();
                break;
            case R.id.bt_handle_file_download:// download  TAG_HANDLE_FILE
                LogUtil.d(TAG_HANDLE_FILE, "download selectFileInfos = " + selectFileInfos.size() + " " + selectFileInfos.toString());
                helper.loadDown(selectFileInfos);
                exitMultiMode();
                break;
            case R.id.btn_handle_file_more: // more  TAG_HANDLE_FILE
                mShowMoreLayout = !mShowMoreLayout;
                mHandleMorelayout.setVisibility(mShowMoreLayout ? View.VISIBLE : View.GONE);
                break;
            case R.id.btn_handle_file_rename: //  rename  TAG_HANDLE_FILE
                LogUtil.d(TAG_HANDLE_FILE, "rename selectFileInfos = " + selectFileInfos.size() + " " + selectFileInfos.toString());
                // Only the first file is used; initHandleStatus enables rename only when one file
                // is selected.
                helper.doRename(selectFileInfos.get(0));
                exitMultiMode();
                break;
            case R.id.btn_handle_file_details: // details  TAG_HANDLE_FILE
                LogUtil.d(TAG_HANDLE_FILE, "details selectFileInfos = " + selectFileInfos.size() + " " + selectFileInfos.toString());
                // In the album overview the dialog opens with zero size, zero count and zero time;
                // onSpecifiedDirDetailedGeted fills in the real values when the directory reply
                // arrives.
                if (mAdapter instanceof ImageAdapter) {
                    if (((ImageAdapter) mAdapter).showAlbumMode()) {// show  all
                        // albulm
                        List<GroupInfo> list = (List<GroupInfo>) mAdapter.getSelectedGroupInfos();
                        if (list == null || list.size() <= 0) {
                            return;
                        }
                        LogUtil.d(TAG_HANDLE_FILE, "selectedGroupInfos.size = " + list.size());
                        GroupInfo gInfo = list.get(0);


                        // A LinkedHashMap keeps the rows in insertion order, and the same label
                        // strings are later used to find their value views.
                        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
                        hashMap.put(mActivity.getString(R.string.dialog_details_name), ((ImageAdapter) mAdapter).getAlbumShowName(gInfo));
                        hashMap.put(mActivity.getString(R.string.dialog_details_size), String.valueOf(Formatter.formatFileSize(mActivity, 0)));
                        hashMap.put(mActivity.getString(R.string.dialog_details_num), 0 + mActivity.getString(R.string.common_unit_file));
                        hashMap.put(mActivity.getString(R.string.dialog_details_create_time), FormatUtil.getDateString(0, FormatUtil.DATE_FORMAT_STR1));
                        hashMap.put(mActivity.getString(R.string.dialog_details_path),
                                ClientInfosHelper.getInstance().getShowPath(gInfo.groupName));

                        showDetailsDialog(mActivity, gInfo.groupName, hashMap);
                        return;
                    }
                }

                FileInfo fileInfo = selectFileInfos.get(0);
                if (fileInfo != null) {
                    MediaUtils.showDetailsDialog(mActivity, fileInfo.fileType, fileInfo);
                }
                break;
            case R.id.btn_handle_file_openlocation: // open  TAG_HANDLE_FILE
                LogUtil.d(TAG_HANDLE_FILE, "open selectFileInfos = " + selectFileInfos.size() + " " + selectFileInfos.toString());
                // Opens the file browser at the parent folder of the first selected file.
                FileInfo fileinfo = selectFileInfos.get(0);
                if (fileinfo != null) {
                    String parentFilePath = FileHelper.getParentFilePath(fileinfo.filePath);
                    LogUtil.d(TAG_HANDLE_FILE, "parentFilePath = " + parentFilePath);
                    AllFileActivity.startAllFileActivity(mActivity, parentFilePath);
                }

                break;
        }
    }

    @Override
    public void onRequestError(RequestBase mRequestBase) {
        LogUtil.d(TAG_HANDLE_FILE, " TAG_HANDLE_FILE  onRequestError ");
    }

    @Override
    public void onRequestFinish(RequestBase mRequestBase) {
        LogUtil.d(TAG_HANDLE_FILE, " TAG_HANDLE_FILE onRequestFinish delayRefresh -- " + delayRefresh);
        if (mRequestBase instanceof ReNameFileRequest) {
            isRenamed = true;
        } else {
            mDelayHandler.removeMessages(MESSAGE_REFLAH);
            mDelayHandler.sendEmptyMessageDelayed(MESSAGE_REFLAH, delayRefresh);
        }
    }
    private final static int delayRefresh = 2000 ;

    @Override
    public void onDownLoadFinish(FileInfo lFileInfo, String filePath) {
        LogUtil.d(TAG_HANDLE_FILE, " TAG_HANDLE_FILE onDownLoadFinish fileInfo=" + lFileInfo + " ; ---- filepath=" + filePath);
    }

    @Override
    public void onDownLoadError() {
        LogUtil.d(TAG_HANDLE_FILE, " TAG_HANDLE_FILE onDownLoadError");
    }

    @Override
    public void onFileChanged(String showPath) {
        LogUtil.d(TAG_HANDLE_FILE, "  TAG_HANDLE_FILE onFileChanged path=" + showPath);
    }

    @Override
    public void onClientBackupInfoChange(
            ClientBackupInfoChangeNotify mClientBackupInfoRequest) {
        super.onClientBackupInfoChange(mClientBackupInfoRequest);
        LogUtil.d("Notify", "BaseContentFragment -- clientBackupInfoChange  " + this);
        doClientBackupInfoChenged(mClientBackupInfoRequest);

    }

    /**
     * Every change bit is added to mChangedType, whether or not it matters here. A bit that
     * matches this content title shows the title's change notice and schedules needRefresh in 5
     * seconds while resumed; the hasMessages check keeps it to one pending check. When not
     * resumed, it marks the reload for onResume.
     */
    private void doClientBackupInfoChenged(
            ClientBackupInfoChangeNotify mClientBackupInfoRequest) {
        LogUtil.d("Notify", "onClientBackupInfoChange --- ");
        if (mClientBackupInfoRequest != null) {
            boolean isCurContentChenged = false;
            int changebits = mClientBackupInfoRequest.ntfChangeBits;
            // content title and the change bit it watches: 1 -> 1, 2 -> 2, 3 -> 4, 5 -> 8
            if ((initContentTitle() == 1 && ByteUtil
                    .checkType(mClientBackupInfoRequest.ntfChangeBits, 1))
                    || (initContentTitle() == 2 && ByteUtil
                    .checkType(mClientBackupInfoRequest.ntfChangeBits, 2))
                    || (initContentTitle() == 3 && ByteUtil
                    .checkType(mClientBackupInfoRequest.ntfChangeBits, 4))
                    || (initContentTitle() == 5 && ByteUtil
                    .checkType(mClientBackupInfoRequest.ntfChangeBits, 8))
                    ) {
                isCurContentChenged = true;
            }
            LogUtil.d("Notify", "onClientBackupInfoChange changeBits=" + changebits + " ; curTitle = " + initContentTitle() + " ; isCurContentChenged=" + isCurContentChenged + " isVisible()=" + isVisible() + " isResumed()=" + isResumed());
            mChangedType = mChangedType | changebits;
            if (isCurContentChenged) {
                if (isResumed()) {
                    mTitleManager.showNotifyView(true);
                    if (!mHandler.hasMessages(0))
                        mHandler.sendEmptyMessageDelayed(0, 5000);
                } else {
                    mNeedRefresh = true;
                }
            }
        }

    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        LogUtil.d("BaseActivity", " ---- BaseContentFragment --- onLoginSuccess ");
        showConnectErrorView(false);
        getGroupInfos();
    }

    @Override
    public void onServerDisconnected() {
        LogUtil.d(TAG, " ---- BaseContentFragment --- onServerDisconnected  madapter = " + (mAdapter == null ? " null " : mAdapter.getCount()));
        showProgress(false);
        if (mAdapter != null) {
            Toast.makeText(mActivity, R.string.common_error_network_interrupt, Toast.LENGTH_SHORT).show();
        } else {
            showConnectErrorView(true);
        }
    }

    @Override
    public void onLoginFailed() {
        super.onLoginFailed();
        showProgress(false);
    }

    @Override
    public void onServerConnectedFailed() {
        super.onServerConnectedFailed();
        showProgress(false);
    }

    /**
     * Checks again, with the bits gathered during the 5 second delay. It reloads only when they
     * match this content title, the fragment is resumed and multi-select is off. If skipped, the
     * bits stay in mChangedType until the next getGroupInfos resets them.
     */
    private void needRefresh() {
        boolean isCurContentChenged = false;
        if ((initContentTitle() == 1 && ByteUtil
                .checkType(mChangedType, 1))
                || (initContentTitle() == 2 && ByteUtil
                .checkType(mChangedType, 2))
                || (initContentTitle() == 3 && ByteUtil
                .checkType(mChangedType, 4))
                || (initContentTitle() == 5 && ByteUtil
                .checkType(mChangedType, 8))
                ) {
            isCurContentChenged = true;
        }
        boolean isMulti = mAdapter != null && mAdapter.mIsMultiMode;

        LogUtil.d("Notify", "needRefresh --- isCurContentChenged = " + isCurContentChenged + " isMultMode=" + (mAdapter == null ? " mAdapter null" : mAdapter.mIsMultiMode) + " isMulti=" + isMulti + " mActivity=" + mActivity);
        if (isCurContentChenged && mActivity != null && isResumed() && !isMulti) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    getGroupInfos();
                }
            });
        }
    }

    /**
     * show dir detail info dialog
     *
     * @param targetDir
     * @param item
     */
    public void showDetailsDialog(Context mContext, String targetDir,
                                  LinkedHashMap<String, String> item) {
        GetSpecifiedDirDetailedRequest getSpecifiedDir = new GetSpecifiedDirDetailedRequest(this);
        getSpecifiedDir.reqTargetDir = targetDir;
        LogUtil.d("BaseContentFragment", " send GetSpecifiedDirDetailedRequest request = " + getSpecifiedDir);
        sendRequest(getSpecifiedDir);
        LogUtil.d(TAG_HANDLE_FILE, "path = " + targetDir);
        detailsDialog = new LiveStorageAlertDialog.Builder(mContext)
                .setTitle(R.string.dialog_details_title).setFileDetailView(item)
                .setPositiveButton(R.string.common_button_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
        detailsDialog.show();
    }

    /**
     * Only the latest details dialog is kept, and only it receives the directory reply.
     */
    private LiveStorageAlertDialog detailsDialog;

    @Override
    public void onSpecifiedDirDetailedGeted(GetSpecifiedDirDetailedRequest request) {
        if (request == null || request.repResult != 0 || detailsDialog == null
                || !detailsDialog.isShowing() || mActivity == null)
            return;
        LogUtil.d(TAG, " -- back GetSpecifiedDirDetailedRequest request = " + request);

        TextView tvSize = (TextView) detailsDialog
                .getFileDetailvalueView(mActivity.getString(R.string.dialog_details_size));
        TextView tvNum = (TextView) detailsDialog
                .getFileDetailvalueView(mActivity.getString(R.string.dialog_details_num));
        TextView tvDate = (TextView) detailsDialog
                .getFileDetailvalueView(mActivity.getString(R.string.dialog_details_create_time));
        LogUtil.d(TAG_HANDLE_FILE, "request = " + request);
        if (null != tvSize) {
            tvSize.setText(String.valueOf(Formatter.formatFileSize(mActivity, request.repSize)));
        }
        if (null != tvNum) {
            tvNum.setText(request.repFileCount + mActivity.getString(R.string.common_unit_file));
        }
        if (null != tvDate) {
            tvDate.setText(new StringBuffer().append(FormatUtil.getDateString(request.repFileInfo.createTime, FormatUtil.DATE_FORMAT_STR1)).toString());
        }
    }

    /**
     * The set must not be null. It is passed through the scene mask and back, so the icon shows
     * what the mask encodes. More than one scene shows the plus badge with the first scene's icon;
     * no scene uses the icon for an empty key.
     */
    private void setSceneSelectBg(Set<String> set) {
        List<String> scenes = new ArrayList<>();
        scenes.addAll(set);
        int mType = PictureUtils.getTypeByFilterList(scenes);
        scenes = PictureUtils.getSceneFilter(mType);
        if (mSceneBtnAdd == null || mSceneBtn == null)
            return;
        if (scenes.size() > 1) {
            mSceneBtnAdd.setVisibility(View.VISIBLE);
            mSceneBtn.setBackgroundResource(PictureUtils.getBackgroundReId(scenes.get(0)));
        } else {
            mSceneBtnAdd.setVisibility(View.GONE);
            if (scenes.size() == 0)
                mSceneBtn.setBackgroundResource(PictureUtils.getBackgroundReId(""));
            else
                mSceneBtn.setBackgroundResource(PictureUtils.getBackgroundReId(scenes.get(0)));
        }

    }

    /**
     * Clears SCENE and the album scene and makes the next setSence skip its same-scene check, so
     * the next selection always reaches the server. It then resets the scene icon from the saved
     * scene and the image adapter's scene state.
     */
    protected void reloadScene() {
        SCENE = new String[0];
        shouldCheck = false;
        mAlbumScene = null;
        Set<String> set = SharedPreferUtils.getScene(mActivity, new HashSet<String>());
        setSceneSelectBg(set);
        if (mAdapter != null && mAdapter instanceof ImageAdapter) {
            ((ImageAdapter) mAdapter).resetScene();
        }

    }

    /**
     * True only for a picture fragment whose image adapter currently has an album open.
     */
    private boolean isImageAlbum() {
        if (this instanceof ImageFragment) {
            ImageAdapter adapter = (ImageAdapter) mListView.getAdapter();
            if (adapter != null && adapter.mAlbumEntered) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDataChange() {
        getGroupInfos();
    }

    /**
     * Lets the adapter ask the fragment for file pages, progress, scrolling and title changes.
     */
    BaseContentAdapter.AdapterToFragmentListener mAdapterToFragmentListener = new BaseContentAdapter.AdapterToFragmentListener() {

        @Override
        public void getNextPageFiles(String groupId, int startPos, int startCount) {
            getserverFileInfos(groupId, startPos, startCount);
        }

        @Override
        public void mutilSelectModeChanged(boolean isMultiMode, int fileSelectedNum, int groupSelectedNum) {

            if (mTitleManager != null && mAdapter != null) {
                LogUtil.d("SelectFile", "selectedFileNum = " + fileSelectedNum + " mAdapter.getFilesNum() = " + mAdapter.getFilesNumInPage());
                mTitleManager.setCheckBoxState(fileSelectedNum == mAdapter.getFilesNumInPage());
            }
            changeMutilTitle(isMultiMode);
            showHandlerLayout(isMultiMode, fileSelectedNum, groupSelectedNum);
        }

        @Override
        public void clickGroup(int position) {
            LogUtil.d("ClickGroup", "position = " + position + " pre = " + mListView.getFirstVisiblePosition());
            mListView.setSelection(position);
        }

        @Override
        public void showProgress(boolean bshow) {
            LogUtil.d(TAG, "AdapterToFragmentListener.showProgress() -- show=" + bshow);
            isMultShowProgress = bshow;
            BaseContentFragment.this.showProgress(bshow);
        }

        @Override
        public void showTitle(String title) {
            mTitleManager.changeTitle(title);
            mTitleStr = title;
        }

        @Override
        public void initAlbumDir(String albumDir) {
            mAlbumDir = albumDir;
        }
    };
}
