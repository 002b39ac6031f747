/*
 * Shows one day's sleep summary: total duration, deep, light and awake durations, and a quality
 * label. The day is an offset from today, from 0 back to -30, moved by the previous and next
 * buttons. Each load queries SmaDao for that date into the shared `sleep` field, sets the date
 * caption, then posts a message so the handler derives the durations and formats the text views. A
 * content observer on the sleep URI reloads the selected offset whenever sleep data changes.
 * onResume always returns to today. Confirming the detail dialog opens SleepDetailActivity with
 * the status list and the current entity.
 */
package com.syvitra.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravia.watch.R;
import com.syvitra.BaseActivity;
import com.syvitra.db.Sma;
import com.syvitra.db.SmaDao;
import com.syvitra.db.entity.SleepEntity;
import com.syvitra.entity.SleepStatusObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 睡眠数据展示
 *
 */
public class SleepActivity extends BaseActivity {

    /**
     * Zero means today and negative values mean past days; onClick keeps it between -30 and 0, and
     * onResume resets it to 0.
     */
    private int day_index = 0;// 相对今天的天数偏移

    private ImageButton left_btn, right_btn, share_btn;

    private LinearLayout sleep_detail_layout;

    private TextView tintsleep;// 浅睡眠

    private TextView deepsleep;// 深睡眠

    private TextView cleartime;// 清醒

    private TextView sleep_day;// 展现当前时间

    private TextView sleep_quality;// 睡眠质量

    private TextView sleep_h, sleep_m;// 睡眠总时长

