/*
 * Defines the handler that BleApi passes each connection and data callback to, plus setters for
 * the service and a Handler.
 */
package com.quavidex.btxinsmart.ble;

import android.os.Handler;

public interface Protocol {
	public void setBleApi(BleApi bleApi);

	public void setHandler(Handler handler);

	void writeDataCallback(String macAddr, byte[] data);

	void reliableWriteDataCallback(String macAddr, byte[] data, int writeStatus);

	public void sendCmdAfterConnected(String macAddr);

	public void praseData(String macAddr, byte[] data);

	enum Message {

		HEARTOR_STATUS;

		private static final Message values[] = values();

		public static Message valueOf(int intvalue) {
			// An ordinal maps to its constant: 0 gives HEARTOR_STATUS, while -1 or 1 give null.
			return ((intvalue >= 0) && (intvalue < values.length)) ? values[intvalue] : null;
		}
	}
}
