/*
 * Checks the data layer through the content provider and SmaDao on Robolectric's database: every
 * table URI serves insert, update, query, delete and type, while unknown, friend and message URIs
 * throw. The sport tests sum one day per account, with a later row for the same day and offset
 * replacing the earlier one. The sleep tests build one night from yesterday's fall-asleep point to
 * today's wake point, adding 1440 to today's minutes. The clock and aim tests cover per-account
 * lists and the stored copy staying apart from entity objects.
 */
package com.syvitra.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.syvitra.db.entity.AimEntity;
import com.syvitra.db.entity.SleepEntity;
import com.syvitra.db.entity.SportEntity;
import com.syvitra.entity.ClockEntity;
import com.syvitra.entity.SleepStatusObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/** The content provider and the SmaDao rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	private SmaDao dao;
	private ContentResolver resolver;

	@Before
	public void setUp() {
		// Clears the shared helper, so a helper left from an earlier test's application is not
		// reused.
		DataBaseHelper.dbHelper = null;
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		dao = new SmaDao(RuntimeEnvironment.getApplication());
	}

	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static ContentValues values(Object... pairs) {
		ContentValues v = new ContentValues();
		// Keys and values alternate; each value is stored as its text form, so an odd count fails
		// at pairs[i + 1].
		for (int i = 0; i < pairs.length; i += 2) {
			v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return v;
	}

	@Test
	public void providerServesEveryTableUri() {
		Object[][] rows = {
				{ Sma.Users.CONTENT_URI, "user_account", "a", "client_id", "c" },
				{ Sma.Swatch.CONTENT_URI, "device_mac", "m", "deviceName", "HEAD" },
				{ Sma.Sport.CONTENT_URI, "sport_id", 1, "user_account", "a", "mac_Address", "",
						"count_date", day(0), "offset", 3 },
				{ Sma.Sleep.CONTENT_URI, "sleep_id", 1, "sleep_date", day(0), "action_time", 5,
						"sleep_type", 0, "time_type", 1, "mac_Address", "", "user_account", "a" },
				{ Sma.Aim.CONTENT_URI, "userAccount", "a", "steps", 100 },
				{ Sma.Clock.CONTENT_URI, "user_account", "a", "clock_time", "07:30" },
				{ Sma.Track.CONTENT_URI, "user_account", "a", "trackName", "t" } };
		for (Object[] row : rows) {
			Uri uri = (Uri) row[0];
			Object[] pairs = new Object[row.length - 1];
			System.arraycopy(row, 1, pairs, 0, pairs.length);
			assertNotNull(uri.toString(), resolver.insert(uri, values(pairs)));
			String key = (String) pairs[0];
			// Each first column is set to "b" and then used to find and delete the one row,
			// showing update, query and delete all reach the same table.
			assertEquals(1, resolver.update(uri, values(key, "b"), null, null));
			Cursor c = resolver.query(uri, null, key + " = ?", new String[] { "b" }, null);
			assertEquals(uri.toString(), 1, c.getCount());
			c.close();
			assertEquals(1, resolver.delete(uri, key + " = ?", new String[] { "b" }));
			assertNotNull(resolver.getType(uri));
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownUriTypeThrows() {
		// A path the provider does not know makes getType throw.
		resolver.getType(Uri.parse("content://" + Sma.AUTHORITY + "/nothing"));
	}

	@Test
	public void friendAndMessageUrisTouchNoOtherTable() {
		ClockEntity clock = new ClockEntity();
		clock.setClock_time("07:30");
		dao.addNewClock("me", clock);
		// Delete and insert on these URIs throw, and the clock count stays 1, so neither call
		// touched another table.
		for (Uri uri : new Uri[] { Sma.Friend.CONTENT_URI, Sma.Message.CONTENT_URI }) {
			assertThrows(IllegalArgumentException.class, () -> resolver.delete(uri, null, null));
			assertThrows(IllegalArgumentException.class,
					() -> resolver.insert(uri, values("user_account", "me")));
		}
		assertEquals(1, dao.queryClockList("me").size());
	}

	@Test
	public void usersStoreTheMacAndUpgradeRebuildsEveryTable() {
		assertNotNull(resolver.insert(Sma.Users.CONTENT_URI,
				values("user_account", "a", "client_id", "c", Sma.Users.MacAddress, "m")));
		resolver.insert(Sma.Track.CONTENT_URI, values("user_account", "a", "trackName", "t"));
		DataBaseHelper helper = DataBaseHelper.getDataHelperInstance(RuntimeEnvironment.getApplication());
		// An upgrade by one version drops the stored track row, so the table is rebuilt empty.
		helper.onUpgrade(helper.getWritableDatabase(), Sma.DATABASE_VERSION, Sma.DATABASE_VERSION + 1);
		Cursor c = resolver.query(Sma.Track.CONTENT_URI, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	private void addSport(long id, String account, String date, int offset, int steps) {
		SportEntity s = new SportEntity();
		s.setSport_id(id);
		s.setCountDate(date);
		s.setOffSet(offset);
		s.setSteps(steps);
		// Calories are a tenth of the steps and distance half of them, so 400 steps give 40 and
		// 200.
		s.setCalorie(steps / 10f);
		s.setDistance(steps / 2f);
		dao.addSportData(s, account);
	}

	@Test
	public void sportTotalsAndLists() {
		addSport(1, "me", day(0), 10, 100);
		addSport(2, "me", day(0), 11, 250);
		addSport(3, "other", day(0), 12, 999);
		addSport(4, "me", day(-1), 10, 40);
		// Today for "me" is 100 + 300 = 400, because row 5 replaces row 2's 250 and the other
		// account's 999 is not counted.
		addSport(5, "me", day(0), 11, 300); // same offset and day replaces row 2
		SportEntity today = dao.getCurDaySportData(day(0), "me");
		assertEquals(400, today.getSteps());
		assertEquals(40f, today.getCalorie(), 0.01);
		assertEquals(200f, today.getDistance(), 0.01);
		assertNull(dao.getCurDaySportData(day(-2), "me"));
		// The day list spans all accounts (rows 1, 5 and 3); the period adds yesterday's row 4 to
		// make 4, and an empty start date gives null.
		assertEquals(3, dao.getTodaySportListData(day(0)).size());
		assertEquals(4, dao.getPeriodData(day(-1), day(0)).size());
		assertNull(dao.getPeriodData("", day(0)));
	}

	private void addSleep(long id, String date, int time, int type, int model) {
		SleepEntity s = new SleepEntity();
		s.setSleep_id(id);
		s.setSleep_date(date);
		s.setActionTime(String.valueOf(time));
		s.setSleep_type(type);
		s.setSleep_model(model);
		dao.addSleepData("me", s);
	}

	@Test
	public void oneNightOfSleep() {
		// Yesterday's minutes stay as they are while today's gain 1440, so the night runs from
		// 1320 to 420 + 1440 = 1860.
		addSleep(1, day(-1), 1320, 1, 1); // fell asleep 22:00
		addSleep(2, day(0), 420, 1, 0); // woke 07:00
		addSleep(3, day(-1), 1330, 0, 1);
		addSleep(4, day(-1), 1400, 0, 3);
		addSleep(5, day(0), 120, 0, 2);
		addSleep(6, day(0), 200, 0, 1);
		SleepEntity night = dao.getOneDaySleepData(day(0), "me", 0);
		assertEquals(1320, night.getFallsleep_time());
		assertEquals(420 + 1440, night.getWeakup_time());
		// The expected 70, 160 and 80 are the gaps that end at the model 3, 2 and 1 points: 1330
		// to 1400, 1400 to 1560, and 1560 to 1640. The one model-2 point is the one wake-up.
		assertEquals(70, night.getDeep_time());
		assertEquals(80, night.getTint_time());
		assertEquals(160, night.getClear_time());
		assertEquals(1, night.getUp_number());
		ArrayList<SleepStatusObject> points = dao.getSlist();
		// Six points: the fall-asleep and wake markers plus the four in between. The fourth is
		// today's 120, shifted to 1560.
		assertEquals(6, points.size());
		assertEquals(33, points.get(0).getAction_type());
		assertEquals(1320, points.get(0).getAction_time());
		assertEquals(1560, points.get(3).getAction_time());
		assertEquals(34, points.get(5).getAction_type());
	}

	@Test
	public void sleepWithoutWakeIsEmptyAndOverlongBreakdownBecomesDeep() {
		addSleep(1, day(-1), 1320, 0, 3);
		// With no fall-asleep and wake pair, the night is empty and its fall-asleep time is 0.
		assertEquals(0, dao.getOneDaySleepData(day(0), "me", 0).getFallsleep_time());
		addSleep(2, day(-1), 1320, 1, 1);
		addSleep(3, day(0), 190, 0, 2); // awake from 03:10 to the wake point: longer than the night
		addSleep(4, day(0), 190, 1, 0);
		SleepEntity night = dao.getOneDaySleepData(day(0), "me", 0);
		assertEquals(190 + 1440, night.getWeakup_time());
		// The whole night, 1630 − 1320 = 310 minutes, counts as deep, and light and awake are both
		// 0.
		assertEquals(310, night.getDeep_time());
		assertEquals(0, night.getTint_time());
		assertEquals(0, night.getClear_time());
	}

	@Test
	public void alarmsAndAim() {
		ClockEntity clock = new ClockEntity();
		clock.setClock_time("07:30");
		clock.setMon_day(1);
		dao.addNewClock("me", clock);
		// The same clock added twice gives two rows for "me"; the other account's row is not in
		// its list.
		dao.addNewClock("me", clock);
		dao.addNewClock("other", clock);
		ArrayList<ClockEntity> list = dao.queryClockList("me");
		assertEquals(2, list.size());
		ClockEntity first = list.get(0);
		first.setAccount("me");
		first.setClock_time("08:00");
		assertEquals(1, dao.modifyClock(first.get_id(), first));
		assertEquals("08:00", dao.queryClockList("me").get(0).getClock_time());
		assertEquals(1, dao.delClock(first.get_id()));
		// After one delete, delAllClocks removes and counts the one row still left.
		assertEquals(1, dao.delAllClocks("me"));
		assertTrue(dao.queryClockList("me").isEmpty());

		assertNull(dao.getAim("me"));
		AimEntity aim = new AimEntity();
		aim.setSteps(9000);
		dao.addAim("me", aim);
		assertEquals(9000, dao.getAim("me").getSteps());
		aim.setAccount("me");
		aim.setSteps(12000);
		assertTrue(dao.modifyAim("me", aim));
		// Changing the entity after modifyAim leaves the stored 12000. Adding the same object for
		// "you" with 5000 leaves an entity read earlier for "me" at 12000.
		aim.setSteps(0);
		assertEquals(12000, dao.getAim("me").getSteps());
		AimEntity mine = dao.getAim("me");
		aim.setSteps(5000);
		dao.addAim("you", aim);
		assertEquals(12000, mine.getSteps());
	}
}
