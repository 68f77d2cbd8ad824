/*
 * Drives a music library screen with five categories, in two stages. At first a row of vertical
 * buttons is shown. Tapping one hides that row, shows the horizontal category bar and both panes,
 * and puts that category's left and right fragments into the panes. After that, each bar entry
 * calls initText to reset all five entries to the dimmed, clickable look, highlights itself and
 * swaps both panes. initLeftFragment and initRightFragment share the child FragmentManager and
 * track the shown fragment in leftCurrentFragment and rightCurrentFragment, hiding the old one
 * rather than removing it, while replaceRightFragment swaps in a new right-pane instance for a
 * category.
 */
package com.telmetix.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telmetix.R;

/**
 * 音乐库
 *
 */
@SuppressLint("NewApi")
public class MusicLibraryFragment extends Fragment {

    // 音乐库分类
    private LinearLayout layout_life;
    /**
     * Like layout_life, each category entry stays clickable at alpha 0.62 until it is chosen; it
     * is then raised to 1.0 and made unclickable until another entry is picked.
     */
    private LinearLayout layout_artist;
    private LinearLayout layout_classic;
    private LinearLayout layout_original;
    private LinearLayout layout_time;

    // 竖屏的按钮
    private LinearLayout mLayout_vertical;
    /**
     * Shown in place of mLayout_vertical once any vertical button is tapped; nothing in this class
     * makes the vertical row visible again.
     */
    private LinearLayout mLayout_hor;

    // 竖屏的文字
    private TextView mTv_life;
    private TextView mTv_artist;
    private TextView mTv_classical;
    private TextView mTv_original;
    private TextView mTv_time;

    // 显示左侧内容，右侧内容
    private Fragment leftCurrentFragment;
    /**
     * These two hold the fragment each pane currently shows, null until the first category is
     * chosen; the next selection hides it before the new one is recorded.
     */
    private Fragment rightCurrentFragment;
    /**
     * The child manager of this fragment, set in onCreateView; every pane transaction goes through
     * it, so the panes follow this fragment's lifecycle.
     */
    private FragmentManager manager;

    //显示左侧内容
    private LifeFragment mFragment1;
    /**
     * Left-pane fragments in category order: life, artist, classic, original, time. They are
     * created once per view and reused, and a hidden one stays added, so its state survives
     * switching categories.
     */
    private ArtistFragment mFragment2;
    private ClassicFragment mFragment3;
    private OriginalFragment mFragment4;
    private TimeFragment mFragment5;

    //显示右侧的内容
    private LifeFragmentR mRFragment1;
    /**
     * Right-pane counterparts in the same order; replaceRightFragment may overwrite any of them
     * with a new instance of the same type.
     */
    private ArtistFragmentR mRFragment2;
    private ClassicFragmentR mRFragment3;
    private OriginalFragmentR mRFragment4;
    private TimeFragmentR mRFragment5;

    //左侧、右侧的包含控件
    private LinearLayout layout_left;
    private LinearLayout layout_right;

    /**
     * Plain labels for unselected categories; initText makes all five visible.
     */
    private TextView mTv_first;
    private TextView mTv_second;
    private TextView mTv_third;
    private TextView mTv_fourth;
    private TextView mTv_fifth;

    /**
     * Alternate labels shown only for the selected category: a selection hides the matching plain
     * label and shows this one, and initText hides all five again.
     */
    private TextView mTv_firstm;
    private TextView mTv_secondm;
    private TextView mTv_thirdm;
    private TextView mTv_fourthm;
    private TextView mTv_fifthm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the root layout params are not resolved against container;
        // the framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_musiclibrary, null);

