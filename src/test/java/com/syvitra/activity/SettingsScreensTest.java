/*
 * Drives the settings screen and the screens it opens through Robolectric. It checks what each
 * screen shows, which intent each button starts, and what gets stored in the application's
 * preferences, its database and its cache directory. Each test starts from the application that
 * Host.prepare hands back, with the connection flag and the static bond flags reset in setUp.
 * Screens are chained by clicking a view, idling the main looper and building the next activity
 * from the intent the previous one started. Work that screens do on other threads is awaited by
 * polling, with short real sleeps between looper idles.
 */
package com.syvitra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alravia.watch.R;
import com.syvitra.Host;
import com.syvitra.LouisApplication;
import com.syvitra.ble.BlueToothService;
import com.syvitra.ble.CmdKeyValue;
import com.syvitra.ble.CmdManager;
import com.syvitra.ble.WatchLinkTest;
import com.syvitra.ble.WatchStandIn;
import com.syvitra.camera.CameraAty;
import com.syvitra.db.DataBaseHelper;
import com.syvitra.db.SmaDao;
import com.syvitra.db.entity.UserEntity;
import com.syvitra.unit.FileHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The settings screen and the screens it opens: profile picture, profile, apps that notify, bond,
 * about; and the remote camera opened from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	LouisApplication app;
	/**
	 * Set only by the bonding test, which builds BlueToothService from the intent the app started;
	 * JUnit makes a fresh instance per test, so elsewhere it stays null and tearDown skips it.
	 */
	ServiceController<BlueToothService> service;

	@Before
	public void setUp() {
		// The cast is needed because the tests read and write the profile, bond and connection
		// state kept on the application class.
		app = (LouisApplication) Host.prepare();
		app.isConnected = false;
		// These BLE flags are static, so a value left by an earlier test in the same JVM would
		// carry over; chooseWatch relies on firstBonded starting false to prove the bond screen
		// set it.
		CmdKeyValue.BLE.firstBonded = false;
		CmdKeyValue.BLE.isRun = false;
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void settingsShowsTheStateAndOpensItsScreens() throws Exception {
		// Stored before the screen is built, since the assertions below read the text the screen
		// filled in during setup.
		app.editNickName("Ann");
		app.editBondedDeviceVersion("1.6.5");
		SettingActivity setting = settings().get();
		assertEquals("Ann", text(setting, R.id.nickName));
		// The app version comes from the package info and the device version from the stored
		// bonded-device version, each shown with the prefix "V ".
		assertEquals("V " + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
				text(setting, R.id.version));
		assertEquals("V 1.6.5", text(setting, R.id.device_update_text));
		ImageView blue = setting.findViewById(R.id.blue_icon);
		assertEquals(R.drawable.bluetooth_diconnect_icon, shadowOf(blue.getDrawable()).getCreatedFromResId());
		// The flag is changed first and then announced by broadcast; idling the main looper
		// delivers the broadcast so the icon can switch to the connected drawable.
		app.isConnected = true;
		app.sendBroadcast(new Intent("action_update_ble_state"));
		idle();
		assertEquals(R.drawable.bluetooth_connect_icon, shadowOf(blue.getDrawable()).getCreatedFromResId());

		assertOpens(HeaderSettingActivity.class, setting, R.id.header_icon);
		assertOpens(UserInfoActivity.class, setting, R.id.user_info);
		assertOpens(SportAimActivity.class, setting, R.id.aim_v);
		assertOpens(PushSettingActivity.class, setting, R.id.push_setting);
		assertOpens(AboutUsActivity.class, setting, R.id.about_us);
		assertOpens(BondActivity.class, setting, R.id.watch_bond);
		// Help is a VIEW intent for a web page rather than one of the app's own screens.
		Intent help = opened(setting, R.id.help_layout);
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("help3", help.getData().getLastPathSegment()); // the page for non-Chinese locales

		// Nothing was bonded in this test, so unbinding opens no screen and only shows a toast.
		setting.findViewById(R.id.unbond_watch).performClick();
		assertNull(shadowOf(setting).getNextStartedActivity());
		assertEquals(setting.getString(R.string.has_unbond), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bondedSettingsAsksTheWatchVersionAndUnbondsInsteadOfBonding() {
		app.editBonded(true);
		SettingActivity setting = settings().get();
		// While bonded, the stored device version is not shown; instead the screen broadcasts
		// AskAction with action_key 53 to the watch.
		assertEquals("", text(setting, R.id.device_update_text));
		Intent ask = lastBroadcast("AskAction");
		assertEquals(53, ask.getIntExtra("action_key", 0));

		// The two buttons swap roles when bonded: bonding again only toasts, while unbonding opens
		// UnBondActivity.
		setting.findViewById(R.id.watch_bond).performClick();
		assertNull(shadowOf(setting).getNextStartedActivity());
		assertEquals(setting.getString(R.string.has_bond), ShadowToast.getTextOfLatestToast());
		assertOpens(UnBondActivity.class, setting, R.id.unbond_watch);
	}

	@Test
	@Config(shadows = PhoneMediaStore.class)
	public void pictureIsCroppedRoundedSavedAndShownInSettings() throws Exception {
		// A users row for the current account must exist, because the saved picture's path is
		// written into its header_url column and queried below.
		UserEntity user = new UserEntity();
		user.setAccount(app.getAccount());
		user.setClient_id("");
		new SmaDao(app).addUser(user);
		ActivityController<SettingActivity> settingScreen = settings();
		SettingActivity setting = settingScreen.get();
		setting.findViewById(R.id.header_icon).performClick();
		// The settings screen opens the picture screen for a result, which is fed back to it at
		// the end of the test.
		Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
		// Settings is paused while the picture screen is in front, so the later resume runs the
		// steps the screen takes on returning to the front, after the result has arrived.
		settingScreen.pause();
		HeaderSettingActivity header = Robolectric.buildActivity(HeaderSettingActivity.class, pick).setup().get();

		header.findViewById(R.id.photo).performClick();
		Intent gallery = shadowOf(header).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// A gallery pick goes straight to cropping: the crop intent carries the picked URI as its
		// data.
		shadowOf(header).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, shadowOf(header).getNextStartedActivity().getData());

		header.findViewById(R.id.take_photo).performClick();
		Intent cancelled = shadowOf(header).getNextStartedActivity();
		// Cleared so the null check after the cancelled result cannot see the camera intent
		// itself.
		shadowOf(header).clearNextStartedActivities();
		shadowOf(header).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(header).getNextStartedActivity()); // no crop of a picture never taken
		header.findViewById(R.id.take_photo).performClick();
		Intent camera = shadowOf(header).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera writes into a file-provider URI rather than a plain file path.
		assertEquals("com.alravia.watch.file", camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getAuthority());
		shadowOf(header).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(header).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("com.alravia.watch.file", cropped.getAuthority());
		// The crop result is simulated by writing a 400x300 red PNG to the crop output;
		// PhoneMediaStore lets the screen decode these bytes instead of a blank bitmap.
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		try (OutputStream out = app.getContentResolver().openOutputStream(cropped)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(header).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(cropped));

		// On the crop result the screen saves the picture, stores its path and finishes with
		// RESULT_OK.
		assertTrue(header.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(header).getResultCode());
		// Saved as <account>.jpg under images in the cache directory; the same path goes into the
		// application's setting and into the users table.
		File saved = new File(new File(FileHelper.getCacheDirectory(app), "images"), app.getAccount() + ".jpg");
		assertEquals(saved.getAbsolutePath(), app.getHeaderIcon_url());
		try (Cursor row = DataBaseHelper.getDataHelperInstance(app).getReadableDatabase().rawQuery(
				"select header_url from users where user_account = ?", new String[] { app.getAccount() })) {
			assertTrue(row.moveToFirst());
			assertEquals(saved.getAbsolutePath(), row.getString(0));
		}
		Bitmap round = BitmapFactory.decodeFile(saved.getAbsolutePath());
		// The 400x300 input becomes a 300x300 circle: the square is as wide as the shorter side, a
		// corner pixel is fully transparent and the centre keeps opaque red, with loose bounds to
		// allow for compression.
		assertEquals(300, round.getWidth());
		assertEquals(300, round.getHeight());
		assertEquals(0, Color.alpha(round.getPixel(0, 0)));
		int middle = round.getPixel(150, 150);
		assertTrue(Color.red(middle) > 240 && Color.green(middle) < 16 && Color.alpha(middle) == 255);

		// The picture screen's result is handed back by hand, so settings receives exactly the
		// code and intent that screen set.
		shadowOf(setting).receiveResult(pick, shadowOf(header).getResultCode(), shadowOf(header).getResultIntent());
		settingScreen.resume();
		Bitmap shown = ((BitmapDrawable) ((ImageView) setting.findViewById(R.id.header_icon)).getDrawable()).getBitmap();
		assertEquals(300, shown.getWidth());
	}

	@Test
	public void firstLoginShowsTheDefaultsOfGenderAndUnitAndSaves() {
		// No profile has been stored, so the screen shows its first-login defaults: male, 63 kg
		// and 165 cm.
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
				opened(settings().get(), R.id.user_info)).setup().get();
		assertEquals(View.VISIBLE, info.findViewById(R.id.gender_male).getVisibility());
		info.findViewById(R.id.gender_set).performClick();
		assertEquals(View.VISIBLE, info.findViewById(R.id.gender_female).getVisibility());
		assertEquals("63.0", text(info, R.id.weight));
		assertEquals("165.0", text(info, R.id.high));
		info.findViewById(R.id.unit_set).performClick();
		// Converted for display: 63 kg is about 138.9 lb and 165 cm about 64.96 in, both rounded
		// to whole numbers and shown with one decimal place.
		assertEquals("139.0", text(info, R.id.weight));
		assertEquals("65.0", text(info, R.id.high));
		assertEquals(info.getString(R.string.lbs), text(info, R.id.weight_unit));
		assertEquals(info.getString(R.string.inch), text(info, R.id.hight_unit));

		info.findViewById(R.id.save_btn).performClick();
		// Save stores the numbers as displayed, in pounds and inches, with unit 0 for this display
		// and gender 0 after the single toggle.
		assertEquals(139f, app.getWeight(), 0);
		assertEquals(65f, app.getHigh(), 0);
		assertEquals(0, app.getGender());
		assertEquals(0, app.getUnit());
		// Saving clears the first-login flag and switches the screen to its modify state.
		assertFalse(app.isFirstLogined());
		assertEquals(View.VISIBLE, info.findViewById(R.id.modify_btn).getVisibility());
	}

	@Test
	public void unitToggleConvertsWhatIsShownBackAndForth() {
		// A stored profile of 175 cm and 77 kg, past first login, so the screen starts from these
		// values.
		app.editIsFirstLogined(false);
		app.editHigh(175);
		app.editWeight(77);
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
				opened(settings().get(), R.id.user_info)).setup().get();
		info.findViewById(R.id.unit_set).performClick();
		// 77 kg is about 169.8 lb and 175 cm about 68.9 in, shown as 170.0 and 69.0.
		assertEquals("170.0", text(info, R.id.weight));
		assertEquals("69.0", text(info, R.id.high));
		info.findViewById(R.id.unit_set).performClick();
		// Converting back from the rounded values gives 170 lb as about 77.1 kg and 69 in as about
		// 175.3 cm, shown as 77.0 and 175.0, so the round trip returns the stored numbers.
		assertEquals("77.0", text(info, R.id.weight));
		assertEquals("175.0", text(info, R.id.high));
		assertEquals(info.getString(R.string.kg), text(info, R.id.weight_unit));
		assertEquals(info.getString(R.string.cm), text(info, R.id.hight_unit));
		info.findViewById(R.id.save_btn).performClick();
		// With kg and cm displayed, the saved unit is 1, unlike the 0 stored by the first-login
		// test.
		assertEquals(1, app.getUnit());
		assertEquals(77f, app.getWeight(), 0);

		info.findViewById(R.id.modify_btn).performClick();
		((TextView) info.findViewById(R.id.weight)).setText("");
		// An emptied weight stays empty through the toggle, while height is still converted (175
		// cm to 69.0).
		info.findViewById(R.id.unit_set).performClick();
		assertEquals("", text(info, R.id.weight));
		assertEquals("69.0", text(info, R.id.high));
	}

	@Test
	public void listsInstalledAppsWithAStoredCheckboxAndPromptsForNotificationAccess() {
		// One ordinary app and one flagged as a system app; only the first should be listed.
		install("com.example.chat", "Chat", 0);
		install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
		SharedPreferences sma = app.getSharedPreferences("sma", 0);
		// Each app's checkbox state is read from the "sma" preferences, keyed by package name.
		sma.edit().putBoolean("com.example.chat", true).commit();
		Intent open = opened(settings().get(), R.id.push_setting);
		ActivityController<PushSettingActivity> pushScreen = Robolectric.buildActivity(PushSettingActivity.class, open).setup();
		PushSettingActivity push = pushScreen.get();

		// Notification access is not granted yet, so the screen prompts at once; its confirm
		// button opens the system's notification-listener settings.
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		prompt.findViewById(R.id.delete_submit).performClick();
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
				shadowOf(push).getNextStartedActivity().getAction());

		ListView list = push.findViewById(R.id.applist_lv);
		// The list is filled off the main thread, so the loop sleeps and idles the main looper for
		// up to about two seconds until an adapter appears.
		for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
			pause(20);
			idle();
		}
		assertNotNull(list.getAdapter());
		assertNull(row(list, "System"));
		CheckBox chat = row(list, "Chat").findViewById(R.id.appselect);
		assertTrue(chat.isChecked());
		// Unchecking writes false under the package name at once.
		chat.performClick();
		assertFalse(sma.getBoolean("com.example.chat", true));

		// Access is granted by listing the app's listener component in the secure setting; a newly
		// built screen then adds no dialog, so the count stays at the first prompt's 1.
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
				"com.alravia.watch/com.syvitra.NotificationListenersReceiver");
		Robolectric.buildActivity(PushSettingActivity.class, open).setup();
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		install("com.example.mail", "Mail", 0);
		pushScreen.pause().resume(); // the list loads again; the shown one stays until the main thread takes the new
		// The loop sleeps without idling the looper: the reloaded list may be ready on its worker,
		// but the adapter must keep the single old row until the main thread runs.
		for (int i = 0; i < 100 && list.getAdapter().getCount() == 1; i++) {
			pause(20);
		}
		assertEquals(1, list.getAdapter().getCount());
		// Idling now lets the new list, which includes Mail, replace the old one.
		for (int i = 0; i < 100 && row(list, "Mail") == null; i++) {
			pause(20);
			idle();
		}
		assertNotNull(row(list, "Mail"));
	}

	// Through the watch stand-in and the service the screen starts
	@Test
	@Config(shadows = WatchLinkTest.PhoneSleep.class)
	public void bondsTheChosenWatchAndReturnsToTheMainScreen() {
		// WatchStandIn advertises this address, which the bond must record; answer registers the
		// bytes it replies with when written to under 3, 1.
		WatchStandIn watch = new WatchStandIn("C8:0F:10:00:00:02", 80, "1.6.0");
		watch.answer(3, 1, CmdManager.GetCmdBytes((byte) 3, (byte) 2, new byte[] { 0 }));
		BondResultActivity result = chooseWatch();
		// The test builds the service from the very intent the app started and runs onStartCommand
		// on it.
		service = Robolectric.buildService(BlueToothService.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 0);
		// Scanning starts asynchronously, so the loop waits up to about two seconds for an LE scan
		// callback to be registered before the watch advertises.
		for (int i = 0; i < 200 && shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty(); i++) {
			pause(10);
			idle();
		}
		watch.advertise();
		idle();

		// Exactly one write reached the watch under 3, 1, and the bond is stored with the
		// advertised address.
		assertEquals(1, watch.written(3, 1).size());
		assertTrue(app.getBonded());
		assertEquals("C8:0F:10:00:00:02", app.getBondedDeviceAddress());
		assertEquals(result.getString(R.string.bond_okay), ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		assertTrue(result.isFinishing());
	}

	@Test
	public void backOrNotBondCancelsTheBond() {
		// Backing out finishes the result screen, clears firstBonded and stops BlueToothService.
		BondResultActivity result = chooseWatch();
		result.onBackPressed();
		assertTrue(result.isFinishing());
		assertFalse(CmdKeyValue.BLE.firstBonded);
		assertEquals(BlueToothService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// A second pass through the bond screen, since the first result screen has finished.
		result = chooseWatch();
		// Declining also leaves the bond unset, but it returns to the main screen.
		result.findViewById(R.id.not_bond).performClick();
		assertFalse(CmdKeyValue.BLE.firstBonded);
		assertEquals(MainActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		assertTrue(result.isFinishing());
	}

	@Test
	public void cameraTakesAPictureOnTheShutterAndOnTheWatchKey() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		Intent open = opened(main, R.id.action_btn);
		CameraAty camera = Robolectric.buildActivity(CameraAty.class, open).setup().get();
		File images = new File(FileHelper.getCacheDirectory(app), "images");
		camera.findViewById(R.id.btn_shutter_camera).performClick();
		// The shutter saves one picture into the images folder of the cache directory.
		assertEquals(1, images.listFiles().length);

		// A second of looper time passes before the watch key is simulated; the broadcast carrying
		// byte 1 in ContralResult then saves a second picture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		app.sendBroadcast(new Intent("ContalActionResult").putExtra("ContralResult", (byte) 1));
		idle();
		assertEquals(2, images.listFiles().length);
	}

	@Test
	public void aboutShowsTheVersionAndGoesBack() throws Exception {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class,
				opened(settings().get(), R.id.about_us)).setup().get();
		// About shows the bare version name, without the "V " prefix that settings adds.
		assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
				text(about, R.id.app_version));
		about.findViewById(R.id.back_btn).performClick();
		assertTrue(about.isFinishing());
	}

	/**
	 * The phone's MediaStore.Images.Media.getBitmap, which decodes what the URI holds; Robolectric's
	 * own answers a blank 100x100 bitmap whatever the crop wrote.
	 */
	@Implements(MediaStore.Images.Media.class)
	public static class PhoneMediaStore {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
			// try-with-resources closes the stream; decodeStream returns null if the bytes are not
			// an image.
			try (InputStream in = resolver.openInputStream(uri)) {
				return BitmapFactory.decodeStream(in);
			}
		}
	}

	/** Settings -> bond -> the man's watch: the bond result screen, as it opens. */
	BondResultActivity chooseWatch() {
		// Checks the bond screen's side effects (watch type, firstBonded, finishing) before
		// handing on the result screen it started, already set up.
		BondActivity bond = Robolectric.buildActivity(BondActivity.class,
				opened(settings().get(), R.id.watch_bond)).setup().get();
		Intent next = opened(bond, R.id.man_watch);
		assertEquals(CmdKeyValue.NormalKey.manWatch, app.getWatchType());
		assertTrue(CmdKeyValue.BLE.firstBonded);
		assertTrue(bond.isFinishing());
		return Robolectric.buildActivity(BondResultActivity.class, next).setup().get();
	}

	/**
	 * The controller is returned rather than the activity, so the picture test can pause and
	 * resume the screen.
	 */
	ActivityController<SettingActivity> settings() {
		return Robolectric.buildActivity(SettingActivity.class).setup();
	}

	/**
	 * Registers a package with the given label and flags in Robolectric's package manager, so the
	 * app list sees it as installed.
	 */
	void install(String packageName, String label, int flags) {
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = packageName;
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = packageName;
		pkg.applicationInfo.nonLocalizedLabel = label;
		pkg.applicationInfo.flags = flags;
		shadowOf(app.getPackageManager()).installPackage(pkg);
	}

	/**
	 * Looks only at rows currently attached to the list and returns null when no attached row's
	 * appname matches; tests poll it while the list loads.
	 */
	static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(text(row, R.id.appname))) {
				return row;
			}
		}
		return null;
	}

	static void assertOpens(Class<?> screen, Activity from, int viewId) {
		assertEquals(screen.getName(), opened(from, viewId).getComponent().getClassName());
	}

	/**
	 * Clicks, idles the main looper so posted work runs, then pops the next started activity; the
	 * result is null if nothing was started.
	 */
	static Intent opened(Activity from, int viewId) {
		from.findViewById(viewId).performClick();
		idle();
		return shadowOf(from).getNextStartedActivity();
	}

	/**
	 * Keeps the last match, since a screen may send the same action more than once, and fails with
	 * a message if none was sent.
	 */
	Intent lastBroadcast(String action) {
		Intent last = null;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(sent.getAction())) {
				last = sent;
			}
		}
		assertNotNull("no " + action + " broadcast", last);
		return last;
	}

	/**
	 * Both overloads assume the id names a TextView; any other view type fails the cast.
	 */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Runs only tasks already due on the main looper, without advancing its clock.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A real sleep that gives threads outside the looper time to work; an interruption becomes a
	 * test failure.
	 */
	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
