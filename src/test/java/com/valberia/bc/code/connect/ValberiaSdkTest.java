/*
 * Runs the SDK end to end under Robolectric against an analyser that advertises, holds records and
 * lists the commands written to it. Each test inits the SDK with a device type and a delete flag
 * and sets what to fetch. It then either searches and reads through searchAndRead or connects by
 * address, and checks what the Recorder collected: devices found, progress codes, the index JSON,
 * and the final data JSON or a failure code. Helpers build record bytes and poll for conditions,
 * and collect forces garbage collection to show that work goes on after the app drops its
 * callback. BleCommunicateManagerTest reuses ADDRESS, Recorder and waitUntil.
 */
package com.valberia.bc.code.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.valberia.bc.code.base.ValberiaDevice;
import com.valberia.bc.code.bean.SdkConstants;
import com.valberia.bc.code.bean.ValberiaBluetoothType;
import com.valberia.bc.code.callback.BluetoothSearchCallback;
import com.valberia.bc.code.callback.CommunicateCallback;
import com.valberia.bc.code.connect.ValberiaSdk.ObtainDataStyle;
import com.valberia.bc.code.connect.ValberiaSdk.ObtainDataType;
import com.valberia.bc.code.manager.ConnectionFactory;
import com.valberia.bc.code.manager.DeviceFactory;
import com.valberia.bc.stub.StandInAnalyser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ValberiaSdkTest {
	/**
	 * Every analyser made by analyser() uses this address, so connecting by address reaches it.
	 */
	static final String ADDRESS = "AA:BB:CC:DD:EE:01";

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new test instance for each method, so every test starts with a fresh SDK
	 * object.
	 */
	private final ValberiaSdk sdk = new ValberiaSdk();

	/** What the app is told, kept strongly as an app keeps its callbacks. */
	static class Recorder implements BluetoothSearchCallback, CommunicateCallback {
		/**
		 * Lists that allow concurrent access, together with the volatile fields, let the test
		 * thread read what the SDK's callbacks store from other threads.
		 */
		final List<ValberiaDevice> found = new CopyOnWriteArrayList<>();
		final List<Integer> progress = new CopyOnWriteArrayList<>();
		final CountDownLatch searchComplete = new CountDownLatch(1);
		/**
		 * Counted down on success and on failure alike, so awaitEnd returns whichever way the
		 * session ends.
		 */
		final CountDownLatch end = new CountDownLatch(1);
		volatile Integer searchError;
		volatile Integer failure;
		volatile JSONObject index;
		volatile JSONObject data;

		public void onValberiaDeviceFound(ValberiaDevice device) {
			found.add(device);
		}

		public void onSearchError(int error) {
			searchError = error;
		}

		public void onSearchComplete() {
			searchComplete.countDown();
		}

		public void onCommunicateIndexSuccess(String indexStr) {
			try {
				index = new JSONObject(indexStr);
			} catch (Exception e) {
				// Text that is not JSON leaves index null, so the first assertion that uses it
				// fails.
				throw new AssertionError(e);
			}
		}

		public void onCommunicateSuccess(String obj) {
			try {
				// If this throws, data stays null and end is never counted down, so awaitEnd fails
				// instead.
				data = new JSONObject(obj);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			end.countDown();
		}

		public void onCommunicateFailed(int type) {
			failure = type;
			end.countDown();
		}

		public void onCommunicateProgress(int code) {
			progress.add(code);
		}

		void awaitEnd(int seconds) throws InterruptedException {
			// Fails with this message when neither onCommunicateSuccess nor onCommunicateFailed
			// arrived in time.
			assertTrue("the session did not end", end.await(seconds, TimeUnit.SECONDS));
		}

	}

	static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls every 50 ms up to 100 times, about five seconds, then checks once more so that a
		// timeout fails with the given message.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(what, condition.getAsBoolean());
	}

	/** Waits until the callback that the app dropped has been collected. */
	static void collect(WeakReference<?> reference) throws InterruptedException {
		// System.gc is only a request, so it is repeated until the reference clears or about five
		// seconds have passed.
		for (int i = 0; i < 100 && reference.get() != null; i++) {
			System.gc();
			Thread.sleep(50);
		}
		assertNull(reference.get());
	}

	/** Bytes 2–34 of a record frame, taken at 2026-12-15 08:05:second; the decoding tests' values. */
	static byte[] record(int second) {
		// Only index 5 takes the argument, so record(i) differs from the others just in its
		// second.
		return new byte[] { 26, 12, 15, 8, 5, (byte) second, 0x10, 0x43, 0x39, 0x0A, 0x18, 0x3E, 0x27,
				0x05, 0x01, 10, 0, 17, 25, 0x10, 0x02, 0x16, 0x01, 10, 0, 0x7F, 0x03, 10, 0, 0, 41, 0, 127 };
	}

	static StandInAnalyser analyser(String name, int type, int records) throws Exception {
		// Record i gets second i, so the record count also fixes which dates assertDates expects.
		StandInAnalyser analyser = new StandInAnalyser(ADDRESS, name, type);
		for (int i = 0; i < records; i++) {
			analyser.addRecord(record(i));
		}
		return analyser;
	}

	@Before
	public void bluetoothOn() {
		// Every test starts with the adapter on; searchErrors turns it off to get error 1.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/** As an app does: search, take the found analyser, stop the search, read it. */
	private Recorder searchAndRead(StandInAnalyser analyser) throws Exception {
		Recorder recorder = new Recorder();
		// With timeout 0 the search runs until it is stopped; found.get(0) relies on advertise
		// having delivered the device before stopBluetoothSearch.
		sdk.startBluetoothSearch(recorder, 0);
		analyser.advertise(-60);
		sdk.stopBluetoothSearch();
		sdk.startCommunicate(context, recorder.found.get(0), recorder);
		// A session that neither succeeds nor fails within ten seconds fails the test here.
		recorder.awaitEnd(10);
		return recorder;
	}

	private static void assertDates(JSONArray records, int count) throws Exception {
		assertEquals(count, records.length());
		for (int i = 0; i < count; i++) {
			// Record i must carry second i, padded by %02d, so a record that is missing,
			// duplicated or out of order fails here.
			assertEquals(String.format("2026-12-15 08:05:%02d", i), records.getJSONObject(i).getString("Date"));
		}
	}

	@Test
	public void searchReportsTheAnalyserUntilTheOvertime() throws Exception {
		StandInAnalyser analyser = analyser("BC01-7", BluetoothDevice.DEVICE_TYPE_LE, 0);
		sdk.init(ValberiaBluetoothType.TYPE_49, false);
		Recorder recorder = new Recorder();
		long start = System.currentTimeMillis();
		// A 300 ms overtime makes the search end by itself, and onSearchComplete must come no
		// earlier than 300 ms after the start.
		sdk.startBluetoothSearch(recorder, 300);
		analyser.advertise(-61);

		ValberiaDevice found = recorder.found.get(0);
		assertEquals(ADDRESS, found.getMac());
		assertEquals("BC01-7", found.getName());
		assertEquals(-61, found.getRssi());
		// The advertised record is kept as raw bytes, and the name appears in them as text.
		assertTrue(new String(found.getRecord()).contains("BC01-7"));
		assertTrue(recorder.searchComplete.await(5, TimeUnit.SECONDS));
		assertTrue(System.currentTimeMillis() - start >= 300);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The check is polled rather than made once, because removing the scan callback may come
		// after onSearchComplete.
		waitUntil("the scan goes on", () -> shadowOf(adapter).getLeScanCallbacks().isEmpty());

		// With 0 there is no overtime, so the scan stays registered until stopBluetoothSearch
		// removes it at once.
		sdk.startBluetoothSearch(recorder, 0);
		assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		sdk.stopBluetoothSearch();
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void searchGoesOnWhenTheAppDropsItsCallback() throws Exception {
		StandInAnalyser analyser = analyser("BC01", BluetoothDevice.DEVICE_TYPE_LE, 0);
		sdk.init(ValberiaBluetoothType.TYPE_49, false);
		Recorder recorder = new Recorder();
		WeakReference<Recorder> app = new WeakReference<>(recorder);
		sdk.startBluetoothSearch(recorder, 0);
		// With the only strong reference dropped, a successful collect shows that nothing in the
		// SDK keeps the callback strongly reachable; advertise and stop must then still run
		// without throwing.
		recorder = null;
		collect(app);
		analyser.advertise(-60);
		sdk.stopBluetoothSearch();
	}

	@Test
	public void searchErrors() {
		Recorder recorder = new Recorder();
		// Before init a search fails with error 2, reported before startBluetoothSearch returns.
		sdk.startBluetoothSearch(recorder, 0);
		assertEquals(Integer.valueOf(2), recorder.searchError);

		sdk.init(ValberiaBluetoothType.TYPE_49, false);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		// After init but with the adapter off, the error is 1.
		sdk.startBluetoothSearch(recorder, 0);
		assertEquals(Integer.valueOf(1), recorder.searchError);
	}

	@Test
	public void readsAllStandardRecordsOverSeveralGroups() throws Exception {
		StandInAnalyser analyser = analyser("BC01", BluetoothDevice.DEVICE_TYPE_LE, 12);
		sdk.init(ValberiaBluetoothType.TYPE_FF, false);
		sdk.setObtainDataType(ObtainDataType.ALL, ObtainDataStyle.GENERAL);
		Recorder recorder = searchAndRead(analyser);

		assertNull(recorder.failure);
		// A clean read reports every progress code from 1 to 5 in order.
		assertEquals("[1, 2, 3, 4, 5]", recorder.progress.toString());
		// The index and the data carry the same Info triple: total count, records not yet
		// uploaded, and whether quantitative values were read.
		assertEquals("[{\"TotalCount\":12},{\"NotUpload\":12},{\"isHaveQuantitative\":false}]",
				recorder.index.getJSONArray("IndexInfo").toString());
		assertEquals(recorder.index.getJSONArray("IndexInfo").toString(),
				recorder.data.getJSONArray("Info").toString());
		assertDates(recorder.index.getJSONArray("IndexData"), 12);
		assertDates(recorder.data.getJSONArray("Data"), 12);
		// Index 11 is record(11). The index holds numbers and the data holds texts for the same
		// fields, so UCA is 4 in one and "4+" in the other.
		JSONObject numbers = recorder.index.getJSONArray("IndexData").getJSONObject(11);
		assertEquals(0, numbers.getInt("URO"));
		assertEquals(2, numbers.getInt("BLD"));
		assertEquals(3, numbers.getInt("SG"));
		assertEquals(4, numbers.getInt("UCA"));
		// General reads carry no fields ending in 1.
		assertFalse(numbers.has("URO1"));
		JSONObject texts = recorder.data.getJSONArray("Data").getJSONObject(11);
		assertEquals("Norm", texts.getString("URO"));
		assertEquals("7", texts.getString("PH"));
		assertEquals("1.020", texts.getString("SG"));
		assertEquals("4+", texts.getString("UCA"));
	}

	@Test
	public void resendsAGroupThatCameOutOfOrder() throws Exception {
		StandInAnalyser analyser = analyser("BC01", BluetoothDevice.DEVICE_TYPE_LE, 12);
		// The analyser sends one group out of order; the SDK must ask for it again with a 0x92
		// command carrying 2, and still deliver all twelve records in order.
		analyser.sendNextGroupOutOfOrder();
		sdk.init(ValberiaBluetoothType.TYPE_49, false);
		sdk.setObtainDataType(ObtainDataType.ALL, ObtainDataStyle.GENERAL);
		Recorder recorder = searchAndRead(analyser);

		assertDates(recorder.index.getJSONArray("IndexData"), 12);
		assertDates(recorder.data.getJSONArray("Data"), 12);
		boolean resent = false;
		for (byte[] command : analyser.writes()) {
			resent |= command[0] == (byte) 0x92 && command[1] == 2;
		}
		assertTrue(resent);
	}

	@Test
	public void readsRecordsWhoseFramesArriveInPieces() throws Exception {
		StandInAnalyser analyser = analyser("BC01", BluetoothDevice.DEVICE_TYPE_LE, 3);
		// With setNotificationSize(4), frames reach the SDK in pieces, and all three records must
		// still decode.
		analyser.setNotificationSize(4);
		sdk.init(ValberiaBluetoothType.TYPE_49, false);
		sdk.setObtainDataType(ObtainDataType.ALL, ObtainDataStyle.GENERAL);
		Recorder recorder = searchAndRead(analyser);

		assertEquals("{\"NotUpload\":3}", recorder.data.getJSONArray("Info").get(1).toString());
		assertDates(recorder.data.getJSONArray("Data"), 3);
	}

	@Test
	public void readingTheSameDeviceAgainReportsOnlyTheNewRead() throws Exception {
		StandInAnalyser analyser = analyser("BC01", BluetoothDevice.DEVICE_TYPE_LE, 3);
		sdk.init(ValberiaBluetoothType.TYPE_49, false);
		sdk.setObtainDataType(ObtainDataType.ALL, ObtainDataStyle.GENERAL);
		// Bypasses ValberiaSdk: the device and its communication manager are built by hand, and
		// the same object is connected twice.
		ValberiaDevice device = DeviceFactory.getInstance().createDevice("BC01");
		device.setDevice(analyser.getDevice());
		device.setCommunicationManager(ConnectionFactory.getInstance().createManager(context, device));
		Recorder first = new Recorder();
		device.connect(first);
		first.awaitEnd(10);
		Recorder second = new Recorder();
		device.connect(second);
		second.awaitEnd(10);

		assertDates(second.data.getJSONArray("Data"), 3);
		// The second read must report the same index and data as the first, not the first's
		// records added again.
		assertEquals(first.index.toString(), second.index.toString());
		assertEquals(first.data.toString(), second.data.toString());
	}

	@Test
	public void readsOneStandardRecord() throws Exception {
		StandInAnalyser analyser = analyser("BC01", BluetoothDevice.DEVICE_TYPE_LE, 3);
		sdk.init(ValberiaBluetoothType.TYPE_49, false);
		// SINGLE returns just one record, and its second shows it is record(0).
		sdk.setObtainDataType(ObtainDataType.SINGLE, ObtainDataStyle.GENERAL);
		Recorder recorder = searchAndRead(analyser);

		assertDates(recorder.index.getJSONArray("IndexData"), 1);
		assertDates(recorder.data.getJSONArray("Data"), 1);
		assertEquals("1+", recorder.data.getJSONArray("Data").getJSONObject(0).getString("BLD"));
	}

	@Test
	public void readsQuantitativeRecordsInBothModes() throws Exception {
		StandInAnalyser analyser = analyser("BC01", BluetoothDevice.DEVICE_TYPE_LE, 7);
		sdk.init(ValberiaBluetoothType.TYPE_FF, false);
		// The same SDK is reused for a SINGLE read after the ALL read, so the settings can change
		// between sessions.
		sdk.setObtainDataType(ObtainDataType.ALL, ObtainDataStyle.QUANTITATIVE);
		Recorder all = searchAndRead(analyser);
		sdk.setObtainDataType(ObtainDataType.SINGLE, ObtainDataStyle.QUANTITATIVE);
		Recorder single = searchAndRead(analyser);

		assertEquals("{\"isHaveQuantitative\":true}", all.data.getJSONArray("Info").get(2).toString());
		assertDates(all.index.getJSONArray("IndexData"), 7);
		assertDates(all.data.getJSONArray("Data"), 7);
		assertDates(single.data.getJSONArray("Data"), 1);
		for (Recorder recorder : new Recorder[] { all, single }) {
			JSONObject numbers = recorder.index.getJSONArray("IndexData").getJSONObject(0);
			// The numbers and the texts use different scales: URO1 133 reads "136umol/L" and UCA1
			// 127 reads "13.2mmol/L".
			assertEquals(133, numbers.getInt("URO1"));
			assertEquals(127, numbers.getInt("UCA1"));
			JSONObject texts = recorder.data.getJSONArray("Data").getJSONObject(0);
			assertEquals("136umol/L", texts.getString("URO1"));
			assertEquals("13.2mmol/L", texts.getString("UCA1"));
			// Quantitative reads still fill the standard text fields.
			assertEquals("Norm", texts.getString("URO"));
		}
	}

	@Test
	public void deletesAfterReadingThenHasNothingToUpload() throws Exception {
		StandInAnalyser analyser = analyser("BC01", BluetoothDevice.DEVICE_TYPE_LE, 3);
		// With the second init argument true, the last command written is 0x93 0x13, the bytes of
		// buildDeleteAck, and a second read finds no records.
		sdk.init(ValberiaBluetoothType.TYPE_49, true);
		sdk.setObtainDataType(ObtainDataType.ALL, ObtainDataStyle.GENERAL);
		Recorder first = searchAndRead(analyser);
		assertDates(first.data.getJSONArray("Data"), 3);
		assertArrayEquals(new byte[] { (byte) 0x93, 0x13 }, analyser.writes().get(analyser.writes().size() - 1));

		Recorder second = searchAndRead(analyser);
		assertNull(second.failure);
		// An analyser with no records is a success, not a failure: NotUpload is 0 and both arrays
		// are empty.
		assertEquals("{\"NotUpload\":0}", second.data.getJSONArray("Info").get(1).toString());
		assertEquals(0, second.index.getJSONArray("IndexData").length());
		assertEquals(0, second.data.getJSONArray("Data").length());
	}

	@Test
	public void silentAnalyserFailsWithTheResetTimeout() throws Exception {
		StandInAnalyser analyser = analyser("BC01", BluetoothDevice.DEVICE_TYPE_LE, 3);
		// The analyser never answers the reset, so the session must fail with
		// ERRORCODE_RESET_TIMEOUT within awaitEnd's ten seconds and report no data.
		analyser.setSilent(true);
		sdk.init(ValberiaBluetoothType.TYPE_49, false);
		sdk.setObtainDataType(ObtainDataType.ALL, ObtainDataStyle.GENERAL);
		Recorder recorder = searchAndRead(analyser);

		assertEquals(Integer.valueOf(SdkConstants.ERRORCODE_RESET_TIMEOUT), recorder.failure);
		assertNull(recorder.data);
	}

	@Test
	public void readingGoesOnWhenTheAppDropsItsCallback() throws Exception {
		StandInAnalyser analyser = analyser("BC01", BluetoothDevice.DEVICE_TYPE_LE, 3);
		sdk.init(ValberiaBluetoothType.TYPE_49, false);
		sdk.setObtainDataType(ObtainDataType.ALL, ObtainDataStyle.GENERAL);
		Recorder recorder = new Recorder();
		WeakReference<Recorder> app = new WeakReference<>(recorder);
		// Connects by address without a search. After the callback has been collected, the session
		// must still go on to send a 0x92 request.
		sdk.startCommunicate(context, ADDRESS, recorder);
		recorder = null;
		collect(app);
		waitUntil("the records were not asked for", () -> {
			for (byte[] command : analyser.writes()) {
				if (command[0] == (byte) 0x92) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void communicatesByAddressUntilStopped() throws Exception {
		StandInAnalyser analyser = analyser("BC01", BluetoothDevice.DEVICE_TYPE_LE, 3);
		analyser.setSilent(true);
		sdk.init(ValberiaBluetoothType.TYPE_49, false);
		Recorder recorder = new Recorder();
		sdk.startCommunicate(context, ADDRESS, recorder);
		// Waits only until the first command has gone out to the silent analyser, then stops.
		waitUntil("no reset sent", () -> !analyser.writes().isEmpty());
		sdk.stopCommunicate();
		// Stopping reports progress 5 and no failure, even though code 4 never came.
		assertEquals("[1, 2, 3, 5]", recorder.progress.toString());
		assertNull(recorder.failure);
	}

	@Test
	public void readsAClassicBluetoothAnalyser() throws Exception {
		// The same read over a classic device, allowed fifteen seconds instead of ten.
		analyser("BC01", BluetoothDevice.DEVICE_TYPE_CLASSIC, 3);
		sdk.init(ValberiaBluetoothType.TYPE_49, false);
		sdk.setObtainDataType(ObtainDataType.ALL, ObtainDataStyle.GENERAL);
		Recorder recorder = new Recorder();
		sdk.startCommunicate(context, ADDRESS, recorder);
		recorder.awaitEnd(15);

		assertNull(recorder.failure);
		assertDates(recorder.index.getJSONArray("IndexData"), 3);
		assertDates(recorder.data.getJSONArray("Data"), 3);
		assertEquals("1.020", recorder.data.getJSONArray("Data").getJSONObject(2).getString("SG"));
	}

	@Test
	public void refusedClassicConnectionFails() throws Exception {
		StandInAnalyser analyser = analyser("BC01", BluetoothDevice.DEVICE_TYPE_CLASSIC, 3);
		// The socket shadow is set to block in connect and to throw IOException when the attempt
		// ends.
		BluetoothSocket socket = analyser.getDevice()
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		shadowOf(socket).blockConnect();
		shadowOf(socket).setConnectException(new IOException("refused"));
		sdk.init(ValberiaBluetoothType.TYPE_49, false);
		Recorder recorder = new Recorder();
		sdk.startCommunicate(context, ADDRESS, recorder);
		// The socket is closed once isConnected shows the attempt, and the session must then fail
		// with code 3.
		waitUntil("no connection tried", socket::isConnected);
		socket.close();
		recorder.awaitEnd(5);

		assertEquals(Integer.valueOf(3), recorder.failure);
	}

	@Test
	public void deviceWithoutBc01InItsNameFailsWithCodeZero() throws Exception {
		// A name without BC01 fails at once with code 0; failure is read straight after
		// startCommunicate, so the refusal happens before it returns.
		StandInAnalyser analyser = analyser("XY02", BluetoothDevice.DEVICE_TYPE_LE, 3);
		ValberiaDevice device = new ValberiaDevice();
		device.setDevice(analyser.getDevice());
		Recorder recorder = new Recorder();
		sdk.startCommunicate(context, device, recorder);
		assertEquals(Integer.valueOf(0), recorder.failure);
	}
}
