/*
 * Runs a camera preview and saves each capture as a JPEG named by the capture time in
 * milliseconds. The camera is opened in onResume and released in onPause, so it exists only while
 * the screen is in front. The preview is started from onResume and again from surfaceCreated, so
 * it begins once both the camera and the surface exist. The shutter button and the control message
 * both go through takePicture.
 */
package com.syvitra.camera;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.alravia.watch.R;
import com.syvitra.BaseActivity;
import com.syvitra.ble.CmdKeyValue;
import com.syvitra.unit.FileHelper;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Remote camera: a preview with a shutter button; the watch's key (message 5) takes a picture too.
 * Each picture is saved as a JPEG file in the image folder.
 */
public class CameraAty extends BaseActivity implements SurfaceHolder.Callback {

	/**
	 * Null between onPause and the next onResume; takePicture checks for this before using it.
	 */
	private Camera camera;
	private SurfaceHolder holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		holder = ((SurfaceView) findViewById(R.id.cameraView)).getHolder();
		holder.addCallback(this);
		findViewById(R.id.btn_shutter_camera).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opened again on each resume because onPause releases it.
		camera = Camera.open();
		startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing here lets other apps use the camera while this screen is paused.
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	private void startPreview() {
		try {
			// surfaceCreated calls this again once the surface exists, so the order of resume and
			// surface creation does not matter.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_shutter_camera) {
			takePicture();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == CmdKeyValue.MessageID.contral_msg) {
			takePicture();
		}
		// Every message, including the control one, is still passed on to BaseActivity.
		return super.handleMessage(msg);
	}

	private void takePicture() {
		if (camera == null) {
			return;
		}
		// Only the JPEG callback is given; the shutter and raw callbacks are null.
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera cam) {
				String path = FileHelper.createFile(CameraAty.this, FileHelper.FileType.Image,
						System.currentTimeMillis() + ".jpg");
				try {
					FileOutputStream out = new FileOutputStream(path);
					out.write(data);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The camera stops its preview after a picture, so it is restarted here to keep
				// the viewfinder live.
				cam.startPreview();
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
