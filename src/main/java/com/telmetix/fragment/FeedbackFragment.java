/*
 * Feedback form: the user enters a message and an optional contact, which is checked and then
 * uploaded through KukeManager, with results shown in one-button dialogs. Submit runs
 * checkInputInfo, which requires non-empty feedback text and accepts either an empty contact or
 * one that passes the phone or email check, then calls uploadFeedBack. The async callback either
 * reports success, clearing both fields once the dialog button is pressed, or shows a network
 * error. Back hides the soft keyboard before popping the back stack.
 */
package com.telmetix.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.telmetix.R;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.ResultInfo;
import com.telmetix.util.DialogUtils;
import com.telmetix.util.StringUtil;
import com.telmetix.widget.GradientTextView;
import com.umeng.analytics.MobclickAgent;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener{
	
	private View mParent;
	private Activity mActivity;
	private  GradientTextView item_title_message;
	private  ImageButton item_title_back ;

	private Button feedback_submit;
	private EditText feedback_edittext_contact;
	private EditText feedback_edittext_text;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_setting_feedback, container, false);

		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		mParent = getView();
		mActivity = getActivity();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void findViewId() {
		item_title_back =(ImageButton) mParent.findViewById(R.id.item_title_back);
		item_title_message=(GradientTextView) mParent.findViewById(R.id.item_title_message);

		feedback_submit = (Button) mParent.findViewById(R.id.feedback_submit);
		feedback_edittext_contact = (EditText) mParent.findViewById(R.id.feedback_edittext_contact);
		feedback_edittext_text = (EditText) mParent.findViewById(R.id.feedback_edittext_text);
	}

	@Override
	protected void setUpView() {
		item_title_message.setText(getString(R.string.feedback));
	}

	@Override
	protected void setListener() {
		item_title_back.setOnClickListener(this);
		feedback_submit.setOnClickListener(this);
	}

	@Override
	protected void Loading() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_title_back:
			// The keyboard is closed with the decor view's window token before the pop, so it does
			// not stay open over the previous screen; a null manager is skipped.
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);  
			if (imm != null) {
				imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
			}
			getFragmentManager().popBackStack();

			break;
		case R.id.feedback_submit:
			checkInputInfo();
			break;
		}
	}


	private void checkInputInfo() {
		String feedbackInfo = feedback_edittext_text.getText().toString();
		String email = feedback_edittext_contact.getText().toString();

		// Empty feedback blocks submission whatever the contact holds; for example, empty text
		// with a valid email still shows the please-input dialog.
		if (TextUtils.isEmpty(feedbackInfo)) {
			DialogUtils.oneButtonDialog(mActivity, getResources().getString(R.string.please_input_feedback),null);
		} else if (!TextUtils.isEmpty(email)) {
			if ((StringUtil.isPhoneNum(email) || StringUtil.isEmail(email))) {
				// The contact goes into the email slot whether it matched as a phone number or as
				// an email; the phone slot is always sent empty.
				uploadFeedBack(feedbackInfo,email,"");
			} else {
				DialogUtils.oneButtonDialog(mActivity,getResources().getString(R.string.email_wrong),null);
			}
		} else {
			uploadFeedBack(feedbackInfo,email,"");
		}
	}

	private void uploadFeedBack(final String feedbackInfo,String email, String phone) {

		// Array order is feedback text, contact, phone; only the feedback text is declared final,
		// because it is the only parameter that needs to be.
		final String[] params = { feedbackInfo, email, phone };
		KukeManager.uploadFeedbackInfo(mActivity,params, new KukeLoaderManager.MyAsyncLoaderCallBack() {
			@Override
			public void refereshView(ResultInfo object) {

				// A null result is handled like a failure and shows the network-error dialog.
				if (object != null && object.isSuccess()) {

					DialogUtils.oneButtonDialog(mActivity, mActivity.getResources()
							.getString(R.string.upload_feedback_success),
							new DialogUtils.OnSingleButtonClickListener() {
								@Override
								public void onSingleButtonClick() {
								    // Fields are cleared only after the user dismisses the success
								    // dialog, so after a failed upload the typed text stays for
								    // another try.
								    feedback_edittext_text.setText("");
								    feedback_edittext_contact.setText("");
								}
					});
					
				} else {

					DialogUtils.oneButtonDialog(mActivity,mActivity.getResources().getString(R.string.internet_error),null);
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("意见反馈页面");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("意见反馈页面");
	}
}
