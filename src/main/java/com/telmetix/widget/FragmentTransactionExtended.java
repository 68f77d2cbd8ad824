/*
 * Wraps a caller-supplied FragmentTransaction to show a second fragment in a container above a
 * first one with a horizontal slide, then commits it onto the back stack. addTransition configures
 * the shared transaction and must come before commit, which ends it.
 */
package com.telmetix.widget;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;

import com.telmetix.R;

public class FragmentTransactionExtended {

    private Context mContext;
    private FragmentTransaction mFragmentTransaction;
    private Fragment mFirstFragment;
    private Fragment mSecondFragment;
    private int mContainerID;

    private int mTransitionType;

    public static final int SCALEX = 0;
    public static final int SCALEY = 1;
    public static final int SCALEXY = 2;
    public static final int FADE = 3;
    public static final int FLIP_HORIZONTAL = 4;
    public static final int FLIP_VERTICAL = 5;
    public static final int SLIDE_VERTICAL = 6;
    public static final int SLIDE_HORIZONTAL = 7;

    public FragmentTransactionExtended(Context context, FragmentTransaction fragmentTransaction, Fragment firstFragment, Fragment secondFragment, int containerID) {
        this.mFragmentTransaction = fragmentTransaction;
        this.mContext = context;
        this.mFirstFragment = firstFragment;
        this.mSecondFragment = secondFragment;
        this.mContainerID = containerID;
    }

    public void addTransition(int transitionType) {

        // Only 0 and 1 pick an animation, 0 the left slide and 1 the right; any other value,
        // including FADE, adds the fragment without a custom animation.
        switch (transitionType) {

            case 0:
                transitionSlideHorizontalLeft();
                break;

            case 1:
                transitionSlideHorizontalRight();
                break;
        }
        // The first fragment is hidden, not removed, so it keeps its view and state and shows
        // again when the back stack pops this transaction.
        if (mFirstFragment != null) {
            mFragmentTransaction.hide(mFirstFragment);
        }
        mFragmentTransaction.add(mContainerID, mSecondFragment);

    }

    private void transitionSlideHorizontalRight() {
        // The arguments are enter, exit, pop enter and pop exit, so popping plays the mirror of
        // the forward slide.
        mFragmentTransaction.setCustomAnimations(R.animator.slide_fragment_horizontal_right_in,
                R.animator.slide_fragment_horizontal_left_out,
                R.animator.slide_fragment_horizontal_left_in,
                R.animator.slide_fragment_horizontal_right_out);
    }
    
    private void transitionSlideHorizontalLeft() {
        mFragmentTransaction.setCustomAnimations(R.animator.slide_fragment_horizontal_left_in,
                R.animator.slide_fragment_horizontal_right_out,
                R.animator.slide_fragment_horizontal_right_in,
                R.animator.slide_fragment_horizontal_left_out);
    }
    
    public void commit() {
        // Recording the transaction lets Back undo both the add and the hide; a transaction can be
        // committed only once.
        this.mFragmentTransaction.addToBackStack(null);
        this.mFragmentTransaction.commit();
    }

}
