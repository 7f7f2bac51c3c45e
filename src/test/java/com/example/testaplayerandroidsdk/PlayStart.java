package com.example.testaplayerandroidsdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start, run by hand: mvn -B test -Dtest=PlayStart -Dmagnet='<link>' [-Dindex=N]
 * It does the host's part, as "am start ... --es magnet <link> [--ei index N]" does on a phone,
 * lets the screen play for some seconds with its clock in step with real time, then prints what
 * the screen shows and saves it as target/play.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayStart {

	@Test
	public void play() throws Exception {
		Intent intent = new Intent().putExtra("magnet", System.getProperty("magnet", ""));
		if (System.getProperty("index") != null)
			intent.putExtra("index", Integer.getInteger("index"));
		ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
		PlayActivity activity = controller.get();
		for (int i = 0; i < 80; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		System.out.println("title: " + ((TextView) activity.findViewById(R.id.title)).getText());
		System.out.println("time:  " + ((TextView) activity.findViewById(R.id.ti)).getText());
		System.out.println("speed: " + ((TextView) activity.findViewById(R.id.speed)).getText());
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("control bars shown: " + (activity.findViewById(R.id.control).getVisibility() == View.VISIBLE));

		View window = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/play.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		controller.pause();
	}
}
