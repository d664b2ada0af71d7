/*
 * Tests BleCommunicateManager directly. Setup enables the adapter, inits the SDK for TYPE_49 and
 * wraps the analyser's device in a ValberiaDevice. connect waits for progress code 3 before any
 * write, and the tests treat that code as notifications being on. One test checks that a long
 * write leaves in 20-byte packets, in order. The other checks that connecting a second time still
 * reports progress 1, 2, 3 and leaves a link that writes.
 */
package com.valberia.bc.code.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.valberia.bc.code.base.ValberiaDevice;
import com.valberia.bc.code.bean.ValberiaBluetoothType;
import com.valberia.bc.stub.StandInAnalyser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleCommunicateManagerTest {
	private StandInAnalyser analyser;
	private BleCommunicateManager manager;

	@Before
	public void analyserInRange() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		analyser = new StandInAnalyser(ValberiaSdkTest.ADDRESS, "BC01", BluetoothDevice.DEVICE_TYPE_LE);
		// The ValberiaSdk instance is dropped at once; it is made only so that init runs before
		// the manager is built.
		new ValberiaSdk().init(ValberiaBluetoothType.TYPE_49, false);
		ValberiaDevice device = new ValberiaDevice();
		device.setDevice(analyser.getDevice());
		manager = new BleCommunicateManager(RuntimeEnvironment.getApplication(), device);
	}

	private ValberiaSdkTest.Recorder connect() throws Exception {
		ValberiaSdkTest.Recorder recorder = new ValberiaSdkTest.Recorder();
		manager.connect(analyser.getDevice(), recorder);
		// Polls every 50 ms, up to 100 times, until code 3 has been reported.
		ValberiaSdkTest.waitUntil("notifications not on", () -> recorder.progress.contains(3));
		return recorder;
	}

	@Test
	public void longWriteGoesOutInPacketsOfTwentyInOrder() throws Exception {
		connect();
		byte[] data = new byte[45];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		manager.write(data);

		List<byte[]> packets = analyser.writes();
		// 45 bytes at 20 per packet gives 20 + 20 + 5, so three packets.
		assertEquals(3, packets.size());
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		int[] sizes = new int[3];
		for (int i = 0; i < 3; i++) {
			sizes[i] = packets.get(i).length;
			joined.write(packets.get(i));
		}
		assertArrayEquals(new int[] { 20, 20, 5 }, sizes);
		assertArrayEquals(data, joined.toByteArray());
	}

	@Test
	public void connectingAgainLeavesTheNewLinkUp() throws Exception {
		connect();
		// The second connect is made on the same manager without closing the first link.
		ValberiaSdkTest.Recorder again = connect();
		manager.write(new byte[] { (byte) 0x80, 0x00 });

		assertNull(again.failure);
		assertEquals("[1, 2, 3]", again.progress.toString());
		// Exactly one packet was written, so the frame went out once and not once per link.
		assertEquals(1, analyser.writes().size());
	}
}
