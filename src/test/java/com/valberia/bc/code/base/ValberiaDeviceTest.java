/*
 * Checks that a ValberiaDevice survives being written to a Parcel and read back. The search
 * callback collects the device produced by one advertisement. roundTrip writes it and reads it
 * back through CREATOR, and the test compares the address, the advertised record and the RSSI. A
 * second device is built by hand with no record, showing that a null record comes back as null and
 * not as an empty array.
 */
package com.valberia.bc.code.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Parcel;

import com.valberia.bc.code.bean.ValberiaBluetoothType;
import com.valberia.bc.code.callback.BluetoothSearchCallback;
import com.valberia.bc.code.connect.ValberiaSdk;
import com.valberia.bc.stub.StandInAnalyser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ValberiaDeviceTest {

	private static ValberiaDevice roundTrip(ValberiaDevice device) {
		Parcel parcel = Parcel.obtain();
		device.writeToParcel(parcel, 0);
		// Reading starts at the current data position, so it is rewound to 0 after writing;
		// otherwise createFromParcel would read from the end of the written data.
		parcel.setDataPosition(0);
		return ValberiaDevice.CREATOR.createFromParcel(parcel);
	}

	@Test
	public void foundDeviceSurvivesAParcel() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		StandInAnalyser analyser = new StandInAnalyser("AA:BB:CC:DD:EE:02", "BC01", BluetoothDevice.DEVICE_TYPE_LE);
		final List<ValberiaDevice> found = new ArrayList<>();
		ValberiaSdk sdk = new ValberiaSdk();
		sdk.init(ValberiaBluetoothType.TYPE_49, false);
		BluetoothSearchCallback search = new BluetoothSearchCallback() {
			public void onValberiaDeviceFound(ValberiaDevice device) {
				found.add(device);
			}

			public void onSearchError(int error) {
			}

			public void onSearchComplete() {
			}
		};
		// found.get(0) is read straight after advertise, so the device must reach the callback
		// before advertise returns.
		sdk.startBluetoothSearch(search, 0);
		analyser.advertise(-57);
		sdk.stopBluetoothSearch();

		ValberiaDevice back = roundTrip(found.get(0));
		assertEquals("AA:BB:CC:DD:EE:02", back.getMac());
		assertArrayEquals(found.get(0).getRecord(), back.getRecord());
		assertEquals(-57, back.getRssi());

		// A device built without a search has no advertised record, which exercises the null
		// branch of the parcel format.
		ValberiaDevice noRecord = new ValberiaDevice();
		noRecord.setDevice(analyser.getDevice());
		noRecord.setRssi(-70);
		back = roundTrip(noRecord);
		assertEquals("AA:BB:CC:DD:EE:02", back.getMac());
		assertNull(back.getRecord());
		assertEquals(-70, back.getRssi());
	}
}
