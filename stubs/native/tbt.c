/*
 * Stand-in for the navigation engine library "tbt", which AutoNaviEngine and FinalAutoNaviActivity
 * load. The engine's work is done by the Java stand-in of its front
 * (stubs/java/com/autonavi/tbt/TBT.java), so the library holds nothing else.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	return JNI_VERSION_1_6;
}
