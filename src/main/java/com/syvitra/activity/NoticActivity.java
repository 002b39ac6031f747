/*
 * Shows the watch battery level as a ring and as text, and lets the user toggle lost-device,
 * message and call alerts, open the long-sit screen and open the clock list. Each onResume reloads
 * every toggle from LouisApplication and the clock list from SmaDao, then broadcasts an AskAction
 * battery request. The answer comes back as a battery_msg to handleMessage, which redraws the ring
 * through initBatteryLevel. If BLE is not open, a dimmed ProgressDialog is shown and the local
 * handler closes it with message 200 two seconds later.
 */
package com.syvitra.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alravia.watch.R;
import com.syvitra.BaseActivity;
import com.syvitra.LouisApplication;
import com.syvitra.ble.CmdKeyValue;
import com.syvitra.db.SmaDao;
import com.syvitra.entity.ClockEntity;
import com.syvitra.unit.MyCircle;

import java.util.ArrayList;

public class NoticActivity extends BaseActivity {

    private ImageButton back_btn, newButton;
    private Button lost_btn, msg_btn, tel_btn, long_btn, clock_btn;
    private TextView battery_v;
    private MyCircle circle;
    private boolean msg_notic, call_notic, long_sit, lost_notice;
    private int level;
    private String userAccount;
    private LouisApplication application;
    ArrayList<ClockEntity> clist;
    private ProgressDialog checkDialog;
    /**
     * Only message 200, posted with a 2 s delay from onResume, is handled; it closes checkDialog
     * only if it is still showing, since it may already be gone.
     */
    private Handler handler = new Handler(){

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    if(checkDialog != null && checkDialog.isShowing()){
                        checkDialog.dismiss();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notic_layout);
        initUI();
    }

    private void initUI() {
        msg_btn = (Button) findViewById(R.id.msg_btn);
        tel_btn = (Button) findViewById(R.id.tel_btn);
        long_btn = (Button) findViewById(R.id.long_btn);
        clock_btn = (Button) findViewById(R.id.clock_btn);
        lost_btn = (Button) findViewById(R.id.lost_btn);
        circle = (MyCircle) findViewById(R.id.battery_circle);
        battery_v = (TextView) findViewById(R.id.battery_value);
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        newButton = (ImageButton) findViewById(R.id.news_btn);
        newButton.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        msg_btn.setOnClickListener(this);
        tel_btn.setOnClickListener(this);
        long_btn.setOnClickListener(this);
        clock_btn.setOnClickListener(this);
        lost_btn.setOnClickListener(this);
        application = (LouisApplication) getApplication();
        userAccount = application.getAccount();

        // Built once here and only shown from onResume; alpha 0.5 makes the dialog half
        // see-through and dimAmount 0.6 darkens the screen behind it.
        checkDialog = new ProgressDialog(context);
        checkDialog.setTitle(null);
        Window window = checkDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.5f;
        lp.dimAmount = 0.6f;
        window.setAttributes(lp);
        checkDialog.setMessage(getResources().getString(R.string.ble_open_message));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume with BLE closed shows the prompt again and queues its own close 2000 ms
        // later.
        if(!CmdKeyValue.BLE.ble_hasOpen){
            checkDialog.show();
            handler.sendEmptyMessageDelayed(200, 2000);
        }

        level = application.getBatteryLevel();
        msg_notic = application.getMsgNotic();
        call_notic = application.getCallNotic();
        long_sit = application.getLongSitEnable();
        lost_notice = application.getLost_notice();
        if (lost_notice) {
            lost_btn.setSelected(true);
        } else {
            lost_btn.setSelected(false);
        }
        if (msg_notic) {
            msg_btn.setSelected(true);
        } else {
            msg_btn.setSelected(false);
        }
        if (call_notic) {
            tel_btn.setSelected(true);
        } else {
            tel_btn.setSelected(false);
        }
        if (long_sit) {
            long_btn.setSelected(true);
        } else {
            long_btn.setSelected(false);
        }
        initBatteryLevel(level);
        // The clock button counts as selected when the account has at least one stored clock; null
        // and an empty list both leave it off.
        SmaDao dao = new SmaDao(this);
        clist = dao.queryClockList(userAccount);
        if (clist != null && clist.size() > 0) {
            clock_btn.setSelected(true);
        } else {
            clock_btn.setSelected(false);
        }
        // The cached level is shown first, then a fresh one is requested; the reply arrives later
        // through handleMessage.
        getBatteryLevel();
    }

