/*
 * Runs the notice, long-sit, alarm-list, alarm-edit, message-alert and unbond code in Robolectric
 * and checks three outputs: AskAction broadcasts picked out by action_key, the values kept by the
 * application and SmaDao, and what the screens show. Each test starts from a fresh Host.prepare,
 * and tests set app.isConnected to make the screens act as if the watch were linked. Helpers drain
 * the main looper after every click, drag WheelViews row by row, fill the dialogs, sample the
 * ring's pixels and build the expected alarm bytes.
 */
package com.syvitra.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alravia.watch.R;
import com.syvitra.Host;
import com.syvitra.LouisApplication;
import com.syvitra.NotificationListenersReceiver;
import com.syvitra.ble.CmdKeyValue;
import com.syvitra.db.SmaDao;
import com.syvitra.db.entity.LongSitEntity;
import com.syvitra.entity.ClockEntity;
import com.syvitra.unit.MyCircle;
import com.syvitra.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Notices, long-sit, alarms, message alert, unbond and the friend-match answer. */
@RunWith(RobolectricTestRunner.class)
public class NoticeScreensTest {
	private LouisApplication app;
	private String account;

	@Before
	public void setUp() {
		app = (LouisApplication) Host.prepare();
		// The level is global state, so it is set before each test rather than left at whatever an
		// earlier test stored there.
		CmdKeyValue.BLE.battery_level = 100;
		// Alarms are stored per account; the queries below use this account and one other to show
		// the split.
		account = app.getAccount();
	}

	private static void idle() {
		// Runs the tasks already queued on the main looper, where posted work and sent broadcasts
		// reach their receivers; without it the assertions would run before those.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Intent> asks(int key) {
		List<Intent> found = new ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// Broadcasts are listed in the order they were sent, and a missing action_key reads as
			// 0.
			if ("AskAction".equals(i.getAction()) && i.getIntExtra("action_key", 0) == key) {
				found.add(i);
			}
		}
		return found;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private Intent started(Activity from, int id, Class<?> expected) {
		click(from, id);
		// Pops the next started activity; if the click started none, this is null and the next
		// line throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	private static String toast() {
		// Only the latest toast is returned, so a check made after a step that shows no toast
		// still sees the earlier text.
		return ShadowToast.getTextOfLatestToast();
	}

