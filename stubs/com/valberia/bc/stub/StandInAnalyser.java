/*
 * Stand-in for the BC01 urine analyser, a Bluetooth device that cannot be had here. Built for the
 * tests and the example only, on Robolectric's Bluetooth shadows. It advertises over LE, serves
 * GATT (BLE) or the serial port (classic RFCOMM), and answers the SDK's record-reading exchange
 * from the records it is given.
 */
package com.valberia.bc.stub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;

import com.valberia.bc.code.manager.GattUuids;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInAnalyser {
	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final BluetoothDevice device;
	/** Records as bytes 2–34 of a record frame: time, seven packed bytes, quantitative values. */
	private final List<byte[]> records = new ArrayList<>();
	/** Every write the SDK made, as it arrived. */
	private final List<byte[]> writes = new CopyOnWriteArrayList<>();
	/** The radio: one thread that connects and answers, never inside the SDK's own call. */
	private final ExecutorService radio = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task, "stand-in analyser");
		thread.setDaemon(true);
		return thread;
	});
	private volatile boolean silent;
	private volatile int notificationSize = 20;
	private volatile boolean outOfOrderOnce;

	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic notifyCharacteristic;
	private OutputStream serialOut;

	/** Where the current group starts, its size, and how many records this session has sent. */
	private int groupStart;
	private int groupSize;
	private int sent;

	/**
	 * @param type BluetoothDevice.DEVICE_TYPE_LE serves GATT, DEVICE_TYPE_CLASSIC the serial port
	 */
	public StandInAnalyser(String address, String name, int type) throws IOException {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		ShadowBluetoothDevice shadow = Shadow.extract(device);
		shadow.setName(name);
		shadow.setType(type);
		if (type == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
			BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
			ShadowBluetoothSocket port = Shadow.extract(socket);
			serialOut = port.getInputStreamFeeder();
			Thread serial = new Thread(() -> serve(port.getOutputStreamSink()), "stand-in serial port");
			serial.setDaemon(true);
			serial.start();
		} else {
			shadow.setGattConnectionInterceptor(this::onNewGattConnection);
		}
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	/** Adds a record: bytes 2–34 of its frame, laid out as UnpackManager reads them. */
	public synchronized void addRecord(byte[] body) {
		records.add(body.clone());
	}

	/** A silent analyser connects but answers nothing. */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/** Notifications carry at most this many bytes (20 by default), a few milliseconds apart. */
	public void setNotificationSize(int size) {
		notificationSize = size;
	}

	/** The next group of two or more goes out once with its last frame ahead of the one before it, which is lost. */
	public void sendNextGroupOutOfOrder() {
		outOfOrderOnce = true;
	}

	public List<byte[]> writes() {
		return writes;
	}

	/** Hands an advertisement to every LE scan the app has running. */
	public void advertise(int rssi) {
		byte[] name = device.getName().getBytes();
		byte[] record = new byte[5 + name.length];
		record[0] = 2; // flags: LE general discoverable, no BR/EDR
		record[1] = 0x01;
		record[2] = 0x06;
		record[3] = (byte) (name.length + 1); // complete local name
		record[4] = 0x09;
		System.arraycopy(name, 0, record, 5, name.length);
		ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(adapter.getLeScanCallbacks())) {
			scan.onLeScan(device, rssi, record);
		}
	}

	/** Offers the service of the UUID family that GattUuids gives, and connects once connectGatt has returned. */
	private void onNewGattConnection(BluetoothGatt newGatt) {
		BluetoothGattService service = new BluetoothGattService(GattUuids.getServiceUuid(),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(
				GattUuids.getWriteCharacteristicUuid(), BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
				GattUuids.getNotifyCharacteristicUuid(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		notify.addDescriptor(new BluetoothGattDescriptor(GattUuids.CLIENT_CONFIG_UUID,
				BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(write);
		service.addCharacteristic(notify);

		ShadowBluetoothGatt shadow = Shadow.extract(newGatt);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(notify);
		synchronized (this) {
			gatt = newGatt;
			app = shadow.getGattCallback();
			notifyCharacteristic = notify;
		}
		shadow.setGattCallback(new Link(app));
		radio.execute(() -> {
			pause(20);
			shadow.notifyConnection(device.getAddress());
		});
	}

	/** Stands between the GATT and the app's callback: sees each write, forwards every call. */
	private class Link extends BluetoothGattCallback {
		private final BluetoothGattCallback app;

		Link(BluetoothGattCallback app) {
			this.app = app;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			app.onConnectionStateChange(gatt, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			app.onServicesDiscovered(gatt, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			app.onDescriptorWrite(gatt, descriptor, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
				int status) {
			byte[] command = characteristic.getValue().clone();
			writes.add(command);
			radio.execute(() -> answer(command));
			app.onCharacteristicWrite(gatt, characteristic, status);
		}
	}

	/** Reads the SDK's commands off the serial port, cut by their first byte. */
	private void serve(InputStream in) {
		try {
			int first;
			while ((first = in.read()) >= 0) {
				int length = first == 0x83 ? 10 : (first == 0x80 || first == 0x82 || first == 0x93) ? 2 : 3;
				byte[] command = new byte[length];
				command[0] = (byte) first;
				for (int i = 1; i < length; i++) {
					command[i] = (byte) in.read();
				}
				writes.add(command);
				answer(command);
			}
		} catch (IOException e) {
			// the SDK's side of the port is gone
		}
	}

	private synchronized void answer(byte[] command) {
		if (silent) {
			return;
		}
		pause(2);
		switch (command[0] & 0xff) {
		case 0x80: // reset
			send(frame(0xF0, 0x00));
			break;
		case 0x82: // end session: version 1.2.3
			send(withChecksum(0xF2, 0x00, 0x00, 0x00, 3, 2, 1, 0));
			break;
		case 0x83: // time sync
			send(withChecksum(0xF3, 0x00, 0));
			break;
		case 0x90: // clock ack: counts, 7 bits a byte, low first
			int count = records.size();
			send(withChecksum(0xE0, 0x00, count & 0x7f, count >> 7, count & 0x7f, count >> 7, 0));
			sent = 0;
			break;
		case 0x91:
			sendGroup(0xE1, 0, 1);
			break;
		case 0x94:
			sendGroup(0xE4, 0, 1);
			break;
		case 0x92:
		case 0x95:
			// 0 the first group, 1 the next, 2 the current one again
			int type = (command[0] & 0xff) + 0xE2 - 0x92;
			int size = type == 0xE2 ? 10 : 5;
			if (command[1] == 0) {
				sendGroup(type, 0, size);
			} else if (command[1] == 1) {
				sendGroup(type, groupStart + groupSize, size);
			} else {
				sendGroup(type, groupStart, size);
			}
			break;
		case 0x93: // delete ack: drops what it sent
			records.subList(0, sent).clear();
			sent = 0;
			send(withChecksum(0xE3, 0x00, 0));
			break;
		default:
			break;
		}
	}

	private void sendGroup(int type, int start, int size) {
		groupStart = start;
		groupSize = Math.min(size, records.size() - start);
		boolean quantitative = type == 0xE4 || type == 0xE5;
		List<byte[]> group = new ArrayList<>();
		for (int i = 0; i < groupSize; i++) {
			byte[] body = records.get(start + i);
			byte[] frame = new byte[quantitative ? 36 : 16];
			frame[0] = (byte) type;
			frame[1] = (byte) (i | (start + i == records.size() - 1 || type == 0xE1 || type == 0xE4 ? 0x40 : 0));
			System.arraycopy(body, 0, frame, 2, frame.length - 3);
			group.add(checksum(frame));
		}
		if (outOfOrderOnce && group.size() > 1) {
			outOfOrderOnce = false;
			group.remove(group.size() - 2);
		}
		sent = Math.max(sent, start + groupSize);
		for (byte[] frame : group) {
			send(frame);
		}
	}

	/** One whole frame a write on the serial port; notifications of at most notificationSize bytes over GATT. */
	private void send(byte[] frame) {
		if (serialOut != null) {
			try {
				serialOut.write(frame);
				serialOut.flush();
			} catch (IOException e) {
				// the SDK's side of the port is gone
			}
			return;
		}
		for (int from = 0; from < frame.length; from += notificationSize) {
			if (from > 0) {
				pause(5);
			}
			byte[] value = Arrays.copyOfRange(frame, from, Math.min(frame.length, from + notificationSize));
			notifyCharacteristic.setValue(value);
			app.onCharacteristicChanged(gatt, notifyCharacteristic, value);
		}
	}

	private static byte[] frame(int... values) {
		byte[] frame = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			frame[i] = (byte) values[i];
		}
		return frame;
	}

	private static byte[] withChecksum(int... values) {
		return checksum(frame(values));
	}

	/** The last byte: the 7-bit sum of the low 7 bits of the others. */
	private static byte[] checksum(byte[] frame) {
		int sum = 0;
		for (int i = 0; i < frame.length - 1; i++) {
			sum += frame[i] & 0x7f;
		}
		frame[frame.length - 1] = (byte) (sum & 0x7f);
		return frame;
	}

	private static void pause(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
