/*
 * Checks the update check that runs when MainActivity starts and on AppUpdateActivity.
 * installedVersion() sets the version the app reads from the package manager, and the backend's
 * version.json reports 1.0. waitForUpdateDialog() finds the update dialog among the dialogs shown
 * so far by its title text. The tests then tap a button in it and check what the app starts.
 */
package com.peldevo.baseapp.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalbelio.healthapp.R;
import com.peldevo.baseapp.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check: at the start of MainActivity and on the 版本更新 screen of the fourth tab. */
public class AppUpdateTest extends AppTestBase {

	/** the installed version; the backend's version.json says 1.0 */
	private static void installedVersion(String versionName) {
		Application app = RuntimeEnvironment.getApplication();
		// The mutable package info is what PackageManager hands to the app, so the versionName set
		// here is the one it compares.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
	}

	/** the shown update dialog (other screens' progress dialogs may come and go meanwhile) */
	private static View waitForUpdateDialog() throws Exception {
		// A one-element array, because a lambda cannot assign a local variable.
		View[] found = new View[1];
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// Each pass goes over every dialog shown so far. isShowing leaves out dismissed
				// ones, and the last match is kept.
				if (d.isShowing() && screenText(d.getWindow().getDecorView()).contains("新版本更新通知")) {
					found[0] = d.getWindow().getDecorView();
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static AppUpdateActivity openFromMyTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tab fragment "1" must exist before another tab button is tapped.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("1") != null);
		main.findViewById(R.id.button_four).performClick();
		waitForText(main, "版本更新");
		main.findViewById(R.id.layout_my_update).performClick();
		return Robolectric.buildActivity(AppUpdateActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void mainOffersTheServersVersionAndOpensItsDownload() throws Exception {
		loggedInNewUser();
		installedVersion("0.9");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View dialog = waitForUpdateDialog();
		clickText(dialog, "确定");

		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Confirming starts a view intent for the download address the backend gave.
		assertEquals("http://127.0.0.1:8086/app/healthapp.apk", view.getDataString());
		assertFalse(main.isFinishing()); // not a forced upgrade
	}

	@Test
	public void updateScreenSaysTheInstalledVersionIsTheLatest() throws Exception {
		loggedInNewUser();
		AppUpdateActivity update = openFromMyTab();
		// Without a set version the installed name equals the backend's, so the screen says it is
		// the latest.
		assertEquals("1.0", ((TextView) update.findViewById(R.id.version_name)).getText().toString());
		waitFor(() -> "当前是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void updateScreenOffersADifferentVersionAndCancelKeepsIt() throws Exception {
		loggedInNewUser();
		installedVersion("build_0.9");
		AppUpdateActivity update = Robolectric.buildActivity(AppUpdateActivity.class).setup().get();
		// The screen shows "0.9" for the name "build_0.9", and that name differs from the
		// backend's 1.0.
		assertEquals("0.9", ((TextView) update.findViewById(R.id.version_name)).getText().toString());
		View dialog = waitForUpdateDialog();
		clickText(dialog, "取消");
		assertFalse(update.isFinishing());
		assertEquals(null, shadowOf(update).getNextStartedActivity());
	}
}
