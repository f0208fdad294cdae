/*
 * Lets the user choose which file types to back up (picture, music, video, document), whether
 * backup runs automatically and whether the private space is included, and shows the combined size
 * of the chosen types. The int extra under MODE_KEY sets the layout and the job of the visit
 * button. MODE_FIRST goes on to HomeActivity, MODE_HOME starts a backup at once, and MODE_SETTING
 * hides the buttons and saves the choices on back. saveSelect stores the choices in
 * BackupSettingDao, registers or unregisters the auto-backup listener and reports the selected
 * types to analytics. Per-type sizes are loaded once on a background thread and applied through a
 * Handler message.
 */
package com.lenovo.livestorage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.db.dao.BackupSettingDao;
import com.lenovo.livestorage.load.BackupManager;
import com.lenovo.livestorage.load.LoadService;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.util.FileLoader;
import com.lenovo.livestorage.util.MyConstants;
import com.lenovo.livestorage.util.PrivateSpaceUtil;
import com.lenovo.livestorage.util.SharedPreferUtils;
import com.lenovo.livestorage.util.ToastUtils;
import com.lenovo.livestorage.utils.ClientInfosHelper;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;

public class BackupActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PrivateSpaceUtil.LoginPrivateSpaceListener {

	public static final String MODE_KEY = "start";
	public static final int MODE_FIRST = 1;
	public static final int MODE_SETTING = 2;
	public static final int MODE_HOME = 3;
	private static final int HANDLE_WHAT = 1;
	private TextView title;
	private TextView introduce;
	private ImageView back;
	private CheckBox checkPicture;
	private CheckBox checkMusic;
	private CheckBox checkVideo;
	private CheckBox checkDocument;
	private Button visit;
	private RelativeLayout layoutChoose;
	private TextView totalSize;
	private LinearLayout layoutBackupPrivateSpace;
	/**
	 * Stays 0 when the intent has no MODE_KEY. No case in initData matches 0, so the layout keeps
	 * its defaults.
	 */
	private int mode;
	private CheckBox autoBackup;
	private TextView backupPath;
	private Button backupNow;
	/**
	 * Sizes in the order picture, music, video, document, matching the sums in
	 * getSelectedTotalSize; null until the first size request.
	 */
	private long[] sizes;
	/**
	 * Becomes true once the private space is opened from this screen, so re-checking the box skips
	 * the "not opened" test.
	 */
	private boolean ingoreCheckPrivateSpace;
	private CheckBox backupPrivateSpace;
	private ClientInfo mClientInfo;
	private PrivateSpaceUtil mPrivateSpaceUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_activity);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				if (bundle.containsKey(MODE_KEY))
					mode = bundle.getInt(MODE_KEY);
			}
		}
		mClientInfo =LiveStorageApplication.getInstance().getClientInfo();
		init();
		// Created after init, so it is ready only for the user's button clicks, not for the setup
		// callbacks.
		mPrivateSpaceUtil = new PrivateSpaceUtil(this);
		
	}
	private void init() {
		title = (TextView) findViewById(R.id.common_title);
		introduce = (TextView) findViewById(R.id.backup_introduce);
		backupPath = (TextView) findViewById(R.id.backup_path_value);
		back = (ImageView) findViewById(R.id.common_back_btn);
		back.setOnClickListener(this);
		checkPicture = (CheckBox) findViewById(R.id.backup_picture_checkbox);
		checkPicture.setOnCheckedChangeListener(this);
		checkMusic = (CheckBox) findViewById(R.id.backup_music_checkbox);
		checkMusic.setOnCheckedChangeListener(this);
		checkVideo = (CheckBox) findViewById(R.id.backup_video_checkbox);
		checkVideo.setOnCheckedChangeListener(this);
		checkDocument = (CheckBox) findViewById(R.id.backup_document_checkbox);
		checkDocument.setOnCheckedChangeListener(this);
		layoutChoose = (RelativeLayout) findViewById(R.id.backup_choose);
		layoutBackupPrivateSpace = (LinearLayout) findViewById(R.id.back_up_choose_backup_private_space);
		totalSize = (TextView) findViewById(R.id.backup_choose_size);
		autoBackup = (CheckBox) findViewById(R.id.backup_choose_auto_checkbox);
		visit = (Button) findViewById(R.id.back_up_choose_visit);
		visit.setOnClickListener(this);
		backupNow = ((Button) findViewById(R.id.back_up_right_now));
		backupNow.setOnClickListener(this);
		backupPrivateSpace = (CheckBox)findViewById(R.id.back_up_private_space_backup_checkbox);
		// The saved per-server state is applied before the listener is attached, so this initial
		// setChecked does not write the preference back or start the open-private-space flow.
		backupPrivateSpace.setChecked(SharedPreferUtils.getBackUpPrivateSpace(this,LiveStorageApplication.getInstance().getServerInfo().serverUUID));
		backupPrivateSpace.setOnCheckedChangeListener(this);
		
		goneOtherView();
		initData();
		// Each checkbox whose saved state differs from the layout default fires onCheckedChanged.
		// That triggers the first size calculation and the background load.
		initSelected();
		// Guarantees the size label is set at least once, even when no checkbox state changed
		// above.
		initSelectedFileSize();
		
	}
	private void goneOtherView() {
		String dir ="";
		if(LiveStorageApplication.getInstance().getClientInfo() != null){
		 dir = LiveStorageApplication.getInstance().getClientInfo().clientAutoBackupDir;
		 if(dir == null)
			 dir = "";
		}
		dir = ClientInfosHelper.getInstance().getShowPath(dir);
		// Turns the path into a network-share style string. If getShowPath returns "Backup/Phone"
		// and the service name is "NAS", the label reads \\NAS\Backup\Phone.
		dir = dir.replaceAll("/", "\\\\");
		StringBuffer sbuilder=new StringBuffer("\\\\"+ LiveStorageApplication.getInstance().getServerInfo().serviceName+"\\");  
		sbuilder.append(dir);
		backupPath.setText(sbuilder.toString());
		back.setImageResource(R.drawable.btn_title_back);
		findViewById(R.id.title_spinner).setVisibility(View.GONE);
		findViewById(R.id.title_search_btn).setVisibility(View.GONE);
		findViewById(R.id.title_upload_btn).setVisibility(View.GONE);
		findViewById(R.id.tv_clear_log).setVisibility(View.GONE);
		findViewById(R.id.cb_title_file_select).setVisibility(View.GONE);
	}
	private void initData() {
		switch (mode) {
		case MODE_FIRST:
			title.setText(R.string.homepage_backup_button_backup);
			introduce.setText(R.string.initbackup_hint_select_type1);
			layoutChoose.setVisibility(View.VISIBLE);
			layoutBackupPrivateSpace.setVisibility(View.VISIBLE);
			visit.setVisibility(View.VISIBLE);
			visit.setText(R.string.common_button_try);
			break;
		case MODE_SETTING:
			backupNow.setVisibility(View.GONE);
			title.setText(R.string.settingspage_backup_directory);
			introduce.setText(R.string.initbackup_hint_select_type2);
			layoutChoose.setVisibility(View.GONE);
			visit.setVisibility(View.GONE);
			break;
		case MODE_HOME:
			title.setText(R.string.homepage_backup_button_backup);
			introduce.setText(R.string.initbackup_hint_select_type1);
			layoutChoose.setVisibility(View.VISIBLE);
			layoutBackupPrivateSpace.setVisibility(View.VISIBLE);
			visit.setVisibility(View.VISIBLE);
			backupNow.setVisibility(View.GONE);
			visit.setText(R.string.homepage_backup_button_backup);
			visit.setEnabled(false);
			break;
		default:
			break;
		}
		// With SHOW_PRIVATE off, the private-space row is hidden in every mode, overriding the
		// VISIBLE set above.
		if(!MyConstants.SHOW_PRIVATE)
		layoutBackupPrivateSpace.setVisibility(View.GONE);
	}
	private void initSelected() {
		checkPicture.setChecked(BackupSettingDao.getInstance().isAutoBackupPicture());
		checkMusic.setChecked(BackupSettingDao.getInstance().isAutoBackupMusic());
		checkVideo.setChecked(BackupSettingDao.getInstance().isAutoBackupVideo());
		checkDocument.setChecked(BackupSettingDao.getInstance().isAutoBackupDocument());
		autoBackup.setChecked(BackupSettingDao.getInstance().isAutoBackup());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_up_right_now:
			// Choices are saved before leaving, so HomeActivity sees the new settings.
			saveSelect();
			HomeActivity.startActBackup(BackupActivity.this);
			finish();
			break;
		case R.id.back_up_choose_visit:
			saveSelect();
			// When private-space backup is on and no password is held, the password is asked for
			// first. onLoginPrivateSpaceOK then applies the same mode check.
			final boolean backuping =  SharedPreferUtils.getBackUpPrivateSpace(this, LiveStorageApplication.getInstance().getServerInfo().serverUUID);;
			if(backuping){
				String pasw = LiveStorageApplication.getInstance().getPrivateSpacePsd();
				if(pasw == null){
					mPrivateSpaceUtil.setmLoginPrivateSpaceListener(this);
					mPrivateSpaceUtil.inputPassword();
					return;
				}
			}
			// In MODE_SETTING nothing else happens here; the visit button is hidden in that mode
			// anyway.
			if (mode == MODE_FIRST){
				goHomeActivity();
			}else if (mode == MODE_HOME) {
				doBackup();
				finish();
			}
			break;
		case R.id.common_back_btn:
			dealKeyBack();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			dealKeyBack();
			// The back key is handled entirely by dealKeyBack, which may open HomeActivity or
			// finish, and the method then returns false.
			result = false;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	private void goHomeActivity() {
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		// Finishing keeps this screen from staying beneath HomeActivity in the back stack.
		finish();
	}
	private void doBackup() {
		BackupManager backupManager = LoadService.getBackupManager(getApplicationContext());
		// The manager is null when LoadService cannot supply one. The user then gets a
		// network-interrupt toast and no backup starts.
		if(backupManager!= null){
			backupManager.backupAllSelectTypeFile(false);
		}else 
			ToastUtils.showLong(getApplicationContext(), R.string.common_error_network_interrupt);			
	}
	private void saveSelect() {
		BackupSettingDao.getInstance().setAutoBackupPicture(checkPicture.isChecked());
		BackupSettingDao.getInstance().setAutoBackupMusic(checkMusic.isChecked());
		BackupSettingDao.getInstance().setAutoBackupVideo(checkVideo.isChecked());
		BackupSettingDao.getInstance().setAutoBackupDocument(checkDocument.isChecked());
		final boolean isAutoBackup = autoBackup.isChecked();
		BackupManager backupManager = LoadService.getBackupManager(LiveStorageApplication.getInstance());
		if(backupManager != null){
			// The auto-backup listener is toggled to match the checkbox before the flag itself is
			// stored below.
			if(isAutoBackup){
				backupManager.registLinstener();
			}else
				backupManager.unRegistLinstener();
		}
		BackupSettingDao.getInstance().setAutoBackup(isAutoBackup);
		
		if(SharedPreferUtils.isDateAcquisition(this)){
			ParamMap p = new ParamMap();
			// Builds a comma-separated list of the checked types. For example, picture and video
			// checked give "picture,video", and nothing checked gives "".
			String sp = "";
			if(checkPicture.isChecked()){
				if("".equals(sp)){
					sp += "picture";
				}else
					sp += ",picture";
			}
			if(checkMusic.isChecked()){
				if("".equals(sp)){
					sp += "music";
				}else
					sp += ",music";
			}
			if(checkVideo.isChecked()){
				if("".equals(sp)){
					sp += "video";
				}else
					sp += ",video";
			}
			if(checkDocument.isChecked()){
				if("".equals(sp)){
					sp += "document";
				}else
					sp += ",document";
			}
			p.put(1, "selecttype", sp);
			AnalyticsTracker.getInstance().trackEvent("android", "settings_backup", "settings_backup", 1, p);
		}
		
	}

	private void dealKeyBack() {
		// Only settings mode saves on back. In the other modes the checkbox changes persist only
		// if a button already called saveSelect.
		if(MODE_SETTING==mode){
			saveSelect();
		}
		if (mode == MODE_FIRST)
			goHomeActivity();
		else
			finish();
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		switch (v.getId()) {
		case R.id.backup_picture_checkbox:
		case R.id.backup_music_checkbox:
		case R.id.backup_video_checkbox:
		case R.id.backup_document_checkbox:
			initSelectedFileSize();
			break;
		case R.id.back_up_private_space_backup_checkbox:
			if(isChecked){
				// A client value of 0 means the private space is not open. The box is unchecked,
				// which re-enters this method with false and stores false, and the user is asked
				// to open it. On success the flag lets the re-check pass and true is stored.
				if(LiveStorageApplication.getInstance().getClientInfo() != null && LiveStorageApplication.getInstance().getClientInfo().privateSpaceOpened ==0 && !ingoreCheckPrivateSpace){
					backupPrivateSpace.setChecked(false);
					final PrivateSpaceUtil mPrivateSpaceUtil = new PrivateSpaceUtil(this);
					mPrivateSpaceUtil.setmOpenPrivateSpaceListener(new PrivateSpaceUtil.OpenPrivateSpaceListener() {
						
						@Override
						public void onOpenPrivateSpaceOK() {
							ingoreCheckPrivateSpace = true;
							backupPrivateSpace.setChecked(true);
							SharedPreferUtils.setBackUpPrivateSpace(BackupActivity.this, LiveStorageApplication.getInstance().getServerInfo().serverUUID, true);
						}
						
						@Override
						public void onOpenPrivateSpaceFail() {}
					});
					mPrivateSpaceUtil.openPrivateSpace();
					return;
				}
				
			}
			SharedPreferUtils.setBackUpPrivateSpace(BackupActivity.this, LiveStorageApplication.getInstance().getServerInfo().serverUUID, isChecked);
			break;
		default:
			break;
		}
	}

	private void initSelectedFileSize() {
		long allSize = getSelectedTotalSize();
		if (totalSize != null)
			totalSize.setText(Formatter.formatFileSize(this, allSize));
		// Only MODE_HOME reacts: its visit (backup) button is enabled just when the selected types
		// add up to more than zero bytes.
		if (allSize == 0) {
			switch (mode) {
			case MODE_HOME:
				visit.setEnabled(false);
				break;

			default:
				break;
			}
		} else {
			switch (mode) {
			case MODE_HOME:
				visit.setEnabled(true);
				break;

			default:
				break;
			}
		}
	}

	private long getSelectedTotalSize() {
		// The first call allocates a zeroed array and starts the loader, so the total reads 0
		// until the loaded sizes arrive. Later calls reuse whatever array is current.
		if (sizes == null) {
			sizes = new long[4];
			getAllSize();
		}
		long allSize = 0;
		if (checkPicture.isChecked())
			allSize = allSize + sizes[0];
		if (checkMusic.isChecked())
			allSize = allSize + sizes[1];
		if (checkVideo.isChecked())
			allSize = allSize + sizes[2];
		if (checkDocument.isChecked())
			allSize = allSize + sizes[3];
		return allSize;
	}

	private void getAllSize() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The field is replaced from the worker thread, and the message then reruns
				// initSelectedFileSize on the thread that created the handler, which is the UI
				// thread.
				sizes = FileLoader.instance(getApplicationContext()).getBackupFielTypeSize();
				handler.sendEmptyMessage(HANDLE_WHAT);
			}
		}).start();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			initSelectedFileSize();
		};
	};

	@Override
	protected void onDestroy() {
		// Drops a pending size update so the views are not touched after destroy. The loader
		// thread itself is not stopped.
		if (handler != null)
			handler.removeMessages(HANDLE_WHAT);
		super.onDestroy();
	}
	/**
	 * Reached after the password prompt from the visit button. It follows the same mode check as
	 * the visit button.
	 */
	@Override
	public void onLoginPrivateSpaceOK() {
			if (mode == MODE_FIRST){
				goHomeActivity();
			}else if (mode == MODE_HOME) {
				doBackup();
				finish();
			}
	}
	
	@Override
	public void onLoginPrivateSpaceFail() {}


}
