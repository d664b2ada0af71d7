/*
 * Runs one BLE session. connect starts a GATT connection and a 20-second timer, and the gatt
 * callbacks move connectionState from 3 through 4, 5 and 6 while reporting progress codes 1, 2 and
 * 3. When the notify descriptor write succeeds, the timer is cancelled and the device is told to
 * syncData. GATT callbacks arrive on a binder thread and the timeout runs on a Timer thread, and
 * both read and change gatt and connectionState.
 */
package com.valberia.bc.code.connect;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.valberia.bc.code.base.CommunicateManager;
import com.valberia.bc.code.base.ValberiaDevice;
import com.valberia.bc.code.callback.CommunicateCallback;
import com.valberia.bc.code.manager.GattUuids;
import com.valberia.bc.code.tools.Utils;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 功能：蓝牙4.0连接
 */
public class BleCommunicateManager extends CommunicateManager {
	/**
	 * BLE transport: connects GATT, finds the service via GattUuids, enables notifications and
	 * passes incoming values to valberiaDevice. connectionState values double as the codes given to
	 * onCommunicateFailed.
	 */
	public String tag = "BleCommunicateManager";
	private Context context;
	/**
	 * Set by connect and cleared only by the disconnected callback, which closes it first; the
	 * timeout task checks it to decide whether a session is still live.
	 */
	private BluetoothGatt gatt;
	private BluetoothDevice bluetoothDevice;
	private BluetoothGattService service;
	private BluetoothGattCharacteristic writeCharacteristic = null;
	private BluetoothGattCharacteristic notifyCharacteristic;
	private ConcurrentLinkedQueue<Byte> receivedBytes = new ConcurrentLinkedQueue<Byte>();
	/**
	 * Holds the packets still waiting to be written; each long sendPacket replaces it whole, so a
	 * new long write drops whatever an earlier one had left.
	 */
	private Queue<byte[]> writeQueue = new LinkedList<byte[]>();
	private boolean debug = false;
	/**
	 * Set by disconnect and cleared by connect; the disconnected callback uses it to choose
	 * between progress 5 and a failure report.
	 */
	private boolean manualDisconnect = false;
	private ValberiaDevice valberiaDevice;
	/*** 2:未连接，3:连接中，4:已连接，5:已发现服务，6:通知已开启  ***/
	private int connectionState = 2;
	private WeakReference<CommunicateCallback> callbackRef;
	/**
	 * Connect timeout; it is cancelled when notifications are enabled, on disconnect, or when
	 * connect is called again.
	 */
	private Timer timeoutTimer;

