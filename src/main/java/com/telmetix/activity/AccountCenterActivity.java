/*
 * Shows and edits the signed-in user's profile. On creation it fetches the user record, fills the
 * nickname, gender, birthday, region, email and avatar rows, and keeps the loaded values as a
 * baseline. Tapping a row opens a dialog: text input, a gender choice, or a bottom-anchored wheel
 * picker for region or date. The dialog writes the new value into the row's TextView and sets
 * isChangeUserInfo. A picked or camera photo is cropped, rounded, saved to a local file and sets
 * isChangeUserImg. The done button uploads the avatar first when it changed, then sends the
 * profile fields with unchanged ones blanked, while logout clears stored user data and closes the
 * screen.
 */
package com.telmetix.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.telmetix.utils.AsyncImageLoader;
import com.telmetix.BaseActivity;
import com.telmetix.GlobalContanst;
import com.telmetix.R;
import com.telmetix.URLConstant;
import com.telmetix.adapter.CityAdapter;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.ResultInfo;
import com.telmetix.data.UserInfo;
import com.telmetix.util.CityUtils;
import com.telmetix.util.CommonUtils;
import com.telmetix.util.DialogUtils;
import com.telmetix.utils.FileUtils;
import com.telmetix.util.ImageUtil;
import com.telmetix.util.StringUtil;
import com.telmetix.widget.wheelview.AbstractWheelTextAdapter;
import com.telmetix.widget.wheelview.OnWheelScrollListener;
import com.telmetix.widget.wheelview.WheelView;
import com.milara.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账号详细信息界面
 *
 */
public class AccountCenterActivity extends BaseActivity{

	private LinearLayout titleBackBtn;//标题栏返回按钮
	private TextView titleNameText;//显示title词条
	private TextView doneText;//触发上传用户信息
	private Button logoutBtn;//注销按钮
	private TextView nickNameText;//显示用户昵称
	private TextView genderText;//显示用户性别
	private TextView birthdayText;//显示用户生日
	private TextView regionText;//显示用户所在区域
	private TextView emailText;//显示用户邮箱
	private ImageView userImg;//用户头像
	private RelativeLayout userImgLayout;//点击用户头像
	private RelativeLayout nickNameLayout;//点击用户昵称
	private RelativeLayout genderLayout;//点击用户性别
	private RelativeLayout birthdayLayout;//点击用户生日
	private RelativeLayout regionLayout;//点击用户所在区域
	private RelativeLayout emailLayout;//点击用户邮箱
	/**
	 * Passed to the gender dialog as the preselected option. refreshView sets it from the server
	 * value and each pick in showChangeGenderDialog sets it again.
	 */
	private int currentGender = 0;//0：保密，1：男，2：女
	private UserInfo user = null;
	/**
	 * Set true by every successful edit in the dialogs and pickers. It is cleared only in the
	 * success branch of uploadUserInfo, so a failed save leaves it set and the next tap on done
	 * tries again.
	 */
	private boolean isChangeUserInfo = false;//用户信息是否发生变化
	/**
	 * Set by saveImg once a new avatar bitmap is written. While true, uploadInfo takes the avatar
	 * path, which uploads the file and then chains into uploadUserInfo.
	 */
	private boolean isChangeUserImg = false;//用户头像是否发生变化
	private Bitmap photo = null;//从图库或拍照获取到的图像
	/**
	 * Camera captures are written here through EXTRA_OUTPUT, and saveImg later overwrites the same
	 * path with the cropped bitmap. uploadHeadImg sends this file, so it must be non-null whenever
	 * isChangeUserImg is true; saveImg guarantees that by creating a path when none exists.
	 */
	private File mCurrentPhotoFile;//拍照图片
	/**
	 * Holds the loaded avatar name, or after an avatar upload the name the server returned.
	 * uploadUserInfo nulls it when no new image was chosen, so the existing name is not sent back.
	 */
	private String userHeadImgName = "";//传给服务器的用户头像名
	/**
	 * The camera result is forwarded to the crop activity under this same code, so the gallery and
	 * camera paths both finish in the same branch of onActivityResult.
	 */
	private final static int PHOTO_PICKED_WITH_DATA = 3021;//图库裁切返回值
	private final static int CAMERA_WITH_DATA = 3023;//相机取图返回值
	/**
	 * These five hold the values last loaded by refreshView. uploadUserInfo compares each row's
	 * displayed text against them to decide which fields to send as null.
	 */
	private String userNickName;//用户昵称
	private String userSex;//用户性别
	private String userBirthday;//用户生日
	private String userLocation;//用户地址
	private String userEmail;//用户邮箱
	
