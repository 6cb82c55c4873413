/*
 * Shows the signed-in user's stored profile and lets the user change name, sex, area and avatar,
 * then sends the changes to the server. initData fills the views from the UserModel in
 * AppPreferences and looks up area names in the local database by id. Avatar changes run album or
 * camera, then onActivityResult, then a crop activity, then saveImageInSDcard, uploadHeadImg and
 * updateHeadImgPath, with the uploaded path handed along in mFilePath. The title bar's right
 * button calls updateUserInfo, which reads the current view texts and the area ids picked in this
 * session. Logout clears the stored login state and opens LoginActivity.
 */
package com.peldevo.baseapp.view.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.peldevo.baseapp.City;
import com.peldevo.baseapp.County;
import com.peldevo.baseapp.Province;
import com.peldevo.baseapp.api.CommonHttpApi;
import com.peldevo.baseapp.api.UserHttpApi;
import com.peldevo.baseapp.business.db.DataBaseManager;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.core.imageloader.BitmapOption;
import com.peldevo.baseapp.core.imageloader.ImageLoader;
import com.peldevo.baseapp.model.UserModel;
import com.peldevo.baseapp.utils.AppConfig;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.BitmapUtils;
import com.peldevo.baseapp.utils.CodeUtil;
import com.peldevo.baseapp.utils.DisplayUtil;
import com.peldevo.baseapp.utils.ImageUtil;
import com.peldevo.baseapp.utils.PaserJson;
import com.peldevo.baseapp.utils.ScanDialog;
import com.peldevo.baseapp.view.ABaseActivity;
import com.peldevo.baseapp.view.ABaseFragment;
import com.peldevo.baseapp.view.service.AbnormalDataMQTTService;
import com.peldevo.baseapp.view.widget.ActionSheet;
import com.peldevo.baseapp.view.widget.IosDialog;
import com.loopj.android.http.RequestParams;
import com.jalbelio.healthapp.R;
import com.telrivia.city.AreaSelectActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人信息界面
 */
