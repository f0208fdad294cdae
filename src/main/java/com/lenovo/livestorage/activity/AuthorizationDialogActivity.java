/*
 * Runs a time-limited authorization dialog that answers another client device's request. The
 * device is named by a client id, and the request by a message id, both read from the launching
 * intent. onCreate turns the delay from milliseconds into seconds and starts a handler countdown.
 * It then finds the device's ClientInfo, either locally or through a request, before initDialog
 * builds the dialog. If the user's private space is open, the own password is checked first with
 * InputPrivatePasswordRequest and the device password is then sent with
 * ClientResponseServerRequest; otherwise only the device step runs. mStep, mDialog, password and
 * delayTime are shared by the dialogs, the network callbacks and the handler.
 */
package com.lenovo.livestorage.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.adapter.SpinnerAdapter;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.SecurityInfo;
import com.lenovo.livestorage.server.request.GetClientInfoByIdsRequest;
import com.lenovo.livestorage.server.request.three.ChangeSecuritySpacePasswordbyPasswordRequest;
import com.lenovo.livestorage.server.request.three.ClientResponseServerRequest;
import com.lenovo.livestorage.server.request.three.InputPrivatePasswordRequest;
import com.lenovo.livestorage.util.MD5Utils;
import com.lenovo.livestorage.util.ToastUtils;
import com.lenovo.livestorage.utils.ClientInfosHelper;

import java.util.ArrayList;
import java.util.List;

public class AuthorizationDialogActivity extends BaseActivity {

    private static final String TAG = "AuthorizationDialogActivity";

    /**
     * Intent key for the time allowed to answer, in milliseconds; onCreate divides it by 1000.
     */
    public static final String EXTRA_DELAY_TIME = "delay_time";

    public static final String EXTRA_CLIENT_ID = "cleint_id";

    public static final String EXTRA_MESSAGE_ID = "message_id";

    /**
     * Handler message that lowers delayTime by one second and checks whether time has run out.
     */
    private static final int MESSAGE_KEEP_TIME = 10;

    /**
     * Handler message that redraws the countdown text every 500 ms without changing delayTime.
     */
    private static final int MESSAGE_GET_TIME = 11;

    private String mDeviceClientId;

    /**
     * Device being authorized; its clientName appears in the prompts and in the success notice.
     */
    private ClientInfo mDeviceClientInfo;

    /**
     * This app's own client info; privateSpaceOpened decides the starting step.
     */
    private ClientInfo mClientInfo;

    /**
     * Seconds left to answer, lowered once per MESSAGE_KEEP_TIME tick; zero or below means the
     * request has timed out.
     */
    private long delayTime;

    private View mViewSelf;

    private View mViewDevice;

    private TextView tvError;

    private TextView tvTime;

    private EditText mEditTextSelf;

    private EditText mEditTextDevice;

    private TextView tvDeviceTitle;

    private LiveStorageAlertDialog mDialog;

    private String messageId;

    private Spinner mQuestionSpinner;

    private EditText mAnswer;

    /**
     * Latest security-question dialog; the answer watcher and the spinner listener read it to
     * enable or disable its positive button.
     */
    private LiveStorageAlertDialog createModifyPrivateSpaceQuestionDialog;

    /**
     * SHA-256 hash of the last password entered, own or device; the question step sends it as the
     * old password.
     */
    private String password;

    /**
     * Dialog stage: own password first, then the device password, or the device password alone
     * when the private space is closed.
     */
    private enum STEP {
        SET_SELF_PASSWORD, SET_DEVICE_PASSWORD, SET_DEVICE_PASSWORD_WITHOUT_PIVATTE_SPACE
    };

