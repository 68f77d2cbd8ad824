/*
 * A settings screen that loads a wifi-only toggle, a sleep-timer slider with a countdown label,
 * sharing to QQ, WeChat and Sina Weibo, an update check with APK download, and an exit action.
 * After the activity is created, the base-class hooks find the views, fill them in and attach
 * listeners; onClick then sends each tap to a share, navigation, update or quit path. The sleep
 * timer keeps its state in the application fields current_progress, time_position and
 * current_timer, plus the time recorded in PrenatalSpTime, so the countdown survives leaving and
 * re-entering the screen. When the countdown ends, it broadcasts a stop-playback action.
 */
package com.telmetix.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.telmetix.ImageLoader;
import com.telmetix.TelmeTixApplication;
import com.telmetix.MainFragmentActivity;
import com.telmetix.R;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.ResultInfo;
import com.telmetix.javabeans.UpdateInfo;
import com.telmetix.download.DownloadAPKTask;
import com.telmetix.service.KKBroadcastReceiver;
import com.telmetix.util.CommonUtils;
import com.telmetix.util.CustomLog;
import com.telmetix.util.CustomToast;
import com.telmetix.util.DialogUtils;
import com.telmetix.util.ImageUtil;
import com.telmetix.util.NetWorkUtil;
import com.telmetix.util.WeixinShareUtil;
import com.telmetix.widget.CloseTimeWidget;
import com.telmetix.widget.FragmentTransactionExtended;
import com.telmetix.widget.GradientRedTextView;
import com.telmetix.widget.GradientTextView;
import com.telmetix.widget.KKSwitchButton;
import com.telmetix.widget.PrenatalSpTime;
import com.telmetix.util.StringUtil;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;

public class SettingFragment extends BaseFragment implements View.OnClickListener, IWeiboHandler.Response, IWXAPIEventHandler{

	public String logo; 
	private CloseTimeWidget mCloseTimeWidget;
	private KKSwitchButton mKKSwitchButton;
	private ImageButton item_title_back;
	private GradientTextView item_title_message;
	private GradientRedTextView setting_set_stop_time_text;
	private RelativeLayout setting_feedback_layout,setting_about_app_layout,
		setting_recommend_app_layout,setting_clear_layout,setting_check_update_layout;
	private Button setting_quit_app;
	private Activity mActivity;
	private View mParent;
	/**
	 * The single live countdown; every path that starts a new Timer cancels the old one first, so
	 * two countdowns never update the label at once.
	 */
	private Timer mc;
	private PrenatalSpTime pst;
	private SettingFragment msettingFragment;
	private String url="";
	/**
	 * lastV holds the result of comparing the server version with the installed one, and currentV
	 * is the threshold it is checked against; compjudge treats lastV > currentV as "a newer
	 * version exists".
	 */
	private int lastV,currentV;
	private ProgressDialog prgdialog;
	private String urgencyUrl="";
	private UpdateInfo updateInfo;
	private ImageLoader imageLoader;
	//微博
	/** 微博分享的接口实例 */
	private IWeiboShareAPI weiboShareAPI;
	//微信
	private IWXAPI weixinAPI;
	//QQ分享
	private Tencent tencent;
	//微信好友或朋友圈
	private int weixinShareType;
	
