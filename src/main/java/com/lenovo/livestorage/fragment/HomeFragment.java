/*
 * Drives the home screen: four category tiles with file counts, a backup panel showing storage or
 * live backup progress, and a grid of recent backup devices. The lifecycle methods wire it up in
 * order: onAttach stores the host activity, onCreateView finds views and decides whether the
 * backup panel starts hidden, onResume registers the login receiver and backup state callback, and
 * onPause removes both. Backup events and timer ticks may arrive off the main thread, so they
 * become message codes for handler, which updates the panel. Tile and label animations pass
 * positions through view tags that hold either "x,y,dx,dy" strings or references to other views.
 */
package com.lenovo.livestorage.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.BackupActivity;
import com.lenovo.livestorage.activity.HomeActivity;
import com.lenovo.livestorage.adapter.DragAdapter;
import com.lenovo.livestorage.bean.RecentFileInfo;
import com.lenovo.livestorage.db.dao.BackupSettingDao;
import com.lenovo.livestorage.db.dao.RecentUpLoadFileDao;
import com.lenovo.livestorage.db.dao.RecentVisitFileDao;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.load.BackupManager;
import com.lenovo.livestorage.load.LoadService;
import com.lenovo.livestorage.server.LiveStorageServer;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.server.notify.ClientBackupInfoChangeNotify;
import com.lenovo.livestorage.server.notify.DeleteClientnfoNotify;
import com.lenovo.livestorage.server.request.GetRecentBackupDeviceListRequest;
import com.lenovo.livestorage.server.request.GetSpecifiedFileDetailedRequest;
import com.lenovo.livestorage.unreadfile.UnreadFileService;
import com.lenovo.livestorage.util.CollectionUtils;
import com.lenovo.livestorage.util.FileLoader;
import com.lenovo.livestorage.util.SharedPreferUtils;
import com.lenovo.livestorage.util.ToastUtils;
import com.lenovo.livestorage.utils.FileViewInteractionHub;
import com.lenovo.livestorage.view.BackupViewBg;
import com.lenovo.livestorage.view.DragGridView;
import com.lenovo.livestorage.view.MScrollView;
import com.lenovo.livestorage.view.MTouchFrameLayout;
import com.lenovo.livestorage.view.RecentItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives clicks from the tiles and backup controls, server notifications through the listener
 * registered in onCreate, and the result of the file detail lookup started when a recent visit
 * item is tapped.
 */