	/** A slow drag that first pulls the wheel to its top, then up by index rows. */
	private static void turn(Activity a, int wheelId, int index) {
		WheelView w = a.findViewById(wheelId);
		w.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// With an UNSPECIFIED height, WheelView measures seven rows, so this equals its
		// itemHeight.
		int row = w.getMeasuredHeight() / 7;
		// The first move drags down 100 rows, which clamps the offset to 0 for any current item up
		// to 100. The second drags up index rows, so index 2 ends at offset 2 × row. The still
		// pause before ACTION_UP keeps the velocity under the fling threshold, so the wheel
		// settles on item index.
		float[][] moves = { { MotionEvent.ACTION_DOWN, 0, 0 }, { MotionEvent.ACTION_MOVE, 100, 100 * row },
				{ MotionEvent.ACTION_MOVE, 200, (100 - index) * row }, { MotionEvent.ACTION_MOVE, 600, (100 - index) * row },
				{ MotionEvent.ACTION_UP, 700, (100 - index) * row } };
		for (float[] m : moves) {
			// The arguments are down time 0, event time, action, x 50 and y, stored as floats in
			// the array and cast back here.
			MotionEvent e = MotionEvent.obtain(0, (long) m[1], (int) m[0], 50, m[2], 0);
			w.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** Opens the repeat-days dialog, ticks the given rows (0 = Monday) and confirms. */
	private static void chooseDays(Activity a, int... rows) {
		click(a, R.id.week_layout);
		Dialog d = ShadowDialog.getLatestDialog();
		idle();
		ListView list = d.findViewById(R.id.week_list);
		for (int row : rows) {
			// Passes the row's view, position and id as a tap would, so the list's item click
			// listener ticks that day.
			list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
			idle();
		}
		d.findViewById(R.id.submit_btn).performClick();
		idle();
	}

	/** Types text into the screen's input dialog and presses its positive button. */
	private static void typeInDialog(Activity a, int layoutId, String text) {
		click(a, layoutId);
		// The dialog's content view is taken to be the EditText that the screen set on it.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static int ringColor(MyCircle ring, double degrees) {
		Bitmap b = Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888);
		ring.draw(new Canvas(b));
		// This is the same radius that MyCircle uses, so the sample falls on the middle of the
		// stroke.
		double r = Math.min(ring.getWidth(), ring.getHeight()) / 2.0
				- 10 * ring.getResources().getDisplayMetrics().density;
		double rad = Math.toRadians(degrees);
		// Angles run as on Canvas: 0 is 3 o'clock and, since y grows downward, 90 is 6 o'clock and
		// 225 is halfway between 9 and 12.
		return b.getPixel((int) (ring.getWidth() / 2.0 + r * Math.cos(rad)),
				(int) (ring.getHeight() / 2.0 + r * Math.sin(rad)));
	}

	private static final int FULL = 0xff4cd964, EMPTY = 0xffd5d5d5;

	private ClockEntity clock(String time, int open, int[] days, int repeat) {
		ClockEntity c = new ClockEntity();
		c.setClock_time(time);
		c.setOpenOrClose(open);
		c.setMon_day(days[0]);
		c.setTues_day(days[1]);
		c.setWes_day(days[2]);
		c.setThur_day(days[3]);
		c.setFrid_day(days[4]);
		c.setSta_day(days[5]);
		c.setSun_day(days[6]);
		// The fixed date fields are the same 9, 6 and 15 that the expected alarm bytes below start
		// with.
		c.setYear(9);
		c.setMonth(6);
		c.setDay(15);
		c.setRepeat(repeat);
		return c;
	}

	/** The 5 bytes of one alarm: year 6, month 4, day 5, hour 5, minute 6, id 3 bits, then repeat. */
	private static byte[] alarm(int year, int month, int day, int hour, int min, int id, int repeat) {
		// Year takes bits 31–26, month 25–22, day 21–17, hour 16–12, minute 11–6 and id 5–3, and
		// the low three bits stay 0. For example, alarm(9, 6, 15, 7, 30, 0, 5) gives 0x25 0x9E
		// 0x77 0x80 0x05.
		int bits = year << 26 | month << 22 | day << 17 | hour << 12 | min << 6 | id << 3;
		return new byte[] { (byte) (bits >>> 24), (byte) (bits >>> 16), (byte) (bits >>> 8), (byte) bits, (byte) repeat };
	}

	/** The value of the last 2/2 packet sent with AskAction 19. */
	private byte[] lastAlarmPacketValue() {
		// The last packet reflects the latest step of the test.
		List<Intent> sent = asks(19);
		byte[] p = sent.get(sent.size() - 1).getByteArrayExtra("clock_btyes");
		assertEquals((byte) 0xAB, p[0]);
		assertEquals(2, p[8]);
		assertEquals(2, p[10]);
		// Bytes 11–12 hold the payload length big-endian, and bytes 2–3 hold that length plus 5,
		// which is everything after the first 8 bytes; the payload starts at byte 13.
		int length = (p[11] & 0xFF) << 8 | p[12] & 0xFF;
		assertEquals(p.length - 13, length);
		assertEquals(p.length - 8, (p[2] & 0xFF) << 8 | p[3] & 0xFF);
		return Arrays.copyOfRange(p, 13, p.length);
	}

	@Test
	public void noticesDrawTheStoredBatteryThenTheWatchsReply() {
		// The level is stored before the screen starts, so the first draw uses it, and the screen
		// sends exactly one AskAction with key 50.
		app.editBatteryLevel(75);
		NoticActivity notic = Robolectric.buildActivity(NoticActivity.class).setup().get();
		idle();
		assertEquals(1, asks(50).size());
		TextView value = notic.findViewById(R.id.battery_value);
		MyCircle ring = notic.findViewById(R.id.battery_circle);
		assertEquals("75%", value.getText().toString());
		// 75 %: full from 12 o'clock round to 9 o'clock, empty from 9 to 12.
		assertEquals(FULL, ringColor(ring, 90));
		assertEquals(EMPTY, ringColor(ring, 225));

		// The reply reaches the receiver the screen registered once idle runs.
		app.sendBroadcast(new Intent("BatteryActionResult").putExtra("BatteryReslut", 40));
		idle();
		assertEquals("40%", value.getText().toString());
		// 0 and 90 sample 3 and 6 o'clock: at 40% the green arc must pass a quarter turn but stop
		// before a half turn.
		assertEquals(FULL, ringColor(ring, 0));
		assertEquals(EMPTY, ringColor(ring, 90));
	}

	@Test
	public void noticeTogglesAreStoredAndLostAlertAndAlarmsNeedTheWatch() {
		NoticActivity notic = Robolectric.buildActivity(NoticActivity.class).setup().get();
		click(notic, R.id.msg_btn);
		click(notic, R.id.tel_btn);
		assertTrue(app.getMsgNotic());
		assertTrue(app.getCallNotic());
		click(notic, R.id.msg_btn);
		assertFalse(app.getMsgNotic());

		click(notic, R.id.lost_btn);
		click(notic, R.id.clock_btn);
		// Only the toast of the second click, the alarm button, is checked; neither click leaves a
		// key-35 broadcast, a stored flag or a started screen.
		assertEquals(app.getString(R.string.ble_disconnet), toast());
		assertTrue(asks(35).isEmpty());
		assertFalse(app.getLost_notice());
		assertNull(shadowOf(notic).getNextStartedActivity());

		// With the link up, the lost-alert toggle sends key 35 when turning on and key 36 when
		// turning off.
		app.isConnected = true;
		click(notic, R.id.lost_btn);
		assertEquals(1, asks(35).size());
		assertTrue(app.getLost_notice());
		click(notic, R.id.lost_btn);
		assertEquals(1, asks(36).size());
		assertFalse(app.getLost_notice());

		started(notic, R.id.clock_btn, ClockListActivity.class);
		started(notic, R.id.long_btn, LongSitActivity.class);
		click(notic, R.id.news_btn);
		Intent news = shadowOf(notic).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, news.getAction());
		assertTrue(news.getData().getScheme().startsWith("http"));
	}

