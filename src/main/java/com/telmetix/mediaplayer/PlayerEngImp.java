/*
 * Plays the selected PlayList track through a MediaPlayer subclass that carries its track and its
 * preparation flags. play builds or rebuilds the player whenever the selected track differs from
 * the player's track. It then starts the player, or, while the player is still preparing, marks it
 * so that onPrepared calls play again. next and prev move the selection, then either play local
 * tracks directly or hand other tracks to the application's play helper. On completion the engine
 * repeats or advances, and a Handler task reports progress to the listener.
 */
package com.telmetix.mediaplayer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.Toast;

import com.telmetix.TelmeTixApplication;
import com.telmetix.util.CommonUtils;
import com.milara.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayerEngImp implements PlayerEng{

	/**
	 * For errors with code -1, the count restarts at 1 once more than 1000 ms have passed since
	 * the window began. Failures at 0, 100, 200, 300, 400 and 500 ms reach 6, which exceeds 5 and
	 * stops playback.
	 */
	private static final int ACCEPTABLE_FAIL_NUMBER = 5;
	private static final long FAIL_TIME_FRAME = 1000;

	PlayList.PlayMode mode;
	PlayList mPlaylist;

	public InternalMediaPlayer mCurrMediaPlayer;
	private PlayerEngListener mListener;

	private long mLastFailTime;
	private long mTimesFailed;
	
	private String musicCathePath = "MusicCaching";

	private int position = 0;
	private int errorCount = 0;

	/**
	 * An empty list is stored as null, and then next and prev skip their work and play starts
	 * nothing until a non-empty list is opened.
	 */
	@Override
	public void openPlaylist(PlayList newPlaylist) {
		if (!newPlaylist.isEmpty()) {
			mPlaylist = newPlaylist;
		} else {
			mPlaylist = null;
		}
	}

	@Override
	public PlayList getPlaylist() {
		return mPlaylist;
	}

	@Override
	public void setPlaybackMode(PlayList.PlayMode aMode) {
		mode = aMode;
	}

	@Override
	public PlayList.PlayMode getPlaybackMode() {
		return mode;
	}

	@Override
	public void setListener(PlayerEngListener playerEngineListener) {
		mListener = playerEngineListener;
	}

	@Override
	public synchronized void play() {
		// onStart returning false cancels playback; without a listener it plays.
		if (mListener == null || mListener.onStart()) {
			if (mPlaylist != null) {
				if (mCurrMediaPlayer == null) {
					mCurrMediaPlayer = build(mPlaylist.getSelectedTrack());
				}
				// Entries are compared by reference. If the selection has changed, the old player
				// is released and one for the new track is built.
				if (mCurrMediaPlayer != null && mCurrMediaPlayer.playlistEntry != mPlaylist.getSelectedTrack()) {
					cleanUp();
					mCurrMediaPlayer = build(mPlaylist.getSelectedTrack());
				}
				
				// build returns null for a missing local file, a null path or a setup exception.
				// Returning here also skips the receiver registration.
				if(mCurrMediaPlayer == null){
					return;
				}

				// Any pending progress task is removed before posting, so only one update loop
				// runs.
				if (!mCurrMediaPlayer.preparing) {
					if (!mCurrMediaPlayer.isPlaying()) {
						mHandler.removeCallbacks(mUpdateTimeTask);
						mHandler.postDelayed(mUpdateTimeTask, 500);
						mCurrMediaPlayer.start();
					}
				} else {
					mCurrMediaPlayer.playAfterPrepare = true;
				}
			}
			TelmeTixApplication.getInstance().registBroadcastReceiver();
		}
	}

	@Override
	public void pause() {
		// While the player is preparing, pausing only cancels the pending auto-start. onPause and
		// the view refresh follow only an actual pause.
		if (mCurrMediaPlayer != null) {
			if (mCurrMediaPlayer.preparing) {
				mCurrMediaPlayer.playAfterPrepare = false;
			} else if (mCurrMediaPlayer.isPlaying()) {
				mCurrMediaPlayer.pause();

				if (mListener != null) {
					mListener.onPause();
				}
				TelmeTixApplication.getInstance().refreshCustomView();
			}
		}
	}

	@Override
	public void stop() {
		// cleanUp nulls the player, so the next play builds a fresh one.
		cleanUp();

		if (mListener != null) {
			mListener.onStop();
		}
		TelmeTixApplication.getInstance().refreshCustomView();
	}

	@Override
	public int next() {
		TelmeTixApplication.getInstance().refreshCustomView();
		if (mPlaylist != null) {
			if (mCurrMediaPlayer != null && mCurrMediaPlayer.isPlaying()) {
				mCurrMediaPlayer.pause();
			}
			// A random position is used only when getPlayStyle is true and currentPlayingFMFrom is
			// neither 4 nor 5. Otherwise the position steps forward.
			if (CommonUtils.getPlayStyle()&& TelmeTixApplication.getInstance().currentPlayingFMFrom != 5 && TelmeTixApplication.getInstance().currentPlayingFMFrom != 4) {
				TelmeTixApplication.getInstance().currentPlayMusicPosition = CommonUtils
						.getRandomPosition(TelmeTixApplication
								.getInstance().musicList.size(),
								TelmeTixApplication.getInstance()
										.currentPlayMusicPosition);
				Log.e("PlayerEngImp", "random : " + TelmeTixApplication.getInstance().currentPlayMusicPosition);
			} else {
				// The sequential step wraps: with 4 items in musicList, position 3 becomes 0 and
				// position 1 becomes 2.
				if (TelmeTixApplication.getInstance().currentPlayMusicPosition == TelmeTixApplication
						.getInstance().musicList.size() - 1) {
					TelmeTixApplication.getInstance().currentPlayMusicPosition = 0;
				} else {
					TelmeTixApplication.getInstance().currentPlayMusicPosition++;
				}
			}
			int newPosition = TelmeTixApplication.getInstance().currentPlayMusicPosition;
			Log.i("","onnext");
			mPlaylist.setIndex(newPosition);
			// Local tracks play at once, and play rebuilds the player if the selection changed.
			// Other tracks go to the play helper with play-now set.
			if(TelmeTixApplication.getInstance().playHelper.playType == PlayerListHelper.PLAY_TYPE.LOCAL_TRACK){
				play();
			}else{
				KKTrack tmp =  TelmeTixApplication.getInstance().mPlaylist.getSelectedTrack();
				TelmeTixApplication.getInstance().playHelper.SetIsPlayNow(true);
				TelmeTixApplication.getInstance().playHelper.CheckTrack(tmp);
			}
		}
		return TelmeTixApplication.getInstance().currentPlayMusicPosition;
	}

	@Override
	public void prev() {
		if (mPlaylist != null) {
			// Unlike next, this moves only the playlist pointer and leaves
			// currentPlayMusicPosition unchanged.
			mPlaylist.Prev();
			if(TelmeTixApplication.getInstance().playHelper.playType == PlayerListHelper.PLAY_TYPE.LOCAL_TRACK){
				play();
			}else{
				KKTrack tmp =  TelmeTixApplication.getInstance().mPlaylist.getSelectedTrack();
				TelmeTixApplication.getInstance().playHelper.SetIsPlayNow(true);
				TelmeTixApplication.getInstance().playHelper.CheckTrack(tmp);
			}
		}
	}

	@Override
	public boolean isPlaying() {
		return mCurrMediaPlayer != null && !mCurrMediaPlayer.preparing ? mCurrMediaPlayer.isPlaying() : false;
	}

	@Override
	public void skipTo(int selectedIndex) {
		// Select expects a track index and maps it to an order position. mPlaylist must have been
		// opened with a non-empty list.
		mPlaylist.Select(selectedIndex);
		play();
	}

	private InternalMediaPlayer build(KKTrack playlistEntry) {

		InternalMediaPlayer mediaPlayer = new InternalMediaPlayer();
		mediaPlayer.reset();
		boolean prepareAsync = true;
		String path = null; 
		// FM tracks stream from their network URL. All other tracks read a local file, and a
		// missing file shows a toast, reports onChanged and yields no player.
		if(TelmeTixApplication.getInstance().playHelper.playType == PlayerListHelper.PLAY_TYPE.FM_TRACK){
			path = playlistEntry.getNetUrl();
		}else{
			path = playlistEntry.getPath();
			File file = new File(path);
			if(!file.exists()){
				Toast.makeText(TelmeTixApplication.getInstance(), "本地文件已删除,无法播放", Toast.LENGTH_SHORT).show();
				if(mListener != null){
					mListener.onChanged(mPlaylist.getSelectedTrack());
				}
				return null;
			}
			errorCount = 0;
		}
		// A null path stops the whole engine, not only this build.
		if(path == null){
			Log.i("PlayerEngImp","没有播放路径，关闭播放器");
			stop();
			return null;
		}
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.playlistEntry = playlistEntry;
			final InternalMediaPlayer player = mediaPlayer;
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// The repeat mode is read from the application's playlist: single repeat
					// restarts the same player, and any other mode advances with next.
					if(TelmeTixApplication.getInstance().mPlaylist.getPlaylistPlaybackMode() == PlayList.PlayMode.SINGLE_REPEAT){
						player.start();
					}else{
						next();
					}
				}
			});

			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					// 设置播放器状态,不是准备播放状态
					player.preparing = false;
					// 若在播放器回收之前,再次播放该曲目,则一定播放
					if (mPlaylist.getSelectedTrack() == player.playlistEntry && player.playAfterPrepare) {
						// The flag is cleared first, so play, which now sees preparing as false,
						// starts this player.
						player.playAfterPrepare = false;
						play();
					}
				}
			});

			mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					if (mListener != null) {
						mListener.onBuffering(percent);
					}
				}
			});

			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					boolean handled = false;

					// Unknown errors stop playback at once. Returning false, for other codes or
					// for code -1 under the limit, lets MediaPlayer call the completion listener,
					// which repeats or advances.
					if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
						if (mListener != null) {
							mListener.onError("error");
						}

						stop();
						handled = true;

					} else if (what == -1) {

						long current = System.currentTimeMillis();
						if (current - mLastFailTime > FAIL_TIME_FRAME) {
							mTimesFailed = 1;
							mLastFailTime = current;
						} else {
							mTimesFailed++;
							
							if (mTimesFailed > ACCEPTABLE_FAIL_NUMBER) {
								if (mListener != null) {
									mListener.onError("error");
								}

								stop();
								handled = true;
							}
						}
					}
					return handled;
				}
			});

			mediaPlayer.preparing = true;
			mediaPlayer.playlistEntry = playlistEntry;

			if (prepareAsync) {
				mediaPlayer.prepareAsync();
			}

			if(mListener != null){
				mListener.onChanged(mPlaylist.getSelectedTrack());	
			}
			return mediaPlayer;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(TelmeTixApplication.getInstance().getBaseContext(),"当前曲目播放失败", Toast.LENGTH_SHORT).show();
		}
		return null;
	}

	/**
	 * stop can throw in some player states, so release and nulling sit in finally and happen
	 * either way.
	 */
	private void cleanUp() {
		Log.i("PlayerEngImp","clean");
		if (mCurrMediaPlayer != null) {
			try {
				mCurrMediaPlayer.stop();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				mCurrMediaPlayer.release();
				mCurrMediaPlayer = null;
			}
		}
	}

	/**
	 * 每隔一秒更新一次显示
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			if (mListener != null) {
				if (mCurrMediaPlayer != null && mCurrMediaPlayer.isPlaying()) {
					mListener.onProgress(mCurrMediaPlayer.getCurrentPosition() / 1000,
							mCurrMediaPlayer.getDuration() / 1000);
				}
				// The task reschedules itself every second while a listener is set, even when
				// nothing is playing.
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	private Handler mHandler = new Handler();

	/**
	 * preparing is true from build until onPrepared, and playAfterPrepare records a play request
	 * made during that time. playlistEntry lets play and onPrepared tell whether the selection has
	 * moved on.
	 */
	public class InternalMediaPlayer extends MediaPlayer{
		public KKTrack playlistEntry;
		
		public boolean preparing = false;
		
		public boolean playAfterPrepare = false;
	}

	/**
	 * 0:当前播放 1：总时间
	 */
	@Override
	public List<Integer> getCurrentState() {
		// The list is empty when there is no player or the application's playlist is empty.
		// Otherwise it holds the position and the duration in whole seconds.
		List<Integer> timeList = new ArrayList<Integer>();
		if(mCurrMediaPlayer != null && !TelmeTixApplication.getInstance().mPlaylist.isEmpty()){
		    int mCurrentPosition = mCurrMediaPlayer.getCurrentPosition()/1000;  
		    int mTotalPosition = mCurrMediaPlayer.getDuration()/1000;
		    timeList.add(mCurrentPosition);
		    timeList.add(mTotalPosition);
		}
		return timeList;
	}
}
