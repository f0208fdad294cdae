/*
 * Builds and shows the app's private-space dialogs: the password prompt for opening the space, the
 * registration steps (intro, password pair, security question, completion), answering the security
 * question, resetting and modifying the password, and changing the question. Each public show
 * method calls its private create method, which inflates a layout, wires TextWatchers or a spinner
 * listener and builds a LiveStorageAlertDialog. The show method stores that dialog in a field,
 * sets the positive button's starting state, shows the dialog and attaches a logging dismiss
 * listener. The watchers read the field when they fire, so confirm stays enabled only while every
 * required input is non-blank. Input views sit in public fields that each create call replaces, so
 * callers can read the typed values from their click handlers.
 */
package com.lenovo.livestorage.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.adapter.SpinnerAdapter;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.server.bean.ServerInfo;

public class DialogUtil {
	/**
	 * Activity used to inflate layouts, build dialogs, read string and array resources and reach
	 * the application context for preferences.
	 */
	private Activity mContext;
	/**
	 * The password fields of whichever register or modify password dialog was built most recently.
	 * Only the modify dialog sets mOldPassword.
	 */
	public EditText mOldPassword, mNewPassword, mSurePassword;
	/**
	 * Password field of the open-space prompt. Each createLoginAlertDialog call reassigns it.
	 */
	public EditText mPassword;
	public TextView mForgetPassword;
	/**
	 * Set from the stored remember-password flag of the current server when the prompt is built.
	 * After that it holds whatever the user ticks.
	 */
	public CheckBox mCbRememberPwd;
	/**
	 * Question spinner shared by the register-question and modify-question dialogs, whichever was
	 * built last. Position 0 counts as no question chosen.
	 */
	public Spinner mQuestionSpinner;
	public EditText mAnswer;
	/**
	 * Password pair of the reset dialog. These fields are separate from mNewPassword and
	 * mSurePassword, so building a reset dialog leaves those references alone.
	 */
	public EditText mResetNewPassword,mResetSurePassword;
	public TextView mQuestionTxt;
	public EditText mInputAnswer;
	/**
	 * Error label of the answer dialog. It is toggled between VISIBLE and INVISIBLE, so its space
	 * in the layout is kept either way.
	 */
	private TextView mWrongQuestion;
	/**
	 * The open-space prompt. Its password watcher reads this field on every edit, and it is
	 * assigned only after the create method returns.
	 */
	private LiveStorageAlertDialog mLoginDialog;
	private LayoutInflater inflater;
	/**
	 * Each create-named field holds the dialog its show method built most recently. The matching
	 * watchers and spinner listeners look it up at callback time and do nothing while it is null.
	 */
	private LiveStorageAlertDialog createRegisterPrivateSpaceQuestionDialog;
	private LiveStorageAlertDialog createRegisterPrivateSpaceCompleteDialog;
	private LiveStorageAlertDialog createCanncelSetPrivateSpaceQuestionDialog;
	private LiveStorageAlertDialog createPreOpenPrivateSpaceDialog;
	private LiveStorageAlertDialog createNoSetPrivateSpaceQuestionDialog;
	private LiveStorageAlertDialog createInputPrivateSpaceQuestionDialog;
	private LiveStorageAlertDialog createResetPrivateSpacePsdDialog;
	private LiveStorageAlertDialog createModifyPrivateSpacePsdDialog;
	private LiveStorageAlertDialog createModifyPrivateSpaceQuestionDialog;
	private LiveStorageAlertDialog mRegisterPrivateSpacePsdDialog;
	/**
	 * UUID of the current server, used as the key for the remembered-password preferences. It
	 * falls back to an empty string when the application has no ServerInfo.
	 */
	private String serverUUID;

