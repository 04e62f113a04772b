/*
 * Tracks the latest cellular signal strength in dBm through a lazily created singleton registered
 * with TelephonyManager. startListening subscribes to signal strength updates and stopListening
 * unsubscribes, with failures logged and swallowed. onSignalStrengthChanged converts each ASU
 * reading, and getSignalStrength returns the last stored value.
 */
package com.garsazo.platform.device;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.AppPermissions;

public class SignalStrengthListener extends PhoneStateListener {
	private static SignalStrengthListener instance;

	/**
	 * Stays -1 until the first update arrives.
	 */
	private int signalStrength = -1;

	private SignalStrengthListener() {
		super();
	}

	public static synchronized SignalStrengthListener getInstance() {
		if (instance == null) {
			instance = new SignalStrengthListener();
		}

		return instance;
	}

	public int getSignalStrength() {
		return signalStrength;
	}

	public void startListening() {
		try {
			TelephonyManager mgr = (TelephonyManager) AppPermissions.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			mgr.listen(this, PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
		} catch (Exception ex) {
			DebugLog.logException("Exception starting listening for cell signal strength updates - " + ex.getMessage());
		}
	}

	public void stopListening() {
		try {
			TelephonyManager mgr = (TelephonyManager) AppPermissions.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			mgr.listen(this, PhoneStateListener.LISTEN_NONE);
		} catch (Exception ex) {
			DebugLog.logException("Exception starting listening for cell signal strength updates - " + ex.getMessage());
		}
	}

	@Override
	public void onSignalStrengthChanged(int asu) {
		super.onSignalStrengthChanged(asu);

		// Convert the Arbitrary Strength Unit (ASU) value to a dBm level.
		if ((asu > 30) || (asu < 0)) {
			// ASU 31 stores -51; any other value outside 0..30, such as 99 or a negative value,
			// stores 99.
			signalStrength = (asu == 31) ? -51 : 99;
			return;
		}
		// Two dBm per ASU step: ASU 10 gives -113 + 20 = -93, and the range 0..30 spans -113 to
		// -53.
		signalStrength = -113 + (asu * 2);
	}
}