	/**
	 * Share content filled in by share() just before a platform is chosen; the QQ, Weibo and
	 * WeChat builders all read these fields rather than taking arguments.
	 */
	private String shareTitle,shareMessage,wapAddress;
	/**
	 * The list position chosen in the share dialog: 0 is QQ, 1 is a WeChat chat, 2 is WeChat
	 * Moments and 3 is Weibo; any other value shares nothing.
	 */
	private int shareType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v= inflater.inflate(R.layout.fragment_setting, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The hooks below read mParent, pst and times, so these are assigned before the superclass
		// call, in case it runs those hooks during this call.
		mParent=getView();
		mActivity=getActivity();
		msettingFragment=this;
		pst=PrenatalSpTime.getInstance(mActivity);
		times=getResources().getStringArray(R.array.time_senconds);

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void findViewId() {
		mKKSwitchButton=(KKSwitchButton) mParent.findViewById(R.id.setting_only_use_wifi_btn);
		item_title_back=(ImageButton)mParent.findViewById(R.id.item_title_back); 
		item_title_message=(GradientTextView)mParent.findViewById(R.id.item_title_message);
		setting_set_stop_time_text=(GradientRedTextView)mParent.findViewById(R.id.setting_set_stop_time_text);
		setting_feedback_layout=(RelativeLayout)mParent.findViewById(R.id.setting_feedback_layout);
		setting_about_app_layout=(RelativeLayout)mParent.findViewById(R.id.setting_about_app_layout);
		setting_recommend_app_layout=(RelativeLayout)mParent.findViewById(R.id.setting_recommend_app_layout);
		setting_clear_layout=(RelativeLayout)mParent.findViewById(R.id.setting_clear_layout);
		setting_check_update_layout=(RelativeLayout)mParent.findViewById(R.id.setting_check_update_layout);
		mCloseTimeWidget=(CloseTimeWidget)mParent.findViewById(R.id.setting_stop_time_widget);
		setting_quit_app=(Button)mParent.findViewById(R.id.setting_quit_app);
	}

	@Override
	protected void setUpView() {
		item_title_message.setText(getString(R.string.setting_title_message));
		//网络
		boolean flag=CommonUtils.getWifiSetting();
		mKKSwitchButton.setChecked(flag);
		// Restores the slider from the application-wide progress, so returning to this screen
		// shows the sleep time that was chosen earlier.
		mCloseTimeWidget.setSeekBar(application.current_progress);
		mCloseTimeWidget.setProgress();
		mCloseTimeWidget.setCallBack(new CloseTimeWidget.CloseTimeWidgetCallback() {
			@Override
			public void getTime(String choosedTime) {
				CustomLog.i("choosedTime--"+choosedTime);
			}
			@Override
			public void setSeekBar(SeekBar seekBar, int integerProgress) {
				seekBar.setProgress(integerProgress);
				application.current_progress=integerProgress;
				// The slider is split into slots of ten: progress 0–9 is slot 0 (off) and 37 is
				// slot 3. The timer restarts only when the slot changes, so dragging from 31 to 39
				// leaves a running countdown as it is.
				if(application.time_position!=integerProgress/10){
					application.time_position=integerProgress/10;
					CustomLog.i("choosedTime--"+application.time_position);
					// Drops the previously recorded start time, so the new countdown measures from
					// now and not from the old selection.
					pst.clearTime();
					if(application.time_position==0){
						setting_set_stop_time_text.setVisibility(View.GONE);
					}else{
						setting_set_stop_time_text.setVisibility(View.VISIBLE);
					}
					if(mc!=null){
						mc.cancel();
					}
					
					// Slot 0 means no sleep timer; otherwise the slot indexes the time_senconds
					// array. For example, slot 3 parses times[3] as minutes into current_timer and
					// starts a fresh countdown.
					if(integerProgress/10!=0)
					{
						application.current_timer = Integer.parseInt(times[integerProgress / 10]);
						startTimer();
					}
					else
					{
						application.current_timer = 0;
					}
				}
				
			}
		});
		
	}

	@Override
	protected void setListener() {
		setting_quit_app.setOnClickListener(this);
		item_title_back.setOnClickListener(this);
		setting_about_app_layout.setOnClickListener(this);
		setting_feedback_layout.setOnClickListener(this);
		setting_recommend_app_layout.setOnClickListener(this);
		setting_check_update_layout.setOnClickListener(this);
		setting_clear_layout.setOnClickListener(this);
		// Saves the wifi-only preference at once on every toggle, so no separate save step is
		// needed.
		mKKSwitchButton.setOnChangedListener(new KKSwitchButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				CommonUtils.saveWifiSetting(CheckState);	
			}
		});
	}

	@Override
	protected void Loading() {

	}

	@Override
	public void onClick(View v) {
		// Feedback, about and clear each open a child fragment through addTransition, using
		// indexes 0, 1 and 2 to match the switch there; the other items open dialogs or go back.
		switch(v.getId()){
		case R.id.item_title_back:
			getFragmentManager().popBackStack();
			break;
		case R.id.setting_recommend_app_layout:
			DialogUtils.showShareDialog(mActivity,new DialogUtils.DialogShareOnClickListener(){
				@Override
				public void OnDialogButtonClick(int position) {
					// The dialog position is stored before share() runs, because share() branches
					// on the field and not on a parameter.
					shareType=position;
					share();
				}
			});
			break;
		case R.id.setting_feedback_layout:
			addTransition(0);
			break;
		case R.id.setting_clear_layout:
			addTransition(2);
			break;
		case R.id.setting_check_update_layout:
			checkUpdate();
			break;
		case R.id.setting_about_app_layout:
			addTransition(1);
			break;
		case R.id.setting_quit_app:
			quitAppDialog();
			break;
		}
		
	}
	
	//点击分享平台
	private void share() {
		shareTitle="对眼猫FM";
		wapAddress="http://share.example/";
		shareMessage="对眼猫FM，一款主打古典音乐的非流行音乐电台。戴上耳机，让对眼猫带你畅游音乐世界，总有一款音乐与你对上眼儿。@对眼猫FM";
		logo="http://img.example/images/app/bc8366cc-261d-4a51-b665-fa24354d9034.jpg";
		// Positions 1 and 2 both go to initWeiXin, which reads shareType again to choose between a
		// chat and Moments.
		if(shareType == 0){
			initQQ();
		}else if(shareType == 3){
			initSinaWeibo();
		}else if(shareType == 1 || shareType == 2){
			initWeiXin();
		}
		
	}

	private void initQQ() {
		// A new Tencent instance is created on each QQ share, so no QQ state is kept between taps.
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", mActivity);
		shareToQQ(shareTitle,shareMessage,wapAddress,logo);
	}
	
	/**
	 * 分享到QQ
	 * @param title
	 * @param summary
	 * @param url
	 * @param logo
	 */
	private void shareToQQ(String title,String summary,String url, String logo) {
		Bundle params = new Bundle();
	    // Each value goes into a Bundle under the key names the Tencent SDK reads for a share
	    // request; the title, summary, target URL and image come from the share fields.
	    params.putInt("req_type", 1);
	    params.putString("title", title);
	    params.putString("summary", summary);
	    params.putString("targetUrl", url);
	    params.putString("imageUrl", logo);
	    params.putString("appName", "对眼猫FM");
	    params.putInt("cflag", 0x00);
	    tencent.shareToQQ(mActivity, params, new BaseUiListener());
	}
	
	/**
	 * 新浪微博---start
	 * --按步骤初始化
	 */
	private void initSinaWeibo() {
		// 1. 创建微博分享接口对象
		weiboShareAPI = WeiboShareSDK.createWeiboAPI(mActivity, "YOUR_WEIBO_APP_KEY");
		// 2. 注册第三方应用到微博客户端
		weiboShareAPI.registerApp();
		
		// When no Weibo client is installed, the SDK may offer a download; cancelling it shows a
		// share-failed toast, and nothing else reports the failure.
		if(!weiboShareAPI.isWeiboAppInstalled()){
			// 未安装微博客户端时，取消下载则提示分享失败
			weiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
				@Override
				public void onCancel() {
					Toast.makeText(mActivity, R.string.share_fail, Toast.LENGTH_SHORT).show();
				}
			});
		}
		// 3. 接收微博客户端返回的数据：
		weiboShareAPI.handleWeiboResponse(mActivity.getIntent(), this);
		//4.点击，发送
		shareToWeibo(shareTitle,shareMessage,wapAddress);
		
	}
	
	/**
	 * 分享到新浪微博
	 * @param title
	 * @param summary
	 * @param url
	 */
	private void shareToWeibo(String title,String summary,String url) {
		try {  
            // checkEnvironment(true) can throw WeiboShareException instead of returning false; the
            // catch shows the exception message as a long toast, and nothing is sent.
            if(weiboShareAPI.checkEnvironment(true)){  
            	sendMessage(true, false, false, false, false, false);
            }  
        } catch (WeiboShareException e) {  
            e.printStackTrace();  
            Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_LONG).show();  
        } 

		
	}
	
	/**
	 * 创建发送消息至微博的请求 - 发送文本信息
	 * @param hasText
	 * @param hasImage
	 * @param hasWebpage
	 * @param hasMusic
	 * @param hasVideo
	 * @param hasVoice
	 */
	private void sendMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {  
        // Clients that report support API 10351 or higher get the multi-message request; older
        // ones get the single-message form. If the client reports no support at all, a hint toast
        // is shown and nothing is sent.
        if (weiboShareAPI.isWeiboAppSupportAPI()) {  
            int supportApi = weiboShareAPI.getWeiboAppSupportAPI();  
            if (supportApi >= 10351) {  
                sendMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);  
            } else {  
                sendSingleMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo);  
            }  
        } else {  
        	CustomToast.showToast(mActivity, getResources().getString(R.string.weibosdk_demo_not_support_api_hint),1000); 
        }  
    } 
	
	/**
	 * 创建文本消息对象。
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj() {  
        TextObject textObject = new TextObject();  
        textObject.text = shareMessage;
        textObject.actionUrl=wapAddress;
        return textObject;  
    }  
	
	/**  
     * 创建发送消息至微博的请求（多条消息）
     *   
     * 当 {@link IWeiboShareAPI#getWeiboAppSupportAPI()} >= 10351 时使用。
     * @param hasVoice 分享的消息是否包含语音。true 是，false 否。  
     */  
    private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {  
          
        // 1. 初始化微博的分享消息  
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();  
        // Of the content flags, only hasText changes the message here; shareToWeibo passes true,
        // so the message always carries getTextObj()'s text and URL.
        if (hasText) {  
            weiboMessage.textObject = getTextObj();  
        }  
          
        // 2. 初始化从第三方到微博的消息请求  
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();  
        // 用transaction唯一标识一个请求  
        request.transaction = String.valueOf(System.currentTimeMillis());  
        request.multiMessage = weiboMessage;  
          
        // 3. 发送请求消息到微博，唤起微博分享界面  
        weiboShareAPI.sendRequest(request);  
    }  
    
    /** 
     * 初始化将要发送的消息（单条消息）
     * 
     * 当 {@link IWeiboShareAPI#getWeiboAppSupportAPI()} < 10351 时使用，不含Voice消息。
     */  
    private void sendSingleMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo) {  
          
        // 1. 初始化微博的分享消息  
        WeiboMessage weiboMessage = new WeiboMessage();  
        if (hasText) {  
            weiboMessage.mediaObject = getTextObj();  
        }  
          
        // 2. 初始化从第三方到微博的消息请求  
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();  
        // 用transaction唯一标识一个请求  
        request.transaction = String.valueOf(System.currentTimeMillis());  
        request.message = weiboMessage;  
          
        // 3. 发送请求消息到微博，唤起微博分享界面  
        weiboShareAPI.sendRequest(request);  
    }  
    
	/**--------------------新浪微博---end------------------------*/
	
	/**
	 * 微信--start
	 */
	
	private void initWeiXin() {
		// 1. 通过WXAPIFactory工厂，获取IWXAPI的实例
		weixinAPI = WXAPIFactory.createWXAPI(mActivity, "YOUR_WEIXIN_APP_ID", true);
		
		// 2. 将应用的appId注册到微信
		weixinAPI.registerApp("YOUR_WEIXIN_APP_ID");
		weixinAPI.isWXAppInstalled();
		// shareType 2 posts to Moments (timeline); every other value reaching here, in practice 1,
		// posts to a single chat (session).
		if(shareType == 2){
			weixinShareType = SendMessageToWX.Req.WXSceneTimeline;
			weixinAPI.getWXAppSupportAPI();
		}else{
			weixinShareType = SendMessageToWX.Req.WXSceneSession;
		}
		weixinAPI.handleIntent(mActivity.getIntent(), this);
		shareToWeixin();
	}
	
	/**
	 * 发送到微信或朋友圈
	 */
	private void shareToWeixin() {
		Resources r = mActivity.getResources(); 

		//1. 初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = wapAddress;
		
		//2. 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareTitle;
		msg.description =shareMessage;

		// The thumbnail is the bundled welcome icon scaled to 100 by 100 and turned into bytes,
		// not the remote logo that QQ uses.
		Bitmap bitmap=BitmapFactory.decodeResource(r, R.drawable.welcome_icon);  
        msg.thumbData = WeixinShareUtil.bmpToByteArray(ImageUtil.zoomBitmap(bitmap, 100, 100), true);
		
		//3. 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Each request gets a transaction of "webpage" followed by the current time in
		// milliseconds, so two shares made at different moments carry different ids.
		req.transaction = buildTransaction("webpage"); 
		req.message  = msg;
		req.scene = weixinShareType;
		
		//４. 调用api接口发送数据到微信
		weixinAPI.sendReq(req);
	}
	
	@Override
	/**
	 * 微信发送请求到第三方应用时，会回调到该方法
	 */
	public void onReq(BaseReq req) {
	}
	
	@Override
	/**
	 * 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	 */
	public void onResp(BaseResp resp) {
	
	}
	
	private String buildTransaction(final String type) {
		// With a null type the id is just the millisecond timestamp; otherwise the type is the
		// prefix, e.g. "webpage" plus the timestamp digits.
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	/**--------------------微信---end-----------------------**/
	
	
	
	/**
	 * 退出应用对话框
	 */
	private void quitAppDialog(){
		// The left button ("退出") runs quitApp; the right button ("取消") only dismisses the dialog.
		DialogUtils.OnTwoButtonDialog(mActivity, "是否确定退出", "退出", "取消", new DialogUtils.OnCommonTwoButtonClickListener() {
			@Override
			public void onRightButtonClick() {
			}
			
			@Override
			public void onLeftButtonClick() {
				quitApp();
			}
		}).show();
	}
	
	/**
	 * Values from R.array.time_senconds, indexed by slider slot; each entry is parsed as an
	 * integer number of minutes. Filled in onActivityCreated.
	 */
	private String[] times;
	
	/**
	 * 添加移动动画
	 */
	private void addTransition(int positon){
		// Maps 0 to feedback, 1 to about and 2 to CleanRecently. The new fragment and this one are
		// handed to FragmentTransactionExtended, which animates the switch into
		// R.id.fragment_place and commits it.
		FragmentManager fm=getFragmentManager();
		FragmentTransaction fragmentTransaction=fm.beginTransaction();
		Fragment mFragment = null;
		switch (positon) {
		case 0:
			mFragment = new FeedbackFragment();
			break;
		case 1:
			mFragment = new AboutFragment();
			break;
		case 2:
			mFragment = new CleanRecently();
			break;
		}
		FragmentTransactionExtended fragmentTransactionExtended = new FragmentTransactionExtended(mActivity, fragmentTransaction, msettingFragment, mFragment, R.id.fragment_place);
		fragmentTransactionExtended.addTransition(1);
		fragmentTransactionExtended.commit();		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("设置页面");
		// Resumes the countdown label on every return to this screen, because the Timer only
		// updates while this fragment is active.
		getTimer();		
	}

	private void getTimer()
	{
		// Cancels any earlier countdown first, so a resume does not leave two timers writing to
		// the same label.
		if(mc != null){
			mc.cancel();
		}
		
		if(pst.sp.contains("audio_time") && pst.sp != null && pst.editor != null && application.current_timer != 0)
		{
			setting_set_stop_time_text.setVisibility(View.VISIBLE);
			pst.RecordTime(pst.sp);
			// Remaining time is current_timer minutes minus pst.endtime seconds, in milliseconds.
			// For example, a 30-minute timer with endtime 120 gives (1800 − 120) × 1000 =
			// 1,680,000 ms, ticking once per second.
			mc = new Timer((application.current_timer * 60 - pst.endtime) * 1000L, 1000L);
			mc.start();
		}
		else
		{
			setting_set_stop_time_text.setVisibility(View.GONE);
		}
	}
	
	private void startTimer()
	{
		// Records a new start time before reading it back, so endtime reflects the moment of
		// selection and the countdown starts at close to the full chosen length.
		pst.openRecordTime();
		pst.RecordTime(pst.sp);
		mc = new Timer((application.current_timer * 60 - pst.endtime) * 1000L, 1000L);
		mc.start();
	}
	
	/**
	 * Counts down the sleep timer, writing mm:ss into the stop-time label each second and stopping
	 * playback when it reaches zero.
	 */
	class Timer extends CountDownTimer {

		public Timer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 计算目前剩下的时间,transfer milliseconds to minutes and seconds
			long minute = millisUntilFinished / 1000 / 60;
			// Splits the remaining milliseconds into whole minutes and leftover seconds. For
			// example, 125,000 ms gives 2 and 5, shown as "02:05"; 1,680,000 ms shows "28:00".
			long second = millisUntilFinished / 1000 % 60;
			String show = String.format("%02d:%02d", minute, second);
			setting_set_stop_time_text.setText(show);
		}

		@Override
		public void onFinish() {
			// 计时完毕时触发
			if((pst.sp!= null && pst.editor != null && pst.sp.contains("audio_time")) && application.current_timer != 0){
				application.current_timer = 0;
				application.time_position = 0;
				application.current_progress = 0;
				pst.clearTime();
			}
			
			// Playback is stopped by an explicit broadcast with the stopplay action to
			// KKBroadcastReceiver; this is sent even when the reset above was skipped.
			Intent intent = new Intent(mActivity, KKBroadcastReceiver.class);
			intent.setAction("com.telmetix.notification.ServiceReceiver.stopplay");
			mActivity.sendBroadcast(intent);
			setting_set_stop_time_text.setVisibility(View.GONE);
			// Redraws the widget from current_progress, which is 0 after the reset, so the slider
			// shows that the timer is off.
			mCloseTimeWidget.setSeekBar(application.current_progress);
			mCloseTimeWidget.setProgress();
		}
	}
	
	private void checkUpdate(){
		// Shows a global progress dialog that refereshView dismisses first, whatever the result.
		NetWorkUtil.getProgressDialog(mActivity);
		KukeManager.getUpdateInfo(mActivity, new KukeLoaderManager.MyAsyncLoaderCallBack() {
			
			@Override
			public void refereshView(ResultInfo object) {
				NetWorkUtil.dismissDialog();
				// A failed or null result marks the version as unchecked with no update, and still
				// shows the "already latest" dialog, so the user always gets feedback.
				if(null != object && object.isSuccess()){
					application.checkedAppVersion=true;
					updateInfo=(UpdateInfo) object.getObject();
					if(updateInfo!=null){
						try {
							// If the installed package cannot be read, the exception is only
							// logged, and compjudge runs with the lastV and currentV left from
							// before (0 on the first check), which reports no update.
							allversions();
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						compjudge(lastV, currentV);
					 }else{
						//提示已经是最新版本
						showOneBtnDialog();
					}	
				}else {
					application.checkedAppVersion=false;
					application.hasNewVersionApp=false;
					//提示已经是最新版本
					showOneBtnDialog();
				}
			}
		});		
		
	}
	
	//获取服务器端和app本地版本
		private void allversions() throws PackageManager.NameNotFoundException {
			lastV=StringUtil.compareVersions(updateInfo.getNumber(), getVersion());
			// lastV is the sign of the segment-wise comparison, so a newer server version gives
			// lastV > currentV.
			currentV=0;
		}
		//手机应用版本号
		private String getVersion() throws PackageManager.NameNotFoundException {
			// Reads versionName of this app's own package from PackageManager; this is the local
			// side of the version comparison.
			PackageManager packageManager = mActivity.getPackageManager();
			String packageName = mActivity.getPackageName();
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			String version=packageInfo.versionName;
			return version;
		}
		/*
		 * 比较版本号,看是否升级
		 */
		public void compjudge(int lastV, int currentV) {
			// Equal or older results count as up to date. Otherwise the server's download URL is
			// stored in url before the dialog opens, because the dialog's download button reads
			// that field.
			if(lastV<=currentV){
				//已经是最新版本
				application.hasNewVersionApp=false;
				showOneBtnDialog();
			}else {
				//有新版本
				application.hasNewVersionApp=true;
					//非强制升级
					url=updateInfo.getUrl();
					VersionsNewsDialog();
			}	
		}

		public void emejudge(int lastV, int currentV) {
			if(lastV<=currentV){
				application.hasNewVersionApp = false;
				showOneBtnDialog();
			}else {
				application.hasNewVersionApp = true;
				DownloadAPKTask downloadTask = new DownloadAPKTask(this,urgencyUrl);
				downloadTask.execute(urgencyUrl);
				newsDialog();
			}	
		}
		
		void unchedjudge(int lastV, int currentV){
			if(lastV<=currentV){
				application.hasNewVersionApp=false;
			    showOneBtnDialog();
			}else {
				application.hasNewVersionApp=true;
				url=updateInfo.getUrl();
				VersionsNewsDialog();	
			}
			
		}
		
		/*
		 * 提示下载内容
		 */
		public void  newsDialog(){
			// A cancellable spinner with a fixed progress of 0; it shows that a download is under
			// way and does not track its percentage.
			prgdialog=new ProgressDialog(mActivity);
			prgdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			prgdialog.setMessage(mActivity.getResources().getString(R.string.updating_tingting));
			prgdialog.setProgress(0);
			prgdialog.setIndeterminate(false);
			prgdialog.setCancelable(true);
			prgdialog.show();
		}
		
		/*
		 * 强制升级
		 */
		public void ForceVersionsNewsDialog(){		
			prgdialog=new ProgressDialog(mActivity);
			prgdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			prgdialog.setTitle("更新提示");
			prgdialog.setMessage("当前有新版本发布,请点击确定按钮下载....");
			prgdialog.setIndeterminate(false);
			prgdialog.setCancelable(true);
			prgdialog.setButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DownloadAPKTask downloadTask = new DownloadAPKTask(SettingFragment.this,url);
					downloadTask.execute(url);
					prgdialog.cancel();
					newsDialog();
				}
			});
			prgdialog.show();
		}
		
		/*
		 * 非强制升级
		 */
		public void VersionsNewsDialog(){
			// The right button downloads the APK from url in a DownloadAPKTask and shows the
			// spinner; the left button does nothing except close the dialog.
			DialogUtils.showUpdateTwoBtnDialog(mActivity, new DialogUtils.DialogUpdateTwoBtnOnClickListener() {
				@Override
				public void OnDialogRightButtonClick(View v) {
					DownloadAPKTask downloadTask = new DownloadAPKTask(SettingFragment.this,url);
					downloadTask.execute(url);
					newsDialog();
					
				}
				@Override
				public void OnDialogLeftButtonClick(View v) {
					
				}
			});
	
		}
		
		
		public void installAPK(String result) {
			// The file at the given path is handed to the system installer only if
			// isSignedAsThisApp accepts it; otherwise nothing happens and nothing is shown.
			if(!isSignedAsThisApp(mActivity, result)){
				return;
			}
			Intent intent=new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://"+result),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}
		//下载的安装包须与本应用包名及签名一致
		public static boolean isSignedAsThisApp(Context context, String apkPath) {
			// Returns true only when the archive can be parsed, has at least one signature,
			// declares this app's own package name, and has exactly the same signature set as the
			// installed app.
			if(apkPath == null){
				return false;
			}
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			// The package-name check also rejects a null archive package name, because equals is
			// called on the installed name, which is never null here.
			if(archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !packageName.equals(archive.packageName)){
				return false;
			}
			try {
				PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
				if(installed.signatures == null || installed.signatures.length == 0){
					return false;
				}
				// The sets are compared as sets, so order does not matter: installed [A, B] and
				// archive [B, A] match, while [A] against [A, B] does not.
				return new HashSet<Signature>(Arrays.asList(installed.signatures))
						.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return false;
			}
		}
		//提示已经是新版本
		private void showOneBtnDialog() {
			DialogUtils.showUpdateOneBtnDialog(mActivity);
		}
		
	
	
	/*
	 * 退出APP
	 */
	private void quitApp()
	{
		// Stops the player engine only if one exists, then closes the four database helpers before
		// leaving.
		if(TelmeTixApplication.getInstance().getPlayerEngineInterface() != null)
		{
			 TelmeTixApplication.getInstance().getPlayerEngineInterface().stop();
		}
		application.getCollectedFMListDBUtils().closeDB();
		application.getRecentlyFMListDBUtils().closeDB();
		application.getCollectedMusicListDBUtils().closeDB();
		application.getDownloadDBUtils().closeDB();
		Intent intent = new Intent();  
        intent.setClass(mActivity, MainFragmentActivity.class);  
        // CLEAR_TOP brings up MainFragmentActivity by clearing the activities above it, and this
        // activity is then finished as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);  
        mActivity.finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("设置页面");
	}

	@Override
	/**
	 * 新浪微博 回调接口
	 */
	public void onResponse(BaseResponse baseResp) {
		// Maps the Weibo result code to a toast: 0 success, 1 cancelled, 2 failure with the SDK's
		// error text. Any other code shows nothing.
		switch (baseResp.errCode) {
		case 0: // 分享成功
			CustomToast.showToast(mActivity, getResources().getString(R.string.share_success),1000); 
			break;
		case 1: // 分享取消
			CustomToast.showToast(mActivity, getResources().getString(R.string.share_cancel),1000); 
			break;
		case 2: // 分享失败
			CustomToast.showToast(mActivity, 
					"Error Message: " + baseResp.errMsg,1000); 
			break;
		}	
	}
	
	/**
	 * qq分享监听
	 *
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onCancel() {
			
		}

		@Override
		public void onComplete(Object response) {
			// A completed share is reported as a success only when the response is a non-null
			// JSONObject; a cancel shows nothing at all.
			JSONObject obj=(JSONObject)response;
			if(obj!=null){
				CustomToast.showToast(mActivity, getResources().getString(R.string.share_success),1000);
			}
		}

		@Override
		public void onError(UiError e) {
			// Any QQ share error shows the same generic failure toast; the UiError details are not
			// shown.
			CustomToast.showToast(mActivity, getResources().getString(R.string.share_fail),1000);
		}
		
	}

	
}
