package com.android.internal.telephony;

/**
 * Compile-time stand-in for Android's hidden telephony interface: android-all 15 no longer has
 * silenceRinger() and endCall(). At run time the platform's own class is loaded.
 */
public interface ITelephony {

	boolean setRadio(boolean turnOn);

	void silenceRinger();

	boolean endCall();
}
