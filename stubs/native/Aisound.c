/*
 * Stand-in for the speech engine library "Aisound" (natives of com.iflytek.tts.TtsService.Tts).
 * It synthesises nothing: create checks that the voice resource file can be read, speak writes the
 * text to standard output, and the engine is never busy playing. Parameters are kept for
 * JniGetParam.
 */
#include <jni.h>
#include <stdio.h>

#define MAX_PARAMS 16

static int created;
static int paramIds[MAX_PARAMS], paramValues[MAX_PARAMS], paramCount;

JNIEXPORT jint JNICALL Java_com_iflytek_tts_TtsService_Tts_JniCreate(JNIEnv *env, jclass cls, jstring file) {
	const char *path = (*env)->GetStringUTFChars(env, file, NULL);
	FILE *f = fopen(path, "rb");
	(*env)->ReleaseStringUTFChars(env, file, path);
	if (f == NULL) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), "voice resource not readable");
		return -1;
	}
	fclose(f);
	created = 1;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_iflytek_tts_TtsService_Tts_JniDestory(JNIEnv *env, jclass cls) {
	created = 0;
	paramCount = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_iflytek_tts_TtsService_Tts_JniSetParam(JNIEnv *env, jclass cls, jint id, jint value) {
	int i;
	for (i = 0; i < paramCount && paramIds[i] != id; i++) {
	}
	if (i == MAX_PARAMS) {
		return -1;
	}
	if (i == paramCount) {
		paramIds[paramCount++] = id;
	}
	paramValues[i] = value;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_iflytek_tts_TtsService_Tts_JniGetParam(JNIEnv *env, jclass cls, jint id) {
	int i;
	for (i = 0; i < paramCount; i++) {
		if (paramIds[i] == id) {
			return paramValues[i];
		}
	}
	return 0;
}

JNIEXPORT jboolean JNICALL Java_com_iflytek_tts_TtsService_Tts_JniIsCreated(JNIEnv *env, jclass cls) {
	return created ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_iflytek_tts_TtsService_Tts_JniIsPlaying(JNIEnv *env, jclass cls) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_iflytek_tts_TtsService_Tts_JniGetVersion(JNIEnv *env, jclass cls) {
	return 1;
}

JNIEXPORT jint JNICALL Java_com_iflytek_tts_TtsService_Tts_JniSpeak(JNIEnv *env, jclass cls, jstring text) {
	const char *s;
	if (!created) {
		return -1;
	}
	s = (*env)->GetStringUTFChars(env, text, NULL);
	printf("Aisound: %s\n", s);
	fflush(stdout);
	(*env)->ReleaseStringUTFChars(env, text, s);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_iflytek_tts_TtsService_Tts_JniStop(JNIEnv *env, jclass cls) {
	return 0;
}
