package com.example.testaplayerandroidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

	private static ActivityController<PlayActivity> start(String magnet) {
		Intent intent = new Intent().putExtra("magnet", magnet);
		return Robolectric.buildActivity(PlayActivity.class, intent).setup();
	}

	@Test
	public void emptyMagnetSaysSo() {
		start("");
		assertEquals("磁力地址为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backClosesTheScreen() {
		PlayActivity activity = start("").get();
		activity.findViewById(R.id.img_back).performClick();
		assertTrue(activity.isFinishing());
	}
}
