/*
 * Stand-in for the device's launcher (host launch, written for this project): starts the app under
 * Robolectric from the manifest's launcher activity, as a phone would, optionally logs in, then
 * prints the visible texts of the screen on top and writes a screenshot PNG.
 *
 * usage: AppLauncher [screenshot.png] [phone password]
 */
package standin.launch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	public static void main(String[] a) {
		// the test class runs in Robolectric's own class loader, so the arguments travel as a property
		System.setProperty("launcher.args", String.join("\n", a));
		Result result = JUnitCore.runClasses(AppLauncher.class);
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		String joined = System.getProperty("launcher.args", "");
		String[] args = joined.isEmpty() ? new String[0] : joined.split("\n");
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		if (args.length >= 3) {
			ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
			java.util.List<EditText> fields = new java.util.ArrayList<EditText>();
			collectEdits(root, fields);
			// A phone's launcher only starts the app, but this one also logs in. The phone number
			// and password go into the first two shown EditText views in layout order, and then
			// the view with id btn_login is clicked. With fewer than two shown fields, or no such
			// id, this throws.
			fields.get(0).setText(args[1]);
			fields.get(1).setText(args[2]);
			activity.findViewById(activity.getResources().getIdentifier("btn_login", "id", activity.getPackageName())).performClick();
			settle(4000);
			Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				activity = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
		}
		settle(3000);
		System.out.println("== " + activity.getClass().getName());
		printTexts(activity.getWindow().getDecorView());
		String out = args.length > 0 ? args[0] : "target/screenshot.png";
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("screenshot: " + out);
	}

	/** lets the app's network replies arrive on the main looper */
	private static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static void collectEdits(View v, java.util.List<EditText> out) {
		if (v instanceof EditText && v.isShown()) {
			out.add((EditText) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectEdits(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static void printTexts(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			CharSequence hint = ((TextView) v).getHint();
			if (t != null && t.length() > 0) {
				System.out.println(t);
			} else if (hint != null && hint.length() > 0) {
				System.out.println("[" + hint + "]");
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
