/*
 * Shows the answer options of a small questionnaire, one row per InvestigationResult with a check
 * image and the answer text. A row's check state comes from whether the entry's id is in
 * checkedIdList, which callers read and replace through the getter and setter. The adapter itself
 * does not add or remove ids.
 */
package com.telmetix.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetix.R;
import com.telmetix.data.InvestigationResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞投诉调查小问卷
 */
public class KKInvestAdapter extends BaseAdapter{

	private Context context;
	private List<InvestigationResult> investigationResults = new ArrayList<InvestigationResult>();
	private ImageView playerInvestChoose;
	private TextView playerInvestChooseContent;
	private InvestigationResult investigationResult;
	private List<String> checkedIdList = new ArrayList<String>();
	
	public KKInvestAdapter(Context mContext, List<InvestigationResult> results){
		context = mContext;
		this.investigationResults = results;
	}
	@Override
	public int getCount() {
		// There is no null check here, so the results list given to the constructor must not be
		// null.
		return investigationResults.size();
	}

	@Override
	public Object getItem(int position) {
		return investigationResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	if(convertView == null){
    		convertView = View.inflate(context,R.layout.player_invest_item, null);
    	}
    	// The views and the current result are looked up again on every call and kept in fields,
    	// since no holder is attached to the row.
    	playerInvestChoose = (ImageView)convertView.findViewById(R.id.player_invest_choose);
    	playerInvestChooseContent = (TextView)convertView.findViewById(R.id.player_invest_choose_content);
    	investigationResult = investigationResults.get(position);
    	Log.d("Result", "position===" + position +  investigationResult.toString());
    	Log.d("Result", "length" + investigationResults.size());
    	if(checkedIdList.contains(investigationResult.getId())){
    		playerInvestChoose.setBackgroundResource(R.drawable.dialog_checked);
    	}else{
    		playerInvestChoose.setBackgroundResource(R.drawable.dialog_uncheck);
    	}
    	playerInvestChooseContent.setText(investigationResult.getAnswer());
		return convertView;
	}
	public List<String> getCheckedIdList() {
		return checkedIdList;
	}
	public void setCheckedIdList(List<String> checkedIdList) {
		// Replacing the list does not redraw; callers need notifyDataSetChanged for rows to
		// reflect it.
		this.checkedIdList = checkedIdList;
	}
	

}
