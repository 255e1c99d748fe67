/*
 * Stand-in for the phone's call handling, which Robolectric does not have: ending the ringing
 * call through TelecomManager makes the phone idle, and its listeners hear of it.
 */
package com.sh.xlshouhuan.device;

import android.content.Context;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

@Implements(TelecomManager.class)
public class PhoneCalls extends ShadowTelecomManager {
	public static int callsEnded;

	/**
	 * No ANSWER_PHONE_CALLS permission is checked here, as Android's does, and only the shadowed
	 * call state goes idle.
	 */
	@Implementation
	@Override
	public boolean endCall() {
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (phone.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
			return false;
		}
		callsEnded++;
		Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		return true;
	}
}
