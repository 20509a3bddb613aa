/*
 * Plays four short sound clips through one shared SoundPool. getInstance must run with a Context
 * before any play method, because it creates the pool and stores the clip ids that the static play
 * methods read. Each play call starts a new thread to issue the SoundPool request.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.talvatia.lite.solutionist.R;

public class SoundManager {	
	private static SoundManager mSoundManager = null;
	private static SoundPool mSoundPool;
	
	private static int mSoundClick;
	private static int mSoundNotify;
	private static int mSoundShutter;
	private static int mSoundButtonPingSoftDouble;
	
	private SoundManager() { 
		
	}
	
	/**
	 * The first call creates a pool of up to 4 streams on the music stream and loads all clips.
	 * Later calls ignore the context.
	 */
	public static SoundManager getInstance(Context context) {
		if( mSoundManager == null ) {
			mSoundManager = new SoundManager();	
			mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
			mSoundClick = mSoundPool.load(context, R.raw.click, 1);
			mSoundNotify = mSoundPool.load(context, R.raw.notify, 1);
			mSoundShutter = mSoundPool.load(context, R.raw.shutter, 1);
			mSoundButtonPingSoftDouble = mSoundPool.load(context, R.raw.button_ping_soft_double, 1);
		}
		
		return mSoundManager;
	}
	
	/**
	 * Plays at full left and right volume, priority 0, no looping and normal rate.
	 */
	private static void play(final int sound) {
		new Thread(new Runnable() {
			public void run() {
				mSoundPool.play(sound, 1, 1, 0, 0, 1f);
			}
		}).start();
	}
	
	public static void playClick() {
		play(mSoundClick);
	}
	
	public static void playShutter() {
		play(mSoundShutter);
	}
	
	public static void playNotify() {
		play(mSoundNotify);
	}
	
	public static void playButtonPing() {
		play(mSoundButtonPingSoftDouble);
	}
}
