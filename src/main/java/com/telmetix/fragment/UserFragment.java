/*
 * Shows the user center: login state, avatar, and entries for collected FM, collected songs and
 * postcards. setUpView and onResume both call info, which shows nickname and avatar when signed in
 * or the login prompt otherwise. Taps from signed-in users swap a collection fragment into
 * R.id.fragment_place through addTransition, while signed-out users are sent to the login
 * activity. Logout resets the view and the two collection sync flags at once, and clears the
 * stored user when the server call returns.
 */
package com.telmetix.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telmetix.R;
import com.telmetix.URLConstant;
import com.telmetix.activity.KukeLoginActivity;
import com.telmetix.activity.cat.MakePostCardActivity;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.ResultInfo;
import com.telmetix.data.User;
import com.telmetix.util.CommonUtils;
import com.telmetix.widget.CircularImageView;
import com.telmetix.widget.FragmentTransactionExtended;
import com.telmetix.widget.GradientTextView;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户中心页面
 * 
 */
public class UserFragment extends BaseFragment implements View.OnClickListener {
	
	private Activity mActivity;
	private View mParent;
	
	private ImageButton item_title_back;
	private GradientTextView item_title_message;
	private Button user_quit_user;
	private TextView user_tv_login, userNameText, user_make_postcard;
	private CircularImageView userImg;
	private RelativeLayout user_rl_postcard, user_rl_heart,
	user_rl_fm,user_rl_record;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user,
				container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle paramBundle)
	{
		mParent = getView();
		mActivity=getActivity();
		super.onActivityCreated(paramBundle);
	}
	
	@Override
	protected void findViewId() {
		item_title_back = (ImageButton) mParent
				.findViewById(R.id.item_title_back);
		item_title_message = (GradientTextView) mParent
				.findViewById(R.id.item_title_message);
		user_quit_user = (Button) mParent.findViewById(R.id.user_quit_user);
		user_tv_login = (TextView) mParent.findViewById(R.id.user_tv_login);
		user_make_postcard = (TextView) mParent
				.findViewById(R.id.user_make_postcard);
		userNameText = (TextView) mParent.findViewById(R.id.user_tv_name);
		userImg = (CircularImageView) mParent
				.findViewById(R.id.user_iv_personal);
		
		user_rl_postcard=(RelativeLayout) mParent
				.findViewById(R.id.user_rl_postcard);
		user_rl_heart=(RelativeLayout) mParent
				.findViewById(R.id.user_rl_heart);
		user_rl_fm=(RelativeLayout) mParent
				.findViewById(R.id.user_rl_fm);
		user_rl_record=(RelativeLayout) mParent
				.findViewById(R.id.user_rl_record);
	}

	@Override
	protected void setUpView() {
		item_title_message
		.setText(getString(R.string.user_title_message));
		// The record row is hidden here, though setListener still gives it a click handler that
		// opens MakePostCardActivity.
		user_rl_record.setVisibility(View.GONE);
		info();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("用户中心页面");
		// Called again on resume so the view matches a login or logout done on another screen.
		info();
	}
	
	
	private void info() {
		//设置统计
		StatService.onEvent(mActivity,
				"Setting", "androidmarket", 1);
		if (CommonUtils.checkLogin()) {
			User user = CommonUtils.getUserInfo();
			// The signed-in layout is shown only when a nickname exists; if it is empty, the
			// visibility of the login prompt, name and logout button is left as it was.
			if (user != null && !TextUtils.isEmpty(user.getUnickname())) {
				user_tv_login.setVisibility(View.GONE);
				userNameText.setVisibility(View.VISIBLE);
				user_quit_user.setVisibility(View.VISIBLE);
				userNameText.setText(user.getUnickname());
				user_quit_user.setText("注销账号");
			}
			// A photo value starting with http is used as a full URL; any other value is appended
			// to URLConstant.IMAGEBASE, so "u/1.jpg" becomes IMAGEBASE + "u/1.jpg". If loadImage
			// returns null, the default image is shown.
			if (user != null && !TextUtils.isEmpty(user.getUphoto()) && user.getUphoto().startsWith("http")) {
				Bitmap bitmap = application.getImageLoader().loadImage(userImg, user.getUphoto(),1);
				if (bitmap != null) {
					userImg.setImageBitmap(bitmap);
				} else {
					userImg.setImageResource(R.drawable.user_default_img);
				}
			}else if(user != null && !TextUtils.isEmpty(user.getUphoto()) && !user.getUphoto().startsWith("http")){
				String photoUrl = URLConstant.IMAGEBASE + user.getUphoto();
				Bitmap bitmap = application.getImageLoader().loadImage(userImg, photoUrl,1);
				if (bitmap != null) {
					userImg.setImageBitmap(bitmap);
				} else {
					userImg.setImageResource(R.drawable.user_default_img);
				}
			}
		} else {
			// Signed out: login prompt shown, name and logout button hidden, avatar reset.
			user_tv_login.setVisibility(View.VISIBLE);
			userImg.setImageResource(R.drawable.user_default_img);
			userNameText.setText("");
			userNameText.setVisibility(View.GONE);
			user_quit_user.setVisibility(View.GONE);
		}
	}
	@Override
	protected void setListener() {
		item_title_back.setOnClickListener(this);
		user_make_postcard.setOnClickListener(this);
		user_tv_login.setOnClickListener(this);
		user_quit_user.setOnClickListener(this);
		user_rl_record.setOnClickListener(this);
		user_rl_fm.setOnClickListener(this);
		user_rl_heart.setOnClickListener(this);
		user_rl_postcard.setOnClickListener(this);
	}
	
	@Override
	protected void Loading() {
		
	}
	

	/**
	 * 注销用户.
	 */
	private void logout() {
		// Clearing getCollectMusicListFlag makes the next collected-songs visit fetch from the
		// server instead of reading the local database.
		application.getCollectedFMListFlag = false;
		application.getCollectMusicListFlag = false;
		// The view switches to the signed-out state before the request completes.
		user_tv_login.setVisibility(View.VISIBLE);
		userImg.setImageResource(R.drawable.user_default_img);
		userNameText.setVisibility(View.GONE);
		user_quit_user.setVisibility(View.GONE);
		KukeManager.logout(mActivity, null, new KukeLoaderManager.MyAsyncLoaderCallBack() {

			@Override
			public void refereshView(ResultInfo object) {
				// The user is cleared only now, after the request has sent the ssoid as its ticket.
				CommonUtils.clearUserInfo();
				// On a null result the stored user has already been cleared.
				if (object == null)
					return;
				if (object.isSuccess()) {

				}
			}

		});
	}
	
	@Override
	public void onClick(View v) {
		// Only branches that set flag launch intent; animId defaults to a left slide, and login
		// screens use slide_below_in.
		boolean flag = false;
		int animId = R.anim.slide_left_in;
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.item_title_back:
			getFragmentManager().popBackStack();
			break;
		case R.id.user_tv_login:
			//未登录时点击直接启动登录界面
			StatService.onEvent(mActivity, "UserImg", "androidmarket", 1);
			// When already signed in, tapping the login text does nothing.
			if (CommonUtils.checkLogin()) {

			} else {
				flag = true;
				intent.setClass(mActivity, KukeLoginActivity.class);
				animId = R.anim.slide_below_in;
			}
			break;
		case R.id.user_make_postcard:
			//点击明信片制作界面
			flag = true;
			if (CommonUtils.checkLogin()) {
				intent.setClass(mActivity, MakePostCardActivity.class);
			} else {
				intent.setClass(mActivity, KukeLoginActivity.class);
			}
			animId = R.anim.slide_below_in;
			break;
		case R.id.user_rl_postcard:
			if (CommonUtils.checkLogin()) {
				// addTransition indexes: 0 collected FM, 1 collected songs, 2 postcards.
				addTransition(2);
			} else {
				flag = true;
				intent.setClass(mActivity, KukeLoginActivity.class);
				animId = R.anim.slide_below_in;
			}
			break;
		case R.id.user_rl_heart:
			if (CommonUtils.checkLogin()) {
				addTransition(1);
			} else {
				flag = true;
				intent.setClass(mActivity, KukeLoginActivity.class);
				animId = R.anim.slide_below_in;
			}
			break;
		case R.id.user_rl_fm:
			if (CommonUtils.checkLogin()) {
				addTransition(0);
			} else {
				flag = true;
				intent.setClass(mActivity, KukeLoginActivity.class);
				animId = R.anim.slide_below_in;
			}
			break;
		case R.id.user_rl_record:
			//点击明信片制作界面
			flag = true;
			if (CommonUtils.checkLogin()) {
				intent.setClass(mActivity, MakePostCardActivity.class);
			} else {
				intent.setClass(mActivity, KukeLoginActivity.class);
			}
			animId = R.anim.slide_below_in;
			break;
		case R.id.user_quit_user:
			//点击注销按钮，用户注销登录退出
			StatService.onEvent(mActivity, "Logout",
					"androidmarket", 1);
			// Logout runs only when a user is signed in.
			if (CommonUtils.checkLogin()) {
				logout();
			}
			break;
		default:
			break;
		}
		if (flag) {
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(animId, R.anim.alpha_out);
		}
	}
	
	/**
	 * 主体部分替换加入动画
	 */
	private void addTransition(int flag) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		Fragment mFragment=null;
		switch (flag) {
		case 0:
			mFragment=new UserCollectedFmFragment();
			break;
		case 1:
			mFragment=new UserCollectedMusicFragment();
			break;
		case 2:
			mFragment=new PostCardFragment();
			break;
		default:
			break;
		}
		// The wrapper is given the transaction, this fragment as the current one, the new fragment
		// and the target container R.id.fragment_place; it is committed with transition style 1.
		FragmentTransactionExtended fragmentTransactionExtended=new FragmentTransactionExtended(mActivity, fragmentTransaction,this , mFragment, R.id.fragment_place);
		fragmentTransactionExtended.addTransition(1);
		fragmentTransactionExtended.commit();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("用户中心页面");
	}


}
