/*
 * Walks the user through private-space dialogs on an Activity: logging in with a password,
 * resetting it by security question, and opening the space for the first time. Each step shows a
 * dialog through DialogUtil, reads that dialog's widgets in its confirm handler, and sends a
 * request through BaseActivity.sendRequest; the request callback then shows the next dialog or
 * notifies a listener. Passwords are SHA-256 hashed through MD5Utils before sending, and the hash
 * can be remembered per server UUID in SharedPreferUtils. Fields such as serverUUID, selectId,
 * answer, setPsd, selectedItemPosition and answerValue carry values between dialogs, so each flow
 * depends on its earlier steps having set them.
 */
package com.lenovo.livestorage.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.BaseActivity;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.bean.SecurityInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.server.request.three.ChangePrivateSpacePasswordbySecurityRequest;
import com.lenovo.livestorage.server.request.three.GetPrivateSpaceQuestionIDRequest;
import com.lenovo.livestorage.server.request.three.InputPrivatePasswordRequest;
import com.lenovo.livestorage.server.request.three.OpenPrivateSpaceRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the private space dialogs: login, reset by security question, and first-time opening. It
 * listens for the progress dialog's dismiss so that dismissing it clears isStopListener.
 */
public class PrivateSpaceUtil implements DialogInterface.OnDismissListener {

	/**
	 * Used for resources and toasts; progress, dismiss listening and request sending happen only
	 * when it is a BaseActivity.
	 */
	private Activity mContext;
	/**
	 * Builds the dialogs and exposes their input widgets, which the confirm handlers read after
	 * the dialog has been shown.
	 */
	private DialogUtil mDialogUtil;
	/**
	 * May be null; every notification checks for null first.
	 */
	private LoginPrivateSpaceListener mLoginPrivateSpaceListener;
	private OpenPrivateSpaceListener mOpenPrivateSpaceListener;
	public PrivateSpaceUtil(Activity context) {
		mContext = context;
		mDialogUtil = new DialogUtil(context);
	}

	public LoginPrivateSpaceListener getmLoginPrivateSpaceListener() {
		return mLoginPrivateSpaceListener;
	}

	public void setmLoginPrivateSpaceListener(
			LoginPrivateSpaceListener mLoginPrivateSpaceListener) {
		this.mLoginPrivateSpaceListener = mLoginPrivateSpaceListener;
	}

	public OpenPrivateSpaceListener getmOpenPrivateSpaceListener() {
		return mOpenPrivateSpaceListener;
	}

	public void setmOpenPrivateSpaceListener(
			OpenPrivateSpaceListener mOpenPrivateSpaceListener) {
		this.mOpenPrivateSpaceListener = mOpenPrivateSpaceListener;
	}

	/**
	 * Holds the latest login dialog so its third handler can dismiss it before starting the reset
	 * flow.
	 */
	private LiveStorageAlertDialog showLoginAlertDialog;
	
