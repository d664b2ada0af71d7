/*
 * Runs one complete read the way an app would, under Robolectric: it turns the adapter on, gives
 * the analyser three records, starts a ten-second search, and on the first find stops the search
 * and opens a session with a callback that prints what the SDK reports. Control passes from the
 * search callback to startCommunicate, and the reader counts the latch down on success and on
 * failure alike. The method therefore returns when the session ends either way, or after twenty
 * seconds.
 */
package com.valberia.bc.example;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.valberia.bc.code.base.ValberiaDevice;
import com.valberia.bc.code.bean.ValberiaBluetoothType;
import com.valberia.bc.code.callback.BluetoothSearchCallback;
import com.valberia.bc.code.callback.CommunicateCallback;
import com.valberia.bc.code.connect.ValberiaSdk;
import com.valberia.bc.stub.StandInAnalyser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's part, with Robolectric as Android and the stand-in analyser holding three records:
 * search, read what the analyser holds, print what the SDK reports. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadRecordsExample {

	@Test
	public void run() throws Exception {
		// Searching needs an enabled adapter; with it off, searchErrors in ValberiaSdkTest gets
		// error 1.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		StandInAnalyser analyser = new StandInAnalyser("AA:BB:CC:DD:EE:01", "BC01", BluetoothDevice.DEVICE_TYPE_LE);
		for (int second = 1; second <= 3; second++) {
			// Only index 5 takes the loop value, so the three records differ just in that byte.
			analyser.addRecord(new byte[] { 26, 12, 15, 8, 5, (byte) second, 0x10, 0x43, 0x39, 0x0A, 0x18, 0x3E,
					0x27, 0x05, 0x01, 10, 0, 17, 25, 0x10, 0x02, 0x16, 0x01, 10, 0, 0x7F, 0x03, 10, 0, 0, 41, 0, 127 });
		}

		final CountDownLatch done = new CountDownLatch(1);
		final CommunicateCallback reader = new CommunicateCallback() {
			public void onCommunicateProgress(int code) {
				System.out.println("progress " + code);
			}

			public void onCommunicateIndexSuccess(String indexStr) {
				System.out.println("index " + indexStr);
			}

			public void onCommunicateSuccess(String obj) {
				System.out.println("data " + obj);
				done.countDown();
			}

			public void onCommunicateFailed(int type) {
				System.out.println("failed " + type);
				done.countDown();
			}
		};
		final ValberiaSdk sdk = new ValberiaSdk();
		sdk.init(ValberiaBluetoothType.TYPE_49, false);
		// ALL with GENERAL asks for every record as standard results, the setting
		// readsAllStandardRecordsOverSeveralGroups checks.
		sdk.setObtainDataType(ValberiaSdk.ObtainDataType.ALL, ValberiaSdk.ObtainDataStyle.GENERAL);
		BluetoothSearchCallback search = new BluetoothSearchCallback() {
			public void onValberiaDeviceFound(ValberiaDevice device) {
				System.out.println("found " + device.getName() + " " + device.getMac() + " rssi " + device.getRssi());
				// The search is stopped before the session starts, the same find, stop,
				// communicate order the tests use.
				sdk.stopBluetoothSearch();
				sdk.startCommunicate(RuntimeEnvironment.getApplication(), device, reader);
			}

			public void onSearchError(int error) {
				System.out.println("search error " + error);
			}

			public void onSearchComplete() {
			}
		};
		sdk.startBluetoothSearch(search, 10000);
		analyser.advertise(-60);
		// The result of await is ignored, so a session that never ends just lets the method return
		// after twenty seconds.
		done.await(20, TimeUnit.SECONDS);
	}
}
