/*
 * Backs an expandable list of FM categories, where each group is a category and each child is a
 * channel from that category's item list. Group and child rows share one ViewHolder type, but each
 * fills in only its own fields, and the holder field is reset from the row tag on every bind. A
 * child row shows the channel name, a collected mark for logged-in users whose collected list has
 * the channel's id, a playing mark when the play source is 1 and the application's current FM
 * equals the channel, and a detail button that reports the group and child position to the
 * activity. Every data refresh expands all groups through the activity's list view.
 */
package com.telmetix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.activity.LeftActivity;
import com.telmetix.data.FMInfo;
import com.telmetix.data.FMTypeInfo;
import com.telmetix.util.CommonUtils;

import java.util.List;

public class LeftFragmentFMListAdapter extends BaseExpandableListAdapter {
    private LeftActivity activity;
    private List<FMTypeInfo> data;
    private ViewHolder holder;
    /**
     * The application instance is read once here, and its collected list, flags and play state are
     * read again on every child bind.
     */
    private TelmeTixApplication application = TelmeTixApplication.getInstance();

    public LeftFragmentFMListAdapter(LeftActivity context, List<FMTypeInfo> fmList) {
        this.activity = context;
        this.data = fmList;

    }

    private class ViewHolder {
        private TextView fmName;
        private Button fmDetailBtn;
        private TextView groupTitle;
        private ImageView collectedImg;
        private ImageView playingImg;

    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Assumes the category's item list is non-null, unlike getChildrenCount, which treats null
        // as empty.
        return data.get(groupPosition).getItemList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.leftfragment_list_child_item, null);
            holder = new ViewHolder();
            holder.fmName = (TextView) convertView.findViewById(R.id.left_fm_list_item_name);
            holder.fmDetailBtn = (Button) convertView.findViewById(R.id.left_fm_list_item_detail_btn);
            holder.collectedImg = (ImageView) convertView.findViewById(R.id.left_fm_list_item_collected_img);
            holder.playingImg = (ImageView) convertView.findViewById(R.id.left_fm_list_item_isplaying_img);
            convertView.setTag(holder);
        }
        initChildView(convertView, groupPosition, childPosition);

        return convertView;
    }

    private void initChildView(View convertView, final int groupPosition, final int position) {
        // The cast assumes every item in a category's item list is an FMInfo.
        final FMInfo info = (FMInfo) data.get(groupPosition).getItemList().get(position);
        holder = (ViewHolder) convertView.getTag();
        holder.fmName.setText(info.getcName());

        // set collected image
        if (CommonUtils.checkLogin()) {
            if (application.getCollectedFMListFlag) {
                boolean flag = false;
                if (application.collectedFMList != null && application.getCollectedFMListFlag) {
                    // Compares ids with equals and does not stop at the first match, so duplicate
                    // entries still give a single visible mark.
                    for (int i = 0; i < application.collectedFMList.size(); i++) {
                        FMInfo fmInfo = application.collectedFMList.get(i);
                        if (fmInfo.getId().equals(info.getId())) {
                            flag = true;

                        }

                    }

                    if (flag) {
                        holder.collectedImg.setVisibility(View.VISIBLE);
                    } else {
                        holder.collectedImg.setVisibility(View.GONE);
                    }

                } else {
                    holder.collectedImg.setVisibility(View.GONE);
                }
            } else {
                holder.collectedImg.setVisibility(View.GONE);
            }
        } else {
            holder.collectedImg.setVisibility(View.GONE);
        }
        // With play source 1, the channel at currentFMPosition in fmAllList is compared with this
        // child using FMInfo.equals; on a match the activity starts the playing image.
        if (application.currentPlayingFMFrom == 1) {
            if (application.fmAllList.get(application.currentFMPosition).equals(info)) {
                activity.startPlayingImg(holder.playingImg);
            } else {
                holder.playingImg.setVisibility(View.GONE);
            }
        } else {
            holder.playingImg.setVisibility(View.GONE);
        }

        // A new listener is set on every bind, so a recycled row always reports its current group
        // and child position.
        holder.fmDetailBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.showFMItemDetail(groupPosition, position);

            }
        });
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // A category with a null item list shows no children.
        return data.get(groupPosition).getItemList() == null ? 0 : data.get(groupPosition).getItemList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they change when the data changes and are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.leftfragment_list_group, null);
            holder = new ViewHolder();
            holder.groupTitle = (TextView) convertView.findViewById(R.id.leftfragment_list_group_title);
            convertView.setTag(holder);
        }

        initGroupView(convertView, groupPosition);
        return convertView;
    }

    /**
     * The group holder has only groupTitle set; the child fields stay null on group rows.
     */
    private void initGroupView(View convertView, int groupPosition) {
        holder = (ViewHolder) convertView.getTag();
        holder.groupTitle.setText(data.get(groupPosition).getCname());
    }

    /**
     * Does not redraw. The caller has to call notifyDataSetChanged, which also expands the groups.
     */
    public void setData(List<FMTypeInfo> data) {
        this.data = data;
    }

    @Override
    public void notifyDataSetChanged() {
        // The base call comes first so the list view knows the new group count before groups are
        // expanded.
        super.notifyDataSetChanged();
        // Expands every group after each refresh, so the list is always shown fully open. For
        // example, with three categories, groups 0, 1 and 2 are expanded.
        for (int i = 0; i < this.getGroupCount(); i++) {
            activity.fmListView.expandGroup(i);
        }
    }
}
