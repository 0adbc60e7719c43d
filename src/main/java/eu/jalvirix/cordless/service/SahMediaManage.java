/*
 * Offers microphone-mute and speakerphone setters that change no audio state when called.
 */
package eu.jalvirix.cordless.service;

import android.annotation.SuppressLint;

@SuppressLint("InlinedApi")
public class SahMediaManage {

	// no-op
	public void setMicrophoneMute(boolean on) {
	}

	// no-op
	public void setSpeakerphoneOn(boolean on) {
	}

}