public class ModifyInfoActivity extends ABaseActivity implements
		View.OnClickListener {
	/**
	 * Also passed as the tag to each BaseAsyncHttpResponseHandler below.
	 */
	private final String TAG = "ModifyInfoActivity";
	LinearLayout lay6;
	private LinearLayout pwdLayout;
	private EditText etName;
	private TextView tvSex, tvPhone, tvCity, tvPhoneflag;
	private ImageView ivHeader, codeImage;
	private Button btnLoginout;
	private String headerImg;// 头像地址
	private Dialog dlg;

	private String birthday;
	public static final int REFRESH_UI = 414;
	/**
	 * SEND_* values become Message.what in saveImageInSDcard, and HEADER_REQ_* are request codes
	 * for startActivityForResult; area selection uses the literal 200, which must stay distinct
	 * from all of these.
	 */
	public static final int SEND_TAKE_BITMAP = 1002;
	public static final int SEND_ALBUM_BITMAP = 1003;
	public static final int SEND_HEADER_BITMAP = 1004;
	public static final int HEADER_REQ_MEDIASTORE = 1005;
	public static final int HEADER_REQ_CAMERA = 1006;
	public static final int HEADER_REQ_CROP = 1007;

	/**
	 * Set from preferences in initData and replaced by the server's copy after a successful
	 * profile update; the avatar listener and updateHeadImgPath read the user id from it.
	 */
	private UserModel mUser;

	/**
	 * Path of the camera output file, written in takePicture before the camera starts and read
	 * back in onActivityResult; being static, it is shared by every instance of this activity in
	 * the process.
	 */
	private static String picFileFullName;

	/**
	 * Filled only from the area-selection result, so they stay null until the user picks an area,
	 * and updateUserInfo then leaves those ids out of the request.
	 */
	private String countyId, cityId, countyName, cityName, provinceId,
			provinceName;

	/**
	 * Both overloads are required by ABaseActivity and do nothing here, since this screen hosts no
	 * fragments.
	 */
	@Override
	public void replaceContentWith(int resId, ABaseFragment fragment) {

	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {

	}

	/**
	 * initView must run before initTitleBar and initData, because initData writes into the views
	 * it looks up.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_info);

		initView();
		initTitleBar();

		initData();
	}

	private void initView() {
		btnLoginout = (Button) findViewById(R.id.btn_loginout);
		btnLoginout.setOnClickListener(this);

		ivHeader = (ImageView) findViewById(R.id.header_img);

		LinearLayout areaLayoyt = (LinearLayout) findViewById(R.id.my_area);
		areaLayoyt.setOnClickListener(this);

		etName = (EditText) findViewById(R.id.name);
		codeImage = (ImageView) findViewById(R.id.my_scan_image_click);
		tvSex = (TextView) findViewById(R.id.my_sex);
		pwdLayout = (LinearLayout) findViewById(R.id.password_modify);
		tvSex.setOnClickListener(this);
		pwdLayout.setOnClickListener(this);
		codeImage.setOnClickListener(this);
		tvPhone = (TextView) findViewById(R.id.phone);

		tvCity = (TextView) findViewById(R.id.city);

		ivHeader.setOnClickListener(this);
	}

	/**
	 * The avatar URL is the configured "getAvatar" URL plus "?userId=<id>&avatar=<avatar>", loaded
	 * as a circle into ivHeader; with no stored user, only an error is logged and the views keep
	 * their layout defaults.
	 */
	private void initData() {

		mUser = AppPreferences.getUser();
		if (mUser == null) {
			Log.e(TAG, "mUser is null");
		} else {
			BitmapOption option = new BitmapOption();
			option.isCircles = true;
			if (mUser.getAvatar() != null) {
				ImageLoader.getInstance(this).loadImage(
						AppConfig.getUrlByName("getAvatar") + "?userId="
								+ mUser.getUserId() + "&avatar="
								+ mUser.getAvatar(), ivHeader, true, option);
			}
			try {// URL解码
				// The stored name is URL-encoded, so it is decoded before display; for example a
				// '+' in the stored value shows as a space.
				String strUTF8 = URLDecoder.decode(mUser.getUserName(), "UTF-8");
				etName.setText(strUTF8);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// "1" shows 男 and any other value shows 女; updateUserInfo maps the label back the same
			// way, 男 to "1" and anything else to "0".
			if (mUser.getSex().equals("1")) {
				tvSex.setText("男");
			} else {
				tvSex.setText("女");
			}
			if (!TextUtils.isEmpty(mUser.getTelephone())) {
				tvPhone.setText(mUser.getTelephone());
			}
			// Each part is added only when its id is set and the lookup finds a row, each followed
			// by one space; a user with only a province id gets "<province> ".
			String area = "";
			if (!TextUtils.isEmpty(mUser.getProvinceId())) {
				List<Province> province = DataBaseManager.getInstance(this)
						.getProvinceById(mUser.getProvinceId());
				if (province != null && province.size() > 0) {
					area = province.get(0).getName() + " ";
				}

			}
			if (!TextUtils.isEmpty(mUser.getCityId())) {
				List<City> citys = DataBaseManager.getInstance(this).getCityById(
						mUser.getCityId());
				if (citys != null && citys.size() > 0) {
					area += citys.get(0).getName() + " ";
				}
			}
			if (!TextUtils.isEmpty(mUser.getCountyId())) {
				List<County> countrys = DataBaseManager.getInstance(this)
						.getCountyById(mUser.getCountyId());
				if (countrys != null && countrys.size() > 0) {
					area += countrys.get(0).getDisName() + " ";
				}
			}
			tvCity.setText(area);
		}
	}

	/**
	 * The left button closes the screen; the right button sends the edited profile.
	 */
	private void initTitleBar() {
		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("个人信息");

		ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setImageResource(R.drawable.top_commit_but);
		rightButton.setVisibility(View.VISIBLE);

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateUserInfo();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_img:
			setTheme(R.style.ActionSheetStyleIOS7);
			ActionSheet.createBuilder(this, getSupportFragmentManager())
					.setCancelButtonTitle("取消")
					.setOtherButtonTitles("系统相册", "拍照")
					.setCancelableOnTouchOutside(true)
					.setListener(new ActionSheet.ActionSheetListener() {

						@Override
						public void onOtherButtonClick(ActionSheet actionSheet,
								int index) {
							// Index 0 is the first other-button title, the album, and index 1 is
							// the camera; both report back through onActivityResult.
							switch (index) {
							case 0:
								openAlbum(HEADER_REQ_MEDIASTORE);
								break;
							case 1:
								takePicture(HEADER_REQ_CAMERA);
								break;
							default:
								break;
							}
						}

						@Override
						public void onDismiss(ActionSheet actionSheet,
								boolean isCancel) {

						}
					}).show();
			break;

		case R.id.my_sex:
			setTheme(R.style.ActionSheetStyleIOS7);
			ActionSheet.createBuilder(this, getSupportFragmentManager())
					.setCancelButtonTitle("取消").setOtherButtonTitles("男", "女")
					.setCancelableOnTouchOutside(true)
					.setListener(new ActionSheet.ActionSheetListener() {

						@Override
						public void onOtherButtonClick(ActionSheet actionSheet,
								int index) {
							// Only the label changes here; nothing is sent until the commit
							// button, which reads this text.
							switch (index) {
							case 0:
								tvSex.setText("男");
								break;
							case 1:
								tvSex.setText("女");
								break;
							default:
								break;
							}
						}

						@Override
						public void onDismiss(ActionSheet actionSheet,
								boolean isCancel) {

						}
					}).show();
			break;
		case R.id.password_modify:
			Intent intent = new Intent(ModifyInfoActivity.this,
					PasswordModifyActivity.class);
			startActivity(intent);
			break;

		case R.id.my_area:
			intent = new Intent(this, AreaSelectActivity.class);
			// The result comes back under request code 200 with province, city and county ids and
			// names as extras.
			startActivityForResult(intent, 200);
			break;

		case R.id.my_scan_image_click:
			// Shows the user id encoded as a 400 by 400 QR image in a dialog.
			ScanDialog scanDialog = new ScanDialog(this,
					CodeUtil.createQRImage(mUser.getUserId(), 400, 400));
			scanDialog.show();
			break;
		case R.id.btn_loginout:
			changeDialog();
			break;
		default:
			break;
		}
	}

	/*
	 * 拍照
	 */
	public void takePicture(int type) {
		// Runs only when external storage is mounted, and otherwise shows a toast. The photo goes
		// to a new .jpg in the public Pictures directory, named by the current time in
		// milliseconds, and onActivityResult rebuilds its URI from picFileFullName.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent imageCaptureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			File outDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!outDir.exists()) {
				outDir.mkdirs();
			}
			File outFile = new File(outDir, System.currentTimeMillis() + ".jpg");
			picFileFullName = outFile.getAbsolutePath();
			imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(outFile));
			// Value 1 asks for high quality.
			imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

			startActivityForResult(imageCaptureIntent, type);
		} else {
			Toast.makeText(this, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
		}
	}


	/*
	 * 打开系统相册
	 */
	public void openAlbum(int type) {
		// Opens the image picker on external media; the chosen content URI arrives as the result
		// data.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, type);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intentData) {
		super.onActivityResult(requestCode, resultCode, intentData);
		// Passed on to saveImageInSDcard as 0, so the cropped bitmap is saved without rotation.
		int angle = 0;

		// On RESULT_OK the photo goes to the crop activity; if none is installed, the file is
		// sampled to a 59 dp square instead. A cancel is silent and any other result code is
		// logged.
		if (requestCode == HEADER_REQ_CAMERA) {
			if (resultCode == RESULT_OK) {
				Uri imagePath = Uri.parse("file://" + picFileFullName);
				ImageUtil.getImageAngle(imagePath);
				File file = new File(picFileFullName);
				if (!crop(imagePath)) {
					BitmapUtils.samplePictureIfNeeded(this, file,
							DisplayUtil.dip2px(this, 59),
							DisplayUtil.dip2px(this, 59));
				}
			} else if (resultCode != RESULT_CANCELED) {
				Log.e(TAG, "拍照失败");
			}
		} else if (requestCode == HEADER_REQ_MEDIASTORE) {
			// Same flow for a picked image; without a crop activity, the file path comes from the
			// media store's DATA column, and nothing happens if the cursor is null or empty.
			if (resultCode == RESULT_OK) {
				Uri selectedImage = intentData.getData();
				ImageUtil.getImageAngle(ModifyInfoActivity.this,
						selectedImage);
				if (!crop(intentData.getData())) {
					Cursor cursorTmp = MediaStore.Images.Media.query(
							getContentResolver(), intentData.getData(),
							new String[] { MediaStore.Images.Media.DATA });
					if (cursorTmp != null && cursorTmp.moveToNext()) {
						int columnIndex = cursorTmp
								.getColumnIndex(MediaStore.Images.Media.DATA);
						String picPath = cursorTmp.getString(columnIndex);
						cursorTmp.close();
						BitmapUtils.samplePictureIfNeeded(this, new File(
								picPath), DisplayUtil.dip2px(this, 59),
								DisplayUtil.dip2px(this, 59));
					}
				}

			}
		} else if (requestCode == HEADER_REQ_CROP) {
			// A cancelled crop may return no intent; the cropped bitmap arrives in the "data"
			// extra because crop asked for return-data.
			if (intentData != null) {
				Bundle extras = intentData.getExtras();
				if (extras != null) {
					Bitmap bm = (Bitmap) extras.getParcelable("data");
					saveImageInSDcard(bm, angle, SEND_HEADER_BITMAP);
				}
			}
		}else if(requestCode==200){
			if(intentData!=null){
				provinceId=intentData.getStringExtra("province_id");
				provinceName=intentData.getStringExtra("province_name");
				cityId=intentData.getStringExtra("city_id");
				cityName=intentData.getStringExtra("city_name");
				countyId=intentData.getStringExtra("county_id");
				countyName=intentData.getStringExtra("county_name");
				
				StringBuffer sb=new StringBuffer();
				if(!TextUtils.isEmpty(provinceName)){
					sb.append(provinceName).append("  ");
				}
				if(!TextUtils.isEmpty(cityName)){
					sb.append(cityName).append("  ");
				}
				if(!TextUtils.isEmpty(countyName)){
					sb.append(countyName);
				}
				tvCity.setText(sb.toString());
			}
		}

	}


	/**
	 * Looks for activities that handle the crop action and targets the first one found, asking for
	 * a 1:1 crop scaled to a 59 dp square and returned as a bitmap in the result extras. It
	 * returns false when none resolve, and callers then sample the file themselves.
	 */
	private boolean crop(Uri uri) {
		boolean isSuccess = false;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
				intent, 0);
		if (list.size() > 0) {
			if (list.size() >= 1) {
				intent.setComponent(new ComponentName(
						list.get(0).activityInfo.packageName,
						list.get(0).activityInfo.name));
			}
			intent.setData(uri);
			int OUT_SIZE = DisplayUtil.dip2px(this, 59);
			intent.putExtra("outputX", OUT_SIZE);
			intent.putExtra("outputY", OUT_SIZE);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("crop", "true");
			intent.putExtra("return-data", true);
			startActivityForResult(intent, HEADER_REQ_CROP);
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * Decodes the file at a quarter of its width and height, 1/16 of the pixels, in RGB_565 (2
	 * bytes per pixel); a 4000×3000 photo becomes about 1000×750. It returns null for an empty
	 * path or a missing file.
	 */
	private Bitmap compBitmap(String realPath) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(realPath)) {
			try {
				InputStream is = new FileInputStream(realPath);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inTempStorage = new byte[100 * 1024];
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inPurgeable = true;
				opts.inSampleSize = 4;
				opts.inInputShareable = true;
				bitmap = BitmapFactory.decodeStream(is, null, opts);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Reads the DATA column for the URI; on any exception, such as a null cursor or an unknown
	 * column, it falls back to the URI's own path.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(contentUri, proj, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} catch (Exception e) {
			return contentUri.getPath();
		}
	}

	/**
	 * Rotates by angle when it is non-zero, writes the bitmap through ImageUtil.saveBitmap, posts
	 * a message with what set to type, and uploads only when type is SEND_HEADER_BITMAP. An
	 * exception is printed and skips the remaining steps. The finally block recycles the bitmap,
	 * so callers must not use it afterwards; after a rotation only the rotated copy is recycled.
	 */
	private void saveImageInSDcard(Bitmap photo, int angle, int type) {

		if (photo != null) {
			try {

				if (angle != 0) {// 需要旋转
					Matrix m = new Matrix();
					int width = photo.getWidth();
					int height = photo.getHeight();
					m.setRotate(angle); // 旋转angle度
					photo = Bitmap.createBitmap(photo, 0, 0, width, height, m,
							true);// 从新生成图片
				}
				String filePath = ImageUtil.saveBitmap(photo);
				Message picMessage = new Message();
				picMessage.what = type;
				handler.sendMessage(picMessage);
				if (type == SEND_HEADER_BITMAP) {
					uploadHeadImg(filePath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (photo != null && !photo.isRecycled()) {
					// 回收
					photo.recycle();
				}
			}
		}
	}

	/**
	 * Every message falls to the default case, so the posts from saveImageInSDcard cause no UI
	 * change here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				break;
			}

		}
	};

	/**
	 * "取消" is attached as the positive button and only closes the dialog. "确定" stops the MQTT
	 * service on a background thread, finishes MainActivity through its static reference, clears
	 * the login flag and saved password, clears the stored user, then opens LoginActivity and
	 * closes this screen.
	 */
	private void changeDialog() {

		IosDialog iosDialog = new IosDialog(this);
		iosDialog
				.builder()
				.setMsg("是否确定退出登录?")
				.setPositiveButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				})
				.setNegativeButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								AbnormalDataMQTTService
										.actionStop(
												getApplicationContext(),
												"appkillservice主动退出应用，关闭PushServicePatient");
							}
						}).start();
						MainActivity.mainActivity.finish();
						// The user id must be read from preferences before setUser(null), since
						// both calls fetch it through getUser().
						AppPreferences.setLoginSuccess(AppPreferences
								.getUser().getUserId(), false);
						AppPreferences.setPwd(AppPreferences.getUser()
								.getUserId(), "");
						AppPreferences.setUser(null);
						Intent intent = new Intent(ModifyInfoActivity.this,
								LoginActivity.class);
						startActivity(intent);
						ModifyInfoActivity.this.finish();
					}
				}).show();

	}

	/**
	 * The query string joins a fixed prefix, the user id and userType=1; the file is streamed as
	 * the "file" part, and nothing is sent if the file no longer exists.
	 */
	private void uploadHeadImg(String path) {

		String patientId = AppPreferences.getUser().getUserId();
		String paramStr = "userId=001" + patientId + "&userType=1";
		File file = new File(path);
	   
		try  {
			if (file.exists()) {
				RequestParams params = new RequestParams();

				params.put("file", new FileInputStream(file));
				CommonHttpApi.getInstance(this).upload(uploadHeadImgListener,
						params, paramStr);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On success, returnObject holds a JSON object whose "filePath" becomes mFilePath, which
	 * starts the second request that stores the path on the user. On failure, the server's
	 * returnObject is shown as a toast.
	 */
	BaseAsyncHttpResponseHandler uploadHeadImgListener = new BaseAsyncHttpResponseHandler(
			TAG, this) {

		public void successDo(String response, Map<String, String> responMap) {
			Log.d("TAG", response);
			String pathJson = responMap.get("returnObject");
			Map<String, String> pathMap = JSONUtils
					.parseKeyAndValueToMap(pathJson);
			mFilePath = pathMap.get("filePath");
			updateHeadImgPath();

		};

		public void failureDo(String response) {
			Map<String, String> responMap = JSONUtils
					.parseKeyAndValueToMap(response);
			ToastUtils.show(ModifyInfoActivity.this,
					responMap.get("returnObject"));

		};

	};

	/**
	 * On success, returnObject is parsed into a UserModel that replaces mUser and is saved to
	 * preferences; if parsing yields null, nothing changes and no toast appears.
	 */
	BaseAsyncHttpResponseHandler updateUserInfoListener = new BaseAsyncHttpResponseHandler(
			TAG, this) {

		public void successDo(String response, Map<String, String> responMap) {
			Log.d("TAG", response);

			PaserJson<UserModel> pJson = new PaserJson<UserModel>();

			UserModel userModel = pJson.getBean(responMap.get("returnObject"),
					UserModel.class);

			if (userModel != null) {
				mUser = userModel;
				AppPreferences.setUser(mUser);
				ToastUtils.show(ModifyInfoActivity.this,getResources().getString(R.string.modify_user_info_ok));
			}

		};

		public void failureDo(String response) {
			Map<String, String> responMap = JSONUtils
					.parseKeyAndValueToMap(response);
			ToastUtils.show(ModifyInfoActivity.this, responMap.get("returnObject"));

		};

	};

	/**
	 * Shared by the two avatar listeners: set by the upload response and read by updateHeadImgPath
	 * and its listener.
	 */
	private String mFilePath;

	/**
	 * Builds the update map from the stored user id and the current view texts. The empty check
	 * trims the name, but the 20-character limit counts the untrimmed text, so 19 letters plus 2
	 * trailing spaces are rejected.
	 */
	private void updateUserInfo() {
		UserModel user = AppPreferences.getUser();
		Map<String, String> data = new HashMap<String, String>();
		data.put("userId", user.getUserId());

		// 验证用户名
		if (etName.getText().toString().trim().equals("")) {
			ToastUtils.show(this, getResources().getString(R.string.user_name_no_null));
			return;
		} else if (etName.getText().length() > 20) {
			ToastUtils.show(this, getResources().getString(R.string.user_name_length_err));
			return;
		}
		data.put("userName", etName.getText().toString().trim());

		String gender = "";
		if (tvSex.getText().toString().equals("男")) {
			gender = "1";
		} else {
			gender = "0";
		}
		data.put("sex", gender);
		// Area ids go out only when an area was picked on this screen, so an untouched area keeps
		// its server value.
		if (!TextUtils.isEmpty(provinceId)) {
			data.put("provinceId", provinceId);
		}
		if (!TextUtils.isEmpty(cityId)) {
			data.put("cityId", cityId);
		}
		if (!TextUtils.isEmpty(countyId)) {
			data.put("countyId", countyId);
		}
		updateUserInfoListener.PreparWork();
		UserHttpApi.getInstance(this).updateUserInfo(updateUserInfoListener,
				data);
	}

	/**
	 * On success, reloads the avatar as a circle from the new path, then stores that path on mUser
	 * and saves it to preferences.
	 */
	BaseAsyncHttpResponseHandler updateHeadImgPathListener = new BaseAsyncHttpResponseHandler(
			TAG, this) {

		public void successDo(String response, Map<String, String> responMap) {
			Log.d("TAG", response);
			BitmapOption option = new BitmapOption();
			option.isCircles = true;
			if (mFilePath != null) {
				ImageLoader.getInstance(ModifyInfoActivity.this).loadImage(
						AppConfig.getUrlByName("getAvatar") + "?userId="
								+ mUser.getUserId() + "&avatar="
								+ mFilePath, ivHeader, true,option);
			}
			mUser.setAvatar(mFilePath);
			AppPreferences.setUser(mUser);
			ToastUtils.show(ModifyInfoActivity.this,getResources().getString(R.string.modify_user_header_ok));

		};

		public void failureDo(String response) {
			Map<String, String> responMap = JSONUtils
					.parseKeyAndValueToMap(response);
			ToastUtils.show(ModifyInfoActivity.this, responMap.get("returnObject"));

		};

	};

	/**
	 * Does nothing when the upload returned no path, so the second request is sent only after a
	 * successful upload.
	 */
	private void updateHeadImgPath() {
		if (!TextUtils.isEmpty(mFilePath)) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("userId", mUser.getUserId());
			data.put("avatar", mFilePath);
			UserHttpApi.getInstance(this).updateHeadImgPath(
					updateHeadImgPathListener, data);
		}
	}
}
