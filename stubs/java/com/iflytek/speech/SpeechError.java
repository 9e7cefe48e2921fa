/*
 * Stand-in for the speech-recognition SDK's SpeechError (outside SDK): why a recognition ended
 * without text.
 */
package com.iflytek.speech;

public class SpeechError extends Exception {
	public SpeechError(String desc) {
		super(desc);
	}
}
