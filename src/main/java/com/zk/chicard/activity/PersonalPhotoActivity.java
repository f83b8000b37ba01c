/*
 * Lets the user replace a profile photo: it shows the current photo from a cached user record
 * through Volley, offers a context menu to take a picture or pick one, passes the result through
 * the system crop activity at a 1:1, 500 by 500 size, previews it, and on save uploads a
 * compressed copy as a multipart request, then posts the returned photo id to a second endpoint.
 * Across the separate activity launches, the only link is the file name stored under "tempName" in
 * the "temp" SharedPreferences. Each step that makes a new name first deletes the old file and
 * then stores a fresh timestamped name under external storage, which later result handlers read
 * back. uploadFilePath gates saving, and the one progress dialog is shown before the upload and
 * dismissed by whichever callback ends the request chain.
 */
package com.zk.chicard.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tencent.bugly.crashreport.CrashReport;
import com.zk.chicard.R;
import com.zk.chicard.constant.ChicardApplication;
import com.zk.chicard.constant.Constant;
import com.zk.chicard.dto.base.BasePageResDto;
import com.zk.chicard.dto.base.BaseResDto;
import com.zk.chicard.dto.base.ResultNullResDto;
import com.zk.chicard.dto.index.PersonalUserInfoDto;
import com.zk.chicard.dto.index.UploadPersonalPhotoResDto;
import com.zk.chicard.enums.URLEnum;
import com.zk.chicard.utils.CacheManager;
import com.zk.chicard.utils.CompressImg;
import com.zk.chicard.utils.FileUtil;
import com.zk.chicard.utils.ProgressDialogUtils;
import com.zk.chicard.utils.volleyupload.MultiPartStack;
import com.zk.chicard.utils.volleyupload.MultiPartStringRequest;
import com.zk.chicard.utils.volleyupload.MyRetryPolicy;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click listener for choose and save, its own context-menu creator for
 * choose and the cancel listener of its progress dialog, so each callback below tells its source
 * apart by the view or request code.
 */
