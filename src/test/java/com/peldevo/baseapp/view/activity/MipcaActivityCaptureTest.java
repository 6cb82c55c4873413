/*
 * Tests QR code scanning and display. openScanner opens the scanner from the family screen's menu
 * popup and keeps the started request, so its result can be fed back later. showFrame pushes a
 * generated frame into the scanner's camera through the shadow's preview callback. A frame holding
 * a user id finishes the scanner with result code 1; the main screen then asks for confirmation
 * and sends a friend request. shownCode decodes the QR bitmap of the latest ScanDialog with ZXing,
 * so the user's own code and a friend's code can be checked.
 */
package com.peldevo.baseapp.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalbelio.healthapp.R;
import com.peldevo.baseapp.AppTestBase;
import com.peldevo.baseapp.model.FriendModel;
import com.peldevo.baseapp.model.UserModel;
import com.peldevo.baseapp.utils.PaserJson;
import com.peldevo.baseapp.utils.ScanDialog;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MipcaActivityCaptureTest extends AppTestBase {

	/** a YUV preview frame of the camera's preview size showing a QR code of the text (or nothing) */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A YUV 4:2:0 frame has a full-size luminance plane followed by half as many chroma bytes,
		// so it needs width*height*3/2 bytes. For example, 640x480 needs 460800 bytes.
		byte[] yuv = new byte[size.width * size.height * 3 / 2];
		// Filling every byte with 255 gives a white frame, which stays codeless when text is null.
		java.util.Arrays.fill(yuv, (byte) 255);
		if (text != null) {
			// The code is encoded at the full preview size, so it fills the frame.
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
			for (int y = 0; y < size.height; y++) {
				for (int x = 0; x < size.width; x++) {
					// Only the luminance plane is written: dark modules become 0 and light ones
					// stay 255, which is what the QR decoder reads.
					yuv[y * size.width + x] = m.get(x, y) ? 0 : (byte) 255;
				}
			}
		}
		return yuv;
	}

	private static MipcaActivityCapture openScanner(MainActivity main, IntentForResult[] request) {
		main.findViewById(R.id.right_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.scan_pop_btn).performClick();
		// The request is stored in the caller's array, so the test can later pass the scanner's
		// result back to the main screen under the same intent.
		request[0] = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MipcaActivityCapture.class.getName(), request[0].intent.getComponent().getClassName());
		return Robolectric.buildActivity(MipcaActivityCapture.class, request[0].intent).setup().get();
	}

	private static void showFrame(MipcaActivityCapture scanner, String text) throws Exception {
		// The camera is a private field of the scanner, read by reflection to reach its shadow.
		Field f = MipcaActivityCapture.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(scanner);
		shadowOf(camera).invokePreviewCallback(frame(camera, text));
	}

	/** the text of the QR code the latest dialog (a ScanDialog) shows */
	private static String shownCode() throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ScanDialog && dialog.isShowing());
		// The pixels are read out of the image view's bitmap and decoded back into text with
		// ZXing.
		Bitmap b = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.scan_image)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	@Test
	public void scanningAFriendsCodeAsksThemToBeFriends() throws Exception {
		UserModel me = loggedInNewUser();
		UserModel other = newUser(newPhone(), "secret1");
		MainActivity main = openFamily();
		IntentForResult[] request = new IntentForResult[1];
		MipcaActivityCapture scanner = openScanner(main, request);
		showFrame(scanner, other.getUserId());
		// A readable code finishes the scanner at once with result code 1.
		assertTrue(scanner.isFinishing());
		assertEquals(1, shadowOf(scanner).getResultCode());

		// The two activities are built separately, so the scanner's result is handed to the main
		// screen by hand.
		shadowOf(main).receiveResult(request[0].intent, 1, shadowOf(scanner).getResultIntent());
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(screenText(ask.getWindow().getDecorView()).contains("是否通过二维码添加好友?"));
		clickText(ask.getWindow().getDecorView(), "确定");
		waitFor(() -> "等待好友验证".equals(ShadowToast.getTextOfLatestToast()));
		// After confirming, the request must be recorded on the other user's side, as found
		// through friendIds with "3".
		assertEquals(me.getUserId(), friendIds(other, "3"));
	}

	@Test
	public void aFrameWithoutACodeKeepsScanning() throws Exception {
		loggedInNewUser();
		MipcaActivityCapture scanner = openScanner(openFamily(), new IntentForResult[1]);
		showFrame(scanner, null);
		// Without a code, the scanner stays open and keeps scanning.
		assertFalse(scanner.isFinishing());
	}

	@Test
	public void scanningOwnCodeShowsTheServersRefusal() throws Exception {
		UserModel me = loggedInNewUser();
		MainActivity main = openFamily();
		IntentForResult[] request = new IntentForResult[1];
		MipcaActivityCapture scanner = openScanner(main, request);
		showFrame(scanner, me.getUserId());
		shadowOf(main).receiveResult(request[0].intent, 1, shadowOf(scanner).getResultIntent());
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		// The backend refuses a request to oneself, and its message appears as a toast.
		waitFor(() -> "不能添加自己为好友".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void ownAndFriendsCodesAreShown() throws Exception {
		UserModel me = loggedInNewUser();
		ModifyInfoActivity info = Robolectric.setupActivity(ModifyInfoActivity.class);
		info.findViewById(R.id.my_scan_image_click).performClick();
		assertEquals(me.getUserId(), shownCode());

		UserModel friend = newUser(newPhone(), "secret1");
		FriendModel model = new PaserJson<FriendModel>().getBean(api("GET", "getFriendInfo", "firendId",
				friend.getUserId(), "userId", me.getUserId()).get("returnObject"), FriendModel.class);
		FriendDetailInfoActivity detail = Robolectric.buildActivity(FriendDetailInfoActivity.class,
				new android.content.Intent(info, FriendDetailInfoActivity.class).putExtra("FriendModel", model)).setup().get();
		detail.findViewById(R.id.scan_image_click).performClick();
		// The friend's code must decode to the friend's user id.
		assertEquals(friend.getUserId(), shownCode());
	}
}
