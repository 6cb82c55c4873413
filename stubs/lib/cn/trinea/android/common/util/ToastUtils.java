/*
 * Stand-in replacement of the trinea android-common ToastUtils, written for this project.
 * Only show(Context, CharSequence), the member the app calls.
 */
package cn.trinea.android.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	private ToastUtils() {
	}

	/** A short toast; a null text shows an empty one. */
	public static void show(Context context, CharSequence text) {
		Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_SHORT).show();
	}
}
