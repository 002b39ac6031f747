/*
 * Drives the watch link end to end: each test starts the Bluetooth service under Robolectric, lets
 * WatchStandIn answer its writes, and checks what the watch was sent, the broadcasts, the stored
 * rows and the screens. connect() is the usual first step, building the service and waiting until
 * login succeeds. waitFor and idle move the main looper while the service's own threads run. The
 * PhoneSleep shadow gives those threads real sleeps that an interrupt can end, so the resend test
 * can cut each 5 s wait short. The static helpers build frames and bit-packed records in the
 * layout the assertions read back.
 */
package com.syvitra.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.alravia.watch.R;
import com.syvitra.BaseActivity;
import com.syvitra.Host;
import com.syvitra.LouisApplication;
import com.syvitra.activity.SleepActivity;
import com.syvitra.activity.SportActivity;
import com.syvitra.adapter.TimeField;
import com.syvitra.db.DataBaseHelper;
import com.syvitra.db.SmaDao;
import com.syvitra.db.entity.LongSitEntity;
import com.syvitra.db.entity.SportEntity;
import com.syvitra.db.entity.UserEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

/**
 * The watch link: BlueToothService against the watch stand-in, each job through the
 * service's own threads, receivers and parser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WatchLinkTest.PhoneSleep.class)
public class WatchLinkTest {

	/**
	 * One address serves as the advertising watch and the stored bonded address; the bond and
	 * unbond tests check it is saved and then cleared.
	 */
	static final String ADDRESS = "C8:0F:10:00:00:01";

	LouisApplication app;
	/**
	 * Stays null until a test builds the service, so tearDown destroys it only when one was
	 * started.
	 */
	ServiceController<BlueToothService> service;
	WatchStandIn watch;

	@Before
	public void setUp() {
		app = (LouisApplication) Host.prepare();
		// Off by default; only the scan-and-bond test turns it on before the service starts.
		CmdKeyValue.BLE.firstBonded = false;
		app.editWatchType(CmdKeyValue.NormalKey.manWatch);
		// The 80 and "1.6.0" here are the battery level and hardware version the bond test expects
		// back.
		watch = new WatchStandIn(ADDRESS, 80, "1.6.0");
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void bondsTheWatchFoundInAScan() {
		CmdKeyValue.BLE.firstBonded = true;
		// The 3/1 bond write is answered with 3/2 value 0 before the service exists, so the answer
		// is ready when the bond write comes.
		watch.answer(3, 1, packet(3, 2, 0));
		service = Robolectric.buildService(BlueToothService.class).create().startCommand(0, 0);
		// Advertising before the service registers its scan callback would reach no one, so the
		// test waits for the callback first.
		waitFor(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
		watch.advertise();
		idle();
		// The bond packet's value must be 32 bytes long; value() strips the 13-byte frame and
		// command header.
		assertEquals(32, value(watch.written(3, 1).get(0)).length);
		assertEquals(80, broadcast("BatteryActionResult").getIntExtra("BatteryReslut", -1)); // the GATT reads, one at a time
		assertEquals("1.6.0", app.getBondedHardWareVersion());
		assertTrue(app.getBonded());
		assertEquals(ADDRESS, app.getBondedDeviceAddress());
		assertTrue(broadcast("BondingActionResult").getBooleanExtra("bondResult", false));
	}

	@Test
	public void logsInSyncsAndSendsTimeTotalsAndGoal() throws Exception {
		app.editStartSign(true);
		Calendar today = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		Calendar lastYear = Calendar.getInstance();
		// 30 December of last year shows that a record's stored date keeps its own year, even when
		// the sync runs this year.
		lastYear.set(today.get(Calendar.YEAR) - 1, Calendar.DECEMBER, 30);
		// Today's totals: 4000 + 100 steps from offsets 40 and 41, plus 300 from yesterday's
		// offset 104 (96 quarters is a full day, so it lands on today's 8th quarter): 4400 steps,
		// 52000 + 1000 + 13000 = 66000 calories, 900 + 50 + 250 = 1200 distance.
		watch.answer(5, 6, packet(5, 7), record(5, 2, lastYear, 8, sport(40, 0, 123, 1000, 50)),
				record(5, 2, today, 8, sport(40, 3, 4000, 52000, 900), sport(41, 0, 100, 1000, 50)), // in 2 chunks
				record(5, 2, yesterday, 8, sport(96 + 8, 0, 300, 13000, 250)), // the next day's 8th quarter
				record(5, 3, yesterday, 4, sleep(1380, 0), sleep(1440 + 60, 2)), // status 0 skipped; 01:00 the next day
				record(5, 5, today, 4, sleep(420, 1)),
				packet(5, 8));
		connect();
		assertTrue(app.isConnected);
		assertFalse(watch.written(5, 6).isEmpty());
		String day = new SimpleDateFormat("yyyy-MM-dd").format(today.getTime());
		SportEntity sport = new SmaDao(app).getCurDaySportData(day, app.getAccount());
		assertEquals(4400, sport.getSteps());
		assertEquals(66000, sport.getCalorie(), 0);
		assertEquals(1200, sport.getDistance(), 0);
		String lastYearDay = new SimpleDateFormat("yyyy-MM-dd").format(lastYear.getTime());
		assertEquals(123, new SmaDao(app).getCurDaySportData(lastYearDay, app.getAccount()).getSteps()); // the record's year
		// The expected rows are yesterday's 01:00-the-next-day point, stored under today as minute
		// 60, and today's 07:00 point; yesterday's status-0 point is not there.
		assertEquals(new TreeSet<>(Arrays.asList(day + " 420 1", day + " 60 0")), sleepRows());

		watch.answering = false; // a second sync would re-send the records while the thread reads totals
		waitFor(() -> !watch.written(2, 5).isEmpty()); // the start-sign thread, 2 s after login
		// The time value is a packed int: year minus 2000 in the top 6 bits, month (1 to 12) in
		// bits 22 to 25, and day in bits 17 to 21.
		byte[] time = value(watch.written(2, 1).get(0));
		int bits = ByteBuffer.wrap(time).getInt();
		assertEquals(today.get(Calendar.YEAR) - 2000, bits >>> 26);
		assertEquals(today.get(Calendar.MONTH) + 1, bits >> 22 & 0xf);
		assertEquals(today.get(Calendar.DATE), bits >> 17 & 0x1f);
		ByteBuffer totals = ByteBuffer.wrap(value(watch.written(5, 9).get(0)));
		// The totals go back in the order steps, distance, calories, matching the 4400, 1200 and
		// 66000 summed above.
		assertEquals(Arrays.asList(4400, 1200, 66000), Arrays.asList(totals.getInt(), totals.getInt(), totals.getInt()));
		assertArrayEquals(CmdKeyValue.intToBytes2(7000), value(watch.written(2, 5).get(0)));

		idle();
		watch.send(record(5, 3, today, 4, sleep(500, 1))); // after the 5/7..5/8 window: not stored
		idle();
		assertEquals(2, sleepRows().size());
		TimeZone zone = TimeZone.getDefault();
		// The zone is moved an hour ahead for the re-sync only; the finally block puts it back
		// even if the send fails, so later tests see the original zone.
		TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) + 3_600_000, "an hour on"));
		try {
			watch.send(packet(5, 7), record(5, 5, today, 4, sleep(420, 1)), packet(5, 8)); // synced again later
			idle();
		} finally {
			TimeZone.setDefault(zone);
		}
		// The count is still two, so a resent point read under a shifted zone adds no second row.
		assertEquals(2, DatabaseUtils.queryNumEntries(DataBaseHelper.getDataHelperInstance(app).getReadableDatabase(), "sleep"));
	}

	@Test
	public void theOpenSportAndSleepScreensShowWhatASyncStores() {
		Calendar today = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		// Both screens are open before the sync, so the check is that they refresh while shown,
		// not when reopened.
		View sport = Robolectric.buildActivity(SportActivity.class).setup().get().getWindow().getDecorView();
		View sleep = Robolectric.buildActivity(SleepActivity.class).setup().get().getWindow().getDecorView();
		idle();
		watch.answer(5, 6, packet(5, 7), record(5, 2, today, 8, sport(40, 0, 1500, 60000, 1050)),
				record(5, 5, yesterday, 4, sleep(1320, 1)), record(5, 5, today, 4, sleep(420, 0)), packet(5, 8));
		connect();
		// The test expects 1050 distance to show as 1.05 and 60000 calories as 60.00, one
		// thousandth of each. 22:00 yesterday to 07:00 today shows as 09 hours.
		assertEquals("1500", ((TextView) sport.findViewById(R.id.steps)).getText().toString());
		assertEquals("1.05", ((TextView) sport.findViewById(R.id.distance)).getText().toString());
		assertEquals("60.00", ((TextView) sport.findViewById(R.id.calories)).getText().toString());
		assertEquals("09", ((TextView) sleep.findViewById(R.id.sleep_h)).getText().toString());
	}

	@Test
	public void resendsAPacketWithoutItsAckThreeTimes() throws Exception {
		connect();
		watch.answering = false;
		// Ask 50 writes a 2/8 packet that nothing answers, so it is left waiting for its ACK.
		ask(50);
		watch.send(CmdManager.getSendACK(packet(2, 8))); // another packet's ACK
		idle();
		// The thread is read from the service's field so the test can see when it sleeps and
		// interrupt it.
		Thread resender = ReflectionHelpers.getField(service.get(), "resendThread");
		BooleanSupplier sleeping = () -> resender.getState() == Thread.State.TIMED_WAITING && Arrays.stream(resender
				.getStackTrace()).noneMatch(f -> f.getMethodName().equals("writeRXCharacteristic")); // in its 5 s sleep
		// Each turn ends one 5 s wait. Writes go to 2, 3 and then 4 (the first send plus three
		// resends), and the fifth turn expects 4 again, showing no further resend.
		for (int sent = 2; sent <= 5; sent++) {
			int expected = Math.min(sent, 4);
			waitFor(sleeping);
			resender.interrupt(); // the 5 s are up
			waitFor(() -> watch.written(2, 8).size() == expected);
		}
		// A null resend_bytes shows the service has dropped the packet after the third resend.
		waitFor(() -> ReflectionHelpers.getField(service.get(), "resend_bytes") == null); // given up
		assertEquals(4, watch.written(2, 8).size());
		waitFor(sleeping); // and still there for the next packet
		// After giving up, the same thread must still resend: one interrupt gives the new 2/10
		// packet its second write.
		ask(53);
		resender.interrupt();
		waitFor(() -> watch.written(2, 10).size() == 2);
	}

	@Test
	public void unbondsOnAsk() {
		connect();
		long asked = System.nanoTime();
		ask(16);
		assertTrue(System.nanoTime() - asked < 2_000_000_000L); // the main thread does not wait for the watch
		waitFor(() -> !app.getBonded());
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		// The unbond command is 3/5 with an empty value.
		assertEquals(0, value(watch.written(3, 5).get(0)).length);
		assertFalse(app.getBonded());
		assertEquals("", app.getBondedDeviceAddress());
		broadcast("UnBondingActionResult");
	}

	@Test
	public void framesPacketsAndAcksOnlyThoseWhoseCrcHolds() {
		// The CRC covers the payload from offset 8 on and is written big-endian into bytes 4 and
		// 5; "123456789" is the usual CRC check input.
		byte[] check = new byte[8 + 9];
		System.arraycopy("123456789".getBytes(), 0, check, 8, 9);
		CmdManager.cmdCRC(check); // CRC-16/CCITT of the payload
		assertEquals(0x29b1, (check[4] & 0xff) << 8 | check[5] & 0xff);
		// The serial set here appears as bytes 6 and 7 of the next packet, 01 ff.
		CmdManager.serialNum = 0x1ff;
		byte[] p = packet(2, 16, 1, 2, 3);
		// Frame start: 0xab, a flags byte of 0, then a length of 8, the 5 header bytes plus the 3
		// value bytes.
		assertArrayEquals(new byte[] { (byte) 0xab, 0, 0, 8 }, Arrays.copyOf(p, 4));
		// After the serial come the command 2, a 0, the key 16, a 0, the value length 3, and then
		// the value 1, 2, 3.
		assertArrayEquals(new byte[] { 1, (byte) 0xff, 2, 0, 16, 0, 3, 1, 2, 3 }, Arrays.copyOfRange(p, 6, 16));
		// An ACK is an 8-byte frame with flags 0x10, zero length and CRC, and the serial of the
		// packet it answers.
		assertArrayEquals(new byte[] { (byte) 0xab, 0x10, 0, 0, 0, 0, 1, (byte) 0xff }, CmdManager.getSendACK(p));

		connect();
		int acked = watch.acks.size();
		byte[] bad = packet(2, 9, 55);
		// Adding one to the CRC's low byte makes the first packet fail its check. Only the second
		// packet is acked, and only its battery value 66 is broadcast, never 55.
		bad[5]++;
		watch.send(bad, packet(2, 9, 66));
		idle();
		assertEquals(acked + 1, watch.acks.size());
		assertEquals(66, broadcast("BatteryActionResult").getIntExtra("BatteryReslut", -1));
	}

	@Test
	public void callAlertAndTheWatchKeySilencingTheRinger() {
		app.editCallNotic(true);
		connect();
		AudioManager audio = app.getSystemService(AudioManager.class);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// With call alerts on, one ringing call must write exactly one 4/1 alert.
		phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals(1, watch.written(4, 1).size());
		// The watch key 7/1 with value 1 silences the ringer, and the call going idle brings
		// normal mode back.
		watch.send(packet(7, 1, 1));
		idle();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		phone(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void watchKeyReachesTheScreenInFront() {
		FrontScreen screen = Robolectric.buildActivity(FrontScreen.class).setup().get();
		connect();
		watch.send(packet(7, 1, 2));
		idle();
		// Key 7/1 with value 2 reaches the front activity as message 5, carrying the key byte as
		// contral_key.
		assertEquals(2, screen.last(5).getData().getByte("contral_key"));
	}

	@Test
	public void messageAlertAndTheLocalRelay() {
		connect();
		// The connecting broadcast must carry true once the link is up.
		assertTrue(broadcast("BleConnecting").getBooleanExtra("ble_conneted", false));
		ask(33);
		assertEquals(1, watch.written(4, 4).size());
		// The local relay for keys 32 and 33 writes one 4/32 and one 4/33 packet respectively.
		for (int pair = 32; pair <= 33; pair++) {
			app.sendBroadcast(new Intent("InteractActionString").putExtra("pair_key", pair));
			idle();
			assertEquals(1, watch.written(4, pair).size());
		}
	}

	@Test
	public void servesTheOtherAskActions() {
		FrontScreen screen = Robolectric.buildActivity(FrontScreen.class).setup().get();
		// An alarm packs 40 bits: year 6 bits from bit 34, month 4, day 5, hour 5, minute 6, id 3
		// at bit 11, and the repeat mask in the low bits. This one reads back as 25-12-31 21:45 #1
		// with repeat 127.
		long late = 25L << 34 | 12L << 30 | 31L << 25 | 21L << 20 | 45L << 14 | 1L << 11 | 0x7f;
		long early = 26L << 34 | 1L << 30 | 2L << 25 | 7L << 20 | 5L << 14 | 2L << 11 | 0x01;
		// The 2/3 alarm request is answered by a 2/4 packet holding both 5-byte alarms, the
		// battery ask 2/8 by 77, the version ask 2/10 by 1, 7, 2, and 1/1 by 1/2 value 0.
		watch.answer(2, 3, CmdManager.GetCmdBytes((byte) 2, (byte) 4,
				ByteBuffer.allocate(10).put(bits(late, 5)).put(bits(early, 5)).array()))
				.answer(2, 8, packet(2, 9, 77))
				.answer(2, 10, packet(2, 11, 1, 7, 2))
				.answer(1, 1, packet(1, 2, 0));
		connect();
		// The alarm bytes the phone sends must reach the watch unchanged, so the expected value is
		// just this packet's own value.
		byte[] clocks = packet(2, 2, 0x65, 0x7e, 0x5b, 0x48, 0x7f);
		LongSitEntity sit = new LongSitEntity();
		sit.setDays(new int[] { 1, 0, 1, 0, 0, 0, 1, 0 });
		sit.setStart((byte) 9);
		sit.setEnd((byte) 18);
		sit.setSit((byte) 60);
		sit.setSteps(300);
		sit.setReapte((byte) 0x45);
		UserEntity user = new UserEntity();
		user.setSex(1);
		user.setAge(30);
		user.setHight(175);
		user.setWeight(70);
		// Each row holds the ask intent, the command and key it must write, and the expected
		// value. For the user: sex 1, age 30, height 175×2 = 350 and weight 70×2 = 140, packed
		// into 27 bits from the top, give 0x9eaf1180. For long sit, 0x01 0x2c is 300 steps.
		Object[][] asks = {
				{ asking(19).putExtra("clock_btyes", clocks), 2, 2, value(clocks) },
				{ asking(20), 2, 3, new byte[0] },
				{ asking(35), 2, 32, new byte[] { 2 } },
				{ asking(36), 2, 32, new byte[] { 0 } },
				{ asking(37).putExtra("long_sit", sit), 2, 33, new byte[] { 0x45, 0, 1, 0x2c, 60, 9, 18, 0x45 } },
				// sex 1 bit, age 7, height x2 9, weight x2 10
				{ asking(38).putExtra("user", user), 2, 16, new byte[] { (byte) 0x9e, (byte) 0xaf, 0x11, (byte) 0x80 } },
				{ asking(39).putExtra("steps", 9000), 2, 5, CmdKeyValue.intToBytes2(9000) },
				{ asking(50), 2, 8, new byte[0] },
				{ asking(53), 2, 10, new byte[0] },
				{ asking(49), 1, 1, new byte[0] } };
		// Only the newest write for each command and key is compared, because earlier tests in the
		// loop may already have sent the same command and key.
		for (Object[] ask : asks) {
			app.sendBroadcast((Intent) ask[0]);
			idle();
			List<byte[]> sent = watch.written((int) ask[1], (int) ask[2]);
			assertArrayEquals(ask[1] + "/" + ask[2], (byte[]) ask[3], value(sent.get(sent.size() - 1)));
		}
		List<String> alarms = new ArrayList<>();
		for (Object o : (List<?>) broadcast("ClockListActionString").getSerializableExtra("ClockListResult")) {
			TimeField t = (TimeField) o;
			alarms.add(t.year + "-" + t.month + "-" + t.day + " " + t.hour + ":" + t.mintue + " #" + t.id + " " + t.repeat);
		}
		assertEquals(Arrays.asList("25-12-31 21:45 #1 127", "26-1-2 7:5 #2 1"), alarms);
		// The 77 battery answer reaches the front activity as message 7; the 1.7.2 version and the
		// OTA flag in message 8 come from the 2/11 and 1/2 answers.
		assertEquals(77, screen.last(7).getData().getInt("battery_key"));
		assertEquals("1.7.2", app.getBondedDeviceVersion());
		broadcast("FrimWareVersionResult");
		assertEquals(Boolean.TRUE, screen.last(8).getData().getSerializable("ota_key"));
	}

	/** A bonded watch: the service's reconnect thread finds it, and login 3/3 is answered 3/4 ok. */
	void connect() {
		app.editBonded(true);
		app.editBondedDeviceAddress(ADDRESS);
		// The login answer is set before the service is built, since its reconnect thread can log
		// in as soon as it starts.
		watch.answer(3, 3, packet(3, 4, 0));
		service = Robolectric.buildService(BlueToothService.class).create().startCommand(0, 0);
		waitFor(() -> app.isConnected);
		idle();
		// Exactly one login write means the reconnect thread did not retry once it was connected.
		assertEquals(1, watch.written(3, 3).size());
	}

	void ask(int key) {
		app.sendBroadcast(asking(key));
		idle();
	}

	static Intent asking(int key) {
		return new Intent("AskAction").putExtra("action_key", key);
	}

	/** The phone's part in a call: the call state, and its PHONE_STATE broadcast. */
	void phone(int state, String extra) {
		// The shadow's call state is set first, so a receiver reading TelephonyManager during the
		// broadcast sees the same state as the intent.
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, "5550100");
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, extra).putExtra("incoming_number", "5550100"));
		idle();
	}

	Intent broadcast(String action) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Scanning from the end returns the newest broadcast with that action, so older ones from
		// earlier steps do not count.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		throw new AssertionError("no " + action + " broadcast");
	}

	TreeSet<String> sleepRows() {
		TreeSet<String> rows = new TreeSet<>();
		// Rows come back as "date minute type" strings in a sorted set, so the comparisons ignore
		// row order and duplicate rows.
		try (Cursor c = DataBaseHelper.getDataHelperInstance(app).getReadableDatabase()
				.rawQuery("select sleep_date, action_time, sleep_type from sleep", null)) {
			while (c.moveToNext()) {
				rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
			}
		}
		return rows;
	}

	static byte[] packet(int cmd, int key, int... value) {
		// Each int is cut to its low byte, so callers can pass 0xff-style values without casts.
		byte[] bytes = new byte[value.length];
		for (int i = 0; i < value.length; i++) {
			bytes[i] = (byte) value[i];
		}
		return CmdManager.GetCmdBytes((byte) cmd, (byte) key, bytes);
	}

	static byte[] value(byte[] packet) {
		// The value starts at offset 13, after the 8-byte frame header and 5 bytes of command, key
		// and value length.
		return Arrays.copyOfRange(packet, 13, packet.length);
	}

	/** Day header (year 6 bits, month 4, day 5), count and records of size bytes, as the watch sends them. */
	static byte[] record(int cmd, int key, Calendar day, int size, long... records) {
		// For 7 March 2025: 25 << 9 = 12800, 3 << 5 = 96, plus 7, which gives 12903.
		int date = (day.get(Calendar.YEAR) - 2000) << 9 | (day.get(Calendar.MONTH) + 1) << 5 | day.get(Calendar.DATE);
		ByteBuffer value = ByteBuffer.allocate(4 + size * records.length).putShort((short) date)
				.putShort((short) records.length);
		for (long record : records) {
			value.put(bits(record, size));
		}
		return CmdManager.GetCmdBytes((byte) cmd, (byte) key, value.array());
	}

	/** The low size bytes of a bit field, most significant first. */
	static byte[] bits(long fields, int size) {
		// For example 0x0102030405060708 with size 3 gives 06 07 08.
		return Arrays.copyOfRange(ByteBuffer.allocate(8).putLong(fields).array(), 8 - size, 8);
	}

	/** Sport record: offset (quarter hours) 11 bits, mode 2, steps 12, time 4, calories 19, distance 16. */
	static long sport(int offset, int mode, int steps, int calorie, int distance) {
		// The fields fill all 64 bits, from bit 53 down to bit 0; the time field is always 15.
		// Steps must stay under 4096 and calories under 2^19, or they spill into the next field.
		return (long) offset << 53 | (long) mode << 51 | (long) steps << 39 | 15L << 35 | (long) calorie << 16 | distance;
	}

	/** Sleep record: minute of the day 16 bits, 12 unused, status 4. */
	static long sleep(int minute, int status) {
		// With size 4, minute 420 and status 1 encode as 01 a4 00 01.
		return (long) minute << 16 | status;
	}

	static void idle() {
		// Runs the main-looper messages already due without moving the fake clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, 100 ms of fake time at a go, until the service's threads got there. */
	static void waitFor(BooleanSupplier done) {
		// At most 500 rounds, which is 50 s of fake time and at least 5 s real; the 10 ms real
		// sleep lets the service's threads run between rounds.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(done.getAsBoolean());
	}

	/** The screen in front: a BaseActivity that keeps the messages its handleMessage is handed. */
	public static class FrontScreen extends BaseActivity {
		final List<Message> messages = new ArrayList<>();

		@Override
		public boolean handleMessage(Message msg) {
			// A copy is kept, because the looper recycles the message once it is handled.
			messages.add(Message.obtain(msg));
			return super.handleMessage(msg);
		}

		Message last(int what) {
			for (int i = messages.size() - 1; i >= 0; i--) {
				if (messages.get(i).what == what) {
					return messages.get(i);
				}
			}
			throw new AssertionError("no message " + what);
		}
	}

	/**
	 * The phone's clock for the service's threads: on a phone SystemClock.sleep holds a background
	 * thread for the time asked, where Robolectric's only moves its fake clock on (the reconnect
	 * loop would spin). Background threads sleep for real here, and an interrupt ends the sleep so
	 * that the threads of a destroyed service end with the test; the main thread keeps the fake
	 * clock.
	 */
	@Implements(value = SystemClock.class, isInAndroidSdk = false)
	public static class PhoneSleep extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long millis) {
			if (Looper.getMainLooper().isCurrentThread()) {
				ShadowPausedSystemClock.sleep(millis);
				return;
			}
			try {
				// Catching the interrupt clears the thread's flag, so each interrupt ends just one
				// sleep; the resend test relies on this for each 5 s wait it cuts short.
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				// the sleep ends
			}
		}
	}
}
