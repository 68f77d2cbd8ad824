/*
 * Hosts a music player screen that puts one MusicPlayerFragment into the container, built from
 * whichever intent extra is found first in a fixed order of checks. Vertical swipes on the
 * activity either slide the fragment's list view through its multi-view group or close the screen,
 * with flag recording which state the list is in. The header image also closes the screen. Pause
 * and resume are reported to the analytics agent.
 */
package com.telmetix;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.telmetix.fragment.MusicPlayerFragment;
import com.telmetix.javabeans.LeftInfo;
import com.telmetix.javabeans.Music;
import com.telmetix.javabeans.SaveSingleMusic;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MusicPlayer 
 * @Description:  音乐播放界面 
 */
public class MusicPlayer extends Activity{
	
	/**
	 * Set only by the branches of onCreate, so it stays null when the last branch finds no extras
	 * and returns early.
	 */
	MusicPlayerFragment fragment;
	
	private ImageView mIv_head;
	private List<LeftInfo.ChildrenEntity.SubChildEntity> mList;
	private int mPosition;
	private List<Music> rmList;
	/**
	 * Becomes true after an upward swipe has called down() on the fragment's group, so the next
	 * downward swipe calls up() instead of finishing. Both outcomes of a downward swipe reset it
	 * to false.
	 */
	private boolean flag = false;
	private List<SaveSingleMusic> SSLList =new ArrayList<SaveSingleMusic>(); 
	private List<SaveSingleMusic> SSMList;
	private List<String> mIdList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_player);
		Intent intent=getIntent();
		mIv_head = (ImageView) findViewById(R.id.imageview_mp_head);
		// The first matching extra wins. An intent carrying both "MySingleMusicActivity" and flag
		// "1" takes the second branch, and the recommended list is ignored.
		if (intent.getSerializableExtra("MyMusicMenuActivity") != null) {
			 SSMList=(List<SaveSingleMusic>) intent.getSerializableExtra("MyMusicMenuActivity");
			 // Same setup as the next branch, except for the key label and the trailing 1 passed
			 // to the fragment.
			 fragment = new MusicPlayerFragment(SSMList,"SSMList",true,1);
			 FragmentManager manager = getFragmentManager();
			 FragmentTransaction ft=manager.beginTransaction();
			 ft.replace(R.id.layout_mp_container, fragment);
			 ft.commit();
			 
		}else if (intent.getSerializableExtra("MySingleMusicActivity") != null) {
			 SSLList=(List<SaveSingleMusic>) intent.getSerializableExtra("MySingleMusicActivity");
			 fragment = new MusicPlayerFragment(SSLList,"SSLList",true);
			 FragmentManager manager = getFragmentManager();
			 FragmentTransaction ft=manager.beginTransaction();
			 ft.replace(R.id.layout_mp_container, fragment);
			 ft.commit();
			 
		}else if (intent.getStringExtra("MyDownLoadActivity") != null) {
			fragment = new MusicPlayerFragment("downMusic");
			FragmentManager manager = getFragmentManager();
			FragmentTransaction ft=manager.beginTransaction();
			ft.replace(R.id.layout_mp_container, fragment);
			ft.commit();
			 
		} else if(intent.getStringArrayListExtra("customMusicIdString") != null){
			mIdList = intent.getStringArrayListExtra("customMusicIdString");
			fragment = new MusicPlayerFragment(mIdList);
			FragmentManager manager = getFragmentManager();
			FragmentTransaction ft=manager.beginTransaction();
			ft.replace(R.id.layout_mp_container, fragment);
			ft.commit();
			 
		} else if("1".equals(intent.getStringExtra("flag"))){
			rmList = (List<Music>) intent.getExtras().getSerializable("recommendMusicString");
			fragment = new MusicPlayerFragment(rmList,"recommendMusicString");
			FragmentManager manager = getFragmentManager();
			FragmentTransaction ft=manager.beginTransaction();
			ft.replace(R.id.layout_mp_container, fragment);
			ft.commit();
			 
		} else if("2".equals(intent.getStringExtra("flag"))){
			Bundle bundle = intent.getExtras();
			// getInt yields 0 when "pos" is absent, so a missing position starts at the first
			// entry.
			mPosition = Integer.valueOf(bundle.getInt("pos"));
			mList = (List<LeftInfo.ChildrenEntity.SubChildEntity>) bundle.getSerializable("list");	
			fragment = new MusicPlayerFragment(mPosition,mList,"library");
			FragmentManager manager = getFragmentManager();
			FragmentTransaction ft=manager.beginTransaction();
			ft.replace(R.id.layout_mp_container, fragment);
			ft.commit();
			
		} else if("3".equals(intent.getStringExtra("flag"))){
			List<String> musicList = (List<String>) intent.getExtras().getSerializable("MyCustom");
			fragment = new MusicPlayerFragment("custom", musicList);
			FragmentManager manager = getFragmentManager();
			FragmentTransaction ft=manager.beginTransaction();
			ft.replace(R.id.layout_mp_container, fragment);
			ft.commit();
		} else {
			// Fallback when no earlier extra matched. It still needs a "pos"/"list" bundle.
			Bundle bundle = intent.getExtras();
			if(null==bundle){
				Toast.makeText(this, "网络已断开", Toast.LENGTH_SHORT).show();
				// Returning here also skips registering the header click listener below, so the
				// header image does nothing on this path.
				return;
			}
			mPosition = Integer.valueOf(bundle.getInt("pos"));
			mList = (List<LeftInfo.ChildrenEntity.SubChildEntity>) bundle.getSerializable("list");	
			fragment = new MusicPlayerFragment(mPosition,mList);
			FragmentManager manager = getFragmentManager();
			FragmentTransaction ft=manager.beginTransaction();
			ft.replace(R.id.layout_mp_container, fragment);
			ft.commit();
		}
		
		
		//返回按钮
		mIv_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MusicPlayer.this.finish();
				// Called right after finish so the push-up animations replace the default exit
				// transition.
				MusicPlayer.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
		});
	}
	
	/**
	 * Coordinates kept from the last ACTION_DOWN and compared against those at ACTION_UP. They
	 * persist across gestures until the next down event.
	 */
	float x1 = 0;
    float x2 = 0;
    float y1 = 0;
    float y2 = 0;

	@Override
    public boolean onTouchEvent(MotionEvent event) {
        
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x1 = event.getX();
            y1 = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            x2 = event.getX();
            y2 = event.getY();
            //向上滑动动作判断
            if (y1 - y2 >50) {
                if (fragment != null) {
                    fragment.getMultiViewGroup().down(fragment.getListView());
                    flag = true;
                }
            }
            //向下滑动动作判断
            else if (y2 - y1 > 50) {
            	if (flag == false) {
            		 finish();
            		 overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				}else {
					// Reached only when flag is true, which is set only when fragment was
					// non-null.
					fragment.getMultiViewGroup().up(fragment.getListView());
				}
               flag= false;
            }
            //左右滑动动作判断
            else if (x1 - x2 > 50) {
                
            } else if (x2 - x1 > 50) {
                
            }
            
        }
        
        // Always reports the event as not consumed.
        return false;
    }

	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call below so the analytics session covers only the time this
		// screen is visible.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
