/*
 * Lists the user's collected songs, starts playback of a tapped song, and lets the user select
 * songs and delete them on the server. SingleMusicAdapter reads
 * TelmeTixApplication.collectedMusicList on every call, so any change to that shared list followed
 * by notifyDataSetChanged redraws the rows. Tapping a row stores its index in
 * CommondData.singleMusic, builds a signed play-address URL and, once the reply carries an
 * address, starts PlayMusicService with the list. Edit mode lives in isEdit, and the pending
 * selection lives in deleteLcodes; edit() and close() swap the toolbar between the two states.
 * Source flags saved in the "normal" preferences decide which list the exchange button hands to
 * MusicPlayer.
 */
package com.telmetix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.telmetix.javabeans.DelManySingleMusicBackMsg;
import com.telmetix.javabeans.PlaySing;
import com.telmetix.service.PlayMusicService;
import com.telmetix.utils.AnimationUtils;
import com.telmetix.utils.CloseActivityUtils;
import com.telmetix.utils.CommondData;
import com.telmetix.utils.DpAndPxUtils;
import com.telmetix.utils.NetStateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.tablemanager.Connector;

/**
 * 单曲界面
 */
public class MySingleMusicActivity extends Activity implements View.OnClickListener {

	private ImageView mBack;// 返回
	private ImageView mExchange;// 跳转播放界面
	private ImageView mClose;// 隐藏编辑支配按钮
	private ImageView mEdit;// 可编辑controller
	private ImageView mDelect;// 删除按钮
	private LinearLayout mAll;//全选整个面板
	private CheckBox mCheckBox;//全选按钮
	private ListView mListView;// 展示音频list的控件
	private SingleMusicAdapter smAdapter;// 适配器
	private SharedPreferences mSp;//本地持久存放
	private SharedPreferences.Editor mEditor;//提交本类
	private TelmeTixApplication application;

	private RequestQueue queue;//请求队列

	private TextView mTextView;//全选提示文字
	/**
	 * Falls back to "none" when no launchId was stored, and is sent as the userId form field of
	 * the batch delete request.
	 */
	private String idString;//存放从本地取出的userId
	TelephonyManager TelephonyMgr;//手机管理
	private HashMap<String, String> map;//存放值得map
	private boolean isDown;
	private boolean isCustom;
	
	private boolean isRecommend;
	
	private boolean isSingle;
	private boolean isMenu;
	/**
	 * Used twice in the play request: once inside the hashed signature input and once as the snid
	 * query value.
	 */
	String snid;// IMEI.

