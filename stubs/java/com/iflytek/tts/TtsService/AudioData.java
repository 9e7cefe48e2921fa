/*
 * Stand-in for the audio sink of the speech engine (library "Aisound"): the engine would hand its
 * sound to it for playing. The engine stand-in (stubs/native/Aisound.c) makes no sound, so there
 * is nothing to play and nothing to close.
 */
package com.iflytek.tts.TtsService;

public class AudioData {
	public static void close() {
	}
}
