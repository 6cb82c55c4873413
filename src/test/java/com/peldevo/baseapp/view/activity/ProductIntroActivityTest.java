/*
 * Checks that a logged-in user with no bound device sees the 您还没有绑定设备 prompt on the main screen
 * and that its 产品介绍 link starts ProductIntroActivity. The intro screen's text must begin with its
 * title line and include the placement description.
 */
package com.peldevo.baseapp.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.peldevo.baseapp.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProductIntroActivityTest extends AppTestBase {

	@Test
	public void userWithoutDeviceOpensTheProductIntroductionFromTheSleepPage() throws Exception {
		loggedInNewUser();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForText(main, "您还没有绑定设备");
		clickText(main.getWindow().getDecorView(), "产品介绍");

		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ProductIntroActivity.class.getName(), next.getComponent().getClassName());
		ProductIntroActivity intro = Robolectric.buildActivity(ProductIntroActivity.class, next).setup().get();
		String text = screenText(intro);
		assertTrue(text.startsWith("产品介绍\n"));
		assertTrue(text.contains("睡眠监测设备放置在床垫下"));
	}
}
