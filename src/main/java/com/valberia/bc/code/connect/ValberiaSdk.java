/*
 * Public entry point of the SDK. init picks the GATT UUID family and the delete flag,
 * startBluetoothSearch scans for BLE devices and reports each named one, and startCommunicate
 * builds the device class and its transport through the two factories and connects. init must come
 * first, otherwise a search fails with error 2. dataType, dataStyle and isDelete are static and
 * shared by all instances, while the search state and target device belong to each instance.
 */
package com.valberia.bc.code.connect;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valberia.bc.code.base.CommunicateManager;
import com.valberia.bc.code.base.ValberiaDevice;
import com.valberia.bc.code.bean.ValberiaBluetoothType;
import com.valberia.bc.code.bean.ObtainConstants;
import com.valberia.bc.code.callback.BluetoothSearchCallback;
import com.valberia.bc.code.callback.CommunicateCallback;
import com.valberia.bc.code.manager.ConnectionFactory;
import com.valberia.bc.code.manager.DeviceFactory;
import com.valberia.bc.code.manager.GattUuids;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能：公开SDK使用的类
 */
@SuppressLint("NewApi")
public class ValberiaSdk {
	private String TAG = "ValberiaSdk";
	private int errorCode;
	private int overtime;
	private ValberiaDevice targetDevice = null;
	private CommunicateManager communicateManager = null;
	private WeakReference<BluetoothSearchCallback> searchCallback;
	/**
	 * getDefaultAdapter returns null on hardware without Bluetooth, so every use checks it.
	 */
	BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Set by startBluetoothSearch and cleared by stopBluetoothSearch; the timeout task checks it
	 * so that no completion is reported after a manual stop.
	 */
	private boolean isSearching;
	private boolean isInited = false;
	private Timer timer;
	/*** 0:全部数据，1:单条数据  ***/
	public static int dataType = 0;
	/*** 0:普通数据，1:定量数据  ***/
	public static int dataStyle = 0;
	/**是否删除数据
	 *true:删除 false：不删除**/
	public static boolean isDelete = false;
	
	/**
	 * 获取数据类型
	 */
	public enum ObtainDataType {
		SINGLE, ALL
	}
	/**
	 * 获取数据方式
	 */
	public enum ObtainDataStyle {
		GENERAL, QUANTITATIVE
	}

	/**
	 * 设置获取数据的类型
	 * @param type
	 */
	public void setObtainDataType(ObtainDataType type) {
		// Writes a static field, so the choice applies to every ValberiaSdk instance: ALL gives 0,
		// SINGLE gives 1.
		switch (type) {
		case ALL:
			dataType = ObtainConstants.MODE_ZERO;
			break;
		case SINGLE:
			dataType = ObtainConstants.MODE_ONE;
			break;
		}
	}
	
	/**设置获取数据的类型和方式
	 * @param datatype
	 * @param datastyle
	 */
	public void setObtainDataType(ObtainDataType datatype,ObtainDataStyle datastyle) {
		// Same dataType mapping as the one-argument form, plus GENERAL to 0 and QUANTITATIVE to 1
		// in dataStyle.
		switch (datatype) {
		case ALL:
			dataType = ObtainConstants.MODE_ZERO;
			break;
		case SINGLE:
			dataType = ObtainConstants.MODE_ONE;
			break;
		}
		
		switch (datastyle) {
		case GENERAL:
			dataStyle = ObtainConstants.MODE_ZERO;
			break;
		case QUANTITATIVE:
			dataStyle = ObtainConstants.MODE_ONE;
			break;
		}
	}
	
	
	/**
	 * 初始化
	 * @param type 蓝牙类型
	 * @param isDelete 是否删除数据
	 */
	public void init(ValberiaBluetoothType type,boolean isDelete) {
		isInited = true;
		switch (type) {
		case TYPE_49:
			// Every GattUuids getter reads bleType; until this runs they return null.
			GattUuids.bleType = "49";
			break;
		case TYPE_FF:
			GattUuids.bleType = "ff";
			break;
		}
		// The parameter hides the static field, so the class name is needed to assign it.
		ValberiaSdk.isDelete = isDelete;
		Log.e(TAG, "是否删除"+ ValberiaSdk.isDelete);
	}

