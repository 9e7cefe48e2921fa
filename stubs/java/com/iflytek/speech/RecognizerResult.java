/*
 * Stand-in for the speech-recognition SDK's RecognizerResult (outside SDK, not on Maven Central):
 * one piece of recognised text.
 */
package com.iflytek.speech;

public class RecognizerResult {
	public String text;

	public RecognizerResult(String text) {
		this.text = text;
	}
}
