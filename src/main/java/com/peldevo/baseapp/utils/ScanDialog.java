/*
 * Shows one bitmap in a cancelable, untitled dialog whose window is sized from the screen. The
 * constructor stores the image; onCreate inflates the layout, binds the bitmap to its image view
 * and then resizes the window.
 */
package com.peldevo.baseapp.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jalbelio.healthapp.R;

public class ScanDialog extends Dialog {
	private Bitmap bitmap;
	private ImageView scanImage;

	public ScanDialog(Context context, Bitmap bitmap) {
		super(context, R.style.AlertDialogStyle);
		this.bitmap = bitmap;
		setCancelable(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scan_dialog);
		scanImage = (ImageView) findViewById(R.id.scan_image);
		scanImage.setImageBitmap(bitmap);
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Width is three quarters and height half of the default display, e.g. 1080x1920 gives
		// 810x960.
		params.width = wm.getDefaultDisplay().getWidth() * 6 / 8;
		params.height = wm.getDefaultDisplay().getHeight() * 4 / 8;
		getWindow().setAttributes(params);
	}
}