	/**
	 * 连接设备，超时未开启通知则回调失败并断开
	 */
	@Override
	public void connect(BluetoothDevice device, final CommunicateCallback callback) {
		callbackRef = new WeakReference<CommunicateCallback>(callback);
		// A previous gatt is closed, so no late callback of its own reaches the new one, and any
		// stale timer cancelled before starting over.
		if (gatt != null) {
			gatt.close();
		}
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		manualDisconnect = false;
		// Connects the device taken in the constructor; autoConnect false makes this a direct,
		// single connection attempt.
		gatt = bluetoothDevice.connectGatt(context, false, gattCallback);
		connectionState = 3;
		timeoutTimer = new Timer();
		// If notifications are not on within 20 s, reports the state reached so far (3, 4 or 5) as
		// the failure code and disconnects; once the disconnected callback has cleared gatt,
		// nothing is reported.
		timeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (gatt != null) {
					callback.onCommunicateFailed(connectionState);
					disconnect();
				}
			}
		}, 20 * 1000);// 设置连接超时时间
	}

	private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {// 连上
				Log.e(tag, "设备连接上");
				if (null != callbackRef) {
					callbackRef.get().onCommunicateProgress(1);// 已连接
				}
				// Waits 800 ms on the callback thread before asking for service discovery.
				sleepMillis(800);// 延迟后再发现服务
				if (BleCommunicateManager.this.gatt != null) {// 去发现服务
					BleCommunicateManager.this.gatt.discoverServices();
				}
				// Set only after discovery is requested, so a timeout that fires during the 800 ms
				// wait still reports 3.
				connectionState = 4;// 已连接
			}
			if (newState == BluetoothProfile.STATE_DISCONNECTED) {// 断开
				// The state is set before the callbacks run, so an unexpected drop reports failure
				// code 2.
				connectionState = 2;// 断开状态
				if (BleCommunicateManager.this.gatt != null) {
					// Closing and clearing gatt here releases the client and makes any pending
					// timeout task report nothing.
					BleCommunicateManager.this.gatt.close();
					BleCommunicateManager.this.gatt = null;
				}
				CommunicateCallback callback = null == callbackRef ? null : callbackRef.get();
				if (!manualDisconnect) { // 未正常断开连接回调
					Log.e(tag, "异常断开");
					if (null != callback) {
						callback.onCommunicateFailed(connectionState);
					}
				} else {
					if (null != callback) {
						callback.onCommunicateProgress(5);// 主动断开
					}
				}
			}
		}

		@SuppressLint("NewApi")
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (debug) {
					Log.e(tag,
							"写入的数据 = "
									+ Utils.bytesToHexString(characteristic
											.getValue()));
				}
				// Each acknowledged write sends the next queued packet; with an empty queue
				// writeNextPacket does nothing, so single-packet writes end here too.
				writeTask.run();// 发送下一包
			}
			super.onCharacteristicWrite(gatt, characteristic, status);
		}

		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Compared as hex strings because arrays compare by identity; only the
				// enable-notification value completes setup.
				if (Utils.bytesToHexString(descriptor.getValue()).equals(
						Utils.bytesToHexString(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE))) {
					if (debug) {
						Log.e(tag, "notify成功");
					}
					if (null != callbackRef) {
						callbackRef.get().onCommunicateProgress(3); // 通知已开启
					}
					// Setup is complete, so the connect timeout no longer applies.
					if (timeoutTimer != null) {
						timeoutTimer.cancel();
						timeoutTimer = null;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					connectionState = 6;// 通知已开启
					// State 6 is set before syncData, so the device starts its exchange on a fully
					// prepared link.
					if (null != valberiaDevice) {
						valberiaDevice.syncData();
					}
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (debug) {
				Log.e(tag,
						"扫描到的服务数目"
								+ BleCommunicateManager.this.gatt.getServices()
										.size());
			}
			if (null != callbackRef) {
				callbackRef.get().onCommunicateProgress(2); // 发现服务
			}
			// getService returns null when the service for the chosen UUID family is absent.
			service = BleCommunicateManager.this.gatt
					.getService(GattUuids.getServiceUuid());
			// Without the service, setup stops here and the connect timeout reports the failure.
			if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
				return;
			}
			writeCharacteristic = service.getCharacteristic(GattUuids
					.getWriteCharacteristicUuid());
			notifyCharacteristic = service.getCharacteristic(GattUuids
					.getNotifyCharacteristicUuid());
			connectionState = 5;// 发现服务
			// The descriptor write is asynchronous and onDescriptorWrite finishes setup; a false
			// return leaves the state at 5 until the connect timeout reports it.
			enableNotification(service, notifyCharacteristic, true); // 用于打开接受数据

		}

		// Each notification goes to valberiaDevice as it arrives; joining fragments is left to the
		// device.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			if (debug) {
				Log.e(tag,
						"收到的数据 = "
								+ Utils.bytesToHexString(characteristic
										.getValue()));
			}
			if (null != valberiaDevice) {
				valberiaDevice.onDataReceived(characteristic
						.getValue());
			}
		}
	};

	/**
	 * The platform device is taken from valberiaDevice once, here, and connect uses this one.
	 */
	public BleCommunicateManager(Context context, ValberiaDevice valberiaDevice) {
		this.context = context;
		this.valberiaDevice = valberiaDevice;
		bluetoothDevice = valberiaDevice
				.getDevice();
	}

	/****
	 * 断开
	 */
	@Override
	public void disconnect() {
		// Only a live gatt is disconnected, and the flag makes the disconnected callback that
		// follows report progress 5 instead of a failure; the timer is cancelled either way.
		if (gatt != null) {
			manualDisconnect = true;
			gatt.disconnect();
			Log.e(tag, "主动断开连接");
		}
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
	}

	@Override
	public void write(byte[] data) {
		// data must hold at least one byte; a first byte of 0x80 empties receivedBytes before
		// sending.
		if (data[0] == (byte) 0x80) {
			receivedBytes.clear();
		}
		sendPacket(GattUuids.getWriteCharacteristicUuid(), data);
	}

	/**
	 * 分包发送
	 * 
	 * @param uuid
	 * @param data
	 */
	public void sendPacket(UUID uuid, byte[] data) {
		// 20 bytes is the payload of the default 23-byte ATT MTU. Longer data is split into
		// writeQueue, whose first packet goes out now and each next one once the write before it
		// is reported; shorter data is written at once.
		if (writeQueue != null && data.length > 20) { // 拆包发送
			writeQueue.clear();
			writeQueue = splitPackets(data);
			writeTask.run();
		} else if (data.length <= 20) { // 单包发送
			// Short data is written at once with the characteristic's current write type; this
			// needs a live gatt and a write characteristic found during discovery.
			writeCharacteristic.setValue(data);
			gatt.writeCharacteristic(writeCharacteristic);
		}
	}

	/**
	 * 打开通知
	 * 
	 * @param service
	 * @param characteristic
	 * @param enable
	 */
	public boolean enableNotification(BluetoothGattService service,
			BluetoothGattCharacteristic characteristic, boolean enable) {
		// Enabling takes two steps: register locally for the characteristic, then write
		// ENABLE_NOTIFICATION_VALUE to its client config descriptor so the device starts sending.
		// The result is false if the local step fails or the descriptor is absent; true only means
		// the descriptor write was queued.
		boolean success = gatt.setCharacteristicNotification(characteristic, enable);
		if (success) {
			BluetoothGattDescriptor descriptor = characteristic
					.getDescriptor(GattUuids.CLIENT_CONFIG_UUID);
			if (descriptor != null) {
				descriptor
						.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				return gatt.writeDescriptor(descriptor);
			}
		}
		return false;
	}

	/**
	 * 写数据操作分包发送时使用
	 */
	private void writeNextPacket() {
		// Takes one packet from the head of the queue; the peek check skips a null entry.
		if (writeQueue != null && !writeQueue.isEmpty()
				&& writeQueue.peek() != null) {
			writeCharacteristic.setValue(writeQueue.poll());
			writeCharacteristic
					.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			boolean ret = false;
			// writeCharacteristic returns false while another GATT operation is pending, so this
			// retries every 3 ms until the stack accepts the packet and blocks the calling thread
			// meanwhile.
			while (!ret) {
				ret = gatt.writeCharacteristic(writeCharacteristic);
				try {
					Thread.sleep(3);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs writeNextPacket on the caller's thread through a direct run() call.
	 */
	private Runnable writeTask = new Runnable() {
		public void run() {
			writeNextPacket();
		}
	};

	/**
	 * 拆包
	 * 
	 * @param origin
	 * @return
	 */
	private Queue<byte[]> splitPackets(byte[] origin) {
		// Cuts origin in order into 20-byte packets with a shorter last one: 45 bytes give 20, 20
		// and 5 as index moves 0, 20, 40, 45. A null origin gives an empty queue, and an empty
		// array gives one empty packet because the do-while body runs once.
		Queue<byte[]> packetQueue = new LinkedList<byte[]>();
		if (origin != null) {
			int index = 0;
			do {
				byte[] buffer = new byte[origin.length - index];
				System.arraycopy(origin, index, buffer, 0, origin.length
						- index);
				byte[] splitBuffer;
				if (buffer.length <= 20) {
					splitBuffer = new byte[buffer.length];
					System.arraycopy(buffer, 0, splitBuffer, 0, buffer.length);
					index += buffer.length;
				} else {
					splitBuffer = new byte[20];
					System.arraycopy(origin, index, splitBuffer, 0, 20);
					index += 20;
				}
				packetQueue.offer(splitBuffer);
			} while (index < origin.length);
		}
		return packetQueue;
	}

	/**
	 * 休眠一段时间
	 * 
	 * @param millis
	 */
	private void sleepMillis(int millis) {
		// Blocks the current thread; an interrupt is printed and the wait ends early.
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
