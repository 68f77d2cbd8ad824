/*
 * Collects feedback text plus an email or phone number, checks them, and uploads them through
 * KukeManager. onCreate binds views, sets the title and wires one click listener for the back and
 * upload views. The upload tap runs checkInputInfo, which stops at the first failing check with a
 * one-button dialog and otherwise calls uploadFeedBack. Its callback shows a success dialog whose
 * button leaves the screen, or a network error dialog for a null or failed result.
 */
package com.telmetix.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetix.BaseActivity;
import com.telmetix.R;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.ResultInfo;
import com.telmetix.util.DialogUtils;
import com.telmetix.util.StringUtil;

public class FeedbackActivity extends BaseActivity {
	private TextView titleText;// 头部标题
	private ImageView titleBackImg;// 返回按钮
	private TextView titleDoneText;// 确定按钮
	private EditText feedbackText;// 反馈信息
	private EditText emailText;// 邮箱
	private EditText phoneText;// 电话
	private Button uploadFeedbackBtn;// 上传反馈信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		// setupView must run first, since init writes into titleText.
		setupView();
		init();
		addListener();
	}

	private void init() {
		titleText.setText(getResources().getString(R.string.feedback));
	}

	private void setupView() {
		titleText = (TextView) findViewById(R.id.title_text);
		titleBackImg = (ImageView) findViewById(R.id.title_back_img);
		titleDoneText = (TextView) findViewById(R.id.done_title_text);
		feedbackText = (EditText) findViewById(R.id.feedback_edittext);
		emailText = (EditText) findViewById(R.id.feedback_email);
		phoneText = (EditText) findViewById(R.id.feedback_phonenum);
		uploadFeedbackBtn = (Button) findViewById(R.id.upload_feedback_btn);
		//设置完成按钮不可见
		titleDoneText.setVisibility(View.GONE);
	}

	private void addListener() {
		titleBackImg.setOnClickListener(listener);
		uploadFeedbackBtn.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back_img:
				onBackPressed();
				break;
			case R.id.upload_feedback_btn:
				checkInputInfo();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 检验邮箱，反馈信息格式
	 */
	private void checkInputInfo() {
		String feedbackInfo = feedbackText.getText().toString();
		String email = emailText.getText().toString();
		String phone = phoneText.getText().toString();
		// Checks run in order and only the first failure is shown: feedback text, then at least
		// one contact, then the format of each filled contact.
		if (TextUtils.isEmpty(feedbackInfo)) {
			DialogUtils.oneButtonDialog(this,
					getResources().getString(R.string.please_input_feedback), null);
			return;
		}

		// One contact is enough; e.g. an empty email with a valid phone passes, because the format
		// checks skip empty fields.
		if (TextUtils.isEmpty(email) && TextUtils.isEmpty(phone)) {
			DialogUtils.oneButtonDialog(this,
					getResources().getString(R.string.please_input_phonenum), null);
			return;
		}

		if (!TextUtils.isEmpty(email) && !StringUtil.isEmail(email)) {
			DialogUtils.oneButtonDialog(this,
					getResources().getString(R.string.email_wrong), null);
			return;
		}

		if (!TextUtils.isEmpty(phone) && !StringUtil.isPhoneNum(phone)) {
			DialogUtils.oneButtonDialog(this,
					getResources().getString(R.string.phonenum_wrong), null);
			return;
		}

		uploadFeedBack(feedbackInfo, email, phone);

	}

	/**
	 * 上传反馈信息
	 */
	private void uploadFeedBack(String feedbackInfo, String email, String phone) {
		// Order is feedback, email, phone; an unfilled contact is sent as an empty string.
		String[] params = new String[] { feedbackInfo, email, phone };
		KukeManager.uploadFeedbackInfo(this, params, new KukeLoaderManager.MyAsyncLoaderCallBack() {

					@Override
					public void refereshView(ResultInfo object) {
						// A null result is handled the same as a failed one.
						if (object != null && object.isSuccess()) {
							DialogUtils
									.oneButtonDialog(
											FeedbackActivity.this,
											getResources()
													.getString(
															R.string.upload_feedback_success),
											new DialogUtils.OnSingleButtonClickListener() {

												@Override
												public void onSingleButtonClick() {
													onBackPressed();
												}
											});
						} else {
							DialogUtils
									.oneButtonDialog(
											FeedbackActivity.this,
											getResources().getString(
													R.string.internet_error),
											null);
						}
					}
				});
	}

}
