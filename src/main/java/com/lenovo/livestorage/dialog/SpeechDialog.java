/*
 * Runs a speech-input dialog that moves between a loading spinner, a live voice animation, an
 * error panel and a recognised-text panel, switching its three layouts and the bottom tip by
 * visibility. Callers drive it through startLoading, startSpeaking, errNet, speakingFinal and
 * updateSpeechKeyword, which all use views bound in onCreate, so they work only once the dialog
 * has been shown. The bottom tip becomes clickable only in the retry and speak-again states, and
 * those taps go to the onButtonClickListener; the close button dismisses, and each dismiss is
 * reported to the DismissListener.
 */
package com.lenovo.livestorage.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.bean.SpeechScene;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeechDialog extends Dialog implements View.OnClickListener {
	private Context mContext;		
	private TextView mTvTitle;
	private ImageView mLoadingAni;
	private ImageView mVoiceAni;
	private View mLoadingLayout;	
	private View mSpeechLayout;
	private View mErrLayout;
	private TextView mTvSpeechKeyword;
	private TextView mTvBottomLoading;
	private TextView mTvContent;
	private String mContent;
	private String mTitle;
	private TextView mTvSpeechBottom;
	private TextView mTvErrTitle;
	private TextView mTvErrTip;
	private View mViewLine;
	/**
	 * Receives taps on the bottom tip, but only while the tip has this dialog as its click
	 * listener.
	 */
	private onButtonClickListener mListener;
	private DismissListener mDissmissListener;

	public interface onButtonClickListener{
		public void onClick(View v);
	}
	
	public interface DismissListener{
		public void onDismiss();
	}
	
	public SpeechDialog(Context context, String content) {
		super(context,R.style.speechDialog);	
		mContent = content;
		this.mContext = context;
	}
	
	public SpeechDialog(Context context) {
		super(context,R.style.speechDialog);
		this.mContext = context;
	}
	
	public void setOnButtonClickListener(onButtonClickListener onClickListener) {
		mListener = onClickListener;
	}
	
	public void setDismissListener(DismissListener dismissListener) {
		mDissmissListener = dismissListener;
	}
	
	/**
	 * Hides the voice layout and spins the loading image with a linear interpolator, so the
	 * rotation keeps a constant speed; the bottom tip is swapped for the loading text.
	 */
	public void startLoading() {
		mLoadingLayout.setVisibility(View.VISIBLE);	
		mSpeechLayout.setVisibility(View.GONE);		
        Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.loading);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        mLoadingAni.startAnimation(operatingAnim);
    
        mTvSpeechBottom.setVisibility(View.GONE);
        mTvBottomLoading.setVisibility(View.VISIBLE);
	}
	
	public void startSpeaking() {
		mLoadingLayout.setVisibility(View.GONE);
		mErrLayout.setVisibility(View.GONE);
		mSpeechLayout.setVisibility(View.VISIBLE);
		// Setting the animation list as background and then starting the AnimationDrawable taken
		// from getBackground makes the voice frames play; errNet and speakingFinal later replace
		// this background with a still frame.
		mVoiceAni.setBackgroundResource(R.anim.speech_voice);
		AnimationDrawable  animationDrawable = (AnimationDrawable) mVoiceAni.getBackground();
        animationDrawable.start();     
		mTvSpeechBottom.setVisibility(View.VISIBLE);
		mTvSpeechBottom.setText(R.string.speech_speeking);
		mTvBottomLoading.setVisibility(View.GONE);
		// Clearing the listener makes the tip inert while speaking, and the keyword text is
		// emptied for the new utterance.
		mTvSpeechBottom.setOnClickListener(null);
		mTvSpeechKeyword.setText("");
	}
	
	public void errNet(int errCode) {
		mErrLayout.setVisibility(View.VISIBLE);
		mLoadingLayout.setVisibility(View.GONE);
		mSpeechLayout.setVisibility(View.GONE);
        mVoiceAni.setBackgroundResource(R.drawable.voice_motion_0);
        mTvSpeechBottom.setVisibility(View.VISIBLE);
        mTvBottomLoading.setVisibility(View.GONE);
        mTvSpeechBottom.setText(R.string.speech_retry);
        mTvSpeechBottom.setOnClickListener(this);
        mTvErrTitle.setText(R.string.speech_no_wifi);
		// The title always shows the no-network text; only the tip varies by error group, and any
		// code outside the two listed groups gets the init-error hint.
		switch (errCode) {
		// network related speech errors
		case -1910505470:
		case -1910505469:
		case -1910505468:
		case -1910505467:
		case -1910505466:
		case -1910505465:
		case -1910505464:
			mTvErrTip.setText(R.string.speech_no_wifi_hint);
			break;
		// recording related speech errors
		case -1910439934: 
		case -1910439933:
		case -1910439932:
			mTvErrTip.setText(R.string.speech_microphone_err_hint);
			break;
		default:
			mTvErrTip.setText(R.string.speech_init_err_hint);
			break;
		}
	}
	
	public void speakingFinal(String text, String mapText) {
		// Set first so that both error branches below show the search hint under their own titles.
		mTvErrTip.setText(R.string.speech_search_hint);
		// Null or empty mapText is the no-words case; otherwise empty text is the not-understood
		// case, and any other text is shown parsed as HTML, with the tip set to the start-search
		// label and no click action.
		if (mapText == null || mapText.isEmpty()) {
			mErrLayout.setVisibility(View.VISIBLE);
			mLoadingLayout.setVisibility(View.GONE);
			mSpeechLayout.setVisibility(View.GONE);
	        mTvSpeechBottom.setVisibility(View.VISIBLE);
	        mTvSpeechBottom.setText(R.string.speech_respeek);
	        mTvSpeechBottom.setOnClickListener(this);
	        mTvErrTitle.setText(R.string.speech_no_word);
		} else {
	        if (text.isEmpty()) {
	        	mErrLayout.setVisibility(View.VISIBLE);
				mLoadingLayout.setVisibility(View.GONE);
				mSpeechLayout.setVisibility(View.GONE);
				mVoiceAni.setBackgroundResource(R.drawable.voice_motion_0);
				mTvSpeechBottom.setVisibility(View.VISIBLE);
				mTvSpeechBottom.setText(R.string.speech_respeek);
				mTvSpeechBottom.setOnClickListener(this);
				mTvErrTitle.setText(R.string.speech_no_understand);
	        } else {
	        	mLoadingLayout.setVisibility(View.GONE);
	        	mErrLayout.setVisibility(View.GONE);
	        	mSpeechLayout.setVisibility(View.VISIBLE);
	        	Spanned spanned = Html.fromHtml(text);
	    		mTvSpeechKeyword.setText(spanned);
				mTvSpeechBottom.setVisibility(View.VISIBLE);
				mTvSpeechBottom.setOnClickListener(null);
				mTvSpeechBottom.setText(R.string.speech_start_search);
				mVoiceAni.setBackgroundResource(R.drawable.voice_motion_0);
	        }
		}
	}
	
	public void updateSpeechKeyword(String text, List<SpeechScene> sceneList) {
		String word = " " +  text + " ";
		LogUtil.d("speech", "word:" + word);
		// longer aliases first so the regex prefers the longest match
        Comparator comp = new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				String str1 = (String) lhs;
                String str2 = (String) rhs;
                // Orders by descending length, e.g. "abc" before "ab"; equal lengths compare as 0,
                // and Collections.sort is stable, so those keep their order.
                if (str1.length() < str2.length()) {
                    return 1;
                }else if(str1.length() == str2.length()){
                    return 0;
                }else {
                    return -1;
                }
			}
		};
        
        int disIndex = 0;
        String regex = "(";
        for (SpeechScene speechScene : sceneList) {
            List<String> aliasList = speechScene.alias;
            // Sorts each scene's alias list in place, so the new order is also seen by whoever
            // holds that SpeechScene; longest-first holds only within one scene, because scenes
            // are appended one after another.
            Collections.sort(aliasList, comp);

            for (String alias : aliasList) {
                // disIndex counts aliases across all scenes, so a bar goes before every alias
                // except the very first, giving e.g. (abc|ab|xy).
                if (disIndex == 0) {
                    regex += alias;
                } else {
                    regex += "|" + alias;
                }
                disIndex++;
            }
        }		
        regex += ")";
		Pattern p=Pattern.compile(regex);
		Matcher m=p.matcher(word);

		StringBuffer sb = new StringBuffer();
		// Alternation tries alternatives left to right, so with (abc|ab) the text " abcd " gets
		// "abc" wrapped in the font tag, not "ab"; appendTail then adds the text after the last
		// match.
		while(m.find()) {
			m.appendReplacement(sb, "<font color='#ff7200'>" + m.group() + "</font>");
			LogUtil.d("speech", "sb:" + sb.toString());
		}
		m.appendTail(sb);
		LogUtil.d("speech", "fromHtml sb:" + sb.toString());
		Spanned result = Html.fromHtml(sb.toString());

		LogUtil.d("speech", "result:" + result);
		mTvSpeechKeyword.setText(result);
		// Estimates the text height as lines times line height and scrolls so the last lines show:
		// 5 lines of 40 px in a 120 px view give scrollY 200 and scrollTo(0, 80).
		int scrollY = mTvSpeechKeyword.getLineCount() * mTvSpeechKeyword.getLineHeight();
		if (scrollY > mTvSpeechKeyword.getHeight()) {
			mTvSpeechKeyword.scrollTo(0, scrollY - mTvSpeechKeyword.getHeight());
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speech_dialog);			

		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mLoadingAni = (ImageView) findViewById(R.id.img_loading_ani);
		mVoiceAni = (ImageView) findViewById(R.id.img_voice);
		mLoadingLayout = findViewById(R.id.img_loading_layout);
		mSpeechLayout = findViewById(R.id.img_voice_layout);
		mErrLayout = findViewById(R.id.err_layout);		
		mTvSpeechKeyword = (TextView) findViewById(R.id.speech_keyword);
		// The scrolling movement method lets the user scroll long keyword text by touch.
		mTvSpeechKeyword.setMovementMethod(ScrollingMovementMethod.getInstance());
		mTvSpeechBottom = (TextView) findViewById(R.id.tv_bottom_tip);
		mTvBottomLoading = (TextView) findViewById(R.id.tv_loading);
		mTvErrTitle = (TextView) findViewById(R.id.tv_tip_title);
		mTvErrTip = (TextView) findViewById(R.id.tv_tip);

		findViewById(R.id.btn_close).setOnClickListener(this);	
	}
	
	@Override
	public void dismiss() {
		// The listener runs after the platform dismiss, whether the close button or other code
		// triggered it.
		super.dismiss();
		if (mDissmissListener != null) {
			mDissmissListener.onDismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_close:
			dismiss();
			break;
		case R.id.tv_bottom_tip:
			if (mListener != null) {
				mListener.onClick(v);
			}
			break;
		default:
			break;
		}
	}
}
