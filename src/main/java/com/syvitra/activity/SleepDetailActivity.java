/*
 * Shows one night's sleep summary passed in through the launching Intent: a serialized SleepEntity
 * under "sleep_data" and a list of SleepStatusObject under "sleep_status". Each onResume re-reads
 * both extras and, when the entity is present, posts a message to the activity's own Handler. That
 * handler derives deep, light and awake durations in minutes and writes them, the total, and the
 * fall-asleep and wake-up clock times into the text views. It then hands the status list to the
 * BarChartPanel.
 */
package com.syvitra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravia.watch.R;
import com.syvitra.LouisApplication;
import com.syvitra.db.entity.SleepEntity;
import com.syvitra.entity.SleepStatusObject;
import com.syvitra.unit.BarChartPanel;

import java.util.ArrayList;

/**
 * The lint suppression covers the anonymous Handler subclass assigned to the handler field, which
 * holds an implicit reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class SleepDetailActivity extends Activity implements View.OnClickListener {

	private BarChartPanel chart;
	private TextView fallsleep;
	private TextView wakeup;
	private TextView deepsleep;
	private TextView tintsleep;
	private TextView cleartime;
	private TextView sleeptime;
	private ArrayList<SleepStatusObject> slist;
	LinearLayout content_layout;
	private ImageButton back_btn;
	private SleepEntity sleep;

	/**
	 * Must stay a final field with a constant initializer, because handleMessage uses it as a case
	 * label.
	 */
	private final int update_msg = 16;
	private LouisApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sleep_detail_layout);

		content_layout = (LinearLayout) findViewById(R.id.content_layout);
		// initUI runs after setContentView because its findViewById calls look up views in that
		// layout.
		initUI();
		application = (LouisApplication) getApplication();
	}

	private void initUI() {
		fallsleep = (TextView) findViewById(R.id.fall_sleep);
		wakeup = (TextView) findViewById(R.id.weak_sleep);
		deepsleep = (TextView) findViewById(R.id.deep_long);
		tintsleep = (TextView) findViewById(R.id.tint_long);
		cleartime = (TextView) findViewById(R.id.clear_time);
		sleeptime = (TextView) findViewById(R.id.sleep_long);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);

		chart = (BarChartPanel) findViewById(R.id.sleep_panel);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Intent intent = getIntent();
		@SuppressWarnings("unchecked")
		ArrayList<SleepStatusObject> serializableExtra = (ArrayList<SleepStatusObject>) intent
				.getSerializableExtra("sleep_status");
		// slist stays null when the extra is absent; the chart update at the end of the handler
		// checks for that.
		slist = serializableExtra;

		sleep = (SleepEntity) intent.getSerializableExtra("sleep_data");
		if (sleep != null) {
			// Posting instead of drawing here runs the update on the main thread after onResume
			// returns; without sleep_data nothing is drawn and the views keep their layout text.
			handler.sendEmptyMessage(update_msg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case update_msg:
				// All values read here are minutes, which the 60-based formatting below relies on.
				long fall_time = sleep.getFallsleep_time();
				long wakeup_time = sleep.getWeakup_time();
				long deep_long = sleep.getDeep_time();
				long tint_long = Math.abs(sleep.getTint_time());
				// Fallback deep time when the entity has none: the night minus light sleep; the
				// else branch below replaces it whenever the night length is positive.
				if (deep_long <= 0 && wakeup_time > 0) {
					deep_long = (wakeup_time - fall_time - tint_long);
				}
				// Night length in minutes, e.g. fall 1380 and wake 1860 give 480; a wake time
				// stored as a number not above the fall time makes this zero or negative and
				// zeroes every duration.
				long sleep_long = wakeup_time - fall_time;

				long clear_time = sleep.getClear_time();

				// 计算sleep deep和tint数据
				if (sleep_long <= 0) {
					deep_long = 0;
					tint_long = 0;
					clear_time = 0;
				} else {
					// Deep sleep is what remains of the night after light and awake minutes, e.g.
					// 480 - 200 - 30 = 250.
					deep_long = sleep_long - tint_long - clear_time;
				}

				// 显示深睡、浅睡、清醒时间
				if (deep_long >= 60) {
					int miun = (int) (deep_long % 60);
					int hour = (int) Math.floor(deep_long / 60);
					if (miun < 10 && miun >= 0) {
						deepsleep.setText(hour
								+ " "
								+ getResources().getString(R.string.hour_unit)
								+ " "
								+ "0"
								+ miun
								+ " "
								+ getResources().getString(R.string.min_unit));
					} else {
						deepsleep.setText(hour
								+ " "
								+ getResources().getString(R.string.hour_unit)
								+ " "
								+ miun
								+ " "
								+ getResources().getString(R.string.min_unit));
					}
				} else {
					if (deep_long > 0) {
						deepsleep.setText(deep_long
								+ " "
								+ getResources()
										.getString(R.string.min_unit));
					} else {
						deepsleep
								.setText(0
										+ " "
										+ getResources().getString(
												R.string.min_unit));
					}
				}

				// Same layout as deep sleep, except that a zero remainder gets no padding here, so
				// 120 minutes shows a single 0 after the hour unit.
				if (tint_long >= 60) {
					int miun = (int) (tint_long % 60);
					int hour = (int) Math.floor(tint_long / 60);
					if (miun < 10 && miun > 0) {
						tintsleep.setText(hour
								+ " "
								+ getResources().getString(R.string.hour_unit)
								+ " "
								+ "0"
								+ miun
								+ " "
								+ getResources().getString(R.string.min_unit));
					} else {
						tintsleep.setText(hour
								+ " "
								+ getResources().getString(R.string.hour_unit)
								+ " "
								+ miun
								+ " "
								+ getResources().getString(R.string.min_unit));
					}

				} else {
					if (tint_long > 0) {
						tintsleep.setText(tint_long
								+ " "
								+ getResources()
										.getString(R.string.min_unit));
					} else {
						tintsleep
								.setText(0
										+ " "
										+ getResources().getString(
												R.string.min_unit));
					}
				}

				if (clear_time >= 60) {
					int miun = (int) (clear_time % 60);
					int hour = (int) Math.floor(clear_time / 60);
					if (miun < 10 && miun > 0) {
						cleartime.setText(hour
								+ " "
								+ getResources().getString(R.string.hour_unit)
								+ " "
								+ "0"
								+ miun
								+ " "
								+ getResources().getString(R.string.min_unit));
					} else {
						cleartime.setText(hour
								+ " "
								+ getResources().getString(R.string.hour_unit)
								+ " "
								+ miun
								+ " "
								+ getResources().getString(R.string.min_unit));
					}

				} else {
					if (clear_time > 0) {
						cleartime.setText(clear_time
								+ " "
								+ getResources()
										.getString(R.string.min_unit));
					} else {
						cleartime.setText(0
								+ " "
								+ getResources()
										.getString(R.string.min_unit));
					}

				}

				// 显示入睡时间
				if (fall_time > 0) {
					// The minute part is taken before the 1440 shift, which leaves it unchanged
					// because 1440 is a multiple of 60; e.g. 1410 shows as 23:30.
					int miun = (int) (fall_time % 60);
					if (fall_time >= 1440) {
						fall_time -= 1440;
					}
					// Times are minutes counted from a midnight, and values of one day or more are
					// shifted back by 1440 so the hour stays below 24.
					int hour = (int) Math.floor(fall_time / 60);
					if (miun < 10 && miun >= 0) {
						fallsleep.setText(hour + ":" + "0" + miun);
					} else {
						fallsleep.setText(hour + ":" + miun);
					}
				} else {
					fallsleep.setText("");
				}
				// 显示醒来、起床时间
				if (wakeup_time > 0) {
					// Wake-up times are shifted only when above 1440, so 1890 becomes 450 and
					// shows as 7:30, while exactly 1440 keeps hour 24 and shows as 24:00.
					int miun = (int) (wakeup_time % 60);
					if (wakeup_time > 1440) {
						wakeup_time -= 1440;
					}
					int hour = (int) Math.floor(wakeup_time / 60);
					if (miun < 10 && miun >= 0) {
						wakeup.setText(hour + ":" + "0" + miun);
					} else {
						wakeup.setText(hour + ":" + miun);
					}
				} else {
					wakeup.setText("");
				}

				// 显示总睡眠时间
				if (sleep_long >= 60) {
					int miun = (int) (sleep_long % 60);
					int hour = (int) Math.floor(sleep_long / 60);
					if (miun < 10 && miun >= 0) {
						sleeptime.setText(hour
								+ " "
								+ getResources().getString(R.string.hour_unit)
								+ " "
								+ "0"
								+ miun
								+ " "
								+ getResources().getString(R.string.min_unit));
					} else {
						sleeptime.setText(hour
								+ " "
								+ getResources().getString(R.string.hour_unit)
								+ " "
								+ miun
								+ " "
								+ getResources().getString(R.string.min_unit));
					}
				} else {
					if (sleep_long > 0) {
						sleeptime.setText(sleep_long
								+ " "
								+ getResources()
										.getString(R.string.min_unit));
					} else {
						sleeptime
								.setText(0
										+ " "
										+ getResources().getString(
												R.string.min_unit));
					}
				}
				// 更新表格
				if (slist != null && slist.size() > 0) {
					// The chart gets the raw fall and wake times from the entity, because both were
					// wrapped above.
					chart.updateSeries(slist, sleep.getFallsleep_time(),
							sleep.getWeakup_time());
				}
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		application.editCurActivity("");
	}
}
