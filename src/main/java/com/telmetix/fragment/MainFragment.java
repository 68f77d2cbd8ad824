/*
 * Main FM screen with two tabs, recommend and classify, that share one container, plus title
 * buttons that open the user and settings screens. setTabSelection adds each tab fragment the
 * first time it is chosen and afterwards only hides or shows the existing instances, so each tab
 * keeps its state. The isRecommend and isClassify flags are true only when that tab is not the one
 * showing, so tapping the current tab does nothing. addTransition opens UserFragment or
 * SettingFragment through FragmentTransactionExtended when the back stack is empty and pops the
 * stack otherwise.
 */
package com.telmetix.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.telmetix.R;
import com.telmetix.widget.FragmentTransactionExtended;
import com.umeng.analytics.MobclickAgent;

public class MainFragment extends BaseFragment implements View.OnClickListener {

	private View mParent;
	private Activity mActivity;
	
	private  ImageButton main_title_user, main_title_setting;
	private  ImageButton main_button_rl_recommend;
	private  ImageButton main_button_rl_classify;
	private  ImageView main_button_iv_recommend;
	private  ImageView main_button_iv_classify;
	
	private ClassifyFragment classifyFragment;
	private RecommendFragmentObsolete recommendFragment;
	/**
	 * Set to this fragment in onActivityCreated and passed as the current fragment to
	 * FragmentTransactionExtended.
	 */
	private MainFragment mMainFragment;

	/**
	 * Start values match the recommend tab being shown, which setUpView selects through
	 * setTabSelection(0).
	 */
	private boolean isRecommend =false;
	private boolean isClassify=true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_main_fm, container, false);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		mParent = getView();
		mActivity = getActivity();
		mMainFragment= this;
		
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void findViewId() {
		
		main_title_user = (ImageButton) mParent.findViewById(R.id.main_title_user);
		main_title_setting = (ImageButton) mParent.findViewById(R.id.main_title_setting);

		main_button_iv_recommend = (ImageView) mParent.findViewById(R.id.main_button_iv_recommend);
		main_button_iv_classify = (ImageView) mParent.findViewById(R.id.main_button_iv_classify);

		main_button_rl_classify = (ImageButton) mParent.findViewById(R.id.main_button_rl_classify);
		main_button_rl_recommend = (ImageButton) mParent.findViewById(R.id.main_button_rl_recommend);
	}

	@Override
	protected void setUpView() {

		
		main_button_iv_recommend.setBackgroundResource(R.drawable.main_pic_up_tiao);
		main_button_iv_classify.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		setTabSelection(0);
	}

	@Override
	protected void setListener() {
		
		main_title_user.setOnClickListener(this);
		main_title_setting.setOnClickListener(this);
		
		main_button_rl_recommend.setOnClickListener(this);
		main_button_rl_classify.setOnClickListener(this);
	}

	@Override
	protected void Loading() {
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_title_user:
			
			addTransition(0);
			
			break;
		case R.id.main_title_setting:
	
			addTransition(1);
			
			break;
		case R.id.main_button_rl_recommend:
			// isRecommend is true only while classify is showing, so a tap on the already active
			// recommend tab is ignored.
			if (isRecommend) {
				setTabSelection(0);
			}
			break;
			
		case R.id.main_button_rl_classify:
			if (isClassify) {
				setTabSelection(1);
			}
			break;
		}
	}
	
	
	
	/*
	 * 普通的transaction
	 */
	private void addTransition(int index) {
		
		//回退栈没有其他fragment的显示
		if (getFragmentManager().getBackStackEntryCount()==0) {
			
			FragmentManager fm = getFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			Fragment mFragment = null;
			// Only indexes 0 and 1 choose a fragment; the same index also selects the animation in
			// the extended transaction's addTransition.
			switch (index) {
			case 0:
				mFragment = new UserFragment();
				break;
			case 1:
				mFragment = new SettingFragment();
				break;
			}
			
			FragmentTransactionExtended fragmentTransactionExtended = new FragmentTransactionExtended(
					mActivity, fragmentTransaction,mMainFragment,mFragment,
					R.id.fragment_place);
			fragmentTransactionExtended.addTransition(index);
			fragmentTransactionExtended.commit();
		}else{
			
			getFragmentManager().popBackStack();
		}
	}

	private void setTabSelection(int index) {
		
		// One transaction hides the other tab and adds or shows the chosen one, and it is
		// committed once at the end.
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
        switch (index) {
        case 0:
        	
        	main_button_iv_recommend.setBackgroundResource(R.drawable.main_pic_up_tiao);
    		main_button_iv_classify.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    		
    		isRecommend = false;
    		isClassify = true;
    		if (classifyFragment != null){
    			
    			transaction.hide(classifyFragment);
			}
            // On first selection the fragment is added to main_content_classify; later selections
            // only show it, so it is not created again.
            if (recommendFragment == null) {
            	recommendFragment = new RecommendFragmentObsolete();
                transaction.add(R.id.main_content_classify, recommendFragment);
            } else {
                transaction.show(recommendFragment);
            }
            break;
        case 1:
        	// The flags flip here so that only the recommend button can switch away from the
        	// classify tab.
        	isRecommend=true;
        	isClassify = false;
        	main_button_iv_classify.setBackgroundResource(R.drawable.main_pic_up_tiao);
    		main_button_iv_recommend.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        	if (recommendFragment!=null) {
				
        		transaction.hide(recommendFragment);
			}
            if (classifyFragment == null) {
            	classifyFragment =  new ClassifyFragment();
                transaction.add(R.id.main_content_classify, classifyFragment);
            } else {
                transaction.show(classifyFragment);
            }
        	break;
		}
        // Both tab cases end here; an index other than 0 or 1 commits an empty transaction.
        transaction.commit();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("主页");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("主页");
	}
}
