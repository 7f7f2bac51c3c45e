package com.example.testaplayerandroidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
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
		// Closes each player, so the activities' poll threads find nothing playing.
		for (ActivityController<PlayActivity> controller : mStarted)
			controller.pause();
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

	@Test
	public void magnetPlays() throws Exception {
		File folder = mFolder.newFolder();
		wav(new File(folder, "My Song.wav"), 3);
		final PlayActivity activity = play(folder, -1);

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
	public void backClosesTheScreen() {
		PlayActivity activity = start("", -1);
		activity.findViewById(R.id.img_back).performClick();
		assertTrue(activity.isFinishing());
	}
}