	@Test
	public void longSitToggleChecksDaysHoursAndLinkThenSendsTheReminder() {
		app.isConnected = true;
		NoticActivity notic = Robolectric.buildActivity(NoticActivity.class).setup().get();
		Intent open = started(notic, R.id.long_btn, LongSitActivity.class);
		LongSitActivity sit = Robolectric.buildActivity(LongSitActivity.class, open).setup().get();
		click(sit, R.id.long_sit_btn);
		assertEquals(app.getString(R.string.setting_not_finish), toast());

		chooseDays(sit, 0, 2);
		assertEquals("Monday Wednesday", ((TextView) sit.findViewById(R.id.weekdays)).getText().toString());
		typeInDialog(sit, R.id.longsit_layout, "45");
		typeInDialog(sit, R.id.longsit_layout, "200"); // more than a byte holds: 45 stays
		turn(sit, R.id.start_wv, 2); // 10 o'clock
		turn(sit, R.id.end_wv, 0); // 9 o'clock
		click(sit, R.id.long_sit_btn);
		// Start 10 with end 9 is refused with a message that begins with this text.
		assertTrue(toast().startsWith(app.getString(R.string.end_time_greater_start_time)));
		turn(sit, R.id.end_wv, 5); // 14 o'clock
		app.isConnected = false;
		click(sit, R.id.long_sit_btn);
		assertEquals(app.getString(R.string.ble_disconnet), toast());
		assertTrue(asks(37).isEmpty());

		app.isConnected = true;
		click(sit, R.id.long_sit_btn);
		LongSitEntity on = (LongSitEntity) asks(37).get(0).getSerializableExtra("long_sit");
		assertEquals(1, on.getOpen());
		assertEquals(10, on.getStart());
		assertEquals(14, on.getEnd());
		assertEquals(45, on.getSit());
		// Repeat holds one bit per chosen row: Monday, row 0, gives 1 and Wednesday, row 2, gives
		// 4, so the value is 5.
		assertEquals(5, on.getReapte());
		// The eight entries run Monday first, and the same values are stored as the comma string.
		assertArrayEquals(new int[] { 1, 0, 1, 0, 0, 0, 0, 0 }, on.getDays());
		assertTrue(app.getLongSitEnable());
		assertEquals("1,0,1,0,0,0,0,0", app.getLongSitWeekDays());

		// A new screen restores days, hours and minutes; the toggle now turns the reminder off.
		LongSitActivity again = Robolectric.buildActivity(LongSitActivity.class, open).setup().get();
		assertEquals("Monday Wednesday", ((TextView) again.findViewById(R.id.weekdays)).getText().toString());
		click(again, R.id.long_sit_btn);
		// Index 1 is used because the first key-37 broadcast is the one that turned the reminder
		// on.
		LongSitEntity off = (LongSitEntity) asks(37).get(1).getSerializableExtra("long_sit");
		assertEquals(0, off.getOpen());
		assertEquals(10, off.getStart());
		assertEquals(14, off.getEnd());
		assertEquals(45, off.getSit());
		assertFalse(app.getLongSitEnable());
	}

