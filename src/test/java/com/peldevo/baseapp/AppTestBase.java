package com.peldevo.baseapp;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.jalbelio.healthapp.R;
import com.peldevo.baseapp.model.UserModel;
import com.peldevo.baseapp.utils.AppConfig;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.MD5Util;
import com.peldevo.baseapp.utils.PaserJson;
import com.peldevo.baseapp.view.activity.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import cn.trinea.android.common.util.JSONUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.BackendServer;

/**
 * Test helper: starts the backend stand-in once at the configured address, and lets a test act as another
 * user or as the bed sensor through its HTTP API, then drive the app's screens and wait for the replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static BackendServer server;
	/**
	 * Seeded from the clock so that separate runs start from different numbers. The seed is below
	 * 100000, and %08d in newPhone pads it, so a seed of 4321 gives 13900004322 as the first
	 * number.
	 */
	private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 100000));

	/**
	 * Holds the activities that are resumed and not yet paused; pauseScreens pauses whatever is
	 * still listed.
	 */
	private final List<Activity> resumed = new ArrayList<Activity>();

	/** keeps the resumed screens, so that their timers stop with the test instead of firing into the next one */
	@Before
	public void trackScreens() {
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity a) { resumed.add(a); }
			public void onActivityPaused(Activity a) { resumed.remove(a); }
			public void onActivityCreated(Activity a, Bundle b) { }
			public void onActivityStarted(Activity a) { }
			public void onActivityStopped(Activity a) { }
			public void onActivitySaveInstanceState(Activity a, Bundle b) { }
			public void onActivityDestroyed(Activity a) { }
		});
	}

	@After
	public void pauseScreens() throws InterruptedException {
		// Iterates over a copy, because pausing calls onActivityPaused, which removes the activity
		// from resumed while the loop runs.
		for (Activity a : new ArrayList<Activity>(resumed)) {
			new Instrumentation().callActivityOnPause(a);
		}
		// replies to requests still under way arrive in this test, not in the next one
		long end = System.currentTimeMillis() + 1000;
		// Idles the main looper every 20 ms for a full second, so callbacks posted by background
		// request threads run now.
		while (System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// a later reply that changes a view of a window left open would lay it out in the next test's set-up
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		// Removes every root view at once, including dialogs and screens the test left open.
		for (String name : windows.getViewRootNames()) {
			windows.removeView(windows.getRootView(name), true);
		}
	}

	@Before
	public void startBackend() throws Exception {
		// The server is static, so it starts once per JVM and is shared by all test classes. The
		// port comes from the app's own hostname setting, so the app and these helpers reach the
		// same server. The setting needs an explicit port, because getPort() returns -1 without
		// one.
		if (server == null) {
			server = BackendServer.start(URI.create(AppConfig.getConfig("hostname")).getPort(),
					Integer.getInteger("standin.mqttPort", 1883));
		}
	}

	/** a phone number no other test has used in this run */
	protected static String newPhone() {
		return String.format("139%08d", phones.incrementAndGet());
	}

	/** the backend's reply to a form request, as the map the app's handlers see */
	protected static Map<String, String> api(String method, String key, String... params) throws Exception {
		// params alternate between name and value. Only values are URL-encoded. An odd count
		// throws ArrayIndexOutOfBoundsException. For example, ("telephone", "139…") gives
		// telephone=139….
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			query.append(i == 0 ? "" : "&").append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		String url = AppConfig.getUrlByName(key);
		// The method is compared case-sensitively, and anything but "POST" sends the query in the
		// URL. A GET with no params still ends in "?".
		boolean post = method.equals("POST");
		return JSONUtils.parseKeyAndValueToMap(send(post ? url : url + "?" + query, method,
				"application/x-www-form-urlencoded", post ? query.toString() : null));
	}

	/** uploads samples as the bed sensor does: each row time, heartRate, breath, hrv, sleepState, motion */
	protected static void sensorUpload(String username, Object[]... rows) throws Exception {
		// The username goes into the JSON between quotes, exactly as given.
		StringBuilder body = new StringBuilder("{\"username\":\"" + username + "\",\"samples\":[");
		for (int i = 0; i < rows.length; i++) {
			// Each row needs exactly six values in the documented order. %s leaves numbers bare,
			// and only time is quoted.
			body.append(i == 0 ? "" : ",").append(String.format(
					"{\"time\":\"%s\",\"heartRate\":%s,\"breath\":%s,\"hrv\":%s,\"sleepState\":%s,\"motion\":%s}", rows[i]));
		}
		// The hostname setting must end in "/" for this path to join correctly.
		send(AppConfig.getConfig("hostname") + "sensor/upload", "POST", "application/json", body.append("]}").toString());
	}

	private static String send(String url, String method, String type, String body) throws Exception {
		// HttpURLConnection throws from getInputStream on an HTTP error status, so a refused
		// request fails the test instead of returning an error body.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		// GET requests pass a null body and send no Content-Type.
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			return bytes.toString("UTF-8");
		}
	}

	/** registers a new user on the backend with the code it sent, as RegisterActivity does */
	protected static UserModel newUser(String phone, String pwd) throws Exception {
		// Asking for a code first makes the server hold one for this phone, which lastSmsCode then
		// reads. Registering without that step has no code to send.
		api("GET", "verifiCode", "telephone", phone);
		Map<String, String> reply = api("POST", "register", "telephone", phone, "password", MD5Util.MD5(pwd),
				"checkCode", server.lastSmsCode(phone));
		// returnObject is itself a JSON string and is parsed a second time into the model.
		return new PaserJson<UserModel>().getBean(reply.get("returnObject"), UserModel.class);
	}

	/** stores the user as LoginActivity does after a successful log in */
	protected static UserModel loggedIn(UserModel user) {
		AppPreferences.setUser(user);
		// The login flag is stored per user id, next to the stored user.
		AppPreferences.setLoginSuccess(user.getUserId(), true);
		return user;
	}

	protected static UserModel loggedInNewUser() throws Exception {
		return loggedIn(newUser(newPhone(), "secret1"));
	}

	/** binds a device with this MAC to the user as the app's bind dialog does; returns its name */
	protected static String bindDevice(UserModel user, String mac) throws Exception {
		// The device name is userId_MAC, and AddDeviceTest expects the sensor to carry the same
		// name. The alias is the MAC itself.
		String name = user.getUserId() + "_" + mac;
		api("POST", "bindDevice", "userId", user.getUserId(), "deviceMac", mac, "deviceAlias", mac, "deviceNewName", name);
		return name;
	}

	/**
	 * uploads a night of samples every 5 minutes on day (yyyyMMdd) from 00:00 to 07:55: 1 h light sleep, 2 h deep,
	 * 30 min out of bed (readings 0), 4.5 h light; heart 55..64 (avg 59.3), breath 12..16, hrv 40..42;
	 * a body movement at 00:30, 02:00 and 05:00
	 */
	protected static void uploadNight(String device, String day) throws Exception {
		// There are 96 rows, 8 h at 12 samples per hour.
		Object[][] rows = new Object[96][];
		for (int i = 0; i < 96; i++) {
			// Index ranges: 0–11 are state 2, 12–35 state 3, 36–41 state 0, and 42–95 state 2.
			// `in` zeroes every reading while out of bed.
			int state = i < 12 ? 2 : i < 36 ? 3 : i < 42 ? 0 : 2, in = state == 0 ? 0 : 1;
			// Hour is i/12 and minute is i%12*5, so i=13 is 01:05. Heart is 55 + i%10, so i=13
			// gives 58. Motion marks i=6, 24 and 60.
			rows[i] = new Object[]{String.format("%s%02d%02d00", day, i / 12, i % 12 * 5), in * (55 + i % 10),
					in * (12 + i % 5), in * (40 + i % 3), state, i == 6 || i == 24 || i == 60 ? 1 : 0};
		}
		sensorUpload(device, rows);
	}

	/** makes the two users friends through the backend: a asks, b accepts */
	protected static void befriend(UserModel a, UserModel b) throws Exception {
		// "firendId" is the parameter name the server takes. The request must come before the
		// acceptance.
		api("POST", "addFriend", "userId", a.getUserId(), "firendId", b.getUserId());
		api("POST", "passFriend", "userId", b.getUserId(), "firendId", a.getUserId());
	}

	/** the user ids in the user's friend list on the backend with that relation state (2 = friends) */
	protected static String friendIds(UserModel user, String state) throws Exception {
		// This endpoint takes user_id where the others take userId.
		String list = api("GET", "getFriendList", "user_id", user.getUserId(), "state", state).get("returnObject");
		StringBuilder ids = new StringBuilder();
		// Ids are joined by spaces and the trailing space is trimmed, so an empty list gives "".
		for (JsonElement f : JsonParser.parseString(list).getAsJsonArray()) {
			ids.append(f.getAsJsonObject().get("userId").getAsString()).append(' ');
		}
		return ids.toString().trim();
	}

	/** opens MainActivity for the logged-in user and shows tab 3, the family circle, once its list has loaded */
	protected static MainActivity openFamily() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tab 3 is tapped only after MainActivity has added its first fragment, tagged "1".
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("1") != null);
		main.findViewById(R.id.bottom_lay).findViewById(R.id.button_three).performClick();
		waitForText(main, "家庭圈");
		return main;
	}

	/** runs the main looper until the condition holds, as replies of the stand-ins arrive */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives replies 15 s. The condition is checked after each idle, so anything a reply posted
		// has already run, and a timeout fails with "timed out waiting".
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			// Sleeping lets the background request threads make progress between idles.
			Thread.sleep(20);
		}
	}

	/** waits until the activity's screen shows the text */
	protected static void waitForText(Activity activity, String text) throws InterruptedException {
		waitFor(() -> screenText(activity).contains(text));
	}

	/** the text of the screen's TextView with this id */
	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** the text of the fragment's TextView with this id */
	protected static String text(Fragment fragment, int id) {
		// Needs the fragment's view to exist; before onCreateView this throws a
		// NullPointerException.
		return ((TextView) fragment.getView().findViewById(id)).getText().toString();
	}

	/** the texts the screen shows, one per line */
	protected static String screenText(Activity activity) {
		return screenText(activity.getWindow().getDecorView());
	}

	/** the texts shown under a view, e.g. a dialog's window, one per line */
	protected static String screenText(View root) {
		// Views that are not shown, or whose ancestor is hidden, are skipped. Each TextView ends
		// with a newline, so "心率\n130" matches a label and its value in adjacent TextViews.
		StringBuilder out = new StringBuilder();
		collect(root, out);
		return out.toString();
	}

	/** clicks the shown view under root whose text is exactly the given one, as a user taps it */
	protected static void clickText(View root, String text) {
		View v = find(root, text);
		// Fails the test naming the missing text rather than throwing a NullPointerException.
		assertTrue("no \"" + text + "\" shown", v != null);
		v.performClick();
	}

	/** clicks the button with this text in the dialog shown last (IosDialog and the like) */
	protected static void clickInDialog(String text) {
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	private static View find(View v, String text) {
		// Searches depth-first, so the first shown match wins and hidden copies are never clicked.
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void collect(View v, StringBuilder out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			out.append(((TextView) v).getText()).append('\n');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
