/*
 * Stand-in for the APlayer SDK's player, a native media player that no package registry serves.
 * It is not that SDK: it shows no picture and makes no sound. It has only the members PlayActivity
 * calls and does a player's plain work with them: it fetches the stream (with the cookie of config
 * 1105), reports buffering as the bytes arrive, reads the duration from the media itself (WAV, AU
 * or AIFF through javax.sound.sampled) and keeps the playback position on SystemClock.
 */
package com.aplayer.aplayerandroid;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class APlayerAndroid {

	public interface OnBufferListener {
		void onBuffer(int percent);
	}

	public interface OnOpenSuccessListener {
		void onOpenSuccess();
	}

	// Numbered as PlayActivity.PLAY_STATE.
	private static final int PS_READY = 0;
	private static final int PS_OPENING = 1;
	private static final int PS_PAUSED = 3;
	private static final int PS_PLAYING = 4;

	private static final int CONFIG_COOKIE = 1105;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Map<Integer, String> mConfig = new HashMap<Integer, String>();
	private SurfaceView mView;
	private OnBufferListener mBufferListener;
	private OnOpenSuccessListener mOpenSuccessListener;

	private int mState = PS_READY;
	private int mDuration;
	// The position at mPlayStart, the elapsedRealtime at which playing last began.
	private long mPosition;
	private long mPlayStart;
	// Each Open and Close counts up, so an older open's late results are dropped.
	private int mOpenCount;

	public void SetView(SurfaceView view) {
		mView = view;
	}

	public synchronized void SetConfig(int id, String value) {
		mConfig.put(id, value);
	}

	public void setOnBufferListener(OnBufferListener listener) {
		mBufferListener = listener;
	}

	public void setOnOpenSuccessListener(OnOpenSuccessListener listener) {
		mOpenSuccessListener = listener;
	}

	public synchronized void Open(final String url) {
		final int open = ++mOpenCount;
		final String cookie = mConfig.get(CONFIG_COOKIE);
		mState = PS_OPENING;
		mPosition = 0;
		mDuration = 0;
		new Thread(new Runnable() {
			public void run() {
				load(open, url, cookie);
			}
		}).start();
	}

	private void load(final int open, String url, String cookie) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (cookie != null)
				connection.setRequestProperty("Cookie", cookie);
			long length = connection.getContentLengthLong();
			ByteArrayOutputStream media = new ByteArrayOutputStream();
			int reported = 0;
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; ) {
					media.write(buffer, 0, n);
					int percent = length > 0 ? (int) Math.min(100, media.size() * 100 / length) : 0;
					while (reported < percent)
						postBuffer(open, ++reported);
				}
			}
			// The whole stream is here, also when its length was not given.
			while (reported < 100)
				postBuffer(open, ++reported);
			AudioInputStream audio = AudioSystem.getAudioInputStream(new ByteArrayInputStream(media.toByteArray()));
			if (audio.getFrameLength() < 0)
				throw new IllegalArgumentException("media without a length");
			final int duration = (int) (audio.getFrameLength() * 1000 / audio.getFormat().getFrameRate());
			mMainHandler.post(new Runnable() {
				public void run() {
					synchronized (APlayerAndroid.this) {
						if (open != mOpenCount)
							return;
						mDuration = duration;
						mState = PS_PAUSED;
					}
					if (mOpenSuccessListener != null)
						mOpenSuccessListener.onOpenSuccess();
				}
			});
		} catch (Exception e) {
			synchronized (this) {
				if (open == mOpenCount)
					mState = PS_READY;
			}
		}
	}

	private void postBuffer(final int open, final int percent) {
		mMainHandler.post(new Runnable() {
			public void run() {
				if (open == mOpenCount && mBufferListener != null)
					mBufferListener.onBuffer(percent);
			}
		});
	}

	public synchronized void Play() {
		if (mState == PS_PAUSED) {
			mPlayStart = SystemClock.elapsedRealtime();
			mState = PS_PLAYING;
		}
	}

	public synchronized void Pause() {
		if (mState == PS_PLAYING) {
			mPosition = GetPosition();
			mState = PS_PAUSED;
		}
	}

	public synchronized void Close() {
		mOpenCount++;
		mState = PS_READY;
		mPosition = 0;
		mDuration = 0;
	}

	public synchronized int GetState() {
		return mState;
	}

	public synchronized int GetDuration() {
		return mDuration;
	}

	public synchronized int GetPosition() {
		if (mState != PS_PLAYING)
			return (int) mPosition;
		return (int) Math.min(mPosition + SystemClock.elapsedRealtime() - mPlayStart, mDuration);
	}

	public synchronized void SetPosition(int ms) {
		mPosition = Math.max(0, Math.min(ms, mDuration));
		mPlayStart = SystemClock.elapsedRealtime();
	}
}