	/**
	 * Caches a LayoutInflater for the activity. Every create method inflates its layout through it
	 * with a null parent.
	 */
	public DialogUtil(Activity context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Builds the open-space prompt and stores it in mLoginDialog. It sets confirm from the text
	 * already in mPassword, shows the dialog and returns it. The result is null only if creation
	 * returned null. The button state is worked out once here because the watcher fires only on
	 * later edits.
	 */
	public LiveStorageAlertDialog showLoginAlertDialog(boolean showError,
			DialogInterface.OnClickListener OnNegativeClick,
			DialogInterface.OnClickListener OnPositiveClick,
			View.OnClickListener onForgetPasswordClick) {
		// The field is assigned here, before show, so that the password watcher, which reads
		// mLoginDialog, reaches this dialog's button.
		mLoginDialog = createLoginAlertDialog(showError, OnNegativeClick,
				OnPositiveClick, onForgetPasswordClick);
		if (mLoginDialog == null) {
			return mLoginDialog;
		} else {
			// Whitespace-only text counts as empty: "  " trims to "", so confirm stays disabled.
			String pString = mPassword.getText().toString();
			if (TextUtils.isEmpty(pString.trim())) {
				mLoginDialog.getButton(DialogInterface.BUTTON_POSITIVE)
						.setEnabled(false);
			} else {
				mLoginDialog.getButton(DialogInterface.BUTTON_POSITIVE)
						.setEnabled(true);
			}
			mLoginDialog.show();
			// The dismiss listener only logs. As in every show method here, it is attached after
			// show.
			mLoginDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							LogUtil.d("TAG", "dialog.onDismiss()...");
						}
					});
			return mLoginDialog;
		}

	}

	/**
	 * Inflates the password prompt and binds mPassword, mForgetPassword and mCbRememberPwd. It
	 * builds the dialog with the caller's cancel and confirm handlers, and showError decides
	 * whether the wrong-password label appears.
	 */
	private LiveStorageAlertDialog createLoginAlertDialog(
			boolean showError,
			DialogInterface.OnClickListener OnNegativeClick,
			DialogInterface.OnClickListener OnPositiveClick,
			View.OnClickListener onForgetPasswordClick) {
		View mView = inflater.inflate(R.layout.open_private_space_dialog_view,
				null);
		mPassword = (EditText) mView.findViewById(R.id.input_pwd);
		mForgetPassword = (TextView) mView.findViewById(R.id.forget_password);
		// Re-checks confirm on every edit of the password. It does nothing until mLoginDialog has
		// been assigned by the show method.
		mPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (mLoginDialog != null) {
					String text = s.toString();
					if (TextUtils.isEmpty(text.trim())) {
						mLoginDialog.getButton(DialogInterface.BUTTON_POSITIVE)
								.setEnabled(false);
					} else {
						mLoginDialog.getButton(DialogInterface.BUTTON_POSITIVE)
								.setEnabled(true);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mCbRememberPwd = (CheckBox) mView.findViewById(R.id.cb_remember_pwd);
		View passwordSet = mView.findViewById(R.id.password_set);
		TextView inputPsdtxt = (TextView) mView.findViewById(R.id.input_psd_txt);
		// With a forget-password handler, the link is wired. Without one, the password_set area is
		// hidden (INVISIBLE, so it keeps its space) and the plain input_psd_txt label is shown
		// instead.
		if(onForgetPasswordClick != null) {
			mForgetPassword.setOnClickListener(onForgetPasswordClick);
		} else {
			passwordSet.setVisibility(View.INVISIBLE);
			inputPsdtxt.setVisibility(View.VISIBLE);
		}
		TypefaceUtils.initLenovoTypeface(mCbRememberPwd);
		TextView wrongpsw = (TextView) mView.findViewById(R.id.wrong_psword);
		if (showError) {
			wrongpsw.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the label takes no space when there is no error.
			wrongpsw.setVisibility(View.GONE);
		}
		// The server UUID comes from the application's current ServerInfo and is also kept in
		// serverUUID.
		ServerInfo info = LiveStorageApplication.getInstance().getServerInfo();
		serverUUID = "";
		if(info != null){
			serverUUID = info.serverUUID;
		}
		// The remember-password flag is stored per server UUID in shared preferences and read
		// through the application context.
		boolean isRemberPass = SharedPreferUtils
				.getIfRemberPrivateSpacePassword(mContext.getApplicationContext(), serverUUID);
		SharedPreferUtils.getPrivateSpacePassword(
				mContext.getApplicationContext(),
				serverUUID);
		// The checkbox starts out matching the stored flag for this server.
		if (isRemberPass) {
			mCbRememberPwd.setChecked(isRemberPass);
		} else {
			mCbRememberPwd.setChecked(isRemberPass);
		}
	
		// Cancel goes to the negative slot and confirm to the positive slot, which is the slot the
		// password watcher enables and disables.
		return new LiveStorageAlertDialog.Builder(mContext).setView(mView)
				.setTitle(R.string.dialog_password_hint)
				.setNegativeButton(R.string.common_button_cancel,
						OnNegativeClick)
				.setPositiveButton(R.string.common_button_confirm,
						OnPositiveClick).create();
	}

	/**
	 * First registration step: a message-only dialog with cancel-set and next buttons. There is no
	 * input to check, so the button state is not touched.
	 */
	public void showPreOpenPrivateSpaceDialog(
			DialogInterface.OnClickListener OnNegativeClick,
			DialogInterface.OnClickListener OnPositiveClick) {
		createPreOpenPrivateSpaceDialog = createPreOpenPrivateSpaceDialog(
				OnNegativeClick, OnPositiveClick);
		if (createPreOpenPrivateSpaceDialog != null) {
			createPreOpenPrivateSpaceDialog.show();
			createPreOpenPrivateSpaceDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							LogUtil.d("TAG", "dialog.onDismiss()...");
						}
					});
		}
	}
	
	private LiveStorageAlertDialog createPreOpenPrivateSpaceDialog(
			DialogInterface.OnClickListener OnNegativeClick,
			DialogInterface.OnClickListener OnPositiveClick) {
		return new LiveStorageAlertDialog.Builder(mContext)
				.setMessage(R.string.dialog_pre_open_private_space_password_title)
				.setTitle(R.string.dialog_set_private_space_password_title)
				.setNegativeButton(R.string.common_button_cancel_set,
						OnNegativeClick)
				.setPositiveButton(R.string.common_button_next_set,
						OnPositiveClick).create();
	}

	/**
	 * Shows the password-pair step, prefilled with newPsd and surePsd. strId picks between the
	 * hint layout (0) and an error string resource. Both strings must be non-null because trim is
	 * called on them.
	 */
	public void showRegisterPrivateSpacePsdDialog(String newPsd,String surePsd,
			int strId, DialogInterface.OnClickListener OnNegativeClick,
			DialogInterface.OnClickListener OnPositiveClick) {
		// Stored before the watchers can fire, since they read mRegisterPrivateSpacePsdDialog on
		// each edit.
		mRegisterPrivateSpacePsdDialog = createRegisterPrivateSpacePsdDialog(
				newPsd,surePsd, OnNegativeClick, OnPositiveClick, strId);
		if (mRegisterPrivateSpacePsdDialog != null) {
			// Confirm needs both strings non-blank. Example: newPsd "abc" and surePsd " ", where
			// the second trims to "", so confirm starts disabled.
			if(TextUtils.isEmpty(newPsd.trim()) || 
					TextUtils.isEmpty(surePsd.trim())){
				mRegisterPrivateSpacePsdDialog
						.getButton(DialogInterface.BUTTON_POSITIVE)
						.setEnabled(false);
			} else {
				mRegisterPrivateSpacePsdDialog
						.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
			}
			
			mRegisterPrivateSpacePsdDialog.show();
			// Both views are looked up through the dialog after it has been shown.
			View tiplayout = mRegisterPrivateSpacePsdDialog.findViewById(R.id.tip_layout);
			TextView err_tv_tip = (TextView) mRegisterPrivateSpacePsdDialog.findViewById(R.id.err_tv_tip);
			// strId 0 means no error: show the hint instead of an error text
			if (strId == 0) {
				tiplayout.setVisibility(View.VISIBLE);
				err_tv_tip.setVisibility(View.GONE);
			} else {
				tiplayout.setVisibility(View.GONE);
				err_tv_tip.setVisibility(View.VISIBLE);
				err_tv_tip.setText(strId);
			}
			
			mRegisterPrivateSpacePsdDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							LogUtil.d("TAG", "dialog.onDismiss()...");
						}
					});
		}
	}

	/**
	 * Inflates the password-pair layout, fills both fields and wires a watcher to each. The
	 * watchers only test for blank text; they do not check that the two entries match.
	 */
	private LiveStorageAlertDialog createRegisterPrivateSpacePsdDialog(String newPsd,
			String surePsd, DialogInterface.OnClickListener OnNegativeClick,
			DialogInterface.OnClickListener OnPositiveClick,int strId) {
		View mView = inflater.inflate(
				R.layout.register_private_space_psd_dialog_view, null);
		mNewPassword = (EditText) mView.findViewById(R.id.new_pwd);
		mSurePassword = (EditText) mView.findViewById(R.id.sure_pwd);
		// setText runs before the watchers are attached, so prefilling triggers no callback. The
		// starting button state is set by the show method instead.
		mNewPassword.setText(newPsd);
		mSurePassword.setText(surePsd);
		// Checks this field first, then mSurePassword. Confirm is enabled only when both are
		// non-blank after trimming.
		mNewPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (mRegisterPrivateSpacePsdDialog != null) {
					String text = s.toString();
					if (TextUtils.isEmpty(text.trim())) {
						mRegisterPrivateSpacePsdDialog.getButton(DialogInterface.BUTTON_POSITIVE)
								.setEnabled(false);
					} else {
						String psd = mSurePassword.getText().toString();
						if (TextUtils.isEmpty(psd.trim())) {
							mRegisterPrivateSpacePsdDialog.getButton(DialogInterface.BUTTON_POSITIVE)
							.setEnabled(false);
						} else {
							mRegisterPrivateSpacePsdDialog.getButton(DialogInterface.BUTTON_POSITIVE)
							.setEnabled(true);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		// Mirror of the watcher above: checks this field, then mNewPassword.
		mSurePassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (mRegisterPrivateSpacePsdDialog != null) {
					String text = s.toString();
					if (TextUtils.isEmpty(text.trim())) {
						mRegisterPrivateSpacePsdDialog.getButton(DialogInterface.BUTTON_POSITIVE)
								.setEnabled(false);
					} else {
						String psd = mNewPassword.getText().toString();
						if (TextUtils.isEmpty(psd.trim())) {
							mRegisterPrivateSpacePsdDialog.getButton(DialogInterface.BUTTON_POSITIVE)
							.setEnabled(false);
						} else {
							mRegisterPrivateSpacePsdDialog.getButton(DialogInterface.BUTTON_POSITIVE)
							.setEnabled(true);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The positive button is labelled next, as this is a middle step of registration.
		return new LiveStorageAlertDialog.Builder(mContext)
				.setView(mView)
				.setTitle(R.string.dialog_set_private_space_password_title)
				.setNegativeButton(R.string.common_button_cancel,
						OnNegativeClick)
				.setPositiveButton(R.string.common_button_next,
						OnPositiveClick).create();
	}

	/**
	 * Security-question step. questionIndex preselects the spinner, answer prefills the field, and
	 * the skip listener goes on a title button. Confirm needs a non-zero selection and a non-blank
	 * answer. answer must be non-null because trim is called on it.
	 */
	public void showRegisterPrivateSpaceQuestionDialog(int questionIndex,
			String answer, DialogInterface.OnClickListener OnNegativeClick,
			DialogInterface.OnClickListener OnPositiveClick,
			View.OnClickListener listener) {
		createRegisterPrivateSpaceQuestionDialog = createRegisterPrivateSpaceQuestionDialog(
				questionIndex, answer, OnNegativeClick, OnPositiveClick,listener);
		if (createRegisterPrivateSpaceQuestionDialog != null) {
			// Example: index 2 with answer " " gives disabled, and index 0 with any answer gives
			// disabled. Only something like index 2 with "blue" enables confirm.
			if(questionIndex == 0 || 
					TextUtils.isEmpty(answer.trim())){
				createRegisterPrivateSpaceQuestionDialog
						.getButton(DialogInterface.BUTTON_POSITIVE)
						.setEnabled(false);
			} else {
				createRegisterPrivateSpaceQuestionDialog
						.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
			}
			
			createRegisterPrivateSpaceQuestionDialog.show();
			// mQuestionSpinner is the spinner of the dialog just built. A layout pass is requested
			// once the dialog window is shown.
			if (mQuestionSpinner != null) {
				mQuestionSpinner.requestLayout();
			}
			createRegisterPrivateSpaceQuestionDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							LogUtil.d("TAG", "dialog.onDismiss()...");
						}
					});
		}
	}

	/**
	 * Inflates the question layout, binds mQuestionSpinner and mAnswer, fills the spinner from the
	 * question array and wires listeners that gate confirm on both inputs.
	 */
	private LiveStorageAlertDialog createRegisterPrivateSpaceQuestionDialog(
			int questionIndex, String answer,
			DialogInterface.OnClickListener OnNegativeClick,
			DialogInterface.OnClickListener OnPositiveClick,
			View.OnClickListener listener) {
		View mView = inflater.inflate(
				R.layout.register_private_space_question_dialog_view, null);
		mQuestionSpinner = (Spinner) mView.findViewById(R.id.question_spinner);
		mAnswer = (EditText) mView.findViewById(R.id.answer);
		// This watcher is attached before the setText(answer) call near the end of this method, so
		// that call runs it. At that point the field holds whatever dialog the previous show call
		// stored, or null.
		mAnswer.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (createRegisterPrivateSpaceQuestionDialog != null) {
					String text = s.toString();
					if (TextUtils.isEmpty(text.trim())) {
						createRegisterPrivateSpaceQuestionDialog
								.getButton(DialogInterface.BUTTON_POSITIVE)
								.setEnabled(false);
					} else {
						// A non-blank answer is not enough: spinner position 0, the unselected
						// entry, still keeps confirm disabled.
						int selectP = mQuestionSpinner.getSelectedItemPosition();
						if (selectP == 0) {
							createRegisterPrivateSpaceQuestionDialog
									.getButton(DialogInterface.BUTTON_POSITIVE)
									.setEnabled(false);
						} else {
							createRegisterPrivateSpaceQuestionDialog
									.getButton(DialogInterface.BUTTON_POSITIVE)
									.setEnabled(true);
						}
						
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Indexes into this array are what questionIndex means, both here and in the answer
		// dialog's question label.
		String[] strArrary = mContext.getResources().getStringArray(
				R.array.private_space_question_array);
		SpinnerAdapter<String> adapter = new SpinnerAdapter<String>(mContext,
				R.layout.common_title_spinner_item, strArrary);
		// The spinner hides the adapter's icon and uses its own drop-down item layout.
		adapter.setVisibleIcon(false);
		adapter.setDropDownViewResource(R.layout.question_spinner_dropdown_item);
		mQuestionSpinner.setAdapter(adapter);
		// The selection is applied before the item listener is attached below.
		mQuestionSpinner.setSelection(questionIndex);
		mAnswer.setText(answer);
		// Mirror of the answer watcher. Position 0 disables confirm; any other position leaves the
		// decision to the answer's trimmed text.
		mQuestionSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (createRegisterPrivateSpaceQuestionDialog != null) {
							if (position == 0) {
								createRegisterPrivateSpaceQuestionDialog
										.getButton(
												DialogInterface.BUTTON_POSITIVE)
										.setEnabled(false);
							} else {
								String text = mAnswer.getText().toString();
								if (TextUtils.isEmpty(text.trim())) {
									createRegisterPrivateSpaceQuestionDialog
											.getButton(
													DialogInterface.BUTTON_POSITIVE)
											.setEnabled(false);
								} else {
									createRegisterPrivateSpaceQuestionDialog
											.getButton(
													DialogInterface.BUTTON_POSITIVE)
											.setEnabled(true);
								}
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		// The negative button is labelled previous, and the skip listener is set as a title button
		// rather than one of the dialog's button slots.
		return new LiveStorageAlertDialog.Builder(mContext)
				.setView(mView)
				.setTitle(R.string.dialog_set_private_space_password_title)
				.setNegativeButton(R.string.common_button_prev,
						OnNegativeClick)
				.setPositiveButton(R.string.common_button_confirm,
						OnPositiveClick)
				.setTitleButton(R.string.skip, listener)
				.create();
	}

	/**
	 * Final registration step: a message dialog naming the server, with a single OK button.
	 */
	public void showRegisterPrivateSpaceCompleteDialog(
			DialogInterface.OnClickListener OnNegativeClick,
			DialogInterface.OnClickListener OnPositiveClick) {
		createRegisterPrivateSpaceCompleteDialog = createRegisterPrivateSpaceCompleteDialog(
				OnNegativeClick, OnPositiveClick);
		if (createRegisterPrivateSpaceCompleteDialog != null) {
			createRegisterPrivateSpaceCompleteDialog.show();
			createRegisterPrivateSpaceCompleteDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							LogUtil.d("TAG", "dialog.onDismiss()...");
						}
					});
		}
	}

	/**
	 * Builds the completion message from the server's service name. For example, serviceName "Den"
	 * gives "Den's PC", which is formatted into the completion string. Without ServerInfo the
	 * placeholder gets an empty string. Only the positive handler is wired.
	 */
	private LiveStorageAlertDialog createRegisterPrivateSpaceCompleteDialog(
			DialogInterface.OnClickListener OnNegativeClick,
			DialogInterface.OnClickListener OnPositiveClick) {
		ServerInfo info = LiveStorageApplication.getInstance().getServerInfo();
		String piName = "";
		if(info != null){
			piName = info.serviceName + "'s PC";
		}
		// The string resource is used as a String.format pattern, with piName as its only
		// argument.
		String pattern = mContext.getString(R.string.register_private_space_complete);
		String content = String.format(pattern, piName);
		return new LiveStorageAlertDialog.Builder(mContext)
				.setTitle(R.string.dialog_set_private_space_password_title)
				.setMessage(content)
				.setPositiveButton(R.string.authorization_common_button_ok,
						OnPositiveClick).create();
	}

	/**
	 * Confirmation dialog shown about not setting a security question. Both handlers come from the
	 * caller.
	 */
	public void showCanncelSetPrivateSpaceQuestionDialog(
			DialogInterface.OnClickListener OnNegativeClick,
			DialogInterface.OnClickListener OnPositiveClick) {
		createCanncelSetPrivateSpaceQuestionDialog = createCanncelSetPrivateSpaceQuestionDialog(
				OnNegativeClick, OnPositiveClick);
		if (createCanncelSetPrivateSpaceQuestionDialog != null) {
			createCanncelSetPrivateSpaceQuestionDialog.show();
			createCanncelSetPrivateSpaceQuestionDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							LogUtil.d("TAG", "dialog.onDismiss()...");
						}
					});
		}
	}

	private LiveStorageAlertDialog createCanncelSetPrivateSpaceQuestionDialog(
			DialogInterface.OnClickListener OnNegativeClick,
			DialogInterface.OnClickListener OnPositiveClick) {
		return new LiveStorageAlertDialog.Builder(mContext)
				.setTitle(R.string.dialog_toast_title)
				.setMessage(R.string.no_set_psd_question_alert)
				.setNegativeButton(R.string.common_button_cancel,
						OnNegativeClick)
				.setPositiveButton(R.string.common_button_confirm,
						OnPositiveClick).create();
	}

	/**
	 * Information dialog that takes no handlers. Its only button, confirm, carries an empty
	 * listener.
	 */
	public void showNoSetPrivateSpaceQuestionDialog() {
		createNoSetPrivateSpaceQuestionDialog = createNoSetPrivateSpaceQuestionDialog();
		if (createNoSetPrivateSpaceQuestionDialog != null) {
			createNoSetPrivateSpaceQuestionDialog.show();
			createNoSetPrivateSpaceQuestionDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							LogUtil.d("TAG", "dialog.onDismiss()...");
						}
					});
		}
	}

	private LiveStorageAlertDialog createNoSetPrivateSpaceQuestionDialog() {
		return new LiveStorageAlertDialog.Builder(mContext)
				.setTitle(R.string.dialog_no_set_private_space_question_title)
				.setMessage(
						R.string.dialog_no_set_private_space_question_message)
				.setPositiveButton(R.string.common_button_confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
	}

	/**
	 * Asks the user to answer the stored question. Confirm starts disabled and only the answer
	 * watcher enables it. isShowError shows the wrong-answer label.
	 */
	public void showInlutPrivateSpaceQuestionDialog(boolean isShowError,
			int questionIndex, DialogInterface.OnClickListener OnNegativeClick,
			DialogInterface.OnClickListener OnPositiveClick) {
		createInputPrivateSpaceQuestionDialog = createInputPrivateSpaceQuestionDialog(
				isShowError, questionIndex, OnNegativeClick, OnPositiveClick);
		if (createInputPrivateSpaceQuestionDialog != null) {
			createInputPrivateSpaceQuestionDialog
					.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			createInputPrivateSpaceQuestionDialog.show();
			createInputPrivateSpaceQuestionDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							LogUtil.d("TAG", "dialog.onDismiss()...");
						}
					});
		}
	}

	/**
	 * questionIndex must be a valid index into private_space_question_array; otherwise the label
	 * lookup throws ArrayIndexOutOfBoundsException.
	 */
	private LiveStorageAlertDialog createInputPrivateSpaceQuestionDialog(
			boolean isShowError, int questionIndex,
			DialogInterface.OnClickListener OnNegativeClick,
			DialogInterface.OnClickListener OnPositiveClick) {
		View mView = inflater
				.inflate(
						R.layout.input_private_space_question_dialog_view,
						null);
		mQuestionTxt = (TextView) mView.findViewById(R.id.question);
		mInputAnswer = (EditText) mView.findViewById(R.id.answer);
		mWrongQuestion = (TextView) mView.findViewById(R.id.wrong_psword);
		
		mWrongQuestion.setVisibility(isShowError ? View.VISIBLE : View.INVISIBLE);
		
		// Only the answer gates confirm here, since the question is fixed text and there is no
		// spinner.
		mInputAnswer.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (createInputPrivateSpaceQuestionDialog != null) {
					String text = s.toString();
					if (TextUtils.isEmpty(text.trim())) {
						createInputPrivateSpaceQuestionDialog
								.getButton(DialogInterface.BUTTON_POSITIVE)
								.setEnabled(false);
					} else {
						createInputPrivateSpaceQuestionDialog
								.getButton(DialogInterface.BUTTON_POSITIVE)
								.setEnabled(true);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		String[] strArrary = mContext.getResources().getStringArray(
				R.array.private_space_question_array);
		// The label shows the array entry at questionIndex, the same indexing the register spinner
		// uses.
		mQuestionTxt.setText(strArrary[questionIndex]);

		return new LiveStorageAlertDialog.Builder(mContext)
				.setView(mView)
				.setTitle(R.string.dialog_input_private_space_question_title)
				.setNegativeButton(R.string.common_button_cancel,
						OnNegativeClick)
				.setPositiveButton(R.string.common_button_confirm,
						OnPositiveClick).create();
	}

	/**
	 * Reset-password dialog. Confirm is disabled before show and is enabled only by the two
	 * watchers once both fields are non-blank.
	 */
	public void showResetPrivateSpacePsdDialog(
			DialogInterface.OnClickListener OnNegativeClick,
			DialogInterface.OnClickListener OnPositiveClick) {
		createResetPrivateSpacePsdDialog = createResetPrivateSpacePsdDialog(
				OnNegativeClick, OnPositiveClick);
		if (createResetPrivateSpacePsdDialog != null) {
			createResetPrivateSpacePsdDialog
					.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			createResetPrivateSpacePsdDialog.show();
			createResetPrivateSpacePsdDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							LogUtil.d("TAG", "dialog.onDismiss()...");
						}
					});
		}
	}

	/**
	 * Inflates the reset layout into mResetNewPassword and mResetSurePassword. Each field gets a
	 * watcher that checks its own text first, then the other field's.
	 */
	private LiveStorageAlertDialog createResetPrivateSpacePsdDialog(
			DialogInterface.OnClickListener OnNegativeClick,
			DialogInterface.OnClickListener OnPositiveClick) {
		View mView = inflater.inflate(
				R.layout.reset_private_space_psd_dialog_view, null);
		mResetNewPassword = (EditText) mView.findViewById(R.id.new_pwd);
		mResetSurePassword = (EditText) mView.findViewById(R.id.sure_pwd);
		// Example: new "abc" with sure still empty leaves confirm disabled. Typing one non-space
		// character into sure enables it through the other watcher.
		mResetNewPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (createResetPrivateSpacePsdDialog != null) {
					String newPassword = s.toString();
					if (TextUtils.isEmpty(newPassword.trim())) {
						createResetPrivateSpacePsdDialog.getButton(
								DialogInterface.BUTTON_POSITIVE).setEnabled(
								false);
					} else {
						String surePassword = mResetSurePassword.getText().toString();
						if (TextUtils.isEmpty(surePassword.trim())) {
							createResetPrivateSpacePsdDialog.getButton(
									DialogInterface.BUTTON_POSITIVE)
									.setEnabled(false);
						} else {
							createResetPrivateSpacePsdDialog.getButton(
									DialogInterface.BUTTON_POSITIVE)
									.setEnabled(true);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mResetSurePassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (createResetPrivateSpacePsdDialog != null) {
					String surePassword = s.toString();
					if (TextUtils.isEmpty(surePassword.trim())) {
						createResetPrivateSpacePsdDialog.getButton(
								DialogInterface.BUTTON_POSITIVE).setEnabled(
								false);
					} else {
						String newPassword = mResetNewPassword.getText().toString();
						if (TextUtils.isEmpty(newPassword.trim())) {
							createResetPrivateSpacePsdDialog.getButton(
									DialogInterface.BUTTON_POSITIVE)
									.setEnabled(false);
						} else {
							createResetPrivateSpacePsdDialog.getButton(
									DialogInterface.BUTTON_POSITIVE)
									.setEnabled(true);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		return new LiveStorageAlertDialog.Builder(mContext)
				.setView(mView)
				.setTitle(R.string.dialog_reset_private_space_psd_title)
				.setNegativeButton(R.string.common_button_cancel,
						OnNegativeClick)
				.setPositiveButton(R.string.common_button_confirm,
						OnPositiveClick).create();
	}

	/**
	 * Result dialog for a reset. It is held only in a local variable, so no watcher or later call
	 * can reach it.
	 */
	public void showResetPrivateSpacePsdCompleteDialog(boolean isSuccessful) {
		LiveStorageAlertDialog createResetPrivateSpacePsdCompleteDialog = createResetPrivateSpacePsdCompleteDialog(isSuccessful);
		if (createResetPrivateSpacePsdCompleteDialog != null) {
			createResetPrivateSpacePsdCompleteDialog.show();
			createResetPrivateSpacePsdCompleteDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							LogUtil.d("TAG", "dialog.onDismiss()...");
							// Dismissing clears the application's private-space password with
							// null, whether the reset succeeded or failed.
							LiveStorageApplication.getInstance()
									.setPrivateSpacePsd(null);
						}
					});
		}
	}

	/**
	 * isSuccessful picks between the success and failure message resources. The confirm listener
	 * is empty.
	 */
	private LiveStorageAlertDialog createResetPrivateSpacePsdCompleteDialog(
			boolean isSuccessful) {
		return new LiveStorageAlertDialog.Builder(mContext)
				.setTitle(R.string.dialog_reset_private_space_psd_title)
				.setMessage(
						isSuccessful ? R.string.dialog_reset_private_space_psd_successful
								: R.string.dialog_reset_private_space_psd_failed)
				.setPositiveButton(R.string.common_button_confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
	}

	/**
	 * Modify-password dialog with old, new and confirm fields. Confirm is disabled before show,
	 * and the three watchers enable it once all fields are non-blank.
	 */
	public void showModifyPrivateSpacePsdDialog(
			DialogInterface.OnClickListener OnNegativeClick,
			DialogInterface.OnClickListener OnPositiveClick) {
		createModifyPrivateSpacePsdDialog = createModifyPrivateSpacePsdDialog(
				OnNegativeClick, OnPositiveClick);
		if (createModifyPrivateSpacePsdDialog != null) {
			createModifyPrivateSpacePsdDialog
					.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			createModifyPrivateSpacePsdDialog.show();
			createModifyPrivateSpacePsdDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							LogUtil.d("TAG", "dialog.onDismiss()...");
						}
					});
		}
	}

	/**
	 * Replaces mOldPassword, mNewPassword and mSurePassword. From this point mNewPassword and
	 * mSurePassword no longer refer to a register dialog's fields.
	 */
	private LiveStorageAlertDialog createModifyPrivateSpacePsdDialog(
			DialogInterface.OnClickListener OnNegativeClick,
			DialogInterface.OnClickListener OnPositiveClick) {
		View mView = inflater.inflate(
				R.layout.modify_private_space_psd_dialog_view, null);
		mOldPassword = (EditText) mView.findViewById(R.id.old_pwd);
		mNewPassword = (EditText) mView.findViewById(R.id.new_pwd);
		mSurePassword = (EditText) mView.findViewById(R.id.sure_pwd);
		// Each of the three watchers tests its own text, then the other two. Example: old "a", new
		// "b", sure "" keeps confirm disabled until sure gets a non-blank character.
		mNewPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (createModifyPrivateSpacePsdDialog != null) {
					String text = s.toString();
					if (TextUtils.isEmpty(text.trim())) {
						createModifyPrivateSpacePsdDialog.getButton(
								DialogInterface.BUTTON_POSITIVE).setEnabled(
								false);
					} else {
						String surePass = mSurePassword.getText().toString();
						String oldPass = mOldPassword.getText().toString();
						if (TextUtils.isEmpty(surePass.trim())) {
							createModifyPrivateSpacePsdDialog.getButton(
									DialogInterface.BUTTON_POSITIVE)
									.setEnabled(false);
						} else if (TextUtils.isEmpty(oldPass.trim())) {
							createModifyPrivateSpacePsdDialog.getButton(
									DialogInterface.BUTTON_POSITIVE)
									.setEnabled(false);
						} else {
							createModifyPrivateSpacePsdDialog.getButton(
									DialogInterface.BUTTON_POSITIVE)
									.setEnabled(true);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Same rule as above, seen from the confirm field: new and old must also be non-blank.
		mSurePassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (createModifyPrivateSpacePsdDialog != null) {
					String text = s.toString();
					if (TextUtils.isEmpty(text.trim())) {
						createModifyPrivateSpacePsdDialog.getButton(
								DialogInterface.BUTTON_POSITIVE).setEnabled(
								false);
					} else {
						String newPass = mNewPassword.getText().toString();
						String oldPass = mOldPassword.getText().toString();
						if (TextUtils.isEmpty(newPass.trim())) {
							createModifyPrivateSpacePsdDialog.getButton(
									DialogInterface.BUTTON_POSITIVE)
									.setEnabled(false);
						} else if (TextUtils.isEmpty(oldPass.trim())) {
							createModifyPrivateSpacePsdDialog.getButton(
									DialogInterface.BUTTON_POSITIVE)
									.setEnabled(false);
						} else {
							createModifyPrivateSpacePsdDialog.getButton(
									DialogInterface.BUTTON_POSITIVE)
									.setEnabled(true);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Same rule, seen from the old-password field: new and confirm must also be non-blank.
		mOldPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (createModifyPrivateSpacePsdDialog != null) {
					String text = s.toString();
					if (TextUtils.isEmpty(text.trim())) {
						createModifyPrivateSpacePsdDialog.getButton(
								DialogInterface.BUTTON_POSITIVE).setEnabled(
								false);
					} else {
						String newPass = mNewPassword.getText().toString();
						String surePass = mSurePassword.getText().toString();
						if (TextUtils.isEmpty(newPass.trim())) {
							createModifyPrivateSpacePsdDialog.getButton(
									DialogInterface.BUTTON_POSITIVE)
									.setEnabled(false);
						} else if (TextUtils.isEmpty(surePass.trim())) {
							createModifyPrivateSpacePsdDialog.getButton(
									DialogInterface.BUTTON_POSITIVE)
									.setEnabled(false);
						} else {
							createModifyPrivateSpacePsdDialog.getButton(
									DialogInterface.BUTTON_POSITIVE)
									.setEnabled(true);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		return new LiveStorageAlertDialog.Builder(mContext).setView(mView)
				.setTitle(R.string.modify_private_space_password)
				.setNegativeButton(R.string.common_button_cancel,
						OnNegativeClick)
				.setPositiveButton(R.string.common_button_confirm,
						OnPositiveClick).create();
	}

	/**
	 * Change-question dialog built on the register-question layout, which replaces
	 * mQuestionSpinner and mAnswer. titleId comes from the caller. Confirm is disabled before show
	 * until a non-zero question and a non-blank answer are present.
	 */
	public void showModifyPrivateSpaceQuestionDialog(int titleId,
			DialogInterface.OnClickListener OnNegativeClick,
			DialogInterface.OnClickListener OnPositiveClick) {
		createModifyPrivateSpaceQuestionDialog = createModifyPrivateSpaceQuestionDialog(
				titleId, OnNegativeClick, OnPositiveClick);
		if (createModifyPrivateSpaceQuestionDialog != null) {
			createModifyPrivateSpaceQuestionDialog
					.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			createModifyPrivateSpaceQuestionDialog.show();
			if (mQuestionSpinner != null) {
				mQuestionSpinner.requestLayout();
			}
			createModifyPrivateSpaceQuestionDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							LogUtil.d("TAG", "dialog.onDismiss()...");
						}
					});
		}
	}

	/**
	 * Builds the same spinner, adapter and gating listeners as the register step, but without
	 * prefilled values or a skip button.
	 */
	private LiveStorageAlertDialog createModifyPrivateSpaceQuestionDialog(
			int titleId, DialogInterface.OnClickListener OnNegativeClick,
			DialogInterface.OnClickListener OnPositiveClick) {
		View mView = inflater.inflate(
				R.layout.register_private_space_question_dialog_view, null);
		mQuestionSpinner = (Spinner) mView.findViewById(R.id.question_spinner);
		mAnswer = (EditText) mView.findViewById(R.id.answer);
		mAnswer.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (createModifyPrivateSpaceQuestionDialog != null) {
					String text = s.toString();
					if (TextUtils.isEmpty(text.trim())) {
						createModifyPrivateSpaceQuestionDialog
								.getButton(DialogInterface.BUTTON_POSITIVE)
								.setEnabled(false);
					} else {
						int selectP = mQuestionSpinner.getSelectedItemPosition();
						if (selectP == 0) {
							createModifyPrivateSpaceQuestionDialog
									.getButton(DialogInterface.BUTTON_POSITIVE)
									.setEnabled(false);
						} else {
							createModifyPrivateSpaceQuestionDialog
									.getButton(DialogInterface.BUTTON_POSITIVE)
									.setEnabled(true);
						}

					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		String[] strArrary = mContext.getResources().getStringArray(
				R.array.private_space_question_array);
		SpinnerAdapter<String> adapter = new SpinnerAdapter<String>(mContext,
				R.layout.common_title_spinner_item, strArrary);
		adapter.setVisibleIcon(false);
		adapter.setDropDownViewResource(R.layout.question_spinner_dropdown_item);
		mQuestionSpinner.setAdapter(adapter);
		// Always starts at the unselected entry, whereas the register step restores questionIndex.
		mQuestionSpinner.setSelection(0);
		mQuestionSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (createModifyPrivateSpaceQuestionDialog != null) {
							if (position == 0) {
								createModifyPrivateSpaceQuestionDialog
										.getButton(
												DialogInterface.BUTTON_POSITIVE)
										.setEnabled(false);
							} else {
								String text = mAnswer.getText().toString();
								if (TextUtils.isEmpty(text.trim())) {
									createModifyPrivateSpaceQuestionDialog
											.getButton(
													DialogInterface.BUTTON_POSITIVE)
											.setEnabled(false);
								} else {
									createModifyPrivateSpaceQuestionDialog
											.getButton(
													DialogInterface.BUTTON_POSITIVE)
											.setEnabled(true);
								}
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		// The title comes from titleId, and cancel rather than previous is the negative button.
		return new LiveStorageAlertDialog.Builder(mContext).setView(mView)
				.setTitle(titleId)
				.setNegativeButton(R.string.common_button_cancel,
						OnNegativeClick)
				.setPositiveButton(R.string.common_button_confirm,
						OnPositiveClick).create();
	}

	/**
	 * General result dialog: titleId and strId are string resource IDs for the title and message.
	 * It is held only in a local variable.
	 */
	public void showModifyPrivateSpaceCompleteDialog(int titleId, int strId,
			DialogInterface.OnClickListener OnNegativeClick,
			DialogInterface.OnClickListener OnPositiveClick) {
		LiveStorageAlertDialog createModifyPrivateSpaceCompleteDialog = createModifyPrivateSpaceCompleteDialog(
				titleId, strId, OnNegativeClick, OnPositiveClick);
		if (createModifyPrivateSpaceCompleteDialog != null) {
			createModifyPrivateSpaceCompleteDialog.show();
			createModifyPrivateSpaceCompleteDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							LogUtil.d("TAG", "dialog.onDismiss()...");
						}
					});
		}
	}

	/**
	 * Only the positive handler is attached, so the dialog has a single confirm button.
	 */
	private LiveStorageAlertDialog createModifyPrivateSpaceCompleteDialog(
			int titleId, int strId, DialogInterface.OnClickListener OnNegativeClick,
			DialogInterface.OnClickListener OnPositiveClick) {
		return new LiveStorageAlertDialog.Builder(mContext)
				.setTitle(titleId)
				.setMessage(strId)
				.setPositiveButton(R.string.common_button_confirm,
						OnPositiveClick).create();
	}
	
}
