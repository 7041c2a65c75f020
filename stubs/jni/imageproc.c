/*
 * Stand-in for libimageproc, the native plate reader behind CarPlateDetection.ImageProc, which is
 * not available. It lets System.loadLibrary("imageproc") succeed and reads no text: every call
 * returns an empty string, which LicensePlateActivity takes as "no plate read".
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_tallano_clinic_CarPlateDetection_ImageProc(
		JNIEnv *env, jclass cls, jintArray pixels, jint width, jint height, jstring path) {
	return (*env)->NewStringUTF(env, "");
}
