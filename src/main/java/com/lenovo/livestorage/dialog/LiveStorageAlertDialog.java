/*
 * Builds and shows a custom-styled alert dialog. Title, message, choice list, custom view, text
 * input, up to three bottom buttons and a title button are all configured on the nested Builder
 * and applied in create(). The Builder only records settings at first. create() inflates the
 * dialog layout, looks up its views, fills each panel in a fixed order and stores itself in the
 * dialog, so the dialog's own setters and getButton forward to the Builder's view references
 * afterwards. Choice lists are drawn by an inner adapter that keeps per-row selection in a
 * SparseBooleanArray. Input mode adds an EditText whose contents gate the confirm button and are
 * handed to a listener on confirm.
 */
package com.lenovo.livestorage.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class LiveStorageAlertDialog extends Dialog {

	public static final String TAG = LiveStorageAlertDialog.class.getSimpleName();

	/**
	 * Set only by Builder.create(). A dialog made with either public constructor leaves it null,
	 * so every forwarding method below needs a dialog obtained from create() or show().
	 */
	private Builder mBuilder;

	public LiveStorageAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public LiveStorageAlertDialog(Context context) {
		super(context);
	}

	/**
	 * Returns the view for DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL, or
	 * null for any other value.
	 */
	public Button getButton(int whichButton) {
		return mBuilder.getButton(whichButton);
	}

	/**
	 * Overrides the framework title so the text goes to the custom title panel instead; an empty
	 * title hides that panel.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mBuilder.setTitle(title);
	}

	/**
	 * Updates the message view at once because the Builder's views already exist. An empty message
	 * leaves the current text and visibility unchanged.
	 */
	public void setMessage(CharSequence message) {
		mBuilder.setMessage(message);
	}

	/**
	 * Does nothing for a value other than the three DialogInterface button constants.
	 */
	public void setButtonText(String text, int whichButton) {
		mBuilder.setButtonText(text, whichButton);
	}

	public void setButtonEnable(boolean enable, int whichButton) {
		mBuilder.setButtonEnable(enable, whichButton);
	}

	/**
	 * Finds the value TextView of the detail row tagged with the given key, as built by
	 * setFileDetailView, so callers can update one value after the dialog is shown. It scans the
	 * children of each child of the custom container, which for a detail dialog are the table
	 * rows. It returns null when no custom view exists or no row tag equals the key.
	 */
	public TextView getFileDetailvalueView(String key) {
		TextView view = null;
		if (mBuilder.getView() != null) {
			for (int j = 0; j < mBuilder.getView().getChildCount(); j++) {
				ViewGroup childAt = (ViewGroup) mBuilder.getView().getChildAt(j);
				if (childAt != null) {
					for (int i = 0; i < childAt.getChildCount(); i++) {
						View childView = childAt.getChildAt(i);
						if (childView != null) {
							Object tagO = childView.getTag();
							if (key.equals(tagO)) {
								view = (TextView) childView.findViewById(R.id.dialog_detail_item_value);
								// The break ends only the row scan of the current container child;
								// the outer loop still visits any remaining children.
								break;
							}
						}
					}
				}
			}
			LogUtil.d("DirDetailed", "mBuilder.getView() != null");
		} else {
			LogUtil.d("DirDetailed", "mBuilder.getView() == null");
		}
		return view;
	}

	/**
	 * Caches the three views of one list row so a recycled row skips findViewById.
	 */
	static class SingleOrMultiViewHolder {
		TextView tv;
		RadioButton rb;
		CheckBox cb;
	}

	/**
	 * Collects settings in fields and applies them only in create(). The view fields stay null
	 * until then, which is why setMessage and setTitle check them before touching the UI.
	 */
	public static class Builder {
		private Context context;
		private CharSequence message;
		private String mButtonPositiveText, mButtonNegativeText, mButtonNeutralText;

		private OnClickListener mButtonPositiveListener,
				mButtonNegativeListener,mButtonNeutralListener,
				mItemOnClickListener;

		private OnMultiChoiceClickListener mOnCheckboxClickListener;

		private CharSequence title;

		private TextView mTitleButton, msgTextView, mTitleView;
		private ListView mListView;
		private Button mButtonPositive, mButtonNegative, mButtonNeutral;
		private View mView, buttonLayoutLine, buttonGapLine1, buttonGapLine2;

		private FrameLayout custom, customPanel;
		private ListAdapter mAdapter;
		private Resources mResources;
		private CharSequence[] mItems;
		/**
		 * -1 means no row starts selected in single-choice mode, since the adapter marks only the
		 * row whose index equals this value.
		 */
		private int mCheckedItem = -1;
		private boolean mIsSingleChoice, mIsMultiChoice;
		private LinearLayout mButtonLayout, buttonLayout,titleLayoutPanel;
		private String mTitleButtonText;
		private View.OnClickListener mButtonTitleListener;
		/**
		 * Consulted only by the confirm button. When it is set and returns false, the dialog stays
		 * open after the confirm listeners run.
		 */
		private DialogCloseListener mDialogCloseListener;

		public void setIsDialogCloseListener(DialogCloseListener listener) {
			this.mDialogCloseListener = listener;
		}

		private boolean cancelable = true;

		private OnCancelListener cancelListener;

		public void setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
		}

		/**
		 * Padding is applied to the custom container only when the five-argument setView has set
		 * this flag.
		 */
		private boolean mViewSpacingSpecified = false;
		private int mViewSpacingLeft;
		private int mViewSpacingTop;
		private int mViewSpacingRight;
		private int mViewSpacingBottom;

		private EditText mEditText;

		public Builder(Context context) {
			this.context = context;
			// -1 makes create() fall back to the default dialog style.
			theme = -1;
		}

		public Builder(Context context, int theme) {
			this.context = context;
			this.theme = theme;
		}

		public Context getContext() {
			return context;
		}

		/**
		 * Items set here win over any adapter: create() builds its own adapter whenever this array
		 * is non-empty. checkedItem is the row marked at start.
		 */
		public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, OnClickListener listener) {
			this.mItems = items;
			this.mItemOnClickListener = listener;
			this.mCheckedItem = checkedItem;
			mIsSingleChoice = true;
			return this;
		}

		/**
		 * Used only when no item array is set. Row clicks then go through the ListView's item
		 * click listener with the row position.
		 */
		public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, OnClickListener listener) {
			this.mAdapter = adapter;
			LogUtil.d(TAG, " this.mAdapter = adapter, adapter == null : " + (adapter == null));
			this.mItemOnClickListener = listener;
			this.mCheckedItem = checkedItem;
			mIsSingleChoice = true;
			return this;
		}

		/**
		 * The adapter built for these items starts with every row unchecked. Each click toggles
		 * one row and reports its new state to the listener.
		 */
		public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
				OnMultiChoiceClickListener listener) {
			this.mItems = items;
			this.mOnCheckboxClickListener = listener;
			this.mCheckedItems = checkedItems;
			mIsMultiChoice = true;
			return this;
		}

		/**
		 * When true, create() hides the message view and the confirm button starts unclickable.
		 */
		private boolean isInputMode = false;

		private InputModeTextUpdateListener mInputModeTextUpdateListener;

		private boolean[] mCheckedItems;

		/**
		 * Last text seen by the input watcher. It stays null until the user edits, and it is what
		 * the confirm button passes on.
		 */
		private String inputText;

		/**
		 * Replaces any earlier custom view. The spacing flag and values from a previous
		 * five-argument call are kept.
		 */
		public Builder setView(View v) {
			this.mView = v;
			return this;
		}

		/**
		 * Replaces the custom view with the inflated input layout and keeps its EditText. A
		 * positive maxLength caps the input length with a LengthFilter and sets the width in ems;
		 * zero or less leaves both alone. Hint and initial text are applied only when non-empty.
		 */
		public Builder enterInputMode(InputModeTextUpdateListener listener, int maxLength, CharSequence hint,
				CharSequence msgText) {
			isInputMode = true;
			LayoutInflater inflater = LayoutInflater.from(getContext());
			setView(inflater.inflate(R.layout.live_storage_input_dialog_view, null));
			mEditText = (EditText) mView.findViewById(R.id.custom_dialog_content);
			if(maxLength>0) {
				mEditText.setMaxEms(maxLength);
				InputFilter[] filters = new InputFilter[1];
				filters[0] = new InputFilter.LengthFilter(maxLength);
				mEditText.setFilters(filters);
			}
			
			
			if(!TextUtils.isEmpty(hint)){
				mEditText.setHint(hint);
			}
			
			if(!TextUtils.isEmpty(msgText)){
				// This text is set before the watcher is added, so it updates neither inputText
				// nor the confirm button's state.
				mEditText.setText(msgText);
			}
			
			
			mEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}

				// Runs after each edit, by which time create() has looked up the confirm button.
				// Empty text makes the button unfocusable and unclickable, and any text restores
				// both. It also stores the current text for the confirm click.
				@Override
				public void afterTextChanged(Editable s) {
				
					LogUtil.d("TextWatcher", "--" + s.toString());
					inputText = s.toString();
					if (TextUtils.isEmpty(s.toString())) {
						mButtonPositive.setFocusable(false);
						mButtonPositive.setClickable(false);
					} else {
						mButtonPositive.setFocusable(true);
						mButtonPositive.setClickable(true);
					}
				}
			});

			mInputModeTextUpdateListener = listener;
			return this;
		}

		/**
		 * Set a custom view to be the contents of the Dialog. If the supplied
		 * view is an instance of a ListView the light background will be used.
		 * 
		 * @param view The view to use as the contents of the Dialog.
		 * @param viewSpacingLeft Spacing between left edge of the view and left
		 *            edge of the Dialog
		 * @param viewSpacingTop Spacing between top edge of the view and top
		 *            edge of the Dialog
		 * @param viewSpacingRight Spacing between right edge of the view and
		 *            right edge of the Dialog
		 * @param viewSpacingBottom Spacing between bottom edge of the view and
		 *            bottom edge of the Dialog
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setView(View v, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight,
				int viewSpacingBottom) {
			mView = v;
			mViewSpacingSpecified = true;
			mViewSpacingLeft = viewSpacingLeft;
			mViewSpacingTop = viewSpacingTop;
			mViewSpacingRight = viewSpacingRight;
			mViewSpacingBottom = viewSpacingBottom;
			return this;
		}

		/**
		 * Builds a two-column table from the map, one row per entry in the map's iteration order
		 * (insertion order for a LinkedHashMap), and uses it as the custom view. Keys containing
		 * the localized path label get a distinct value color. Empty values show the localized
		 * unknown text.
		 */
		public Builder setFileDetailView(LinkedHashMap<String, String> data) {
			String unknown = context.getString(R.string.common_unknown);
			String path = context.getString(R.string.dialog_details_path);
			LayoutInflater inflater = LayoutInflater.from(context);
			TableLayout tableLayout = (TableLayout) inflater.inflate(R.layout.dialog_details_content, null);

			for (Map.Entry<String, String> entry : data.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				TableRow tableRow = (TableRow) inflater.inflate(R.layout.dialog_details_content_item, tableLayout,
						false);
				TextView keyView = (TextView) tableRow.findViewById(R.id.dialog_detail_item_key);
				TextView valueView = (TextView) tableRow.findViewById(R.id.dialog_detail_item_value);
				LogUtil.d(TAG, "key=" + key + " value=" + value + " ;  "+path);
				if (!TextUtils.isEmpty(key)&&key.contains(path)) {
					valueView.setTextColor(context.getResources().getColor(R.color.textcolor_dialog_details_path));

				}
				keyView.setText(key);
				if (TextUtils.isEmpty(value)) {
					value = unknown;
				}
				valueView.setText(value);
				// The tag is the lookup key for getFileDetailvalueView. A map never holds the same
				// key twice, so each row tag is unique.
				tableRow.setTag(key);
				tableLayout.addView(tableRow);

			}

			// Left and right padding come from a dimension resource; top and bottom are a fixed 30
			// pixels.
			int dp20 = getContext().getResources().getDimensionPixelSize(R.dimen.padding_twenty);
			setView(tableLayout, dp20, 30, dp20, 30);
			return this;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 * @param message
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setMessage(CharSequence message) {
			// Before create() only the field is stored; after it the message panel is refreshed
			// right away.
			this.message = message;
			if (msgTextView != null) {
				setMessagePanel();
			}
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 * 
		 * @param message
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setMessage(int message) {
			return setMessage((String) context.getText(message));
		}

		/**
		 * Set the Dialog title
		 * 
		 * @param title
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setTitle(CharSequence title) {
			// Before create() only the field is stored and create() applies it later; after
			// create() the title panel is refreshed right away.
			this.title = title;
			if (mTitleView != null) {
				setTitlePanel();
			}
			return this;
		}

		public Builder setTitle(int title) {
			return setTitle(context.getText(title));
		}

		public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
			return setPositiveButton((String) context.getText(positiveButtonText), listener);
		}

		public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
			this.mButtonPositiveText = positiveButtonText;
			this.mButtonPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
			return setNegativeButton((String) context.getText(negativeButtonText), listener);
		}

		/**
		 * Set the middle button resource and listener on the Dialog
		 * 
		 * @param textId
		 * @param listener
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setNeutralButton(int textId, final OnClickListener listener) {
			return setNeutralButton((String) context.getText(textId), listener);
		}

		public Builder setNeutralButton(CharSequence text, final OnClickListener listener) {
			mButtonNeutralText = (String) text;
			mButtonNeutralListener = listener;
			return this;
		}

		public Builder setOnCancelListener(OnCancelListener cancelListener) {
			this.cancelListener = cancelListener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
			mButtonNegativeText = negativeButtonText;
			mButtonNegativeListener = listener;
			return this;
		}

		public Builder setTitleButton(int titleId, View.OnClickListener listener) {
			return setTitleButton(context.getString(titleId), listener);
		}

		public Builder setTitleButton(String titleButtonText, View.OnClickListener listener) {
			mTitleButtonText = titleButtonText;
			mButtonTitleListener = listener;
			return this;
		}

		private int theme = -1;
		private boolean autoCancle = true;

		/**
		 * Returns null for values other than the three DialogInterface button constants, and null
		 * for all of them before create() has looked up the views.
		 */
		public Button getButton(int which) {
			Button mButton = null;
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					mButton = mButtonPositive;
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					mButton = mButtonNegative;
					break;
				case DialogInterface.BUTTON_NEUTRAL:
					mButton = mButtonNeutral;
					break;
				default:
					break;
			}
			return mButton;
		}

		/**
		 * No-op while getButton returns null.
		 */
		public void setButtonText(String str, int which) {
			Button button = getButton(which);
			if (button != null)
				button.setText(str);
		}

		public void setButtonEnable(boolean enable, int which) {
			Button button = getButton(which);
			if (button != null)
				button.setEnabled(enable);
		}

		/**
		 * Returns the container that holds the custom view, not the view passed to setView; it is
		 * null before create().
		 */
		public ViewGroup getView() {
			return custom;
		}

		/**
		 * Theme -1 selects the default dialog style. The layout is inflated and attached, its
		 * views are looked up, and the panels are filled in the order message, title, custom view,
		 * choice list, buttons, list margins. setChoicePanel runs after setMessagePanel so a list
		 * hides the message. setButtonsPanel reads the visibility the earlier panels leave to
		 * decide on the divider.
		 */
		public LiveStorageAlertDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final LiveStorageAlertDialog dialog = new LiveStorageAlertDialog(context, theme == -1 ? R.style.liveStorageDialogStyle : theme);
			View layout = inflater.inflate(R.layout.live_storage_custom_dialog, null);

			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			initViews(layout);
			if (cancelListener != null) {
				dialog.setOnCancelListener(cancelListener);
			}

			setMessagePanel();

			setTitlePanel();

			setViewPanel();

			setChoicePanel(dialog);

			setButtonsPanel(dialog);

			setListViewPadding();

			// Input mode hides the message last, overriding whatever setMessagePanel showed.
			if (isInputMode) {
				msgTextView.setVisibility(View.GONE);
			}
			dialog.setContentView(layout);

			// Window settings are applied after the content is set: centred, width from a
			// dimension resource, and a dim of 0.2 behind.
			Window window = dialog.getWindow();
			WindowManager.LayoutParams layoutParmas = window.getAttributes();
			layoutParmas.gravity = Gravity.CENTER;
			layoutParmas.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_width);
			window.setAttributes(layoutParmas);
			dialog.setCancelable(cancelable);
			window.setDimAmount(0.2f);
			// Linking the Builder makes the dialog's forwarding setters work. Calling create()
			// twice links a second dialog to the same Builder, whose view fields then point at the
			// newest layout.
			dialog.mBuilder = this;
			return dialog;
		}

		/**
		 * Replaces the list's layout params with match-parent width, wrap-content height and zero
		 * margins on every side.
		 */
		private void setListViewPadding() {
			if (mListView != null && mButtonLayout != null) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				int paddingLeft = 0;
				context.getResources().getDimensionPixelSize(R.dimen.dialog_listview_padding);
				int topSize = 0;
				int bottomSize = 0;
				if (mButtonLayout.getVisibility() == View.VISIBLE) {
					bottomSize = 0;
				}

				if (titleLayoutPanel.getVisibility() == View.VISIBLE) {
					topSize = 0;
				}
				params.setMargins(paddingLeft, topSize, 0, bottomSize);
				mListView.setLayoutParams(params);
			}
		}

		/**
		 * Only a non-empty message changes anything. It shows the message view and hides the list,
		 * and a later setChoicePanel can still show the list again.
		 */
		private void setMessagePanel() {
			if (!TextUtils.isEmpty(message)) {
				msgTextView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				msgTextView.setText(message);
			}
		}

		/**
		 * titleLayoutPanel is null before create(), so this does nothing then. An empty or null
		 * title hides the whole panel.
		 */
		private void setTitlePanel() {
			if (titleLayoutPanel != null) {
				if (TextUtils.isEmpty(title)) {
					titleLayoutPanel.setVisibility(View.GONE);
				} else {
					mTitleView.setText(title);
					titleLayoutPanel.setVisibility(View.VISIBLE);
				}
			}
		}

		/**
		 * Single choice wins over multi choice when both were set. With an item array the list
		 * uses the inner adapter. Otherwise the supplied adapter, possibly null, is used and row
		 * clicks are forwarded to the item listener with the row position.
		 */
		private void setChoicePanel(final LiveStorageAlertDialog dialog) {
			if (mIsSingleChoice) {
				msgTextView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				if (mItems != null && mItems.length > 0) {
					this.mAdapter = new MySingleOrMultiAdapter(mItems, context, dialog, mItemOnClickListener);
					mListView.setAdapter(mAdapter);

				} else {
					mListView.setAdapter(mAdapter);
					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							mItemOnClickListener.onClick(dialog, position);
							if (!mIsSingleChoice) {
								dialog.dismiss();
							}
						}
					});
				}
			} else if (mIsMultiChoice) {
				// Multi choice shows the list only for a non-empty item array; otherwise the
				// message view and list keep their earlier state.
				if (mItems != null && mItems.length > 0) {
					msgTextView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					this.mAdapter = new MySingleOrMultiAdapter(mItems, context, dialog, mOnCheckboxClickListener);
					mListView.setAdapter(mAdapter);
				}
			}
		}

		/**
		 * Every id lookup happens here. The rest of the Builder assumes the inflated dialog layout
		 * contains all of these views.
		 */
		private void initViews(View layout) {
			mButtonLayout = (LinearLayout) layout.findViewById(R.id.button_layout);
			buttonLayout = (LinearLayout) layout.findViewById(R.id.dialog_buttons);
			mTitleButton = (TextView) layout.findViewById(R.id.dialog_title_btn);
			msgTextView = (TextView) layout.findViewById(R.id.dialog_msg);
			mTitleView = (TextView) layout.findViewById(R.id.dialog_title);
			mButtonPositive = (Button) layout.findViewById(R.id.dialog_confirm);
			mButtonNegative = (Button) layout.findViewById(R.id.dialog_cancel);
			mButtonNeutral = (Button) layout.findViewById(R.id.dialog_middle);
			mListView = (ListView) layout.findViewById(R.id.dialog_lv);
			titleLayoutPanel = (LinearLayout) layout.findViewById(R.id.dialog_title_panel);
			buttonGapLine1 = layout.findViewById(R.id.button_gap_line_1);
			buttonGapLine2 = layout.findViewById(R.id.button_gap_line_2);
			customPanel = (FrameLayout) layout.findViewById(R.id.customPanel);
			custom = (FrameLayout) layout.findViewById(R.id.custom);
			buttonLayoutLine = layout.findViewById(R.id.button_layout_gap_line);
			mResources = getContext().getResources();
		
		}

		private void setButtonsPanel(final LiveStorageAlertDialog dialog) {
			int buttonCount = 0;
			View lastButton = null;
			if (!TextUtils.isEmpty(mTitleButtonText)) {
				mTitleButton.setText(mTitleButtonText);
				mTitleButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mButtonTitleListener != null) {
							mButtonTitleListener.onClick(v);
						}
						LogUtil.d("UnicomAlertDialog","mDialogCloseListener==null--"+"mDialogCloseListener.isCloseDialog()");
						// The title, negative and neutral buttons always dismiss after their
						// listener; only confirm can keep the dialog open.
						dialog.dismiss();
					}
				});

			} else {
				mTitleButton.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(mButtonNegativeText)) {
				mButtonNegative.setText(mButtonNegativeText);
				mButtonNegative.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mButtonNegativeListener != null) {
							mButtonNegativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
						LogUtil.d("UnicomAlertDialog","mDialogCloseListener==null--"+"mDialogCloseListener.isCloseDialog()");
						dialog.dismiss();
					}
				});
				buttonCount++;
				lastButton = mButtonNegative;
			} else {
				mButtonNegative.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(mButtonPositiveText)) {
				mButtonPositive.setText(mButtonPositiveText);
				mButtonPositive.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// On confirm the button listener runs first. Then the input listener gets
						// the last typed text, which is null if never edited. Dismissal follows
						// only if no close listener is set or it agrees, and auto-cancel is on.
						if (mButtonPositiveListener != null) {
							mButtonPositiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
						if (mInputModeTextUpdateListener != null) {
							mInputModeTextUpdateListener.textUpdate(inputText, dialog);
						}
						if(mDialogCloseListener==null||mDialogCloseListener.isCloseDialog()){
							LogUtil.d("UnicomAlertDialog","mDialogCloseListener==null||"+"mDialogCloseListener.isCloseDialog()");
							if(autoCancle)
							dialog.dismiss();
						}
					}
				});
				buttonCount++;
				lastButton = mButtonPositive;
				// in input mode the confirm button stays inactive until text is entered
				if (isInputMode) {
					mButtonPositive.setFocusable(false);
					mButtonPositive.setClickable(false);
				}
			} else {
				mButtonPositive.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(mButtonNeutralText)) {
				mButtonNeutral.setText(mButtonNeutralText);
				mButtonNeutral.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mButtonNeutralListener != null) {
							mButtonNeutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
						}
						dialog.dismiss();
					}
				});
				buttonGapLine2.setVisibility(View.VISIBLE);
				buttonCount++;
				lastButton = mButtonNeutral;
			} else {
				mButtonNeutral.setVisibility(View.GONE);
			}

			LogUtil.d("mButtonLayout",
					"mButtonLayout : " + mButtonLayout.getWidth() + "-" + context.getResources().getDisplayMetrics().density);
			// A count of 3 leaves the gap lines as the layout and the neutral branch set them.
			if (buttonCount == 1 && lastButton != null) {
				buttonGapLine1.setVisibility(View.GONE);
				buttonGapLine2.setVisibility(View.GONE);
			} else if (buttonCount == 0) {
				// 一个按钮都没有的情况
				mButtonLayout.setVisibility(View.GONE);
			} else if (buttonCount == 2) {
				buttonGapLine1.setVisibility(View.GONE);
			}

			// The divider above the buttons is hidden only for a dialog with a title and buttons
			// but no message, no custom view and no visible list.
			if (mButtonLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(message)
					&& !TextUtils.isEmpty(title) && customPanel.getVisibility() == View.GONE
					&& mListView.getVisibility() == View.GONE) {
				buttonLayoutLine.setVisibility(View.GONE);
			}
		}

		/**
		 * Adds the custom view so it fills the container, clearing any earlier child first, and
		 * applies the stored spacing as padding. Without a view the whole custom panel is hidden.
		 */
		private void setViewPanel() {
			{
				if (mView != null && custom != null) {
					if (custom.getChildCount() > 0) {
						custom.removeAllViews();
					}
					custom.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));

					if (mViewSpacingSpecified) {
						custom.setPadding(mViewSpacingLeft, mViewSpacingTop, mViewSpacingRight, mViewSpacingBottom);
					}

				} else {
					customPanel.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Draws the item array with a radio marker in single mode or a checkbox in multi mode.
		 * Each row's state is kept in mSelectedArray, keyed by position. It reads the Builder's
		 * mCheckedItem and context, which is why it is an inner, non-static class.
		 */
		public class MySingleOrMultiAdapter extends BaseAdapter {

			private LayoutInflater mInflater;
			private CharSequence[] mItems;
			private OnClickListener mItemOnClickListener;
			private OnMultiChoiceClickListener mOnCheckboxClickListener;
			private Dialog mDialog;
			private SparseBooleanArray mSelectedArray = new SparseBooleanArray();
			private boolean isSingleMode = true;

			public MySingleOrMultiAdapter(CharSequence[] items, Context context, Dialog dialog, OnClickListener listener) {
				this.mItems = items;
				this.mDialog = dialog;
				this.mItemOnClickListener = listener;
				this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Example: three items with mCheckedItem 1 give {0:false, 1:true, 2:false}; a
				// value of -1 marks none.
				initSelect(mCheckedItem);
			}

			public MySingleOrMultiAdapter(CharSequence[] items, Context context, Dialog dialog,
					OnMultiChoiceClickListener listener) {
				this.isSingleMode = false;
				this.mItems = items;
				this.mDialog = dialog;
				this.mOnCheckboxClickListener = listener;
				this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// In multi mode initSelect marks every row false regardless of the index, so all
				// checkboxes start cleared.
				initSelect(0);
			}

			/**
			 * Rebuilds the whole selection. In single mode only selectIndex becomes true and every
			 * other row false, so this also clears the previous choice.
			 */
			private void initSelect(int selectIndex) {
				if (mItems != null && mItems.length > 0) {
					for (int i = 0; i < mItems.length; i++) {
						if (i == selectIndex && isSingleMode) {
							mSelectedArray.put(i, true);
						} else {
							mSelectedArray.put(i, false);
						}
					}
				}
			}

			@Override
			public int getCount() {
				// The Builder constructs this adapter only with a non-empty array.
				return mItems.length;
			}

			@Override
			public Object getItem(int position) {
				return mItems[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@SuppressWarnings("deprecation")
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				SingleOrMultiViewHolder holder = null;
				if (convertView == null || !(convertView instanceof RelativeLayout)) {
					// 如果缓存convertView为空，则需要创建View
					convertView = mInflater.inflate(R.layout.custom_dialog_listview_item, null, false);

					holder = new SingleOrMultiViewHolder();
					holder.tv = ((TextView) convertView.findViewById(R.id.tv));
					holder.rb = ((RadioButton) convertView.findViewById(R.id.rb));
					holder.cb = ((CheckBox) convertView.findViewById(R.id.cb));
					convertView.setTag(holder);
				} else {
					holder = (SingleOrMultiViewHolder) convertView.getTag();
				}

				holder.tv.setText(mItems[position]);
				if (isSingleMode) {
					holder.cb.setVisibility(View.GONE);
					holder.rb.setVisibility(View.VISIBLE);
					// The radio made visible just above is narrowed here: only the selected row
					// keeps it, and that row's text also takes the selected color.
					holder.rb.setVisibility(mSelectedArray.get(position) ? View.VISIBLE : View.GONE);
					holder.tv.setTextColor(context.getResources().getColor(
							mSelectedArray.get(position)
									? R.color.setting_dialog_item_select_color
									: R.color.setting_dialog_item_normal_color));
				} else {
					holder.rb.setVisibility(View.GONE);
					holder.cb.setVisibility(View.VISIBLE);
					holder.cb.setChecked(mSelectedArray.get(position));
				}

				// A new listener is set on every bind so it captures the current position.
				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						boolean curC = mSelectedArray.get(position);
						if (isSingleMode) {
							// Clicking the row that is already selected changes nothing but still
							// notifies the listener. Example: with row 1 selected, a click on row
							// 2 gives {1:false, 2:true}, a redraw, then onClick(dialog, 2).
							if (!curC) {
								initSelect(position);
								notifyDataSetChanged();
							}
							if (mItemOnClickListener != null) {
								mItemOnClickListener.onClick(mDialog, position);
							}
						} else {
							// Multi mode toggles the row and passes the new state; for example, a
							// click on an unchecked row reports true.
							mSelectedArray.put(position, curC ? false : true);
							notifyDataSetChanged();
							if (mOnCheckboxClickListener != null) {
								mOnCheckboxClickListener.onClick(mDialog, position, curC ? false : true);
							}
						}
					}
				});

				return convertView;
			}

		}

		/**
		 * When false, confirm never dismisses, even if the close listener agrees; the other
		 * buttons still dismiss.
		 */
		public Builder setAutoCancle(boolean ac) {
			autoCancle = ac;
			return this;
		}

		/**
		 * Creates a new dialog on each call and shows it.
		 */
		public LiveStorageAlertDialog show() {
			LiveStorageAlertDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}

	/**
	 * Asked after each confirm click; returning false keeps the dialog open.
	 */
	public interface DialogCloseListener {

		boolean isCloseDialog();

	}

	/**
	 * Receives the input-mode text on confirm; content is null when the user never edited the
	 * field.
	 */
	public interface InputModeTextUpdateListener {

		void textUpdate(String content, LiveStorageAlertDialog dialog);
	}

}