public class HomeFragment extends BaseTitleBarFragment
		implements
			View.OnClickListener, LiveStorageServer.LiveStorageNotifyListener,
			GetSpecifiedFileDetailedRequest.GetSpecifiedFileDetailedRequestListener {
	/**
	 * Duration in milliseconds of the tile, label and device grid transitions; startIconAnimator
	 * uses twice this value, 500 ms, for the first-run entrance.
	 */
	private static final int CHANGE_ANIMATOR_DURATION = 250;
	public static String TAG = "HomeActivity";

	private LinearLayout backupText;

	private HomeActivity mMainActivity;
	private TextView mPictureCount;
	private TextView mMusicCount;
	private TextView mVideoCount;
	private TextView mDocumentCount;
	private ImageView mPictureiv;
	private ImageView mMusiciv;
	private ImageView mVideoiv;
	private ImageView mDociv;
	private TextView mPictureText;
	private TextView mVideoText;

	private TextView mMusicText;
	private TextView mDocText;

	private View mTitleView;
	private TextView mIconTitle;
	protected int count;
	private ServerInfo mServerInfo;
	private TextView mDocTexAnim;
	private TextView mMusicTexAnim;
	private TextView mVideoTexAnim;
	private TextView mPictureTexAnim;
	private TextView mPictureTextSmall;
	private TextView mVideoTextSmall;
	private TextView mMusicTextSmall;
	private TextView mDocTextSmall;

	private View mDocAnimContainer;
	private View mMusicAnimContainer;
	private View mVideoAnimContainer;
	private View mPictureAnimContainer;

	private ImageView mPictureSmalliv;
	private ImageView mMusicSmalliv;
	private ImageView mVideoSmalliv;
	private ImageView mDocSmalliv;
	private View mPictureContainer;
	private View mMusicContainer;
	private View mVideoContainer;
	private View mDocContainer;
	private View mSmallPictureContainer;
	private View mSmallMusicContainer;
	private View mSmallVideoContainer;
	private View mSmallDocContainer;
	/*******
	 * backup start
	 *******/

	private View backupView;
	private BackupViewBg backupViewBg;
	private TextView totalSize;
	private TextView freeSize;
	private Button backupButton;
	private ImageView backupInfo;
	private ImageView uporDownView;
	private TextView backupTitle;
	private RelativeLayout backupDetail;
	private LinearLayout backupLegend;
	/**
	 * Pixel height of the backup panel, read from a dimension only when onCreateView starts the
	 * panel hidden. Every slide offset in setVisibleBackupView and setInVisibleBackupView is
	 * derived from it, so while it is 0 those calls move nothing.
	 */
	private int backupViewBgheight;

	/**
	 * Current panel state. showBackupView and the low-space check in setSizes read it so that they
	 * animate only on a real change.
	 */
	private boolean isVisibleBackupView = true;
	/**
	 * Both timers are cancelled and replaced by their start methods, so at most one task of each
	 * kind is scheduled; their tasks run on the timer thread and only post to handler.
	 */
	private Timer backupTimer = new Timer();
	private Timer animTimer = new Timer();
	private LiveStorageAlertDialog mBackupTaskCancelDialog;
	/**
	 * 1000*60*60*24*7 = 604,800,000 ms. The product is computed in int arithmetic and stays below
	 * Integer.MAX_VALUE, so it is exact before it widens to long.
	 */
	private static final long oneWeek = 1000 * 60 * 60 * 24 * 7;
	/*******
	 * backup end
	 *******/

	private View notifyPic;
	private View notifyMusic;
	private View notifyVideo;
	private View notifyDoc;
    private Map<String, Integer> mRecentUploadMap;
    private Resources mResources;
    private View mSmallContainer;//animation shader view
    
    
    private DragAdapter mDragAdapter;
    
    private View deviceViewAnim;
    private MScrollView deviceTitleAnim;
    
    private DragGridView mGridViewAnim;
    private View mNotifiyAnimatorView;
    private View mTableTopView;
    private View mTableView;
    
    /**
     * Read from shared preferences in onCreate; when it is true the preference is set again at
     * once, and onCreateView then shows the backup panel without checking any other condition.
     */
    private boolean firstPageHome;
    
    private MTouchFrameLayout mHiderLayout;
    
    /**
     * Holds the four flying icon copies in the order picture, music, video, document; the small,
     * big and entrance animations all iterate this list.
     */
    private ArrayList<View> mAnimatorList;
    /**
     * Label copies in the order picture, video, music, document; each copy carries its own
     * "x,y,dx,dy" tag written by prepareTextViewAnimotor.
     */
    private ArrayList<View> mTextAnimtorList;
    
    private View notifyDocAnim;
    private View notifyDocSmall;
    private View notifyMusicAnim;
    private View notifyMusicSmall;
    private View notifyVideoAnim;
    private View notifyVideoSmall;
    private View notifyPicAnim;
    private View notifyPicSmall;

    private View mTableBottomView;
    private View mRefreshAnimatorView;
    private View mActionTouch;
    /**
     * True while the device grid is expanded. startDeviceTitleUpAnimator sets it and
     * startDeviceTitleDownAnimator clears it. The swipe handlers and the more button read it to
     * choose a direction, and setViewVisibility does nothing while it is true.
     */
    private boolean showGrid = false;
	public HomeFragment() {
		super();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d(TAG, "HomeFragment onCreate ");
		 mResources = getResources();
		getServer().addServerNotifyListener(this);
		mRecentUploadMap = new HashMap<String, Integer>();
		firstPageHome = SharedPreferUtils.isFirstPageHome(mMainActivity);
		if(firstPageHome){
			SharedPreferUtils.setFirstPageHome(mMainActivity);
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtil.d(TAG, "HomeFragment onAttach ");
		// The host must be a HomeActivity; any other activity fails the cast with a
		// ClassCastException.
		mMainActivity = (HomeActivity) activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d(TAG, "HomeFragment onCreateView ");
		// The DAO must be assigned before RecentAreaUIManager is built, because the device list
		// callback and the grid reload listener both write through it.
		instance = RecentUpLoadFileDao.getInstance(mMainActivity);
		View v = inflater.inflate(R.layout.home_fragment, container, false);

		// initTableView must run before setFileClassifyCount, which writes into the count views it
		// finds. initTableBottomView must run before showBackupView, which moves backupView,
		// mTableTopView and mTableView and changes uporDownView.
		initTableView(v);
		initTableBottomView(v);
		recentAreaUIManager = new RecentAreaUIManager(v);
		if (mMainActivity != null) {
			setFileClassifyCount(mMainActivity.repcountLists);
		}
		
		// Chooses the starting state of the backup panel. A first visit always shows it. Otherwise
		// it is hidden unless auto backup is off and either a week has passed since the last
		// backup or the activity has flagged low free space. Example: auto backup off and last
		// backup 8 days ago gives 691,200,000 >= 604,800,000, so it is shown. After that, if the
		// user has toggled the panel before, the visibility saved on the activity overrides the
		// result, even when auto backup is on.
		boolean isShowBackupView = true;
		if(!firstPageHome){
			isShowBackupView = false;
			boolean autoBackup = BackupSettingDao.getInstance().isAutoBackup();
			if (!autoBackup) {
	               long lastBackupTime = BackupSettingDao.getInstance().getLastBackupTime();
	               long currentTimeMillis = System.currentTimeMillis();
	               if ((currentTimeMillis - lastBackupTime) >= oneWeek) {
	            	   isShowBackupView = true;
	               } else {
		                if(mMainActivity != null&&mMainActivity.isSearchSDcardSize && mMainActivity.isSDcardfreeSizeMin ){
		                	isShowBackupView = true;
		                }
		            }
	            }
			if(mMainActivity != null){
				if(mMainActivity.hasBackupViewClick){
					isShowBackupView = mMainActivity.isBackupViewVisible;
				}
			}
		}
		// The height is read before hiding because the slide offsets depend on it. Duration 0 puts
		// the panel straight into its hidden position, with no visible slide as the view appears.
		if (!isShowBackupView) {
			backupViewBgheight = getResources().getDimensionPixelSize(
					R.dimen.backup_view_height);
			showBackupView(false);
		}
		mHiderLayout = (MTouchFrameLayout) v.findViewById(R.id.home_fragment_hidden);
		mIconTitle = (TextView) v.findViewById(R.id.home_table_title);
		initAnimatorView(v);
		initNotifyAnimator(v);
		return v;
	}
	/**
	 * The action_touch strip reacts to a vertical drag measured between ACTION_DOWN and the
	 * following up or cancel. More than 5 px downward collapses an expanded grid, and more than 5
	 * px upward expands a collapsed one. Example: down at y=100 and up at y=110 gives +10, so the
	 * grid collapses if showGrid is set. Returning true on ACTION_DOWN is what makes the view
	 * receive the later events of the gesture.
	 */
	private void initAnimatorView(View v) {
		mActionTouch = v.findViewById(R.id.action_touch);
		mActionTouch.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// lastY is one fragment field shared by all three touch listeners; each
					// gesture overwrites it on its own ACTION_DOWN.
					lastY = event.getY();
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					float currentY = event.getY();
					if (currentY - lastY > 5) {

						if (showGrid) {
							startDeviceTitleDownAnimator();
							return true;
						}
					} else if (currentY - lastY < -5) {
						if (!showGrid) {
							recentAreaUIManager.startDeviceTitleUpAnimator();
							return true;
						}
					}
				}
				return false;
			}
		});
		mAnimatorList = new ArrayList<View>();
		mPictureAnimContainer = v
				.findViewById(R.id.home_picture_img_anim_container);
		mAnimatorList.add(mPictureAnimContainer);
		mMusicAnimContainer = v
				.findViewById(R.id.home_picture_music_anim_container);
		mAnimatorList.add(mMusicAnimContainer);
		mVideoAnimContainer = v
				.findViewById(R.id.home_picture_video_anim_container);
		mAnimatorList.add(mVideoAnimContainer);
		mDocAnimContainer = v.findViewById(R.id.home_picture_doc_anim_container);
		mAnimatorList.add(mDocAnimContainer);

		mTextAnimtorList = new ArrayList<View>();
		mPictureTexAnim = (TextView) v.findViewById(R.id.home_picture_name_anim);
		mTextAnimtorList.add(mPictureTexAnim);
		mVideoTexAnim = (TextView) v.findViewById(R.id.home_video_name_anim);
		mTextAnimtorList.add(mVideoTexAnim);
		mMusicTexAnim = (TextView) v.findViewById(R.id.home_music_name_anim);
		mTextAnimtorList.add(mMusicTexAnim);
		mDocTexAnim = (TextView) v.findViewById(R.id.home_document_name_anim);
		mTextAnimtorList.add(mDocTexAnim);

		mPictureTextSmall = (TextView) v.findViewById(R.id.home_picture_name_small);
		mVideoTextSmall = (TextView) v.findViewById(R.id.home_video_name_small);
		mMusicTextSmall = (TextView) v.findViewById(R.id.home_music_name_small);
		mDocTextSmall = (TextView) v.findViewById(R.id.home_document_name_small);

		deviceViewAnim = v.findViewById(R.id.device_view_anim);
		deviceTitleAnim = (MScrollView) v.findViewById(R.id.device_title_animtor);
		// On the title of the expanded copy, any non-negative movement, including a tap with no
		// movement, collapses the grid, unlike the 5 px threshold on action_touch.
		deviceTitleAnim.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogUtil.d("touch", "act="+event.getAction());
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					lastY = event.getY();
					return true;
				} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
					
				} else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					float currentY = event.getY();
					if(currentY - lastY >= 0) {
						if(showGrid) {
							startDeviceTitleDownAnimator();
							return true;
						}
					}
				}
				return false;
			}
		});
		mGridViewAnim = (DragGridView) v.findViewById(R.id.dragGridView_anim);
		
		// onReload clears every stored share device and inserts the adapter's current client list,
		// so the stored list takes the order the grid holds after a drag. onDrag only forwards the
		// drag state to the activity.
		mGridViewAnim.setOnChangeListener(new DragGridView.OnChanageListener() {

			@Override
			public void onDrag(boolean ischange) {
				mMainActivity.setDrag(ischange);
			}

			@Override
			public void onReload() {
				instance.clearAllShareDevice();
				instance.insertAllShareDevice(((DragAdapter) mGridViewAnim.getAdapter()).getClientList());
			}

		});
		mNotifiyAnimatorView = v.findViewById(R.id.notify_view_device_animator);
		mRefreshAnimatorView = v.findViewById(R.id.device_refresh_anim);
		// The refresh control on the animated copy does the same thing as the one on the real
		// device area, through RecentAreaUIManager.refresh.
		mRefreshAnimatorView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(recentAreaUIManager != null) {
					recentAreaUIManager.refresh();
				}
			}
		});

	}
	
	/**
	 * Each category has three badge views, one on the big tile, one on its flying copy and one on
	 * the small tile. showNotifiy changes all three together so a badge does not vanish
	 * mid-animation.
	 */
	private void initNotifyAnimator(View v){
		notifyPic = v.findViewById(R.id.notify_view_pic);
		notifyPicAnim = v.findViewById(R.id.notify_view_pic_anim);
		notifyPicSmall = v.findViewById(R.id.notify_view_pic_small);
		
		notifyMusic = v.findViewById(R.id.notify_view_music);
		notifyMusicAnim = v.findViewById(R.id.notify_view_music_anim);
		notifyMusicSmall = v.findViewById(R.id.notify_view_music_small);
		
		notifyVideo = v.findViewById(R.id.notify_view_video);
		notifyVideoAnim = v.findViewById(R.id.notify_view_video_anim);
		notifyVideoSmall = v.findViewById(R.id.notify_view_video_small);
		
		notifyDoc = v.findViewById(R.id.notify_view_doc);
		notifyDocAnim = v.findViewById(R.id.notify_view_doc_anim);
		notifyDocSmall = v.findViewById(R.id.notify_view_doc_small);
		
	}
	
	/**
	 * categray: 1 picture, 2 music, 3 video, 4 document
	 */
	public void showNotifiy(boolean isShow,int categray){
		if(isShow){
			switch (categray) {
			case 1:
				if(notifyPic != null){
					notifyPic.setVisibility(View.VISIBLE);
				}
				if(notifyPicAnim != null){
					notifyPicAnim.setVisibility(View.VISIBLE);
				}
				if(notifyPicSmall != null){
					notifyPicSmall.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				if(notifyMusic != null){
					notifyMusic.setVisibility(View.VISIBLE);
				}
				if(notifyMusicAnim != null){
					notifyMusicAnim.setVisibility(View.VISIBLE);
				}
				if(notifyMusicSmall != null){
					notifyMusicSmall.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				if(notifyVideo !=null){
					notifyVideo.setVisibility(View.VISIBLE);
				}
				if(notifyVideoAnim != null){
					notifyVideoAnim.setVisibility(View.VISIBLE);
				}
				if(notifyVideoSmall != null){
					notifyVideoSmall.setVisibility(View.VISIBLE);
				}
				break;
			case 4:
				if(notifyDoc !=null){
					notifyDoc.setVisibility(View.VISIBLE);
				}
				if(notifyDocAnim != null){
					notifyDocAnim.setVisibility(View.VISIBLE);
				}
				if(notifyDocSmall != null){
					notifyDocSmall.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}else{
			switch (categray) {
			case 1:
				if(notifyPic != null){
					notifyPic.setVisibility(View.GONE);
				}
				if(notifyPicAnim != null){
					notifyPicAnim.setVisibility(View.GONE);
				}
				if(notifyPicSmall != null){
					notifyPicSmall.setVisibility(View.GONE);
				}
				break;
			case 2:
				if(notifyMusic != null){
					notifyMusic.setVisibility(View.GONE);
				}
				if(notifyMusicAnim != null){
					notifyMusicAnim.setVisibility(View.GONE);
				}
				if(notifyMusicSmall != null){
					notifyMusicSmall.setVisibility(View.GONE);
				}
				break;
			case 3:
				if(notifyVideo !=null){
					notifyVideo.setVisibility(View.GONE);
				}
				if(notifyVideoAnim != null){
					notifyVideoAnim.setVisibility(View.GONE);
				}
				if(notifyVideoSmall != null){
					notifyVideoSmall.setVisibility(View.GONE);
				}
				break;
			case 4:
				if(notifyDoc !=null){
					notifyDoc.setVisibility(View.GONE);
				}
				if(notifyDocAnim != null){
					notifyDocAnim.setVisibility(View.GONE);
				}
				if(notifyDocSmall != null){
					notifyDocSmall.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Collapses the device grid. Both handler messages are only queued, so the label and tile
	 * animations start after this method returns. The copy's y animates from its expanded position
	 * back to the measured title position; on end or cancel the real device layout is shown again,
	 * the copy is hidden and the copy grid scrolls back to its first item.
	 */
	private void startDeviceTitleDownAnimator() {
		showGrid = false;
		mAnimatorHandler.sendEmptyMessage(MESSAGE_ANIMATOR_BIG_TEXT_SHOW);
		mAnimatorHandler.sendEmptyMessage(MESSAGE_BIG_VIEW);
		recentAreaUIManager.loadAnimLoaction();
		LogUtil.i("stuart", "deviveTitleAnimY = " + deviveTitleAnimY
				+ ",deviceTitleY = " + deviceTitleY);
		ObjectAnimator animator = ObjectAnimator.ofFloat(deviceViewAnim, "y",
				new float[] { deviveTitleAnimY, deviceTitleY });
		animator.setDuration(CHANGE_ANIMATOR_DURATION);
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
				deviceViewAnim.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				recentAreaUIManager.showDeviceLayout();
				deviceViewAnim.setVisibility(View.INVISIBLE);
				mGridViewAnim.setSelection(0);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
				recentAreaUIManager.showDeviceLayout();
				deviceViewAnim.setVisibility(View.INVISIBLE);
				mGridViewAnim.setSelection(0);
			}
		});
		animator.start();
	}

	/**
	 * Window-relative y positions of the animated device copy and the real device title.
	 * loadAnimLoaction measures each one once; 0 means not yet measured.
	 */
	private int deviveTitleAnimY;
	private int deviceTitleY;
	private RecentAreaUIManager recentAreaUIManager;
	/**
	 * mTabLayouyView and mTableView come from the same view id. During the first-run animation the
	 * backup panel starts INVISIBLE, and startbackupAnimation later makes it visible through
	 * MESSAGE_SHOW_VIEW.
	 */
	private void initTableBottomView(View v) {
		mTabLayouyView = v.findViewById(R.id.table_layout);
		backupView = v.findViewById(R.id.backup_view);
		if (LiveStorageApplication.getInstance().isShowAnimation()) {
			backupView.setVisibility(View.INVISIBLE);
		}
		uporDownView = (ImageView) v.findViewById(R.id.backup_upordown);
		backupViewBg = (BackupViewBg) v.findViewById(R.id.backup_bg);
		totalSize = (TextView) v.findViewById(R.id.backup_text_totalsize);
		freeSize = (TextView) v.findViewById(R.id.backup_text_freesize);
		backupTitle = (TextView) v.findViewById(R.id.backup_detail_text);
		backupButton = (Button) v.findViewById(R.id.backup_button);
		backupButton.setOnClickListener(this);
		backupInfo = (ImageView) v.findViewById(R.id.backup_detail_info);
		backupInfo.setOnClickListener(this);
		backupDetail = (RelativeLayout) v.findViewById(R.id.backup_detail);
		backupLegend = (LinearLayout) v.findViewById(R.id.backup_detail_legend);
		backupText = (LinearLayout) v.findViewById(R.id.backup_text);
		LogUtil.d(TAG, "initTableBottomView backupViewBgheight : "
				+ backupViewBgheight);
		uporDownView.setVisibility(View.GONE);
	}

	/**
	 * Uses duration 0 and does nothing when the panel is already in the requested state.
	 */
	private void showBackupView(boolean isShow){
		if(isShow){
			if(!isVisibleBackupView){
				setVisibleBackupView(0);
			}
		}else{
			if(isVisibleBackupView){
				setInVisibleBackupView(0);
			}
		}
	}
	
	private void setVisibleBackupView() {
		setVisibleBackupView(100);
	}

	/**
	 * Returns the panel and the table to translation 0 and shifts the top table down by
	 * height*(83-63)/228. Example: height 228 gives 83-63 = 20 px; height 456 gives 166-126 = 40
	 * px.
	 */
	private void setVisibleBackupView(long duration) {
		startTranslationYAnimation(backupView, 0, duration);
		startTranslationYAnimation(mTableTopView, backupViewBgheight
				/ (228.0f) * 83.0f - backupViewBgheight / (228.0f) * 63.0f,
				duration);
		startTranslationYAnimation(mTableView, 0, duration);
		isVisibleBackupView = true;
		uporDownView.setImageResource(R.drawable.ic_develop);
	}

	private void setInVisibleBackupView() {
		setInVisibleBackupView(100);
	}

	/**
	 * Only runs while backViewVisable is true. Moves the panel down by its height minus 9 px, the
	 * top table up by height*20/228 and the table down by height*83/228. Example: height 228 gives
	 * 219, -20 and 83 px.
	 */
	private void setInVisibleBackupView(long duration) {
		if(backViewVisable){
			startTranslationYAnimation(backupView, backupViewBgheight - 9f,
					duration);
			startTranslationYAnimation(mTableTopView, backupViewBgheight
					/ (228.0f) * 63.0f - backupViewBgheight / (228.0f) * 83.0f,
					duration);
			startTranslationYAnimation(mTableView, backupViewBgheight
					/ (228.0f) * 83.0f, duration);
			isVisibleBackupView = false;
			uporDownView.setImageResource(R.drawable.ic_retract);
		}
		
	}

	/**
	 * With a single target value ObjectAnimator starts from the current translationY, so each call
	 * continues from wherever the last one stopped.
	 */
	private void startTranslationYAnimation(View view, float y, long duration) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY",
				new float[] { y });
		animator.setDuration(duration).start();
	}

	private View mTabLayouyView;

	private void startRecentTabAnimation() {
	}

	/**
	 * The big tiles and the small tiles both route clicks to this fragment's onClick, where each
	 * big and small pair opens the same tab.
	 */
	private void initTableView(View v) {
		mTableView = v.findViewById(R.id.table_layout);
		mTableTopView = v.findViewById(R.id.top_table_layout);
		mTableBottomView = v.findViewById(R.id.bottom_table_layout);
		mPictureContainer = v.findViewById(R.id.home_picture);
		mPictureContainer.setOnClickListener(this);
		mMusicContainer = v.findViewById(R.id.home_music);
		mMusicContainer.setOnClickListener(this);
		mVideoContainer = v.findViewById(R.id.home_video);
		mVideoContainer.setOnClickListener(this);
		mDocContainer = v.findViewById(R.id.home_document);
		mDocContainer.setOnClickListener(this);
		mSmallContainer =  v.findViewById(R.id.home_fragment_small);
		mSmallPictureContainer =  v.findViewById(R.id.home_small_picture_container);
		mSmallPictureContainer.setOnClickListener(this);
		mSmallMusicContainer =  v.findViewById(R.id.home_small_music_container);
		mSmallMusicContainer.setOnClickListener(this);
		mSmallVideoContainer =  v.findViewById(R.id.home_small_video_container);
		mSmallVideoContainer.setOnClickListener(this);
		mSmallDocContainer =  v.findViewById(R.id.home_small_doc_container);
		mSmallDocContainer.setOnClickListener(this);
		
		mPictureCount = (TextView) v.findViewById(R.id.home_picture_count);

		mMusicCount = (TextView) v.findViewById(R.id.home_music_count);

		mVideoCount = (TextView) v.findViewById(R.id.home_video_count);

		mDocumentCount = (TextView) v.findViewById(R.id.home_document_count);

		mPictureiv = (ImageView) v.findViewById(R.id.home_picture_img);
		mMusiciv = (ImageView) v.findViewById(R.id.home_music_img);
		mVideoiv = (ImageView) v.findViewById(R.id.home_video_img);
		mDociv = (ImageView) v.findViewById(R.id.home_document_img);
		mPictureSmalliv = (ImageView) v.findViewById(R.id.home_picture_img_small);
		mMusicSmalliv = (ImageView) v.findViewById(R.id.home_music_img_small);
		mVideoSmalliv = (ImageView) v.findViewById(R.id.home_video_img_small);
		mDocSmalliv = (ImageView) v.findViewById(R.id.home_document_img_small);

		mPictureText = (TextView) v.findViewById(R.id.home_picture_name);
		mVideoText = (TextView) v.findViewById(R.id.home_video_name);
		mMusicText = (TextView) v.findViewById(R.id.home_music_name);
		mDocText = (TextView) v.findViewById(R.id.home_document_name);
		
	}

	/** Recent area **/
	private RecentUpLoadFileDao instance;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.d(TAG, "HomeFragment onActivityCreated ");
		if (LiveStorageApplication.getInstance().isShowAnimation()) {
			startRecentTabAnimation();
		}
	}

	/**
	 * Registers the login receiver, which onPause unregisters, and attaches the backup callback
	 * through initBackupView before the title state is updated. The menu notify dot is shown when
	 * the activity reports either a transfer or a download notification.
	 */
	@Override
	public void onResume() {
		LogUtil.d(TAG, "onResume backupViewBgheight : " + backupViewBgheight);
		registerLoginReceiver();
		initBackupView();
		LogUtil.d(TAG, "HomeFragment onResume ");
		if (mMainActivity != null) {
			mServerInfo = mMainActivity.mServerInfo;
			if (mMainActivity.hasTransferNotify
					|| mMainActivity.hasMyDownLoadNotify) {
				setHomeTitileNotify(true);
				mMainActivity.setTranslateNotify(true);
			} else {
				setHomeTitileNotify(false);
				mMainActivity.setTranslateNotify(false);
			}
		}
		if (mServerInfo != null) {
			setServerName(mServerInfo.serviceName);
		}
		super.onResume();

		mTitleView = mTitleManager.getBaseView();
		// In first-run animation mode the hider layer goes on and a 3 s timer is started that
		// later posts 0x20 to leave that mode. The tiles stay hidden until onWindowFocusChanged
		// runs the entrance, unless it has already run once.
		if (LiveStorageApplication.getInstance().isShowAnimation()) {
			if (mHiderLayout != null) {
				mHiderLayout.setHider(true);
			}
			startAnimTimer();
			if(isIconDoAnimation) {
				setViewVisibility(true);
			} else {
				setViewVisibility(false);
			}
		} else {
			if (mMainActivity != null) {
				mMainActivity.showFirstRunHomeCling();
			}
			setViewVisibility(true);
		}
	}
	
	/**
	 * Removes the notify listener added in onCreate and lets the recent area drop its request
	 * listener and pending messages. The second stopAnimTimer finds animTimer already null and
	 * does nothing.
	 */
	@Override
	public void onDestroy() {
		stopAnimTimer();
		LiveStorageServer server = getServer();
		if (server != null) {
			server.removeServerNotifyListener(this);
		}
		if (recentAreaUIManager != null) {
			recentAreaUIManager.releaseRes();
		}
		stopAnimTimer();
		super.onDestroy();
		LogUtil.d(TAG, "HomeFragment ondestory");
	}

	/**
	 * A null server name is shown as an empty title rather than passed on.
	 */
	public void setServerName(String serverName) {
		if (mTitleManager != null) {
			if (serverName != null) {
				mTitleManager.showHomeTitle(serverName);
			} else {
				mTitleManager.showHomeTitle("");
			}

		}
	}
	
	public void setHomeTitileNotify(boolean isNotify) {
		if (mTitleManager != null) {
			mTitleManager.showMenuNotifyView(isNotify);
		}
	}

	/**
	 * Reloads the recent device list for the current tab; onDeleteClientInfo calls it after a
	 * successful delete.
	 */
	public void changeRecentData() {
		if (recentAreaUIManager != null) {
			recentAreaUIManager.selectTabChangeServer();
		}
	}

	/**
	 * Owns the recent area: it requests the recent backup device list, builds one DragAdapter
	 * shared by the real grid and the animated copy, keeps the unread dot in step, and expands the
	 * grid. It also renders recent visit files that prepareRecentUploadData loads on a worker
	 * thread.
	 */
	private class RecentAreaUIManager implements View.OnClickListener,
			GetRecentBackupDeviceListRequest.GetRecentBackupDeviceListRequestListener {

		/**
		 * Caps recent visit rows at 4. The more button appears only when the client list,
		 * including the entry for the connected server, has more than 4 entries.
		 */
		protected static final int MAX_ITEM_VIEW_SIZE = 4;
		
		private Context mContext;
		private LayoutInflater mInflater;

		private LinearLayout mRecentVisitArea;

		private LinearLayout mRecentUploadArea;

		private GetRecentBackupDeviceListRequest mBackupDeviceListRequest;

		private List<RecentFileInfo> fileInfos;
		private List<ClientInfo> clientInfos;
		
		private static final int LOAD_RECENT_VISIT_DATA_OK = 0;
		private static final int LOAD_RECENT_UPLOAD_DATA_OK = 1;
		
		private Thread mThreadGetFiles;
		private View moreView;
		private View deviceLayout;
		private DragGridView mGridView;
		private MScrollView deviceTitle;
		public RecentAreaUIManager(View rootView) {
			// Field initializers, params among them, run before the constructor body, so weight 1
			// is set on the shared layout params before initView can use them.
			params.weight = 1;
			initView(rootView);
		}
		private View deviceView;

		public void initView(View rootView) {
			mContext = rootView.getContext();
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			deviceLayout = rootView.findViewById(R.id.devices_area);
			deviceTitle = (MScrollView) rootView.findViewById(R.id.device_title);
			// Any non-positive movement on the real device title, including a tap, expands the
			// grid. recentAreaUIManager is assigned only after this constructor returns, but touch
			// events arrive later, so it is set by then.
			deviceTitle.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						lastY = event.getY();
						return true;
					} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
						
					} else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						float currentY = event.getY();
						if(currentY - lastY <= 0) {
							if(!showGrid) {
								recentAreaUIManager.startDeviceTitleUpAnimator();
								return true;
							}
						}
					}
					return false;
				}
			});
			deviceView = rootView.findViewById(R.id.devices_area);
			// Hidden for the first-run animation; startDeviceAnimator makes it visible again
			// through MESSAGE_SHOW_VIEW.
			if (LiveStorageApplication.getInstance().isShowAnimation()) {
				deviceView.setVisibility(View.INVISIBLE);
			}

			mRecentVisitArea = (LinearLayout) rootView
					.findViewById(R.id.recent_visit_area);
			mRecentUploadArea = (LinearLayout) rootView
					.findViewById(R.id.recent_upload_device_area);
			
			mGridView = (DragGridView)rootView.findViewById(R.id.dragGridView);
			mRefrehView = rootView.findViewById(R.id.device_refresh);
			mRefrehView.setOnClickListener(mRefreshListener);
			moreView = rootView.findViewById(R.id.more_view);
			moreView.setOnClickListener(mShowDeviceAnimListener);
			mNotifyView = rootView.findViewById(R.id.notify_view_device);
			fileInfos = new ArrayList<RecentFileInfo>();
			clientInfos = new ArrayList<ClientInfo>();
			
			// Restores the tab last chosen, as kept on the activity; with no activity the upload
			// tab is used.
			if (mMainActivity != null) {
				onSelecteTab(mMainActivity.isChangeHomeRecentTab ? R.id.recent_visit
						: R.id.recent_upload, false);
				LogUtil.d("gang", mMainActivity.isChangeHomeRecentTab ? "recent_visit" : "recent_upload");
			} else {
				onSelecteTab(R.id.recent_upload, false);
			}
		}
		private View mNotifyView;
		private View mRefrehView;
		private View.OnClickListener mRefreshListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				refresh();
			}
		};
		private View.OnClickListener mShowDeviceAnimListener = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!showGrid) {
					startDeviceTitleUpAnimator();
				} else {
					startDeviceTitleDownAnimator();
				}
			}
		};
		
		/**
		 * Starts UnreadFileService and then reloads the current tab's data without the
		 * server-change flag.
		 */
		private void refresh() {
			mActivity.startService(new Intent(mActivity, UnreadFileService.class));
			onSelecteTab(tab_type, false);
		}
		

		/**
		 * Expands the device grid. The real layout is hidden as the copy starts moving from the
		 * real title position up to the copy's own measured position. The end and cancel callbacks
		 * do nothing, so the copy stays on screen as the expanded grid until the down animator
		 * runs.
		 */
		public void startDeviceTitleUpAnimator() {
			showGrid = true;
			mAnimatorHandler.sendEmptyMessage(MESSAGE_ANIMATOR_SMALL_TEXT_SHOW);
			mAnimatorHandler.sendEmptyMessage(MESSAGE_SMALL_VIEW);
			loadAnimLoaction();
			ObjectAnimator animator = ObjectAnimator.ofFloat(deviceViewAnim,
					"y", new float[] { deviceTitleY, deviveTitleAnimY });
			animator.setDuration(CHANGE_ANIMATOR_DURATION);
			animator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator arg0) {
					deviceLayout.setVisibility(View.INVISIBLE);
					deviceViewAnim.setVisibility(View.VISIBLE);
					
				}

				@Override
				public void onAnimationRepeat(Animator arg0) {

				}

				@Override
				public void onAnimationEnd(Animator arg0) {
				}

				@Override
				public void onAnimationCancel(Animator arg0) {
				}
			});
			animator.start();
		}
		
		/**
		 * Device area entrance: a 500 ms slide up from its own height combined with a fade from
		 * 0.3 to 1. The view was INVISIBLE, so a MESSAGE_SHOW_VIEW is posted 1 ms later to make it
		 * visible while the animation runs.
		 */
		public void startDeviceAnimator() {
			TranslateAnimation translateAnimation = new TranslateAnimation(0,0,deviceView.getHeight(),0);
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1);
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.addAnimation(alphaAnimation);
			animationSet.addAnimation(translateAnimation);
			animationSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
					Message message = Message.obtain(mAnimatorHandler, MESSAGE_SHOW_VIEW, deviceView);
					mAnimatorHandler.sendMessageDelayed(message,1);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
				}
			});
			animationSet.setDuration(500);
			deviceView.startAnimation(animationSet);
		}

		@Override
		public void onClick(View v) {
			
		
			switch (v.getId()) {
			case R.id.recent_upload:
			case R.id.recent_visit:
				onSelecteTab(v.getId(), false);
				break;
			}
		}
		/**
		 * Both positions are measured at most once, and the status bar height is subtracted from
		 * the screen y. The location array is reused because each getLocationOnScreen overwrites
		 * both entries.
		 */
		public void loadAnimLoaction(){
			int[] location = new int[2];
			if(deviceTitleY == 0){
				deviceTitle.getLocationOnScreen(location);
				deviceTitleY = location[1] - getStatusHeight(mContext);
			}
			
			if(deviveTitleAnimY == 0){
				deviceViewAnim.getLocationOnScreen(location);
				deviveTitleAnimY = location[1] - getStatusHeight(mContext);
				
			}
		}
		/**
		 * Sets the unread dot on both the real device area and its animated copy.
		 */
		private void showNotifyView(boolean isShow) {
			if (mNotifyView != null) {
				mNotifyView.setVisibility(isShow ? View.VISIBLE : View.GONE);
			}
			if (mNotifiyAnimatorView != null) {
				mNotifiyAnimatorView.setVisibility(isShow ? View.VISIBLE : View.GONE);
			}
			
		}
		public void showDeviceLayout() {
			deviceLayout.setVisibility(View.VISIBLE);
		}

		private void goRecentFragment() {
			if (mMainActivity != null) {
				mMainActivity.setChecked(R.id.recent);
			}
		}

		private void selectTabChangeServer() {
			onSelecteTab(tab_type, true);
		}
		private int tab_type;
		/**
		 * Saves the chosen tab on the activity and in tab_type. Because isRecentUpdate is set to
		 * true here, every call sends a fresh GetRecentBackupDeviceListRequest, whichever tab id
		 * is given, and the result comes back in onGetRecentBackupDeviceListSuccess or
		 * onRequestError. changServer is only logged.
		 */
		private void onSelecteTab(final int id, boolean changServer) {
			LogUtil.d(TAG, "onSelecteTab " + (tab_type == id) + " "
					+ changServer);
			if (mMainActivity != null) {
				if (id == R.id.recent_visit) {
					mMainActivity.isChangeHomeRecentTab = true;
					LogUtil.d("gang", mMainActivity.isChangeHomeRecentTab ? "recent_visit" : "recent_upload1");
				} else if (id == R.id.recent_upload) {
					mMainActivity.isChangeHomeRecentTab = false;
					LogUtil.d("gang", mMainActivity.isChangeHomeRecentTab ? "recent_visit" : "recent_upload1");
				}
				
			}
			
			tab_type = id;

			boolean isRecentUpdate = true;
			
			LogUtil.d("gang", isRecentUpdate? "mRecentUploadArea visible" : "mRecentVisitArea ");
			if (isRecentUpdate) {
				mBackupDeviceListRequest = new GetRecentBackupDeviceListRequest(
						this);
				mMainActivity.sendRequest(mBackupDeviceListRequest);
			} else {
				if (mBackupDeviceListRequest != null) {
					LiveStorageServer.instance().removeResponseListener(mBackupDeviceListRequest);
				}
				prepareRecentUploadData();
			}
		}
		
		/**
		 * Loads recent visit files off the main thread. A new thread starts only when none exists
		 * or the last one has terminated, so calls made while a load is running are dropped. The
		 * worker replaces fileInfos and posts LOAD_RECENT_VISIT_DATA_OK for the main thread to
		 * render.
		 */
		private void prepareRecentUploadData(){
			if (mThreadGetFiles == null
					|| mThreadGetFiles.getState() == Thread.State.TERMINATED) {
				mThreadGetFiles = new Thread(new Runnable() {

					@Override
					public void run() {
						fileInfos = RecentVisitFileDao.getInstance(
								mMainActivity.getApplicationContext()).getAllRecentFile();
						mHandler.sendEmptyMessage(LOAD_RECENT_VISIT_DATA_OK);
					}
				});
				mThreadGetFiles.start();
			}
		}

		/**
		 * Width 0 with weight 1 (set in the constructor) makes the visit rows share the area's
		 * width equally; three files each get one third.
		 */
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT);

		/**
		 * Created while the fragment builds its view on the main thread, so it renders on that
		 * thread results produced by the worker thread or by request callbacks.
		 */
		private Handler mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_RECENT_VISIT_DATA_OK:
					mRecentVisitArea.removeAllViews();
					if (!CollectionUtils.isNullOrEmpty(fileInfos)) {
						for (RecentFileInfo fileInfo : fileInfos) {
							// Rows are added only while fewer than MAX_ITEM_VIEW_SIZE exist; with
							// 6 files only the first 4 appear.
							if (mRecentVisitArea.getChildCount() < MAX_ITEM_VIEW_SIZE) {
								RecentItemView itemView = (RecentItemView) mInflater
										.inflate(R.layout.recent_home_item,
												mRecentVisitArea, false);
								itemView.initView(fileInfo, listener);
								mRecentVisitArea.addView(itemView, params);
							}
						}
					}
					break;
				case LOAD_RECENT_UPLOAD_DATA_OK:
					// Builds a new adapter on every load and gives it to both grids and to
					// mDragAdapter, so later unread updates reach what is on screen.
					// getUnreadFileCount must return a non-null map; an empty one hides the dot.
					moreView.setVisibility(clientInfos.size() > MAX_ITEM_VIEW_SIZE ? View.VISIBLE : View.GONE);
					mDragAdapter = new DragAdapter(mMainActivity, clientInfos);
					Map<String, Integer> unReadCountMap = mMainActivity.getUnreadFileCount();
					mDragAdapter.setUnReadCount(unReadCountMap);
					showNotifyView(unReadCountMap.size() > 0 ? true : false);
					mGridView.setAdapter(mDragAdapter);
					mGridViewAnim.setAdapter(mDragAdapter);
					break;
				}
				return true;
			}
		});

		/**
		 * A tapped file starts a detail lookup. A tapped client opens the backup message screen
		 * only when it and its id are non-null.
		 */
		protected RecentItemView.OnClickRecentItemViewListener listener = new RecentItemView.OnClickRecentItemViewListener() {

			@Override
			public void onClickItemView(RecentFileInfo fileInfo) {
				sendSpecifiedFileDetailedRequest(fileInfo);
			}

			@Override
			public void onClickItemView(ClientInfo clientInfo) {
				if (clientInfo != null && clientInfo.id != null) {
					if (mMainActivity != null) {
						mMainActivity.goMyBackMessageFragment(clientInfo.id,
								clientInfo, 2);
					}
				}

			}
		};

		/**
		 * Called from onDestroy so that no device list response or queued render message reaches
		 * this object after the fragment is gone.
		 */
		public void releaseRes() {
			LiveStorageServer server = getServer();
			if (server != null) {
				server.removeResponseListener(mBackupDeviceListRequest);
			}
			if (mHandler != null) {
				mHandler.removeMessages(LOAD_RECENT_UPLOAD_DATA_OK);
				mHandler.removeMessages(LOAD_RECENT_VISIT_DATA_OK);
			}

		}
		/**
		 * Only logs the error; the grid keeps whatever it last showed.
		 */
		@Override
		public void onRequestError(RequestBase request) {
			LogUtil.d(TAG, "开始请求最近备份的设备列表 onRequestError");
			if (request != null) {
				int errorCode = request.errorCode;
				String errorString = request.errorString;
				LogUtil.d(TAG, " errorCode : " + errorCode + " errorString : "
						+ errorString);
			}
		}
		@Override
		public void onGetRecentBackupDeviceListSuccess(
				GetRecentBackupDeviceListRequest request) {
			LogUtil.d(TAG, "onGetRecentBackupDeviceListSuccess");
			// On result 0 the connected server is inserted at index 0 as its own ClientInfo, the
			// list is stored, and it is replaced by the DAO's sorted version before rendering.
			// mServerInfo must already be set, which onResume does. Any other result still renders
			// the previous clientInfos.
			if (request != null && request.repResult == 0) {
				clientInfos = request.repRecentBackupClientInfoList;
				clientInfos.add(0, new ClientInfo(mServerInfo.serverUUID,0,mServerInfo.serviceName,null, null));
				instance.insertAllShareDevice(clientInfos);
				clientInfos = instance.sortClientInfo(clientInfos);
				mHandler.sendEmptyMessage(RecentAreaUIManager.LOAD_RECENT_UPLOAD_DATA_OK);
			} else {
				mHandler.sendEmptyMessage(RecentAreaUIManager.LOAD_RECENT_UPLOAD_DATA_OK);
			}
		}
		
	}
	/**
	 * Message codes for mAnimatorHandler; they share no meaning with the hex codes used by
	 * handler.
	 */
	private static final int MESSAGE_ANIMATOR_SHOW = 1;
	private static final int MESSAGE_SHOW_VIEW = 3;
	private static final int MESSAGE_ANIMATOR_TITLE = 4;
	private static final int MESSAGE_BACKUP = 5;
	private static final int MESSAGE_DEVICE = 6;
	private static final int MESSAGE_SMALL_VIEW = 7;
	private static final int MESSAGE_BIG_VIEW = 8;
	private static final int MESSAGE_ANIMATOR_SMALL_TEXT_SHOW = 9;
	private static final int MESSAGE_ANIMATOR_BIG_TEXT_SHOW = 10;

	/**
	 * Runs animation steps on the main thread so startAnimator can stagger them with delays and
	 * the touch handlers can queue them after the current event.
	 */
	private Handler mAnimatorHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MESSAGE_ANIMATOR_SHOW:
				startShowAnimator();
				break;
			case MESSAGE_BACKUP:
				startbackupAnimation();
				break;
			case MESSAGE_ANIMATOR_TITLE:// 动画标题
				startIconTitleAnimation();
				break;
			// msg.obj is the view that an entrance animation listener passes with Message.obtain.
			case MESSAGE_SHOW_VIEW:
				((View) msg.obj).setVisibility(View.VISIBLE);
				break;
			case MESSAGE_DEVICE:
				recentAreaUIManager.startDeviceAnimator();
				break;
			case MESSAGE_SMALL_VIEW:
				// The small container is shown before prepareSmallAnimator measures the small
				// icons' screen positions.
				mSmallContainer.setVisibility(View.VISIBLE);
				prepareSmallAnimator();
				startSmallAnimator();
				break;
			case MESSAGE_BIG_VIEW:
				prepareBigAnimator();
				startBigAnimator();
				break;

			case MESSAGE_ANIMATOR_SMALL_TEXT_SHOW:
				// Label tags are rebuilt on every switch because the text copies read their start
				// and end points from them.
				prepareTextViewAnimotor();
				startTextAnimator(true);
				startIconTilteAnimation(true);
				break;
			case MESSAGE_ANIMATOR_BIG_TEXT_SHOW:
				prepareTextViewAnimotor();
				startTextAnimator(false);
				startIconTilteAnimation(false);
				break;
			}
		}

	};

	/**
	 * Moves the title 5 px up for the small layout and 5 px down for the big one. Each delta is
	 * measured from the layout position, and fillAfter keeps it after the animation ends.
	 */
	private void startIconTilteAnimation(boolean isSmall) {
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0,
				isSmall ? -5 : 5);
		translateAnimation.setDuration(CHANGE_ANIMATOR_DURATION);
		translateAnimation.setFillAfter(true);
		mIconTitle.startAnimation(translateAnimation);
	}

	/**
	 * Slides the title in from the left by its own left padding while fading from 0.3 to 1 over
	 * 500 ms; the delayed message makes it visible as the animation starts.
	 */
	private void startIconTitleAnimation() {
		TranslateAnimation translateAnimation = new TranslateAnimation(
				-mIconTitle.getPaddingLeft(), 0, 0, 0);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(translateAnimation);
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				Message message = Message.obtain(mAnimatorHandler,
						MESSAGE_SHOW_VIEW, mIconTitle);
				mAnimatorHandler.sendMessageDelayed(message, 1);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});
		animationSet.setDuration(500);
		mIconTitle.startAnimation(animationSet);
	}

	/**
	 * Backup panel entrance: a slide up from its own height with a fade over 500 ms, revealed
	 * through MESSAGE_SHOW_VIEW in the same way.
	 */
	private void startbackupAnimation() {
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
				backupView.getHeight(), 0);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(translateAnimation);
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				Message message = Message.obtain(mAnimatorHandler,
						MESSAGE_SHOW_VIEW, backupView);
				mAnimatorHandler.sendMessageDelayed(message, 1);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});
		animationSet.setDuration(500);
		backupView.startAnimation(animationSet);
	}

	/**
	 * (x,y,z,w) from the tag of the view referenced by v's tag
	 */
	private int[] getXYZXFromView(View v) {
		int[] locaion = new int[4];
		Object object = v.getTag();
		if (object != null) {
			int x, y, z, w;
			object = ((View) object).getTag();
			if (object != null) {
				String[] str = ((String) object).split(",");
				x = Integer.parseInt(str[0].trim());
				y = Integer.parseInt(str[1].trim());
				z = Integer.parseInt(str[2].trim());
				w = Integer.parseInt(str[3].trim());
				locaion[0] = x;
				locaion[1] = y;
				locaion[2] = z;
				locaion[3] = w;
			}
		}
		return locaion;

	}

	/**
	 * Reads the "x,y,z,w" string straight from v's own tag, as prepareTextViewAnimotor writes for
	 * the label copies; returns zeros when there is no tag.
	 */
	private int[] getLocationForView(View v) {
		int[] locaion;
		Object object = v.getTag();
		if (object != null) {
			locaion = new int[4];
			int x, y, z, w;
			String[] str = ((String) object).split(",");
			x = Integer.parseInt(str[0].trim());
			y = Integer.parseInt(str[1].trim());
			z = Integer.parseInt(str[2].trim());
			w = Integer.parseInt(str[3].trim());
			locaion[0] = x;
			locaion[1] = y;
			locaion[2] = z;
			locaion[3] = w;
		} else {
			locaion = new int[4];
		}
		return locaion;

	}
	/**
	 * (x,y,z,w) from the tag at the end of a three-view tag chain
	 */
	private int[] getXYFromView(View v) {
		int[] locaion;
		v = (View)v.getTag();
		v=(View) v.getTag();
		Object object = v.getTag();
		if (object != null) {
			locaion = new int[4];
			int x, y, z, w;
			String[] str = ((String) object).split(",");
			x = Integer.parseInt(str[0].trim());
			y = Integer.parseInt(str[1].trim());
			z = Integer.parseInt(str[2].trim());
			w = Integer.parseInt(str[3].trim());
			locaion[0] = x;
			locaion[1] = y;
			locaion[2] = z;
			locaion[3] = w;
		} else {
			locaion = new int[4];
		}
		return locaion;

	}

	/**
	 * The copy scales about its centre, so its end x is pulled left by half the width it loses.
	 * Example: big icon 100 px and small 60 px give scale 0.6 and paddingWidth (1-0.6)*100/2 = 20.
	 * paddingHeight uses the container height for the scale but the icon width for the product: a
	 * 150 px container gives 0.4, then 0.6*100/2 = 30. Every y has the status bar height removed.
	 */
	private void prepareSmallAnimator() {
		int imageWidth = mPictureSmalliv.getWidth();
		int morginWidth = mPictureiv.getWidth();
		float scaleX = (( imageWidth) / (float)morginWidth);
		int paddingWidth = (int) ((1-scaleX)*morginWidth)/2;
		
		int morginHeigth = mPictureAnimContainer.getHeight();
		float scaleYt = (( imageWidth) / (float)morginHeigth);
		int paddingHeight = (int) ((1-scaleYt)*morginWidth)/2;
		
		int offsetY = 	getStatusHeight(mMainActivity);
		
		int[] loc = new int[2];
		int[] loc2 = new int[2];
		mPictureiv.getLocationOnScreen(loc2);
		mPictureSmalliv.getLocationOnScreen(loc);
		loc[0] = loc[0] -paddingWidth;
		loc[1] = loc[1] - (paddingHeight + offsetY);
		loc2[1] = loc2[1]-offsetY;
		// The small tile's tag holds "bigX,bigY,smallX,smallY". The big tile's tag points to the
		// small tile and the copy's tag points to the big tile, which is the chain getXYFromView
		// and the listeners of startSmallAnimator walk.
		mSmallPictureContainer.setTag(loc2[0] +","+loc2[1] + ","+ loc[0] + "," + loc[1]);
		mPictureContainer.setTag(mSmallPictureContainer);
		mPictureAnimContainer.setTag(mPictureContainer);
		
		mMusiciv.getLocationOnScreen(loc2);
		mMusicSmalliv.getLocationOnScreen(loc);
		loc[0] = loc[0] -paddingWidth;
		loc[1] = loc[1] - (paddingHeight + offsetY);
		loc2[1] = loc2[1]-offsetY;
		mSmallMusicContainer.setTag(loc2[0] +","+loc2[1] + ","+ loc[0] + "," + loc[1]);
		mMusicContainer.setTag(mSmallMusicContainer);
		mMusicAnimContainer.setTag(mMusicContainer);
		
		mVideoiv.getLocationOnScreen(loc2);
		mVideoSmalliv.getLocationOnScreen(loc);
		loc[0] = loc[0] -paddingWidth;
		loc[1] = loc[1] - (paddingHeight + offsetY);
		loc2[1] = loc2[1]-offsetY;
		mSmallVideoContainer.setTag(loc2[0] +","+loc2[1] + ","+ loc[0] + "," + loc[1]);
		mVideoContainer.setTag(mSmallVideoContainer);
		mVideoAnimContainer.setTag(mVideoContainer);
		
		mDociv.getLocationOnScreen(loc2);
		mDocSmalliv.getLocationOnScreen(loc);
		loc[0] = loc[0] -paddingWidth;
		loc[1] = loc[1] - (paddingHeight + offsetY);
		loc2[1] = loc2[1]-offsetY;
		mSmallDocContainer.setTag(loc2[0] +","+loc2[1] + ","+ loc[0] + "," + loc[1]);
		mDocContainer.setTag(mSmallDocContainer);
		mDocAnimContainer.setTag(mDocContainer);
	}
	
	/**
	 * Reverses the chain for the grow animation: copy, small tile, big tile. The big tile's tag
	 * holds its own icon position with zero deltas, because startBigAnimator animates only toward
	 * that point from wherever the copy is.
	 */
	private void prepareBigAnimator(){
		int offsetY = 	getStatusHeight(mMainActivity);
		int[] loc = new int[2];
		mPictureiv.getLocationOnScreen(loc);
		loc[1] = loc[1]-offsetY;
		mPictureContainer.setTag(loc[0] +","+loc[1]+",0,0");
		mSmallPictureContainer.setTag(mPictureContainer);
		mPictureAnimContainer.setTag(mSmallPictureContainer);
		mMusiciv.getLocationOnScreen(loc);
		loc[1] = loc[1]-offsetY;
		mMusicContainer.setTag(loc[0] +","+loc[1]+",0,0");
		mSmallMusicContainer.setTag(mMusicContainer);
		mMusicAnimContainer.setTag(mSmallMusicContainer);
		mVideoiv.getLocationOnScreen(loc);
		loc[1] = loc[1]-offsetY;
		mVideoContainer.setTag(loc[0] +","+loc[1]+",0,0");
		mSmallVideoContainer.setTag(mVideoContainer);
		mVideoAnimContainer.setTag(mSmallVideoContainer);
		mDociv.getLocationOnScreen(loc);
		loc[1] = loc[1]-offsetY;
		mDocContainer.setTag(loc[0] +","+loc[1]+",0,0");
		mSmallDocContainer.setTag(mDocContainer);
		mDocAnimContainer.setTag(mSmallDocContainer);

	}
	/**
	 * The half size differences are measured once on the picture labels and applied to all four.
	 * Example: labels 120 and 80 px wide give a 20 px x shift. Each copy's tag holds
	 * "bigX,bigY,smallX,smallY".
	 */
	private void prepareTextViewAnimotor(){
		int paddingWidth = mPictureText.getWidth();
		int smallPaddingWidth = mPictureTextSmall.getWidth();
		int smallPaddingWidth1 = (paddingWidth - smallPaddingWidth)/2;
		
		int smallPaddingHeight = (mPictureText.getHeight() - mPictureTextSmall.getHeight())/2;
		int offsetY = getStatusHeight(mMainActivity);
		int[] loc = new int[2];
		int[] loc2 = new int[2];
		mPictureText.getLocationOnScreen(loc);
		mPictureTextSmall.getLocationOnScreen(loc2);
		loc[1] = loc[1] - offsetY;
		loc2[1] = loc2[1] - offsetY;
		loc2[0] = loc2[0] - smallPaddingWidth1;
		loc2[1] = loc2[1] - smallPaddingHeight;
		mPictureTexAnim.setTag(loc[0]+","+loc[1]+","+ loc2[0] + "," + loc2[1]);
		mMusicText.getLocationOnScreen(loc);
		mMusicTextSmall.getLocationOnScreen(loc2);
		loc[1] = loc[1]-offsetY;
		loc2[1] = loc2[1] - offsetY;
		loc2[0] = loc2[0] - smallPaddingWidth1;
		loc2[1] = loc2[1] - smallPaddingHeight;
		mMusicTexAnim.setTag(loc[0]+","+loc[1]+","+ loc2[0] + "," + loc2[1]);
		mVideoText.getLocationOnScreen(loc);
		mVideoTextSmall.getLocationOnScreen(loc2);
		loc[1] = loc[1]-offsetY;
		loc2[1] = loc2[1] - offsetY;
		loc2[0] = loc2[0] - smallPaddingWidth1;
		loc2[1] = loc2[1] - smallPaddingHeight;
		mVideoTexAnim.setTag(loc[0]+","+loc[1]+","+loc2[0] + "," + loc2[1]);
		mDocText.getLocationOnScreen(loc);
		mDocTextSmall.getLocationOnScreen(loc2);
		loc[1] = loc[1]-offsetY;
		loc2[1] = loc2[1] - offsetY;
		loc2[0] = loc2[0] - smallPaddingWidth1;
		loc2[1] = loc2[1] - smallPaddingHeight;
		mDocTexAnim.setTag(loc[0]+","+loc[1]+","+loc2[0] + "," + loc2[1]);

	}

	/**
	 * Slides the title bar down from one height above its current y over 500 ms.
	 */
	private void startMenuAnimator() {
		ObjectAnimator animator = ObjectAnimator.ofFloat(mTitleView, "y",
				new float[] { mTitleView.getY() - mTitleView.getHeight(),
						mTitleView.getY() });
		animator.setDuration(500);
		animator.start();
		mTitleView.setVisibility(View.VISIBLE);

	}

	/**
	 * Undoes onResume: stops the speed timer, unregisters the login receiver and detaches the
	 * backup callback.
	 */
	@Override
	public void onPause() {
		super.onPause();
		stopBackupTimer();
		unRegisterLoginReceiver();
		// initBackupView attaches the state callback again on resume.
		BackupManager backupManager = LoadService
				.getBackupManager(mMainActivity.getApplicationContext());
		if (backupManager != null) {
			backupManager.setCallBack(null);
		}

	}

	@Override
	void initTitle() {
		if (mServerInfo != null) {
			mTitleManager.showHomeTitle(mServerInfo.serviceName);
		} else {
			mTitleManager.showHomeTitle("");
		}
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// Each big tile and its small counterpart switch the activity to the same tab.
		switch (viewId) {
		case R.id.home_picture:
		case R.id.home_small_picture_container:
			if (mMainActivity != null) {
				mMainActivity.setChecked(R.id.photo);
			}
			break;
		case R.id.home_music:
		case R.id.home_small_music_container:
			if (mMainActivity != null) {
				mMainActivity.setChecked(R.id.music);
			}
			break;

		case R.id.home_video:
		case R.id.home_small_video_container:
			if (mMainActivity != null) {
				mMainActivity.setChecked(R.id.video);
			}
			break;
		case R.id.home_document:
		case R.id.home_small_doc_container:
			if (mMainActivity != null) {
				mMainActivity.setChecked(R.id.document);
			}
			break;

		case R.id.backup_detail_info:
			// The info button swaps between the capacity title and the legend.
			if (backupTitle.getVisibility() == View.VISIBLE) {
				backupTitle.setVisibility(View.GONE);
				backupLegend.setVisibility(View.VISIBLE);

			} else {
				backupTitle.setText(R.string.homepage_backup_storecapacity);
				backupTitle.setVisibility(View.VISIBLE);
				backupLegend.setVisibility(View.GONE);
			}
			break;
		case R.id.backup_button:
			doBackupButtonClick();
			break;

		default:
			break;
		}
	}

	/**
	 * Any running timer is cancelled first, so only one speed ticker exists. It posts 0x10 at once
	 * and then every 1000 ms.
	 */
	private void startBackupTimer() {
		stopBackupTimer();
		backupTimer = new Timer();
		backupTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0x10);
			}
		}, 0, 1000);
	}

	private void stopAnimTimer(){
		if (animTimer != null) {
			animTimer.cancel();
			animTimer = null;
		}
	}
	/**
	 * A one-shot task that posts 0x20 after 3000 ms to end the first-run animation mode.
	 */
	private void startAnimTimer(){
		stopAnimTimer();
		animTimer = new Timer();
		animTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0x20);
			}
		}, 3000);
	}
	private void stopBackupTimer() {
		if (backupTimer != null) {
			backupTimer.cancel();
			backupTimer = null;
		}
	}

	private void showBackupViewAnimation() {
		Animation animation = AnimationUtils.loadAnimation(mMainActivity,
				R.anim.backup_view_detail);
		backupInfo.startAnimation(animation);
		backupLegend.startAnimation(animation);

		animation = AnimationUtils.loadAnimation(mMainActivity,
				R.anim.backup_view_text);
		backupText.startAnimation(animation);
	}

	/**
	 * The button is disabled first against repeat taps. With no task, BackupActivity is opened
	 * with start=3. During a task: a missing manager gives a network toast; mode 0 opens the
	 * activity; mode 3, for which initBackupView labels the button continue, resumes the backup
	 * and leaves the button for later callback messages to re-enable; any other mode opens the
	 * cancel dialog.
	 */
	private void doBackupButtonClick() {
		backupButton.setEnabled(false);
		if (!isBackuoTasking) {
			Intent intent = new Intent(mMainActivity, BackupActivity.class);
			intent.putExtra("start", 3);
			mMainActivity.startActivity(intent);
			backupButton.setEnabled(true);
		} else {
			BackupManager backupManager = LoadService
					.getBackupManager(mMainActivity.getApplicationContext());
			if (backupManager == null) {
				Toast.makeText(mMainActivity,
						R.string.common_error_network_interrupt,
						Toast.LENGTH_LONG).show();
				backupButton.setEnabled(true);
			} else {
				int mode = backupManager.getBackupMode();
				if (mode == 0) {
					Intent intent = new Intent(mMainActivity,
							BackupActivity.class);
					intent.putExtra("start", 3);
					mMainActivity.startActivity(intent);
					backupButton.setEnabled(true);
				} else if (mode == 3) {
					backupManager.resumeAllLoad();
				} else {
					mBackupTaskCancelDialog = createBackupTaskCancelDialog();
					mBackupTaskCancelDialog.show();
				}
			}
		}
	}

	/**
	 * No only re-enables the button. Yes removes every loading task and Pause stops them; the
	 * button state after those comes from the callback messages that follow.
	 */
	private LiveStorageAlertDialog createBackupTaskCancelDialog() {
		return new LiveStorageAlertDialog.Builder(mMainActivity).setTitle(
				R.string.dialog_cancelbackup_title).setMessage(
				R.string.dialog_cancelbackup_message).setNegativeButton(
				R.string.common_button_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						backupButton.setEnabled(true);
					}
				}).setPositiveButton(R.string.common_button_yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 取消备份
						BackupManager backupManager = LoadService
								.getBackupManager(mMainActivity
										.getApplicationContext());
						if (backupManager != null) {
							backupManager.removeAllLoading();
						}
					}
				}).setNeutralButton(R.string.common_button_pause,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						BackupManager backupManager = LoadService
								.getBackupManager(mMainActivity
										.getApplicationContext());
						if (backupManager != null) {
							backupManager.stopAllLoading();
						}
					}
				}).create();
	}

	/**
	 * Without a manager the idle view is shown. Otherwise the callback is attached and the mode
	 * chosen: the button is disabled in modes 1 and 4; mode 0, or mode 4 while removing, shows the
	 * idle view; any other mode starts the speed ticker, labels the button continue for mode 3 or
	 * cancel otherwise, and draws current progress.
	 */
	private void initBackupView() {
		BackupManager backupManager = LoadService
				.getBackupManager(mMainActivity.getApplicationContext());
		if (backupManager == null) {
			setBackupNoTaskView();
		} else {
			backupManager.setCallBack(stateCallBack);
			int mode = backupManager.getBackupMode();
			LogUtil.d("BackupManager", "HomeFragment.initBackupView()...STATE = "
					+ mode);
			if (mode == 1 || mode == 4) {
				this.backupButton.setEnabled(false);
			} else {
				this.backupButton.setEnabled(true);
			}
			if (mode == 0) {
				setBackupNoTaskView();
			}else if (mode == 4 && backupManager.isRemoveing()) {
				setBackupNoTaskView();
			} else {
				startBackupTimer();
				if(backupManager.getBackupMode() == 3){
					backupButton.setText(R.string.common_button_continue);
				}else{
					backupButton.setText(R.string.common_button_cancel);
				}
				long currentSize = backupManager.getCurrentSize();
				long totalSize = backupManager.getTotalSize();
				updateBackupTaskView(mode, totalSize, currentSize);
			}
		}
	}

	/**
	 * Set by updateBackupTaskView and cleared by setBackupNoTaskView. It selects what the backup
	 * button does and whether a timer tick computes a speed.
	 */
	private boolean isBackuoTasking = false;
	/**
	 * Receives the codes that stateCallBack, the timers and the size worker post, so every view
	 * update runs on the main thread. Nothing is handled once mMainActivity is null.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mMainActivity != null) {
				BackupManager backupManager = LoadService
						.getBackupManager(mMainActivity.getApplicationContext());
				switch (msg.what) {
				case 0x01: // 备份开始
					if (backupManager != null) {
						long currentSize = backupManager.getCurrentSize();
						long totalSize = backupManager.getTotalSize();
						backupButton.setText(R.string.common_button_cancel);
						backupButton.setEnabled(false);
						updateBackupTaskView(backupManager.getBackupMode(),
								totalSize, currentSize);
						startBackupTimer();
					}
					break;

				case 0x02: // 备份中
					if (backupManager != null) {
						// obj is the {total, current} pair built in onLoading.
						long[] result = (long[]) msg.obj;
						backupButton.setEnabled(true);
						updateBackupTaskView(backupManager.getBackupMode(),
								result[0], result[1]);
					}
					break;
				case 0x03: // 备份 取消
					backupButton.setEnabled(true);
					backupButton.setText(R.string.common_button_continue);
					break;
				case 0x04: // 备份中取消任务
					// arg1 is 1 when onCanceling reported isStopping.
					int isStoppingOp = msg.arg1;
					backupButton.setEnabled(false);
					if (isStoppingOp == 1) {
						backupButton.setText(R.string.common_button_continue);
					} else {
						setBackupNoTaskView();
					}
					break;
				case 0x05: // 备份结束
				    if (mBackupTaskCancelDialog != null && mBackupTaskCancelDialog.isShowing()) {
				    	mBackupTaskCancelDialog.dismiss();
		            }
					backupButton.setEnabled(true);
					stopBackupTimer();
					setBackupNoTaskView();
					break;
				case 0x06: //获取完设备存储空间信息
					setSizes(true);
					break;

				// Speed is the byte gain since the previous tick, one second earlier. The first
				// tick with currentSize 0 takes the current count as its baseline, so it shows 0.
				// Example: 10,000,000 then 12,000,000 bytes gives 2,000,000 per second.
				case 0x10:
					if (isBackuoTasking && backupManager != null) {
						if (currentSize == 0) {
							currentSize = backupManager.getCurrentSize();
						}
						long temp = backupManager.getCurrentSize() - currentSize;
						currentSize = backupManager.getCurrentSize();
						uploadBackupSpeed(temp, backupManager.getTotalSize());
					}
					break;
				// Ends the first-run animation mode: clears the application flag, removes the
				// hider layer and shows the first-run cling.
				case 0x20:
					stopAnimTimer();
					LiveStorageApplication.getInstance().setShowAnimation(false);
					if(mHiderLayout != null) {
						mHiderLayout.setHider(false);
					}
					if(mMainActivity != null) {
						mMainActivity.showFirstRunHomeCling();
					}
					break;
				}
			}
		}
	};
	private boolean isOnceItemDoAnimation = false;
	/**
	 * 备份中，更新备份进度
	 */
	private void updateBackupTaskView(int type, long totalSize, long currentSize) {
		this.isBackuoTasking = true;
		backupInfo.setVisibility(View.INVISIBLE);
		backupLegend.setVisibility(View.GONE);
		backupTitle.setText(R.string.homepage_backup_backuping);
		backupTitle.setVisibility(View.VISIBLE);

		if (currentSize > totalSize) {
			currentSize = totalSize;
		}
		backupViewBg.loading(totalSize, currentSize);
		String ts;
		if (totalSize == 0) {
			ts = "0%";
		} else {
			ts = (int) (currentSize * 100 / totalSize) + "%";
		}
		int textSize = mMainActivity.getResources().getDimensionPixelSize(
				R.dimen.backup_textsize);
		SpannableString ss = new SpannableString(ts);
		ss.setSpan(new AbsoluteSizeSpan(textSize), ss.length() - 1, ss.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		freeSize.setText(ss);

	}

	/**
	 * Last byte count seen by the speed tick; it is shared across ticks.
	 */
	private long currentSize = 0;

	/**
	 * temp is the gain of one 1 s tick, so it is labelled per second. The platform size strings
	 * have their spaces removed to keep the line short.
	 */
	private void uploadBackupSpeed(long temp, long total) {
		String t = Formatter.formatFileSize(mMainActivity, temp).replaceAll(
				" ", "");
		String tt = Formatter.formatFileSize(mMainActivity, total)
				.replaceAll(" ", "");
		String ts = t + "/S | "
				+ mResources.getString(R.string.homepage_backup_backuping_total)
				+ tt;
		totalSize.setText(ts);
	}

	/**
	 * Shows the idle panel at once with the sizes cached on the activity through setSizes(false),
	 * then recomputes the per-type sizes on a worker thread, stores them on the activity and posts
	 * 0x06 so setSizes(true) redraws them.
	 */
	private void setBackupNoTaskView() {
		isBackuoTasking = false;
		backupInfo.setVisibility(View.VISIBLE);
		backupTitle.setVisibility(View.GONE);
		backupLegend.setVisibility(View.VISIBLE);
		backupButton.setText(R.string.homepage_backup_button_backup);
		backupButton.setEnabled(true);
		new Thread (new Runnable() {
			
			@Override
			public void run() {
				long currentTime = System.currentTimeMillis();
				long [] fileTypeSize = FileLoader.instance(LiveStorageApplication.getInstance()).getFielTypeSize();
				if(mMainActivity != null) {
					mMainActivity.setFileSize(fileTypeSize);
					long time = System.currentTimeMillis()-currentTime;
					LogUtil.d("TAG", "time is "+time);
					handler.sendEmptyMessage(0x06);
					
				}
				
			}
		}).start();
		setSizes(false);
	
	}

	/**
	 * sizes[1] is shown in freeSize with the available label and sizes[0] in totalSize. The
	 * low-space check runs only on the first fresh result per activity, tracked by
	 * isSearchSDcardSize, and only with auto backup off. Example: 10 of 64 gives 0.156 <= 0.2, so
	 * a hidden panel slides in and isSDcardfreeSizeMin is set for later onCreateView calls; 20 of
	 * 64 gives 0.3125, so nothing changes.
	 */
	private void setSizes(boolean hasNew) {
		if (mMainActivity != null) {
			long[] sizes = mMainActivity.getFileSize();
			backupViewBg.setMemorySize(sizes);
			if(hasNew&&mMainActivity != null && !mMainActivity.isSearchSDcardSize){
				boolean autoBackup = BackupSettingDao.getInstance().isAutoBackup();
				mMainActivity.isSearchSDcardSize = true;
				if(!autoBackup){
					if(sizes[0]>0){
						LogUtil.d(TAG, "1 sizes[1] = "+sizes[1]);
						LogUtil.d(TAG, "2 sizes[0] = "+sizes[0]);
						LogUtil.d(TAG, "sizes[1] / sizes[0] = "+(sizes[1]*1.0/sizes[0]));
						if(sizes[1]*1.0 / sizes[0]<=0.2&&!isVisibleBackupView){
							setVisibleBackupView();
							mMainActivity.isSDcardfreeSizeMin = true;
						}
					}
				}
			}
				

			if (sizes[0] > 0) {
				String f = Formatter.formatShortFileSize(mMainActivity,
						sizes[1]);
				LogUtil.d(TAG, "freeSizeText = " + f);
				f = f.replaceAll(" ", "");
				SpannableString span = new SpannableString(f + " "
						+ mResources.getString(R.string.homepage_backup_available));

				LogUtil.d("TAG", "span.length() is " + span.length());
				int textSize = mMainActivity.getResources().getDimensionPixelSize(
						R.dimen.backup_textsize);
				// The span starts at f.length(), so the number keeps its normal size while the
				// space and the label use backup_textsize.
				span.setSpan(new AbsoluteSizeSpan(textSize), f.length(), span
						.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// 还可用
				freeSize.setText(span);
				f = Formatter.formatShortFileSize(mMainActivity, sizes[0]);
				f = f.replaceAll(" ", "");
				f = mResources.getString(R.string.homepage_backup_total_surplus) + f;
				// 共
				totalSize.setText(f);
			} else {
				freeSize.setText("");
				totalSize.setText("");
			}
			// Each first-run panel animation clears its application flag before playing, so it
			// plays at most once while that flag stays false; otherwise the background is drawn
			// without animation.
			if (LiveStorageApplication.getInstance().isShowAnimation()&&LiveStorageApplication.getInstance().isShowBackupDetailAnim()) {
				LiveStorageApplication.getInstance().setShowBackupDetailAnim(false);
				Animation animation = AnimationUtils.loadAnimation(mMainActivity,
						R.anim.backup_view_detail);
				backupInfo.startAnimation(animation);
				backupLegend.startAnimation(animation);
			}
			if (LiveStorageApplication.getInstance().isShowAnimation()&&sizes[0] > 0&&LiveStorageApplication.getInstance().isShowBackupSizeAnim()) {
				LiveStorageApplication.getInstance().setShowBackupSizeAnim(false);
				Animation animation = AnimationUtils.loadAnimation(mMainActivity,
						R.anim.backup_view_text);
				backupViewBg.showAnimation();
			} else {
				backupViewBg.show();
			}
		}
	}

	/**
	 * The file info rides on the request so onSpecifiedFileDetailedGeted can delete or open the
	 * right entry.
	 */
	private void sendSpecifiedFileDetailedRequest(RecentFileInfo recentFileInfo) {
		if (recentFileInfo != null) {
			GetSpecifiedFileDetailedRequest request = new GetSpecifiedFileDetailedRequest(this);
			request.mRecentFileInfo = recentFileInfo;
			request.reqTargetPath = recentFileInfo.filePath;
			sendRequest(request);
		}
	}

	/**
	 * A null map updates the adapter but leaves the unread dot as it was.
	 */
	public void setUnreadFileCount(Map<String, Integer> unReadCountMap) {
		if (mDragAdapter != null) {
			mDragAdapter.setUnReadCount(unReadCountMap);
		}
		if (unReadCountMap != null) {
			if (recentAreaUIManager != null) {
				recentAreaUIManager.showNotifyView(unReadCountMap.size() > 0 ? true : false);
			}
		}
		
	}

	/**
	 * Accepts only exactly four counts, in the order picture, music, video, document; {12,3,0,7}
	 * shows "(12)" on the picture tile.
	 */
	public void setFileClassifyCount(int[] repcountList) {
		if (repcountList != null && repcountList.length == 4) {
			for (int i = 0; i < repcountList.length; i++) {
				LogUtil.d(TAG, "repcountList " + i + ":" + repcountList[i]);
			}
			mPictureCount.setText("("+repcountList[0]+")");
			mMusicCount.setText("("+repcountList[1]+")");
			mVideoCount.setText("("+repcountList[2]+")");
			mDocumentCount.setText("("+repcountList[3]+")");
		}
	}

	@Override
	public void onClientBackupInfoChange(ClientBackupInfoChangeNotify request) {
		super.onClientBackupInfoChange(request);
		LogUtil.d("Notify", "HomeFragment -- clientBackupInfoChange " + this);
	}

	/**
	 * 备份状态回调
	 */
	private BackupManager.BackupStateCallBack stateCallBack = new BackupManager.BackupStateCallBack() {
		@Override
		public void onSuccess() {
			LogUtil.d("SXS", "home.stateCallBack.onSuccess()");
			handler.sendEmptyMessage(0x05);
		}

		@Override
		public void onStart() {
			LogUtil.d("SXS", "home.stateCallBack.onStart()");
			handler.sendEmptyMessage(0x01);
		}

		@Override
		public void onLoading(long totalSize, long currentSize) {
			LogUtil.d("SXS", "home.stateCallBack.onLoading()");
			long[] result= {totalSize, currentSize};
			Message msg = new Message();
			msg.what = 0x02;
			msg.obj = result;
			handler.sendMessage(msg);
		}

		@Override
		public void onFailure(String msg) {
			LogUtil.d("SXS", "home.stateCallBack.onFailure()");
			handler.sendEmptyMessage(0x05);
		}

		@Override
		public void onCancelled() {
			LogUtil.d("SXS", "home.stateCallBack.onCancelled()");
			handler.sendEmptyMessage(0x03); // 取消备份任务的通知
		}

		@Override
		public void onCanceling(boolean isStopping) {
			LogUtil.d("SXS", "home.stateCallBack.onCanceling()");
			Message msg = new Message();
			msg.what = 0x04;
			msg.arg1 = (isStopping ? 1 : 0);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Acts only when the extras carry SERVICE_MESSAGE with a value of at least 0. The connect
	 * action with 38 resets the panel to idle, and the login action with 33 attaches the backup
	 * callback again.
	 */
	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle bundle = intent.getExtras();
			if (bundle != null && bundle.containsKey("SERVICE_MESSAGE")) {
				int value = bundle.getInt("SERVICE_MESSAGE");
				if (value >= 0) {
					LogUtil.d("TAG", "action = " + action + "--> value = " + value);
					if ("com.lenovo.livestorage.n.LoginService.CONNECT".equals(action) && value == 38) {
						setBackupNoTaskView();
					}else if ("com.lenovo.livestorage.n.LoginService.LOGIN".equals(action) && value == 33) {
						BackupManager backupManager = LoadService
								.getBackupManager(mMainActivity);
						if (backupManager != null) {
							backupManager.setCallBack(stateCallBack);
						}
					}
				}
			}
		}

	};

	/**
	 * Must pair with unRegisterLoginReceiver in onPause; the platform throws
	 * IllegalArgumentException when a receiver that is not registered is unregistered.
	 */
	private void registerLoginReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lenovo.livestorage.n.LoginService.CONNECT");
		intentFilter.addAction("com.lenovo.livestorage.n.LoginService.LOGIN");
		mMainActivity.registerReceiver(loginReceiver, intentFilter);
	}

	private void unRegisterLoginReceiver() {
		mMainActivity.unregisterReceiver(loginReceiver);
	}

	/**
	 * Only a result of 0 reloads the recent device list.
	 */
	@Override
	public void onDeleteClientInfo(DeleteClientnfoNotify request) {
		if (request != null && request.fbkResult == 0) {
			changeRecentData();
		}
	}

	/**
	 * Starts as true; setInVisibleBackupView hides the panel only while it is true.
	 */
	private boolean backViewVisable = true;
	float lastY = 0;

	/**
	 * The entrance sequence: tags are prepared and the title bar slides at once, then the backup
	 * panel at 0 ms, devices at 300 ms, tiles at 500 ms and the icon title at 600 ms.
	 */
	private void startAnimator() {
		prepareAnimator();
		startMenuAnimator();
		mAnimatorHandler.sendEmptyMessageDelayed(MESSAGE_ANIMATOR_TITLE, 600);
		mAnimatorHandler.sendEmptyMessageDelayed(MESSAGE_ANIMATOR_SHOW, 500);
		mAnimatorHandler.sendEmptyMessageDelayed(MESSAGE_BACKUP, 0);
		mAnimatorHandler.sendEmptyMessageDelayed(MESSAGE_DEVICE, 300);
	}

	/**
	 * The deltas make each tile fly in from its own corner, since startIconAnimator starts at
	 * x+dx, y+dy. Picture starts 100 px right and below, music left and below, video right and
	 * above, document left and above.
	 */
	private void prepareAnimator() {
		int[] loc = new int[2];
		mPictureiv.getLocationOnScreen(loc);
		mPictureContainer.setTag(loc[0] + "," + loc[1] + ",100,100");
		mPictureAnimContainer.setTag(mPictureContainer);
		mMusiciv.getLocationOnScreen(loc);
		mMusicContainer.setTag(loc[0] + "," + loc[1] + ",-100,100");
		mMusicAnimContainer.setTag(mMusicContainer);
		mVideoiv.getLocationOnScreen(loc);
		mVideoContainer.setTag(loc[0] + "," + loc[1] + ",100,-100");
		mVideoAnimContainer.setTag(mVideoContainer);
		mDociv.getLocationOnScreen(loc);
		mDocContainer.setTag(loc[0] + "," + loc[1] + ",-100,-100");
		mDocAnimContainer.setTag(mDocContainer);

	}
	private void startBigAnimator(){
		for (View v : mAnimatorList) {
			int[] locaion = getXYFromView(v);
			startBigAnimator(v, locaion[0], locaion[1],locaion[2],locaion[3]);
		}
	}
	private void startSmallAnimator(){
		for (View v : mAnimatorList) {
			int[] locaion = getXYFromView(v);
			startSmallAnimator(v, locaion[0], locaion[1],locaion[2],locaion[3]);
		}
	}
	/**
	 * prepareAnimator stores raw screen y values, so the status bar height is subtracted here
	 * rather than there.
	 */
	private void startShowAnimator() {
		int offsetY = 	getStatusHeight(mMainActivity);
		for (View v : mAnimatorList) {
			int[] locaion = getXYZXFromView(v);
			startIconAnimator(v, locaion[0], locaion[1]-offsetY, locaion[2],locaion[3]);
		}
	}
	/**
	 * Moves and shrinks the copy from the big to the small position, scaled by the picture icon
	 * sizes for every tile. At start the big tile (copy's tag) is hidden; at end or cancel the
	 * small tile (tag of the tag) is shown and the copy is gone.
	 */
	private void startSmallAnimator(final View view,int x ,int y, int dx, int dy){
		view.setVisibility(View.VISIBLE);
		
		ObjectAnimator yAnimator = ObjectAnimator.ofFloat(view, "x", new float[]{x,dx});
		ObjectAnimator yAnimator2 = ObjectAnimator.ofFloat(view, "y", new float[]{y,dy});
		int width = mPictureiv.getWidth();
		int width2 = mPictureSmalliv.getWidth();
		float scale = width2/(float)width;
		ObjectAnimator yAnimator3 = ObjectAnimator.ofFloat(view, "scaleX", new float[] {1,scale});
		ObjectAnimator yAnimator4 = ObjectAnimator.ofFloat(view, "scaleY", new float[] {1,scale});
		AnimatorSet set = new AnimatorSet();
		set.play(yAnimator).with(yAnimator2).with(yAnimator3).with(yAnimator4);
		set.setDuration(CHANGE_ANIMATOR_DURATION);
		set.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				View v2 = (View)view.getTag();
				if(v2 != null){
					v2.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				View v2 = (View)view.getTag();
				if(v2 != null){
					v2 = (View)v2.getTag();
					if(v2 != null){
						v2.setVisibility(View.VISIBLE);
					}
				}
				view.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				View v2 = (View)view.getTag();
				if(v2 != null){
					v2 = (View)v2.getTag();
					if(v2 != null){
						v2.setVisibility(View.VISIBLE);
					}
				}
				view.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				View v2 = (View)view.getTag();
				if(v2 != null){
					v2 = (View)v2.getTag();
					if(v2 != null){
						v2.setVisibility(View.VISIBLE);
					}
				}
				view.setVisibility(View.GONE);
			}
		});
		set.start();
		
	}
	
	/**
	 * Single-value animators run from the copy's current x and y to the big tile's position while
	 * the scale grows back to 1. At start the small tile is hidden. At end the big tile is shown
	 * and the copy is left visible; cancel also hides the copy.
	 */
	private void startBigAnimator(final View view,int x ,int y, int dx, int dy){
		view.setVisibility(View.VISIBLE);
		ObjectAnimator yAnimator = ObjectAnimator.ofFloat(view, "x", new float[]{x});
		ObjectAnimator yAnimator2 = ObjectAnimator.ofFloat(view, "y", new float[]{y});
		int width = mPictureiv.getWidth();
		int width2 = mPictureSmalliv.getWidth();
		float scale = width2/(float)width;
		ObjectAnimator yAnimator3 = ObjectAnimator.ofFloat(view, "scaleX", new float[] {scale,1});
		ObjectAnimator yAnimator4 = ObjectAnimator.ofFloat(view, "scaleY", new float[] {scale,1});
		AnimatorSet set = new AnimatorSet();
		set.play(yAnimator).with(yAnimator2).with(yAnimator3).with(yAnimator4);
		set.setDuration(CHANGE_ANIMATOR_DURATION);
		set.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				View v2 = (View)view.getTag();
				if(v2 != null){
					v2.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				View v2 = (View)view.getTag();
				if(v2 != null){
					v2 = (View)v2.getTag();
					if(v2 != null){
						v2.setVisibility(View.VISIBLE);
					}
				}
				view.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				View v2 = (View)view.getTag();
				if(v2 != null){
					v2 = (View)v2.getTag();
					if(v2 != null){
						v2.setVisibility(View.VISIBLE);
					}
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				View v2 = (View)view.getTag();
				if(v2 != null){
					v2 = (View)v2.getTag();
					if(v2 != null){
						v2.setVisibility(View.VISIBLE);
					}
				}
				view.setVisibility(View.GONE);
			}
		});
		set.start();
		
	}
		
	/**
	 * Flies the copy from the offset start to the tile's place while scaling from 0.5 to 1 over
	 * 500 ms. At end or cancel the real tile named by the tag is shown, and the copy and its first
	 * label are hidden.
	 */
	private void startIconAnimator(final View view,int x ,int y, int dx, int dy){
			ObjectAnimator yAnimator = ObjectAnimator.ofFloat(view, "x", new float[]{x+dx,x});
			ObjectAnimator yAnimator2 = ObjectAnimator.ofFloat(view, "y", new float[]{y+dy,y});
			ObjectAnimator yAnimator3 = ObjectAnimator.ofFloat(view, "scaleX", new float[] {0.5f,1});
			ObjectAnimator yAnimator4 = ObjectAnimator.ofFloat(view, "scaleY", new float[] {0.5f,1});
			AnimatorSet set = new AnimatorSet();
			set.play(yAnimator).with(yAnimator2).with(yAnimator3).with(yAnimator4);
			set.setDuration(CHANGE_ANIMATOR_DURATION*2);
			set.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					Message message = Message.obtain(mAnimatorHandler, MESSAGE_SHOW_VIEW, view);
					mAnimatorHandler.sendMessageDelayed(message, 1);
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					View v2 = (View)view.getTag();
					if(v2 != null){
						v2.setVisibility(View.VISIBLE);
					}
					view.setVisibility(View.GONE);
					hideTextView((ViewGroup) view);
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					View v2 = (View)view.getTag();
					if(v2 != null){
						v2.setVisibility(View.VISIBLE);
					}
					view.setVisibility(View.GONE);
					hideTextView((ViewGroup) view);
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					View v2 = (View)view.getTag();
					if(v2 != null){
						v2.setVisibility(View.VISIBLE);
					}
					view.setVisibility(View.GONE);
					hideTextView((ViewGroup) view);
				}
			});
			set.start();
			
		}
	/**
	 * Takes the top of the window's visible display frame. When that is 0 it falls back to the
	 * platform's internal status_bar_height dimension through reflection, and any failure there
	 * leaves 0. context must be an Activity, or the cast throws.
	 */
	private int getStatusHeight(Context context){
		 
		   int statusHeight = 0;
		   Rect localRect = new Rect();
		   ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
		   statusHeight = localRect.top;
		   if (0 == statusHeight){
		     Class<?> localClass;
		     try {
		       localClass = Class.forName("com.android.internal.R$dimen");
		       Object localObject = localClass.newInstance();
		       int i5 = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
		       statusHeight = context.getResources().getDimensionPixelSize(i5);
		     } catch (Exception e) {
		         e.printStackTrace();
		     } 
		   }
		   return statusHeight;
		}
	/**
	 * Hides only the first TextView among the direct children and then stops.
	 */
	private void hideTextView(ViewGroup vg){
	int count = vg.getChildCount();
	for(int i =0;i<count;i++){
		View child = vg.getChildAt(i);
		if(child instanceof TextView){
			child.setVisibility(View.INVISIBLE);
			break;
		}
	}
}

	/**
	 * Small mode moves each label from its big to its small position; big mode passes the same tag
	 * values swapped, so the move runs in reverse.
	 */
	private void startTextAnimator(boolean isSmall) {
		for (View v : mTextAnimtorList) {
			int[] str = getLocationForView(v);
			if(isSmall){
				startSmallTextAnimator(v, str[0], str[1], str[2], str[3]);
			}else{
				startBigTextAnimator(v,str[2], str[3], str[0], str[1]);
			}
		}
	}

	/**
	 * The copy is visible only while it moves and INVISIBLE afterwards. The scale comes from the
	 * music label sizes.
	 */
	private void startSmallTextAnimator(final View v, int x,int y ,int dx, int dy) {
		ObjectAnimator yAnimator = ObjectAnimator.ofFloat(v, "x", new float[]{x,dx});
		ObjectAnimator yAnimator2 = ObjectAnimator.ofFloat(v, "y", new float[]{y,dy});
		int width = mMusicText.getWidth();
		int width2 = mMusicTextSmall.getWidth();
		float scale = width2/(float)width;
		ObjectAnimator yAnimator3 = ObjectAnimator.ofFloat(v, "scaleX", new float[] {1,scale});
		ObjectAnimator yAnimator4 = ObjectAnimator.ofFloat(v, "scaleY", new float[] {1,scale});
		AnimatorSet set = new AnimatorSet();
		set.play(yAnimator).with(yAnimator2).with(yAnimator3).with(yAnimator4);
		set.setDuration(CHANGE_ANIMATOR_DURATION);
		set.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				v.setVisibility(View.VISIBLE);
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				v.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				v.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				v.setVisibility(View.INVISIBLE);
			}
		});
		set.start();
		
	}
	private void startBigTextAnimator(final View v, int x ,int y, int dx, int dy) {
		ObjectAnimator yAnimator = ObjectAnimator.ofFloat(v, "x", new float[]{x,dx});
		ObjectAnimator yAnimator2 = ObjectAnimator.ofFloat(v, "y", new float[]{y,dy});
		int width = mMusicText.getWidth();
		int width2 = mMusicTextSmall.getWidth();
		float scale = width2/(float)width;
		ObjectAnimator yAnimator3 = ObjectAnimator.ofFloat(v, "scaleX", new float[] {scale,1});
		ObjectAnimator yAnimator4 = ObjectAnimator.ofFloat(v, "scaleY", new float[] {scale,1});
		AnimatorSet set = new AnimatorSet();
		set.play(yAnimator).with(yAnimator2).with(yAnimator3).with(yAnimator4);
		set.setDuration(CHANGE_ANIMATOR_DURATION);
		set.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				v.setVisibility(View.VISIBLE);
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				v.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				v.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				v.setVisibility(View.INVISIBLE);
			}
		});
		set.start();
		
	}

	/**
	 * Not a Fragment callback; it runs only when something calls it. The first focus in animation
	 * mode hides the tiles and runs the entrance once; any other call makes the backup panel and
	 * device area visible.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && LiveStorageApplication.getInstance().isShowAnimation()&&!isIconDoAnimation) {
			setViewVisibility(false);
			startAnimator();
			isIconDoAnimation = true;
		}else{
			backupView.setVisibility(View.VISIBLE);
			recentAreaUIManager.deviceView.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Does nothing while the grid is expanded. Showing the tiles also hides the four flying copies
	 * so they cannot cover them.
	 */
	private void setViewVisibility(boolean isVisible){
		if (!showGrid) {
			mTitleView.setVisibility(!isVisible ? View.INVISIBLE : View.VISIBLE);
			mIconTitle.setVisibility(!isVisible ? View.INVISIBLE : View.VISIBLE);
			mPictureContainer.setVisibility(!isVisible ? View.INVISIBLE : View.VISIBLE);
			mMusicContainer.setVisibility(!isVisible ? View.INVISIBLE : View.VISIBLE);
			mVideoContainer.setVisibility(!isVisible ? View.INVISIBLE : View.VISIBLE);
			mDocContainer.setVisibility(!isVisible ? View.INVISIBLE : View.VISIBLE);
			if (isVisible) {
				mPictureAnimContainer.setVisibility(View.INVISIBLE);
				mMusicAnimContainer.setVisibility(View.INVISIBLE);
				mVideoAnimContainer.setVisibility(View.INVISIBLE);
				mDocAnimContainer.setVisibility(View.INVISIBLE);
			}
			
		}
	}

	/**
	 * Only error codes -1 (network toast) and -4 (timeout toast) are shown; other errors are
	 * silent.
	 */
	@Override
	public void onRequestError(RequestBase request) {
		if (request.errorCode == -1) {
			Toast.makeText(mActivity, R.string.common_error_network_interrupt,
					Toast.LENGTH_SHORT).show();
		} else if (request.errorCode == -4) {
			ToastUtils.showTimeOutToast(mActivity);
		}
	}

	private boolean isIconDoAnimation = false;
	
	/**
	 * Result 1 deletes the entry, reloads the visit list and shows the file-not-found dialog.
	 * Result 0 with file info opens the file through FileViewInteractionHub with a one-item list.
	 */
	@Override
	public void onSpecifiedFileDetailedGeted(
			GetSpecifiedFileDetailedRequest request) {
		if (request.mRecentFileInfo != null) {
			if (request.repResult == 1) {
				List<RecentFileInfo> selectedClientInfos = new ArrayList<RecentFileInfo>();
				selectedClientInfos.add(request.mRecentFileInfo);
				RecentVisitFileDao.getInstance(mActivity.getApplicationContext())
						.deleteRecentFiles(selectedClientInfos);
				if(recentAreaUIManager != null){
					recentAreaUIManager.prepareRecentUploadData();
				}
				LiveStorageAlertDialog alertDialog = new LiveStorageAlertDialog.Builder(mActivity)
						.setMessage(R.string.select_file_not_exist)
						.setPositiveButton(R.string.common_button_confirm, null)
						.create();
				alertDialog.show();
			} else if (request.repResult == 0 && request.repFileInfo != null) {
				ArrayList<FileInfo> mFileinfoList = new ArrayList<FileInfo>();
				mFileinfoList.add(request.repFileInfo);
				FileViewInteractionHub mFileViewInteractionHub = new FileViewInteractionHub(
						mActivity);
				mFileViewInteractionHub.openFile(request.repFileInfo,
						mFileinfoList);
			}
		}
		
	}
}
