/*
 * Supplies album cover tiles for the postcard editing screen, each with a name and a selection
 * mark. getView inflates a tile or reuses one, sizes it from the screen width, then hands it to
 * info, which binds the album at that position. The selection mark reads the editing activity's
 * selectedMap by position, so marks change only when the list is rebound. setData swaps the list
 * without calling any notify method.
 */
package com.telmetix.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.activity.cat.PostCardEditActivity;
import com.telmetix.activity.postcard.ScreenUtils;
import com.telmetix.data.MusicAlbum;
import com.telmetix.util.AndroidUtils;

import java.util.List;

public class ActivityPostCardAdapter extends BaseAdapter {
    private PostCardEditActivity context;
    private List<MusicAlbum> list;
    /**
     * Holder of the tile being bound; it is reassigned on every bind, so it is valid only during
     * one getView call.
     */
    private ViewHolder holder;

    private class ViewHolder {
        ImageView img;
        ImageView checkBox;
        TextView name;
    }

    public ActivityPostCardAdapter(PostCardEditActivity context, List<MusicAlbum> list) {
        this.context = context;
        this.list = list;

    }

    @Override
    public int getCount() {
        // A null list counts as zero tiles, so getView is never asked for a row.
        return list == null
                ? 0
                : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the root gets no layout params from the XML and the
            // explicit params set below are required.
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_post_card_item, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.postcard_item_iv);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.postcard_item_checkBox);
            holder.name = (TextView) convertView.findViewById(R.id.postcard_item_tv);
            convertView.setTag(holder);
        }

        // With a 1080-pixel screen and dip2px returning 105 for 35 and 120 for 40, width is 975,
        // so each tile is 487 wide and 607 tall, with a 487-pixel square image above room for the
        // name.
        int h = AndroidUtils.dip2px(context, 40);
        int px2dip = AndroidUtils.dip2px(context, 35);
        int width = ScreenUtils.getScreenW() - px2dip;
        convertView.setLayoutParams(new AbsListView.LayoutParams(width / 2, width / 2 + h));
        holder.img.setLayoutParams(new LinearLayout.LayoutParams(width / 2, width / 2));
        info(convertView, position);
        return convertView;
    }

    private void info(View view, int position) {
        // Re-reads the holder from the tag so a recycled tile binds its own views and not the
        // holder from the last inflation.
        holder = (ViewHolder) view.getTag();
        MusicAlbum musicAlbum = list.get(position);
        holder.name.setText(musicAlbum.getName());
        holder.checkBox.setVisibility(View.VISIBLE);
        // A missing entry counts as unselected; the null check avoids unboxing a null Boolean.
        if (context.selectedMap.get(position) != null && context.selectedMap.get(position)) {
            holder.checkBox.setImageResource(R.drawable.edit_pic_choose);
        } else {
            holder.checkBox.setImageResource(R.drawable.edit_pic_unchoose);
        }
        // 使用ImageLoader加载图片
        Bitmap bitmap = TelmeTixApplication.getInstance().imageLoader.loadImage(holder.img,
                musicAlbum.getCoverImg(), 1);
        // Both branches set an image, so a reused tile never keeps the previous album's cover when
        // no bitmap is returned.
        if (bitmap != null) {
            holder.img.setImageBitmap(bitmap);
        } else {
            holder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.musicalbum_default_bg));
        }
    }

    /**
     * Only the reference changes; getCount and getView use the new list on the next refresh.
     */
    public void setData(List<MusicAlbum> list) {
        this.list = list;
    }
}
