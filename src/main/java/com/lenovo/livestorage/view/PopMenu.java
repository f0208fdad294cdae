/*
 * Builds a drop-down menu inside a PopupWindow. The constructor inflates the popup layout and
 * keeps its list container. addItems inflates one button per label into that container, and
 * showAsDropDown places the window under an anchor at the right edge of the screen. Each item
 * click passes the item's index to whichever listeners the chosen constructor stored, then closes
 * the window. The listener constructors all chain to the context-only one, so the window and views
 * exist before any listener is set.
 */
package com.lenovo.livestorage.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.fragment.TitleManager;

import java.util.ArrayList;

/**
 * 自定义下拉菜单，使用了popupwindow
 * 可以动态添加子项目
 */
public class PopMenu {

    private static final String TAG = "PopMenu";
    private PopupWindow popupWindow;
    private LayoutInflater mInflater;
    private LinearLayout mLinearLayout;
    private int mItemHeight;
    private int mItemPaddingLeft;
    private Context mContext;
    private MenuListener mMenulistener;
    TitleManager.TitleMenuListener mTitleMenuListener;
    TitleManager.TransferMenuListener mTransferMenuListener;
    TitleManager.AddFileMenuListener mAddFileMenuListener;
    private ArrayList<String> itemList;
    private RelativeLayout.LayoutParams mLinearLayoutParams;
    /**
     * Chooses between the title listener and the add-file listener on an item click. It stays true
     * unless a three-argument constructor passes false, and it does not affect the transfer or
     * plain listeners.
     */
    private boolean isUpLoad = true;

    public PopMenu(Context context) {
        mContext = context;
        Resources resources = mContext.getResources();
        itemList = new ArrayList<String>();
        mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.common_title_popmenu, null);
        mItemHeight = resources.getDimensionPixelSize(R.dimen.title_menu_list_item_height);
        mItemPaddingLeft = resources.getDimensionPixelSize(R.dimen.title_menu_list_item_padding_left);
        mLinearLayout = (LinearLayout) view.findViewById(R.id.popup_view_listView);
        // The cast requires the list container's parent in the popup layout to be a
        // RelativeLayout. The same params object is kept so showAsDropDown(View, int) can change
        // its right margin later.
        mLinearLayoutParams = (RelativeLayout.LayoutParams) mLinearLayout.getLayoutParams();

        LogUtil.d(TAG, " " + mLinearLayoutParams.rightMargin);
        // The window wraps its content, so its size follows the buttons that addItems adds later.
        popupWindow = new PopupWindow(view, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // 点击菜单外部区域时关闭
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    dismiss();
                }
            }
        });

    }

    public PopMenu(Context context, MenuListener listener) {
        this(context);
        mMenulistener = listener;
    }

    public PopMenu(Context context, TitleManager.TitleMenuListener listener, boolean isUpLoad) {
        this(context);
        mTitleMenuListener = listener;
        this.isUpLoad = isUpLoad;
    }

    public PopMenu(Context context, TitleManager.TransferMenuListener listener, boolean isUpLoad) {
        this(context);
        mTransferMenuListener = listener;
        this.isUpLoad = isUpLoad;
    }

    public PopMenu(Context context, TitleManager.AddFileMenuListener listener, boolean isUpLoad) {
        this(context);
        mAddFileMenuListener = listener;
        this.isUpLoad = isUpLoad;
    }

    /**
     * self define menu
     *
     * @param itemText
     */
    public void addItems(String[] itemText) {

        // A null array adds nothing. Positions restart at 0 on every call and buttons are appended
        // after existing ones, so two calls with two labels each give two buttons at index 0 and
        // two at index 1.
        if (itemText != null) {
            LogUtil.d(TAG, "addItems mItemPaddingLeft = " + mItemPaddingLeft);
            //inflater view
            for (int i = 0; i < itemText.length; i++) {
                final String s = itemText[i];
                // Inflating with the container as parent but attachToRoot false gives the button
                // the container's layout params before addView attaches it.
                Button item = (Button) mInflater.inflate(R.layout.menu_item_layout, mLinearLayout, false);
                item.setText(s);
                mLinearLayout.addView(item);
                final int position = i;
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: with isUpLoad false and an add-file listener, tapping the
                        // second label calls onSelectedAddFileMenuItem(1). The plain and transfer
                        // listeners are then called too if set, whatever isUpLoad is, and the menu
                        // closes last in every case.
                        if (isUpLoad && mTitleMenuListener != null) {
                            mTitleMenuListener.onSelectedMenuItem(position);
                        } else if (!isUpLoad && mAddFileMenuListener != null) {
                            mAddFileMenuListener.onSelectedAddFileMenuItem(position);
                        }

                        if (mMenulistener != null) {
                            mMenulistener.onSelectedMenuItem(position);
                        }

                        if (mTransferMenuListener != null) {
                            mTransferMenuListener.onSelectedTransferMenuItem(position);
                        }
                        dismiss();
                    }
                });

            }
        }

    }

    public void clearItems() {
        itemList.clear();
    }

    public void addItem(String item) {
        itemList.add(item);
    }

    public void showAsDropDown(View anchor, int marginRight) {

        // Writes the new margin into the shared params, so it also applies to later calls of
        // showAsDropDown(View).
        mLinearLayoutParams.rightMargin = marginRight;
        mLinearLayout.setLayoutParams(mLinearLayoutParams);

        showAsDropDown(anchor);
    }

    public void showAsDropDown(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        int x = location[0] - (popupWindow.getWidth() - anchor.getWidth());
        // y is the anchor's bottom edge in screen coordinates. With RIGHT|TOP gravity and an x
        // offset of 0, the window's right edge sits at the screen's right edge and its top sits at
        // y. For an anchor at screen y 100 with height 48, the menu's top is at 148.
        int y = location[1] + anchor.getHeight();
        popupWindow.showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, 0, y);
        // These flags are set after the window is shown, so update() is needed to apply them to
        // the open window.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public interface MenuListener {
        public void onSelectedMenuItem(int position);
    }
}
