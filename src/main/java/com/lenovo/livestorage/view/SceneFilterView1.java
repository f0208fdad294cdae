/*
 * Shows a grid of scene tiles with OK and Cancel buttons and keeps the chosen scene tags in
 * mSelectTag, where the empty string stands for the All tile. setScene loads a preset set of tags,
 * and tile clicks update both the tiles and the list. OK hands a copy of the tags to the
 * OnSelectListener and Cancel only notifies it; both buttons hide the view. The view swallows
 * every touch that reaches it, so taps do not fall through to views below.
 */
package com.lenovo.livestorage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lenovo.livestorage.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 场景过滤视图：选择场景标签后点击OK，通过回调返回所选标签集合。
 * 点击全部和点击具体场景是互斥的。
 */
public class SceneFilterView1 extends RelativeLayout {

    private Button btnCancle;
    private Button btnOk;
    private ArrayList<SceneFilterItem> mViews;
    private SceneFilterItem mAll;
    private OnSelectListener mListener;
    private SceneFilterItem mPeople;
    private SceneFilterItem mChild;
    private SceneFilterItem mGroup;
    private SceneFilterItem mSeaside;
    private SceneFilterItem mMount;
    private SceneFilterItem mCityNight;
    private SceneFilterItem mFood;
    private SceneFilterItem mPlant;
    private SceneFilterItem mCar;
    private SceneFilterItem mPet;
    private SceneFilterItem mWeeding;

    public SceneFilterView1(Context context) {
        super(context);
        initView(context);
    }

    public SceneFilterView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.scene_filter_layout_1, this);

        // Each tile's tag is the string passed back in the selected set, and the All tile's tag is
        // the empty string. The order in mViews is the order in which setScene searches.
        mViews = new ArrayList<SceneFilterItem>();
        mAll = (SceneFilterItem) findViewById(R.id.scene_all);
        mAll.setTag("");
        mViews.add(mAll);

        mPeople = (SceneFilterItem) findViewById(R.id.scene_people);
        mPeople.setTag("People");
        mViews.add(mPeople);

        mChild = (SceneFilterItem) findViewById(R.id.scene_child);
        mChild.setTag("Children");
        mViews.add(mChild);

        mGroup = (SceneFilterItem) findViewById(R.id.scene_together);
        mGroup.setTag("Peoples");
        mViews.add(mGroup);

        mSeaside = (SceneFilterItem) findViewById(R.id.scene_sea);
        mSeaside.setTag("Waterfront");
        mViews.add(mSeaside);

        mMount = (SceneFilterItem) findViewById(R.id.scene_mount);
        mMount.setTag("Mountain");
        mViews.add(mMount);

        mCityNight = (SceneFilterItem) findViewById(R.id.scene_citynight);
        mCityNight.setTag("CityNight");
        mViews.add(mCityNight);

        mFood = (SceneFilterItem) findViewById(R.id.scene_food);
        mFood.setTag("Food");
        mViews.add(mFood);

        mPlant = (SceneFilterItem) findViewById(R.id.scene_plant);
        mPlant.setTag("Plant");
        mViews.add(mPlant);

        mCar = (SceneFilterItem) findViewById(R.id.scene_car);
        mCar.setTag("Car");
        mViews.add(mCar);

        mPet = (SceneFilterItem) findViewById(R.id.scene_pet);
        mPet.setTag("Pet");
        mViews.add(mPet);

        mWeeding = (SceneFilterItem) findViewById(R.id.scene_wedding);
        mWeeding.setTag("Wedding");
        mViews.add(mWeeding);

        // Both listener fields are assigned by field initializers, which run before the
        // constructor body calls initView, so they are non-null here.
        addListener();

        btnCancle = (Button) findViewById(R.id.scene_filter_btn_cancel);
        btnCancle.setOnClickListener(mButtonClickListener);
        btnOk = (Button) findViewById(R.id.scene_filter_btn_ok);
        btnOk.setOnClickListener(mButtonClickListener);
    }

    private void addListener() {
        for (View v : mViews) {
            v.setOnClickListener(mcClickListener);
        }
    }


    public void setScene(Set<String> scene) {
        for (View view : mViews) {
            view.setSelected(false);
        }
        // An empty set stands for All, so the All tile is marked selected.
        if (scene.isEmpty()) {
            mAll.setSelect(true);
        }

        mSelectTag.clear();
        // Every given tag is kept even if no tile carries it. A matching tile is selected, and the
        // search stops at the first tile whose tag equals it. Example: {"Car","Pet"} selects those
        // two tiles and leaves both tags in mSelectTag.
        for (String tag : scene) {
            mSelectTag.add(tag);
            for (View view : mViews) {
                if (view.getTag().equals(tag)) {
                    view.setSelected(true);
                    break;
                }
            }
        }
    }

    private OnClickListener mButtonClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The view hides itself before notifying, for both buttons.
            setVisibility(View.GONE);
            switch (v.getId()) {
                case R.id.scene_filter_btn_cancel:
                    if (mListener != null) {
                        mListener.onSelectCancle();
                    }
                    break;

                case R.id.scene_filter_btn_ok:
                    if (mListener != null) {
                        // A fresh HashSet is passed, so the listener may keep or change it without
                        // touching mSelectTag.
                        Set<String> scenceSet = new HashSet<String>();
                        for (String s : mSelectTag) {
                            scenceSet.add(s);
                        }
                        mListener.onSelectFinish(scenceSet);
                    }
                    break;
            }

        }
    };

    public void setOnSelectListener(OnSelectListener l) {
        mListener = l;
    }

    /**
     * An ordered list of selected tags. Through tile clicks it holds either exactly [""] for All
     * or only specific scene tags, each at most once.
     */
    private ArrayList<String> mSelectTag = new ArrayList<String>();

    private OnClickListener mcClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.scene_all:
                    // Tapping All when it is already selected does nothing, so All cannot be
                    // turned off directly. It is cleared only by picking a specific scene.
                    if (!v.isSelected()) {
                        v.setSelected(true);
                        for (View view : mViews) {
                            if (view != v) {
                                view.setSelected(false);
                            }
                        }
                        mSelectTag.clear();
                        mSelectTag.add("");
                    }
                    break;

                default:
                    // Example: from [""], tapping People gives ["People"] and unselects All.
                    // Tapping People again empties the list, so All is selected again and the list
                    // returns to [""].
                    if (v.isSelected()) {
                        v.setSelected(false);
                        mSelectTag.remove(String.valueOf(v.getTag()));
                        if (mSelectTag.size() == 0) {
                            mAll.setSelect(true);
                            mSelectTag.add("");
                        }
                    } else {
                        v.setSelected(true);
                        mSelectTag.add(String.valueOf(v.getTag()));
                        //点击了的当前场景填加进去，并且将全部删掉
                        mAll.setSelect(false);
                        mSelectTag.remove("");
                    }
                    break;
            }

        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * onSelectFinish receives the chosen tags, with [""] meaning All. onSelectCancle carries no
     * data.
     */
    public interface OnSelectListener {
        void onSelectFinish(Set<String> scenece);

        void onSelectCancle();
    }
}