	/**
	 * The row click handler checks contains() before adding, and select-all clears the list before
	 * refilling it, so an lcode is held at most once.
	 */
	private ArrayList<String> deleteLcodes=new ArrayList<String>();//被删除的lcode的list
	/**
	 * Read by the adapter on each getView, so a change only shows after notifyDataSetChanged.
	 */
	boolean isEdit = false;//判断界面是否处于编辑状态
	boolean isSelectAll = false;
	boolean isPlaying;//是否正在播放
	/**
	 * Built by delect() and read later in getParams when Volley builds the POST body, so it must
	 * be filled before the request is queued.
	 */
	String lcodesStr="";//将被删除的lcodes拼接成字符串
	private String downString="";
	/**
	 * CODE goes both into the signature input and into the URL as the code parameter, while Md5Key
	 * only goes into the hashed input and never appears in the URL.
	 */
	private static final String CODE="YOUR_API_CODE";
	private static final String UID="1";
	private static final String Md5Key="YOUR_MD5_KEY";
	private static final String PLAY_STRING="http://api.music-service.example/api/music/play/address.json?code=";
	private String playSing="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_single_music);
		// Paired with the removal in onDestroy so the shared activity list never keeps a finished
		// instance.
		CloseActivityUtils.activityList.add(this);
		application = TelmeTixApplication.getApplication();
		// initView must run before initData, because initData animates mExchange and refreshes
		// smAdapter, and both are created in initView.
		initView();//初始化
		initData();
	}

	/** 初始化控件 */
	private void initView() {
		mBack = (ImageView) findViewById(R.id.imageview_msm_back);
		mExchange = (ImageView) findViewById(R.id.imageview_msm_exchange);
		mClose = (ImageView) findViewById(R.id.imageview_msm_close);
		mEdit = (ImageView) findViewById(R.id.imageview_msm_edit);
		mDelect = (ImageView) findViewById(R.id.imageview_msm_delect);
		mAll = (LinearLayout) findViewById(R.id.linearlayout_msm_all);
		mCheckBox = (CheckBox) findViewById(R.id.checkbox_msm_all);
		mListView = (ListView) findViewById(R.id.listview_msm_mymusic);
		mTextView = (TextView) findViewById(R.id.textview_msm_all);
		// One queue serves both the play-address GET and the batch delete POST.
		queue=Volley.newRequestQueue(this);//创建请求队列
		Connector.getDatabase();//创建数据库
		mSp=getSharedPreferences("normal", MODE_PRIVATE);
		mEditor=mSp.edit();
		idString=mSp.getString("launchId", "none");
		map=new HashMap<String, String>();
        TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		snid= TelephonyMgr.getDeviceId();


        mBack.setOnClickListener(this);
		mExchange.setOnClickListener(this);
		mClose.setOnClickListener(this);
		mEdit.setOnClickListener(this);
		mDelect.setOnClickListener(this);
		mAll.setOnClickListener(this);
		smAdapter = new SingleMusicAdapter(this);
		mListView.setAdapter(smAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Must be set before downJsonData, which reads this index to pick the song, and
				// before initPlaySing, which sends it to the service as "dex".
				CommondData.singleMusic=position;
				application.setSingleList(TelmeTixApplication.collectedMusicList);
				downJsonData();
				// These flags make the exchange button take its isSingle branch later: isRecommend
				// is written false here, so its default of true no longer wins, isMenu is false,
				// and isSingle is checked next.
				mEditor.putBoolean("isNowPlaying", true);
				mEditor.putBoolean("isSingle", true);
				mEditor.putBoolean("isRecommend", false);
				mEditor.putBoolean("isMenu", false);
				mEditor.putBoolean("isDown", false);
				mEditor.putBoolean("isCustom", false);
				mEditor.commit();
				// Spins the exchange icon for 2000 ms per turn with an effectively unlimited
				// repeat count; initData restarts it on a new launch when isNowPlaying is saved.
				AnimationUtils.rotationSelfCenter(mExchange, 2000,
						Integer.MAX_VALUE);
			}
		});
	}

	/**
	 * 请求播放地址，成功后启动播放服务
	 * @param downStr
	 */
	protected void initPlaySing(String downStr) {
		// GET request whose reply is parsed with Gson; a null parse result or a null address falls
		// through without starting the service and without a message.
		StringRequest request = new StringRequest(Request.Method.GET, downStr,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						PlaySing fromJson = gson.fromJson(response,
								PlaySing.class);
						playSing = fromJson == null ? null : fromJson.getPlayAddress();
						if (playSing != null) {
							Intent intent = new Intent();
							intent.setClass(MySingleMusicActivity.this,
									PlayMusicService.class);
							Bundle bundle = new Bundle();
							// The service receives state 5, the address, the selected index and
							// the whole collected list in one bundle.
							bundle.putInt("state", 5);
							bundle.putString("playAddress",
									playSing);
							bundle.putInt("dex", CommondData.singleMusic);
							bundle.putSerializable("singleMusic", (Serializable) TelmeTixApplication.collectedMusicList);
							intent.putExtras(bundle);
							startService(intent);

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or HTTP failures only show a short toast; playSing keeps its
						// previous value.
						Toast.makeText(MySingleMusicActivity.this,
								"play is error", Toast.LENGTH_SHORT).show();

					}
				}) {
		};
		queue.add(request);
	}

	/**
	 * MD5加密
	 * @param message 进行加密的字符串
	 * @return
	 */
	public static String getMD5(String message) {
		// Stays empty if MessageDigest throws, so the method then returns an empty string rather
		// than failing.
		String md5str = "";
		try {
// 创建一个提供信息摘要算法的对象，初始化为md5算法对象
			MessageDigest md = MessageDigest.getInstance("MD5");

// 计算后获得字节数组
			byte[] bytes =message.getBytes();
			byte[] buff = md.digest(bytes);

// 把数组每一字节（一个字节占八位）换成16进制连成md5字符串
			md5str = bytesToHex(buff);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// bytesToHex returns upper case, and this lower-cases it, so callers always get 32
		// lowercase hex characters for a 16-byte digest.
		return md5str.toLowerCase();
	}

	/**
	 * byteto字符串
	 * @param bytes
	 * @return
	 */
	public static String bytesToHex(byte[] bytes){
		StringBuffer md5str = new StringBuffer();
//把数组每一字节换成16进制连成md5字符串
		int digital;
		for (int i = 0; i < bytes.length; i++) {
			digital = bytes[i];

			// Java bytes are signed; for example, byte -1 becomes -1 + 256 = 255 and is written as
			// "ff".
			if (digital < 0) {
				digital += 256;
			}
			// Pads single-digit values so every byte takes two characters; for example, 10 becomes
			// "0a" rather than "a".
			if (digital < 16) {
				md5str.append("0");
			}
			md5str.append(Integer.toHexString(digital));
		}
		return md5str.toString().toUpperCase();
	}


	/** 初始化数据 */
	private void initData() {
		// Restores the spinning icon only if a previous play tap saved isNowPlaying.
		isPlaying=mSp.getBoolean("isNowPlaying", false);
		if(isPlaying){
			AnimationUtils.rotationSelfCenter(mExchange, 2000,
					Integer.MAX_VALUE);
		}
		// A state of 0 is treated as no connection; the list is then not refreshed, and only a
		// toast is shown.
		if(NetStateUtils.getNetState(this)!=0){
			refreshView();
		}else {
			Toast.makeText(this, "当前无网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	/** 刷新界面 */
	private void refreshView() {
		smAdapter.notifyDataSetChanged();
	}

	/** 拼接带签名的播放地址并请求播放 */
	private void downJsonData() {
		// Skips everything on a null or empty list, so a tap can only build a URL when songs are
		// loaded.
		if (TelmeTixApplication.collectedMusicList != null && TelmeTixApplication.collectedMusicList.size() > 0) {
			String l_code =(TelmeTixApplication.collectedMusicList.get(CommondData.singleMusic)).getL_code();
			String itemcode =(TelmeTixApplication.collectedMusicList.get(CommondData.singleMusic)).getItem_code();
			long time=System.currentTimeMillis();
			// vcode = MD5(lcode+uid+snid+code+key) + 时间戳
			String allString=l_code+UID+snid+CODE+Md5Key+time;
			String vcodeString=getMD5(allString)+time;
			// Query values are concatenated as they are, in the order code, vcode, lcode,
			// itemcode, snid, uid.
			downString=PLAY_STRING+CODE+"&vcode="+vcodeString+"&lcode="+l_code+"&itemcode="+itemcode+"&snid="+snid+"&uid="+UID;
			initPlaySing(downString);
			// Redraws the rows after the request is queued; the service itself is started later
			// from the response callback.
			smAdapter.notifyDataSetChanged();
		}
	}

	/**歌曲适配器*/
	class SingleMusicAdapter extends BaseAdapter {

		private Context context;
		private DisplayImageOptions options; // DisplayImageOption是用于设置图片显示的类


		public SingleMusicAdapter(Context context) {
			this.context = context;
			// Every loading, empty-URI and failure case shows the same placeholder; the second
			// displayer call replaces the first, so images are drawn with corners rounded by 7 dp
			// converted to pixels.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.u13)
					.showImageForEmptyUri(R.drawable.u13)
					.showImageOnFail(R.drawable.u13).cacheInMemory(true)
					.displayer(new SimpleBitmapDisplayer())
					.displayer(new RoundedBitmapDisplayer(DpAndPxUtils.dipToPx(context, 7)))
					.considerExifParams(true).cacheOnDisk(true).build();
		}

		@Override
		public int getCount() {
			// Returns 0 while the shared list is null, so the ListView stays empty before the list
			// is loaded.
			return TelmeTixApplication.collectedMusicList == null ? 0 : TelmeTixApplication.collectedMusicList.size();
		}

		@Override
		public Object getItem(int position) {
			return TelmeTixApplication.collectedMusicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position, since items carry no separate numeric id here.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Reuses a recycled row's ViewHolder so findViewById runs only once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_singlemusic, null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.imageview_singlemusic_pic);
				holder.musician = (TextView) convertView
						.findViewById(R.id.textview_singlemusic_Artistname);
				holder.title = (TextView) convertView
						.findViewById(R.id.textview_singlemusic_musicname);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkbox_singlemusic_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// In edit mode each row checkbox shows whether its lcode is pending in deleteLcodes.
			if (isEdit) {
				holder.checkBox.setVisibility(View.VISIBLE);
				// Checked state comes from deleteLcodes rather than from the recycled view, so a
				// reused row never shows a previous row's tick.
				holder.checkBox.setSelected(true);
				holder.checkBox.setChecked(deleteLcodes.contains(TelmeTixApplication.collectedMusicList.get(
						position).getL_code()));
				final CheckBox checkBox2 = holder.checkBox;

				// While this listener is set, the row consumes taps itself, so the ListView's item
				// click, which starts playback, does not fire in edit mode.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Toggles the lcode in the pending selection and mirrors the result on the
						// row's checkbox without a full redraw.
						if (deleteLcodes.contains(TelmeTixApplication.collectedMusicList.get(position)
							.getL_code())) {
							deleteLcodes.remove(TelmeTixApplication.collectedMusicList.get(
									position).getL_code());
							checkBox2.setChecked(false);
						} else {
							deleteLcodes.add(TelmeTixApplication.collectedMusicList.get(position)
									.getL_code());
							checkBox2.setChecked(true);
						}
					}

				});
			} else {
				// Removing the listener and clearing clickable lets taps reach the ListView's item
				// click again outside edit mode.
				holder.checkBox.setSelected(false);
				holder.checkBox.setVisibility(View.INVISIBLE);
				convertView.setOnClickListener(null);
				convertView.setClickable(false);
			}

			// Title, artist and cover are bound on every call, because a recycled row still holds
			// the previous song's data.
			holder.title.setText(TelmeTixApplication.collectedMusicList.get(position)
					.getTitle());
			holder.musician.setText(TelmeTixApplication.collectedMusicList.get(position)
					.getMusician());
			ImageLoader.getInstance().displayImage(TelmeTixApplication.collectedMusicList.get(position)
					.getImg(), holder.img, options);
			return convertView;
		}

		class ViewHolder {
			ImageView img;
			TextView musician, title;
			CheckBox checkBox;
		}

	}

	/** 控制控件的点击事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_msm_back:// 返回按钮
			finish();
			
			break;
		case R.id.imageview_msm_exchange:
			// isRecommend defaults to true, so if no flags were ever saved the recommend branch
			// wins; the checks run in priority order: recommend, menu, single, down, custom, then
			// the fallback.
			isRecommend=mSp.getBoolean("isRecommend", true);
			isMenu=mSp.getBoolean("isMenu", false);
			isSingle=mSp.getBoolean("isSingle", false);
			isDown=mSp.getBoolean("isDown", false);
			isCustom=mSp.getBoolean("isCustom", false);
			if (isRecommend) {      //推荐界面的List集合

				Intent in=new Intent(this,MusicPlayer.class);
			    in.putExtra("flag", "1");
			    Bundle bundle = new Bundle();  
	            //将数据List放进bundle
	            bundle.putSerializable("recommendMusicString", (Serializable) TelmeTixApplication.recommendList);  
	            //将bundle放进Intent
	            in.putExtras(bundle);  
			    startActivity(in);
			
				
			}else if (isMenu) {
				Intent in=new Intent(this,MusicPlayer.class);
				
				 Bundle bundle = new Bundle();  
		            //将数据List放进bundle
		            bundle.putSerializable("MyMusicMenuActivity", (Serializable) application.getMenuList());  
		            //将bundle放进Intent
		            in.putExtras(bundle);  
				
				startActivity(in);
			}
			else if(isSingle)
			{
				Intent in=new Intent(this,MusicPlayer.class);
				in.putExtra("flag", "1");
				
				 Bundle bundle = new Bundle();  
		            //将数据List放进bundle
		            bundle.putSerializable("MySingleMusicActivity", (Serializable) TelmeTixApplication.collectedMusicList);  
		            //将bundle放进Intent
		            in.putExtras(bundle);  
				
			    startActivity(in);
			}else if (isDown) {
				Intent in=new Intent(this,MusicPlayer.class);
				
				 Bundle bundle = new Bundle();  
		            //将数据List放进bundle
		            bundle.putString("MyDownLoadActivity", "right");  
		            //将bundle放进Intent
		            in.putExtras(bundle);  
				
				startActivity(in);
			}else if (isCustom) {
				Intent in = new Intent(MySingleMusicActivity.this, MusicPlayer.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("MyCustom", (Serializable)application.getIdList());
				in.putExtras(bundle);
				in.putExtra("flag", "3");


				startActivity(in);
			}
			else{
				
					// Fallback when no flag is set: passes the application's saved position and
					// list with flag "2".
					Intent in=new Intent(this,MusicPlayer.class);
				
				
				 Bundle bundle = new Bundle();  
		            //将数据List放进bundle
		            bundle.putInt("pos",application.getPosition());  
		            bundle.putSerializable("list", (Serializable) application.getList());  
		            //将bundle放进Intent
		            in.putExtras(bundle);  
				 
				in.putExtra("flag", "2");
				
				startActivity(in);
			}

			break;
		case R.id.imageview_msm_close:
			close();
			break;

		case R.id.imageview_msm_edit:
			edit();
			break;
		
		case R.id.imageview_msm_delect:
			// Deleting needs at least one selected lcode; otherwise only a hint toast is shown.
			if (deleteLcodes.isEmpty()) {
				Toast.makeText(this, "请选择需要删除的单曲", Toast.LENGTH_SHORT).show();
			}else {
				delect();
			}
			break;
			
		case R.id.linearlayout_msm_all:
			// This toggles select-all, filling deleteLcodes with the whole list or clearing it.
			deleteLcodes.clear();
			if (!isSelectAll) {
				isSelectAll = true;
				mCheckBox.setChecked(true);
				// Refills the selection with every lcode in the current list; the second tap
				// leaves it empty, because the clear above always runs first.
				for (int i = 0; i < TelmeTixApplication.collectedMusicList.size(); i++) {
					deleteLcodes.add(TelmeTixApplication.collectedMusicList.get(i).getL_code());
				}
			} else {
				isSelectAll = false;
				mCheckBox.setChecked(false);
			}
			smAdapter.notifyDataSetChanged();

			break;
		}

	}

	private void delect() {//删除
		// Snapshots of both shared lists taken before any removal, so the error listener can
		// restore them exactly.
		final ArrayList oldMusicList = new ArrayList(TelmeTixApplication.collectedMusicList);
		final ArrayList oldMusicIdList = new ArrayList(TelmeTixApplication.collectedMusicIdList);
		lcodesStr="";
		for (int i=0;i<deleteLcodes.size();i++){
			String lcode=deleteLcodes.get(i);
			// collectedMusicIdList is indexed in parallel with collectedMusicList, so removing the
			// same index from both keeps them aligned; an lcode not found is skipped here but
			// still sent to the server.
			if (TelmeTixApplication.collectedMusicIdList.contains(lcode)){
				int position=TelmeTixApplication.collectedMusicIdList.indexOf(lcode);
				TelmeTixApplication.collectedMusicList.remove(position);
				TelmeTixApplication.collectedMusicIdList.remove(position);
			}
			// Joins the selection with commas and no trailing separator, e.g. ["a","b","c"]
			// becomes "a,b,c".
			if (i<(deleteLcodes.size()-1)){
				lcodesStr+=deleteLcodes.get(i)+",";
			}
			else {
				lcodesStr+=deleteLcodes.get(i);
			}
		}
		// The list is updated before the server replies, and success is shown when it replies.
		// The error listener puts the removed songs back.
		refreshView();
		// close() empties deleteLcodes, which is fine because lcodesStr already holds the joined
		// codes that getParams will send.
		close();
		String delectUrlString="http://collect.music-service.example/collect/track/batchDel?";
		StringRequest request =new StringRequest(Request.Method.POST,delectUrlString,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String rt) {
						Toast.makeText(MySingleMusicActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
						// An empty body or "[]" still counts as success, since the success toast
						// above has already been shown.
						if (TextUtils.isEmpty(rt) || "[]".equals(rt)) {
							Toast.makeText(MySingleMusicActivity.this, "已没有更多数据", Toast.LENGTH_LONG).show();
						} else {
							try {
								JSONObject jsonObject = new JSONObject(rt);
								DelManySingleMusicBackMsg dmsmb =new DelManySingleMusicBackMsg();
								dmsmb.setCode(jsonObject.getString("code"));
								dmsmb.setFlag(jsonObject.getBoolean("flag"));
								String code = dmsmb.getCode();
								boolean isFlag = dmsmb.getFlag();
								// Only set when the reply parses with both a code and a flag key;
								// a JSONException skips it.
								TelmeTixApplication.hasDeleteCollect=true;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {


						// Restores both lists from the snapshots in place, keeping the same list
						// objects that the adapter reads.
						TelmeTixApplication.collectedMusicList.clear();
						TelmeTixApplication.collectedMusicList.addAll(oldMusicList);
						TelmeTixApplication.collectedMusicIdList.clear();
						TelmeTixApplication.collectedMusicIdList.addAll(oldMusicIdList);
						refreshView();
						Toast.makeText(MySingleMusicActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
					}
				}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Sent as form fields of the POST body: the stored launch id and the comma-joined
				// lcodes.
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("userId", idString);
				map.put("lcodes",lcodesStr );
				return map;
			}
		};
		queue.add(request);
		
	}

	/**
	 * Returns to browse mode: redraws rows without checkboxes, drops the selection and restores
	 * the back, edit and exchange buttons.
	 */
	private void close() {
		isEdit = false;
		smAdapter.notifyDataSetChanged();
		deleteLcodes.clear();
		mClose.setEnabled(false);
		mClose.setVisibility(View.GONE);
		mExchange.setEnabled(true);
		mExchange.setVisibility(View.VISIBLE);
		mDelect.setEnabled(false);
		mDelect.setVisibility(View.GONE);
		mCheckBox.setSelected(false);
		mCheckBox.setVisibility(View.GONE);
		mTextView.setVisibility(View.GONE);
		mEdit.setEnabled(true);
		mEdit.setVisibility(View.VISIBLE);
		mBack.setEnabled(true);
		mBack.setVisibility(View.VISIBLE);
	}

	/**
	 * Flips isEdit, then always shows the edit controls and hides the back, edit and exchange
	 * buttons.
	 */
	private void edit() {
		if (!isEdit) {
			isEdit = true;
		} else {
			isEdit = false;
		}
		// Unchecks the header checkbox so a new edit session does not show select-all as active.
		if (isSelectAll) {
			isSelectAll = false;
			mCheckBox.setChecked(false);
		}
		smAdapter.notifyDataSetChanged();
		mEdit.setEnabled(false);
		mEdit.setVisibility(View.GONE);
		mExchange.setEnabled(false);
		mExchange.setVisibility(View.GONE);
		mClose.setVisibility(View.VISIBLE);
		mClose.setEnabled(true);
		mCheckBox.setVisibility(View.VISIBLE);
		mCheckBox.setSelected(false);
		mTextView.setVisibility(View.VISIBLE);
		mDelect.setVisibility(View.VISIBLE);
		mDelect.setEnabled(true);
		mBack.setEnabled(false);
		mBack.setVisibility(View.GONE);
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume so the analytics library can time each visit to this
		// screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Drops this instance from the shared list before the framework tears the activity down.
		CloseActivityUtils.activityList.remove(this);
		super.onDestroy();
	}


}
