/*
 * Carries one Bluetooth device found by a scan (the platform device, its advertisement bytes and
 * its signal strength) and is the base class that concrete devices extend. ValberiaSdk fills one
 * for each scan result, and DeviceFactory builds a subclass that gets a CommunicateManager and is
 * then asked to connect, send and receive. The DataReceiver methods do nothing at this level. A
 * Parcel carries the device, record and rssi, but not timer or state.
 */
package com.valberia.bc.code.base;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.valberia.bc.code.callback.CommunicateCallback;
import com.valberia.bc.code.callback.DataReceiver;

import java.util.Timer;

/**
 * 功能：基础设备
 */
public class ValberiaDevice implements Parcelable, DataReceiver {
	public BluetoothDevice device;
	public byte[] record;
	public int rssi;
	protected Timer timer;
	protected int state = -1;

	public ValberiaDevice() {

	}

	public void setRecord(byte[] record) {
		this.record = record;
	}

	public byte[] getRecord() {
		return record;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public int getRssi() {
		return rssi;
	}

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	/**
	 * Requires device to be set, because these three lookups dereference it directly.
	 */
	public String getMac() {
		return device.getAddress();
	}

	public String getName() {
		return device.getName();
	}

	public int getType() {
		return device.getType();
	}

	@Override
	public void connect(CommunicateCallback callback) {
	}

	@Override
	public void disconnect() {
	}

	/**
	 * 发送数据
	 * 
	 * @param data
	 */
	public void sendData(byte[] data) {
	}

	@Override
	public void onDataReceived(byte[] data) {
	}

	@Override
	public void setCommunicationManager(CommunicateManager communicationManager) {
	}

	@Override
	public void readtimeData() {
	}

	@Override
	public void syncData() {
	}

	/*******************************************
	 * Parcelable implements
	 ******************************************/
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Writes the device, the record, the record length (0 when record is null) and rssi, in
		// the order the private Parcel constructor reads them.
		out.writeParcelable(device, flags);
		out.writeByteArray(record);
		if (record == null) {
			out.writeInt(0);
		} else {
			out.writeInt(record.length);
		}
		out.writeInt(rssi);
	}

	public static final Parcelable.Creator<ValberiaDevice> CREATOR = new Creator<ValberiaDevice>() {

		@Override
		public ValberiaDevice createFromParcel(Parcel source) {
			return new ValberiaDevice(source);
		}

		@Override
		public ValberiaDevice[] newArray(int size) {
			return new ValberiaDevice[size];
		}

	};

	private ValberiaDevice(Parcel in) {
		device = in.readParcelable(BluetoothDevice.class.getClassLoader());
		// Read in writeToParcel's order: the record (null stays null), then its length, then rssi.
		record = in.createByteArray();
		// The length written after the record is read and discarded, because createByteArray has
		// already restored the array.
		in.readInt();
		rssi = in.readInt();
	}

	/**
	 * Pads to two digits by adding a leading "0" below 10, so 7 gives "07" and 12 gives "12".
	 */
	public static String convertFomat(int origin) {
		String result = "";
		if (origin < 10) {
			result = "0" + origin;
		} else {
			result = "" + origin;
		}
		return result;
	}
}