    private void getBatteryLevel() {
        // The request is a broadcast with action AskAction and the command under action_key;
        // onClick sends the lost-alert commands over the same channel.
        Intent batteryIntent = new Intent("AskAction");
        batteryIntent.putExtra("action_key", CmdKeyValue.AskAction.battery_level);
        sendBroadcast(batteryIntent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.news_btn:
                Uri uri = Uri.parse("https://vendor-news.example/");
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
                break;
            case R.id.lost_btn:
                // Without a connection only a toast is shown, and neither the button nor the saved
                // setting changes.
                if (!application.isConnected) {
                    Toast.makeText(this, getResources().getString(R.string.ble_disconnet), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent lostIntent = new Intent("AskAction");
                // The button's selected state is the current setting. Flipping it picks the
                // disable or enable command, updates the button and stores the new value before
                // the broadcast goes out.
                if (lost_btn.isSelected()) {
                    lostIntent.putExtra("action_key", CmdKeyValue.AskAction.lost_notic_disable);
                    lost_btn.setSelected(false);
                    application.editLost_notice(false);
                } else {
                    lostIntent.putExtra("action_key", CmdKeyValue.AskAction.lost_notic_enable);
                    lost_btn.setSelected(true);
                    application.editLost_notice(true);
                }
                sendBroadcast(lostIntent);
                break;
            case R.id.msg_btn:
                // Message and call toggles only change the button and the value saved in the
                // application; nothing is broadcast here.
                if (msg_btn.isSelected()) {
                    msg_btn.setSelected(false);
                    application.editMsgNotic(false);
                } else {
                    msg_btn.setSelected(true);
                    application.editMsgNotic(true);
                }
                break;
            case R.id.tel_btn:
                if (tel_btn.isSelected()) {
                    tel_btn.setSelected(false);
                    application.editCallNotic(false);
                } else {
                    tel_btn.setSelected(true);
                    application.editCallNotic(true);
                }
                break;
            case R.id.long_btn:
                Intent longIntent = new Intent(this, LongSitActivity.class);
                startActivity(longIntent);
                break;
            case R.id.clock_btn:
                if (!application.isConnected) {
                    Toast.makeText(this, getResources().getString(R.string.ble_disconnet), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent cIntent = new Intent(this, ClockListActivity.class);
                // Passes the list loaded by the most recent onResume.
                cIntent.putExtra("clist", clist);
                startActivity(cIntent);
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case CmdKeyValue.MessageID.battery_msg:
                // A battery reply without a bundle is ignored; all messages still go on to the
                // base class.
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    int level = bundle.getInt("battery_key");
                    initBatteryLevel(level);
                }
                break;

        }
        return super.handleMessage(msg);
    }

    private void initBatteryLevel(int level) {
        // Maps the used charge to degrees of arc, truncated by the int cast. Level 75 gives (100 -
        // 75) * 3.6 = 90; level 33 gives 67 * 3.6 = 241.2, so 241; 100 gives 0 and 0 gives 360.
        int angle = (int) ((100 - level) * 3.6);
        circle.redraw(angle);
        battery_v.setText(level + "%");
        // Also stores the level in the shared static CmdKeyValue.BLE field, where other code can
        // read the last value shown here.
        CmdKeyValue.BLE.battery_level = level;
    }
}