	/**
	 * 停止搜索
	 */
	public void stopBluetoothSearch() {
		// Can be called with no search running; stopLeScan needs the same callback object that
		// started the scan.
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.stopLeScan(leScanCallback);
		}
		isSearching = false;
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * 开始搜索
	 * 
	 * @param callback
	 * @param overtime
	 */
	public void startBluetoothSearch(final BluetoothSearchCallback callback,
			int overtime) {
		searchCallback = new WeakReference<BluetoothSearchCallback>(callback);
		// Error codes sent to onSearchError: 2 not initialised, 0 no adapter, 1 Bluetooth off.
		if (!isInited) {
			errorCode = 2;
			searchCallback.get().onSearchError(errorCode);
			return;
		}
		this.overtime = overtime;
		if (mBluetoothAdapter == null) {
			callback.onSearchError(0);
			return;
		}
		if (!mBluetoothAdapter.isEnabled()) {
			callback.onSearchError(1);
			return;
		}
		// A classic discovery in progress is cancelled before the LE scan starts.
		if (mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}
		Log.e(TAG, "启动BLE搜索");
		mBluetoothAdapter.startLeScan(leScanCallback);
		isSearching = true;
		// overtime is in milliseconds; zero or negative lets the scan run until
		// stopBluetoothSearch. Completion fires on the Timer thread, and only while still
		// searching. The timer of an earlier search is cancelled.
		if (timer != null) {
			timer.cancel();
		}
		if (this.overtime > 0) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (isSearching) {
						callback.onSearchComplete();
						stopBluetoothSearch();
					}
				}
			}, this.overtime);
		}
	}

	/**
	 * Nameless devices are dropped because DeviceFactory chooses the device class by name. Every
	 * advertisement creates a new ValberiaDevice, so one device can be reported many times.
	 */
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] record) {
			if (device.getName() == null) {
				return;
			}
			ValberiaDevice valberiaDevice = new ValberiaDevice();
			valberiaDevice.setDevice(device);
			valberiaDevice.setRecord(record);
			valberiaDevice.setRssi(rssi);
			BluetoothSearchCallback callback = searchCallback.get();
			if (callback != null) {
				callback.onValberiaDeviceFound(valberiaDevice);
			}

		}
	};

	/**
	 * 开始通信
	 * 
	 * @param context
	 * @param valberiaDevice
	 * @param callback
	 */
	public void startCommunicate(Context context, ValberiaDevice valberiaDevice,
			CommunicateCallback callback) {
		// A null callback turns this into a silent no-op.
		if (callback == null) {
			return;
		}
		// The name alone picks the class: a name DeviceFactory does not know gives failure code 0,
		// and a device type ConnectionFactory does not handle gives 1.
		targetDevice = DeviceFactory.getInstance().createDevice(
				valberiaDevice.getName());
		if (targetDevice != null) {
			Log.e(TAG, "创建设备成功");
			// Device and record are copied into the new subclass; rssi is not.
			targetDevice.setDevice(valberiaDevice.getDevice());
			targetDevice.setRecord(valberiaDevice.getRecord());
			communicateManager = ConnectionFactory.getInstance()
					.createManager(context, targetDevice);
			if (communicateManager != null) {
				Log.e(TAG, "创建通信方式成功");
				// The manager is attached before connect is called on the device.
				targetDevice.setCommunicationManager(communicateManager);
				targetDevice.connect(callback);
			} else {
				Log.e(TAG, "创建通信方式失败");
				errorCode = 1;
				callback.onCommunicateFailed(errorCode);
				return;
			}
		} else {
			Log.e(TAG, "创建设备失败");
			errorCode = 0;
			callback.onCommunicateFailed(errorCode);
			return;
		}
	}

	/**
	 * 开始通信
	 * 
	 * @param context
	 * @param address
	 * @param callback
	 */
	public void startCommunicate(Context context, String address,
			CommunicateCallback callback) {
		// Unlike the scan-based overload, an empty address, a disabled adapter or a missing device
		// return without calling the callback.
		if (TextUtils.isEmpty(address)) {
			Log.e(TAG, "创建设备失败,地址不能为空");
			return;
		}
		if (callback == null) {
			return;
		}
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			// getRemoteDevice throws IllegalArgumentException for a malformed address; for a
			// device never seen its name can be null, which leads to failure code 0.
			BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
			if (device == null) {
				Log.e(TAG, "创建设备失败");
				return;
			}
			targetDevice = DeviceFactory.getInstance().createDevice(
					device.getName());
			if (targetDevice != null) {
				Log.e(TAG, "创建设备成功");
				targetDevice.setDevice(device);
				communicateManager = ConnectionFactory.getInstance()
						.createManager(context, targetDevice);
				if (communicateManager != null) {
					Log.e(TAG, "创建通信方式成功");
					targetDevice.setCommunicationManager(communicateManager);
					targetDevice.connect(callback);
				} else {
					Log.e(TAG, "创建通信方式失败");
					errorCode = 1;
					callback.onCommunicateFailed(errorCode);
					return;
				}
			} else {
				Log.e(TAG, "创建设备失败");
				errorCode = 0;
				callback.onCommunicateFailed(errorCode);
				return;
			}
		} else {
			Log.e(TAG, "创建设备失败");
			return;
		}
	}

	/**
	 * 停止通信
	 */
	public void stopCommunicate() {
		// targetDevice is cleared so a second stop does nothing; communicateManager is left as it
		// is.
		if (targetDevice != null) {
			targetDevice.disconnect();
		}
		targetDevice = null;
	}

}