	/**
	 * showError is true when the previous login attempt came back with result -18.
	 */
	private void showLoginAlertDialog(boolean showError) {
		showLoginAlertDialog = mDialogUtil.showLoginAlertDialog(showError, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String storeValue = mDialogUtil.mPassword.getText().toString();
				// The same hash is both stored (when remembered) and sent, so a remembered value
				// can be resent as is by inputPassword.
				String sha256Encrypt = MD5Utils.SHA256Encrypt(storeValue);
				// serverUUID was set by inputPassword or reConnectServerLoginPrivatePassword,
				// since every path to this dialog starts there.
				if (mDialogUtil.mCbRememberPwd.isChecked()) {
					SharedPreferUtils.setPrivateSpacePassword(mContext.getApplicationContext(), serverUUID,
							sha256Encrypt);
				} else {
					SharedPreferUtils.displayPrivateSpacePassword(mContext.getApplicationContext(), serverUUID);
				}
				// The flag is stored either way; inputPassword,
				// reConnectServerLoginPrivatePassword and the reset flow read it back.
				SharedPreferUtils.setIfRemberPrivateSpacePassword(mContext.getApplicationContext(), serverUUID,
						mDialogUtil.mCbRememberPwd.isChecked());
				// Progress and dismiss listener are set up before sending, so dismissing the
				// progress clears isStopListener.
				if (mContext instanceof BaseActivity) {
					((BaseActivity) mContext).showProgress(true);
					((BaseActivity) mContext).setDismissListener(PrivateSpaceUtil.this);
				}
				sendLoginPrivateSpaceRequest(sha256Encrypt);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (showLoginAlertDialog != null) {
					showLoginAlertDialog.dismiss();
					sendGetPrivateSpaceQuestionIDRequest();
				}

			}
		});

	}

	/**
	 * Set true when a login request is sent and cleared by onDismiss; while false, the login
	 * callbacks skip the listener but still toast and hide progress.
	 */
	private boolean isStopListener = false;

	/**
	 * storeValue goes out unchanged, so callers pass the hash: from the login dialog and from
	 * preferences it already is one.
	 */
	private void sendLoginPrivateSpaceRequest(String storeValue) {
		isStopListener = true;
		InputPrivatePasswordRequest mInputPrivatePasswordRequest = new InputPrivatePasswordRequest(
				new InputPrivatePasswordRequest.onInputPrivatePssswordListener() {

					@Override
					public void onRequestError(RequestBase request) {
						// A request error clears the app's password, notifies failure only if
						// isStopListener is still true, hides progress and toasts.
						LiveStorageApplication.getInstance().setPrivateSpacePsd(null);
						if (isStopListener) {
							if (mLoginPrivateSpaceListener != null) {
								mLoginPrivateSpaceListener.onLoginPrivateSpaceFail();
							}
						}
						if (mContext instanceof BaseActivity) {
							((BaseActivity) mContext).showProgress(false);
						}
						ToastUtils.showShort(mContext.getApplicationContext(), R.string.login_private_space_failed);
					}

					@Override
					public void onInputPrivatePassowrd(InputPrivatePasswordRequest request) {
						// On result 0 the hash that was sent becomes the app's private space
						// password.
						if (request.reqResult == 0) {
							LiveStorageApplication.getInstance().setPrivateSpacePsd(request.reqPinCode);
							if (isStopListener) {
								if (mLoginPrivateSpaceListener != null) {
									mLoginPrivateSpaceListener.onLoginPrivateSpaceOK();
								}
							}
						} else if (request.reqResult == -18) {
							// Result -18 clears the password and reopens the login dialog with its
							// error shown, without toast or listener call.
							LiveStorageApplication.getInstance().setPrivateSpacePsd(null);
							showLoginAlertDialog(true);

						} else {
							// Any other non-zero result is treated like a request error.
							LiveStorageApplication.getInstance().setPrivateSpacePsd(null);
							if (isStopListener) {
								if (mLoginPrivateSpaceListener != null) {
									mLoginPrivateSpaceListener.onLoginPrivateSpaceFail();
								}
							}
							ToastUtils.showShort(mContext.getApplicationContext(), R.string.login_private_space_failed);
						}
						// Progress is hidden after every result, including the -18 retry.
						if (mContext instanceof BaseActivity) {
							((BaseActivity) mContext).showProgress(false);
						}
					}
				});
		mInputPrivatePasswordRequest.reqClientId = LiveStorageApplication.getInstance().getClientId();
		mInputPrivatePasswordRequest.reqPinCode = storeValue;
		if (mContext instanceof BaseActivity) {
			((BaseActivity) mContext).sendRequest(mInputPrivatePasswordRequest);
		}
	}

	// 首先发送此请求获取密保 ID
	private void sendGetPrivateSpaceQuestionIDRequest() {
		// The error callback is empty, so a failed request ends the reset flow silently.
		GetPrivateSpaceQuestionIDRequest mGetPrivateSpaceQuestionIDRequest = new GetPrivateSpaceQuestionIDRequest(
				new GetPrivateSpaceQuestionIDRequest.GetPrivateSpaceQuestionIDListener() {

					@Override
					public void onRequestError(RequestBase request) {

					}

					@Override
					public void onGetPrivateSpaceQuestionID(GetPrivateSpaceQuestionIDRequest req) {
						// A non-zero result is ignored and no dialog follows.
						if (req.repResult == 0) {
							String[] security = req.repSecurityIds;
							if (security != null && security.length > 0) {
								// Only the first returned ID is used; its position in the key
								// array becomes selectId, e.g. a match at index 2 gives selectId
								// 2.
								String strArrary[] = mContext.getResources()
										.getStringArray(R.array.private_space_question_array_key);// 将获得的密保ID跟R.array.private_space_question_array_key相对应
								// Reset first so an ID not found in the array falls back to index
								// 0.
								selectId = 0;
								for (int i = 0; i < strArrary.length; i++) {
									if (security[0].equals(strArrary[i])) {
										selectId = i;
										break;
									}
								}
								showInlutPrivateSpaceQuestionDialog(false);
							} else {
								// A null or empty ID list means no question was set, so the user
								// is told instead of asked.
								showNoSetPrivateSpaceQuestionDialog();
							}

						}
					}
				});
		mGetPrivateSpaceQuestionIDRequest.reqClientId = LiveStorageApplication.getInstance().getClientId();
		if (mContext instanceof BaseActivity) {
			((BaseActivity) mContext).sendRequest(mGetPrivateSpaceQuestionIDRequest);
		}
	}

	/**
	 * Index into R.array.private_space_question_array_key, shared by the question dialog, the
	 * answer request and the new-password step.
	 */
	private int selectId;

	/**
	 * isShowError is true when the server rejected the previous answer.
	 */
	private void showInlutPrivateSpaceQuestionDialog(boolean isShowError) {
		mDialogUtil.showInlutPrivateSpaceQuestionDialog(isShowError, selectId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Kept in a field so the new-password step can resend the same answer.
				answer = mDialogUtil.mInputAnswer.getText().toString();
				// An empty psd makes this the answer-checking phase.
				sendPrivateSpaceQuestion(selectId, answer, "");
			}
		});
	}

	private String answer = "";

	// 以密保或新密码 重置私人空间密码
	private void sendPrivateSpaceQuestion(int selectId, String answer, final String psd) {
		// Runs in two phases told apart by psd: "" checks the answer only, a non-empty psd sends
		// its hash as the new password with the same answer.
		String strArrary[] = mContext.getResources().getStringArray(R.array.private_space_question_array_key);
		ChangePrivateSpacePasswordbySecurityRequest mChangePrivateSpacePasswordbySecurityRequest = new ChangePrivateSpacePasswordbySecurityRequest(
				new ChangePrivateSpacePasswordbySecurityRequest.onRestPrivateSpacePasswordListener() {

					@Override
					public void onRequestError(RequestBase request) {
						// Errors are reported only in the new-password phase; in the answer phase
						// they are silent.
						if (!"".equals(psd)) {
							showResetPrivateSpacePsdCompleteDialog(false);
						}

					}

					@Override
					public void onRestPrivateSpacePassword(ChangePrivateSpacePasswordbySecurityRequest req) {
						if (req.repResult == 0) {
							// A correct answer in the first phase moves on to asking for the new
							// password.
							if ("".equals(psd)) {
								showResetPrivateSpacePsdDialog();
							} else {
								// reqNewPsw holds the hash, which becomes the app's password and
								// replaces the remembered one only when remembering is on, so
								// automatic login keeps working.
								LiveStorageApplication.getInstance().setPrivateSpacePsd(req.reqNewPsw);
								ServerInfo serverInfo = LiveStorageApplication.getInstance().getServerInfo();
								// Local value, separate from the serverUUID field; "" when no
								// server info is present.
								String serverUUID = "";
								if (serverInfo != null) {
									serverUUID = serverInfo.serverUUID;
								}
								boolean ifRemberPrivateSpacePassword = SharedPreferUtils
										.getIfRemberPrivateSpacePassword(mContext, serverUUID);
								if (ifRemberPrivateSpacePassword) {
									SharedPreferUtils.setPrivateSpacePassword(mContext, serverUUID,
											req.reqNewPsw);
								}
								showResetPrivateSpacePsdCompleteDialog(true);
							}

						} else {
							// 当用密保密码修改时才会有失败情况
							if ("".equals(psd)) {
								// A non-zero result in the new-password phase shows nothing.
								showInlutPrivateSpaceQuestionDialog(true);
							}
						}
					}
				});
		// An empty psd sends "" rather than the hash of an empty string.
		String sha256Encrypt = "";
		if (!TextUtils.isEmpty(psd)) {
			sha256Encrypt = MD5Utils.SHA256Encrypt(psd);
		}
		mChangePrivateSpacePasswordbySecurityRequest.reqClientId = LiveStorageApplication.getInstance().getClientId();
		// selectId must be a valid index here; it was set when the question IDs arrived.
		mChangePrivateSpacePasswordbySecurityRequest.reqSecurityId = strArrary[selectId];
		mChangePrivateSpacePasswordbySecurityRequest.reqSecurity = answer;
		mChangePrivateSpacePasswordbySecurityRequest.reqNewPsw = sha256Encrypt;
		if (mContext instanceof BaseActivity) {
			((BaseActivity) mContext).sendRequest(mChangePrivateSpacePasswordbySecurityRequest);
		}
	}

	// 显示 "重置密码完成" 对话框
	private void showResetPrivateSpacePsdCompleteDialog(boolean isSuccessful) {
		// isSuccessful is false only on a request error in the new-password phase.
		mDialogUtil.showResetPrivateSpacePsdCompleteDialog(isSuccessful);
	}

	/**
	 * Only equality of the two entries is checked here; a mismatch toasts and shows the dialog
	 * again.
	 */
	private void showResetPrivateSpacePsdDialog() {
		mDialogUtil.showResetPrivateSpacePsdDialog(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String newPsdValue = mDialogUtil.mResetNewPassword.getText().toString();
				String surePsdValue = mDialogUtil.mResetSurePassword.getText().toString();
				if (newPsdValue.equals(surePsdValue)) {
					// The plain password is passed on; sendPrivateSpaceQuestion hashes it.
					sendPrivateSpaceQuestion(selectId, answer, surePsdValue);
				} else {
					ToastUtils.showShort(mContext.getApplicationContext(), R.string.toast_passwprd_confirm_alert);
					showResetPrivateSpacePsdDialog();
				}
			}
		});
	}

	/**
	 * Plain password chosen in the open flow, kept between the password and question dialogs;
	 * cleared on mismatch.
	 */
	private String setPsd = "";
	/**
	 * Spinner position and answer of the open flow, kept so returning to the question dialog
	 * restores them; position 0 means no question.
	 */
	private int selectedItemPosition = 0;
	private String answerValue = "";

	/**
	 * First step of the open flow; confirming opens the password dialog with empty fields and no
	 * message.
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
	 * newPsd and surePsd prefill the fields; strId is a message resource, 0 for none.
	 */
	private void showRegisterPrivateSpacePsdDialog(String newPsd, String surePsd, int strId) {
		mDialogUtil.showRegisterPrivateSpacePsdDialog(newPsd, surePsd, strId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String newPsdValue = mDialogUtil.mNewPassword.getText().toString();
				String surePsdValue = mDialogUtil.mSurePassword.getText().toString();
				// Entries must match and then pass isValidPass; either failure reopens an empty
				// dialog with its message.
				if (newPsdValue.equals(surePsdValue)) {
					if (!isValidPass(newPsdValue)) {
						showRegisterPrivateSpacePsdDialog("", "", R.string.valid_password_alert);
					} else {
						setPsd = surePsdValue;
						showRegisterPrivateSpaceQuestionDialog(selectedItemPosition, answerValue);
					}
				} else {
					setPsd = "";
					showRegisterPrivateSpacePsdDialog("", "", R.string.toast_passwprd_confirm_alert);
				}
			}
		});

	}

	// At least 9 characters from at least three of: digits, lowercase, uppercase, other characters
	public static boolean isValidPass(String pas) {
		// For "Passw0rd!x" (10 chars): removing digits drops "0" (1), lowercase drops "asswrdx"
		// (2), uppercase drops "P" (3), "!" remains (4), so it passes; "abcdefghi1" reaches only 2
		// and fails.
		boolean is = false;
		String pass = pas;
		// Null or fewer than 9 characters returns false without counting.
		if (pass != null && pass.length() >= 9) {
			int type = 0;
			String number = "[0-9]+";
			String a2z = "[a-z]+";
			String A2Z = "[A-Z]+";
			String passwordpass = pass.replaceAll(number, "");
			if (passwordpass.length() < pass.length())
				type++;
			pass = passwordpass;
			passwordpass = passwordpass.replaceAll(a2z, "");
			if (passwordpass.length() < pass.length())
				type++;
			pass = passwordpass;
			passwordpass = passwordpass.replaceAll(A2Z, "");
			if (passwordpass.length() < pass.length())
				type++;
			pass = passwordpass;
			// Anything left after removing ASCII digits and letters, such as spaces, symbols or
			// non-ASCII letters, counts as the fourth class.
			if (pass.length() > 0)
				type++;
			if (type >= 3)
				is = true;
		}
		return is;

	}

	/**
	 * The first button goes back to the password dialog with setPsd in both fields; the third
	 * opens the skip confirmation.
	 */
	private void showRegisterPrivateSpaceQuestionDialog(int selectId, String answer) {
		mDialogUtil.showRegisterPrivateSpaceQuestionDialog(selectId, answer, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showRegisterPrivateSpacePsdDialog(setPsd, setPsd, 0);
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Read before sending because sendOpenPrivateSpaceRequest takes the question and
				// answer from these fields.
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
		mDialogUtil.showRegisterPrivateSpaceCompleteDialog(null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}

	/**
	 * Going back restores the saved question and answer; confirming clears them so the request
	 * carries an empty SecurityInfo.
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

	private void showNoSetPrivateSpaceQuestionDialog() {
		mDialogUtil.showNoSetPrivateSpaceQuestionDialog();
	}

	/**
	 * Hashes setPsd, so the password dialog must have stored a valid password first.
	 */
	private void sendOpenPrivateSpaceRequest() {
		String sha256Encrypt = MD5Utils.SHA256Encrypt(setPsd);
		final String[] strArrary = mContext.getResources().getStringArray(R.array.private_space_question_array_key);
		OpenPrivateSpaceRequest mOpenPrivateSpaceRequest = new OpenPrivateSpaceRequest(
				new OpenPrivateSpaceRequest.onOpenPrivateSpaceListener() {

					@Override
					public void onRequestError(RequestBase request) {
						ToastUtils.showShort(mContext.getApplicationContext(), R.string.open_private_space_failed);
						if (mOpenPrivateSpaceListener != null) {
							mOpenPrivateSpaceListener.onOpenPrivateSpaceFail();
						}
					}

					@Override
					public void onOpenPrivateSpace(OpenPrivateSpaceRequest req) {
						// On success the sent hash becomes the app's password, the completion
						// dialog shows and the listener is told.
						if (req.reqResult == 0) {
							LiveStorageApplication.getInstance().setPrivateSpacePsd(req.reqPassword);
							showRegisterPrivateSpaceCompleteDialog();
							if (mOpenPrivateSpaceListener != null) {
								mOpenPrivateSpaceListener.onOpenPrivateSpaceOK();
							}
						} else {
							ToastUtils.showShort(mContext.getApplicationContext(),
									R.string.open_private_space_failed);
							if (mOpenPrivateSpaceListener != null) {
								mOpenPrivateSpaceListener.onOpenPrivateSpaceFail();
							}
						}
					}
				});
		mOpenPrivateSpaceRequest.reqPassword = sha256Encrypt;
		List<SecurityInfo> mSecurityInfoList = new ArrayList<SecurityInfo>();
		// Position 0 is treated as no question and sends one SecurityInfo with empty strings;
		// otherwise the spinner position indexes the same key array.
		if (selectedItemPosition > 0) {
			String string = strArrary[selectedItemPosition];
			SecurityInfo mSecurityInfo = new SecurityInfo(string, answerValue);
			mSecurityInfoList.add(mSecurityInfo);
			mOpenPrivateSpaceRequest.reqSecurity = mSecurityInfoList;
		} else {
			SecurityInfo mSecurityInfo = new SecurityInfo("", "");
			mSecurityInfoList.add(mSecurityInfo);
			mOpenPrivateSpaceRequest.reqSecurity = mSecurityInfoList;
		}
		if (mContext instanceof BaseActivity) {
			((BaseActivity) mContext).sendRequest(mOpenPrivateSpaceRequest);
		}
	}

	/**
	 * Entry point for the first-time open flow.
	 */
	public void openPrivateSpace() {
		showPreOpenPrivateSpaceDialog();
	}

	/**
	 * Set by inputPassword and reConnectServerLoginPrivatePassword, "" when no server info; the
	 * login dialog stores preferences under it.
	 */
	private String serverUUID;

	/**
	 * With remembering on for this server the stored hash is sent straight away under progress;
	 * otherwise the login dialog asks for it.
	 */
	public void inputPassword() {
		ServerInfo serverInfo = LiveStorageApplication.getInstance().getServerInfo();
		serverUUID = "";
		if (serverInfo != null) {
			serverUUID = serverInfo.serverUUID;
		}
		boolean isRember = SharedPreferUtils.getIfRemberPrivateSpacePassword(mContext.getApplicationContext(),
				serverUUID);
		String pwd = SharedPreferUtils.getPrivateSpacePassword(mContext.getApplicationContext(), serverUUID);
		if (isRember) {
			if (mContext instanceof BaseActivity) {
				((BaseActivity) mContext).showProgress(true);
				((BaseActivity) mContext).setDismissListener(this);
			}
			sendLoginPrivateSpaceRequest(pwd);
		} else {
			showLoginAlertDialog(false);
		}
	}

	/**
	 * Always sends without a dialog: the stored hash if remembering is on, else psd as passed,
	 * which is not hashed here.
	 */
	public void reConnectServerLoginPrivatePassword(String psd) {
		ServerInfo serverInfo = LiveStorageApplication.getInstance().getServerInfo();
		serverUUID = "";
		if (serverInfo != null) {
			serverUUID = serverInfo.serverUUID;
		}
		boolean isRember = SharedPreferUtils.getIfRemberPrivateSpacePassword(mContext.getApplicationContext(),
				serverUUID);
		String pwd = SharedPreferUtils.getPrivateSpacePassword(mContext.getApplicationContext(), serverUUID);
		if (mContext instanceof BaseActivity) {
			((BaseActivity) mContext).showProgress(true);
			((BaseActivity) mContext).setDismissListener(this);
		}
		if (isRember) {
			sendLoginPrivateSpaceRequest(pwd);
		} else {
			sendLoginPrivateSpaceRequest(psd);
		}
	}

	/**
	 * Called from the login callbacks only while isStopListener is true.
	 */
	public interface LoginPrivateSpaceListener {
		void onLoginPrivateSpaceOK();

		void onLoginPrivateSpaceFail();
	}

	/**
	 * Called after the open request's result or error.
	 */
	public interface OpenPrivateSpaceListener {
		void onOpenPrivateSpaceOK();

		void onOpenPrivateSpaceFail();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Clears the flag that sendLoginPrivateSpaceRequest sets, which the login callbacks
		// check before notifying the listener.
		isStopListener = false;
	}

}