        // 竖屏的按钮
        mLayout_vertical = (LinearLayout) view
                .findViewById(R.id.layout_ml_verticalbuttong);
        // 横屏的按钮
        mLayout_hor = (LinearLayout) view.findViewById(R.id.layout_ml_horbutton);
        mTv_life = (TextView) view.findViewById(R.id.tv_ml_life);
        mTv_artist = (TextView) view.findViewById(R.id.tv_ml_artist);
        mTv_classical = (TextView) view.findViewById(R.id.tv_ml_classical);
        mTv_original = (TextView) view.findViewById(R.id.tv_ml_original);
        mTv_time = (TextView) view.findViewById(R.id.tv_ml_time);

        layout_life = (LinearLayout) view.findViewById(R.id.layout_ml_life);
        layout_artist = (LinearLayout) view.findViewById(R.id.layout_ml_artist);
        layout_classic = (LinearLayout) view.findViewById(R.id.layout_ml_classic);
        layout_original = (LinearLayout) view.findViewById(R.id.layout_ml_original);
        layout_time = (LinearLayout) view.findViewById(R.id.layout_ml_time);

        mTv_first = (TextView) view.findViewById(R.id.tv_ml_firstline);
        mTv_second = (TextView) view.findViewById(R.id.tv_ml_secondline);
        mTv_third = (TextView) view.findViewById(R.id.tv_ml_thirdline);
        mTv_fourth = (TextView) view.findViewById(R.id.tv_ml_fourthline);
        mTv_fifth = (TextView) view.findViewById(R.id.tv_ml_fifthline);

        mTv_firstm = (TextView) view.findViewById(R.id.tv_ml_firstlinem);
        mTv_secondm = (TextView) view.findViewById(R.id.tv_ml_secondlinem);
        mTv_thirdm = (TextView) view.findViewById(R.id.tv_ml_thirdlinem);
        mTv_fourthm = (TextView) view.findViewById(R.id.tv_ml_fourthlinem);
        mTv_fifthm = (TextView) view.findViewById(R.id.tv_ml_fifthlinem);

        // These ids are the containers that the add calls in initLeftFragment and
        // initRightFragment put fragments into.
        layout_left = (LinearLayout) view.findViewById(R.id.layout_ml_left);
        layout_right = (LinearLayout) view.findViewById(R.id.layout_ml_right);

        // Must be assigned before the restored-fragment cleanup and before any click can reach the
        // pane helpers, which all use it.
        manager = getChildFragmentManager();

        // Pane fragments restored by the child manager are dropped, since new instances are
        // built below for this view.
        if (manager.getFragments() != null) {
            // A single transaction removes every restored fragment; null entries in the list are
            // skipped.
            FragmentTransaction clear = manager.beginTransaction();
            for (Fragment restored : manager.getFragments()) {
                if (restored != null) {
                    clear.remove(restored);
                }
            }
            // Committed before any pane transaction, and transactions run in commit order, so the
            // removals take effect before the new instances are added.
            clear.commit();
        }

        // New instances are made each time the view is created; none is added yet, so the first
        // initLeftFragment call for each takes the add branch.
        mFragment1 = new LifeFragment();
        mFragment2 = new ArtistFragment();
        mFragment3 = new ClassicFragment();
        mFragment4 = new OriginalFragment();
        mFragment5 = new TimeFragment();

        // Created without arguments, so getArguments returns null inside them; OriginalFragmentR
        // and TimeFragmentR, for example, then load their lists over the network.
        mRFragment1 = new LifeFragmentR();
        mRFragment2 = new ArtistFragmentR();
        mRFragment3 = new ClassicFragmentR();
        mRFragment4 = new OriginalFragmentR();
        mRFragment5 = new TimeFragmentR();

        //设定初始字体大小
        initText();

