package com.syvitra.dfu;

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
import java.util.Arrays;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Test stand-in of the watch's Nordic legacy DFU bootloader. The watch is a device and is not
 * rebuilt; this plain stand-in plays its side of the link through Robolectric's Bluetooth shadows:
 * it offers the DFU service at its address, sees every write the app makes (it wraps the app's
 * GATT callback, which the shadow calls after each write), answers the control point as the
 * procedure does, and keeps the image bytes it receives. Its answers are posted to the main
 * looper, as a radio would deliver them later: the test runs them by idling the looper.
 */
public class BootloaderStandIn {

	public final BluetoothDevice device;
	private final BluetoothGattService service;
	private final BluetoothGattCharacteristic controlPoint, packet;
	private final Handler radio = new Handler(Looper.getMainLooper());
	private final ByteArrayOutputStream image = new ByteArrayOutputStream();
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private int failOpcode = -1, failStatus;
	private boolean started, receiving;
	private int expectedSize = -1, prnInterval, sinceReceipt;
	/** Set by the CCCD write, VALIDATE with every byte received, and ACTIVATE_AND_RESET. */
	public boolean notifying, validated, activated;

	public BootloaderStandIn(String address) {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		service = new BluetoothGattService(DfuManager.DFU_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		controlPoint = new BluetoothGattCharacteristic(DfuManager.DFU_CONTROL_POINT,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		controlPoint.addDescriptor(new BluetoothGattDescriptor(DfuManager.CCCD,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		packet = new BluetoothGattCharacteristic(DfuManager.DFU_PACKET,
				BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		service.addCharacteristic(controlPoint);
		service.addCharacteristic(packet);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
	}

	/** Answers the request with this opcode by the given status instead of success (0x01). */
	public void failOn(int opcode, int status) {
		failOpcode = opcode;
		failStatus = status;
	}

	/** Image bytes received so far. */
	public byte[] received() {
		return image.toByteArray();
	}

	/** Application size the app announced after START_DFU, -1 before. */
	public int expectedSize() {
		return expectedSize;
	}

	private void accept(BluetoothGatt g) {
		gatt = g;
		ShadowBluetoothGatt sg = shadowOf(g);
		app = sg.getGattCallback();
		sg.addDiscoverableService(service);
		sg.allowCharacteristicNotification(controlPoint);
		sg.setGattCallback(new Link());
		radio.post(() -> sg.notifyConnection(device.getAddress()));
	}

	private void onWrite(BluetoothGattCharacteristic c, byte[] v) {
		if (c == controlPoint) {
			switch (v[0]) {
			case DfuManager.OP_START_DFU:
				started = v.length == 2 && v[1] == DfuManager.IMAGE_APPLICATION;
				break;
			case DfuManager.OP_PRN_REQUEST:
				prnInterval = (v[1] & 0xFF) | (v[2] & 0xFF) << 8;
				break;
			case DfuManager.OP_RECEIVE_IMAGE:
				receiving = expectedSize > 0;
				break;
			case DfuManager.OP_VALIDATE:
				validated = image.size() == expectedSize;
				respond(DfuManager.OP_VALIDATE, validated ? 1 : 5);
				break;
			case DfuManager.OP_ACTIVATE_AND_RESET:
				activated = validated;
				break;
			}
		} else if (started && expectedSize < 0 && v.length == 12) {
			expectedSize = uint32(v, 8);
			respond(DfuManager.OP_START_DFU, uint32(v, 0) == 0 && uint32(v, 4) == 0 ? 1 : 3);
		} else if (receiving) {
			image.write(v, 0, v.length);
			if (image.size() >= expectedSize) {
				receiving = false;
				respond(DfuManager.OP_RECEIVE_IMAGE, image.size() == expectedSize ? 1 : 4);
			} else if (prnInterval > 0 && ++sinceReceipt == prnInterval) {
				sinceReceipt = 0;
				int n = image.size();
				notifyApp(new byte[] { DfuManager.OP_PRN, (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24) });
			}
		}
	}

	private void respond(int opcode, int status) {
		if (opcode == failOpcode)
			status = failStatus;
		notifyApp(new byte[] { DfuManager.OP_RESPONSE, (byte) opcode, (byte) status });
	}

	private void notifyApp(byte[] value) {
		radio.post(() -> {
			if (notifying) {
				controlPoint.setValue(value);
				app.onCharacteristicChanged(gatt, controlPoint);
			}
		});
	}

	private static int uint32(byte[] b, int at) {
		return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
	}

	/** The app's callback with the bootloader listening in on the writes. */
	private class Link extends BluetoothGattCallback {

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			app.onDescriptorWrite(g, d, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			onWrite(c, c.getValue().clone());
			app.onCharacteristicWrite(g, c, status);
		}
	}
}
