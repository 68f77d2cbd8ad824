/*
 * Builds Android Dialogs from layout resources: each static method fills in texts, wires click
 * handlers and, in most cases, sizes the window and calls show() before returning the dialog.
 * Before setting any content, every builder tests whether the application singleton is an instance
 * of the context's runtime class. In that case the earlier builders return null, while those that
 * construct the Dialog before the test return it empty and unshown. The two-button and
 * network-retry builders return their dialog without showing it, so the caller must call show().
 * Clicks close the dialog and report to one of the nested listener interfaces; some call back
 * before dismissal and some after. The investigation dialog keeps its current selection in the two
 * static fields, and each call to it replaces them.
 */
package com.telmetix.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.adapter.KKInvestAdapter;
import com.telmetix.adapter.PlayerMusicListAdapter;
import com.telmetix.data.InvestigationResult;
import com.telmetix.data.MusicInfo;
import com.telmetix.data.MusicTypeInfo;
import com.telmetix.widget.GradientTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Only static members; the two static fields below are the only state kept between calls, and only
 * the investigation dialog reads or writes them.
 */
public class DialogUtils {
	
	/**
	 * Selected investigation ids for the most recently built investigation dialog. Each
	 * showKKMusicInvestigationDialog call replaces it with a fresh empty list, and that dialog's
	 * item and confirm handlers read it through this field rather than through a local.
	 */
	static List<String> checkedIdList;
	/**
	 * Adapter of the latest investigation dialog. After each toggle the item handler hands it
	 * checkedIdList and asks it to redraw.
	 */
	private static KKInvestAdapter kkInvestAdapter;
	
	/**
	 * Integer share codes, with -1 for cancel and 0 to 3 for the share targets.
	 */
	public static final int PLAYER_CANCEL_SHARE = -1;
	public static final int PLAYER_QQ_SHARE = 0;
	public static final int PLAYER_SINA_SHARE = 1;
	public static final int PLAYER_WECHAT_SHARE = 2;
	public static final int PLAYER_WCM_SHARE = 3;
	
