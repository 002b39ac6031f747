/*
 * Drives DfuManager's firmware upload against BootloaderStandIn, which answers through
 * Robolectric's Bluetooth shadows and posts its replies to the main looper, so each test idles
 * that looper to let the exchange run. The Recorder receives DfuManager's callbacks and keeps what
 * the assertions read. Three tests call DfuManager directly: a full upload, a refused validation,
 * and an upload with no image file. Two go through SettingActivity, whose update button checks the
 * bonded version; the OTA reply is handed in through handleMessage, and the screen then scans for
 * the bootloader, which the test feeds to every LE scan callback running.
 */
package com.syvitra.dfu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.alravia.watch.R;
import com.syvitra.Host;
import com.syvitra.LouisApplication;
import com.syvitra.activity.SettingActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The firmware upload of DfuManager against a stand-in of the watch's bootloader. */
@RunWith(RobolectricTestRunner.class)
public class DfuManagerTest {

	private Context context;
	private DfuManager dfu;
	private final Recorder recorder = new Recorder();

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// The adapter is switched on before DfuManager is fetched, so the connect and scan calls
		// the tests make run against an enabled adapter.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		dfu = DfuManager.getDFUManager(context);
		dfu.setGattCallbacks(recorder);
		// JUnit builds a new test object, and so a new Recorder, for every test, and resetStatus
		// runs before that test's own calls.
		dfu.resetStatus();
	}

	@Test
	public void uploadsTheWholeImageToTheBootloader() throws IOException {
		byte[] expected = readRaw();
		BootloaderStandIn watch = new BootloaderStandIn("C0:11:22:33:44:56");
		// With type "HEAD" the image is the raw resource head_170, as the size check against
		// readRaw shows.
		dfu.checkwatchType(context, "HEAD");
		assertEquals(expected.length, dfu.getFileSize());

		dfu.connect(context, watch.device);
		// Idling runs the connection, the bootloader's posted answers and the writes each answer
		// triggers until the queue is empty.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(watch.notifying);
		assertEquals(expected.length, watch.expectedSize());
		assertArrayEquals(expected, watch.received());
		assertTrue(watch.validated && watch.activated);
		assertTrue(recorder.started && recorder.completed);
		assertEquals(-1, recorder.error);
		assertEquals(Long.valueOf(expected.length), recorder.progress.get(recorder.progress.size() - 1));
		// A 450-byte image gives 449 / 200 + 1 = 3 reports, at 200, 400 and 450; a 400-byte image
		// gives 2, since the end report is the 400 one.
		assertEquals((expected.length - 1) / 200 + 1, recorder.progress.size()); // every 10 packets, and the end
		// After success the app's GATT connection to the bootloader is closed.
		assertFalse(shadowOf(shadowOf(watch.device).getBluetoothGatts().get(0)).isConnected());

		// deletFile resets the size to 0 and leaves no cache file whose name starts with dfu_.
		dfu.deletFile();
		assertEquals(0, dfu.getFileSize());
		assertEquals(0, context.getCacheDir().listFiles((d, n) -> n.startsWith("dfu_")).length);
	}

	@Test
	public void anErrorStatusFromTheBootloaderGivesError2() {
		BootloaderStandIn watch = new BootloaderStandIn("C0:11:22:33:44:58");
		// The status replaces the success that VALIDATE would otherwise get once the whole image
		// has arrived.
		watch.failOn(DfuManager.OP_VALIDATE, 5); // CRC error
		dfu.checkwatchType(context, "HEAD");

		dfu.connect(context, watch.device);
		shadowOf(Looper.getMainLooper()).idle();

		// The bootloader's answer fails, so no completion is reported; activated stays false, so
		// ACTIVATE_AND_RESET was never written.
		assertEquals(2, recorder.error);
		assertFalse(recorder.completed);
		assertFalse(watch.activated);
		assertFalse(shadowOf(shadowOf(watch.device).getBluetoothGatts().get(0)).isConnected());
	}

	@Test
	public void aMissingImageGivesError1() {
		BootloaderStandIn watch = new BootloaderStandIn("C0:11:22:33:44:5A");
		dfu.checkwatchType(context, "HEAD");
		dfu.deletFile();

		// No idle is needed: the error arrives within connect, and the empty GATT list shows that
		// no connection was opened.
		dfu.connect(context, watch.device);

		assertEquals(1, recorder.error);
		assertTrue(shadowOf(watch.device).getBluetoothGatts().isEmpty());
	}

	@Test
	public void settingScreenUploadsAfterTheWatchEntersOtaMode() throws IOException {
		LouisApplication app = (LouisApplication) Host.prepare();
		app.editBonded(true);
		app.editBondedDeviceAddress("C0:11:22:33:44:FF");
		app.editWatchType("HEAD");
		app.isConnected = true;
		// 1.10.0 is newer than 1.7.0, so the click shows the not-needed toast and opens no dialog.
		app.editBondedDeviceVersion("1.10.0"); // newer than 1.7.0
		// The bootloader is looked for at the bonded address plus one, with the carry, so ...44:FF
		// becomes ...45:00.
		BootloaderStandIn watch = new BootloaderStandIn("C0:11:22:33:45:00"); // address + 1
		SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		screen.findViewById(R.id.device_update).performClick();
		assertEquals(screen.getString(R.string.upgrade_not_needupgrade), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		// An older version makes the same click open the upgrade dialog.
		app.editBondedDeviceVersion("1.6.9");
		screen.findViewById(R.id.device_update).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		otaAccepted(screen);
		// The callbacks are copied first, because a callback that stops the scan would otherwise
		// change the list being walked.
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(
				shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()))
			scan.onLeScan(watch.device, -60, new byte[0]);
		shadowOf(Looper.getMainLooper()).idle();

		assertArrayEquals(readRaw(), watch.received());
		assertTrue(watch.activated);
		// Success shows the complete toast and an alert titled upgrade__outapp_title, and the
		// image file is gone, as getFileSize 0 shows.
		assertEquals(screen.getString(R.string.upgrade__complete_upgrade), ShadowToast.getTextOfLatestToast());
		assertEquals(screen.getString(R.string.upgrade__outapp_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(0, DfuManager.getDFUManager(screen).getFileSize());
	}

	@Test
	public void aSecondUpgradeThatFindsNoBootloaderTimesOutAndStopsTheScan() {
		LouisApplication app = (LouisApplication) Host.prepare();
		app.editBonded(true);
		app.editBondedDeviceAddress("C0:11:22:33:44:FD");
		app.editWatchType("HEAD");
		BootloaderStandIn watch = new BootloaderStandIn("C0:11:22:33:44:FD");
		watch.failOn(DfuManager.OP_VALIDATE, 5); // the whole image sent, then refused
		SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		otaAccepted(screen);
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(
				shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()))
			scan.onLeScan(watch.device, -60, new byte[0]);
		shadowOf(Looper.getMainLooper()).idle();
		// The first upgrade sends the whole image, has VALIDATE refused and ends with the
		// write-error toast.
		assertEquals(screen.getString(R.string.upgrade__write_error), ShadowToast.getTextOfLatestToast());

		// The scan starts again; five minutes of looper time let its timeout fire, which shows the
		// failed toast and removes the scan callback.
		otaAccepted(screen); // the watch never shows up this time
		assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertEquals(screen.getString(R.string.upgrade__failed_msg), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
	}

	/** The service's answer to the OTA reply 1/2 ok, and the second the screen waits before it scans. */
	private static void otaAccepted(SettingActivity screen) {
		Message msg = Message.obtain();
		msg.what = 8;
		Bundle data = new Bundle();
		data.putBoolean("ota_key", true);
		// The bundle names ...44:FF whichever address the test bonded.
		data.putParcelable("toothDevice", BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:FF"));
		msg.setData(data);
		screen.handleMessage(msg);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private byte[] readRaw() throws IOException {
		try (InputStream in = context.getResources().openRawResource(R.raw.head_170)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// Reads 1 KB at a time until read returns 0 or -1 at the end of the stream.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toByteArray();
		}
	}

	/** The screen's side: what DfuManager reported. */
	static class Recorder implements DfuManagerCallbacks {
		boolean started, completed;
		/**
		 * -1 means onError never ran, which is what the success test asserts.
		 */
		int error = -1;
		/**
		 * One entry per onFileTranfering call, each holding the number of bytes sent so far.
		 */
		final List<Long> progress = new ArrayList<>();

		@Override
		public void onFileTransferStarted() {
			started = true;
		}

		@Override
		public void onFileTranfering(long sizeTransfered) {
			progress.add(sizeTransfered);
		}

		@Override
		public void onFileTransferCompleted() {
			completed = true;
		}

		@Override
		public void onError(int error) {
			this.error = error;
		}
	}
}