        // 初始界面
        mTv_life.setOnClickListener(new View.OnClickListener() { // 点击第一个按钮生活

            @Override
            public void onClick(View v) {
                // First-stage handler: it leaves the vertical row and switches to the horizontal
                // bar for the rest of this view's life.
                mLayout_vertical.setVisibility(View.GONE);
                mLayout_hor.setVisibility(View.VISIBLE);

                // 显示左右界面
                layout_left.setVisibility(View.VISIBLE);
                layout_right.setVisibility(View.VISIBLE);

                // 设置显示在左侧的内容
                initLeftFragment(mFragment1);

                // 显示右侧
                initRightFragment(mRFragment1);

                // 设置文字变化
                layout_life.setClickable(false);
                // initText is not called here; its single call in onCreateView already left every
                // entry dimmed and clickable, so only this entry needs changing.
                layout_life.setAlpha(1.0f);
                mTv_firstm.setVisibility(View.VISIBLE);
                mTv_first.setVisibility(View.GONE);
            }
        });

        // Same steps as the life handler, for the artist category (mFragment2, mRFragment2 and the
        // second labels).
        mTv_artist.setOnClickListener(new View.OnClickListener() { // 点击第二个按钮音乐名家
            @Override
            public void onClick(View v) {
                mLayout_vertical.setVisibility(View.GONE);
                mLayout_hor.setVisibility(View.VISIBLE);

                // 显示左右界面
                layout_left.setVisibility(View.VISIBLE);
                layout_right.setVisibility(View.VISIBLE);

                // 设置显示在左侧的内容（音乐名家）
                initLeftFragment(mFragment2);

                // 显示右侧
                initRightFragment(mRFragment2);

                layout_artist.setClickable(false);
                layout_artist.setAlpha(1.0f);
                mTv_secondm.setVisibility(View.VISIBLE);
                mTv_second.setVisibility(View.GONE);
            }
        });

        // Same steps as the life handler, for the classic category (mFragment3, mRFragment3 and
        // the third labels).
        mTv_classical.setOnClickListener(new View.OnClickListener() { // 点击第三个按钮古典音乐
            @Override
            public void onClick(View v) {
                mLayout_vertical.setVisibility(View.GONE);
                mLayout_hor.setVisibility(View.VISIBLE);

                // 显示左右界面
                layout_left.setVisibility(View.VISIBLE);
                layout_right.setVisibility(View.VISIBLE);

                // 设置显示在左侧的内容（古典音乐）
                initLeftFragment(mFragment3);

                // 显示右侧
                initRightFragment(mRFragment3);

                layout_classic.setClickable(false);
                layout_classic.setAlpha(1.0f);
                mTv_thirdm.setVisibility(View.VISIBLE);
                mTv_third.setVisibility(View.GONE);
            }
        });

        // Same steps as the life handler, for the original category (mFragment4, mRFragment4 and
        // the fourth labels).
        mTv_original.setOnClickListener(new View.OnClickListener() { // 点击第四个按钮原创音乐
            @Override
            public void onClick(View v) {
                mLayout_vertical.setVisibility(View.GONE);
                mLayout_hor.setVisibility(View.VISIBLE);

                // 显示左右界面
                layout_left.setVisibility(View.VISIBLE);
                layout_right.setVisibility(View.VISIBLE);

                // 设置显示在左侧的内容（原创音乐）
                initLeftFragment(mFragment4);

                // 显示右侧
                initRightFragment(mRFragment4);

                layout_original.setClickable(false);
                layout_original.setAlpha(1.0f);
                mTv_fourthm.setVisibility(View.VISIBLE);
                mTv_fourth.setVisibility(View.GONE);
            }
        });

        // Same steps as the life handler, for the time category (mFragment5, mRFragment5 and the
        // fifth labels).
        mTv_time.setOnClickListener(new View.OnClickListener() { // 点击第五个按钮时间段
            @Override
            public void onClick(View v) {
                mLayout_vertical.setVisibility(View.GONE);
                mLayout_hor.setVisibility(View.VISIBLE);

                // 显示左右界面
                layout_left.setVisibility(View.VISIBLE);
                layout_right.setVisibility(View.VISIBLE);

                // 设置显示在左侧的内容（时间段）
                initLeftFragment(mFragment5);

                // 显示右侧
                initRightFragment(mRFragment5);
                layout_time.setClickable(false);
                layout_time.setAlpha(1.0f);
                mTv_fifthm.setVisibility(View.VISIBLE);
                mTv_fifth.setVisibility(View.GONE);
            }
        });