	@Test
	public void alarmListSendsEnabledAlarmsAndOpensAddEditDelete() {
		app.isConnected = true;
		SmaDao dao = new SmaDao(app);
		// Only the first alarm is on; the third belongs to another account and is left out of this
		// list.
		dao.addNewClock(account, clock("07:30", 1, new int[] { 1, 0, 1, 0, 0, 0, 0 }, 5));
		dao.addNewClock(account, clock("22:05", 0, new int[] { 0, 0, 0, 0, 0, 0, 1 }, 64));
		dao.addNewClock("someone else", clock("06:00", 1, new int[] { 1, 1, 1, 1, 1, 1, 1 }, 127));
		NoticActivity notic = Robolectric.buildActivity(NoticActivity.class).setup().get();
		Intent open = started(notic, R.id.clock_btn, ClockListActivity.class);
		ClockListActivity list = Robolectric.buildActivity(ClockListActivity.class, open).setup().get();
		idle();
		ListView rows = list.findViewById(R.id.clock_list);
		assertEquals(2, rows.getAdapter().getCount());
		// Only the 07:30 alarm is on, so the payload is that single entry with id 0.
		assertArrayEquals(alarm(9, 6, 15, 7, 30, 0, 5), lastAlarmPacketValue());

		// Ticking the second alarm stores it; both now go to the watch, ids in list order.
		rows.getChildAt(1).findViewById(R.id.clock_check).performClick();
		idle();
		byte[] both = lastAlarmPacketValue();
		// The second entry sits at payload bytes 5–9 with id 1, so the ids follow list order.
		assertArrayEquals(alarm(9, 6, 15, 22, 5, 1, 64), Arrays.copyOfRange(both, 5, 10));

		rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals(ClockSettingActivity.class.getName(), edit.getComponent().getClassName());
		assertTrue(edit.getBooleanExtra("isModify", false));
		assertEquals("07:30", ((ClockEntity) edit.getSerializableExtra("clock_entity")).getClock_time());

		// Long press asks first: cancel keeps the row, confirm deletes it and resends the rest.
		for (int confirm : new int[] { R.id.delete_cancel, R.id.delete_submit }) {
			// The first pass presses cancel and the second presses confirm, both on row 0, so the
			// 07:30 alarm is the one deleted.
			rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
			ShadowDialog.getLatestDialog().findViewById(confirm).performClick();
			idle();
		}
		assertEquals(1, dao.queryClockList(account).size());
		assertEquals(1, rows.getAdapter().getCount());
		// The remaining 22:05 alarm is renumbered to id 0 now that it comes first.
		assertArrayEquals(alarm(9, 6, 15, 22, 5, 0, 64), lastAlarmPacketValue());

		// The add button works while the list is short; after seven more rows for this account,
		// eight in all, the same button starts nothing.
		started(list, R.id.add_btn, ClockSettingActivity.class);
		for (int i = 0; i < 7; i++) {
			dao.addNewClock(account, clock("08:00", 0, new int[7], 1));
		}
		idle();
		click(list, R.id.add_btn);
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	private ClockEntity waitForOneAlarm(SmaDao dao, String time) throws InterruptedException {
		// The saved row may appear after submit returns, so this polls up to 100 rounds of a 20 ms
		// sleep and a looper drain, about 2 s, then fails with the row count seen.
		for (int i = 0; i < 100; i++) {
			ArrayList<ClockEntity> rows = dao.queryClockList(account);
			if (rows.size() == 1 && time.equals(rows.get(0).getClock_time())) {
				return rows.get(0);
			}
			Thread.sleep(20);
			idle();
		}
		throw new AssertionError("no alarm at " + time + ": " + dao.queryClockList(account).size());
	}

	@Test
	public void alarmEditAddsThenModifiesTheRowAndRefusesWithoutADay() throws Exception {
		ClockListActivity list = Robolectric.buildActivity(ClockListActivity.class).setup().get();
		Intent add = started(list, R.id.add_btn, ClockSettingActivity.class);
		ClockSettingActivity edit = Robolectric.buildActivity(ClockSettingActivity.class, add).setup().get();
		// Hour item 6 and minute item 45 are saved as 06:45, so both wheels start at 0.
		turn(edit, R.id.hour_wv, 6);
		turn(edit, R.id.mintue_wv, 45);
		click(edit, R.id.submit_btn);
		assertEquals(app.getString(R.string.setting_not_finish), toast());
		assertFalse(edit.isFinishing());

		chooseDays(edit, 1, 6);
		// The leading space is part of the text this screen builds, unlike the text on the
		// long-sit screen.
		assertEquals(" Tuesday Sunday", ((TextView) edit.findViewById(R.id.weekdays)).getText().toString());
		click(edit, R.id.week_layout); // reopened and cancelled: the days stay chosen
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
		idle();
		typeInDialog(edit, R.id.name_layout, "Gym");
		click(edit, R.id.submit_btn);
		assertTrue(edit.isFinishing());
		SmaDao dao = new SmaDao(app);
		ClockEntity row = waitForOneAlarm(dao, "06:45");
		assertEquals("Gym", row.getClockName());
		assertEquals(1, row.getOpenOrClose());
		// Tuesday, row 1, gives 2 and Sunday, row 6, gives 64.
		assertEquals(2 + 64, row.getRepeat());
		assertArrayEquals(new int[] { 0, 1, 0, 0, 0, 0, 1 }, new int[] { row.getMon_day(), row.getTues_day(),
				row.getWes_day(), row.getThur_day(), row.getFrid_day(), row.getSta_day(), row.getSun_day() });

		// Editing from the list keeps the days and label, and changes the time of the same row.
		list = Robolectric.buildActivity(ClockListActivity.class).setup().get();
		idle();
		ListView rows = list.findViewById(R.id.clock_list);
		rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
		edit = Robolectric.buildActivity(ClockSettingActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		turn(edit, R.id.mintue_wv, 50);
		click(edit, R.id.submit_btn);
		assertTrue(edit.isFinishing());
		ClockEntity changed = waitForOneAlarm(dao, "06:50");
		// The _id is unchanged, so the edit updated the stored row rather than adding one.
		assertEquals(row.get_id(), changed.get_id());
		assertEquals("Gym", changed.getClockName());
		assertEquals(66, changed.getRepeat());
		assertEquals(1, changed.getTues_day());
	}

	private static StatusBarNotification posted(String pkg) {
		// Package and op package are both pkg, with id 1, no tag, this process's uid and user, an
		// empty Notification and post time 0.
		return new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0,
				new Notification(), Process.myUserHandle(), null, 0);
	}

	@Test
	public void messageAlertForwardsChosenAndSmsAppsOnlyWhileOn() {
		NotificationListenersReceiver listener = Robolectric.setupService(NotificationListenersReceiver.class);
		// Per-app choices are booleans in the sma preferences, keyed by package name.
		app.getSharedPreferences("sma", 0).edit().putBoolean("com.chat.app", true).commit();
		listener.onNotificationPosted(posted("com.chat.app"));
		// Nothing is forwarded while the message notice is off, even for a chosen app.
		assertTrue(asks(33).isEmpty());

		app.editMsgNotic(true);
		listener.onNotificationPosted(posted("com.chat.app"));
		assertEquals(1, asks(33).size());
		listener.onNotificationPosted(posted("com.other.app"));
		assertEquals(1, asks(33).size());
		// com.android.mms is forwarded without any stored choice.
		listener.onNotificationPosted(posted("com.android.mms"));
		assertEquals(2, asks(33).size());
	}

	@Test
	public void unbondAsksTheWatchTurnsNoticesOffAndDeletesTheAlarms() {
		app.editMsgNotic(true);
		app.editLost_notice(true);
		app.editLongSitEnable(true);
		SmaDao dao = new SmaDao(app);
		dao.addNewClock(account, clock("07:30", 1, new int[] { 1, 0, 0, 0, 0, 0, 0 }, 1));
		dao.addNewClock("someone else", clock("07:30", 1, new int[] { 1, 0, 0, 0, 0, 0, 0 }, 1));
		UnBondActivity unbond = Robolectric.buildActivity(UnBondActivity.class,
				new Intent(app, UnBondActivity.class)).setup().get();
		click(unbond, R.id.unbond_btn);
		// The unbond button only opens a confirm dialog; its submit button does the work checked
		// below.
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_submit).performClick();
		idle();
		assertEquals(1, asks(16).size());
		assertEquals(app.getString(R.string.unbond_okay), toast());
		assertFalse(app.getMsgNotic());
		assertFalse(app.getLost_notice());
		assertFalse(app.getLongSitEnable());
		assertTrue(dao.queryClockList(account).isEmpty());
		assertEquals(1, dao.queryClockList("someone else").size());

		// The result broadcast changes the status image, and the login flag stays true.
		app.sendBroadcast(new Intent("UnBondingActionResult"));
		idle();
		ImageView status = unbond.findViewById(R.id.unbond_status);
		assertEquals(R.drawable.unbond_btn, shadowOf(status.getDrawable()).getCreatedFromResId());
		assertTrue(app.getLoginStatus());
	}

	@Test
	public void friendMatchAnswersCancelNotification110() {
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		for (String answer : new String[] { "matchAsk_Agree", "matchAsk_NAgree" }) {
			// The notification is posted again before each answer, so each answer's cancel is
			// checked on its own, with the answer as the assertion message.
			nm.notify(110, new Notification.Builder(app, "match").setSmallIcon(R.drawable.ic_launcher).build());
			app.sendBroadcast(new Intent(answer));
			idle();
			assertNull(answer, shadowOf(nm).getNotification(110));
		}
	}
}