	/**
	 * Region picker: a dialog with two wheels, the first listing cities from R.array.city and the
	 * second listing entries for the chosen city.
	 */
	private View cityView;
	private WheelView city;
	private WheelView qu;
	private Button cityDone;
	private String[] citys;
	private String[] quyu;
	private List<String> cityList;
	private List<String> quList;
	private CityAdapter cityAdapter;
	private CityAdapter quAdapter;
	/**
	 * Positions are tracked by the scroll-finished listeners rather than read from the wheels when
	 * done is tapped, so each listener must update its index.
	 */
	private int cityIndex;
	private int quIndex;
	private Dialog cityDialog;
	private Resources res;
	/**
	 * Given fixed defaults each time the picker opens and replaced with the adapter texts when
	 * done is tapped.
	 */
	private String city_string;
	private String qu_string;
	
	/**
	 * Last confirmed birthday pick. It stays empty until the picker first opens, when it defaults
	 * to today's year, month and day.
	 */
	private String startYear = "";
	private String startMonth =  "";
	private String startDay = "";
	private String endYear = "";
	private String endMonth = "";
	private String endDay = "";
	private View startView;
	private Dialog startDialog;
	private WheelView startYearView;
	private WheelView startMonthView;
	private WheelView startDayView;
	private Button startDone;
	/**
	 * Wheel positions for year, month and day, kept current by the scroll listeners and read by
	 * the done button.
	 */
	private int startYearIndex;
	private int startMonthIndex;
	private int startDayIndex;
	private private_YearAdapter startYearAdapter;
	private MonthAdapter startMonthAdapter;
	private private_DayAdapter startDayAdapter;
	private String[] years;
	private String[] months;
	/**
	 * Initial day list, the 31-entry array. The month and year listeners swap the day adapter
	 * between the 28, 29, 30 and 31 entry arrays.
	 */
	private String[] days;
	private List<String> startYearList;
	private List<String> startMonthList;
	private List<String> startDayList;
	/**
	 * These format the captured date into year, two-digit month and two-digit day strings, used as
	 * the picker's first default selection.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
	private SimpleDateFormat sdf1 = new SimpleDateFormat("MM");
	private SimpleDateFormat sdf2 = new SimpleDateFormat("dd");
	/**
	 * Lowest year on the year wheel. The list runs from here to max_Year inclusive, so it holds
	 * max_Year - 1940 + 1 entries.
	 */
	private final int MIN_YEAR = 1940;
	/**
	 * Captured when the activity is constructed, so both max_Year and the default birthday reflect
	 * that moment, not the moment the picker opens.
	 */
	private Date date = new Date();
	private int max_Year;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_center);
		// init must run before info, because refreshView, reached from the async callback, writes
		// into the views that init looks up.
		init();
		info();
	}
	
	private void info(){
		getUserInfo();
	}
	
	private void init(){
		titleBackBtn = (LinearLayout)findViewById(R.id.title_back_layout);
		titleNameText = (TextView)findViewById(R.id.title_text);
		doneText = (TextView)findViewById(R.id.done_title_text);
		logoutBtn = (Button)findViewById(R.id.logout_btn);
		nickNameText = (TextView)findViewById(R.id.nickname_text);
		genderText = (TextView)findViewById(R.id.gender_text);
		birthdayText = (TextView)findViewById(R.id.birthday_text);
		regionText = (TextView)findViewById(R.id.region_text);
		emailText = (TextView)findViewById(R.id.email_text);
		userImg = (ImageView)findViewById(R.id.user_img);
		userImgLayout = (RelativeLayout)findViewById(R.id.user_img_layout);
		nickNameLayout = (RelativeLayout)findViewById(R.id.nickname_layout);
		genderLayout = (RelativeLayout)findViewById(R.id.gender_layout);
		birthdayLayout = (RelativeLayout)findViewById(R.id.birthday_layout);
		regionLayout = (RelativeLayout)findViewById(R.id.region_layout);
		emailLayout = (RelativeLayout)findViewById(R.id.email_layout);
		
		titleNameText.setText(getResources().getString(R.string.user_info));
		
		// Both pickers attach click listeners to regionLayout and birthdayLayout, so these calls
		// must come after those views are found above.
		initChooseCityView();
		initChooseBirthdayView();
		
		// All rows share one listener that switches on the view id. The region and birthday rows
		// get their own listeners inside the picker setup instead.
		titleBackBtn.setOnClickListener(listener);
		doneText.setOnClickListener(listener);
		logoutBtn.setOnClickListener(listener);
		userImgLayout.setOnClickListener(listener);
		nickNameLayout.setOnClickListener(listener);
		genderLayout.setOnClickListener(listener);
		emailLayout.setOnClickListener(listener);
		userImg.setOnClickListener(listener);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	//判断用户是否修改头像或者其它信息
	private void uploadInfo(){
		// The avatar path takes priority because uploadHeadImg calls uploadUserInfo on success, so
		// one save sends both. When neither flag is set, nothing is sent.
		if (isChangeUserImg){
			uploadHeadImg();
		}else if(isChangeUserInfo){
			uploadUserInfo();
		}
	}
	
	//获取用户信息
	private void getUserInfo(){
		// On success with a non-null UserInfo the rows are filled in. A successful result carrying
		// no user is ignored without a message, and any failure shows an error dialog.
		KukeManager.getUserInfo(this,null, new KukeLoaderManager.MyAsyncLoaderCallBack() {
			
			@Override
			public void refereshView(ResultInfo object) {
				if (object != null && object.isSuccess()){
					user = (UserInfo)object.getObject();
					if (user != null){
						refreshView();
					}
				}else {
					DialogUtils.info(AccountCenterActivity.this, getResources().getString(R.string.get_userinfo_error),null);
				}
			}
		});
	}
	
	//更新用户头像
	private void uploadHeadImg(){
		// Sends the local file name as the only parameter and the file under the key "image". The
		// result object is taken as the stored image name and passed on through userHeadImgName.
		// On failure the info upload is skipped and both change flags stay set.
		String[] params = new String[1];
		params[0] = mCurrentPhotoFile.getName();
		Map<String, File> files = new HashMap<String, File>();
		files.put("image", mCurrentPhotoFile);
		KukeManager.uploadHeadImg(this, params, files, new KukeLoaderManager.MyAsyncLoaderCallBack() {
			
			@Override
			public void refereshView(ResultInfo object) {
				if (object != null && object.isSuccess()){
					userHeadImgName = (String)object.getObject();
					uploadUserInfo();
				}else {
					DialogUtils.info(AccountCenterActivity.this, getResources().getString(R.string.internet_error),null);
				}
			}
		});
	}
	
	//更新用户信息
	private void uploadUserInfo(){
		String nickName = nickNameText.getText().toString();
		String sex = genderText.getText().toString();
		// Maps the displayed, localized label back to the server's code. Any other text, including
		// an empty row, is sent as "secrecy".
		if(sex.equals(getResources().getString(R.string.female))){
			sex = "female";
		}else if(sex.equals(getResources().getString(R.string.male))){
			sex = "male";
		}else{
			sex = "secrecy";
		}
		String birthday = birthdayText.getText().toString();
		String location = regionText.getText().toString();
		String province = "";
		String city = "";
		// The region is sent only when the row is non-blank and differs from the loaded text. It
		// splits on single spaces, so "A B" gives province "A" and city "B", matching the format
		// the region picker writes. Otherwise province and city stay empty strings.
		if (!StringUtil.isNullString(location) && !location.equals(" ")){
			if ( !location.equals(userLocation)){
				province = location.split(" ")[0];
				city = location.split(" ")[1];
			}
		}
		String email = emailText.getText().toString();
		// userHeadImgName still holds the loaded avatar name when no new image was chosen, so it
		// is nulled here.
		if(!isChangeUserImg){
			userHeadImgName = null;
		}
		// Each field equal to its loaded baseline is sent as null. For example, with the email row
		// unchanged from the loaded address, email becomes null while an edited nickname is still
		// sent. Gender compares labels, because userSex stores the label and not the server code.
		if(genderText.getText().toString().equals(userSex)){
			sex = null;
		}
		if(email.equals(userEmail)){
			email = null;
		}
		if(birthday.equals(userBirthday)){
			birthday = null;
		}
		if(nickName.equals(userNickName)){
			nickName = null;
		}
		// The callback needs the nickname actually sent, and the local variable is reassigned
		// above, so a final copy is captured here.
		final String nickNameString = nickName;
		// Parameter order is positional: sex, email, birthday, province, city, nickname, avatar
		// name.
		String[] params = new String[]{sex,email,birthday,province,city,nickName,userHeadImgName};
		KukeManager.uploadUserInfo(AccountCenterActivity.this, params,new KukeLoaderManager.MyAsyncLoaderCallBack() {
			
			@Override
			public void refereshView(ResultInfo object) {
				if (object != null && object.isSuccess()){
					isChangeUserImg = false;
					isChangeUserInfo = false;
					Toast.makeText(AccountCenterActivity.this, getResources().getString(R.string.save_success), Toast.LENGTH_SHORT).show();
					// A null nickNameString means the nickname was unchanged, so the stored name
					// and baseline are updated only for a sent value. The same applies to the
					// avatar name.
					if (nickNameString!= null){
						CommonUtils.changeUserNickName(nickNameString);
						userNickName = nickNameString;
					}
					if (userHeadImgName != null){
						CommonUtils.changeUserHeadImg(userHeadImgName);
					}
				}else if(object != null && "NICK_REPEATE".equals(object.getErrorMessage())){
					DialogUtils.info(AccountCenterActivity.this, getResources().getString(R.string.nickname_repeate),null);
				}else {
					DialogUtils.info(AccountCenterActivity.this, getResources().getString(R.string.internet_error),null);
				}
			}
		});
		
	}
	
	//获取用户信息后刷新view显示
	private void refreshView(){
		String headImg = user.getHeadImg();
		String nickName = user.getNickName();
		String sex = user.getSex();
		String birthday = user.getBirthday();
		String province = user.getProvince();
		String city = user.getCity();
		// Null parts become empty so the joined text never contains "null". With both parts empty
		// the location is a single space, which uploadUserInfo treats as no region.
		if (StringUtil.isNullString(province)){
			province = "";
		}
		if (StringUtil.isNullString(city)){
			city = "";
		}
		String location = province + " " + city;
		String email = user.getEmail();
		if(!StringUtil.isNullString(headImg)){
			userHeadImgName = headImg;
			// Only the bitmap returned directly by the loader is rounded and shown, because the
			// callback body is empty.
			Bitmap bitmap = imageLoader.loadHeadImgBitmap(URLConstant.IMAGEBASE + userHeadImgName, userImg, new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Drawable imageDrawable, ImageView imageView,
						String imageUrl) {
				}
			});
			bitmap = ImageUtil.getRoundedBitmap(bitmap, getResources().getColor(R.color.stroke));
			userImg.setImageBitmap(bitmap);
		}
		if(!StringUtil.isNullString(nickName)){
			userNickName = nickName;
			nickNameText.setText(nickName);
		}
		// The server code is turned into the display label, and that label is stored as userSex
		// because uploadUserInfo compares against the displayed text.
		if(!StringUtil.isNullString(sex)){
			if (sex.equals("female")){
				genderText.setText(getResources().getString(R.string.female));
				userSex = getResources().getString(R.string.female);
				currentGender = 2;
			}else if (sex.equals("male")){
				genderText.setText(getResources().getString(R.string.male));
				userSex = getResources().getString(R.string.male);
				currentGender = 1;
			}else{
				genderText.setText(getResources().getString(R.string.secret_sex));
				userSex = getResources().getString(R.string.secret_sex);
				currentGender = 0;
			}
		}
		// The birthday is used only when it contains a space, and the part before the first space
		// is kept. A value of the form "<date> <time>" shows and stores just "<date>". A null or
		// empty field leaves both the row and its baseline as they were.
		if (!StringUtil.isNullString(birthday) && birthday.contains(" ")){
			birthdayText.setText(birthday.split(" ")[0]);
			userBirthday = birthday.split(" ")[0];
		}
		if(!StringUtil.isNullString(location)){
			regionText.setText(location);
			userLocation = location;
		}
		if(!StringUtil.isNullString(email)){
			emailText.setText(email);
			userEmail = email;
		}
		
	}
	
	//注销
	private void logout(){
		// On success it clears the stored user data, resets the application's two collected-list
		// flags and closes the screen. On failure it shows a network error and the user stays
		// logged in.
		KukeManager.logout(this,null, new KukeLoaderManager.MyAsyncLoaderCallBack() {
			
			@Override
			public void refereshView(ResultInfo object) {
				if (object != null && object.isSuccess()){
					CommonUtils.clearUserInfo();
					application.getCollectedFMListFlag = false;
					application.getCollectMusicListFlag = false;
					finish();
				}else {
					DialogUtils.info(AccountCenterActivity.this, getResources().getString(R.string.internet_error),null);
				}
			}
		});
	}
	
	/**
	 * Type 0 opens the gallery picker. Type 1 opens the camera only when external storage is
	 * mounted, and otherwise does nothing, since the photo file lives on that storage.
	 */
	private void showChooseUserImage(){
		DialogUtils.showChooseImageDialog(this, new DialogUtils.DialogChooseImageOnClickListener() {
			
			@Override
			public void OnDialogButtonClick(int type) {
				switch (type) {
				case 0://图库
					doPickPhotoFromGallery();
					break;
				case 1://相机
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						doTakePhoto();
					}
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * The dialog receives 15 as the input limit. Text that fails StringUtil.isNickName shows an
	 * error and leaves both the row and the change flag untouched.
	 */
	private void showChangeNickNameDialog(){
		DialogUtils.showInputInfoDialog(this,getResources().getString(R.string.input_nickname),15,new DialogUtils.DialogInputTwoBtnOnClickListener() {
			
			@Override
			public void OnDialogRightButtonClick(View view) {
				EditText infoEdit = (EditText)view;
				String info = infoEdit.getText().toString();
				if (StringUtil.isNickName(info)){
					nickNameText.setText(info);
					isChangeUserInfo = true;
				}else {
					DialogUtils.info(AccountCenterActivity.this, getResources().getString(R.string.nickname_wrong),null);
				}
			}
			
			@Override
			public void OnDialogLeftButtonClick(View view) {
			}
		});
	}
	
	/**
	 * A change is marked only when the picked label differs from the row's current text.
	 * Re-picking the same value leaves the flag as it was, so an earlier edit is not lost. An
	 * unknown type writes an empty label.
	 */
	private void showChangeGenderDialog(){
		DialogUtils.showGenderDialog(this, currentGender,new DialogUtils.DialogGenderOnClickListener() {
			
			@Override
			public void OnDialogButtonClick(int type) {
				String gender = "";
				switch (type) {
				case 0://保密
					gender = getResources().getString(R.string.secret_sex);
					currentGender = 0;
					break;
				case 1://男
					gender = getResources().getString(R.string.male);
					currentGender = 1;
					break;
				case 2://女
					gender = getResources().getString(R.string.female);
					currentGender = 2;
					break;
				default:
					break;
				}
				if (gender.equals(genderText.getText().toString())){
					if (!isChangeUserInfo){
						isChangeUserInfo = false;
					}
				}else {
					isChangeUserInfo = true;
				}
				genderText.setText(gender);
			}
		});
	}
	
	/**
	 * The dialog receives 25 as the input limit. Longer text is cut to its last 25 characters
	 * before validation, so a 30-character entry keeps characters 5 through 29.
	 */
	private void showChangeEmailDialog(){
		DialogUtils.showInputInfoDialog(this,getResources().getString(R.string.input_email),25,new DialogUtils.DialogInputTwoBtnOnClickListener() {
			
			@Override
			public void OnDialogRightButtonClick(View view) {
				EditText infoEdit = (EditText)view;
				String info = infoEdit.getText().toString();
				if (info.length() > 25 ){
					info = info.substring(info.length()-25, info.length());
				}
				if (StringUtil.isEmail(info)){
					emailText.setText(info);
					isChangeUserInfo = true;
				}else {
					DialogUtils.info(AccountCenterActivity.this, getResources().getString(R.string.email_wrong),null);
				}
			}
			
			@Override
			public void OnDialogLeftButtonClick(View view) {
			}
		});
	}
	
	/**
	 * Builds the region dialog once. It starts with the R.array.beijing entries in the second
	 * wheel and pins the window to the bottom at full width.
	 */
	private void initChooseCityView(){
		cityView = LayoutInflater.from(this).inflate(
				R.layout.city_wheel_view, null);
		city = (WheelView) cityView.findViewById(R.id.city);
		qu = (WheelView) cityView.findViewById(R.id.qu);
		cityDone = (Button) cityView.findViewById(R.id.done);
		res = getResources();
		citys = res.getStringArray(R.array.city);
		quyu = res.getStringArray(R.array.beijing);
		cityList = Arrays.asList(citys);
		quList = Arrays.asList(quyu);
		cityAdapter = new CityAdapter(this, cityList);
		quAdapter = new CityAdapter(this, quList);
		city.setViewAdapter(cityAdapter);
		qu.setViewAdapter(quAdapter);
		cityDialog = new Dialog(this);
		cityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		cityDialog.setContentView(cityView);
		Window startWindow = cityDialog.getWindow();
		startWindow.setGravity(Gravity.BOTTOM);
		startWindow.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		startWindow.setWindowAnimations(R.style.view_animation);
		city.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// After the first wheel stops, the second wheel's list is reloaded for that city
				// index and reset to its first entry, so quIndex stays within the new list.
				cityIndex = wheel.getCurrentItem();
				quList = CityUtils.getQuList(AccountCenterActivity.this, cityIndex);
				quIndex = 0;
				quAdapter = new CityAdapter(AccountCenterActivity.this, quList);
				qu.setViewAdapter(quAdapter);
				qu.setCurrentItem(quIndex);
			}
		});
		qu.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				quIndex = wheel.getCurrentItem();
			}
		});
		// Each open resets both wheels to the first entries and the R.array.beijing list, so the
		// picker starts from the top rather than from the current region.
		regionLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				city_string = "北京";
				qu_string = "海淀区";
				cityIndex = 0;
				quyu = res.getStringArray(R.array.beijing);
				quList = Arrays.asList(quyu);
				quAdapter = new CityAdapter(AccountCenterActivity.this, quList);
				qu.setViewAdapter(quAdapter);
				quIndex = 0;
				city.setCurrentItem(cityIndex);
				qu.setCurrentItem(quIndex);
				cityDialog.show();
			}
		});
		cityDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cityDialog.dismiss();
				// Reads the texts at the tracked indices and writes "city district" joined by one
				// space, which is the format uploadUserInfo splits. The indices are then reset for
				// the next open.
				city_string = cityAdapter.getItemText(cityIndex).toString();
				qu_string = quAdapter.getItemText(quIndex).toString();
				Log.e("", city_string + "-" + qu_string);
				cityIndex = 0;
				quIndex = 0;
				regionText.setText(city_string + " " + qu_string);
				isChangeUserInfo = true;
			}
		});
	}
	
	/**
	 * Builds the date dialog once. Years run from MIN_YEAR to the current year, months come from
	 * R.array.months and days start from the 31-entry array.
	 */
	private void initChooseBirthdayView(){
		startView = LayoutInflater.from(this).inflate(
				R.layout.date_wheel_view, null);
		startYearView = (WheelView) startView.findViewById(R.id.year);
		startMonthView = (WheelView) startView.findViewById(R.id.month);
		startDayView = (WheelView) startView.findViewById(R.id.day);
		startDone = (Button) startView.findViewById(R.id.done);
		res = getResources();
		
		months = res.getStringArray(R.array.months);
		days = res.getStringArray(R.array.days_31);
		String year = sdf.format(date);
		max_Year = Integer.parseInt(year);
		startYearList = new ArrayList<String>();
		for (int i = MIN_YEAR; i <= max_Year; i++) {
			startYearList.add(i + "");
		}
		startMonthList = Arrays.asList(months);
		startDayList = Arrays.asList(days);
		startYearAdapter = new private_YearAdapter(this, startYearList);
		startMonthAdapter = new MonthAdapter(this,startMonthList);
		startDayAdapter = new private_DayAdapter(this, startDayList);
		startYearView.setViewAdapter(startYearAdapter);
		startMonthView.setViewAdapter(startMonthAdapter);
		startDayView.setViewAdapter(startDayAdapter);
		startDialog = new Dialog(this);
		startDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		startDialog.setContentView(startView);
		Window startWindow = startDialog.getWindow();
		startWindow.setGravity(Gravity.BOTTOM);
		startWindow.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		startWindow.setWindowAnimations(R.style.view_animation);
		startYearView.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				startYearIndex = wheel.getCurrentItem();
				String year = startYearAdapter.getItemText(startYearIndex).toString();
				String month = startMonthAdapter.getItemText(startMonthIndex).toString();
				// The month text is parsed as an integer, so R.array.months entries must be
				// numeric strings. This listener only reacts in February, where the year decides
				// between 28 and 29 days.
				int isleap = Integer.parseInt(month);
				if (isleap == 2) {
					if (isLeapYear(year)) {
						// The adapter is replaced only when its length differs. If the selected
						// day no longer exists it falls back to the first entry. For example,
						// index 28 (day 29) moving to a non-leap year gives 28 entries, index 28 >
						// 27, so it resets to 0.
						if (startDayAdapter.list.size() != 29) {
							startDayList = Arrays.asList(res
									.getStringArray(R.array.days_29));
							startDayAdapter = new private_DayAdapter(AccountCenterActivity.this, startDayList);
							startDayView.setViewAdapter(startDayAdapter);
							if (startDayIndex>28) {
								startDayView.setCurrentItem(0);
								startDayIndex = 0;
							}else {
								startDayView.setCurrentItem(startDayIndex);
							}
						}
					} else {
						if (startDayAdapter.list.size() != 28) {
							startDayList = Arrays.asList(res
									.getStringArray(R.array.days_28));
							startDayAdapter = new private_DayAdapter(AccountCenterActivity.this, startDayList);
							startDayView.setViewAdapter(startDayAdapter);
							if (startDayIndex>27) {
								startDayView.setCurrentItem(0);
								startDayIndex = 0;
							}else {
								startDayView.setCurrentItem(startDayIndex);
							}
						}
					}
				}
			}
		});
		startMonthView.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				startMonthIndex = wheel.getCurrentItem();
				String year = startYearAdapter.getItemText(startYearIndex).toString();
				String month = startMonthAdapter.getItemText(startMonthIndex).toString();
				int isleap = Integer.parseInt(month);
				// The month picks the day list: 31 entries for months 1, 3, 5, 7, 8, 10 and 12, 28
				// or 29 for February by leap year, and 30 for the rest. When moving to 31 days the
				// old index is always valid, so it is kept as is.
				switch (isleap) {
				case 1:
				case 3:
				case 5:
				case 7:
				case 8:
				case 10:
				case 12:
					if (startDayAdapter.list.size() != 31) {
						startDayList = Arrays.asList(res.getStringArray(R.array.days_31));
						startDayAdapter = new private_DayAdapter(AccountCenterActivity.this, startDayList);
						startDayView.setViewAdapter(startDayAdapter);
						startDayView.setCurrentItem(startDayIndex);
					}
					break;
				case 2:
					if (isLeapYear(year)) {
						if (startDayAdapter.list.size() != 29) {
							startDayList = Arrays.asList(res
									.getStringArray(R.array.days_29));
							startDayAdapter = new private_DayAdapter(AccountCenterActivity.this, startDayList);
							startDayView.setViewAdapter(startDayAdapter);
							if (startDayIndex>28) {
								startDayView.setCurrentItem(0);
								startDayIndex = 0;
							}else {
								startDayView.setCurrentItem(startDayIndex);
							}
						}
					} else {
						if (startDayAdapter.list.size() != 28) {
							startDayList = Arrays.asList(res
									.getStringArray(R.array.days_28));
							startDayAdapter = new private_DayAdapter(AccountCenterActivity.this, startDayList);
							startDayView.setViewAdapter(startDayAdapter);
							if (startDayIndex>27) {
								startDayView.setCurrentItem(0);
								startDayIndex = 0;
							}else {
								startDayView.setCurrentItem(startDayIndex);
							}
						}
					}
					break;
				default:
					// For example, index 30 (day 31) moving to a 30-day month fails the index > 29
					// check and resets to the first day.
					if (startDayAdapter.list.size() != 30) {
						startDayList = Arrays.asList(res.getStringArray(R.array.days_30));
						startDayAdapter = new private_DayAdapter(AccountCenterActivity.this, startDayList);
						startDayView.setViewAdapter(startDayAdapter);
						if (startDayIndex>29) {
							startDayView.setCurrentItem(0);
							startDayIndex = 0;
						}else {
							startDayView.setCurrentItem(startDayIndex);
						}
					}
				}
			}
		});
		startDayView.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				startDayIndex = wheel.getCurrentItem();
			}
		});
		birthdayLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The first open defaults to today's year, month and day. Later opens restore the
				// last confirmed pick.
				if ("".equals(startYear)) {
					startYear = max_Year+""; //设置默认startYear
					startMonth = sdf1.format(date);
					startDay = sdf2.format(date);
				}
				
				// Any value missing from its list gives -1, which is replaced by 0. The day is
				// looked up in the current day list, which may be shorter than 31 entries.
				startYearIndex = startYearList.indexOf(startYear);
				startMonthIndex = startMonthList.indexOf(startMonth); 
				startDayIndex = startDayList.indexOf(startDay);
				
				if (startYearIndex == -1) {
					startYearIndex = 0;
				}
				if (startMonthIndex == -1) {
					startMonthIndex = 0;
				}
				if (startDayIndex == -1) {
					startDayIndex = 0;
				}
				
				startYearView.setCurrentItem(startYearIndex);
				startMonthView.setCurrentItem(startMonthIndex);
				startDayView.setCurrentItem(startDayIndex);
				
				startDialog.show();
			}
		});
		startDone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startDialog.dismiss();
				// The text at each tracked index is joined as "year-month-day". uploadUserInfo
				// compares that text against userBirthday.
				startYear = startYearAdapter.getItemText(startYearIndex).toString();
				startMonth = startMonthAdapter.getItemText(startMonthIndex).toString();
				startDay = startDayAdapter.getItemText(startDayIndex).toString();
				
				Log.e("", startYear +"-"+startMonth+"-"+startDay);
				
				birthdayText.setText(startYear +"-"+startMonth+"-"+startDay);
				
				isChangeUserInfo = true;
			}
		});
	}
	/**
	 * Gregorian rule: 1996 and 2000 are leap years, and 1900 is not, since it is divisible by 100
	 * but not by 400. Text that is not a number throws NumberFormatException.
	 */
	public static boolean isLeapYear(String str){
		int year = Integer.parseInt(str);
		return (year%4==0&&year%100!=0)||(year%400==0);
	}
	
	/**
	 * A new timestamped file is created each time and the camera writes the full image into it.
	 * The result returns under CAMERA_WITH_DATA, which hands the file to the crop step.
	 */
	protected void doTakePhoto(){
		try{
			FileUtils.createFolder(GlobalContanst.IMG_FOLDER_PATH);
			mCurrentPhotoFile = new File(GlobalContanst.IMG_FOLDER_PATH, getPhotoFileName());
			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		}catch(ActivityNotFoundException e){
			Toast.makeText(this, "图片未找到", Toast.LENGTH_LONG).show();
		}
	}
	
	public static Intent getTakePickIntent(File f){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}
	
	/**
	 * Produces names such as IMG_yyyy_MM_dd_HH_mm_ss.jpg, with 'IMG' quoted as a literal. Two
	 * calls within the same second yield the same name.
	 */
	private String getPhotoFileName(){
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy_MM_dd_HH_mm_ss");
		return dateFormat.format(date) + ".jpg";
	}
	
	protected void doPickPhotoFromGallery(){
		try{
			final Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		}catch(ActivityNotFoundException e){
			Toast.makeText(this, "图片未找到 ", Toast.LENGTH_LONG).show();
		}
	}
	
    /**
     * Requests a square 80 by 80 crop returned inline as the "data" extra, which onActivityResult
     * reads first.
     */
    public static Intent getPhotoPickIntent(){
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 80);
        intent.putExtra("outputY", 80);
        intent.putExtra("return-data", true);
        return intent;
    }
    
	/**
	 * Only RESULT_OK is handled, so a cancelled pick, shot or crop leaves the avatar and the
	 * change flags as they were.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:
				// The inline bitmap is preferred and scaled to 200 by 200. Without one, the image
				// behind the returned URI is decoded and resized with 200 as the target. The
				// result is then rounded, shown and saved.
				photo = data.getParcelableExtra("data");
				if(photo == null){
					photo = ImageUtil.getResizedBitmap(null,null,this,data.getData(), 200, false);
				}else{
	                photo = ImageUtil.zoomBitmap(photo, 200, 200);
				}
				if(photo != null){
					photo = ImageUtil.getRoundedBitmap(photo, getResources().getColor(R.color.stroke));
					userImg.setImageBitmap(photo);
					saveImg(photo);
				}
				break;

			case CAMERA_WITH_DATA:
				doCropPhoto(mCurrentPhotoFile);
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Any exception, not only a missing crop activity, ends in a toast, and no avatar change is
	 * recorded.
	 */
	protected void doCropPhoto(File f){
		try{
			final Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		}catch(Exception e){
			Toast.makeText(this, "未找到图片", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Uses the crop action with the same square 80 by 80 inline-data extras as the gallery intent,
	 * so both results are handled alike.
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		intent.putExtra("return-data", true);
		return intent;
	}

	
	/**
	 * The flag is set before writing. An existing path is reused, so a crop after a camera shot
	 * replaces that shot's file, and a gallery pick gets a new timestamped name. Any old file is
	 * deleted before the bitmap is written as PNG. Write errors are only printed.
	 */
	private void saveImg(Bitmap photo){
		try {
			isChangeUserImg = true;
			FileUtils.createFolder(GlobalContanst.IMG_FOLDER_PATH);
			if(mCurrentPhotoFile == null){
				mCurrentPhotoFile = new File(GlobalContanst.IMG_FOLDER_PATH, getPhotoFileName());
			}else{
				mCurrentPhotoFile = new File(mCurrentPhotoFile.getAbsolutePath());
			}
			if(mCurrentPhotoFile.exists()){
				mCurrentPhotoFile.delete();
			}
			FileOutputStream out = new FileOutputStream(mCurrentPhotoFile);
			photo.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The three wheel adapters share one shape: each inflates wheel_view_layout and puts the list
	 * entry at the index into its textView. The list is public so the scroll listeners can check
	 * its size.
	 */
	private class private_YearAdapter extends AbstractWheelTextAdapter{
		public List<String> list;
		protected private_YearAdapter(Context context,List<String> list) {
			super(context, R.layout.wheel_view_layout, 0);
			this.list = list;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			TextView textCity = (TextView) view.findViewById(R.id.textView);
			textCity.setText(list.get(index));
			return view;
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return list.get(index);
		}
		
	}
	
	/**
	 * The scroll listeners compare list.size() against the target month length to decide whether
	 * this adapter must be replaced.
	 */
	private class private_DayAdapter extends AbstractWheelTextAdapter {
		public List<String> list;
		protected private_DayAdapter(Context context,List<String> list) {
			super(context, R.layout.wheel_view_layout, 0);
			this.list = list;
		}
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			TextView textCity = (TextView) view.findViewById(R.id.textView);
			textCity.setText(list.get(index));
			return view;
		}
		@Override
		public int getItemsCount() {
			return list.size();
		}
		@Override
		protected CharSequence getItemText(int index) {
			return list.get(index);
		}
	}
	/**
	 * The scroll listeners parse this adapter's texts as integers, so its entries must be numeric.
	 */
	private class MonthAdapter extends AbstractWheelTextAdapter {
		public List<String> list;
		protected MonthAdapter(Context context,List<String> list) {
			super(context, R.layout.wheel_view_layout, 0);
			this.list = list;
		}
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			TextView textCity = (TextView) view.findViewById(R.id.textView);
			textCity.setText(list.get(index));
			return view;
		}
		@Override
		public int getItemsCount() {
			return list.size();
		}
		@Override
		protected CharSequence getItemText(int index) {
			return list.get(index);
		}
		
	}
	
	/**
	 * Dispatches by view id. Logout records a stats event and calls logout only when a user is
	 * logged in. Done records a stats event and then saves through uploadInfo.
	 */
	private OnClickListener listener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.user_img:
				showChooseUserImage();
				break;
			case R.id.nickname_layout:
				showChangeNickNameDialog();
				break;
			case R.id.gender_layout:
				showChangeGenderDialog();
				break;
			case R.id.email_layout:
				showChangeEmailDialog();
				break;
			case R.id.logout_btn:
				StatService.onEvent(AccountCenterActivity.this, "Logout", "androidmarket", 1);
				if (CommonUtils.checkLogin()){
					logout();
				}
				break;
			case R.id.title_back_layout:
				onBackPressed();
				break;
			case R.id.done_title_text:
				StatService.onEvent(AccountCenterActivity.this, "UserInfoSave", "androidmarket", 1);
				uploadInfo();
				break;
			default:
				break;
			}
		}
	};
}
