/*
 * Scans a QR code from the camera preview. The camera opens in onResume and is released in
 * onPause, while the preview surface arrives separately through SurfaceHolder callbacks.
 * hasSurface records whether the surface exists, so preview starts from whichever of openCamera
 * and surfaceCreated runs second. Each preview frame is decoded as a full-frame luminance image;
 * frames without a code are dropped. The first decoded text closes the camera and finishes the
 * activity with that text as the result.
 */
package com.peldevo.baseapp.view.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.peldevo.baseapp.view.ABaseActivity;
import com.peldevo.baseapp.view.ABaseFragment;
import com.jalbelio.healthapp.R;

import java.io.IOException;

/**
 * 扫一扫：从相机预览帧中识别二维码，识别成功后以 resultCode 1 返回，
 * 扫描到的文字放在 extra "result" 中（好友的 userId）
 */
public class MipcaActivityCapture extends ABaseActivity implements
		SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "MipcaActivityCapture";
	/** 扫描成功的 resultCode，FamilyFragment.onActivityResult 以 1 判断 */
	private static final int RESULT_SCAN_SUCCESS = 1;

	/**
	 * This is null whenever the camera is closed, and onPreviewFrame and startPreview check it.
	 */
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private boolean hasSurface = false;
	private int previewWidth;
	private int previewHeight;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		initTitleBar();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
	}

	/**
	 * initTitleBar:初始化标题栏
	 * 
	 */
	private void initTitleBar() {
		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MipcaActivityCapture.this.finish();
			}
		});
		TextView txtTitle = (TextView) findViewById(R.id.title);
		txtTitle.setText(R.string.capture_title);
		final ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	/** 打开相机并开始接收预览帧 */
	private void openCamera() {
		// Guards against opening twice, since Camera.open throws while the camera is already held.
		if (camera != null) {
			return;
		}
		try {
			// Camera.open() picks the first back-facing camera and returns null when the device
			// has none.
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "open camera failed", e);
		}
		if (camera == null) {
			ToastUtils.show(this, getResources().getString(R.string.capture_open_failed));
			return;
		}
		// The preview size is kept because onPreviewFrame needs the frame dimensions to interpret
		// the raw bytes.
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		camera.setPreviewCallback(this);
		// If the surface does not exist yet, surfaceCreated starts the preview later.
		if (hasSurface) {
			startPreview();
		}
	}

	private void startPreview() {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "start preview failed", e);
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stopping and releasing, so no frame is delivered for
			// a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Resetting to null lets openCamera open the camera again on the next resume.
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Preview is not stopped here; the camera keeps running until onPause releases it.
		hasSurface = false;
	}

	/** 每一帧预览数据（YUV）都尝试识别一次二维码，识别不到就继续扫描 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The default NV21 preview format puts the luminance plane in the first width * height
		// bytes, for example 307200 bytes at 640x480. A shorter buffer cannot hold a full plane
		// and is skipped. A null camera means the frame arrived after closeCamera.
		if (camera == null || data == null
				|| data.length < previewWidth * previewHeight) {
			return;
		}
		// The crop covers the whole frame, starting at (0, 0) with the full preview size, and the
		// image is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				previewWidth, previewHeight, 0, 0, previewWidth, previewHeight,
				false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		Result result;
		try {
			result = reader.decode(bitmap);
		} catch (ReaderException e) {
			// Every decode failure, whether no code, a bad checksum or a bad format, is a
			// ReaderException. The frame is dropped and scanning continues.
			return;
		} finally {
			// Resets the reader in finally, so it starts clean for the next frame whether or not
			// decoding succeeded.
			reader.reset();
		}
		String text = result.getText();
		Log.i(TAG, "scan result = " + text);
		// Closing the camera before finishing stops further frames, so only one result is
		// returned.
		closeCamera();
		Intent intent = new Intent();
		intent.putExtra("result", text);
		setResult(RESULT_SCAN_SUCCESS, intent);
		finish();
	}

	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {
	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {
	}
}
