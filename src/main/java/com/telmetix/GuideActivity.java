/*
 * Runs the first-launch guide: three full-screen images in a ViewPager, each with an indicator
 * dot, plus login buttons. Paging keeps exactly one dot disabled to mark the current page, and
 * tapping a dot jumps to its page. Dragging on the last page without the pager settling leaves the
 * guide for RecommendActivity. The own-account button opens KukeLogin above RecommendActivity. The
 * three social buttons start a ShareSDK user request with this activity as listener; on success
 * onComplete stores the user's name, icon and id in the "normal" preferences and moves on.
 */
package com.telmetix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.telmetix.adapter.MyWelcomeAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Guidance page
 */
public class GuideActivity extends Activity implements View.OnClickListener,PlatformActionListener{

	/**
	 * Page views built by initBall, one per entry in data, in the same order; it must be filled
	 * before the adapter is created from it.
	 */
	private List<View> list;
	private ImageView iv1,iv2,iv3,iv_kuke,iv_weixin,iv_sina,iv_qq;
	private ViewPager vp_welcome;
	/**
	 * Indicator dots in page order, so index i in balls belongs to page i; the disabled one marks
	 * the shown page.
	 */
	private ImageView[] balls;
	private int data[] = new int[]{R.drawable.lead_bg1,R.drawable.lead_bg2,
			R.drawable.lead_bg3};//Guide page images
	private boolean flag = false;//Sliding flag,false while dragging,true while settling
	/**
	 * Preferences file and its editor, opened in onCreate; only onComplete writes through them.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// Must run before any ShareSDK.getPlatform call made by the login methods.
		ShareSDK.initSDK(this);//initialization ShareSDK
		//Open the preferences file
		sp = getSharedPreferences("normal", MODE_PRIVATE);
		//Editor for the preferences
		edit = sp.edit();
		initView();
	}
	/**
	 * Initialize the layout and set up the adapter,And set listeners
	 */
	private void initView() {
		vp_welcome = (ViewPager) findViewById(R.id.vp_welcome);
		iv1 = (ImageView) findViewById(R.id.iv_scollball1);
		iv2 = (ImageView) findViewById(R.id.iv_scollball2);
		iv3 = (ImageView) findViewById(R.id.iv_scollball3);
		iv_kuke = (ImageView) findViewById(R.id.iv_kuke);
		iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
		iv_sina = (ImageView) findViewById(R.id.iv_sina);
		iv_qq = (ImageView) findViewById(R.id.iv_qq);
		iv_kuke.setOnClickListener(this);
		iv_weixin.setOnClickListener(this);
		iv_sina.setOnClickListener(this);
		iv_qq.setOnClickListener(this);
		// Must come after the findViewById calls, because initBall puts iv1..iv3 into balls, and
		// before the adapter is built, because it fills list.
		initBall();
		MyWelcomeAdapter adapter = new MyWelcomeAdapter(list);
		vp_welcome.setAdapter(adapter);
		vp_welcome.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				//Dynamic node control
				for(int i=0;i<3;i++)
					balls[i].setEnabled(true);
				// arg0 is the new page index, 0 to 2, matching balls; every dot is enabled first,
				// so only the selected one ends up disabled.
				balls[arg0].setEnabled(false);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:
					// A swipe that lands on the last page passes through SETTLING and sets flag,
					// so it does not leave. A drag made while already on the last page cannot move
					// further and goes straight from DRAGGING to IDLE with flag still false, so
					// that drag starts RecommendActivity.
					if(vp_welcome.getCurrentItem() == vp_welcome.getAdapter().getCount()-1&&!flag){
						Intent intent = new Intent(GuideActivity.this,RecommendActivity.class);
						startActivity(intent);
						// Setting flag keeps a further IDLE event from starting a second
						// RecommendActivity before finish() takes effect.
						flag = true;
						finish();
					}
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					flag = false;
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					flag = true;
					break;
				default:
					break;
				}
			}
		});	
	}
	
	/**
	 * Style the node
	 */
	private void initBall(){
		list = new ArrayList<View>();
		balls = new ImageView[]{iv1,iv2,iv3};
		for(int i=0;i<3;i++){
			ImageView iv = new ImageView(this);
			iv.setImageResource(data[i]);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			list.add(iv);
			balls[i].setEnabled(true);
			// The tag holds the dot's page index, which the click listener below reads back and
			// casts to Integer.
			balls[i].setTag(i);
			balls[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					vp_welcome.setCurrentItem((Integer) v.getTag());
				}
			});
		}
		// The pager starts on page 0, so that dot starts disabled.
		balls[0].setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		//Kuke account login
		case R.id.iv_kuke:
			intent = new Intent(GuideActivity.this,KukeLogin.class);
			// The home screen starts beneath the login, so closing the login lands on it.
			startActivities(new Intent[]{new Intent(GuideActivity.this,RecommendActivity.class),intent});
			finish();
			break;
		//Wechat authorization
		case R.id.iv_weixin:
		    WechatLogin();
			break;
		//QQ authorization
		case R.id.iv_qq:
			QQLogin();
			break;
		//Sina Weibo authorization
		case R.id.iv_sina:
		    SinaLogin();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Methods:Wechat authorization
	 */
	private void WechatLogin(){
		Toast.makeText(this, "\u6b63\u5728\u6388\u6743\u5fae\u4fe1\u767b\u5f55,\u8bf7\u7a0d\u5019...", Toast.LENGTH_SHORT).show();
		// showUser(null) asks the platform for the authorized user's data; the outcome comes back
		// through onComplete, onCancel or onError on this activity.
		Platform plat = ShareSDK.getPlatform(this, Wechat.NAME);
		plat.SSOSetting(true);
		//Listener reports whether it succeeded
		plat.setPlatformActionListener(this);
		//Get account information
		plat.showUser(null);  //Result arrives through the listener callbacks
	}
	
	/**
	 * QQ Login methods
	 */
	private void QQLogin(){
		Toast.makeText(this, "\u6b63\u5728\u6388\u6743QQ\u767b\u5f55,\u8bf7\u7a0d\u5019...", Toast.LENGTH_SHORT).show();
		Platform plat= ShareSDK.getPlatform(this, QQ.NAME);
		plat.SSOSetting(false);
		plat.setPlatformActionListener(this);
		//Get account information
		plat.showUser(null);
	}	
	
	/**
	 * Sina Weibo login methods
	 */
	private void SinaLogin(){
		Toast.makeText(this, "\u6b63\u5728\u6388\u6743\u65b0\u6d6a\u5fae\u535a\u767b\u5f55,\u8bf7\u7a0d\u5019...", Toast.LENGTH_SHORT).show();
		Platform plat = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		plat.SSOSetting(false);
		plat.setPlatformActionListener(this);
		plat.showUser(null);
	}	
		
	@Override
	public void onCancel(Platform platform, int action) {
		//Only report cancellation for action 8
		if(action == 8)
			Toast.makeText(this, "\u6388\u6743\u64cd\u4f5c\u5df2\u53d6\u6d88", Toast.LENGTH_SHORT).show();
	}

	/**
	 * The action and res arguments are ignored; user data is read from the platform's PlatformDb
	 * instead. commit() writes the preferences synchronously, so the four values are stored before
	 * RecommendActivity starts.
	 */
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		//Read the user's login information from the platform
		PlatformDb db = platform.getDb();
		String uName = db.getUserName();
		String uPhoto = db.getUserIcon();
		String uId = db.getUserId();
		//Save the information to the preferences
		edit.putString("launchIcon", uPhoto);
		edit.putString("launchName", uName);
		edit.putString("launchId", uId);
		edit.putBoolean("isLogin", true);
		edit.commit();
		Intent intent = new Intent(GuideActivity.this, RecommendActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onError(Platform platform, int action, Throwable arg2) {
		//Only report errors for action 8
		if(action==8){
			Toast.makeText(this, "\u6388\u6743\u64cd\u4f5c\u5931\u8d25", Toast.LENGTH_SHORT).show();
		}
	}
	   
	/**
	 * Paired with the onResume call so the analytics library can time each visit to this screen.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	
}
