/*
 * Shows a non-cancelable dialog whose five images light up one after another, plus a battery text
 * line. initDialog inflates the layout and starts a background thread that, after 200 ms and then
 * every 300 ms, posts an empty message to handler. That handler moves the highlight on by one
 * slot, on the thread that created this object. The volatile flags is shared by that thread,
 * colseDialog and the cancel listener: clearing it ends the loop, and the thread sets it back to
 * true on exit so a later initDialog can loop again.
 */
package com.syvitra.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravia.watch.R;

public class MyProgressDialog {

	Context context;
	TextView textviewProgress;
	ImageView imageView1;
	ImageView imageView2;
	ImageView imageView3;
	ImageView imageView4;
	ImageView imageView5;
	ImageView[] imageView;
	Dialog dialog;
	/**
	 * Index of the next image to highlight, kept in 0..4 by handleMessage.
	 */
	int i = 1;
	volatile boolean flags;

	public MyProgressDialog(Context context) {
		this.context = context;
		flags = true;
		dialog = new Dialog(context, R.style.dialog);
		dialog.setOnCancelListener(onCancelListener);
	}

	public void initDialog() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.myprogressdialog, null);
		dialog.setContentView(view);
		textviewProgress = (TextView) dialog.findViewById(R.id.textviewProgress);
		imageView1 = (ImageView) dialog.findViewById(R.id.progress_imageview1);
		imageView2 = (ImageView) dialog.findViewById(R.id.progress_imageview2);
		imageView3 = (ImageView) dialog.findViewById(R.id.progress_imageview3);
		imageView4 = (ImageView) dialog.findViewById(R.id.progress_imageview4);
		imageView5 = (ImageView) dialog.findViewById(R.id.progress_imageview5);
		imageView = new ImageView[] { imageView1, imageView2, imageView3,
				imageView4, imageView5 };
		dialog.setCancelable(false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				while (flags) {
					handler.sendEmptyMessage(0);
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				flags = true;
			}
		}).start();
		dialog.show();
	}

	// 关闭dialog
	public void colseDialog() {
		if (isShowing()) {
			flags = false;
			dialog.setCancelable(true);
			dialog.dismiss();
		}
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Highlights slot i and resets the slot before it. For example, i = 4 lights image 4,
			// resets image 3 and wraps i to (5 + 5) % 5 = 0; then i = 0 resets image (0 + 4) % 5 =
			// 4.
			imageView[i].setImageDrawable(context.getResources().getDrawable(
					R.drawable.progress_image2));
			imageView[(i + 5 - 1) % 5].setImageDrawable(context.getResources()
					.getDrawable(R.drawable.progress_image1));
			i++;
			i = (i + 5) % 5;
			super.handleMessage(msg);
		}
	};

	/**
	 * Needs initDialog first, since textviewProgress is only looked up there.
	 */
	public void setProgress(int progress) {
		textviewProgress.setText(context.getString(R.string.battery,progress));
	}

	DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialogInterface) {
			flags = false;
		}
	};
}