	/**
	 * 简单的单个按钮对话框
	 * @param context
	 * @param msg 设置需要显示的消息内容
	 * @param singleButtonClickListener 处理点击事件中一些需要处理的操作
	 * @return
	 */
	public static DialogInterface oneButtonDialog(final Context context, String msg,
			final OnSingleButtonClickListener singleButtonClickListener) {
		// The test is true when the application singleton is an instance of context's runtime
		// class, for example when the Application itself is passed. A Dialog needs the window
		// token an Activity provides, so this builder then returns null, and callers must check
		// for it.
		if (context.getClass().isInstance(TelmeTixApplication.getInstance()))
			return null;
		// Uses the default Dialog theme, unlike the two-button builders, which pass
		// R.style.DialogStyle.
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.common_dialog_with_no_frame);
		// The findViewById results are used without null checks, so the layout must contain these
		// ids.
		TextView msg_tv = (TextView) dialog.findViewById(R.id.dialog_title);
        msg_tv.setText(msg);
        TextView btn = (TextView) dialog.findViewById(R.id.dialog_confirm_btn);
        // Both branches dismiss the dialog. With a listener, the callback runs first, while the
        // dialog is still showing.
        btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (singleButtonClickListener == null) {
					dialog.dismiss();
				} else {
					singleButtonClickListener.onSingleButtonClick();
					dialog.dismiss();
				}
			}
		});
        // Full-screen window with a transparent background, so only what the layout itself draws
        // is visible. Most builders below end with this same pair of calls.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.show();
		// Returned already shown, so the caller needs it only to dismiss it later.
		return dialog;
	}
	
	/**
	 * 单个按钮的提示对话框，同oneButtonDialog
	 */
	public static DialogInterface info(Context context, String msg,
			OnSingleButtonClickListener singleButtonClickListener) {
		// Also returns null for an application context.
		return oneButtonDialog(context, msg, singleButtonClickListener);
	}

	/**
	 * 简单的单个按钮对话框，含标题和提示信息
	 * @param context
	 * @param msg 提示标题信息
	 * @param hint 提示内容信息
	 * @param singleButtonClickListener 处理点击事件中一些需要处理的操作
	 * @return
	 */
	public static DialogInterface oneButtonDialogWithHint(final Context context, String msg, String hint,
			final OnSingleButtonClickListener singleButtonClickListener) {
		// Same application-context test and null return as oneButtonDialog.
		if (context.getClass().isInstance(TelmeTixApplication.getInstance()))
			return null;
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.onebutton_dialog_with_hint);
		TextView msg_tv = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView hint_tv = (TextView) dialog.findViewById(R.id.dialog_desc);
        TextView exit_tv = (TextView) dialog.findViewById(R.id.dialog_cancel);
        // A null or empty msg or hint keeps whatever text the layout defines for that view.
        if (!TextUtils.isEmpty(msg)) {
        	msg_tv.setText(msg);
		} 
        if (!TextUtils.isEmpty(hint)) {
        	hint_tv.setText(hint);
		}
        // The dialog's only button. The callback, if any, runs before the dismiss.
        exit_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (singleButtonClickListener != null) {
					singleButtonClickListener.onSingleButtonClick();
				}
				dialog.dismiss();
			}
		});
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.show();
		return dialog;
	}

	/**
	 * 简单的二个按钮对话框，含标题和提示信息
	 * @param context
	 * @return
	 */
	public static Dialog OnTwoButtonDialog(final Context context, String title, String msg, String left,String right,
			final OnCommonTwoButtonClickListener onTwoButtonClickListener) {
		if (context.getClass().isInstance(TelmeTixApplication.getInstance()))
			return null;
		// Unlike most builders, this one and the next two never call show(). The caller must show
		// the returned dialog, or handle null when the context test hits.
		final Dialog dialog = new Dialog(context, R.style.DialogStyle);
		dialog.setContentView(R.layout.twobutton_dialog_with_hint);
		TextView title_tv = (TextView)dialog.findViewById(R.id.twodialog_title);
		TextView msg_tv = (TextView) dialog.findViewById(R.id.twodialog_desc);
        TextView cancel_tv = (TextView) dialog.findViewById(R.id.twodialog_cancel);
        TextView confirm_tv = (TextView) dialog.findViewById(R.id.twodialog_confirm);
        // Any of the four strings left null or empty keeps the layout's default text for its view.
        dialog.setCancelable(false);
        if (!TextUtils.isEmpty(title)) {
        	title_tv.setText(title);
		} 
        if (!TextUtils.isEmpty(msg)) {
        	msg_tv.setText(msg);
		} 
        if (!TextUtils.isEmpty(left)) {
        	cancel_tv.setText(left);
		} 
        if (!TextUtils.isEmpty(right)) {
        	confirm_tv.setText(right);
		} 
        // The left view maps to onLeftButtonClick and the right view to onRightButtonClick. Each
        // dismisses after its callback.
        cancel_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onTwoButtonClickListener != null) {
					onTwoButtonClickListener.onLeftButtonClick();
				}
				dialog.dismiss();
			}
		});
        confirm_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onTwoButtonClickListener != null) {
					onTwoButtonClickListener.onRightButtonClick();
				}
				dialog.dismiss();
			}
		});
		// This later call sets the final state: the back key can close the dialog, and that close
		// fires neither listener method.
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * 简单的二个按钮对话框，不含标题
	 * @param context
	 * @return
	 */
	public static Dialog OnTwoButtonDialog(final Context context, String msg, String left,String right,
			final OnCommonTwoButtonClickListener onTwoButtonClickListener) {
		if (context.getClass().isInstance(TelmeTixApplication.getInstance()))
			return null;
		final Dialog dialog = new Dialog(context, R.style.DialogStyle);
		// Same flow as the titled overload, but on a layout without a title view.
		dialog.setContentView(R.layout.newtwobutton_dialog_with_hint);
		TextView msg_tv = (TextView) dialog.findViewById(R.id.twodialog_desc);
		// Cast to GradientTextView, so the layout must declare these ids with that class or the
		// cast throws ClassCastException.
		GradientTextView cancel_tv = (GradientTextView) dialog.findViewById(R.id.twodialog_cancel);
		GradientTextView confirm_tv = (GradientTextView) dialog.findViewById(R.id.twodialog_confirm);
        dialog.setCancelable(false);
        if (!TextUtils.isEmpty(msg)) {
        	msg_tv.setText(msg);
		} 
        if (!TextUtils.isEmpty(left)) {
        	cancel_tv.setText(left);
		} 
        if (!TextUtils.isEmpty(right)) {
        	confirm_tv.setText(right);
		} 
        cancel_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onTwoButtonClickListener != null) {
					onTwoButtonClickListener.onLeftButtonClick();
				}
				dialog.dismiss();
			}
		});
        confirm_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onTwoButtonClickListener != null) {
					onTwoButtonClickListener.onRightButtonClick();
				}
				dialog.dismiss();
			}
		});
		// Cancelable through back, which closes the dialog without calling either listener method.
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * 处理网络请求弹框
	 * @param context
	 * @return
	 */
	public static Dialog OnNetButtonDialog(final Context context, 
			final OnCommonTwoButtonClickListener onTwoButtonClickListener) {
		if (context.getClass().isInstance(TelmeTixApplication.getInstance()))
			return null;
		// Reuses the untitled two-button layout with fixed texts: a busy-network prompt asking
		// whether to reload, with cancel on the left and reload on the right.
		final Dialog dialog = new Dialog(context, R.style.DialogStyle);
		dialog.setContentView(R.layout.newtwobutton_dialog_with_hint);
		TextView msg_tv = (TextView) dialog.findViewById(R.id.twodialog_desc);
		GradientTextView cancel_tv = (GradientTextView) dialog.findViewById(R.id.twodialog_cancel);
		GradientTextView confirm_tv = (GradientTextView) dialog.findViewById(R.id.twodialog_confirm);
        dialog.setCancelable(false);
        msg_tv.setText("网络繁忙，是否重新加载？");
    	cancel_tv .setText("取消");
    	confirm_tv.setText("重新加载");
        cancel_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Left is the cancel choice and right the reload choice; each dismisses after its
				// callback, and the dialog is returned unshown.
				if (onTwoButtonClickListener != null) {
					onTwoButtonClickListener.onLeftButtonClick();
				}
				dialog.dismiss();
			}
		});
        confirm_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onTwoButtonClickListener != null) {
					onTwoButtonClickListener.onRightButtonClick();
				}
				dialog.dismiss();
			}
		});
		dialog.setCancelable(true);
		return dialog;
	}


	/**
	 * 弹框调查问卷
	 * @param context
	 * @return
	 */
	public static DialogInterface showKKMusicInvestigationDialog(final Context context,
			final boolean isMultipled, String title, String desc,
			final List<InvestigationResult> investigationResults,
			final OnInvestigationClickListener onInvestigationClickListener) {
		// investigationResults must be non-null, because its toString runs here, before the
		// context test.
		Log.d("Result", "======" + investigationResults.toString());
		if (context.getClass().isInstance(TelmeTixApplication.getInstance()))
			return null;
		final Dialog investDialog = new Dialog(context);
		investDialog.setContentView(R.layout.player_invest_popup);
		TextView investTitle = (TextView) investDialog.findViewById(R.id.player_invest_title);
		TextView investDesc = (TextView) investDialog.findViewById(R.id.player_invest_desc);
		ListView resultListView = (ListView) investDialog.findViewById(R.id.player_invest_list);
		// Final so that the delayed hide runnable below can capture it.
		final TextView investChooseNone = (TextView) investDialog.findViewById(R.id.invest_choose_none);
        TextView nextTime = (TextView) investDialog.findViewById(R.id.player_invest_nextTime);
        TextView confirm = (TextView) investDialog.findViewById(R.id.player_invest_confirm);
		// Each call starts with an empty selection and a new adapter in the shared static fields.
		checkedIdList = new ArrayList<String>();
		kkInvestAdapter = new KKInvestAdapter(context, investigationResults);
		resultListView.setAdapter(kkInvestAdapter);
		resultListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes investigationResults directly, so the adapter rows must match
				// that list one to one.
				String investId = investigationResults.get(position).getId();
				// Multi mode toggles the id: with ids a and b, clicks on a, b, a give [a], [a, b],
				// then [b]. Single mode keeps at most one id: clicking the selected id clears it
				// and any other id replaces it, so clicks on a, b, b give [a], [b], then [].
				if (isMultipled) {
					if (checkedIdList.contains(investId)) {
						// indexOf returns an int, so this is remove by index, not remove(Object).
						// The contains check above guarantees the index is not -1.
						checkedIdList.remove(checkedIdList.indexOf(investId));
					} else {
						checkedIdList.add(investId);
					}
				} else {
					if (checkedIdList.contains(investId)) {
						checkedIdList.clear();
					} else {
						checkedIdList.clear();
						checkedIdList.add(investId);
					}
				}
				// The adapter gets the same list object each time, then redraws so the row check
				// marks follow the list.
				kkInvestAdapter.setCheckedIdList(checkedIdList);
				kkInvestAdapter.notifyDataSetChanged();
			}
		});
		if (!TextUtils.isEmpty(title)) {
			investTitle.setText(title);
		}
		if (!TextUtils.isEmpty(desc)) {
			investDesc.setText(desc);
		}
		// The skip choice sends no selection and closes the dialog.
		nextTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onInvestigationClickListener != null) {
					onInvestigationClickListener.onInvestigationIgnoreClick();
				}
				investDialog.dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a non-empty selection closes the dialog. With a listener, the selection is
				// sent first; without one, the dialog simply closes. The listener receives the
				// static list object itself, not a copy.
				if (onInvestigationClickListener != null && !checkedIdList.isEmpty()) {
					onInvestigationClickListener.onInvestigationConfirmClick(checkedIdList);
					investDialog.dismiss();
				} else {
					if (checkedIdList != null && !checkedIdList.isEmpty()) {
						investDialog.dismiss();
					} else {
						// An empty selection keeps the dialog open and shows the choose-none hint
						// view for 1000 ms. The Handler is created on the click's thread, the UI
						// thread, so the hiding runnable runs there too.
						investChooseNone.setVisibility(View.VISIBLE);
						Handler mHandler = new Handler();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								investChooseNone.setVisibility(View.GONE);
							}
						}, 1000);
					}
				}
			}
		});
		investDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		investDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		investDialog.show();
		return investDialog;
	}


	/**
	 * 弹框播放器专辑列表
	 * @param context
	 * @return
	 */
	public static DialogInterface showMusicAlbumListDiaolg(final Context context,
			final List<MusicTypeInfo> musicLists, final MusicInfo musicInfo,
			final OnCreateMusicAlbumListListener onCreateMusicAlbumListListener) {
		// Returns null for an application context, like the earlier builders.
		if (context.getClass().isInstance(TelmeTixApplication.getInstance()))
			return null;
		final Dialog musicAlbumListDialog = new Dialog(context);
		musicAlbumListDialog.setContentView(R.layout.player_musicalbum_popup);
		LinearLayout playerBg = (LinearLayout) musicAlbumListDialog.findViewById(R.id.player_bg);
		ImageView playerCreateML = (ImageView) musicAlbumListDialog.findViewById(R.id.player_create_musicList);
		RelativeLayout playerCreate = (RelativeLayout) musicAlbumListDialog.findViewById(R.id.player_create);
        TextView playerMusicListCancel = (TextView) musicAlbumListDialog.findViewById(R.id.player_musicList_cancel);
        ListView playerMusicListDetails = (ListView) musicAlbumListDialog.findViewById(R.id.player_musicList_details);
        // Transparent list background, so the popup's own background shows behind the rows.
        playerMusicListDetails.setBackgroundResource(R.color.transparent);
        PlayerMusicListAdapter playerMusicListAdapter = new PlayerMusicListAdapter(context, musicLists, musicInfo);
        playerMusicListDetails.setAdapter(playerMusicListAdapter);
        // Read back from the list view; a null adapter ends the method with null before anything
        // is shown.
        ListAdapter listAdapter = playerMusicListDetails.getAdapter();
        if (listAdapter == null) {
            return null;
        }
        int totalHeight = 0;
            // Only a one-row list is resized. The row is built and measured with unspecified specs
            // (0, 0), and its height becomes the list height, so a 120 px row gives a 120 px list.
            // The outer container is then set to R.dimen.pop_height. With zero rows, or two or
            // more, both keep their layout heights.
            if (listAdapter.getCount() == 1) {
                View listItem = listAdapter.getView(0, null, playerMusicListDetails);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
                ViewGroup.LayoutParams params = playerMusicListDetails.getLayoutParams();
                params.height = totalHeight;
                playerMusicListDetails.setLayoutParams(params);
                int popHeight = (int) context.getResources().getDimension(R.dimen.pop_height);
                ViewGroup.LayoutParams popParams = playerBg.getLayoutParams();
                popParams.height = popHeight;
                playerBg.setLayoutParams(popParams);
            }
            playerMusicListDetails.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes musicLists directly. The callback gets the MusicInfo passed
                    // in, the chosen MusicTypeInfo and its position, and then the dialog closes.
                    MusicTypeInfo playerMusicList = musicLists.get(position);
                    if (onCreateMusicAlbumListListener != null) {
                    	onCreateMusicAlbumListListener.onMusicAlbumListItemListener(musicInfo, playerMusicList, position);
                    }
                    musicAlbumListDialog.dismiss();
                }
            });
		// The create row hands the same MusicInfo to onCreateMusicAlbumClick and then closes this
		// dialog.
		playerCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onCreateMusicAlbumListListener != null) {
					onCreateMusicAlbumListListener.onCreateMusicAlbumClick(musicInfo);
				}
				musicAlbumListDialog.dismiss();
			}
		});
		// Cancel closes the dialog without any callback.
		playerMusicListCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				musicAlbumListDialog.dismiss();
			}
		});
		// This popup, like the other WRAP_CONTENT builders, fills the width but sizes its height
		// to the content.
		musicAlbumListDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		musicAlbumListDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		musicAlbumListDialog.show();
		return musicAlbumListDialog;
	}
	
	
	/**
	 * 弹框创建专辑
	 * @param context
	 * @return
	 */
	public static DialogInterface showCreateMusicAlbumDialog(final Context context,
			final OnCreateMusicAlbumListener onCreateMusicAlbumListener) {
		// Created before the test, so for an application context the caller gets this empty,
		// never-shown dialog instead of null. The test here also accepts a context equal to the
		// singleton. Every builder from here to the end of the class follows this pattern.
		final Dialog createMusicAlbumDialog = new Dialog(context);
		if (context.equals(TelmeTixApplication.getInstance()) ||
				context.getClass().isInstance(TelmeTixApplication.getInstance()))
			return createMusicAlbumDialog;
		createMusicAlbumDialog.setContentView(R.layout.player_musicalbum_create_popup);
		final EditText MAEdit = (EditText) createMusicAlbumDialog.findViewById(R.id.player_musicalbum_title);
		TextView MACancel = (TextView) createMusicAlbumDialog.findViewById(R.id.player_musicalbum_cancel);
		TextView MAConfirm = (TextView) createMusicAlbumDialog.findViewById(R.id.player_musicalbum_confirm);
		MACancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onCreateMusicAlbumListener != null) {
					onCreateMusicAlbumListener.onCreateMusicAlbumCancelClick();
				}
				createMusicAlbumDialog.dismiss();
			}
		});
		MAConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation keeps the dialog open on failure. Empty text shows the input_null
				// toast, and text that fails StringUtil.isFMTypeName shows the format toast. Only
				// text that passes both checks reaches the callback, which runs before dismissal.
				String info = MAEdit.getText().toString();
				if (StringUtil.isNullString(info)) {
					Toast.makeText(context, context.getResources().getString(R.string.input_null), Toast.LENGTH_SHORT).show();
				} else if (!StringUtil.isNullString(info) && !StringUtil.isFMTypeName(info)) {
					Toast.makeText(context, context.getResources().getString(R.string.please_input_correct_fmtypename), Toast.LENGTH_SHORT).show();
				} else {
					if (onCreateMusicAlbumListener != null) {
						// The text is read from the field again here. It is the same string
						// validated above, since nothing runs in between.
						onCreateMusicAlbumListener.onCreateMusicAlbumConfirmClick(MAEdit.getText().toString());
					}
					createMusicAlbumDialog.dismiss();
				}
			}
		});
		createMusicAlbumDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		createMusicAlbumDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		createMusicAlbumDialog.show();
		return createMusicAlbumDialog;
	}

	/**
	 * 弹框电台简介信息
	 * @param context
	 * @param fmDescription
	 * @return
	 */
	public static Dialog showFMDetailDialog(final Context context, final String fmDescription) {
		final Dialog dialog = new Dialog(context);
		if (context.equals(TelmeTixApplication.getInstance()) ||
				context.getClass().isInstance(TelmeTixApplication.getInstance()))
			return dialog;
		dialog.setContentView(R.layout.fm_detail_dialog_two_btn);
		TextView dialogDescription = (TextView) dialog.findViewById(R.id.fm_detail_dialog_description);
		TextView cancelText = (TextView) dialog.findViewById(R.id.fm_detail_dialog_cancel);

		// When StringUtil.isNullString reports fmDescription empty, the fm_desc_default string
		// resource is shown instead.
		if (!StringUtil.isNullString(fmDescription)) {
			dialogDescription.setText(fmDescription);
		} else {
			dialogDescription.setText(context.getResources().getString(R.string.fm_desc_default));
		}
		// The only button closes the dialog; there is no callback.
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		dialog.show();
		return dialog;
	}

	/**
	 * 电台详情对话框：名称、简介，播放（左）、收藏或取消收藏（中）、分享（右）三个按钮
	 * @param collected true时中间按钮为取消收藏
	 * @return
	 */
	public static Dialog showFMDetailThreeBtnDialog(final Context context, String name, String remark,
			boolean collected, final DialogFMThreeBtnOnClickListener listener) {
		// Same unshown-dialog guard as showFMDetailDialog.
		final Dialog dialog = new Dialog(context);
		if (context.equals(TelmeTixApplication.getInstance()) ||
				context.getClass().isInstance(TelmeTixApplication.getInstance()))
			return dialog;
		dialog.setContentView(R.layout.fm_detail_dialog_three_btn);
		TextView nameText = (TextView) dialog.findViewById(R.id.fm_detail_dialog_name);
		TextView dialogDescription = (TextView) dialog.findViewById(R.id.fm_detail_dialog_description);
		TextView playText = (TextView) dialog.findViewById(R.id.fm_detail_dialog_play);
		TextView collectText = (TextView) dialog.findViewById(R.id.fm_detail_dialog_collect);
		TextView shareText = (TextView) dialog.findViewById(R.id.fm_detail_dialog_share);
		TextView cancelText = (TextView) dialog.findViewById(R.id.fm_detail_dialog_cancel);
		// name is set as given. remark falls back to fm_desc_default, as in showFMDetailDialog.
		nameText.setText(name);
		dialogDescription.setText(!StringUtil.isNullString(remark) ? remark
				: context.getResources().getString(R.string.fm_desc_default));
		// collected only chooses the label of the middle button; the same callback fires either
		// way, so the listener must track the collected state.
		collectText.setText(collected ? R.string.fm_detail_cancel_collect : R.string.fm_detail_collect);
		// Each button closes the dialog first, then calls back, so the callback can open other UI.
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener == null) {
					return;
				}
				// Views are told apart by id: play goes to the left callback, collect to the
				// center one and share to the right one, and each receives the tapped view.
				if (v.getId() == R.id.fm_detail_dialog_play) {
					listener.OnDialogLeftButtonClick(v);
				} else if (v.getId() == R.id.fm_detail_dialog_collect) {
					listener.OnDialogCenterButtonClick(v);
				} else if (v.getId() == R.id.fm_detail_dialog_share) {
					listener.OnDialogRightButtonClick(v);
				}
			}
		};
		playText.setOnClickListener(clickListener);
		collectText.setOnClickListener(clickListener);
		shareText.setOnClickListener(clickListener);
		// Cancel shares the listener, but its id matches none of the three branches, so a tap only
		// dismisses.
		cancelText.setOnClickListener(clickListener);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		dialog.show();
		return dialog;
	}

	/**
	 * 显示电台分享对话框
	 * @param context
	 * @param listener
	 * @return
	 */
	public static Dialog showShareDialog(final Context context, final DialogShareOnClickListener listener) {
		final Dialog dialog = new Dialog(context);
		if (context.equals(TelmeTixApplication.getInstance()) ||
				context.getClass().isInstance(TelmeTixApplication.getInstance()))
			return dialog;
		dialog.setContentView(R.layout.fm_share_dialog);
		LinearLayout qqLayout = (LinearLayout) dialog.findViewById(R.id.qq_share_layout);
		LinearLayout weixinLayout = (LinearLayout) dialog.findViewById(R.id.weixin_share_layout);
		LinearLayout weixinMomentLayout = (LinearLayout) dialog.findViewById(R.id.weixin_moment_share_layout);
		LinearLayout sinaLayout = (LinearLayout) dialog.findViewById(R.id.sina_share_layout);
		TextView cancelText = (TextView) dialog.findViewById(R.id.fm_detail_dialog_cancel);

		// Positions 0 to 3 belong to the qq, weixin, weixin moment and sina layouts, in that
		// order, and the listener receives these literal values.
		setShareBtnOnClickListener(dialog, listener, qqLayout, 0);
		setShareBtnOnClickListener(dialog, listener, weixinLayout, 1);
		setShareBtnOnClickListener(dialog, listener, weixinMomentLayout, 2);
		setShareBtnOnClickListener(dialog, listener, sinaLayout, 3);

		// Cancel closes the dialog without calling the listener.
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		dialog.show();
		return dialog;
	}

	/**
	 * Binds one share target: a tap always closes the dialog, then passes position to the listener
	 * if there is one.
	 */
	private static void setShareBtnOnClickListener(final Dialog dialog, final DialogShareOnClickListener listener,
												   View layout, final int position) {
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null) {
					dialog.dismiss();
				} else {
					dialog.dismiss();
					listener.OnDialogButtonClick(position);
				}
			}
		});
	}

	/**
	 * 显示输入信息对话框
	 * @param context
	 * @param title
	 * @param maxSize
	 * @param listener
	 * @return
	 */
	public static Dialog showInputInfoDialog(final Context context, String title, final int maxSize,
											 final DialogInputTwoBtnOnClickListener listener) {
		final Dialog dialog = new Dialog(context);
		if (context.equals(TelmeTixApplication.getInstance()) ||
				context.getClass().isInstance(TelmeTixApplication.getInstance()))
			return dialog;
		dialog.setContentView(R.layout.input_dialog);
		TextView dialogTitle = (TextView) dialog.findViewById(R.id.input_dialog_title);
		final EditText editText = (EditText) dialog.findViewById(R.id.input_dialog_edittext);
		Button cancelBtn = (Button) dialog.findViewById(R.id.input_dialog_cancel_btn);
		Button saveBtn = (Button) dialog.findViewById(R.id.input_dialog_save_btn);
		if (!TextUtils.isEmpty(title)) {
			dialogTitle.setText(title);
		}
		// maxSize only goes into the hint, built as please_input, then maxSize, then input_num, so
		// 20 puts the number 20 between the two resource strings. This method sets no length limit
		// on the field.
		editText.setHint(context.getResources().getString(R.string.please_input) + maxSize
				+ context.getResources().getString(R.string.input_num));
		// Cancel closes the dialog first, then passes the cancel Button to the left callback.
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null) {
					dialog.dismiss();
				} else {
					dialog.dismiss();
					listener.OnDialogLeftButtonClick(v);
				}
			}
		});
		// Save calls back before closing and passes the EditText itself, so the listener reads its
		// text while the dialog is still showing.
		saveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null) {
					dialog.dismiss();
				} else {
					listener.OnDialogRightButtonClick(editText);
					dialog.dismiss();
				}
			}
		});
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		dialog.show();
		return dialog;
	}


	/**
	 * 显示检测更新对话框,2个按钮
	 * @param context
	 * @param listener
	 * @return
	 */
	public static Dialog showUpdateTwoBtnDialog(final Context context,
			final DialogUpdateTwoBtnOnClickListener listener) {
		final Dialog dialog = new Dialog(context);
		if (context.equals(TelmeTixApplication.getInstance()) ||
				context.getClass().isInstance(TelmeTixApplication.getInstance()))
			return dialog;
		dialog.setContentView(R.layout.update_dialog_two_btn);
		Button cancelBtn = (Button) dialog.findViewById(R.id.update_dialog_cancel_btn);
		Button updateBtn = (Button) dialog.findViewById(R.id.update_dialog_save_btn);
		// Cancel only closes; this dialog never calls OnDialogLeftButtonClick.
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Update closes the dialog first, then passes the update Button to the right callback.
		updateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null) {
					dialog.dismiss();
				} else {
					dialog.dismiss();
					listener.OnDialogRightButtonClick(v);
				}
			}
		});
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		dialog.show();
		return dialog;
	}


	/**
	 * 显示检测更新对话框,1个按钮
	 * @param context
	 * @return
	 */
	public static Dialog showUpdateOneBtnDialog(final Context context) {
		// Takes no listener; its single button only closes the dialog.
		final Dialog dialog = new Dialog(context);
		if (context.equals(TelmeTixApplication.getInstance()) ||
				context.getClass().isInstance(TelmeTixApplication.getInstance()))
			return dialog;
		dialog.setContentView(R.layout.update_dialog_one_btn);
		Button cancelBtn = (Button) dialog.findViewById(R.id.update_dialog_cancel_btn);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		dialog.show();
		return dialog;
	}


	/**
	 * 显示性别选择对话框
	 * @param context
	 * @return
	 */
	public static Dialog showGenderDialog(final Context context, int position,
			final DialogGenderOnClickListener listener) {
		final Dialog dialog = new Dialog(context);
		if (context.equals(TelmeTixApplication.getInstance()) ||
				context.getClass().isInstance(TelmeTixApplication.getInstance()))
			return dialog;
		dialog.setContentView(R.layout.choose_sex_dialog);
		final ImageView secretSex = (ImageView) dialog.findViewById(R.id.secret_sex_img);
		final ImageView male = (ImageView) dialog.findViewById(R.id.male_img);
		final ImageView female = (ImageView) dialog.findViewById(R.id.female_img);
		RelativeLayout secretSextLayout = (RelativeLayout) dialog.findViewById(R.id.secret_layout);
		RelativeLayout maleLayout = (RelativeLayout) dialog.findViewById(R.id.male_layout);
		RelativeLayout femaleLayout = (RelativeLayout) dialog.findViewById(R.id.female_layout);

		// position preselects one mark: 0 for secret, 1 for male and 2 for female. Any other value
		// leaves all three images with their layout backgrounds.
		switch (position) {
			case 0:
				secretSex.setBackgroundResource(R.drawable.dialog_checked);
				break;

			case 1:
				male.setBackgroundResource(R.drawable.dialog_checked);
				break;

			case 2:
				female.setBackgroundResource(R.drawable.dialog_checked);
				break;

			default:
				break;
		}
		// Each choice has two click targets, its image and its row layout, with identical
		// handlers. Each handler marks that choice checked and the other two unchecked, closes the
		// dialog, then reports 0, 1 or 2.
		secretSex.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				secretSex.setBackgroundResource(R.drawable.dialog_checked);
				male.setBackgroundResource(R.drawable.dialog_uncheck);
				female.setBackgroundResource(R.drawable.dialog_uncheck);
				if (listener == null) {
					dialog.dismiss();
				} else {
					dialog.dismiss();
					listener.OnDialogButtonClick(0);
				}
			}
		});
		secretSextLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				secretSex.setBackgroundResource(R.drawable.dialog_checked);
				male.setBackgroundResource(R.drawable.dialog_uncheck);
				female.setBackgroundResource(R.drawable.dialog_uncheck);
				if (listener == null) {
					dialog.dismiss();
				} else {
					dialog.dismiss();
					listener.OnDialogButtonClick(0);
				}
			}
		});
		male.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				male.setBackgroundResource(R.drawable.dialog_checked);
				female.setBackgroundResource(R.drawable.dialog_uncheck);
				secretSex.setBackgroundResource(R.drawable.dialog_uncheck);
				if (listener == null) {
					dialog.dismiss();
				} else {
					dialog.dismiss();
					listener.OnDialogButtonClick(1);
				}
			}
		});
		maleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				male.setBackgroundResource(R.drawable.dialog_checked);
				female.setBackgroundResource(R.drawable.dialog_uncheck);
				secretSex.setBackgroundResource(R.drawable.dialog_uncheck);
				if (listener == null) {
					dialog.dismiss();
				} else {
					dialog.dismiss();
					listener.OnDialogButtonClick(1);
				}
			}
		});
		female.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				female.setBackgroundResource(R.drawable.dialog_checked);
				male.setBackgroundResource(R.drawable.dialog_uncheck);
				secretSex.setBackgroundResource(R.drawable.dialog_uncheck);
				if (listener == null) {
					dialog.dismiss();
				} else {
					dialog.dismiss();
					listener.OnDialogButtonClick(2);
				}
			}
		});
		femaleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				female.setBackgroundResource(R.drawable.dialog_checked);
				male.setBackgroundResource(R.drawable.dialog_uncheck);
				secretSex.setBackgroundResource(R.drawable.dialog_uncheck);
				if (listener == null) {
					dialog.dismiss();
				} else {
					dialog.dismiss();
					listener.OnDialogButtonClick(2);
				}
			}
		});
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		dialog.show();
		return dialog;
	}

	/**
	 * 显示播放方式选择对话框
	 * @param context
	 * @return
	 */
	public static Dialog showPlayStyleDialog(final Context context, int position,
												final DialogPlayStyleOnClickListener listener) {
		final Dialog dialog = new Dialog(context);
		if (context.equals(TelmeTixApplication.getInstance()) ||
				context.getClass().isInstance(TelmeTixApplication.getInstance()))
			return dialog;
		// Reuses the gender layout: the first image is hidden, the first text becomes a title, and
		// the second and third rows take the two play-style labels from string resources.
		dialog.setContentView(R.layout.choose_sex_dialog);
		final ImageView secretSex = (ImageView) dialog.findViewById(R.id.secret_sex_img);
		final ImageView male = (ImageView) dialog.findViewById(R.id.male_img);
		final ImageView female = (ImageView) dialog.findViewById(R.id.female_img);
		RelativeLayout maleLayout = (RelativeLayout) dialog.findViewById(R.id.male_layout);
		RelativeLayout femaleLayout = (RelativeLayout) dialog.findViewById(R.id.female_layout);
		TextView secretText = (TextView) dialog.findViewById(R.id.secret_sex_textview);
		TextView maleText = (TextView) dialog.findViewById(R.id.male_textview);
		TextView femaleText = (TextView) dialog.findViewById(R.id.female_textview);

		secretSex.setVisibility(View.GONE);
		secretText.setText(context.getResources().getString(R.string.choose_play_style));
		maleText.setText(context.getResources().getString(R.string.shunxu_play));
		femaleText.setText(context.getResources().getString(R.string.suiji_play));

		// position 0 preselects the second row and 1 the third; other values leave both unmarked.
		// The hidden first row gets no click handler.
		switch (position) {
			case 0:
				male.setBackgroundResource(R.drawable.dialog_checked);
				break;

			case 1:
				female.setBackgroundResource(R.drawable.dialog_checked);
				break;

			default:
				break;
		}
		// As in the gender dialog, the image and the row share one handler per choice. After
		// closing, it reports 0 for the second row and 1 for the third.
		male.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				male.setBackgroundResource(R.drawable.dialog_checked);
				female.setBackgroundResource(R.drawable.dialog_uncheck);
				if (listener == null) {
					dialog.dismiss();
				} else {
					dialog.dismiss();
					listener.OnDialogButtonClick(0);
				}
			}
		});
		maleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				male.setBackgroundResource(R.drawable.dialog_checked);
				female.setBackgroundResource(R.drawable.dialog_uncheck);
				if (listener == null) {
					dialog.dismiss();
				} else {
					dialog.dismiss();
					listener.OnDialogButtonClick(0);
				}
			}
		});
		female.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				female.setBackgroundResource(R.drawable.dialog_checked);
				male.setBackgroundResource(R.drawable.dialog_uncheck);
				if (listener == null) {
					dialog.dismiss();
				} else {
					dialog.dismiss();
					listener.OnDialogButtonClick(1);
				}
			}
		});
		femaleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				female.setBackgroundResource(R.drawable.dialog_checked);
				male.setBackgroundResource(R.drawable.dialog_uncheck);
				if (listener == null) {
					dialog.dismiss();
				} else {
					dialog.dismiss();
					listener.OnDialogButtonClick(1);
				}
			}
		});
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		dialog.show();
		return dialog;
	}

	/**
	 * 图片选择对话框
	 * @param context
	 * @param listener
	 * @return
	 */
	public static Dialog showChooseImageDialog(final Context context,
			final DialogChooseImageOnClickListener listener) {
		final Dialog dialog = new Dialog(context);
		if (context.equals(TelmeTixApplication.getInstance()) ||
				context.getClass().isInstance(TelmeTixApplication.getInstance()))
			return dialog;
		dialog.setContentView(R.layout.choose_image_dialog);
		Button takeFromGallery = (Button) dialog.findViewById(R.id.take_from_gallery_btn);
		Button takeFromCamera = (Button) dialog.findViewById(R.id.take_from_camera_btn);
		Button cancel = (Button) dialog.findViewById(R.id.cancel_btn);
		// Gallery reports 0 and camera reports 1, each after closing; cancel only closes.
		takeFromGallery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null) {
					dialog.dismiss();
				} else {
					dialog.dismiss();
					listener.OnDialogButtonClick(0);
				}
			}
		});
		takeFromCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null) {
					dialog.dismiss();
				} else {
					dialog.dismiss();
					listener.OnDialogButtonClick(1);
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		dialog.show();
		return dialog;
	}
	
	
	/**
	 * 管理音乐专辑界面选项对话框 
	 * @param context
	 * @param title
	 * @param showDeleteBtn
	 * @param listener
	 * @return
	 */
	public static DialogInterface showMusicTypeDetailDialogWithNoDelDialog(final Context context, 
			String title, final boolean showDeleteBtn, final MusicDetailBtnListener listener) {
		final Dialog dialog = new Dialog(context);
		if (context.equals(TelmeTixApplication.getInstance()) ||
				context.getClass().isInstance(TelmeTixApplication.getInstance()))
			return dialog;
		// Layout with a play button and cancel only.
		dialog.setContentView(R.layout.musicalbum_detail_nodelete_popup);
		TextView titleText = (TextView) dialog.findViewById(R.id.musicalbum_detail_title);
		Button playBtn = (Button) dialog.findViewById(R.id.detail_dialog_play_btn);
		TextView cancelText = (TextView) dialog.findViewById(R.id.player_musicList_cancel);
		if (!StringUtil.isNullString(title)) {
			titleText.setText(title);
		}
		// Play calls onPlay before closing; cancel closes with no callback.
		playBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPlay();
				}
				dialog.dismiss();
			}
		});
		cancelText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		dialog.show();
		return dialog;
	}

	/**
	 * 管理音乐专辑界面选项对话框
	 * @param context
	 * @param title
	 * @param showDeleteBtn
	 * @param listener
	 * @return
	 */
	public static DialogInterface showMusicTypeDetailDialog(final Context context,
			String title, final boolean showDeleteBtn, final MusicDetailBtnListener listener) {
		final Dialog dialog = new Dialog(context);
		if (context.equals(TelmeTixApplication.getInstance()) ||
				context.getClass().isInstance(TelmeTixApplication.getInstance()))
			return dialog;
		// Same flow as the variant without delete, plus a delete button that calls onDelete before
		// closing.
		dialog.setContentView(R.layout.musicalbum_detail_popup);
		TextView titleText = (TextView) dialog.findViewById(R.id.musicalbum_detail_title);
		Button playBtn = (Button) dialog.findViewById(R.id.detail_dialog_play_btn);
		Button deleteBtn = (Button) dialog.findViewById(R.id.detail_dialog_delete_btn);
		TextView cancelText = (TextView) dialog.findViewById(R.id.player_musicList_cancel);
		LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.detail_dialog_delete_layout);
		if (!StringUtil.isNullString(title)) {
			titleText.setText(title);
		}
		playBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPlay();
				}
				dialog.dismiss();
			}
		});
		deleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDelete();
				}
				dialog.dismiss();
			}
		});
		cancelText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		dialog.show();
		return dialog;
	}

	/**
	 * 电台选项对话框
	 * @param context
	 * @param listener
	 * @return
	 */
	public static Dialog showFMOptionDialog(final Context context,
												   final FmOptionListener listener) {
		final Dialog dialog = new Dialog(context);
		if (context.equals(TelmeTixApplication.getInstance()) ||
				context.getClass().isInstance(TelmeTixApplication.getInstance()))
			return dialog;
		dialog.setContentView(R.layout.fm_option_dialog);
		TextView cancelCollect = (TextView) dialog.findViewById(R.id.fm_option_dialog_cancel_collect);
		TextView showDetailText = (TextView) dialog.findViewById(R.id.fm_option_dialog_detail);
		TextView cancelText = (TextView) dialog.findViewById(R.id.fm_option_dialog_cancel);
		// Each option calls its listener method, then closes; cancel only closes.
		cancelCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancelCollect();
				}
				dialog.dismiss();
			}
		});
		showDetailText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onShowDetail();
				}
				dialog.dismiss();
			}
		});
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Fills the width and wraps the height, like the other option popups.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		dialog.show();
		return dialog;
	}
	
	/**
	 * 音乐专辑管理界面按钮点击事件监听
	 */
	public interface MusicDetailBtnListener {
		/**
		 * Called by the play button of both music-type detail dialogs, before the dialog closes.
		 */
		public void onPlay();
		/**
		 * Called only from showMusicTypeDetailDialog's delete button, before the dialog closes.
		 */
		public void onDelete();
	}
	
	/**
	 * OnCreateMusicAlbumListListener监听
	 */
	public interface OnCreateMusicAlbumListListener {
		/**
		 * Called by the create row of the album list dialog, with the MusicInfo that was passed to
		 * it.
		 */
		public void onCreateMusicAlbumClick(MusicInfo musicInfo);
		/**
		 * position is the tapped row and musicTypeInfo is musicLists.get(position); the dialog
		 * closes right after.
		 */
		public void onMusicAlbumListItemListener(MusicInfo musicInfo, MusicTypeInfo musicTypeInfo, int position);
	}
	

	/**
	 * OnCreateMusicAlbumListener监听
	 */
	public interface OnCreateMusicAlbumListener {
		/**
		 * Called by the create dialog's cancel button, before it closes.
		 */
		public void onCreateMusicAlbumCancelClick();
		/**
		 * Receives only text that passed both StringUtil checks.
		 */
		public void onCreateMusicAlbumConfirmClick(String mAlbum);
	}
	
	/**
	 * OnInvestigationClickListener监听
	 */
	public interface OnInvestigationClickListener {
		/**
		 * Called by the skip button; the dialog closes afterwards.
		 */
		void onInvestigationIgnoreClick();
		/**
		 * Receives the static selection list; this is only called when the list is non-empty.
		 */
		void onInvestigationConfirmClick(List<String> investigationId);
	}
	

	/**
	 * OnCommonTwoButtonClickListener监听
	 */
	public interface OnCommonTwoButtonClickListener {
		/**
		 * Called by all three two-button builders from the left view, before dismissal.
		 */
		void onLeftButtonClick();
		/**
		 * Called from the right view, before dismissal.
		 */
		void onRightButtonClick();
	}

	/**
	 * OnSingleButtonClickListener监听
	 */
	public interface OnSingleButtonClickListener {
		/**
		 * Called by oneButtonDialog and oneButtonDialogWithHint before they close.
		 */
		void onSingleButtonClick();
	}
	

	/**
	 * DialogInputTwoBtnOnClickListener监听
	 */
	public interface DialogInputTwoBtnOnClickListener {
		/**
		 * Receives the cancel Button after the input dialog has closed.
		 */
		void OnDialogLeftButtonClick(View v);
		/**
		 * Receives the EditText while the input dialog is still showing.
		 */
		void OnDialogRightButtonClick(View v);
	}
	
	/**
	 * DialogFMThreeBtnOnClickListener监听：左 播放，中 收藏/取消收藏，右 分享
	 */
	public interface DialogFMThreeBtnOnClickListener {
		/**
		 * Each method receives the tapped view after the dialog has already closed.
		 */
		void OnDialogLeftButtonClick(View v);
		void OnDialogCenterButtonClick(View v);
		void OnDialogRightButtonClick(View v);
	}

	/**
	 * DialogUpdateTwoBtnOnClickListener监听
	 */
	public interface DialogUpdateTwoBtnOnClickListener {
		/**
		 * Not called by showUpdateTwoBtnDialog, whose cancel button only closes.
		 */
		void OnDialogLeftButtonClick(View v);
		/**
		 * Receives the update Button after the dialog has closed.
		 */
		void OnDialogRightButtonClick(View v);
	}
	
	/**
	 * DialogChooseImageOnClickListener监听
	 */
	public interface DialogChooseImageOnClickListener {
		/**
		 * 0 for gallery, 1 for camera; cancel does not call this.
		 */
		void OnDialogButtonClick(int id);
	}
	
	/**
	 * DialogGenderOnClickListener监听
	 */
	public interface DialogGenderOnClickListener {
		/**
		 * 0 for secret, 1 for male, 2 for female; called after the dialog closes.
		 */
		void OnDialogButtonClick(int id);
	}


	/**
	 * DialogPlayStyleOnClickListener监听
	 */
	public interface DialogPlayStyleOnClickListener {
		/**
		 * 0 for the second row and 1 for the third row of the reused layout.
		 */
		void OnDialogButtonClick(int id);
	}

	/**
	 * DialogShareOnClickListener监听
	 */
	public interface DialogShareOnClickListener {
		/**
		 * Receives 0 to 3 as passed by setShareBtnOnClickListener, after the dialog closes.
		 */
		void OnDialogButtonClick(int id);
	}

	/**
	 * FmOptionListener监听
	 */
	public interface FmOptionListener {
		/**
		 * Called by the cancel-collect option, before the dialog closes.
		 */
		void onCancelCollect();
		/**
		 * Called by the detail option, before the dialog closes.
		 */
		void onShowDetail();
	}
}
