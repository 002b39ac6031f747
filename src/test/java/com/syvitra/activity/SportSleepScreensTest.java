/*
 * Builds the main screen and its sport and sleep screens under Robolectric and checks the totals,
 * charts, goals and day navigation they show. Each test fills the database through SmaDao with
 * sport and sleep rows dated relative to today and keyed to the current account; sportId gives
 * each sport row a fresh id. Screens load on a worker and post back to the main looper. Tests
 * therefore either call settle, which alternates real sleeps with looper time, or advance the
 * looper by a fixed amount after each click. Chart contents are read from the views' private
 * fields through ReflectionHelpers.
 */
package com.syvitra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alravia.watch.R;
import com.syvitra.Host;
import com.syvitra.LouisApplication;
import com.syvitra.PullToRefresthLayout;
import com.syvitra.ble.BlueToothService;
import com.syvitra.db.Sma;
import com.syvitra.db.SmaDao;
import com.syvitra.db.entity.AimEntity;
import com.syvitra.db.entity.SleepEntity;
import com.syvitra.db.entity.SportEntity;
import com.syvitra.entity.SleepStatusObject;
import com.syvitra.unit.BarChartPanel;
import com.syvitra.unit.CircularSeekBarPion;
import com.syvitra.unit.SportPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The main screen, its sport and sleep tabs and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class SportSleepScreensTest {

	/**
	 * Label colour of the selected tab; the sleep chart pixel checked below is drawn in it too.
	 */
	private static final int CHOSEN = Color.rgb(195, 14, 46);

	private LouisApplication app;
	private SmaDao dao;
	private String account;
	/**
	 * Incremented before each sport row is added, so ids start at 1 and never repeat within a
	 * test.
	 */
	private long sportId;

	@Before
	public void setUp() {
		app = (LouisApplication) Host.prepare();
		app.isConnected = false;
		dao = new SmaDao(app);
		account = app.getAccount();
	}

	/**
	 * The local date offset days from today, in the yyyy-MM-dd form rows are stored with;
	 * substring(5) gives the MM-dd that the screens show for past days.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private void addSport(String user, int dayOffset, int offset, int steps) {
		SportEntity s = new SportEntity();
		s.setSport_id(++sportId);
		s.setCountDate(day(dayOffset));
		s.setOffSet(offset);
		s.setSteps(steps);
		s.setDistance(steps * 0.7f); // metres
		s.setCalorie(steps * 40f); // thousandths
		dao.addSportData(s, user);
	}

	/**
	 * time is minutes after midnight of the row's date, stored as text.
	 */
	private void addSleep(long id, int dayOffset, int time, int type, int model) {
		SleepEntity s = new SleepEntity();
		s.setSleep_id(id);
		s.setSleep_date(day(dayOffset));
		s.setActionTime(String.valueOf(time));
		s.setSleep_type(type);
		s.setSleep_model(model);
		dao.addSleepData(account, s);
	}

	/** The night of DataLayerTest: 22:00 to 07:00, light 80, awake 160 minutes. */
	private void addNight() {
		// 1320 yesterday is 22:00 and 420 today is 07:00; the type 0 rows in between, at 22:10,
		// 23:20, 02:00 and 03:20, carry the models that split the night.
		addSleep(1, -1, 1320, 1, 1);
		addSleep(2, 0, 420, 1, 0);
		addSleep(3, -1, 1330, 0, 1);
		addSleep(4, -1, 1400, 0, 3);
		addSleep(5, 0, 120, 0, 2);
		addSleep(6, 0, 200, 0, 1);
	}

	/**
	 * Advances the main looper's clock by ms and runs what falls due, including delayed posts.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets the screen's database thread finish and its messages arrive. */
	private static void settle() throws InterruptedException {
		// Ten rounds of 20 ms real sleep and 20 ms looper time, about 200 ms of each, so a
		// worker's result has both time to be produced and a looper turn to be delivered.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			idle(20);
		}
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Hours and minutes as the sleep screens print them; m is text so tests can pass "0" or "00"
	 * to match each view, for example hm(1, "20") for 1 hour 20 minutes.
	 */
	private String hm(int h, String m) {
		return h + " " + app.getString(R.string.hour_unit) + " " + m + " " + app.getString(R.string.min_unit);
	}

	private SportActivity sportScreen() throws InterruptedException {
		SportActivity sport = Robolectric.buildActivity(SportActivity.class).setup().get();
		settle();
		return sport;
	}

	/**
	 * No looper idle happens between the click and the lookup, so only activities the click starts
	 * synchronously are found.
	 */
	private Intent started(Activity from, int clicked) {
		from.findViewById(clicked).performClick();
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void startShowsTabsAndSportAsksPermissionsStartsServiceAndTwoBacksExit() {
		// Bonded before start; the main screen is then expected to ask for permissions including
		// CAMERA and to start BlueToothService.
		app.editBonded(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(200);
		assertEquals(app.getString(R.string.sport_item), text(main.getWindow().getDecorView(), R.id.sport_item_name));
		assertEquals(app.getString(R.string.setting_item), text(main.getWindow().getDecorView(), R.id.setting_item_name));
		assertEquals(View.VISIBLE, main.findViewById(R.id.action_btn).getVisibility());
		ViewGroup content = main.findViewById(R.id.content_layout);
		// The sport tab shows first: one child in the content area, identified by its circle view,
		// with its label in CHOSEN.
		assertEquals(1, content.getChildCount());
		assertNotNull(content.getChildAt(0).findViewById(R.id.circle));
		assertEquals(CHOSEN, ((TextView) main.findViewById(R.id.sport_item_name)).getCurrentTextColor());

		assertTrue(List.of(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
		assertEquals(BlueToothService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Each tab runs as a child activity, here under the id "sport", and registers itself in
		// the shared atyList.
		Activity child = main.getLocalActivityManager().getActivity("sport");
		assertTrue(LouisApplication.atyList.contains(child));
		// The first back does not finish; the second finishes the main screen and the child with
		// it.
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertTrue(child.isFinishing());
	}

	@Test
	public void closedSportAndSleepScreensLeaveTheActivityListAndStopWatchingTheirData() throws Exception {
		// Each screen must be in atyList while alive and leave it on destroy.
		for (Class<? extends Activity> screen : List.of(SportActivity.class, SleepActivity.class)) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
			settle();
			assertTrue(LouisApplication.atyList.contains(controller.get()));
			controller.destroy();
			assertFalse(LouisApplication.atyList.contains(controller.get()));
		}
		// No content observer may remain on either URI once both screens are destroyed.
		for (Uri uri : new Uri[] { Sma.Sport.CONTENT_URI, Sma.Sleep.CONTENT_URI }) {
			assertTrue(shadowOf(app.getContentResolver()).getContentObservers(uri).isEmpty());
		}
	}

	@Test
	public void eachTabShowsItsScreenAndColoursItsLabel() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(200);
		// Each row holds a tab button, its label and a view found only on that tab's screen; sport
		// comes last, so the loop ends where the main screen starts.
		int[][] tabs = { { R.id.sleep_item, R.id.sleep_item_name, R.id.sleep_day },
				{ R.id.notic_item, R.id.notic_item_name, R.id.msg_btn },
				{ R.id.setting_item, R.id.setting_item_name, R.id.watch_bond },
				{ R.id.sport_item, R.id.sport_item_name, R.id.circle } };
		for (int[] tab : tabs) {
			main.findViewById(tab[0]).performClick();
			idle(200);
			ViewGroup content = main.findViewById(R.id.content_layout);
			assertEquals(1, content.getChildCount());
			assertNotNull(content.getChildAt(0).findViewById(tab[2]));
			for (int[] other : tabs) {
				int colour = ((TextView) main.findViewById(other[1])).getCurrentTextColor();
				// Only the clicked tab's label is in CHOSEN.
				assertEquals(other == tab, colour == CHOSEN);
			}
		}
	}

	@Test
	public void sportShowsTheDaysTotalsOfTheAccountAndReloadsOnChange() throws Exception {
		// Today's 1000 + 2000 steps count, while the other account's 5000 and yesterday's 400 do
		// not. Distance 3000 * 0.7 = 2100 m shows as 2.10 km, calories 3000 * 40 = 120000
		// thousandths as 120.00, and 7000 is the goal shown when none is stored.
		addSport(account, 0, 10, 1000);
		addSport(account, 0, 40, 2000);
		addSport("someone else", 0, 10, 5000);
		addSport(account, -1, 10, 400);
		SportActivity sport = sportScreen();
		View root = sport.getWindow().getDecorView();
		assertEquals("3000", text(root, R.id.steps));
		assertEquals("2.10", text(root, R.id.distance));
		assertEquals(app.getString(R.string.distance_unit), text(root, R.id.distance_unit));
		assertEquals("120.00", text(root, R.id.calories));
		assertEquals("7000", text(root, R.id.aim_value));
		assertEquals(app.getString(R.string.cur_day), text(root, R.id.sport_day));

		// The row is stored and then announced on the sport URI; the screen's observer reloads and
		// the total rises by 500.
		addSport(account, 0, 50, 500);
		app.getContentResolver().notifyChange(Sma.Sport.CONTENT_URI, null);
		idle(100);
		assertEquals("3500", text(root, R.id.steps));
	}

	@Test
	public void sportDaysGoBackThirtyDaysAtMostAndNeverPastTodayInMilesOutsideUnitOne() throws Exception {
		app.editUnit(2);
		// Rows yesterday and 30 days back; with unit 2, distances show in miles.
		addSport(account, -1, 10, 1609);
		addSport(account, -30, 10, 30);
		SportActivity sport = sportScreen();
		View root = sport.getWindow().getDecorView();
		// next_day on today stays on today.
		sport.findViewById(R.id.next_day).performClick();
		idle(50);
		assertEquals(app.getString(R.string.cur_day), text(root, R.id.sport_day));
		sport.findViewById(R.id.pre_day).performClick();
		idle(50);
		assertEquals(day(-1).substring(5), text(root, R.id.sport_day));
		assertEquals("1609", text(root, R.id.steps));
		assertEquals("0.70", text(root, R.id.distance)); // 1.1263 km
		assertEquals(app.getString(R.string.distance_mile), text(root, R.id.distance_unit));
		// 35 steps back from yesterday would pass day -30; the screen stops there and shows that
		// day's 30 steps.
		for (int i = 0; i < 35; i++) {
			sport.findViewById(R.id.pre_day).performClick();
			idle(50);
		}
		assertEquals(day(-30).substring(5), text(root, R.id.sport_day));
		assertEquals("30", text(root, R.id.steps));
	}

	@Test
	public void sportPullsToRefreshOnlyWhileConnected() throws Exception {
		// The screen loads empty; the row added next is not announced, so only a refresh can show
		// it.
		SportActivity sport = sportScreen();
		PullToRefresthLayout pull = sport.findViewById(R.id.pt);
		addSport(account, 0, 10, 800); // stored without a change notice
		for (boolean connected : new boolean[] { false, true }) {
			app.isConnected = connected;
			// A move event lets the layout decide whether it may refresh, which follows the
			// connection flag.
			pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
			assertEquals(connected, pull.getCanRefresh());
			pull.scrollTo(0, 0);
			pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
			idle(50);
			// While connected, releasing starts a refresh that reloads and shows 800; while
			// disconnected, the steps stay at 0.
			assertEquals(connected, pull.isRefreshing());
			assertEquals(connected ? "800" : "0", text(sport.getWindow().getDecorView(), R.id.steps));
		}
		// After a second of looper time the refresh has ended on its own.
		idle(1000);
		assertFalse(pull.isRefreshing());
	}

	@Test
	public void detailShowsTodayInTwoHourBucketsAndTheLastSevenAndTenDays() throws Exception {
		// Today's offsets 3, 8, 9 and 96, plus rows 3, 6, 7, 9 and 10 days back.
		addSport(account, 0, 3, 100);
		addSport(account, 0, 8, 200);
		addSport(account, 0, 9, 400);
		addSport(account, 0, 96, 800);
		addSport(account, -3, 10, 30);
		addSport(account, -6, 10, 60);
		addSport(account, -7, 10, 70);
		addSport(account, -9, 10, 90);
		addSport(account, -10, 10, 100);
		SportActivity sport = sportScreen();
		Intent intent = started(sport, R.id.circle);
		assertEquals(SportDetailActivity.class.getName(), intent.getComponent().getClassName());
		SportDetailActivity detail = Robolectric.buildActivity(SportDetailActivity.class, intent).setup().get();
		idle(50);
		View root = detail.getWindow().getDecorView();
		assertEquals("7000", text(root, R.id.aim_value));
		// Today's chart groups offsets into two-hour points: 3 and 8 fall under hour 2 (300
		// steps), 9 under hour 4 and 96 under hour 24.
		assertEquals(Map.of(2, 300, 4, 400, 24, 800), chart(detail, true));
		View line = detail.findViewById(R.id.linechat);
		Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
		line.draw(canvas);
		line.draw(canvas); // redrawing leaves the screen's twelve points as they are
		// The point list is read after the second draw, so points added by drawing would show in
		// the count.
		assertEquals(12, ((List<?>) ReflectionHelpers.getField(line, "mlist")).size());
		// Today's totals: 1500 steps, 1050 m shown as 1.05, and 60000 thousandths shown as 60.0.
		assertEquals("1500.0 " + app.getString(R.string.step_unit), text(root, R.id.steps));
		assertEquals("1.05 " + app.getString(R.string.distance_unit), text(root, R.id.distance));
		assertEquals("60.0 " + app.getString(R.string.caloire_unit), text(root, R.id.calories));

		detail.findViewById(R.id.week_btn).performClick();
		idle(50);
		// The week has slots 0 to 6 with today at 6: 3 days back is slot 3 and 6 days back is slot
		// 0, while 7 days back is left out, giving 1590.
		assertEquals(Map.of(0, 60, 3, 30, 6, 1500), chart(detail, false));
		assertEquals("1590.0 " + app.getString(R.string.step_unit), text(root, R.id.steps)); // the days drawn
		detail.findViewById(R.id.ten_day_btn).performClick();
		idle(50);
		// Ten days: today is slot 9, and 3, 6, 7 and 9 days back are slots 6, 3, 2 and 0; 10 days
		// back is left out, so 1500 + 30 + 60 + 70 + 90 = 1750.
		assertEquals(Map.of(0, 90, 2, 70, 3, 60, 6, 30, 9, 1500), chart(detail, false));
		assertEquals("1750.0 " + app.getString(R.string.step_unit), text(root, R.id.steps));
		assertTrue(detail.findViewById(R.id.ten_day_btn).isSelected());
	}

	/** The non-zero points the chart was given: hour (today) or day slot, to steps. */
	private static Map<Integer, Integer> chart(Activity detail, boolean today) {
		// Only non-zero points are kept, keyed by action time for today and by day key otherwise.
		List<SportPoint> points = ReflectionHelpers.getField(detail.findViewById(R.id.linechat), "mlist");
		Map<Integer, Integer> shown = new HashMap<>();
		for (SportPoint p : points) {
			if (p.getSteps() > 0) {
				shown.put(today ? p.getAction_time() : p.getDay_key(), p.getSteps());
			}
		}
		return shown;
	}

	@Test
	public void goalDialSetsStepsDistanceCaloriesAndSubmitSendsIt() throws Exception {
		SportActivity sport = sportScreen();
		Intent intent = started(sport, R.id.aim_value);
		SportAimActivity aim = Robolectric.buildActivity(SportAimActivity.class, intent).setup().get();
		View root = aim.getWindow().getDecorView();
		CircularSeekBarPion dial = aim.findViewById(R.id.seek_bar);
		// Progress 40 gives 12000 steps, 300 per unit of progress; 12000 * 0.73 m = 8760 m shows
		// as 8.8.
		dial.setProgress(40);
		idle(50);
		assertEquals("12000", text(root, R.id.step_aim));
		assertEquals("8.8", text(root, R.id.distance)); // 0.73 m a step
		assertEquals("491.6", text(root, R.id.calories)); // 77 kg * 2.2 * 0.53 * 8.76 / 1.6
		// Unit and gender changed on the application take effect at the next dial change, without
		// rebuilding the screen.
		app.editUnit(2);
		app.editGender(0);
		dial.setProgress(20);
		idle(50);
		assertEquals("6000", text(root, R.id.steps));
		assertEquals("2.5", text(root, R.id.distance)); // 4.02 km, 0.67 m a step, in miles
		assertEquals(app.getString(R.string.distance_mile), text(root, R.id.distance_unit));
		assertEquals("102.5", text(root, R.id.calories)); // 77 * 0.53 * 4.02 / 1.6

		aim.findViewById(R.id.submit_btn).performClick();
		assertTrue(aim.isFinishing());
		// Submit stores the progress on the application and the steps in the aim table, then
		// broadcasts AskAction with action_key 39 and the steps.
		assertEquals(20, app.getProgress());
		assertEquals(6000, dao.getAim(account).getSteps());
		Intent sent = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "AskAction".equals(i.getAction())).reduce((a, b) -> b).get();
		assertEquals(39, sent.getIntExtra("action_key", 0));
		assertEquals(6000, sent.getIntExtra("steps", 0));

		// A new goal screen starts at the stored progress, and a new sport screen shows the stored
		// 6000 as its goal.
		SportAimActivity again = Robolectric.buildActivity(SportAimActivity.class, intent).setup().get();
		idle(50);
		assertEquals(20, ((CircularSeekBarPion) again.findViewById(R.id.seek_bar)).getProgress());
		assertEquals("6000", text(sportScreen().getWindow().getDecorView(), R.id.aim_value));
	}

	@Test
	public void goalSubmittedUntouchedOnAFirstVisitStoresTheDefaultWithItsDistanceAndCalories() {
		// With no progress stored, the dial starts at 100, which is 30000 steps; 30000 * 0.73 m =
		// 21.9 km.
		SportAimActivity aim = Robolectric.buildActivity(SportAimActivity.class).setup().get();
		idle(50);
		aim.findViewById(R.id.submit_btn).performClick();
		AimEntity stored = dao.getAim(account);
		assertEquals(30000, stored.getSteps());
		assertEquals(21.9f, stored.getDistance(), 0.01f);
		assertEquals(1228.9f, stored.getCalories(), 0.1f); // 77 kg * 2.2 * 0.53 * 21.9 / 1.6
		assertEquals(100, app.getProgress());
	}

	@Test
	public void sleepShowsTheNightAndItsQualityAndNavigatesDays() {
		addNight();
		SleepActivity sleep = Robolectric.buildActivity(SleepActivity.class).setup().get();
		idle(50);
		// The first opening shows an attention dialog over the night; confirming dismisses it.
		Dialog attention = ShadowDialog.getLatestDialog();
		assertTrue(attention.isShowing());
		assertEquals(app.getString(R.string.first_open_sleep_msg), text(attention.getWindow().getDecorView(), R.id.delete_content));
		attention.findViewById(R.id.delete_submit).performClick();
		assertFalse(attention.isShowing());

		View root = sleep.getWindow().getDecorView();
		assertEquals(app.getString(R.string.cur_day), text(root, R.id.sleep_day));
		// 22:00 to 07:00 is 9 h, made up of 5:00 deep, 1:20 light and 2:40 awake, and this night
		// rates sleep_corrupt.
		assertEquals("09", text(root, R.id.sleep_h));
		assertEquals("00", text(root, R.id.sleep_m));
		assertEquals(hm(5, "0"), text(root, R.id.deep_long));
		assertEquals(hm(1, "20"), text(root, R.id.tint_long));
		assertEquals(hm(2, "40"), text(root, R.id.wake_times));
		assertEquals(app.getString(R.string.sleep_corrupt), text(root, R.id.sleep_quality));

		// There are no days after today.
		sleep.findViewById(R.id.next_day).performClick();
		idle(50);
		assertEquals(app.getString(R.string.cur_day), text(root, R.id.sleep_day));
		sleep.findViewById(R.id.pre_day).performClick();
		idle(50);
		assertEquals(day(-1).substring(5), text(root, R.id.sleep_day));
		// Yesterday holds no complete night, so it shows zero hours and rates sleep_bad.
		assertEquals("00", text(root, R.id.sleep_h));
		assertEquals(app.getString(R.string.sleep_bad), text(root, R.id.sleep_quality));
		// Going forward again reloads today's night.
		sleep.findViewById(R.id.next_day).performClick();
		idle(50);
		assertEquals("09", text(root, R.id.sleep_h));
	}

	/**
	 * Opening the detail passes through an alert dialog, and only its confirm starts the detail
	 * screen.
	 */
	private SleepDetailActivity sleepDetail() {
		SleepActivity sleep = Robolectric.buildActivity(SleepActivity.class).setup().get();
		idle(50);
		sleep.findViewById(R.id.sleep_detail_layout).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.alert_msg), text(ask.getWindow().getDecorView(), R.id.delete_content));
		ask.findViewById(R.id.delete_submit).performClick();
		Intent intent = shadowOf(sleep).getNextStartedActivity();
		assertEquals(SleepDetailActivity.class.getName(), intent.getComponent().getClassName());
		SleepDetailActivity detail = Robolectric.buildActivity(SleepDetailActivity.class, intent).setup().get();
		idle(50);
		return detail;
	}

	@Test
	public void sleepDetailShowsTheNightsTimesAndChartAfterConfirming() {
		addNight();
		SleepDetailActivity detail = sleepDetail();
		View root = detail.getWindow().getDecorView();
		// Times print without a leading zero on the hour.
		assertEquals("22:00", text(root, R.id.fall_sleep));
		assertEquals("7:00", text(root, R.id.weak_sleep));
		assertEquals(hm(9, "00"), text(root, R.id.sleep_long));
		assertEquals(hm(5, "00"), text(root, R.id.deep_long));
		assertEquals(hm(1, "20"), text(root, R.id.tint_long));
		assertEquals(hm(2, "40"), text(root, R.id.clear_time));

		BarChartPanel chart = detail.findViewById(R.id.sleep_panel);
		List<SleepStatusObject> points = ReflectionHelpers.getField(chart, "mlist");
		// All six rows reach the chart; wakeup_time 1860 is 24 * 60 + 420, which is 07:00 counted
		// from the start of the previous day.
		assertEquals(6, points.size());
		assertEquals(1860L, (long) ReflectionHelpers.getField(chart, "wakeup_time"));
		// Drawn onto a phone-sized bitmap so the bar colour can be sampled.
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap));
		int xOffset = ReflectionHelpers.getField(chart, "xOffset");
		// 23:00 lies a quarter of a tick after 22:00, which is half a tick after 20:00
		assertEquals(CHOSEN, bitmap.getPixel(80 + xOffset * 3 / 4, 120));
	}

	@Test
	public void sleepDetailShowsAFallAtMidnightAsHourZero() {
		// Falling asleep at minute 0 of today and waking at 420 prints hour zero as 0:00, with a
		// length of 7 h.
		addSleep(1, 0, 0, 1, 1);
		addSleep(2, 0, 420, 1, 0);
		View root = sleepDetail().getWindow().getDecorView();
		assertEquals("0:00", text(root, R.id.fall_sleep));
		assertEquals(hm(7, "00"), text(root, R.id.sleep_long));
	}
}