        // 横屏状态下
        // 生活
        layout_life.setOnClickListener(new View.OnClickListener() {

            // initText must run before the changes below, because it resets all five entries,
            // including the one selected before. Example: with artist selected, tapping life first
            // makes artist clickable at 0.62 with its plain label, and then makes life unclickable
            // at 1.0 with its alternate label.
            @Override
            public void onClick(View v) {
                // 初始化字体大小
                initText();
                // 设置文字变化
                layout_life.setClickable(false);
                // With clickable false, a second tap on the entry already selected does nothing,
                // so the same category's panes are not shown again.
                layout_life.setAlpha(1.0f);
                mTv_firstm.setVisibility(View.VISIBLE);
                mTv_first.setVisibility(View.GONE);

                // Both pane calls hide whatever each pane showed before and then record the new
                // fragment.
                initLeftFragment(mFragment1);

                // 显示右侧
                initRightFragment(mRFragment1);
            }
        });
        // 名家
        layout_artist.setOnClickListener(new View.OnClickListener() {

            // Same as the life entry, for artist.
            @Override
            public void onClick(View v) {
                // 初始化字体大小
                initText();
                // 设置文字变化
                layout_artist.setClickable(false);
                layout_artist.setAlpha(1.0f);
                mTv_secondm.setVisibility(View.VISIBLE);
                mTv_second.setVisibility(View.GONE);

                initLeftFragment(mFragment2);

                // 显示右侧
                initRightFragment(mRFragment2);
            }
        });
        // 经典
        layout_classic.setOnClickListener(new View.OnClickListener() {

            // Same as the life entry, for classic.
            @Override
            public void onClick(View v) {
                // 初始化字体大小
                initText();
                // 设置文字变化
                layout_classic.setClickable(false);
                layout_classic.setAlpha(1.0f);
                mTv_thirdm.setVisibility(View.VISIBLE);
                mTv_third.setVisibility(View.GONE);

                initLeftFragment(mFragment3);

                // 显示右侧
                initRightFragment(mRFragment3);
            }
        });
        // 原创
        layout_original.setOnClickListener(new View.OnClickListener() {

            // Same as the life entry, for original.
            @Override
            public void onClick(View v) {
                // 初始化字体大小
                initText();
                // 设置文字变化
                layout_original.setClickable(false);
                layout_original.setAlpha(1.0f);
                mTv_fourthm.setVisibility(View.VISIBLE);
                mTv_fourth.setVisibility(View.GONE);

                initLeftFragment(mFragment4);

                // 显示右侧
                initRightFragment(mRFragment4);
            }
        });
        // 时间
        layout_time.setOnClickListener(new View.OnClickListener() {

            // Same as the life entry, for time.
            @Override
            public void onClick(View v) {
                // 初始化字体大小
                initText();
                // 设置文字变化
                layout_time.setClickable(false);
                layout_time.setAlpha(1.0f);
                mTv_fifthm.setVisibility(View.VISIBLE);
                mTv_fifth.setVisibility(View.GONE);

                initLeftFragment(mFragment5);

                // 显示右侧
                initRightFragment(mRFragment5);
            }
        });
        // The listeners read the mRFragment fields when clicked, not copies taken here, so an
        // instance put in by replaceRightFragment is the one later clicks show.
        return view;
    }

    // 显示右侧的fragment
    protected void initRightFragment(Fragment fragment) {
        // Null input is ignored and leaves rightCurrentFragment unchanged.
        if (fragment != null) {
            // Show or add, then hide the previous fragment, all in one transaction, so the pane
            // switches in a single step.
            FragmentTransaction transaction = manager.beginTransaction();
            // 判断fragment是否已经添加
            if (fragment.isAdded()) {
                // 已经添加，显示
                transaction.show(fragment);
            } else {
                // 没有添加，添加
                transaction.add(R.id.layout_ml_right, fragment);
            }
            // 判断是否显示过，如果显示过，隐藏
            if (rightCurrentFragment != null) {
                // The old fragment is hidden, not removed, so it stays added and a later call
                // takes the show branch for it.
                transaction.hide(rightCurrentFragment);
            }
            transaction.commit();
            // Example: choosing life and then artist first adds mRFragment1, then adds mRFragment2
            // and hides mRFragment1; going back to life shows mRFragment1 and hides mRFragment2.
            rightCurrentFragment = fragment;
        }
    }

    // 左侧分组点击：换上该分类新的右侧fragment，同一分类在右侧只保留一个
    void replaceRightFragment(Fragment fragment) {
        // The current right fragment is removed rather than hidden, so the old instance is dropped
        // instead of kept beside the new one.
        manager.beginTransaction().remove(rightCurrentFragment).commit();
        // Cleared so that the initRightFragment call below does not try to hide the fragment just
        // removed.
        rightCurrentFragment = null;
        // The new instance replaces the stored field of its type; an ArtistFragmentR, for example,
        // becomes mRFragment2, so the next artist click shows it. A fragment of any other type is
        // still shown, but it is kept only in rightCurrentFragment.
        if (fragment instanceof LifeFragmentR) mRFragment1 = (LifeFragmentR) fragment;
        else if (fragment instanceof ArtistFragmentR) mRFragment2 = (ArtistFragmentR) fragment;
        else if (fragment instanceof ClassicFragmentR) mRFragment3 = (ClassicFragmentR) fragment;
        else if (fragment instanceof OriginalFragmentR) mRFragment4 = (OriginalFragmentR) fragment;
        else if (fragment instanceof TimeFragmentR) mRFragment5 = (TimeFragmentR) fragment;
        // Takes the add branch unless this instance is already added.
        initRightFragment(fragment);
    }

    // 显示左侧fragment
    protected void initLeftFragment(Fragment fragment) {
        // Mirrors initRightFragment for the left pane, using leftCurrentFragment and the container
        // layout_ml_left.
        if (fragment != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            // 判断fragment是否已经添加
            if (fragment.isAdded()) {
                // 已经添加，显示
                transaction.show(fragment);
            } else {
                // 没有添加，添加
                transaction.add(R.id.layout_ml_left, fragment);
            }
            // 判断是否显示过，如果显示过，隐藏
            if (leftCurrentFragment != null) {
                transaction.hide(leftCurrentFragment);
            }
            transaction.commit();
            leftCurrentFragment = fragment;
        }
    }

    // 设定字体大小
    private void initText() {
        // 设置可以点击
        layout_life.setClickable(true);
        // Every bar click starts with this reset: all five entries become clickable, dimmed and
        // plain-labelled, and the caller then highlights one.
        layout_artist.setClickable(true);
        layout_classic.setClickable(true);
        layout_original.setClickable(true);
        layout_time.setClickable(true);
        //设定亮度
        layout_life.setAlpha(0.62f);
        // 0.62 is the alpha for unselected entries; the handler raises the chosen entry to 1.0.
        layout_artist.setAlpha(0.62f);
        layout_classic.setAlpha(0.62f);
        layout_original.setAlpha(0.62f);
        layout_time.setAlpha(0.62f);
        // 显示小字体
        mTv_first.setVisibility(View.VISIBLE);
        mTv_second.setVisibility(View.VISIBLE);
        mTv_third.setVisibility(View.VISIBLE);
        mTv_fourth.setVisibility(View.VISIBLE);
        mTv_fifth.setVisibility(View.VISIBLE);
        // 隐藏大字体
        mTv_firstm.setVisibility(View.GONE);
        mTv_secondm.setVisibility(View.GONE);
        mTv_thirdm.setVisibility(View.GONE);
        mTv_fourthm.setVisibility(View.GONE);
        mTv_fifthm.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with StatService.onResume below, so the stats library is told when this page is
        // left and when it is shown again.
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