    private STEP mStep = STEP.SET_SELF_PASSWORD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            delayTime = intent.getLongExtra(EXTRA_DELAY_TIME, 0);
            // A zero or missing delay finishes the activity and skips the rest of onCreate.
            if (delayTime == 0) {
                finish();
                return;
            }
            // Converts to whole seconds by truncation, e.g. 90500 ms becomes 90; anything under
            // 1000 ms becomes 0.
            delayTime /= 1000;
            // The first tick runs at once and takes a second off straight away, so 90 seconds
            // shows as 89 from the start.
            mHandler.sendEmptyMessage(MESSAGE_KEEP_TIME);
            mDeviceClientId = intent.getStringExtra(EXTRA_CLIENT_ID);
            mClientInfo = LiveStorageApplication.getInstance().getClientInfo();
            messageId = intent.getStringExtra(EXTRA_MESSAGE_ID);
            mDeviceClientInfo = ClientInfosHelper.getInstance().getClientInfoById(
                    mDeviceClientId);
            // With no open private space there is no own password to check, so the dialog begins
            // at the device-only step.
            if (mClientInfo.privateSpaceOpened != 1) {
                mStep = STEP.SET_DEVICE_PASSWORD_WITHOUT_PIVATTE_SPACE;
            }
            // The device is not known locally, so it is looked up by id and the dialog is built
            // only once the reply arrives. An error, a nonzero result or an empty result list
            // finishes the activity.
            if (mDeviceClientInfo == null) {
                GetClientInfoByIdsRequest getClientInfoRequest = new GetClientInfoByIdsRequest(
                        new GetClientInfoByIdsRequest.GetClientInfoByIdsRequestListener() {

                            @Override
                            public void onRequestError(RequestBase request) {
                                LogUtil.i(TAG, "GetClientInfoByIdsRequest - onRequestError - "
                                        + request.errorString);
                                finish();
                            }

                            @Override
                            public void onGetClientInfoByIdsSuccess(
                                    GetClientInfoByIdsRequest request) {
                                // The request succeeded only when the result is 0 and at least one
                                // client came back; the first client is taken as the device.
                                if (request.repResult == 0) {
                                    if (request.repClientInfos.size() > 0) {
                                        mDeviceClientInfo = request.repClientInfos.get(0);
                                        initDialog();
                                    } else {
                                        LogUtil.i(TAG,
                                                "GetClientInfoByIdsRequest - onGetClientInfoByIdsSuccess - "
                                                        + request.toString());
                                        finish();
                                    }
                                } else {
                                    finish();
                                }
                            }
                        });
                // The lookup is sent with a one-element list holding just the requested device id.
                List<String> ids = new ArrayList<String>();
                ids.add(mDeviceClientId);
                getClientInfoRequest.reqClientIds = ids;
                LiveStorageApplication.getInstance().sendRequest(getClientInfoRequest);
            } else {
                initDialog();
            }
        } else {
            finish();
        }
    }

    private void handleTimeOut() {
        // Only a dialog that is still showing is replaced. If the countdown ends before initDialog
        // has run, nothing happens here and initDialog does the timeout check itself.
        if (mDialog != null && mDialog.isShowing()) {
            // Cancelling fires the dismiss listener set in initDialog, which removes both handler
            // messages and stops the countdown.
            mDialog.cancel();
            showTimeoutDialog();
        }
    }

    private void showTimeoutDialog() {
        new LiveStorageAlertDialog.Builder(this)
                .setTitle(R.string.authorization_remind)
                .setMessage(R.string.authorization_time_out_msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
    }

    /**
     * Without a private space, success moves on to the security-question offer; otherwise a plain
     * success notice is shown and acknowledging it finishes the activity.
     */
    private void handleOk() {
        if (mStep == STEP.SET_DEVICE_PASSWORD_WITHOUT_PIVATTE_SPACE) {
            showAuthorizationOk();
        } else {
            if (mDialog != null && mDialog.isShowing())
                mDialog.cancel();
            new LiveStorageAlertDialog.Builder(this)
                    .setTitle(R.string.authorizaiton_title)
                    .setMessage(R.string.authorization_successful)
                    .setPositiveButton(R.string.authorization_known, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        }
    }

    /**
     * Builds and shows the authorization dialog once the device info is known. This may run
     * straight from onCreate or later from the lookup callback.
     */
    private void initDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = createAuthorization();
        // Any dismissal of the authorization dialog stops both the countdown and the redraw
        // messages, so no timeout fires after it is gone.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                mHandler.removeMessages(MESSAGE_GET_TIME);
                mHandler.removeMessages(MESSAGE_KEEP_TIME);
            }
        });
        // Shows the right password container for the current step; it must run after
        // createAuthorization has set up the views.
        checkStep();
        mDialog.setCancelable(false); // 设置屏蔽监听键盘事件和点击外部事件
        // The positive button starts disabled; mTextChangeListener enables it once an entry field
        // holds text.
        mDialog.setButtonEnable(false, DialogInterface.BUTTON_POSITIVE);
        mDialog.show();
        // Redraw ticks start only now, because tvTime exists only after createAuthorization has
        // inflated the layout.
        mHandler.sendEmptyMessage(MESSAGE_GET_TIME);
        // Covers time that ran out during the asynchronous device lookup. For example, a 1500 ms
        // delay becomes 1 s, the first tick drops it to 0 while mDialog is still null, and this
        // check then shows the timeout notice.
        if (delayTime <= 0) {
            handleTimeOut();
        }
    }

    /**
     * Inflates the two-container layout and fills both titles. It keeps references to the entry
     * fields, the time and error labels and the containers so that checkStep, showError and the
     * handler can update them.
     */
    private LiveStorageAlertDialog createAuthorization() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = inflater.inflate(R.layout.authorization, null);
        TextView tv = (TextView) mView.findViewById(R.id.self_psw_tv);
        tv.setText(getString(R.string.authorization_my_psw_title, Build.MODEL));
        tvDeviceTitle = (TextView) mView.findViewById(R.id.device_psw_tv);
        tvDeviceTitle.setText(getString(R.string.authorization_device_psw_title,
                mDeviceClientInfo.clientName));
        mEditTextSelf = (EditText) mView.findViewById(R.id.self_psw_et);
        mEditTextDevice = (EditText) mView.findViewById(R.id.device_psw_et);
        mEditTextSelf.addTextChangedListener(mTextChangeListener);
        mEditTextDevice.addTextChangedListener(mTextChangeListener);

        tvTime = (TextView) mView.findViewById(R.id.time_tv);

        tvError = (TextView) mView.findViewById(R.id.error_tv);
        mViewSelf = mView.findViewById(R.id.self_psw_container);
        mViewDevice = mView.findViewById(R.id.device_psw_container);
        return new LiveStorageAlertDialog.Builder(this)
                .setTitle(R.string.authorizaiton_title)
                .setView(mView)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining sends reqRespond 1 with the hash of an empty message and no
                        // listener, so no reply is handled, and the activity finishes at once.
                        ClientResponseServerRequest request = new ClientResponseServerRequest(null);
                        request.reqId = messageId;
                        request.reqRespond = 1;
                        request.reqMessage = MD5Utils.SHA256Encrypt("");
                        sendRequest(request);
                        finish();
                    }
                })
                .setPositiveButton(R.string.common_button_next,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                // Clears any earlier error so the countdown text shows again while
                                // the request is pending.
                                showError(false);
                                if (mStep == STEP.SET_SELF_PASSWORD) {
                                    // Own-password step: the hash of the typed password goes to
                                    // the server together with this app's client id.
                                    InputPrivatePasswordRequest mInputPrivatePasswordRequest = new InputPrivatePasswordRequest(
                                            new InputPrivatePasswordRequest.onInputPrivatePssswordListener() {

                                                @Override
                                                public void onRequestError(RequestBase request) {
                                                    showProgress(false);
                                                    dialog.cancel();
                                                    finish();
                                                }

                                                @Override
                                                public void onInputPrivatePassowrd(
                                                        InputPrivatePasswordRequest request) {
                                                    showProgress(false);
                                                    // On result 0 the button text changes and the step
                                                    // moves to the device password, and checkStep then
                                                    // swaps which container is visible. Any other
                                                    // result, including -18, only shows the error label.
                                                    if (request.reqResult == 0) {
                                                        ((LiveStorageAlertDialog) dialog)
                                                                .setButtonText(
                                                                        getString(R.string.authorization_common_button_ok),
                                                                        DialogInterface.BUTTON_POSITIVE);
                                                        showError(false);
                                                        mStep = STEP.SET_DEVICE_PASSWORD;
                                                        checkStep();
                                                    } else if (request.reqResult == -18) {
                                                        showError(true);
                                                    } else {
                                                        showError(true);
                                                    }
                                                }
                                            });
                                    mInputPrivatePasswordRequest.reqClientId = LiveStorageApplication
                                            .getInstance().getClientId();
                                    // The hash is kept in password as well as sent.
                                    password = MD5Utils.SHA256Encrypt(mEditTextSelf.getText()
                                            .toString());
                                    mInputPrivatePasswordRequest.reqPinCode = password;
                                    sendRequest(mInputPrivatePasswordRequest);
                                } else if (mStep == STEP.SET_DEVICE_PASSWORD
                                        || mStep == STEP.SET_DEVICE_PASSWORD_WITHOUT_PIVATTE_SPACE) {
                                    ClientResponseServerRequest request = new ClientResponseServerRequest(
                                            new ClientResponseServerRequest.onClientResponseListener() {

                                                @Override
                                                public void onRequestError(RequestBase request) {
                                                    ToastUtils.show(AuthorizationDialogActivity.this,
                                                            request.errorString,
                                                            Toast.LENGTH_SHORT);
                                                    dialog.cancel();
                                                    finish();
                                                }

                                                @Override
                                                public void onClientResponse(
                                                        ClientResponseServerRequest req) {
                                                    // Result 0 closes the dialog and hands over to
                                                    // handleOk. -21 is treated like the local countdown
                                                    // expiring. Codes with no branch of their own close
                                                    // the dialog and show a failure notice.
                                                    if (req.reqResult == 0) {
                                                        dialog.cancel();
                                                        handleOk();
                                                    } else if (req.reqResult == -18) {// 个人密码错误
                                                        showError(true);
                                                        // checkStep has no branch for SET_SELF_PASSWORD, so
                                                        // the own-password container is made visible by hand
                                                        // and its field is cleared. The device container
                                                        // stays as it was.
                                                        mStep = STEP.SET_SELF_PASSWORD;
                                                        checkStep();
                                                        mViewSelf.setVisibility(View.VISIBLE);
                                                        mEditTextSelf.setText("");
                                                    } else if (req.reqResult == -19) {// 授权密码不正确
                                                        showError(true);
                                                    } else if (req.reqResult == -21) {
                                                        handleTimeOut();
                                                    } else {
                                                        dialog.cancel();
                                                        new LiveStorageAlertDialog.Builder(
                                                                AuthorizationDialogActivity.this)
                                                                .setTitle(
                                                                        R.string.authorizaiton_title)
                                                                .setMessage(
                                                                        R.string.authorization_fail)
                                                                .setPositiveButton(
                                                                        R.string.authorization_known,
                                                                        new DialogInterface.OnClickListener() {

                                                                            @Override
                                                                            public void onClick(
                                                                                    DialogInterface dialog,
                                                                                    int which) {
                                                                                dialog.dismiss();
                                                                                finish();
                                                                            }
                                                                        }).show();
                                                    }
                                                }
                                            });
                                    // reqRespond 0 marks acceptance, as opposed to the 1 sent by
                                    // the cancel button; the device password travels as its
                                    // SHA-256 hash.
                                    request.reqId = messageId;
                                    request.reqRespond = 0;
                                    request.reqMessage = MD5Utils.SHA256Encrypt(mEditTextDevice
                                            .getText().toString());
                                    // Replaces any earlier own-password hash. On the
                                    // no-private-space path, this device-password hash is what
                                    // sendModifyPrivateSpaceQestionByOldPsd later sends as the old
                                    // password.
                                    password = request.reqMessage;
                                    sendRequest(request);
                                }
                            }
                        })
                .setAutoCancle(false).create();
    }

    /**
     * Sets container visibility from mStep. For SET_SELF_PASSWORD it changes nothing, so the
     * layout's own visibility applies.
     */
    private void checkStep() {
        if (mStep == STEP.SET_DEVICE_PASSWORD) {
            mViewDevice.setVisibility(View.VISIBLE);
            mViewSelf.setVisibility(View.GONE);
        } else if (mStep == STEP.SET_DEVICE_PASSWORD_WITHOUT_PIVATTE_SPACE) {
            mViewDevice.setVisibility(View.VISIBLE);
            mViewSelf.setVisibility(View.GONE);
            // Without a private space the device prompt takes a different title string, still
            // naming the device.
            tvDeviceTitle.setText(getString(
                    R.string.authorization_device_psw_without_ps_title,
                    mDeviceClientInfo.clientName));
        }
    }

    /**
     * Replaces mDialog with a success notice naming both clients. The negative button leads to a
     * reminder, and the positive button leads straight to the security-question dialog.
     */
    private void showAuthorizationOk() {
        // The cancel stops the countdown through the dismiss listener. The new mDialog has no such
        // listener.
        if (mDialog != null && mDialog.isShowing())
            mDialog.cancel();
        View v = LayoutInflater.from(this).inflate(R.layout.authorization_ok, null);
        TextView tv = (TextView) v.findViewById(R.id.notify_auth_ok);
        tv.setText(getString(R.string.authorization_ok, mClientInfo.clientName,
                mDeviceClientInfo.clientName));
        mDialog = new LiveStorageAlertDialog.Builder(this)
                .setTitle(R.string.authorizaiton_title)
                .setView(v)
                .setNegativeButton(R.string.authorization_ok_negative,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                LiveStorageAlertDialog createAuthorization = createRemindDialog();
                                createAuthorization.show();
                            }
                        })
                .setPositiveButton(R.string.authorization_ok_positive,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                showQuestDialog();
                            }
                        }).create();
        mDialog.show();
    }

    /**
     * Second chance to set a security question: the negative button finishes the activity and the
     * positive button opens the question dialog.
     */
    private LiveStorageAlertDialog createRemindDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.authorization_ok, null);
        TextView tv = (TextView) v.findViewById(R.id.notify_auth_ok);
        tv.setText(R.string.no_set_psd_question_alert);
        return new LiveStorageAlertDialog.Builder(this)
                .setTitle(R.string.authorization_remind)
                .setView(v)
                .setNegativeButton(R.string.authorization_ok_negative,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                            }
                        })
                .setPositiveButton(R.string.authorization_ok_positive_1,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                showQuestDialog();
                            }
                        }).create();
    }

    /**
     * The error label and the countdown text take turns, and exactly one of them is visible.
     * INVISIBLE rather than GONE keeps the space each one takes in the layout.
     */
    private void showError(boolean show) {
        tvError.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        tvTime.setVisibility(!show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows a question dialog with caller-supplied buttons. The field is assigned before show so
     * that the answer and spinner callbacks can find the dialog, and the positive button starts
     * disabled.
     */
    public void showModifyPrivateSpaceQuestionDialog(int title,
            DialogInterface.OnClickListener OnNegativeClick,
            DialogInterface.OnClickListener OnPositiveClick) {
        createModifyPrivateSpaceQuestionDialog = createModifyPrivateSpaceQuestionDialog(title,
                OnNegativeClick, OnPositiveClick);
        if (createModifyPrivateSpaceQuestionDialog != null) {
            createModifyPrivateSpaceQuestionDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setEnabled(false);
            createModifyPrivateSpaceQuestionDialog
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            LogUtil.d("TAG", "dialog.onDismiss()...");
                        }
                    });
            createModifyPrivateSpaceQuestionDialog.show();
            if (mQuestionSpinner != null) {
                mQuestionSpinner.requestLayout();
            }
        }
    }

    /**
     * Builds the security-question dialog for the authorization flow; both buttons end in finish.
     */
    private void showQuestDialog() {
        createModifyPrivateSpaceQuestionDialog = createModifyPrivateSpaceQuestionDialog(
                R.string.set_private_space_question, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the stored password hash and the selected spinner index, then
                        // cancels and finishes without waiting for the reply.
                        int selectedItemPosition = mQuestionSpinner.getSelectedItemPosition();
                        sendModifyPrivateSpaceQestionByOldPsd(password, selectedItemPosition);
                        dialog.cancel();
                        finish();
                    }
                });
        createModifyPrivateSpaceQuestionDialog.show();
        // Requests a fresh layout of the spinner after the dialog has been shown.
        if (mQuestionSpinner != null) {
            mQuestionSpinner.requestLayout();
        }
    }

    /**
     * Sends a question-and-answer pair, authorized by the old password hash. The spinner index is
     * looked up in a parallel key array, so entries in the key array must line up with entries in
     * the display array.
     */
    protected void sendModifyPrivateSpaceQestionByOldPsd(String oldPsd, int selectedItemPosition) {
        String[] strArrary = getResources().getStringArray(R.array.private_space_question_array_key);
        ChangeSecuritySpacePasswordbyPasswordRequest mChangeSecuritySpacePasswordbyPasswordRequest = new ChangeSecuritySpacePasswordbyPasswordRequest(
                new ChangeSecuritySpacePasswordbyPasswordRequest.onRestPrivateSpacePasswordListener() {

                    // Both callbacks toast with the application context, because the activity has
                    // usually finished by the time a reply arrives.
                    @Override
                    public void onRequestError(RequestBase request) {
                        ToastUtils.showShort(getApplicationContext(),
                                R.string.private_space_pad_error);
                    }

                    @Override
                    public void onRestPrivateSpacePassword(
                            ChangeSecuritySpacePasswordbyPasswordRequest req) {
                        if (req.repResult == -18) {
                            ToastUtils.showShort(getApplicationContext(),
                                    R.string.private_space_pad_error);
                        }
                    }
                });
        mChangeSecuritySpacePasswordbyPasswordRequest.reqOldPsw = oldPsd;
        List<SecurityInfo> mSecurityInfoList = new ArrayList<SecurityInfo>();
        // Index 0 counts as no question chosen, and then a single pair of empty strings is sent
        // instead of a real question and answer.
        if (selectedItemPosition > 0) {
            String string = strArrary[selectedItemPosition];
            SecurityInfo mSecurityInfo = new SecurityInfo(string, mAnswer.getText().toString());
            mSecurityInfoList.add(mSecurityInfo);
            mChangeSecuritySpacePasswordbyPasswordRequest.reqSecurity = mSecurityInfoList;
        } else {
            SecurityInfo mSecurityInfo = new SecurityInfo("", "");
            mSecurityInfoList.add(mSecurityInfo);
            mChangeSecuritySpacePasswordbyPasswordRequest.reqSecurity = mSecurityInfoList;
        }
        sendRequest(mChangeSecuritySpacePasswordbyPasswordRequest);
    }

    /**
     * Builds the question dialog and wires two checks that share one rule: the positive button is
     * enabled only when the spinner is past index 0 and the trimmed answer is not empty. For
     * example, index 2 with answer "  " stays disabled.
     */
    private LiveStorageAlertDialog createModifyPrivateSpaceQuestionDialog(int title,
            DialogInterface.OnClickListener OnNegativeClick,
            DialogInterface.OnClickListener OnPositiveClick) {
        View mView = LayoutInflater.from(this).inflate(
                R.layout.register_private_space_question_dialog_view, null);
        mQuestionSpinner = (Spinner) mView.findViewById(R.id.question_spinner);
        mAnswer = (EditText) mView.findViewById(R.id.answer);
        mAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Guards against callbacks that run before the caller has stored the returned
                // dialog in the field.
                if (createModifyPrivateSpaceQuestionDialog == null) {
                    return;
                }
                String string = s.toString();
                if (TextUtils.isEmpty(string.trim())) {
                    createModifyPrivateSpaceQuestionDialog.getButton(
                            DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    int selectPosition = mQuestionSpinner.getSelectedItemPosition();
                    if (selectPosition == 0) {
                        createModifyPrivateSpaceQuestionDialog.getButton(
                                DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    } else {
                        createModifyPrivateSpaceQuestionDialog.getButton(
                                DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        // The displayed questions come from a different array than the keys sent in
        // sendModifyPrivateSpaceQestionByOldPsd; both are read by the same index.
        String[] strArrary = getResources().getStringArray(R.array.private_space_question_array);
        SpinnerAdapter<String> adapter = new SpinnerAdapter<String>(this,
                R.layout.common_title_spinner_item, strArrary);
        adapter.setVisibleIcon(false);
        adapter.setDropDownViewResource(R.layout.question_spinner_dropdown_item);
        mQuestionSpinner.setAdapter(adapter);
        // Starts on index 0, which the button rule treats as no question chosen.
        mQuestionSpinner.setSelection(0);
        mQuestionSpinner
                .setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position,
                            long id) {
                        if (createModifyPrivateSpaceQuestionDialog == null) {
                            return;
                        }
                        if (position == 0) {
                            createModifyPrivateSpaceQuestionDialog.getButton(
                                    DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        } else {
                            String string = mAnswer.getText().toString();
                            if (TextUtils.isEmpty(string.trim())) {
                                createModifyPrivateSpaceQuestionDialog.getButton(
                                        DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                            } else {
                                createModifyPrivateSpaceQuestionDialog.getButton(
                                        DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        return new LiveStorageAlertDialog.Builder(this)
                .setView(mView)
                .setTitle(title)
                .setNegativeButton(R.string.common_button_cancel, OnNegativeClick)
                .setPositiveButton(R.string.common_button_finish, OnPositiveClick)
                .create();
    }

    /**
     * Runs on the thread that created the activity, so its ticks can update views directly.
     * MESSAGE_KEEP_TIME reschedules itself every second until delayTime reaches 0, and
     * MESSAGE_GET_TIME every 500 ms until removed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_KEEP_TIME:
                    // Once delayTime is at or below zero the tick is not rescheduled, so the
                    // countdown stops after one timeout.
                    delayTime--;
                    if (delayTime <= 0) {
                        handleTimeOut();
                    } else {
                        sendEmptyMessageDelayed(MESSAGE_KEEP_TIME, 1000);
                    }
                    break;
                case MESSAGE_GET_TIME:
                    // Redraws from delayTime alone, so two redraws per second never skip a
                    // displayed second.
                    tvTime.setText(getString(R.string.authorization_time_remind,
                            formatTime(delayTime)));
                    sendEmptyMessageDelayed(MESSAGE_GET_TIME, 500);
                    break;
            }
        };
    };

    /**
     * Shared by both password fields. It enables the positive button based only on the field whose
     * text just changed.
     */
    private TextWatcher mTextChangeListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {
                mDialog.setButtonEnable(false, DialogInterface.BUTTON_POSITIVE);
            } else {
                mDialog.setButtonEnable(true, DialogInterface.BUTTON_POSITIVE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Splits seconds into minutes and seconds, e.g. 125 becomes 2 and 5, formatted by a string
     * resource.
     */
    private String formatTime(long time) {
        int m = (int) (time / 60);
        int s = (int) (time % 60);
        return getString(R.string.authorization_time_format_m_s, m, s);
    }

    @Override
    protected void onDestroy() {
        // Removing both messages stops ticks from touching views or dialogs after the activity is
        // destroyed, including when no dialog was ever shown.
        super.onDestroy();
        mHandler.removeMessages(MESSAGE_GET_TIME);
        mHandler.removeMessages(MESSAGE_KEEP_TIME);
    }
}
