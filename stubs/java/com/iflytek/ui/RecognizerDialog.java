/*
 * Stand-in for the speech-recognition SDK's RecognizerDialog (outside SDK and an outside
 * recognition service, neither of which can be had here). It keeps the engine and rate it is
 * given; show() has no microphone or recognizer behind it, so the recognition ends at once with
 * an error and no text.
 */
package com.iflytek.ui;

import android.content.Context;

import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

public class RecognizerDialog {
	private RecognizerDialogListener mListener;
	private String mEngine;
	private SpeechConfig.RATE mRate = SpeechConfig.RATE.rate16k;

	public RecognizerDialog(Context context, String params, String resource) {
	}

	public void setListener(RecognizerDialogListener listener) {
		mListener = listener;
	}

	public void setEngine(String engine, String params, String grammar) {
		mEngine = engine;
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
		mRate = rate;
	}

	public void show() {
		if (mListener != null) {
			mListener.onEnd(new SpeechError("no speech recognizer: " + mEngine + " " + mRate));
		}
	}
}
