package com.valberia.bc.code.callback;

/**
 * 功能：通讯情况回调
 */
public interface CommunicateCallback {
	/**
	 * 成功
	 */
	void onCommunicateSuccess(String obj);
	/**
	 * 带索引位置成功
	 * @param indexStr
	 */
	void onCommunicateIndexSuccess(String indexStr);
	/**
	 * 失败
	 */
	void onCommunicateFailed(int type);

	/**
	 * 连接进度
	 * 
	 * @param code
	 *            1:已连接,2:发现服务,3:通知已开启,5:已断开
	 */
	void onCommunicateProgress(int code);
}
