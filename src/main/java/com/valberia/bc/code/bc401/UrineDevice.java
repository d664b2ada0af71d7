/*
 * Runs one sync exchange with the BC401 device and reports its stored records as JSON. syncData
 * clears earlier results, sends the reset command and arms a 5 s timeout. Bytes from
 * onDataReceived collect in a ByteQueue, and a ReceiveThread dispatches on their first byte. Each
 * handler answers with the next command and usually re-arms the timeout with a new error code.
 * ValberiaSdk.dataStyle, dataType and isDelete choose which commands follow. Records pass through
 * the pending lists into records and infos, and reportIndex and reportData hand them to the
 * callback after disconnect has stopped the timer, the thread and the link.
 */
package com.valberia.bc.code.bc401;

import android.util.Log;

import com.valberia.bc.code.base.CommunicateManager;
import com.valberia.bc.code.base.ValberiaDevice;
import com.valberia.bc.code.bean.ParsedRecord;
import com.valberia.bc.code.bean.RawRecord;
import com.valberia.bc.code.bean.SdkConstants;
import com.valberia.bc.code.callback.CommunicateCallback;
import com.valberia.bc.code.callback.DataReceiver;
import com.valberia.bc.code.connect.ValberiaSdk;
import com.valberia.bc.code.tools.ByteQueue;
import com.valberia.bc.code.tools.UnpackManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrineDevice extends ValberiaDevice implements DataReceiver {

	private CommunicateManager communicationManager;
	/**
	 * Used as the log tag.
	 */
	private String deviceName = "BC401BT";

	/**
	 * 是否打印调试日志
	 */
	private boolean debugEnabled = false;

	/**
	 * 设备中存储的记录总数
	 */
	private int totalCount = 0;
	/**
	 * 尚未上传的记录数
	 */
	private int notUploadCount = 0;
	/**
	 * 标准记录的组序号，当前请求的是第几组（从0开始，0-9）
	 */
	private int groupSeq = 10;
	/**
	 * 定量记录的组序号，当前请求的是第几组（从0开始，0-4）
	 */
	private int altGroupSeq = 5;

	/**
	 * Held weakly, so progress, result and timeout reports are skipped once the callback has been
	 * collected.
	 */
	private WeakReference<CommunicateCallback> callbackRef;

	/**
	 * indexInfo and indexData feed reportIndex, dataInfo and dataRecords feed reportData; syncData
	 * replaces all four with empty arrays.
	 */
	private JSONArray indexInfo = new JSONArray();
	private JSONArray indexData = new JSONArray();
	private JSONArray dataInfo = new JSONArray();
	private JSONArray dataRecords = new JSONArray();

	/**
	 * 接收队列，用于缓存设备返回的原始字节流
	 */
	private ByteQueue receiveQueue = new ByteQueue();

	/**
	 * The pending lists hold the frames of the group being read until they are copied into records
	 * and infos, which gather every record of the exchange.
	 */
	public List<RawRecord> pendingRecords = new ArrayList<RawRecord>();
	public List<ParsedRecord> pendingInfos = new ArrayList<ParsedRecord>();
	public List<RawRecord> records = new ArrayList<RawRecord>();
	public List<ParsedRecord> infos = new ArrayList<ParsedRecord>();

	public ReceiveThread receiveThread = null;

	/**
	 * 当前步骤的超时错误码（SdkConstants），以及它的定时器
	 */
	private int timeoutCode;
	private Timer timeoutTimer;

	/**
	 * 接收到设备发来的数据
	 */
	@Override
	public void onDataReceived(byte[] data) {
		// 将接收到的数据放入队列
		receiveQueue.append(data);

		// stopReceiver sets this field back to null, so the next data after a disconnect starts a
		// fresh thread on the same queue.
		if (receiveThread == null) {
			receiveThread = new ReceiveThread(receiveQueue);
			receiveThread.start();
		}
	}

	/**
	 * Loops while running and dispatches on the first queued byte. A handler whose frame is not
	 * yet complete leaves the bytes queued and retries on a later pass, and any unknown first byte
	 * is dropped alone so the reader can find the next frame.
	 */
	public class ReceiveThread extends Thread {
		private ByteQueue byteQueue;
		private volatile boolean running = false;

		public ReceiveThread(ByteQueue byteQueue) {
			this.byteQueue = byteQueue;
			running = true;
		}

		@Override
		public void run() {
			while (running) {
				// 如果接收到数据
				if (byteQueue.size() > 0) {
					switch (byteQueue.peek()) {
						// 版本信息
						case -14: {
							if (byteQueue.size() >= 8) {
								byte[] data = byteQueue.take(8);
								// The version parts are read from bytes 6, 5 and 4, low 7 bits
								// each, and the reply is the time sync command.
								int major = (data[6] & 0x7f);
								int minor = (data[5] & 0x7f);
								int patch = (data[4] & 0x7f);
								Log.e(deviceName, "设备软件版本号 = " + major + "." + minor + "." + patch);

								sendData(CommandBuilder.buildTimeSync());
								timeoutCode = SdkConstants.ERRORCODE_SETTIME_TIMEOUT;
								startTimeout();
							}
						}
						break;
						// 对时结果
						case -13: {
							if (byteQueue.size() >= 3) {
								byte[] data = byteQueue.take(3);
								// A status of 0 means the clock was set; either way the exchange
								// goes on.
								int clockStatus = data[1];

								if (clockStatus == 0) {
									Log.e(deviceName, "对时成功");
								} else {
									Log.e(deviceName, "对时失败");
								}
							}

							// Clears any bytes after the clock reply. Both group indexes go back
							// to their idle values, so the next group read starts at index 0.
							byteQueue.clear();
							groupSeq = 10;
							altGroupSeq = 5;

							sendData(CommandBuilder.buildClockAck());

							timeoutCode = SdkConstants.ERRORCODE_STORAGE_INFO_TIMEOUT;
							startTimeout();
						}
						break;
						// 数据信息（总数、未上传数）
						case -32: {
							// The rest of the handler needs the whole frame, which stays queued
							// until it has arrived.
							if (byteQueue.size() < 7) {
								break;
							}
							byte[] data = byteQueue.take(7);
							// Each count is two 7-bit parts, low part first: bytes 44 and 2 give
							// 44 + 2 * 128 = 300.
							totalCount = (data[2] & 0x7f) | ((data[3] & 0x7f) << 7);
							totalCount = totalCount & 0xffff;
							notUploadCount = (data[4] & 0x7f) | ((data[5] & 0x7f) << 7);
							notUploadCount = notUploadCount & 0xffff;

							if (debugEnabled) {
								Log.e(deviceName, "一共有 " + totalCount);
								Log.e(deviceName, "未上传 " + notUploadCount);
							}

							// Three entries go into each info array: the total, the unsent count
							// and whether quantitative records are expected.
							JSONObject jsonObj = new JSONObject();
							JSONObject indexJsonObject = new JSONObject();
							try {
								jsonObj.put("TotalCount", totalCount);
								dataInfo.put(jsonObj);
								indexJsonObject.put("TotalCount", totalCount);
								indexInfo.put(indexJsonObject);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							JSONObject notUploadJsonObj = new JSONObject();
							JSONObject indexNotUploadJsonObj = new JSONObject();
							try {
								notUploadJsonObj.put("NotUpload", notUploadCount);
								dataInfo.put(notUploadJsonObj);
								indexNotUploadJsonObj.put("NotUpload", notUploadCount);
								indexInfo.put(indexNotUploadJsonObj);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							JSONObject quantitativeObj = new JSONObject();
							JSONObject indexQuantitativeObj = new JSONObject();
							try {
								if (ValberiaSdk.dataStyle == 1) {
									quantitativeObj.put("isHaveQuantitative", true);
									dataInfo.put(quantitativeObj);
									indexQuantitativeObj.put("isHaveQuantitative", true);
									indexInfo.put(indexQuantitativeObj);
								} else {
									quantitativeObj.put("isHaveQuantitative", false);
									dataInfo.put(quantitativeObj);
									indexQuantitativeObj.put("isHaveQuantitative", false);
									indexInfo.put(indexQuantitativeObj);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// With records left to send, style 1 asks for quantitative records and
							// style 0 for standard ones; dataType 0 uses the next-group command
							// with 0 and dataType 1 the get-group command with 0. Any other
							// dataType sends nothing and arms no timeout. With nothing to send,
							// the exchange ends and both reports go out with no records.
							if (notUploadCount != 0) {
								byteQueue.clear();
								pause(100);

								Log.e(deviceName, "dataStyle = " + ValberiaSdk.dataStyle);
								Log.e(deviceName, "datatype = " + ValberiaSdk.dataType);
								if (ValberiaSdk.dataStyle == 1) {
									if (ValberiaSdk.dataType == 0) {
										sendData(CommandBuilder.buildQuantitativeNextGroup(0));

										timeoutCode = SdkConstants.ERRORCODE_STORAGE_ALL_QUANTITATIVE_DATA_TIMEOUT;
										startTimeout();
									} else if (ValberiaSdk.dataType == 1) {
										sendData(CommandBuilder.buildQuantitativeGroup(0));

										timeoutCode = SdkConstants.ERRORCODE_STORAGE_SINGLE_QUANTITATIVE_DATA_TIMEOUT;
										startTimeout();
									}
								} else if (ValberiaSdk.dataStyle == 0) {
									if (ValberiaSdk.dataType == 0) {
										sendData(CommandBuilder.buildNextGroup(0));

										timeoutCode = SdkConstants.ERRORCODE_STORAGE_ALL_DATA_TIMEOUT;
										startTimeout();
									} else if (ValberiaSdk.dataType == 1) {
										sendData(CommandBuilder.buildGetGroup(0));

										timeoutCode = SdkConstants.ERRORCODE_STORAGE_SINGLE_DATA_TIMEOUT;
										startTimeout();
									}
								}
							} else {
								byteQueue.clear();

								disconnect();

								reportIndex();
								reportData();
							}
						}
						break;
						// 标准记录
						case -31: {
							// Takes 16-byte frames while the next one has this type. Bit 0x40 of
							// byte 1 marks the last frame; pending records are copied only if the
							// queue is empty just then. The delete acknowledge or the finish below
							// is chosen once for each frame taken.
							while (byteQueue.size() >= 16) {
								if (byteQueue.peek() == -31) {
									byte[] data = byteQueue.take(16);
									RawRecord r = UnpackManager.parseRawRecord(data);
									ParsedRecord rHuman = UnpackManager.parseParsedRecord(data);

									pendingRecords.add(r);
									pendingInfos.add(rHuman);

									if ((data[1] & 0x40) != 0) {
										if (byteQueue.size() == 0) {
											records.addAll(pendingRecords);
											infos.addAll(pendingInfos);
											pendingRecords.clear();
											pendingInfos.clear();
										}
									}

									if (ValberiaSdk.isDelete) {
										sendData(CommandBuilder.buildDeleteAck());
									} else {
										disconnect();
										reportIndex();
										reportData();
									}
								} else {
									// Another frame type follows, which the outer switch reads.
									break;
								}
							}
						}
						break;
						// 按组读取的标准记录
						case -30: {
							while (byteQueue.size() >= 16) {
								if (byteQueue.peek() == -30) {
									byte[] data = byteQueue.take(16);
									RawRecord r = UnpackManager.parseRawRecord(data);
									ParsedRecord rHuman = UnpackManager.parseParsedRecord(data);

									pendingRecords.add(r);
									pendingInfos.add(rHuman);

									// Group frames carry their index in the low 4 bits of byte 1
									// and are checked in order.
									if (groupSeq == 10) {
										groupSeq = 0;
									}

									int index = data[1] & 0xf;
									// Frames 0 to 9 raise groupSeq to 10. Without the last-frame
									// bit the group is copied and the next group is asked for.
									// With the bit set on an empty queue the reading is complete.
									// A frame out of order, say index 5 while 3 is expected, drops
									// the whole group and asks for it again with 2.
									if (groupSeq == index) {
										groupSeq++;

										if (groupSeq == 10 && (data[1] & 0x40) == 0) {
											for (int i = 0; i < pendingInfos.size(); i++) {
												records.add(pendingRecords.get(i));
												infos.add(pendingInfos.get(i));
											}
											pendingRecords.clear();
											pendingInfos.clear();

											if (debugEnabled) {
												Log.e(deviceName, "请求下一组");
											}

											byteQueue.clear();
											sendData(CommandBuilder.buildNextGroup(1));
										} else if ((data[1] & 0x40) != 0 && byteQueue.size() == 0) {
											for (int i = 0; i < pendingInfos.size(); i++) {
												records.add(pendingRecords.get(i));
												infos.add(pendingInfos.get(i));
											}
											pendingRecords.clear();
											pendingInfos.clear();

											byteQueue.clear();

											if (debugEnabled) {
												Log.e(deviceName, "共有数据" + infos.size());
											}

											if (ValberiaSdk.isDelete) {
												sendData(CommandBuilder.buildDeleteAck());
											} else {
												disconnect();

												reportIndex();
												reportData();
											}
										}
									} else {
										groupSeq = 10;

										pendingRecords.clear();
										pendingInfos.clear();
										byteQueue.clear();

										Log.e(deviceName, "重发当前组");
										communicationManager.write(CommandBuilder.buildNextGroup(2));
									}
								} else {
									// Another frame type follows, which the outer switch reads.
									break;
								}
							}
						}
						break;
						// 按组读取的定量记录
						case -27: {
							// Quantitative frames are 36 bytes and arrive in groups of five,
							// indexed 0 to 4; the order checks match the standard groups.
							if (byteQueue.size() >= 36) {
								byte[] data = byteQueue.take(36);
								RawRecord r = UnpackManager.parseRawRecordExtended(data);
								ParsedRecord rHuman = UnpackManager.parseParsedRecordExtended(data);

								pendingRecords.add(r);
								pendingInfos.add(rHuman);

								if (altGroupSeq == 5) {
									altGroupSeq = 0;
								}

								int index = data[1] & 0xf;
								if (altGroupSeq == index) {
									altGroupSeq++;

									if (altGroupSeq == 5 && (data[1] & 0x40) == 0) {
										for (int i = 0; i < pendingInfos.size(); i++) {
											records.add(pendingRecords.get(i));
											infos.add(pendingInfos.get(i));
										}
										pendingRecords.clear();
										pendingInfos.clear();

										if (debugEnabled) {
											Log.e(deviceName, "请求下一组");
										}

										byteQueue.clear();
										sendData(CommandBuilder.buildQuantitativeNextGroup(1));
									} else if ((data[1] & 0x40) != 0 && byteQueue.size() == 0) {
										for (int i = 0; i < pendingInfos.size(); i++) {
											records.add(pendingRecords.get(i));
											infos.add(pendingInfos.get(i));
										}
										pendingRecords.clear();
										pendingInfos.clear();

										byteQueue.clear();

										if (debugEnabled) {
											Log.e(deviceName, "共有数据" + infos.size());
										}

										if (ValberiaSdk.isDelete) {
											sendData(CommandBuilder.buildDeleteAck());
										} else {
											disconnect();

											reportIndex();
											reportData();
										}
									}
								} else {
									altGroupSeq = 5;

									pendingRecords.clear();
									pendingInfos.clear();
									byteQueue.clear();

									Log.e(deviceName, "重发当前组");
									communicationManager.write(CommandBuilder.buildQuantitativeNextGroup(2));
								}
							}
						}
						break;
						// 定量记录
						case -28: {
							// One 36-byte quantitative frame, handled as the single standard
							// frames are.
							if (byteQueue.size() >= 36) {
								byte[] data = byteQueue.take(36);
								RawRecord r = UnpackManager.parseRawRecordExtended(data);
								ParsedRecord rHuman = UnpackManager.parseParsedRecordExtended(data);

								pendingRecords.add(r);
								pendingInfos.add(rHuman);

								if ((data[1] & 0x40) != 0) {
									if (byteQueue.size() == 0) {
										records.addAll(pendingRecords);
										infos.addAll(pendingInfos);
										pendingRecords.clear();
										pendingInfos.clear();
									}
								}

								if (ValberiaSdk.isDelete) {
									sendData(CommandBuilder.buildDeleteAck());
								} else {
									disconnect();
									reportIndex();
									reportData();
								}
							}
						}
						break;
						case -16: {
							// After this frame the end-session command goes out, its timeout is
							// armed and progress 4 is reported.
							if (byteQueue.size() >= 2) {
								byteQueue.take(2);
							}

							byteQueue.clear();

							sendData(CommandBuilder.buildEndSession());

							timeoutCode = SdkConstants.ERRORCODE_CHECKVERSION_TIMEOUT;
							startTimeout();

							CommunicateCallback callback = null == callbackRef ? null : callbackRef.get();
							if (null != callback) {
								callback.onCommunicateProgress(4);
							}
						}
						break;
						case -29: {
							// A 3-byte frame that ends the exchange and sends both reports.
							if (byteQueue.size() >= 3) {
								byteQueue.take(3);

								disconnect();

								reportIndex();
								reportData();
							}
						}
						break;
						default: {
							byteQueue.take(1);
						}
						break;
					}
				}
			}
		}

		public void stopReceiving() {
			running = false;
		}
	}

	/**
	 * 上报index
	 */
	private void reportIndex() {
		// Builds one JSON object for each record in records from its RawRecord fields; the fields
		// with suffix 1 are added only when dataStyle is 1. The objects go into indexData, which
		// is then sent with indexInfo as one string to onCommunicateIndexSuccess.
		for (int i = 0; i < records.size(); i++) {
			JSONObject jsonObj = new JSONObject();
			RawRecord human = records.get(i);

			try {
				jsonObj.put("Date", human.time);
				jsonObj.put("URO", human.uro);
				jsonObj.put("BLD", human.bld);
				jsonObj.put("BIL", human.bil);
				jsonObj.put("KET", human.ket);
				jsonObj.put("GLU", human.glu);
				jsonObj.put("PRO", human.pro);
				jsonObj.put("PH", human.ph);
				jsonObj.put("NIT", human.nit);
				jsonObj.put("LEU", human.leu);
				jsonObj.put("SG", human.sg);
				jsonObj.put("VC", human.vc);
				jsonObj.put("MAL", human.mal);
				jsonObj.put("CR", human.cr);
				jsonObj.put("UCA", human.uca);

				if (ValberiaSdk.dataStyle == 1) {
					jsonObj.put("URO1", human.uro1);
					jsonObj.put("BLD1", human.bld1);
					jsonObj.put("BIL1", human.bil1);
					jsonObj.put("KET1",human.ket1);


					jsonObj.put("GLU1",human.glu1);
					jsonObj.put("PRO1",human.pro1);
					jsonObj.put("PH1",human.ph1);
					jsonObj.put("NIT1",human.nit1);

					jsonObj.put("LEU1",human.leu1);
					jsonObj.put("SG1",human.sg1);
					jsonObj.put("VC1",human.vc1);
					jsonObj.put("MAL1",human.mal1);

					jsonObj.put("CR1",human.cr1);
					jsonObj.put("UCA1",human.uca1);
				}
				indexData.put(jsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		JSONObject dataObj = new JSONObject();
		try {
			dataObj.put("IndexRoot", "IndexData Received");
			dataObj.put("IndexInfo", indexInfo);
			dataObj.put("IndexData", indexData);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String dataString = dataObj.toString();
		CommunicateCallback callback = null == callbackRef ? null : callbackRef.get();
		if (null != callback) {
			callback.onCommunicateIndexSuccess(dataString);
		}
	}

	/**
	 * 上报数据
	 */
	private void reportData() {
		// Repeats the layout of reportIndex from the ParsedRecord entries in infos, and sends the
		// result with dataInfo to onCommunicateSuccess.
		for (int i = 0; i < infos.size(); i++) {
			JSONObject jsonObj = new JSONObject();
			ParsedRecord human = infos.get(i);

			try {
				jsonObj.put("Date", human.time);
				jsonObj.put("URO", human.uro);
				jsonObj.put("BLD", human.bld);
				jsonObj.put("BIL", human.bil);
				jsonObj.put("KET", human.ket);
				jsonObj.put("GLU", human.glu);
				jsonObj.put("PRO", human.pro);
				jsonObj.put("PH", human.ph);
				jsonObj.put("NIT", human.nit);
				jsonObj.put("LEU", human.leu);
				jsonObj.put("SG", human.sg);
				jsonObj.put("VC", human.vc);
				jsonObj.put("MAL", human.mal);
				jsonObj.put("CR", human.cr);
				jsonObj.put("UCA", human.uca);

				if (ValberiaSdk.dataStyle == 1) {
					jsonObj.put("URO1", human.uro1);
					jsonObj.put("BLD1", human.bld1);
					jsonObj.put("BIL1", human.bil1);
					jsonObj.put("KET1",human.ket1);


					jsonObj.put("GLU1",human.glu1);
					jsonObj.put("PRO1",human.pro1);
					jsonObj.put("PH1",human.ph1);
					jsonObj.put("NIT1",human.nit1);

					jsonObj.put("LEU1",human.leu1);
					jsonObj.put("SG1",human.sg1);
					jsonObj.put("VC1",human.vc1);
					jsonObj.put("MAL1",human.mal1);

					jsonObj.put("CR1",human.cr1);
					jsonObj.put("UCA1",human.uca1);
				}
				dataRecords.put(jsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		JSONObject dataObj = new JSONObject();
		try {
			dataObj.put("Root", "Data Received");
			dataObj.put("Info", dataInfo);
			dataObj.put("Data", dataRecords);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String dataString = dataObj.toString();
		CommunicateCallback callback = null == callbackRef ? null : callbackRef.get();
		if (null != callback) {
			callback.onCommunicateSuccess(dataString);
		}
	}

	/**
	 * 停止接收返回结果的线程
	 */
	private void stopReceiver() {
		// The thread stops only at the top of its next loop, so a handler it is running still
		// finishes.
		if (receiveThread != null) {
			receiveThread.stopReceiving();
			receiveThread = null;
		}
	}

	@Override
	public void connect(CommunicateCallback callback) {
		// The callback is stored before the link opens, so replies arriving early can already
		// reach it.
		callbackRef = new WeakReference<>(callback);
		communicationManager.connect(getDevice(), callback);
	}

	@Override
	public void disconnect() {
		// 取消超时定时器
		cancelTimeout();
		// 停止接收返回结果的线程
		stopReceiver();
		// 断开连接
		if (communicationManager != null) {
			communicationManager.disconnect();
		}
	}

	@Override
	public void sendData(byte[] data) {
		// 发送数据
		communicationManager.write(data);
	}

	@Override
	public void readtimeData() {
		Log.e(deviceName, "不支持实时的设备");
	}

	@Override
	public void syncData() {
		// The reset command opens the exchange, and a 5 s timeout reports timeoutCode if no reply
		// arrives. Records and info entries of an earlier exchange are dropped first.
		records.clear();
		infos.clear();
		pendingRecords.clear();
		pendingInfos.clear();
		indexInfo = new JSONArray();
		indexData = new JSONArray();
		dataInfo = new JSONArray();
		dataRecords = new JSONArray();
		Log.e(deviceName, "发送复位命令");
		communicationManager.write(CommandBuilder.buildResetCommand());

		timeoutCode = SdkConstants.ERRORCODE_RESET_TIMEOUT;
		startTimeout();
	}

	@Override
	public void setCommunicationManager(CommunicateManager communicationManager) {
		this.communicationManager = communicationManager;
	}

	/**
	 * 判断三个数值是否超出各自的上限
	 *
	 * @return 是否存在超限
	 */
	private boolean exceedsLimits(int blood, int additionalValue, int quantitative) {
		// True when any value is above its limit: blood above 1, additionalValue above 1 or
		// quantitative above 2. For example, 1, 1 and 2 give false and 0, 0 and 3 give true.
		boolean isExceedsLimits = false;

		if (blood > 1) {
			isExceedsLimits = true;
		}

		if (additionalValue > 1) {
			isExceedsLimits = true;
		}

		if (quantitative > 2) {
			isExceedsLimits = true;
		}

		return isExceedsLimits;
	}

	protected void startTimeout() {
		// Any earlier timer is cancelled, so only one timeout runs at a time.
		cancelTimeout();

		if (timeoutTimer == null) {
			timeoutTimer = new Timer();
			timeoutTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The timer reads timeoutCode when it fires, so the failure reports the code
					// of the step that was last armed. It then disconnects, but only if the
					// callback is still held.
					if (null != callbackRef) {
						if (callbackRef.get() != null) {
							callbackRef.get().onCommunicateFailed(timeoutCode);

							disconnect();
						}
					}
				}
			}, 5000L);
		}
	}

	public void cancelTimeout() {
		if (timeoutTimer != null) {
			// Timer.cancel drops the scheduled task and ends the timer's thread; a task already
			// running still completes.
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
	}

	private void pause(int ms) {
		try {
			// An interrupt cuts the wait short and is only printed.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
