package com.valberia.bc.code.callback;

import com.valberia.bc.code.base.CommunicateManager;

/**
 * 功能：基础数据接收
 */
public interface DataReceiver {
	/**
	 * ValberiaDevice implements these with empty bodies; device classes override what they use.
	 */
	public void connect(CommunicateCallback callback);

	public void disconnect();

	public void sendData(byte[] data);

	public void onDataReceived(byte[] receiveData);

	public void setCommunicationManager(CommunicateManager communicationManager);

	public void readtimeData();

	/**
	 * 同步数据
	 */
	void syncData();
}
