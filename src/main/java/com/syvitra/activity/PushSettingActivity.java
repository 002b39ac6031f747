/*
 * Lists installed apps the user can pick for notification pushes, with one checkbox per app whose
 * state is kept in the "sma" SharedPreferences under the app's package name. On each resume, on
 * API 18 and up, it checks whether this app's notification listener is enabled, and if not it
 * offers a dialog that opens the system listener settings. It then builds the app list on a worker
 * thread, which hands it to handler. Handler stores it in appInfos, stops the spinning loader and
 * attaches a new MyAdapter, so appInfos is only assigned on the main thread where MyAdapter reads
 * it.
 */
package com.syvitra.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alravia.watch.R;
import com.syvitra.BaseActivity;
import com.syvitra.db.entity.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送设置界面
 */
public class PushSettingActivity extends BaseActivity {

    /**
     * Message code for a finished app list; it is the only code handler acts on.
     */
    private static final int SUCCESS = 0x1;
    private ListView applist_lv;
    private ImageButton back_btn;
    private ImageView loading;
    private RotateAnimation animation;
    private List<AppInfo> appInfos;
    private PackageManager pm;
    private SharedPreferences preferences;

	/**
	 * Secure settings key whose value names the enabled notification listener components.
	 */
	private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";   
	public static final Intent NOTIFICATION_LISTENER_INTENT =
			new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_setting_layout);
        pm = getPackageManager();
        preferences = getSharedPreferences("sma", MODE_PRIVATE);
        initView();
    }

	public boolean isNotificationListenerActived(){
		String strListener = Settings.Secure.getString(getContentResolver(),  
				ENABLED_NOTIFICATION_LISTENERS);
		// A plain substring test on the flattened component name, so the listener counts as active
		// if that name appears anywhere in the setting; a missing setting counts as not active.
		if (strListener != null && strListener.contains(getPackageName()+"/com.syvitra.NotificationListenersReceiver")) {
			return true;
		}
		return false;
	}
	
	private void showNotifiListnerPrompt() { 
		final Dialog dialog = new Dialog(this,R.style.DeleteDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_delete);
		TextView content = (TextView)dialog.findViewById(R.id.delete_content);
		TextView cancel = (TextView)dialog.findViewById(R.id.delete_cancel);
		TextView submit = (TextView)dialog.findViewById(R.id.delete_submit);
		content.setText(getResources().getString(R.string.notification_content));
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog is dismissed before the settings screen opens; the next onResume
				// checks the setting again and prompts again if it is still off.
				startActivity(NOTIFICATION_LISTENER_INTENT);
			}
		});
		dialog.show();
	}       
    /**
     * 初始化布局文件
     */
    private void initView() {
        loading = (ImageView) findViewById(R.id.loading);
        applist_lv = (ListView) findViewById(R.id.applist_lv);
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        //初始化动画
        animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1500);
        animation.setRepeatCount(RotateAnimation.INFINITE);//无限循环播放
        animation.setRepeatMode(RotateAnimation.RESTART);//重新开始
        loading.startAnimation(animation);//开启动画
    }

    private void initData() {
        // Runs on the main thread from handler; the loader is hidden even when no apps were found.
        animation.cancel();
        loading.setVisibility(View.GONE);
        // With no apps, no adapter is set, so the list keeps whatever it showed before.
        if(appInfos != null && appInfos.size()>0) {
            applist_lv.setAdapter(new MyAdapter());
        }
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {  
        	if (!isNotificationListenerActived()) {
        		showNotifiListnerPrompt();
        	}
        }
    	 // Loads apps off the main thread on every resume, because loading icons and labels for
    	 // each package is slow. The result goes to the main thread in the message, which assigns it
    	 // to appInfos.
    	 new Thread(new Runnable() {
             @Override
             public void run() {
                 List<AppInfo> infos = getAppInfos();
                 //通知主线程刷新数据
                 Message msg = Message.obtain();
                 msg.what = SUCCESS;
                 msg.obj = infos;
                 handler.sendMessage(msg);
             }
         }).start();
    }

    /**
     * 获得系统应用信息
     */
    public List<AppInfo> getAppInfos() {
        List<AppInfo> infos = new ArrayList<AppInfo>();
        // GET_UNINSTALLED_PACKAGES also returns apps that were removed but kept their data. Icon
        // and label are loaded for every entry, including those dropped below.
        List<ApplicationInfo> applicationInfos = pm.getInstalledApplications(
                PackageManager.GET_UNINSTALLED_PACKAGES);
        for (ApplicationInfo info : applicationInfos) {
            AppInfo appInfo = new AppInfo();
            appInfo.setApp_icon(info.loadIcon(pm));
            appInfo.setApp_name(info.loadLabel(pm).toString());
            String packagename = info.packageName.trim();
            // Leaves this app itself out of the list.
            if(!getPackageName().equals(packagename)) {
                appInfo.setPackagename(packagename);
                //过滤系统应用程序
                if(filterApp(info)) {
                    infos.add(appInfo);
                }
            }
        }
        return infos;
    }

    /**
     * 过滤系统应用程序
     */
    public boolean filterApp(ApplicationInfo info) {
        // Keeps user-installed apps and updated system apps. For example, FLAG_SYSTEM alone
        // returns false, FLAG_SYSTEM with FLAG_UPDATED_SYSTEM_APP returns true, and any app
        // without FLAG_SYSTEM returns true.
        if((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            return true;
        } else if((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            return true;
        }
        return false;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    // Unchecked cast; the worker thread in onResume puts a List<AppInfo> here.
                    appInfos = (List<AppInfo>) msg.obj;
                    initData();//数据适配成功后，通知主线程刷新UI界面
                    break;
            }
        }
    };

    private boolean isSelect(String packagename) {
        // Apps never toggled read as unchecked.
        return preferences.getBoolean(packagename,false);
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 for a null list as well as for an empty one.
            return appInfos != null && appInfos.size()>0 ? appInfos.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return appInfos != null && appInfos.size()>0 ? appInfos.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as IDs, so an ID names a row slot, not a particular app, across
            // reloads.
            return position;
        }

        @Override
        public View getView(final int index, View convertView, ViewGroup parent) {
            // 优化Viewhodler的使用
            ViewHodler hodler;
            // A row is inflated only when no recycled view is given; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                hodler = new ViewHodler();
                convertView = View.inflate(PushSettingActivity.this,
                        R.layout.appinfo_item_layout, null);
                hodler.app_icon = (ImageView) convertView.findViewById(R.id.appicon);
                hodler.app_name = (TextView) convertView.findViewById(R.id.appname);
                hodler.app_select = (CheckBox) convertView.findViewById(R.id.appselect);
                convertView.setTag(hodler);
            } else {
                hodler = (ViewHodler) convertView.getTag();
            }
            hodler.app_icon.setImageDrawable(appInfos.get(index).getApp_icon());
            hodler.app_name.setText(appInfos.get(index).getApp_name());
            // The listener is replaced before setChecked below, so any change setChecked fires is
            // written under this row's package. In the other order, a recycled row's old listener
            // would write under the package that row showed before.
            hodler.app_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked) {
                        // commit writes synchronously on the main thread each time a box changes.
                        preferences.edit().putBoolean(appInfos.get(index).getPackagename(),true).commit();
                    } else {
                        preferences.edit().putBoolean(appInfos.get(index).getPackagename(),false).commit();
                    }
                }
            });
            hodler.app_select.setChecked(isSelect(appInfos.get(index).getPackagename()));
            return convertView;
        }

    }

    /**
     * Holds one row's views so getView need not look them up again on recycled rows.
     */
    private class ViewHodler {
        private ImageView app_icon;
        private TextView app_name;
        private CheckBox app_select;
    }
}
