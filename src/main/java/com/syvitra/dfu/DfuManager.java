package com.syvitra.dfu;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.alravia.watch.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Uploads a firmware image to a watch waiting in its bootloader, with the Nordic legacy DFU
 * procedure: START_DFU and the image sizes, packet receipt notifications every
 * {@link #PRN_INTERVAL} packets, RECEIVE_FIRMWARE_IMAGE, the image in packets of 20 bytes,
 * VALIDATE, ACTIVATE_AND_RESET. One manager serves the app; results go to its
 * {@link DfuManagerCallbacks}.
 */
public class DfuManager {

	/** onError code: the image is missing or unreadable. */
	public static final int ERROR_FILE = 1;
	/** onError code: a write failed or the bootloader answered an error status. */
	public static final int ERROR_WRITE = 2;

	static final UUID DFU_SERVICE = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
	static final UUID DFU_CONTROL_POINT = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
	static final UUID DFU_PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
	static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	static final byte OP_START_DFU = 0x01;
	static final byte OP_RECEIVE_IMAGE = 0x03;
	static final byte OP_VALIDATE = 0x04;
	static final byte OP_ACTIVATE_AND_RESET = 0x05;
	static final byte OP_PRN_REQUEST = 0x08;
	static final byte OP_RESPONSE = 0x10;
	static final byte OP_PRN = 0x11;
	static final byte IMAGE_APPLICATION = 0x04;
	static final byte STATUS_SUCCESS = 0x01;

	/** Packets sent between two packet receipt notifications. */
	static final int PRN_INTERVAL = 10;
	private static final int PACKET_SIZE = 20;

	/** States: each waits for the event named. */
	private static final int IDLE = 0;
	private static final int CONNECTING = 1; // connection, then services
	private static final int ENABLING = 2; // CCCD written
	private static final int STARTING = 3; // START_DFU written, sizes sent, response 0x01
	private static final int PRN_SETTING = 4; // PACKET_RECEIPT_NOTIF_REQ written
	private static final int RECEIVE_ASKING = 5; // RECEIVE_FIRMWARE_IMAGE written
	private static final int UPLOADING = 6; // packets and receipts, then response 0x03
	private static final int VALIDATING = 7; // response 0x04
	private static final int ACTIVATING = 8; // ACTIVATE_AND_RESET written or link dropped

	private static DfuManager instance;

	private DfuManagerCallbacks callbacks;
	private File file;
	private byte[] image;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic controlPoint, packet;
	private volatile int state = IDLE;
	private int offset;
	private int packetsSinceReceipt;
	private boolean packetInFlight;

	private DfuManager() {
	}

	/**
	 * The app's one manager. The context is not kept: the calls that need one take it.
	 */
	public static synchronized DfuManager getDFUManager(Context context) {
		if (instance == null)
			instance = new DfuManager();
		return instance;
	}

	public void setGattCallbacks(DfuManagerCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	/**
	 * Drops a link left from an earlier upload and clears the transfer counters.
	 */
	public void resetStatus() {
		disconnect();
		image = null;
		offset = 0;
		packetsSinceReceipt = 0;
		packetInFlight = false;
	}

	/**
	 * Copies the image for the watch type to the cache folder. Every watch type ("HEAD") takes
	 * R.raw.head_170; without a type, or when the copy fails, no file is kept and connect reports
	 * error 1.
	 */
	public void checkwatchType(Context context, String watchType) {
		deletFile();
		if (TextUtils.isEmpty(watchType))
			return;
		File out = new File(context.getCacheDir(), "dfu_" + watchType + ".bin");
		try (InputStream in = context.getResources().openRawResource(R.raw.head_170);
				OutputStream os = new FileOutputStream(out)) {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				os.write(buf, 0, n);
			file = out;
		} catch (IOException | Resources.NotFoundException e) {
			out.delete();
		}
	}

	/** Size in bytes of the copied image, 0 without one. */
	public long getFileSize() {
		File f = file;
		return f == null ? 0 : f.length();
	}

	/** Removes the copied image. */
	public void deletFile() {
		if (file != null) {
			file.delete();
			file = null;
		}
	}

	/**
	 * Reads the copied image and connects to the bootloader; the upload then runs from the GATT
	 * callbacks. A missing or unreadable image gives error 1 at once.
	 */
	public void connect(Context context, BluetoothDevice device) {
		image = readImage();
		if (image == null) {
			report(ERROR_FILE);
			return;
		}
		offset = 0;
		packetsSinceReceipt = 0;
		packetInFlight = false;
		state = CONNECTING;
		gatt = device.connectGatt(context, false, gattCallback);
		if (gatt == null)
			fail(ERROR_WRITE);
	}

	/** Ends the upload, if any, and closes the link without reporting. */
	public void disconnect() {
		state = IDLE;
		BluetoothGatt g = gatt;
		gatt = null;
		if (g != null) {
			g.disconnect();
			g.close();
		}
	}

	private byte[] readImage() {
		File f = file;
		if (f == null || !f.isFile() || f.length() == 0)
			return null;
		byte[] data = new byte[(int) f.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
			in.readFully(data);
			return data;
		} catch (IOException e) {
			return null;
		}
	}

	private void write(BluetoothGattCharacteristic c, byte[] value) {
		BluetoothGatt g = gatt;
		c.setValue(value);
		if (g == null || !g.writeCharacteristic(c))
			fail(ERROR_WRITE);
	}

	/** Sends the next packet unless one is in flight, a receipt is due or the image is sent. */
	private void sendNextPacket() {
		if (packetInFlight || packetsSinceReceipt >= PRN_INTERVAL || offset >= image.length)
			return;
		int end = Math.min(offset + PACKET_SIZE, image.length);
		byte[] chunk = Arrays.copyOfRange(image, offset, end);
		offset = end;
		packetsSinceReceipt++;
		packetInFlight = true;
		write(packet, chunk);
	}

	private void fail(int error) {
		disconnect();
		report(error);
	}

	private void report(int error) {
		if (callbacks != null)
			callbacks.onError(error);
	}

	private void complete() {
		disconnect();
		if (callbacks != null)
			callbacks.onFileTransferCompleted();
	}

	private static byte[] sizes(int applicationSize) {
		byte[] b = new byte[12]; // softdevice 0, bootloader 0, application: uint32 LE each
		for (int i = 0; i < 4; i++)
			b[8 + i] = (byte) (applicationSize >> (8 * i));
		return b;
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (state == IDLE)
				return;
			if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
				if (state == CONNECTING && !g.discoverServices())
					fail(ERROR_WRITE);
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED && state == ACTIVATING) {
				complete(); // the bootloader resets into the new image
			} else {
				fail(ERROR_WRITE);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			if (state != CONNECTING)
				return;
			BluetoothGattService s = status == BluetoothGatt.GATT_SUCCESS ? g.getService(DFU_SERVICE) : null;
			controlPoint = s == null ? null : s.getCharacteristic(DFU_CONTROL_POINT);
			packet = s == null ? null : s.getCharacteristic(DFU_PACKET);
			BluetoothGattDescriptor cccd = controlPoint == null ? null : controlPoint.getDescriptor(CCCD);
			if (packet == null || cccd == null || !g.setCharacteristicNotification(controlPoint, true)) {
				fail(ERROR_WRITE);
				return;
			}
			packet.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			state = ENABLING;
			if (!g.writeDescriptor(cccd))
				fail(ERROR_WRITE);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			if (state != ENABLING)
				return;
			if (status != BluetoothGatt.GATT_SUCCESS) {
				fail(ERROR_WRITE);
				return;
			}
			state = STARTING;
			write(controlPoint, new byte[] { OP_START_DFU, IMAGE_APPLICATION });
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			if (state == ACTIVATING) {
				complete(); // a failed status here is the bootloader already resetting
				return;
			}
			if (state == IDLE)
				return;
			if (status != BluetoothGatt.GATT_SUCCESS) {
				fail(ERROR_WRITE);
				return;
			}
			if (c == packet) {
				packetInFlight = false;
				if (state == UPLOADING)
					sendNextPacket();
				return;
			}
			switch (state) {
			case STARTING:
				write(packet, sizes(image.length));
				break;
			case PRN_SETTING:
				state = RECEIVE_ASKING;
				write(controlPoint, new byte[] { OP_RECEIVE_IMAGE });
				break;
			case RECEIVE_ASKING:
				state = UPLOADING;
				if (callbacks != null)
					callbacks.onFileTransferStarted();
				sendNextPacket();
				break;
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
			byte[] v = c.getValue();
			if (c != controlPoint || v == null || v.length < 3 || state == IDLE)
				return;
			if (v[0] == OP_PRN && v.length >= 5 && state == UPLOADING) {
				long received = (v[1] & 0xFF) | (v[2] & 0xFF) << 8 | (v[3] & 0xFF) << 16
						| (long) (v[4] & 0xFF) << 24;
				packetsSinceReceipt = 0;
				if (callbacks != null)
					callbacks.onFileTranfering(received);
				sendNextPacket();
				return;
			}
			if (v[0] != OP_RESPONSE)
				return;
			if (v[2] != STATUS_SUCCESS) {
				fail(ERROR_WRITE);
				return;
			}
			if (v[1] == OP_START_DFU && state == STARTING) {
				state = PRN_SETTING;
				write(controlPoint, new byte[] { OP_PRN_REQUEST, (byte) PRN_INTERVAL, 0 });
			} else if (v[1] == OP_RECEIVE_IMAGE && state == UPLOADING) {
				if (callbacks != null)
					callbacks.onFileTranfering(image.length);
				state = VALIDATING;
				write(controlPoint, new byte[] { OP_VALIDATE });
			} else if (v[1] == OP_VALIDATE && state == VALIDATING) {
				state = ACTIVATING;
				write(controlPoint, new byte[] { OP_ACTIVATE_AND_RESET });
			}
		}
	};
}
