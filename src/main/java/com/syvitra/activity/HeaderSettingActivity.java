/*
 * Lets the user set a profile picture by taking a photo or picking one from the gallery, then
 * cropping it to a square and saving a round version. Both sources lead to startPhotoZoom, which
 * hands mAvatarUri to a crop activity that writes to mCropUri. The crop result is then loaded from
 * that file, shrunk and rounded, written as the account's image file, and its path is recorded in
 * SmaDao and the application. Request code 1 is the gallery, 2 the camera and 3 the crop.
 */
package com.syvitra.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;

import com.alravia.watch.R;
import com.syvitra.LouisApplication;
import com.syvitra.db.SmaDao;
import com.syvitra.unit.FileHelper;
import com.syvitra.unit.ImageHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class HeaderSettingActivity extends Activity implements View.OnClickListener {
	private static final String TAG = HeaderSettingActivity.class
			.getSimpleName();
	private static String file_type = ".jpg";
	/**
	 * Static, so a name set in onResume persists for later instances in the process; it names only
	 * the camera and crop cache files.
	 */
	private static String fileName = "sma" + file_type;
	private Button take_photo;
	private Button photo;
	private Button cancel;
	private LouisApplication application;
	// 当前用户
	private String userAccount;
	private Uri mAvatarUri;
	private Uri mCropUri;
	// 存储路径
	public static String headerPath = new File(
			Environment.getExternalStorageDirectory(), fileName)
			.getAbsolutePath();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.header_setting_layout);
		init();
		// application is first needed only when a button is tapped, so assigning it after init is
		// enough.
		application = (LouisApplication) getApplication();
		userAccount = application.getAccount();
	}

	private void init() {
		cancel = (Button) findViewById(R.id.cancel_btn);
		photo = (Button) findViewById(R.id.photo);
		take_photo = (Button) findViewById(R.id.take_photo);
		cancel.setOnClickListener(this);
		photo.setOnClickListener(this);
		take_photo.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A non-empty "user" extra renames the cache files to that name plus .jpg; otherwise the
		// previous name stays.
		String name = getIntent().getStringExtra("user");
		if (name != null && !"".equals(name))
			fileName = name + file_type;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			break;
		case R.id.take_photo:
			// The camera writes the full image to mAvatarUri rather than returning it, so the code
			// 2 result carries no data and cropping reads this URI.
			Intent nIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File path = new File(FileHelper.getCacheDirectory(application),
					"images");
			if (!path.exists()) {
				path.mkdirs();
			}
			File file = new File(path, fileName);
			// From Android 7 a file URI shared with another app raises FileUriExposedException, so
			// a content URI from the FileProvider with this authority is used instead.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				mAvatarUri = Uri.fromFile(file);
			} else {
				mAvatarUri = FileProvider.getUriForFile(application,
						"com.alravia.watch.file", file);
			}
			nIntent.putExtra(MediaStore.EXTRA_OUTPUT, mAvatarUri);
			startActivityForResult(nIntent, 2);
			break;
		case R.id.photo:
			Intent picture = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(picture, 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			// 取消选择时没有返回数据
			if (data != null) {
				// The picked image's URI becomes the crop source.
				mAvatarUri = data.getData();
				startPhotoZoom();
			}
		} else if (requestCode == 3) {
			// The cropped image is read from mCropUri, not from data; data is only passed on to
			// the caller as the result.
			if (data != null) {
				setPicToView(data);
			}
		} else if (requestCode == 2) {
			// Cropping starts only when the camera took a picture into the URI prepared in onClick.
			if (resultCode == RESULT_OK) {
				startPhotoZoom();
			}
		}

	}

	private void updateHeaderIcon(String url) {
		File file = new File(url);
	}

	/**
	 * 裁剪
	 */
	public void startPhotoZoom() {
		// This is a platform crop action that some devices may not handle. The output is a 1:1
		// image of 260x260 pixels, written to mCropUri (a file apart from the camera's) rather than
		// returned in the Intent.
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(mAvatarUri, "image/*");

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 输出是X方向的比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 260);// 输出X方向的像素
		intent.putExtra("outputY", 260);
		intent.putExtra("return-data", false);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		File images = new File(FileHelper.getCacheDirectory(application),
				"images");
		if (!images.exists()) {
			images.mkdirs();
		}
		File f = new File(images, "crop_" + fileName);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			mCropUri = Uri.fromFile(f);
		} else {
			mCropUri = FileProvider.getUriForFile(application,
					"com.alravia.watch.file", f);
			// Read and write access to both URIs is granted to every app that can handle the crop,
			// so whichever one runs can read the source and write the output.
			List<ResolveInfo> resInfoList = application.getPackageManager()
					.queryIntentActivities(intent,
							PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo resolveInfo : resInfoList) {
				String packageName = resolveInfo.activityInfo.packageName;
				application.grantUriPermission(packageName, mCropUri,
						Intent.FLAG_GRANT_WRITE_URI_PERMISSION
								| Intent.FLAG_GRANT_READ_URI_PERMISSION);
				application.grantUriPermission(packageName, mAvatarUri,
						Intent.FLAG_GRANT_WRITE_URI_PERMISSION
								| Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		}

		intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropUri);
		startActivityForResult(intent, 3);
	}

	/**
	 * If the crop file can't be read, the error is only logged and the activity stays open with no
	 * result set.
	 */
	private void setPicToView(Intent picdata) {
		Bitmap photo = null;
		try {
			photo = MediaStore.Images.Media.getBitmap(getContentResolver(),
					mCropUri);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (photo != null) {
			photo = ImageHelper.compressImage(photo);
			Bitmap roundBitmap = ImageHelper.toRoundBitmap(photo);
			saveMyBitmap(roundBitmap);
			setResult(RESULT_OK, picdata);
			finish();
		}
	}

	/**
	 * 保存图片
	 */
	private void saveMyBitmap(Bitmap mBitmap) {
		// The saved file is named after the account, not after fileName.
		headerPath = FileHelper.createFile(this, FileHelper.FileType.Image, userAccount
				+ ".jpg");
		File f = new File(headerPath);
		// Any existing image is deleted first so the new one replaces it.
		if (f.exists()) {
			f.delete();
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
			// The quality value of 100 has no effect for PNG, which is lossless.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			SmaDao dao = new SmaDao(this);
			dao.updateHeaderIcon(headerPath, userAccount);
			application.editHeaderIcon_url(headerPath);
			fOut.flush();
			fOut.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
