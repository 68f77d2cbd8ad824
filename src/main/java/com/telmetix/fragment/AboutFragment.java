/*
 * Shows the about screen: it inflates its layout, then uses the base class's setup hooks to set
 * the title text and make the back button pop the back stack. It also reports page start and end
 * to the analytics agent on resume and pause.
 */
package com.telmetix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.telmetix.R;
import com.telmetix.widget.GradientTextView;
import com.umeng.analytics.MobclickAgent;

public class AboutFragment extends BaseFragment implements View.OnClickListener{
    
	private View mParent;
	private ImageButton item_title_back;
	private GradientTextView item_title_message;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting_about, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// mParent has to be set before super.onActivityCreated, because the base class calls
		// findViewId from there and findViewId reads mParent.
		mParent = getView();
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	protected void findViewId() {
		item_title_back = (ImageButton) mParent.findViewById(R.id.item_title_back);
		item_title_message = (GradientTextView) mParent.findViewById(R.id.item_title_message);
	}

	@Override
	protected void setUpView() {
		item_title_message.setText(getString(R.string.about_tingting));
	}
	
	@Override
	protected void setListener() {
		item_title_back.setOnClickListener(this);
	}
    
	@Override
	protected void Loading() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_title_back:
			// Pops the top back-stack entry, leaving this screen.
			getFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("关于对眼猫FM");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Ends the page timing under the same name given to onPageStart, so each start has a
		// matching end.
		MobclickAgent.onPageEnd("关于对眼猫FM");
	}
	
}
