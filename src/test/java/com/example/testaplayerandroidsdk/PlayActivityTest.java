package com.example.testaplayerandroidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import com.sun.net.httpserver.HttpServer;

import resolver.MagnetResolver;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

	private static final int PLAYING = PlayActivity.PLAY_STATE.PS_PLAYING.ordinal();

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private final List<ActivityController<PlayActivity>> mStarted = new ArrayList<ActivityController<PlayActivity>>();
	private MagnetResolver mResolver;

	@After
	public void stop() {
		// Closes each player and ends the activities' poll threads.
		for (ActivityController<PlayActivity> controller : mStarted)
			controller.pause().stop().destroy();
		if (mResolver != null)
			mResolver.stop();
	}

	private PlayActivity start(String magnet, int index) {
		Intent intent = new Intent().putExtra("magnet", magnet);
		if (index != -1)
			intent.putExtra("index", index);
		ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
		mStarted.add(controller);
		return controller.get();
	}

	/** Runs the main looper's due tasks until the condition holds, for at most 20 s. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.nanoTime() + 20_000_000_000L;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.nanoTime() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Writes a silent 8 kHz, 8-bit mono WAV of the given length. */
	static void wav(File file, int seconds) throws Exception {
		AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
		byte[] samples = new byte[8000 * seconds];
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format, samples.length),
				AudioFileFormat.Type.WAVE, file);
	}

	private PlayActivity play(File folder, int index) throws Exception {
		mResolver = new MagnetResolver(folder);
		final PlayActivity activity = start(mResolver.magnets().keySet().iterator().next(), index);
		await(() -> activity.aPlayerAndroid.GetState() == PLAYING);
		return activity;
	}

	private static String text(PlayActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String toastFor(String magnet) throws Exception {
		final int shown = ShadowToast.shownToastCount();
		start(magnet, -1);
		await(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Plays a 3 s WAV named "My Song.wav". */
	private PlayActivity playSong() throws Exception {
		File folder = mFolder.newFolder();
		wav(new File(folder, "My Song.wav"), 3);
		return play(folder, -1);
	}

	@Test
	public void magnetPlays() throws Exception {
		final PlayActivity activity = playSong();

		assertEquals("Song.wav", text(activity, R.id.title));
		assertTrue(ShadowDialog.getShownDialogs().contains(activity.pBufferView));
		assertFalse(activity.pBufferView.isShowing());
		assertFalse(activity.pView.isShowing());
		assertEquals(View.GONE, activity.findViewById(R.id.control).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.re_back).getVisibility());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		await(() -> text(activity, R.id.ti).equals("00:00:02/00:00:03"));
	}

	@Test
	public void indexPicksTheFile() throws Exception {
		File torrent = mFolder.newFolder("album");
		wav(new File(torrent, "a.wav"), 1);
		wav(new File(torrent, "b.wav"), 2);
		PlayActivity activity = play(mFolder.getRoot(), 1);

		assertEquals("b.wav", text(activity, R.id.title));
		assertEquals(2000, activity.aPlayerAndroid.GetDuration());
	}

	@Test
	public void emptyMagnetSaysSo() {
		start("", -1);
		assertEquals("磁力地址为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resolverErrorsAreToasted() throws Exception {
		File folder = mFolder.newFolder();
		new File(folder, "empty.wav").createNewFile();
		mResolver = new MagnetResolver(folder);
		String empty = mResolver.magnets().keySet().iterator().next();

		assertEquals("磁力解析错误", toastFor("magnet:?xt=urn:btih:0123456789012345678901234567890123456789"));
		assertEquals("磁力解析错误", toastFor("magnet:?xt=urn:btih:0123"));
		assertEquals("磁力解析错误", toastFor("0123"));
		assertEquals("播放错误，换一个源或许可以哦！", toastFor(empty));
		assertEquals(0, mStarted.get(1).get().aPlayerAndroid.GetState());

		mResolver.stop();
		mResolver = null;
		assertEquals("网络错误", toastFor(empty));

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", MagnetResolver.PORT), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 4);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write("oops".getBytes());
			}
		});
		server.start();
		try {
			assertEquals("服务器错误", toastFor(empty));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void playButtonPausesAndResumes() throws Exception {
		// Before the stream opens, a tap does nothing.
		start("", -1).findViewById(R.id.startbtn).performClick();
		assertEquals(0, mStarted.get(0).get().aPlayerAndroid.GetState());

		PlayActivity activity = playSong();
		ImageButton button = activity.findViewById(R.id.startbtn);
		button.performClick();
		assertEquals(PlayActivity.PLAY_STATE.PS_PAUSED.ordinal(), activity.aPlayerAndroid.GetState());
		assertEquals(R.drawable.mediacontroller_play, shadowOf(button.getDrawable()).getCreatedFromResId());
		button.performClick();
		assertEquals(PLAYING, activity.aPlayerAndroid.GetState());
		assertEquals(R.drawable.mediacontroller_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void seekBarMovesThePosition() throws Exception {
		PlayActivity activity = playSong();
		SeekBar seekBar = activity.findViewById(R.id.seekBar);
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
		assertEquals(1500, activity.aPlayerAndroid.GetPosition());
	}

	private static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void gesturesOnTheVideo() throws Exception {
		PlayActivity activity = playSong();
		// Paused, so that the position moves only by seeking.
		activity.findViewById(R.id.startbtn).performClick();
		int start = activity.aPlayerAndroid.GetPosition();
		View video = activity.findViewById(R.id.surfaceview);
		TextView tip = activity.findViewById(R.id.tip);
		DisplayMetrics screen = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(screen);
		float w = screen.widthPixels, h = screen.heightPixels;

		touch(video, MotionEvent.ACTION_DOWN, w / 2, h / 2);
		touch(video, MotionEvent.ACTION_UP, w / 2, h / 2);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.control).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.re_back).getVisibility());

		// 2 cm to the right: previews the target time, and seeks there on release.
		float cm2 = 2 / 2.54f * screen.xdpi;
		touch(video, MotionEvent.ACTION_DOWN, 10, h / 2);
		touch(video, MotionEvent.ACTION_MOVE, 10 + cm2, h / 2);
		assertEquals(View.VISIBLE, tip.getVisibility());
		String target = tip.getText().toString();
		assertEquals(start, activity.aPlayerAndroid.GetPosition());
		touch(video, MotionEvent.ACTION_UP, 10 + cm2, h / 2);
		assertTrue(activity.aPlayerAndroid.GetPosition() > start + 1000);
		assertEquals(target, activity.MillisecondToText(activity.aPlayerAndroid.GetPosition()));

		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		touch(video, MotionEvent.ACTION_DOWN, w * 0.9f, h * 0.8f);
		touch(video, MotionEvent.ACTION_MOVE, w * 0.9f, h * 0.6f);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		assertTrue(volume > before);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		assertEquals("音量:" + volume * 100 / max + "%", tip.getText().toString());
	}

	/** Gives TrafficStats the received-bytes counters that Robolectric lacks. */
	@Implements(TrafficStats.class)
	public static class ShadowCounters {
		static long sRxBytes;

		@Implementation
		protected static long getUidRxBytes(int uid) {
			return sRxBytes;
		}

		@Implementation
		protected static long getTotalRxBytes() {
			return sRxBytes;
		}
	}

	@Test
	@Config(shadows = ShadowCounters.class)
	public void speedReadOut() {
		ShadowCounters.sRxBytes = 0;
		PlayActivity activity = start("", -1);
		ShadowCounters.sRxBytes += 512 * 1024;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("512.00kb/s", text(activity, R.id.speed));
		ShadowCounters.sRxBytes += 2048 * 1024;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("2.00m/s", text(activity, R.id.speed));
	}

	/** The activities' poll threads that are still alive. */
	private static long pollThreads() {
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().startsWith(PlayActivity.class.getName() + "$"))).count();
	}

	@Test
	public void pauseClosesAndResumeReopensThePlayer() throws Exception {
		final PlayActivity activity = playSong();
		ActivityController<PlayActivity> controller = mStarted.remove(0);
		controller.pause();
		assertEquals(0, activity.aPlayerAndroid.GetState());
		controller.resume();
		await(() -> activity.aPlayerAndroid.GetState() == PLAYING);

		controller.pause().stop().destroy();
		await(() -> pollThreads() == 0);
	}

	@Test
	public void backClosesTheScreen() {
		PlayActivity activity = start("", -1);
		activity.findViewById(R.id.img_back).performClick();
		assertTrue(activity.isFinishing());
	}
}