@SuppressLint("SimpleDateFormat")
public class PersonalPhotoActivity extends BaseActivity implements OnClickListener,
		OnCancelListener, OnCreateContextMenuListener {
	// 拍照的请求码
	private static final int TAKE_PHOTO_REQ_CODE = 10;
	// 选择图片的请求码
	private static final int CHOOSE_PHOTO_REQ_CODE = 11;
	// 裁剪图片的请求码
	private static final int CROP_PHOTO_REQ_CODE = 12;
	/**
	 * Marks upload requests so onCancel and onDestroy can cancel them on uploadQueue.
	 */
	private static final String UPLOAD_TAG = "uploadTag";
	/**
	 * Marks the photo-id update request so onDestroy can cancel it on mRequestQueue.
	 */
	private static final String UPDATE_PERSONAL_PHOTO_ID_TAG = "updatePersonalPhotoIdTag";
	private Button choose;
	private NetworkImageView personalPhotoNiv;
	/**
	 * Hidden network view and this local view swap once a cropped file has been decoded, so the
	 * preview replaces the server photo.
	 */
	private ImageView personalPhotoIv;
	// 生成的图片的路径
	private Uri photoUri;

	// 保存按钮
	private TextView save;

	// 要上传的文件路径
	private String uploadFilePath;

	/**
	 * Shown in onClick before the upload and dismissed in every callback that ends the chain;
	 * cancelling it by the user triggers onCancel.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Built with MultiPartStack so multipart uploads can be sent; mRequestQueue uses the default
	 * stack and also serves image loading.
	 */
	private RequestQueue uploadQueue;
	private RequestQueue mRequestQueue;

	private ChicardApplication chicardApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_photo);

		// Order matters: initData calls loadPersonalPhoto, which needs personalPhotoNiv from
		// initViews, and initListeners registers on progressDialog, which initData creates.
		initViews();
		initData();
		initListeners();
		super.initBase(this, "头像");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending requests so their callbacks do not run against a destroyed activity, stops
		// the queues' threads and closes the dialog those callbacks would have closed.
		uploadQueue.cancelAll(UPLOAD_TAG);
		mRequestQueue.cancelAll(UPDATE_PERSONAL_PHOTO_ID_TAG);
		uploadQueue.stop();
		mRequestQueue.stop();
		ProgressDialogUtils.dismiss(progressDialog);
	}

	@Override
	public void onClick(View v) {
		// Identity comparison is enough because this listener is only registered on choose and
		// save.
		if (v == choose) {
			// 显示上下文菜单
			choose.showContextMenu();
		} else if (v == save) {
			// Set only in onActivityResult: by a camera shot whose file exists, or by a crop of a
			// picked image that returned RESULT_OK.
			if (uploadFilePath != null) {
				// 弹出正在上传的弹出层
				ProgressDialogUtils.show(progressDialog);
				// 开始上传
				uploadQueue.add(uploadRequest());
			} else {
				Toast.makeText(this, "没有选择个人照片！", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * 重写了此方法，注册了上下文菜单
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// 添加菜单头
		menu.setHeaderTitle("修改头像");
		// 添加上下文菜单项
		menu.add(0, 0, 0, "拍照");
		// Item ids 0 and 1 are the ones onContextItemSelected checks.
		menu.add(0, 1, 0, "选择图片");
	}

	/**
	 * 重写了此方法，为上下文菜单添加了监听器，点击后跳转到拍照或选择图片页面
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		SharedPreferences tempSharedPreferences = this.getSharedPreferences(
				"temp", Context.MODE_PRIVATE);

		// Removes the file left by the previous attempt before its name is overwritten below, so
		// at most one temp image is kept.
		FileUtil.deletePhotoAtPathAndName(Environment
				.getExternalStorageDirectory().getAbsolutePath(),
				tempSharedPreferences.getString("tempName", ""));

		// A millisecond timestamp name keeps each attempt's file distinct from the one just
		// deleted.
		String filename = String.valueOf(System.currentTimeMillis()) + ".jpg";

		Editor tempEditor = tempSharedPreferences.edit();
		tempEditor.putString("tempName", filename);
		// commit writes synchronously, so the name is stored before the camera or picker starts
		// and onActivityResult can read it back.
		tempEditor.commit();

		Uri imageUri = Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), filename));
		if (item.getItemId() == 0) {
			// 指定调用相机拍照后的照片存储的路径
			Intent takePhotoIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full-size photo to this file instead of returning a thumbnail.
			takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

			startActivityForResult(takePhotoIntent, TAKE_PHOTO_REQ_CODE);
		}
		// A pick does not use imageUri; when its result arrives, a further name is generated for
		// the crop output.
		if (item.getItemId() == 1) {
			Intent chooseIntent = new Intent(Intent.ACTION_GET_CONTENT);
			chooseIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(chooseIntent, CHOOSE_PHOTO_REQ_CODE);
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * 拍照、选择图片或裁剪完成后会执行此方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (CHOOSE_PHOTO_REQ_CODE == requestCode) {
			Uri uri = null;
			// A cancelled picker returns no Intent, and nothing changes.
			if (data == null) {
				return ;
			}
			if (data.getData() != null) {
				uri = data.getData();
				
				SharedPreferences tempSharedPreferences = this.getSharedPreferences(
						"temp", Context.MODE_PRIVATE);

				// Deletes the name stored at menu time, which a pick never wrote to, before
				// storing the crop target's name.
				FileUtil.deletePhotoAtPathAndName(Environment
						.getExternalStorageDirectory().getAbsolutePath(),
						tempSharedPreferences.getString("tempName", ""));

				String filename = String.valueOf(System.currentTimeMillis()) + ".jpg";

				Editor tempEditor = tempSharedPreferences.edit();
				tempEditor.putString("tempName", filename);
				tempEditor.commit();

				Uri imageUri = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), filename));
				
				// The picked content is cropped into a new file rather than in place; request code
				// 111 sends the result to the last branch below.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				// 下面这个crop = true是设置在开启的Intent中设置显示的VIEW可裁剪
				intent.putExtra("crop", "true");
				// aspectX aspectY 是宽高的比例
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				// outputX outputY 是裁剪图片宽高
				intent.putExtra("outputX", 500);
				intent.putExtra("outputY", 500);
				intent.putExtra("outputFormat", "JPEG");
				intent.putExtra("noFaceDetection", true);
				intent.putExtra("scale", true);
				intent.putExtra("scaleUpIfNeeded", true);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				intent.putExtra("return-data", false);
				startActivityForResult(intent, 111);
			}
		} else if (TAKE_PHOTO_REQ_CODE == requestCode) {
			// When the camera returns a URI, that URI is cropped and uploadFilePath keeps its
			// earlier value.
			if (data != null && data.getData() != null) {
				photoUri = data.getData();
			} else {
				SharedPreferences tempSharedPreferences = this
						.getSharedPreferences("temp", Context.MODE_PRIVATE);
				String filename = tempSharedPreferences.getString("tempName", "");
				uploadFilePath = Environment.getExternalStorageDirectory() + "/"
						+ filename;
				File file = new File(uploadFilePath);
				// If the camera was cancelled, or no file exists at that path, photoUri and the upload
				// path are set to null and the crop step is skipped.
				if (resultCode == RESULT_OK && file.exists()) {
					photoUri = Uri.fromFile(file);
				} else {
					photoUri = null;
					uploadFilePath = null;
				}
			}
			// photoUri is assigned on every path of this branch, so a stale value from an earlier
			// attempt is never cropped.
			if (photoUri != null) {
				// 调用裁剪方法
				cropImage(photoUri, 500, 500, CROP_PHOTO_REQ_CODE);
			}
		} else if (CROP_PHOTO_REQ_CODE == requestCode) {
			// Loaded whatever the crop's result code, since an in-place crop leaves the photo at
			// uploadFilePath either cropped or as taken.
			loadImage(uploadFilePath);
		} else if (111 == requestCode) {
			SharedPreferences tempSharedPreferences = this
					.getSharedPreferences("temp", Context.MODE_PRIVATE);
			String filename = tempSharedPreferences.getString("tempName", "");
			// The crop of a picked image was written to the name stored just before it started,
			// unless the crop was cancelled.
			uploadFilePath = resultCode == RESULT_OK ? Environment.getExternalStorageDirectory() + "/"
					+ filename : null;
			
			loadImage(uploadFilePath);
		}
	}

	/**
	 * Leaves the network view showing when the path is null or decoding yields no bitmap.
	 */
	private void loadImage(String imagePath) {
		if (imagePath != null && imagePath != "") {
			Bitmap bitmap = getBitmapFromPath(imagePath);
			if (bitmap != null) {
				// 显示相片
				// 改变网络请求与裁剪后的照片的显示
				personalPhotoNiv.setVisibility(View.GONE);
				personalPhotoIv.setVisibility(View.VISIBLE);

				personalPhotoIv.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Writes the crop to the same URI it reads, so the cropped image replaces the source file that
	 * the CROP_PHOTO_REQ_CODE branch then loads.
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop = true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, requestCode);
	}

	/*
	 * 作用：根据图片路径，返回一个压缩后的Bitmap
	 */
	private Bitmap getBitmapFromPath(String path) {
		return CompressImg.getimage(path);
	}

	@Override
	protected void initViews() {
		save = (TextView) findViewById(R.id.tv_public_title_save);
		personalPhotoNiv = (NetworkImageView) findViewById(R.id.personal_photo);
		personalPhotoIv = (ImageView) findViewById(R.id.personal_photo_iv);
		choose = (Button) findViewById(R.id.choose);
	}

	@Override
	protected void initData() {
		// The application object supplies the token and the LRU image cache used below.
		chicardApplication = (ChicardApplication) getApplication();

		// 创建上传ProgressDialog
		progressDialog = new ProgressDialog(this);
		// 设置ProgressDialog提示信息
		progressDialog.setMessage(getResources().getString(
				R.string.progress_dialog_message));

		uploadQueue = Volley
				.newRequestQueue(this, new MultiPartStack());
		mRequestQueue = Volley.newRequestQueue(this);

		// Runs after both queues exist because it loads through mRequestQueue.
		loadPersonalPhoto();
	}
	
	private void loadPersonalPhoto(){
		// With no cached record, or a null URL, the layout's default image stays.
		BasePageResDto<PersonalUserInfoDto> personalUserInfoDto = CacheManager.getPersonalUserInfoDto(this);
		if(personalUserInfoDto != null){
			String url = personalUserInfoDto.getResult().get(0).getPersonalPhotoUrl();
			if(url != null){
				// The token is appended with "&", so the stored URL already carries a query
				// string.
				url += "&token="
						+ chicardApplication.getToken();
				ImageLoader imageLoader = new ImageLoader(
						mRequestQueue,
						chicardApplication.getLruImageCache());
				/**
				 * 为NetworkImageView设置图片的URL地址,以及ImageLoader，这里真正触发了图片的下载
				 */
				personalPhotoNiv.setImageUrl(url, imageLoader);

				// The listener shows person_uploading while loading and person_upload_fail if the
				// request fails.
				ImageListener listener = ImageLoader.getImageListener(
						personalPhotoNiv,
						R.drawable.person_uploading,
						R.drawable.person_upload_fail);
				imageLoader.get(url, listener);
			}
		}
	}

	@Override
	protected void initListeners() {
		// Registering the menu creator on choose is what lets choose.showContextMenu in onClick
		// open the menu.
		choose.setOnCreateContextMenuListener(this);
		choose.setOnClickListener(this);
		save.setOnClickListener(this);
		progressDialog.setOnCancelListener(this);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Only upload requests are cancelled; an id update already on mRequestQueue still runs and
		// dismisses nothing, since the dialog is already gone.
		uploadQueue.cancelAll(UPLOAD_TAG);
	}

	/**
	 * 上传照片成功后调用此方法来把上传的照片的id更新到服务器
	 */
	private StringRequest updatePersonalPhotoIdRequest(
			final long personalPhotoId) {
		StringRequest stringRequest = new StringRequest(Method.POST,
				URLEnum.UPDATE_PERSONAL_PHOTO_ID.getUrl(),
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						// 关闭正在上传的弹出层
						ProgressDialogUtils.dismiss(progressDialog);

						BaseResDto<ResultNullResDto> photoIdResDto = null;
						try {
							// A parse failure is reported to Bugly and leaves the DTO null, so the
							// else branch shows the raw response.
							photoIdResDto = JSON
									.parseObject(
											response,
											new TypeReference<BaseResDto<ResultNullResDto>>() {
											});
						} catch (Exception e) {
							CrashReport.postCatchedException(e);
						}
						if (photoIdResDto != null) {
							Toast.makeText(PersonalPhotoActivity.this,
									photoIdResDto.getReason(),
									Toast.LENGTH_LONG).show();
							if (photoIdResDto.getCode() == Constant.RESPONSE_CODE_SUCCESS) {
								finish();
							} else if (photoIdResDto.getCode()
									.toString().startsWith(Constant.TOKEN_ERROR_START_WITH)) {
								chicardApplication.logout(PersonalPhotoActivity.this);
								finish();
							}
						} else {
							Toast.makeText(PersonalPhotoActivity.this,
									"接口返回错误！" + response, Toast.LENGTH_LONG)
									.show();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// 关闭正在上传的弹出层
						ProgressDialogUtils.dismiss(progressDialog);
						Toast.makeText(PersonalPhotoActivity.this, "网络出错！",
								Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> map = new HashMap<String, String>();

				map.put("token", chicardApplication.getToken());
				// The id is sent as its decimal text, e.g. 42 becomes "42".
				map.put("personalPhotoId", personalPhotoId + "");

				return map;
			}
		};

		stringRequest.setTag(UPDATE_PERSONAL_PHOTO_ID_TAG);
		return stringRequest;
	}

	/**
	 * 上传图片的请求
	 */
	private MultiPartStringRequest uploadRequest() {
		// First step of saving: on success it chains updatePersonalPhotoIdRequest and leaves the
		// dialog open for that request to close; every other outcome dismisses the dialog here.
		MultiPartStringRequest request = new MultiPartStringRequest(Method.POST,
				URLEnum.UPLOAD_PERSONAL_PHOTO.getUrl(), new Listener<String>() {

					@Override
					public void onResponse(String response) {

						UploadPersonalPhotoResDto uploadPersonalPhotoResDto = null;
						try {
							// As in the id update, a parse failure is reported and handled as an
							// unreadable response.
							uploadPersonalPhotoResDto = JSON
									.parseObject(
											response,
											new TypeReference<UploadPersonalPhotoResDto>() {
											});
						} catch (Exception e) {
							CrashReport.postCatchedException(e);
						}

						if (uploadPersonalPhotoResDto != null) {
							if (uploadPersonalPhotoResDto.getCode() == Constant.RESPONSE_CODE_SUCCESS) {
								// getObj is taken as the new photo's id for the second request.
								mRequestQueue
										.add(updatePersonalPhotoIdRequest(uploadPersonalPhotoResDto
												.getObj()));
							} else if(uploadPersonalPhotoResDto.getCode().toString().startsWith(Constant.TOKEN_ERROR_START_WITH)){
								//当token错误，重新登陆
								ProgressDialogUtils.dismiss(progressDialog);
								// Logging out and finishing come before the toast; the toast still
								// uses this activity as its context.
								chicardApplication.logout(PersonalPhotoActivity.this);
								finish();
								
								Toast.makeText(PersonalPhotoActivity.this,
										uploadPersonalPhotoResDto.getReason(),
										Toast.LENGTH_LONG).show();
							} else {
								ProgressDialogUtils.dismiss(progressDialog);
								Toast.makeText(PersonalPhotoActivity.this,
										uploadPersonalPhotoResDto.getReason(),
										Toast.LENGTH_LONG).show();
							}
						} else {
							ProgressDialogUtils.dismiss(progressDialog);
							Toast.makeText(PersonalPhotoActivity.this,
									"接口返回错误！" + response, Toast.LENGTH_LONG)
									.show();
						}

					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(PersonalPhotoActivity.this, "上传错误！",
								Toast.LENGTH_LONG).show();

						// 关闭正在上传的弹出层
						ProgressDialogUtils.dismiss(progressDialog);
					}
				}) {

			@Override
			public Map<String, File> getFileUploads() {
				Map<String, File> params = new HashMap<String, File>();
				// Compression runs each time getFileUploads is called, reading the current
				// uploadFilePath; the returned path's file is sent under the form field "file".
				String compressPhoto = CompressImg.compressImg(uploadFilePath);
				params.put("file", new File(compressPhoto));
				return params;
			}

			@Override
			public Map<String, String> getStringUploads() {
				Map<String, String> params = new HashMap<String, String>();

				// Sent as plain form fields next to the file part.
				params.put("token", chicardApplication.getToken());
				
				params.put("type", "2");
				// 来源 : app
				params.put("src", "app");
				// 是否保存原照片 ,0 不保存
				params.put("isKeepSrc", "0");
				// 是否需要水印 0 不添加水印
				params.put("isWatermark", "0");
				// 需要授权 1 需要
				params.put("needAuthentication", "1");

				return params;
			}
		};
		// Replaces Volley's default timeout and retry settings with the upload policy from
		// MyRetryPolicy.
		request.setRetryPolicy(MyRetryPolicy.getUploadRetryPolicy());
		// Lets onCancel and onDestroy find this request by tag.
		request.setTag(UPLOAD_TAG);
		return request;
	}
}