    /**
     * Read once in initUI and passed to every DAO query for the shown day.
     */
    private String userAccount;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sleep_layout);
        // Shown on every onCreate, so it appears again each time the activity is recreated, not
        // only on first use.
        showAttentionDialog();
        // Must run before the observer is registered, because onChange calls getCurSleepData,
        // which needs dao, userAccount and sleep_day to exist.
        initUI();
        // The observer runs on the handler's thread and reloads the day currently shown whenever
        // sleep rows under this URI or its descendants change, until onDestroy unregisters it.
        getContentResolver().registerContentObserver(Sma.Sleep.CONTENT_URI,
                true, observer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it, changes to sleep data would keep
        // reaching this destroyed activity.
        getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * Builds a full-screen, untitled dialog whose only button dismisses it; nothing is stored, so
     * it has no effect on the shown data.
     */
    private void showAttentionDialog() {
        final Dialog dialog = new Dialog(this, R.style.DeleteDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_sleep);
        TextView content = (TextView) dialog.findViewById(R.id.delete_content);
        TextView submit = (TextView) dialog.findViewById(R.id.delete_submit);
        content.setText(getResources().getString(R.string.first_open_sleep_msg));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void initUI() {
        userAccount = application.getAccount();
        sleep_h = (TextView) findViewById(R.id.sleep_h);
        sleep_m = (TextView) findViewById(R.id.sleep_m);
        deepsleep = (TextView) findViewById(R.id.deep_long);
        tintsleep = (TextView) findViewById(R.id.tint_long);
        cleartime = (TextView) findViewById(R.id.wake_times);
        sleep_quality = (TextView) findViewById(R.id.sleep_quality);
        sleep_day = (TextView) findViewById(R.id.sleep_day);
        share_btn = (ImageButton) findViewById(R.id.share_btn);
        // All three buttons and the detail layout are routed to this activity's onClick, which
        // dispatches on the view id.
        share_btn.setOnClickListener(this);
        // Created here, before onResume first calls getCurSleepData, which depends on it.
        dao = new SmaDao(this);
        left_btn = (ImageButton) findViewById(R.id.pre_day);
        left_btn.setOnClickListener(this);
        right_btn = (ImageButton) findViewById(R.id.next_day);
        right_btn.setOnClickListener(this);
        sleep_detail_layout = (LinearLayout) findViewById(R.id.sleep_detail_layout);
        sleep_detail_layout.setOnClickListener(this);
    }

    /**
     * Overwritten by every getCurDate call; getCurSleepData's local String dt shadows it.
     */
    Date dt;

    private String getCurDate(int index_day) {
        // 获得相对今天偏移 index_day 天的日期
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR); // 获取当前年份
        int month = calendar.get(Calendar.MONTH) + 1;// 获取当前月份
        int day = calendar.get(Calendar.DAY_OF_MONTH);// 获得天数
        int mark = calendar.get(Calendar.DAY_OF_MONTH);// 获得天数
        // Calendar is lenient by default, so a day below 1 rolls back into earlier months.
        // Example: on the 3rd with offset -5 the day becomes -2, which normalises to the 29th of a
        // 31-day previous month.
        calendar.set(Calendar.DAY_OF_MONTH, mark + index_day);
        dt = calendar.getTime();
        // Yields a four-digit year, then two-digit month and day, joined by dashes. The DAO query
        // and the caption in getCurSleepData both rely on this shape.
        DateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
        return ft.format(dt);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Always shows today on resume, discarding any earlier navigation; day_index is reset to
        // match.
        getCurSleepData(0);
        day_index = 0;
    }

    private SleepEntity sleep;

    /**
     * The handler's only handled message code; it triggers recomputation and display of the values
     * held in `sleep`.
     */
    private final int update_msg = 0x10;

    /**
     * The handler has no case for this code, so these messages fall to its default branch and
     * change nothing.
     */
    private final int update_weekDay = 0x11;

    private void getCurSleepData(int index) {
        String dt = getCurDate(index);
        sleep = getOneDaySleepData(userAccount, dt, index);
        // With the yyyy-MM-dd shape the first dash sits at index 4, so the substring from index 5
        // leaves "MM-dd" for the caption.
        int t = dt.indexOf("-");
        String tempString = dt.substring(t + 1, dt.length());
        // Recomputes today's date for the comparison. As a side effect, the dt field ends up
        // holding today rather than the shown day.
        if (dt.equals(getCurDate(0))) {
            sleep_day.setText(getResources().getString(R.string.cur_day));
        } else {
            sleep_day.setText(tempString);
        }
        // Display is deferred to the handler, which reads `sleep` directly, so the DAO result must
        // not be null here.
        handler.sendEmptyMessage(update_msg);
    }

    private SleepEntity getOneDaySleepData(String userAccount, String dt,
            int day_index) {
        // The DAO takes the date first, then the account, then the offset, unlike this wrapper's
        // parameter order.
        return dao.getOneDaySleepData(dt, userAccount, day_index);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.pre_day:
                // 最多向前查看30天
                if (day_index != -30) {
                    --day_index;
                    getCurSleepData(day_index);
                    handler.sendEmptyMessage(update_weekDay);
                }
                break;
            case R.id.next_day:
                if (day_index != 0) {
                    ++day_index;
                    getCurSleepData(day_index);
                    handler.sendEmptyMessage(update_weekDay);
                }
                break;
            case R.id.sleep_detail_layout:
                showSleepDialog();
                break;
            default:
                break;
        }
    }

    protected void showSleepDialog() {
        final Dialog dialog = new Dialog(this, R.style.DeleteDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_delete);
        TextView content = (TextView) dialog.findViewById(R.id.delete_content);
        TextView cancel = (TextView) dialog.findViewById(R.id.delete_cancel);
        TextView submit = (TextView) dialog.findViewById(R.id.delete_submit);
        content.setText(getResources().getString(R.string.alert_msg));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the DAO's status list and the entity of the day currently shown to the
                // detail screen as intent extras.
                ArrayList<SleepStatusObject> sleepList = dao.getSlist();
                Intent detailIntent = new Intent(SleepActivity.this,
                        SleepDetailActivity.class);
                detailIntent.putExtra("sleep_status", sleepList);
                detailIntent.putExtra("sleep_data", sleep);
                startActivity(detailIntent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private SmaDao dao;

    /**
     * Created by a field initializer while the activity is constructed on the main thread, so
     * messages and observer callbacks are handled on the UI thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case update_msg:
                    long sleep_long_min;// 睡眠时长
                    long tmp_level;
                    long deep_long = sleep.getDeep_time();
                    // The light-sleep value is made non-negative before it enters the arithmetic
                    // below.
                    long tint_long = Math.abs(sleep.getTint_time());
                    long clear_time = sleep.getClear_time();
                    long fall_time = sleep.getFallsleep_time();
                    long wake_time = sleep.getWeakup_time();
                    if (deep_long > 0 || wake_time <= 0) {
                        tmp_level = 0;
                    } else {
                        tmp_level = wake_time - fall_time - tint_long;
                    }
                    // Durations are treated as minutes, since they are later split by 60 into
                    // hours. Example: fall 100 and wake 580 give a total of 480.
                    sleep_long_min = wake_time - fall_time;// 睡眠总时长，醒来时间减去入睡时间
                    if (sleep_long_min <= 0) {// 睡眠时长需要大于0
                        // With no positive total, deep and light are shown as zero, but the awake
                        // time is still shown as stored.
                        tint_long = deep_long = 0;
                    } else {
                        // Replaces the stored deep value. Continuing the example, with light 200
                        // and awake 30, deep becomes 480 - 200 - 30 = 250. It goes negative when
                        // light plus awake exceed the total, and the branch below then shows "0".
                        deep_long = sleep_long_min - tint_long
                                - clear_time;// 深睡时长为总时长去除浅睡和清醒时长
                    }
                    // From 60 minutes the value is split into hours and minutes. The nested branch
                    // overwrites the first setText and pads minutes 1 to 9 with a leading zero:
                    // 250 gives 4 h 10, and 245 gives 4 h 05.
                    if (deep_long >= 60) {
                        int tmp_m = (int) (deep_long % 60);
                        int tmp_h = (int) Math.floor(deep_long / 60);
                        deepsleep.setText(String.valueOf(tmp_h) + " "
                                + getResources().getString(R.string.hour_unit) + " " + tmp_m
                                + " " + getResources().getString(R.string.min_unit));
                        if (tmp_m >= 10 || tmp_m <= 0) {
                            deepsleep.setText(String.valueOf(tmp_h)
                                    + " "
                                    + getResources().getString(R.string.hour_unit)
                                    + " " + tmp_m
                                    + " "
                                    + getResources().getString(R.string.min_unit));
                        } else {
                            deepsleep.setText(String.valueOf(tmp_h)
                                    + " "
                                    + getResources().getString(R.string.hour_unit)
                                    + " 0"
                                    + tmp_m
                                    + " "
                                    + getResources().getString(R.string.min_unit));
                        }
                    } else if (deep_long <= 0) {
                        deepsleep.setText("0 "
                                + getResources().getString(R.string.min_unit));
                    } else {
                        deepsleep.setText(String.valueOf(deep_long) + " "
                                + getResources().getString(R.string.min_unit));
                    }

                    // Uses a strict > 60, so exactly 60 minutes of light sleep reads as "60 min",
                    // whereas the deep-sleep block shows 60 as 1 h 0.
                    if (tint_long > 60) {
                        int tmp_m = (int) (tint_long % 60);
                        int tmp_h = (int) Math.floor(tint_long / 60);
                        tintsleep.setText(String.valueOf(tmp_h)
                                + " "
                                + getResources().getString(R.string.hour_unit)
                                + " " + tmp_m + " "
                                + getResources().getString(R.string.min_unit));
                        if (tmp_m >= 10 || tmp_m <= 0) {
                            tintsleep.setText(String.valueOf(tmp_h)
                                    + " "
                                    + getResources().getString(
                                            R.string.hour_unit) + " " + tmp_m
                                    + " "
                                    + getResources().getString(R.string.min_unit));
                        } else {
                            tintsleep.setText(String.valueOf(tmp_h)
                                    + " "
                                    + getResources().getString(
                                            R.string.hour_unit) + " 0" + tmp_m
                                    + " "
                                    + getResources().getString(R.string.min_unit));
                        }
                    } else if (tint_long <= 0) {
                        tintsleep.setText("0 "
                                + getResources().getString(R.string.min_unit));
                    } else {
                        tintsleep.setText(String.valueOf(tint_long) + " "
                                + getResources().getString(R.string.min_unit));
                    }

                    // Same rules as the light-sleep block, including the strict > 60 and
                    // zero-padding of minutes 1 to 9.
                    if (clear_time > 60) {
                        int tmp_m = (int) (clear_time % 60);
                        int tmp_h = (int) Math.floor(clear_time / 60);
                        if (tmp_m >= 10 || tmp_m <= 0) {
                            cleartime.setText(String.valueOf(tmp_h)
                                    + " "
                                    + getResources().getString(
                                            R.string.hour_unit) + " " + tmp_m
                                    + " "
                                    + getResources().getString(R.string.min_unit));
                        } else {
                            cleartime.setText(String.valueOf(tmp_h)
                                    + " "
                                    + getResources().getString(
                                            R.string.hour_unit) + " 0" + tmp_m
                                    + " "
                                    + getResources().getString(R.string.min_unit));
                        }
                    } else if (clear_time <= 0) {
                        cleartime.setText("0 "
                                + getResources().getString(R.string.min_unit));
                    } else {
                        cleartime.setText(String.valueOf(clear_time)
                                + " "
                                + getResources().getString(R.string.min_unit));
                    }

                    // Hours and minutes are each padded to two digits. Example: 485 gives "08" and
                    // "05", and 1230 gives "20" and "30". A zero or negative total shows "00" and
                    // "00".
                    if (sleep_long_min > 0) {
                        int s = (int) (sleep_long_min % 60);
                        int t = (int) Math
                                .floor(sleep_long_min / 60);
                        if (t < 10 && s < 10) {
                            sleep_h.setText("0" + t);
                            sleep_m.setText("0" + s);
                        } else if (t < 10 && s >= 10) {
                            sleep_h.setText("0" + t);
                            sleep_m.setText("" + s);
                        } else if (t >= 10 && s >= 10) {
                            sleep_h.setText("" + t);
                            sleep_m.setText("" + s);
                        } else {
                            sleep_h.setText("" + t);
                            sleep_m.setText("0" + s);
                        }
                    } else {
                        sleep_h.setText("00");
                        sleep_m.setText("00");
                    }

                    // Uses whole hours truncated toward zero: up to 2 is bad, 3 to 5 normal, 6 to
                    // 8 comfort, 9 to 11 corrupt, 12 and above dead. Example: 479 minutes gives 7,
                    // so comfort. A zero or negative total counts as bad.
                    int sleep_line = (int) (sleep_long_min / 60);
                    if (sleep_line <= 2) {
                        sleep_quality.setText(getResources().getString(
                                R.string.sleep_bad));
                    } else if (sleep_line >= 3 && sleep_line < 6) {
                        sleep_quality.setText(getResources().getString(
                                R.string.sleep_normal));
                    } else if (sleep_line >= 6 && sleep_line < 9) {
                        sleep_quality.setText(getResources().getString(
                                R.string.sleep_comfort));
                    } else if (sleep_line >= 9 && sleep_line < 12) {
                        sleep_quality.setText(getResources().getString(
                                R.string.sleep_corrupt));
                    } else if (sleep_line >= 12) {
                        sleep_quality.setText(getResources().getString(
                                R.string.sleep_dead));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Field initializers run in textual order, so handler is already set when it is passed to the
     * observer here.
     */
    private PersonObserver observer = new PersonObserver(handler);

    private class PersonObserver extends ContentObserver {

        public PersonObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Reloads the day currently selected, not today, so a change to stored data keeps the
            // user's navigation position.
            getCurSleepData(day_index);
        }

    }

}
