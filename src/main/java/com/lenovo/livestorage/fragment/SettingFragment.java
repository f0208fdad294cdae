/*
 * Builds the settings screen and handles its actions: device name, backup options (auto-backup,
 * which file types, what happens to files after backup) and the private-space dialogs for opening
 * the space, changing its password, setting or changing a security question and resetting the
 * password by answering that question. onCreateView finds the rows and restores saved backup
 * choices, and onResume refreshes the private-space containers, the backup-type summary, the
 * security-question summary and the remember-password row. Clicks go through onClick, which then
 * opens a chain of DialogUtil dialogs. Each confirm button sends a server request, and that
 * request's listener opens the next dialog or shows the result. The steps of a chain share state
 * through the fields selectId, answer, setPsd, selectedItemPosition, answerValue and
 * isSetSecurity, so each step relies on the earlier step having filled them.
 */
package com.lenovo.livestorage.fragment;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.SettingActivity;
import com.lenovo.livestorage.db.dao.BackupSettingDao;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.load.BackupManager;
import com.lenovo.livestorage.load.LoadService;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.SecurityInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.server.request.three.ChangePrivateSpacePasswordbyPasswordRequest;
import com.lenovo.livestorage.server.request.three.ChangePrivateSpacePasswordbySecurityRequest;
import com.lenovo.livestorage.server.request.three.ChangeSecuritySpacePasswordbyPasswordRequest;
import com.lenovo.livestorage.server.request.three.GetPrivateSpaceQuestionIDRequest;
import com.lenovo.livestorage.server.request.three.InputPrivatePasswordRequest;
import com.lenovo.livestorage.server.request.three.OpenPrivateSpaceRequest;
import com.lenovo.livestorage.util.DialogUtil;
import com.lenovo.livestorage.util.MD5Utils;
import com.lenovo.livestorage.util.MyConstants;
import com.lenovo.livestorage.util.PrivateSpaceUtil;
import com.lenovo.livestorage.util.SharedPreferUtils;
import com.lenovo.livestorage.util.ToastUtils;
import com.lenovo.livestorage.view.SettingBuckupTypeNormalView;
import com.lenovo.livestorage.view.SettingNormalView;
import com.lenovo.livestorage.view.SettingSwitchView;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.sus.SUS;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Settings fragment whose navigation rows call SettingActivity methods. Every click handler first
 * checks that the host activity is a SettingActivity, so under any other host a click does
 * nothing.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "SETTING";
    private SettingNormalView mDeviceName;
    private SettingBuckupTypeNormalView mDirectory;
    private SettingNormalView mSwitchPC;
    private SettingNormalView mAbout;
    private SettingNormalView mUpdate;
    private SettingNormalView mShare;
    private SettingSwitchView mAutoBackup;
    private SettingNormalView mDeleteAfterBackUp;
    /**
     * Display labels for the after-backup file handling modes. The array at the next field holds
     * the matching keys at the same indexes, and each key is a decimal string that is parsed as
     * the stored integer mode.
     */
    private String[] backupEndFileTypeArrays;
    private String[] backupEndFileTypeKeyArrays;
    private SettingSwitchView mDataAcquisition;
    private SettingNormalView mNoPrivateSpace;

    private SettingNormalView mPasswordSetting;
    private SettingNormalView mSecuritySetting;
    private SettingNormalView mRemberPasswordSwitch;

    /**
     * Localized category labels for the backup-type summary. They are cached by initData, which
     * onCreateView calls before onResume first uses them.
     */
    private String albumRes;
    private String musicRes;
    private String videoRes;
    private String documentRes;

    /**
     * Shows every dialog in this fragment. It also exposes the dialogs' input widgets (mPassword,
     * mNewPassword, mAnswer, mQuestionSpinner and others), which the positive-button callbacks
     * read after the user confirms.
     */
    private DialogUtil mDialogUtil;
    /**
     * Index into private_space_question_array_key of the question the server reported. The
     * reset-by-question dialog preselects it, and both reset requests send the key at this index.
     */
    private int selectId = 0;
    /**
     * Answer typed in the reset-by-question dialog. It is kept so the second reset request, which
     * carries the new password, sends the same answer as the first one.
     */
    private String answer = "";
    /**
     * Confirmed password held while a user opens the private space. It spans the question dialog
     * and the cancel-question dialog, is cleared when the two entries differ, and is read by
     * sendOpenPrivateSpaceRequest.
     */
    private String setPsd = "";
    /**
     * Spinner index picked while opening the private space. Index 0 means no question, so an empty
     * SecurityInfo is sent instead of a question.
     */
    private int selectedItemPosition = 0;
    private String answerValue = "";
    /**
     * True when the last question-ID response listed no questions. It is passed to the login
     * dialog so that the question dialog that follows is titled "set" rather than "modify". It
     * starts true until the first response arrives.
     */
    private boolean isSetSecurity = true;
    private ClientInfo mClientInfo;
    /**
     * Containers shown when the private space is opened (mHasPSPasswrd) or not yet opened (this
     * one). loadPivateSpaceInfo switches between them.
     */
    private View mHasPSPasswrd;
    private View mNoPSPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        View view = inflater.inflate(R.layout.setting_fragment, container, false);
        mDialogUtil = new DialogUtil(mActivity);
        // Both arrays must be loaded before the delete-mode lookup below, which indexes them.
        backupEndFileTypeArrays = getResources().getStringArray(
                R.array.backup_end_file_deal_type_array);
        backupEndFileTypeKeyArrays = getResources().getStringArray(
                R.array.backup_end_file_deal_type_array_key);
        // Caches the category labels before onResume builds the directory summary from them.
        initData();
        mDeviceName = (SettingNormalView) view.findViewById(R.id.setting_device_name);
        mDeviceName.setSummary(Build.MODEL);
        mDirectory = (SettingBuckupTypeNormalView) view.findViewById(R.id.setting_directory);
        mSwitchPC = (SettingNormalView) view.findViewById(R.id.setting_switch_pc);
        mAbout = (SettingNormalView) view.findViewById(R.id.setting_about);
        mUpdate = (SettingNormalView) view.findViewById(R.id.setting_update);
        mShare = (SettingNormalView) view.findViewById(R.id.setting_share);
        mAutoBackup = (SettingSwitchView) view.findViewById(R.id.setting_auto_backup);
        mDataAcquisition = (SettingSwitchView) view.findViewById(R.id.setting_data_acquisition);
        // Saves the data-acquisition choice and starts the analytics tracker when the switch is
        // turned on. The row is hidden a few lines below, so this runs only if the row is made
        // visible.
        mDataAcquisition.getSwitchBtn().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferUtils.setDateAcquisition(mActivity, isChecked);
                if (isChecked) {
                    AnalyticsTracker.getInstance().smartInitialize(
                            mActivity.getApplicationContext());
                }
            }
        });
        mNoPrivateSpace = (SettingNormalView) view.findViewById(R.id.setting_no_private_space);
        // 屏蔽统计改进开关功能
        mDataAcquisition.setVisibility(View.GONE);
        mDeleteAfterBackUp = (SettingNormalView) view.findViewById(R.id.setting_backup_delete);
        mPasswordSetting = (SettingNormalView) view
                .findViewById(R.id.setting_private_space_password);
        mSecuritySetting = (SettingNormalView) view
                .findViewById(R.id.setting_private_space_security);
        mRemberPasswordSwitch = (SettingNormalView) view
                .findViewById(R.id.setting_private_rember_password);
        mDirectory.setOnClickListener(this);
        mSwitchPC.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mUpdate.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mDeleteAfterBackUp.setOnClickListener(this);
        mNoPrivateSpace.setOnClickListener(this);
        mPasswordSetting.setOnClickListener(this);
        mSecuritySetting.setOnClickListener(this);
        mRemberPasswordSwitch.setOnClickListener(this);

        // The delete mode is stored per server UUID. The loop finds the key string equal to the
        // mode in decimal. For example, mode 2 with keys {"0","1","2"} gives index 2, and a mode
        // with no matching key falls back to index 0.
        int deleteMode = SharedPreferUtils.getDeleteAfterBackup(getActivity(),
      LiveStorageApplication.getInstance().getServerInfo().serverUUID);
        int defalutIndex = 0;
        for (int i = 0; i < backupEndFileTypeKeyArrays.length; i++) {
            if (backupEndFileTypeKeyArrays[i].equals(deleteMode + "")) {
                defalutIndex = i;
                break;
            }
        }

        mDeleteAfterBackUp.setSummary(backupEndFileTypeArrays[defalutIndex]);
        // The auto-backup flag comes from BackupSettingDao. The backup-type row is enabled only
        // while auto-backup is on, here and in the switch listener.
        boolean isChecked = BackupSettingDao.getInstance().isAutoBackup();
        mAutoBackup.setChecked(isChecked);
        mDirectory.setEnabled(isChecked);
        mAutoBackup.getSwitchBtn().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtil.d(TAG, "mAutoBackup.onCheckedChanged()... isChecked = " + isChecked);
                BackupSettingDao.getInstance().setAutoBackup(isChecked);
                mDirectory.setEnabled(isChecked);
                // If LoadService returns no BackupManager, only the saved flag and the backup-type
                // row change.
                BackupManager backupManager = LoadService
                        .getBackupManager(LiveStorageApplication.getInstance());
                if (backupManager != null) {
                    if (isChecked) {
                        // Turning auto-backup on runs backupAllSelectTypeFile(false) and then
                        // registers the manager's listener. Turning it off only unregisters the
                        // listener.
                        backupManager.backupAllSelectTypeFile(false);
                        backupManager.registLinstener();
                    } else {
                        backupManager.unRegistLinstener();
                    }
                }

            }
        });
        mHasPSPasswrd = view.findViewById(R.id.setting_has_private_space_container);
        mNoPSPassword = view.findViewById(R.id.setting_no_private_space_container);
        // With SHOW_PRIVATE off, both the no-private-space container and its tip are hidden.
        // loadPivateSpaceInfo hides the containers again on every resume, because it would
        // otherwise set their visibility from the client info.
        if (!MyConstants.SHOW_PRIVATE) {
            mNoPSPassword.setVisibility(View.GONE);
            View noPrivate = view.findViewById(R.id.setting_no_private_space_container_tip);
            noPrivate.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Returns true when the locale's language code ends with "zh". For example, "zh" gives true
     * and "en" gives false.
     */
    private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

    /**
     * Loads the four category labels that updateDirectorySummary joins.
     */
    private void initData() {
        Resources mResources = getResources();
        albumRes = mResources.getString(R.string.common_title_photoalbum);
        musicRes = mResources.getString(R.string.common_title_music);
        videoRes = mResources.getString(R.string.common_title_video);
        documentRes = mResources.getString(R.string.common_title_document);
    }

    @Override
    public void onResume() {
        // The first three steps refresh the UI from cached state. updateSecuritySummary sends a
        // request, so the security row is updated later, when the response arrives.
        loadPivateSpaceInfo();
        updateDirectorySummary();
        updateSecuritySummary();
        updateRemberPasswordSwitch();
        super.onResume();
    }

    /**
     * The remember-password row is enabled only while a password is remembered for the current
     * server. With no server info, the empty server ID is used as the key.
     */
    private void updateRemberPasswordSwitch() {
        ServerInfo info = LiveStorageApplication.getInstance().getServerInfo();
        String serverID = "";
        if (info != null) {
            serverID = info.serverUUID;
        }
        final boolean isRememberPwd = SharedPreferUtils.getIfRemberPrivateSpacePassword(
                mActivity.getApplicationContext(), serverID);
        mRemberPasswordSwitch.setEnabled(isRememberPwd);
    }

    private void loadPivateSpaceInfo() {
        mClientInfo = LiveStorageApplication.getInstance().getClientInfo();
        // The private space counts as opened only when privateSpaceOpened is exactly 1. Any other
        // value shows the not-opened container.
        boolean hasOpen = mClientInfo.privateSpaceOpened == 1;
        mHasPSPasswrd.setVisibility(hasOpen ? View.VISIBLE : View.GONE);
        mNoPSPassword.setVisibility(hasOpen ? View.GONE : View.VISIBLE);
        // SHOW_PRIVATE overrides the opened state and hides both containers.
        if (!MyConstants.SHOW_PRIVATE) {
            mNoPSPassword.setVisibility(View.GONE);
            mHasPSPasswrd.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the selected categories with commas, starting a new line once two items are on the
     * current line. Video and document add "\n" when the count is already 2; they reset the count
     * to 0 and do not increment it. With all four selected the result is
     * "Album,Music,\nVideo,Document". With only video and document it is "Video,Document".
     */
    private void updateDirectorySummary() {
        StringBuilder sb = new StringBuilder();
        int lineSumCount = 0;
        if (BackupSettingDao.getInstance().isAutoBackupPicture()) {
            lineSumCount++;
            sb.append(albumRes).append(",");
        }

        if (BackupSettingDao.getInstance().isAutoBackupMusic()) {
            lineSumCount++;
            sb.append(musicRes).append(",");
        }

        if (BackupSettingDao.getInstance().isAutoBackupVideo()) {
            if (lineSumCount >= 2) {
                sb.append("\n");
                lineSumCount = 0;
            } else {
                lineSumCount++;
            }
            sb.append(videoRes).append(",");
        }
        if (BackupSettingDao.getInstance().isAutoBackupDocument()) {
            if (lineSumCount >= 2) {
                sb.append("\n");
                lineSumCount = 0;
            } else {
                lineSumCount++;
            }
            sb.append(documentRes).append(",");
        }
        // Removes the trailing comma. If no category is selected the builder stays empty, the
        // removal is skipped and the summary is an empty string.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        LogUtil.d(TAG, "SettingFragment.updateDirectory()...Summary :" + sb.toString());
        mDirectory.setSummary(sb.toString());
    }

    @Override
    public void onClick(View v) {
        // The host check ensures every navigation call below targets a SettingActivity.
        if (getActivity() instanceof SettingActivity) {
            SettingActivity activity = (SettingActivity) getActivity();

            switch (v.getId()) {
                case R.id.setting_directory:
                    activity.gotoBackup();
                    break;
                case R.id.setting_switch_pc:
                    activity.gotoSwichPC();
                    break;
                case R.id.setting_no_private_space:
                    showPreOpenPrivateSpaceDialog();
                    break;
                case R.id.setting_private_space_password:
                    showModifyPrivateSpacePsdDialog();
                    break;
                case R.id.setting_private_space_security:
                    // isSetSecurity comes from the last question-ID response. After login it
                    // decides whether the question dialog is titled set or modify.
                    showLoginAlertDialog(false, false, isSetSecurity);
                    break;
                // Turns off password remembering for this server, calls
                // displayPrivateSpacePassword for the same server ID and disables the row. Nothing
                // in this fragment turns remembering back on.
                case R.id.setting_private_rember_password:
                    ServerInfo info = LiveStorageApplication.getInstance().getServerInfo();
                    String serverID = "";
                    if (info != null) {
                        serverID = info.serverUUID;
                    }

                    SharedPreferUtils.setIfRemberPrivateSpacePassword(mActivity, serverID, false);
                    SharedPreferUtils.displayPrivateSpacePassword(mActivity, serverID);
                    mRemberPasswordSwitch.setEnabled(false);
                    break;
                case R.id.setting_update:
                    // An update is started only when SUS reports that none has started yet, so
                    // repeated taps do not start a second one.
                    if (!SUS.isVersionUpdateStarted()) {
                        SUS.AsyncStartVersionUpdate_IgnoreUserSettings(getActivity());
                    }
                    break;
                case R.id.setting_about:
                    activity.gotoAbout();
                    break;
                case R.id.setting_share:
                    activity.gotoShare();
                    break;
                case R.id.setting_backup_delete:
                    // Repeats the onCreateView lookup so that the dialog preselects the current
                    // mode. An unknown mode preselects index 0.
                    int deleteMode = SharedPreferUtils.getDeleteAfterBackup(getActivity(),
              LiveStorageApplication.getInstance().getServerInfo().serverUUID);
                    int defalutIndex = 0;
                    for (int i = 0; i < backupEndFileTypeKeyArrays.length; i++) {
                        if (backupEndFileTypeKeyArrays[i].equals(deleteMode + "")) {
                            defalutIndex = i;
                            break;
                        }
                    }
                    LiveStorageAlertDialog alertDialog = new LiveStorageAlertDialog.Builder(mActivity)
                            .setSingleChoiceItems(backupEndFileTypeArrays, defalutIndex,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // "which" indexes both parallel arrays. The key is
                                                // parsed and saved per server UUID, then the row
                                                // shows the label at the same index. The dialog is
                                                // dismissed whether or not parsing succeeded.
                                                String modeString = backupEndFileTypeKeyArrays[which];
                                                Integer modeInt = Integer.valueOf(modeString);
                                                SharedPreferUtils.setDeleteAfterBackup(
                                                        getActivity(),
                                                        LiveStorageApplication.getInstance()
                                                                .getServerInfo().serverUUID,
                                                        modeInt);
                                                mDeleteAfterBackUp
                                                        .setSummary(backupEndFileTypeArrays[which]);
                                            } catch (NumberFormatException e) {
                                                // a non-numeric key leaves the setting unchanged
                                            }
                                            dialog.dismiss();
                                        }
                                    }).create();
                    // Touching outside closes the dialog and leaves the saved mode unchanged.
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.show();
                    break;
            }
        }
    }

    /**
     * Sends the question-ID request in summary mode only: it updates isSetSecurity and the row
     * summary and opens no dialog.
     */
    private void updateSecuritySummary() {
        sendGetPrivateSpaceQuestionIDRequest(true);
    }

    /**
     * Works in two modes. With true, it sets the summary and isSetSecurity. With false, it starts
     * the reset-by-question flow. The row stays disabled until a response with result 0 arrives,
     * so an error or a nonzero result leaves it disabled.
     */
    private void sendGetPrivateSpaceQuestionIDRequest(final boolean isGetIfHasSecurity) {
        mSecuritySetting.setEnabled(false);
        GetPrivateSpaceQuestionIDRequest mGetPrivateSpaceQuestionIDRequest = new GetPrivateSpaceQuestionIDRequest(
                new GetPrivateSpaceQuestionIDRequest.GetPrivateSpaceQuestionIDListener() {

                    @Override
                    public void onRequestError(RequestBase request) {

                    }

                    @Override
                    public void onGetPrivateSpaceQuestionID(GetPrivateSpaceQuestionIDRequest req) {
                        if (req.repResult == 0) {
                            mSecuritySetting.setEnabled(true);
                            String[] securityIDS = req.repSecurityIds;
                            // With no question on the server, reset mode shows a toast and stops,
                            // while summary mode marks the question as unset.
                            if (securityIDS == null || securityIDS.length <= 0) {
                                if (!isGetIfHasSecurity) {
                                    ToastUtils.showShort(getActivity().getApplicationContext(),
                                            "no question");
                                    return;
                                }
                                isSetSecurity = true;
                                mSecuritySetting.setSummary(R.string.settings_no_set);
                            } else {

                                if (!isGetIfHasSecurity) {
                                    // Maps the server's first question ID to its index in the
                                    // local key array. For example, if it equals the key at index
                                    // 2, selectId becomes 2. If no key matches, selectId stays 0.
                                    String[] questionIDS = getResources().getStringArray(
                                            R.array.private_space_question_array_key);
                                    selectId = 0;
                                    for (int i = 0; i < questionIDS.length; i++) {
                                        if (securityIDS[0].equals(questionIDS[i])) {
                                            selectId = i;
                                            break;
                                        }
                                    }
                                    showInlutPrivateSpaceQuestionDialog(false);
                                } else {
                                    isSetSecurity = false;
                                    mSecuritySetting.setSummary(R.string.settings_reset);
                                }
                            }
                        }

                    }
                });
        mGetPrivateSpaceQuestionIDRequest.reqClientId = LiveStorageApplication.getInstance()
                .getClientId();
        sendRequest(mGetPrivateSpaceQuestionIDRequest);
    }

    /**
     * Used twice in the reset flow. The first call has psd "" and checks the answer: success opens
     * the new-password dialog, and failure shows the question dialog again with its error flag.
     * The second call carries the new password: success or a request error shows the result
     * dialog, and a nonzero result shows nothing.
     */
    private void sendPrivateSpaceQuestion(final int selectId, final String answer,
            final String psd) {
        String[] questionIDS = getResources().getStringArray(R.array.private_space_question_array_key);

        ChangePrivateSpacePasswordbySecurityRequest mChangePrivateSpacePasswordbySecurityRequest = new ChangePrivateSpacePasswordbySecurityRequest(
                new ChangePrivateSpacePasswordbySecurityRequest.onRestPrivateSpacePasswordListener() {

                    @Override
                    public void onRequestError(RequestBase request) {
                        showResetPrivateSpacePsdCompleteDialog(false);
                    }

                    @Override
                    public void onRestPrivateSpacePassword(
                            ChangePrivateSpacePasswordbySecurityRequest req) {
                        if (req.repResult == 0) {
                            if ("".equals(psd))
                                showResetPrivateSpacePsdDialog();
                            else
                                showResetPrivateSpacePsdCompleteDialog(true);
                        } else {
                            if ("".equals(psd)) {

                                showInlutPrivateSpaceQuestionDialog(true);
                            }
                        }
                    }
                });
        String psdEncrypt = "";
        // An empty password is sent as an empty string instead of being passed through
        // SHA256Encrypt. This is how the first, answer-only call differs from the second.
        if (!TextUtils.isEmpty(psd)) {
            psdEncrypt = MD5Utils.SHA256Encrypt(psd);
        }

        mChangePrivateSpacePasswordbySecurityRequest.reqClientId = LiveStorageApplication
                .getInstance().getClientId();
        // selectId must be a valid index into the key array. It comes from the lookup in the
        // question-ID response.
        mChangePrivateSpacePasswordbySecurityRequest.reqSecurityId = questionIDS[selectId];
        mChangePrivateSpacePasswordbySecurityRequest.reqSecurity = answer;
        mChangePrivateSpacePasswordbySecurityRequest.reqNewPsw = psdEncrypt;
        sendRequest(mChangePrivateSpacePasswordbySecurityRequest);
    }

    /**
     * Opens the private space using setPsd, selectedItemPosition and answerValue, so the dialog
     * chain must have filled them first. On success it clears the cached private-space password,
     * marks the client as opened, switches the containers, shows the completion dialog and sets
     * the security summary from whether a question was chosen.
     */
    private void sendOpenPrivateSpaceRequest() {
        String psdEncrypt = MD5Utils.SHA256Encrypt(setPsd);
        String[] questionIDS = getResources().getStringArray(R.array.private_space_question_array_key);

        OpenPrivateSpaceRequest mOpenPrivateSpaceRequest = new OpenPrivateSpaceRequest(
                new OpenPrivateSpaceRequest.onOpenPrivateSpaceListener() {

                    @Override
                    public void onRequestError(RequestBase request) {
                        ToastUtils.showShort(mActivity.getApplicationContext(),
                                R.string.open_private_space_failed);
                    }

                    @Override
                    public void onOpenPrivateSpace(OpenPrivateSpaceRequest req) {
                        if (req.reqResult == 0) {
                            LiveStorageApplication.getInstance().setPrivateSpacePsd(null);
                            LiveStorageApplication.getInstance().getClientInfo().privateSpaceOpened = 1;
                            loadPivateSpaceInfo();
                            showRegisterPrivateSpaceCompleteDialog();
                            mSecuritySetting
                                    .setSummary(selectedItemPosition > 0 ? R.string.settings_reset
                                            : R.string.settings_no_set);
                        } else {
                            ToastUtils.showShort(mActivity.getApplicationContext(),
                                    R.string.open_private_space_failed);
                        }
                    }
                });

        mOpenPrivateSpaceRequest.reqPassword = psdEncrypt;
        List<SecurityInfo> mSecurityInfo = new ArrayList<SecurityInfo>();
        // The request always carries exactly one SecurityInfo. Index 0 means no question was
        // chosen, so both fields are sent empty.
        if (selectedItemPosition > 0) {
            String questionID = questionIDS[selectedItemPosition];
            SecurityInfo securityInfo = new SecurityInfo(questionID, answerValue);
            mSecurityInfo.add(securityInfo);
            mOpenPrivateSpaceRequest.reqSecurity = mSecurityInfo;
        } else {
            SecurityInfo securityInfo = new SecurityInfo("", "");
            mSecurityInfo.add(securityInfo);
            mOpenPrivateSpaceRequest.reqSecurity = mSecurityInfo;
        }
        sendRequest(mOpenPrivateSpaceRequest);
    }

    /**
     * Asks for the private-space password and passes it through SHA256Encrypt. The progress
     * indicator shows until the login response or an error hides it. The flags are carried through
     * unchanged so that a retry after result -18 keeps the same flow.
     */
    private void showLoginAlertDialog(final boolean showError,
            final boolean isModifyPassword, final boolean isOnceSetQuestion) {
        mDialogUtil.showLoginAlertDialog(showError, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String storeValue = mDialogUtil.mPassword.getText().toString();
                String psdEncrypt = MD5Utils.SHA256Encrypt(storeValue);
                showProgress(true);
                sendLoginPrivateSpaceRequest(psdEncrypt, isModifyPassword, isOnceSetQuestion);
            }
        }, null);
    }

    /**
     * On result 0, the submitted value is cached as the private-space password. When not modifying
     * the password, the question dialog opens with that value as the old password. Result -18
     * shows the login dialog again with the error flag, and any other result shows a toast.
     */
    private void sendLoginPrivateSpaceRequest(final String storeValue,
            final boolean isModifyPassword, final boolean isOnceSetQuestion) {
        InputPrivatePasswordRequest mInputPrivatePasswordRequest = new InputPrivatePasswordRequest(
                new InputPrivatePasswordRequest.onInputPrivatePssswordListener() {

                    @Override
                    public void onRequestError(RequestBase request) {
                        showProgress(false);
                        ToastUtils.showShort(mActivity.getApplicationContext(),
                                R.string.private_space_pad_error);
                    }

                    @Override
                    public void onInputPrivatePassowrd(InputPrivatePasswordRequest request) {
                        showProgress(false);
                        if (request.reqResult == 0) {
                            LiveStorageApplication.getInstance().setPrivateSpacePsd(
                                    request.reqPinCode);
                            if (!isModifyPassword) {
                                showModifyPrivateSpaceQuestionDialog(request.reqPinCode,
                                        isOnceSetQuestion);
                            }
                        } else if (request.reqResult == -18) {
                            showLoginAlertDialog(true, isModifyPassword, isOnceSetQuestion);
                        } else {
                            ToastUtils.showShort(mActivity.getApplicationContext(),
                                    R.string.private_space_pad_error);
                        }
                    }
                });
        mInputPrivatePasswordRequest.reqClientId = LiveStorageApplication.getInstance()
                .getClientId();
        mInputPrivatePasswordRequest.reqPinCode = storeValue;
        sendRequest(mInputPrivatePasswordRequest);
    }

    /**
     * Preselects the question at selectId. Confirming saves the typed answer in the field and
     * sends the answer-only check, with an empty password.
     */
    private void showInlutPrivateSpaceQuestionDialog(final boolean isShowError) {
        mDialogUtil.showInlutPrivateSpaceQuestionDialog(isShowError, selectId,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer = mDialogUtil.mInputAnswer.getText().toString();
                        sendPrivateSpaceQuestion(selectId, answer, "");
                    }
                });

    }

    private void showResetPrivateSpacePsdCompleteDialog(boolean isSuccessful) {
        mDialogUtil.showResetPrivateSpacePsdCompleteDialog(isSuccessful);
    }

    /**
     * When both entries match, sends the second reset request with the saved question index and
     * answer. When they differ, shows a toast and shows this dialog again.
     */
    private void showResetPrivateSpacePsdDialog() {
        mDialogUtil.showResetPrivateSpacePsdDialog(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newPsd = mDialogUtil.mResetNewPassword.getText().toString();
                String surePsd = mDialogUtil.mResetSurePassword.getText().toString();
                if (newPsd.equals(surePsd)) {
                    sendPrivateSpaceQuestion(selectId, answer, surePsd);
                } else {
                    ToastUtils
                            .showShort(mActivity.getApplicationContext(), R.string.toast_passwprd_confirm_alert);
                    showResetPrivateSpacePsdDialog();
                }

            }
        });
    }

    /**
     * Confirming the notice opens an empty password dialog with message ID 0, meaning no warning
     * text.
     */
    private void showPreOpenPrivateSpaceDialog() {
        mDialogUtil.showPreOpenPrivateSpaceDialog(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showRegisterPrivateSpacePsdDialog("", "", 0);
            }
        });

    }

    /**
     * The password dialog accepts prefilled text and a message resource. Entries that differ clear
     * setPsd and show the dialog again with the confirm warning. A password that fails isValidPass
     * shows the dialog again with the validity warning. A valid password is stored in setPsd, and
     * the question dialog opens with the earlier choices.
     */
    private void showRegisterPrivateSpacePsdDialog(final String newPsd, final String surePsd,
            final int strId) {
        mDialogUtil.showRegisterPrivateSpacePsdDialog(newPsd, surePsd, strId, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newPsd = mDialogUtil.mNewPassword.getText().toString();
                String surePsd = mDialogUtil.mSurePassword.getText().toString();
                if (newPsd.equals(surePsd)) {
                    if (!PrivateSpaceUtil.isValidPass(newPsd)) {
                        showRegisterPrivateSpacePsdDialog("", "", R.string.valid_password_alert);
                    } else {
                        setPsd = surePsd;
                        showRegisterPrivateSpaceQuestionDialog(selectedItemPosition, answerValue);
                    }

                } else {
                    setPsd = "";
                    showRegisterPrivateSpacePsdDialog("", "",
                            R.string.toast_passwprd_confirm_alert);
                }

            }
        });
    }

    /**
     * The negative button returns to the password dialog with setPsd filled in both boxes. The
     * positive button saves the spinner index and answer, then opens the space. The extra view
     * listener offers to skip the question.
     */
    private void showRegisterPrivateSpaceQuestionDialog(final int selectId, String answer) {
        mDialogUtil.showRegisterPrivateSpaceQuestionDialog(selectId, answer,
                new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showRegisterPrivateSpacePsdDialog(setPsd, setPsd, 0);
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedItemPosition = mDialogUtil.mQuestionSpinner.getSelectedItemPosition();
                answerValue = mDialogUtil.mAnswer.getText().toString();
                sendOpenPrivateSpaceRequest();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCanncelSetPrivateSpaceQuestionDialog();
            }
        });
    }

    private void showRegisterPrivateSpaceCompleteDialog() {
        mDialogUtil.showRegisterPrivateSpaceCompleteDialog(null,
                new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {

          }
        });
    }

    /**
     * The first button returns to the question dialog with the earlier choices. The second clears
     * the choice to index 0 with an empty answer, then opens the space without a question.
     */
    private void showCanncelSetPrivateSpaceQuestionDialog() {
        mDialogUtil.showCanncelSetPrivateSpaceQuestionDialog(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showRegisterPrivateSpaceQuestionDialog(selectedItemPosition, answerValue);
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedItemPosition = 0;
                answerValue = "";
                sendOpenPrivateSpaceRequest();
            }
        });

    }

    /**
     * The old password is passed through SHA256Encrypt right away. Entries that differ, or a new
     * password that fails isValidPass, show a toast and show the dialog again. Otherwise both
     * encoded values are sent. newPsd and surePsd are equal at that point, so checking one and
     * encoding the other gives the same result.
     */
    private void showModifyPrivateSpacePsdDialog() {
        mDialogUtil.showModifyPrivateSpacePsdDialog(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String oldPsd = mDialogUtil.mOldPassword.getText().toString();
                String newPsd = mDialogUtil.mNewPassword.getText().toString();
                String surePsd = mDialogUtil.mSurePassword.getText().toString();

                String oldPsd_sha256 = MD5Utils.SHA256Encrypt(oldPsd);
                if (newPsd.equals(surePsd)) {
                    if (!PrivateSpaceUtil.isValidPass(surePsd)) {
                        ToastUtils.showShort(mActivity, R.string.valid_password);
                        showModifyPrivateSpacePsdDialog();
                    } else {
                        String surePsd_sha256 = MD5Utils.SHA256Encrypt(newPsd);
                        sendModifyPrivateSpacePsdByOldPsd(oldPsd_sha256, surePsd_sha256);
                    }
                } else {
                    ToastUtils.showShort(mActivity, R.string.toast_passwprd_confirm_alert);
                    showModifyPrivateSpacePsdDialog();
                }
            }
        });
    }

    /**
     * isSet chooses the set or modify title. oldPsd is the encoded password returned by the login
     * request, and it is forwarded as reqOldPsw.
     */
    private void showModifyPrivateSpaceQuestionDialog(final String oldPsd, final boolean isSet) {
        mDialogUtil.showModifyPrivateSpaceQuestionDialog((isSet ? R.string.set_private_space_question
                : R.string.modify_private_space_question), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int questionIndex = mDialogUtil.mQuestionSpinner.getSelectedItemPosition();
                String answerValue = mDialogUtil.mAnswer.getText().toString();
                sendModifyPrivateSpaceQestionByOldPsd(oldPsd, questionIndex, answerValue, isSet);
            }
        });
    }

    /**
     * Result 0 sends a new question-ID request to refresh the summary and shows a success dialog.
     * Result -18 shows a password-error toast, and any other result shows a failure dialog. Index
     * 0 sends one empty SecurityInfo, as when opening the space.
     */
    protected void sendModifyPrivateSpaceQestionByOldPsd(String oldPsd, int questionIndex,
            String answerValue, final boolean isSet) {
        String[] questionIDS = getResources().getStringArray(R.array.private_space_question_array_key);
        ChangeSecuritySpacePasswordbyPasswordRequest mChangeSecuritySpacePasswordbyPasswordRequest = new ChangeSecuritySpacePasswordbyPasswordRequest(
                new ChangeSecuritySpacePasswordbyPasswordRequest.onRestPrivateSpacePasswordListener() {

                    @Override
                    public void onRequestError(RequestBase request) {
                        ToastUtils
                                .showShort(mActivity.getApplicationContext(),
                                        R.string.dialog_modify_private_space_psd_failed);
                    }

                    @Override
                    public void onRestPrivateSpacePassword(
                            ChangeSecuritySpacePasswordbyPasswordRequest req) {
                        if (req.repResult == 0) {
                            updateSecuritySummary();
                            showModifyPrivateSpaceCompleteDialog(isSet ? R.string.set_private_space_question
                                    : R.string.modify_private_space_question,

                                    isSet ? R.string.dialog_set_private_space_question_successful
                                            : R.string.dialog_modify_private_space_question_successful);
                        } else if (req.repResult == -18) {
                            ToastUtils.showShort(mActivity.getApplicationContext(),
                                    R.string.private_space_pad_error);
                        } else {
                            showModifyPrivateSpaceCompleteDialog(isSet ? R.string.set_private_space_question
                                    : R.string.modify_private_space_question,
                                    isSet ? R.string.dialog_set_private_space_question_failed
                                            : R.string.dialog_modify_private_space_question_failed);
                        }
                    }
                });

        mChangeSecuritySpacePasswordbyPasswordRequest.reqOldPsw = oldPsd;
        List<SecurityInfo> mSecurityInfo = new ArrayList<SecurityInfo>();
        if (questionIndex > 0) {
            String questionID = questionIDS[questionIndex];
            SecurityInfo securityInfo = new SecurityInfo(questionID, answerValue);
            mSecurityInfo.add(securityInfo);
            mChangeSecuritySpacePasswordbyPasswordRequest.reqSecurity = mSecurityInfo;
        } else {
            SecurityInfo securityInfo = new SecurityInfo("", "");
            mSecurityInfo.add(securityInfo);
            mChangeSecuritySpacePasswordbyPasswordRequest.reqSecurity = mSecurityInfo;
        }

        sendRequest(mChangeSecuritySpacePasswordbyPasswordRequest);
    }

    /**
     * Result 0 caches the new encoded password and also saves it in preferences if remembering is
     * on for this server. Result -18 shows a toast and shows the modify dialog again. Other
     * results show a failure dialog.
     */
    public void sendModifyPrivateSpacePsdByOldPsd(String oldPsd, String surePsd_sha256) {
        ChangePrivateSpacePasswordbyPasswordRequest mChangePrivateSpacePasswordbyPasswordRequest = new ChangePrivateSpacePasswordbyPasswordRequest(
                new ChangePrivateSpacePasswordbyPasswordRequest.onRestPrivateSpacePasswordListener() {

                    @Override
                    public void onRequestError(RequestBase request) {
                        ToastUtils
                                .showShort(mActivity.getApplicationContext(),
                                        R.string.dialog_modify_private_space_psd_failed);
                    }

                    @Override
                    public void onRestPrivateSpacePassword(
                            ChangePrivateSpacePasswordbyPasswordRequest req) {
                        if (req.repResult == 0) {
                            LiveStorageApplication.getInstance()
                                    .setPrivateSpacePsd(req.reqNewPsw);

                            ServerInfo info = LiveStorageApplication.getInstance()
                                    .getServerInfo();
                            String serverID = "";
                            if (info != null) {
                                serverID = info.serverUUID;
                            }
                            boolean isRememberPwd = SharedPreferUtils
                                    .getIfRemberPrivateSpacePassword(mActivity, serverID);
                            if (isRememberPwd) {
                                SharedPreferUtils.setPrivateSpacePassword(mActivity,
                                       serverID, req.reqNewPsw);
                            }
                            showModifyPrivateSpaceCompleteDialog(
                                    R.string.modify_private_space_password,
                                    R.string.dialog_modify_private_space_psd_successful);
                        } else if (req.repResult == -18) {
                            ToastUtils.showShort(mActivity.getApplicationContext(),
                                    R.string.private_space_pad_error);
                            showModifyPrivateSpacePsdDialog();
                        } else {
                            showModifyPrivateSpaceCompleteDialog(
                                    R.string.modify_private_space_password,
                                    R.string.dialog_modify_private_space_psd_failed);
                        }
                    }
                });

        mChangePrivateSpacePasswordbyPasswordRequest.reqOldPsw = oldPsd;
        mChangePrivateSpacePasswordbyPasswordRequest.reqNewPsw = surePsd_sha256;
        sendRequest(mChangePrivateSpacePasswordbyPasswordRequest);
    }

    /**
     * Shows a result message only. Both buttons have empty handlers, so closing the dialog changes
     * no state.
     */
    public void showModifyPrivateSpaceCompleteDialog(int title, int msgId) {
        mDialogUtil.showModifyPrivateSpaceCompleteDialog(title, msgId, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }
}
