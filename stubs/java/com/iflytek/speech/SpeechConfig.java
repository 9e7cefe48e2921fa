/*
 * Stand-in for the speech-recognition SDK's SpeechConfig (outside SDK): the recording rates.
 */
package com.iflytek.speech;

public class SpeechConfig {
	public enum RATE {
		rate8k, rate11k, rate16k, rate22k
	}
}
