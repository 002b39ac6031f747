package com.syvitra.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the watch. The watch is a device and is not rebuilt; this plain stand-in plays its
 * side of the BLE link through Robolectric's Bluetooth shadows, in runs and tests. It appears in a
 * scan under the name the app looks for, offers the services the app reads (RX with the write and
 * notify characteristics, battery level, device versions), sees every chunk the app writes (it
 * wraps the app's GATT callback, which the shadow calls after each write) and puts the packets
 * together again. It ACKs each packet with CmdManager.getSendACK and answers with packets framed by
 * the app's own CmdManager, which the run or test gives it. What it sends goes as the watch sends
 * it: the 8-byte header as one notification, then the payload in chunks of at most 20 bytes, posted
 * to the main looper as a radio would deliver it later; the test runs it by idling the looper.
 * Like a phone's GATT stack it takes one read or descriptor request at a time: the answer comes
 * later through the looper, and a request made before it came is refused (no answer).
 */
public class WatchStandIn {

	public final BluetoothDevice device;
	/** Packets the app wrote, in order, ACKs left out. */
	public final List<byte[]> packets = new CopyOnWriteArrayList<>();
	/** ACKs the app returned. */
	public final List<byte[]> acks = new CopyOnWriteArrayList<>();
	/** False: the watch is out of reach for what the app writes (no ACK, no answer). */
	public volatile boolean answering = true;

	private final Handler radio = new Handler(Looper.getMainLooper());
	private final Map<Integer, List<byte[]>> answers = new HashMap<>();
	private final ByteArrayOutputStream partial = new ByteArrayOutputStream();
	private final int batteryLevel;
	private final String version;
	private int expected;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic rx;
	private boolean busy;

	public WatchStandIn(String address, int batteryLevel, String version) {
		this.batteryLevel = batteryLevel;
		this.version = version;
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(CmdKeyValue.NormalKey.manWatch);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
	}

	/** Answers each packet cmd/key the app writes, after its ACK, with these packets in order. */
	public WatchStandIn answer(int cmd, int key, byte[]... replies) {
		answers.computeIfAbsent(cmd << 8 | key, k -> new ArrayList<>()).addAll(Arrays.asList(replies));
		return this;
	}

	/** Sends packets of the watch's own, such as a key press. */
	public void send(byte[]... sent) {
		radio.post(() -> {
			for (byte[] packet : sent) {
				notifyApp(packet);
			}
		});
	}

	/** Shows itself to every LE scan running. */
	public void advertise() {
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(
				shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
			scan.onLeScan(device, -60, new byte[0]);
		}
	}

	public boolean connected() {
		return gatt != null && shadowOf(gatt).isConnected();
	}

	/** The packets cmd/key the app wrote. */
	public List<byte[]> written(int cmd, int key) {
		List<byte[]> found = new ArrayList<>();
		for (byte[] packet : packets) {
			if (packet[8] == cmd && packet[10] == key) {
				found.add(packet);
			}
		}
		return found;
	}

	private void accept(BluetoothGatt connection) {
		gatt = connection;
		ShadowBluetoothGatt shadow = shadowOf(connection);
		BluetoothGattService rxService = new BluetoothGattService(CmdKeyValue.Uuid.RX_SERVICE_UUID,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		rxService.addCharacteristic(new BluetoothGattCharacteristic(CmdKeyValue.Uuid.WX_CHAR_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		rx = new BluetoothGattCharacteristic(CmdKeyValue.Uuid.RX_CHAR_UUID,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		rx.addDescriptor(new BluetoothGattDescriptor(CmdKeyValue.Uuid.CCCD,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		rxService.addCharacteristic(rx);
		shadow.addDiscoverableService(rxService);
		BluetoothGattService battery = new BluetoothGattService(CmdKeyValue.Uuid.BATTERY_SERVICE,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		battery.addCharacteristic(readable(CmdKeyValue.Uuid.BATTERY_LEVEL_CHARACTERISTIC, new byte[] { (byte) batteryLevel }));
		shadow.addDiscoverableService(battery);
		BluetoothGattService info = new BluetoothGattService(CmdKeyValue.Uuid.DEVICE_SERVICE,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		info.addCharacteristic(readable(CmdKeyValue.Uuid.DEVICE_VERSION, version.getBytes(StandardCharsets.US_ASCII)));
		info.addCharacteristic(readable(CmdKeyValue.Uuid.HARDWARE_VERSION, version.getBytes(StandardCharsets.US_ASCII)));
		shadow.addDiscoverableService(info);
		shadow.allowCharacteristicNotification(rx);
		shadow.setGattCallback(new Tap(shadow.getGattCallback()));
		radio.post(() -> shadow.notifyConnection(device.getAddress()));
	}

	private static BluetoothGattCharacteristic readable(UUID uuid, byte[] value) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
				BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
		c.setValue(value);
		return c;
	}

	/** A chunk the app wrote: put together until the header's length is reached. */
	private synchronized void received(byte[] chunk) {
		if (partial.size() == 0) {
			expected = 8 + ((chunk[2] & 0xff) << 8 | (chunk[3] & 0xff));
		}
		partial.write(chunk, 0, chunk.length);
		if (partial.size() < expected) {
			return;
		}
		byte[] packet = partial.toByteArray();
		partial.reset();
		if ((packet[1] & 0xff) == 0x10) {
			acks.add(packet);
			return;
		}
		packets.add(packet);
		if (answering) {
			List<byte[]> replies = new ArrayList<>();
			replies.add(CmdManager.getSendACK(packet));
			replies.addAll(answers.getOrDefault(packet[8] << 8 | packet[10], new ArrayList<>()));
			send(replies.toArray(new byte[0][]));
		}
	}

	/** The answer to a GATT request, later; none while an earlier request waits for its answer. */
	private void answerRequest(Runnable answer) {
		if (busy) {
			return;
		}
		busy = true;
		radio.post(() -> {
			busy = false;
			answer.run();
		});
	}

	private void notifyApp(byte[] packet) {
		if (!connected()) {
			return;
		}
		BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
		rx.setValue(Arrays.copyOf(packet, 8));
		app.onCharacteristicChanged(gatt, rx);
		for (int from = 8; from < packet.length; from += 20) {
			rx.setValue(Arrays.copyOfRange(packet, from, Math.min(from + 20, packet.length)));
			app.onCharacteristicChanged(gatt, rx);
		}
	}

	/** The app's callback, with the stand-in reading each chunk before the app hears it went. */
	private class Tap extends BluetoothGattCallback {
		private final BluetoothGattCallback app;

		Tap(BluetoothGattCallback app) {
			this.app = app;
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			received(c.getValue().clone());
			app.onCharacteristicWrite(g, c, status);
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			answerRequest(() -> app.onCharacteristicRead(g, c, status));
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
			app.onCharacteristicChanged(g, c);
		}

		@Override
		public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			answerRequest(() -> app.onDescriptorRead(g, d, status));
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			answerRequest(() -> app.onDescriptorWrite(g, d, status));
		}
	}
}
