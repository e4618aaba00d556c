/*
 * Stand-in for the native library PTZ, the JNI bridge to a real pan/tilt/zoom camera,
 * which is a device and not to be had here. It simulates the cameras named by the Java
 * system property "ptz.devices" (comma-separated; without it, one camera) and keeps the
 * open camera's position within the ranges that the info calls report. Each call that
 * acts reports one line on Java's System.out.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define CAMERA_OK 1
#define CAMERA_NOK 0
#define CAMERA_NOT_OPEN -2

enum { PAN, TILT, ZOOM };
/* min, max, step, default, flags */
static const jlong info[3][5] = {
	{ -70, 70, 1, 0, 2 },
	{ -30, 30, 1, 0, 2 },
	{ 50, 300, 10, 100, 2 }
};
static const char *names[3] = { "pan", "tilt", "zoom" };
static jlong position[3] = { 0, 0, 100 };
static char openName[256];
static int isOpen = 0;

static void report(JNIEnv *env, const char *format, ...) {
	char line[512];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system,
		(*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out),
		"println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* the cameras of ptz.devices, or the one default camera: their names in found, split in list */
static int deviceList(JNIEnv *env, char *list, size_t size, char *found[], int most) {
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
		"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (*env)->CallStaticObjectMethod(env, system, getProperty,
		(*env)->NewStringUTF(env, "ptz.devices"), (*env)->NewStringUTF(env, "Simulated Camera"));
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	snprintf(list, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
	int count = 0;
	char *save;
	for (char *n = strtok_r(list, ",", &save); n && count < most; n = strtok_r(NULL, ",", &save))
		found[count++] = n;
	return count;
}

static jint move(JNIEnv *env, const char *command, int axis, jlong value, int relative) {
	if (!isOpen) return CAMERA_NOT_OPEN;
	jlong target = relative ? position[axis] + value : value;
	if (target < info[axis][0]) target = info[axis][0];
	if (target > info[axis][1]) target = info[axis][1];
	position[axis] = target;
	report(env, "PTZ stand-in: %s %ld -> %s %ld", command, (long) value, names[axis], (long) target);
	return CAMERA_OK;
}

static jint reset(JNIEnv *env, const char *command, int first, int last) {
	if (!isOpen) return CAMERA_NOT_OPEN;
	for (int axis = first; axis <= last; axis++) position[axis] = info[axis][3];
	report(env, "PTZ stand-in: %s -> pan %ld tilt %ld zoom %ld", command,
		(long) position[PAN], (long) position[TILT], (long) position[ZOOM]);
	return CAMERA_OK;
}

static jlongArray controlInfo(JNIEnv *env, int axis) {
	jlongArray result = (*env)->NewLongArray(env, 5);
	(*env)->SetLongArrayRegion(env, result, 0, 5, info[axis]);
	return result;
}

JNIEXPORT jstring JNICALL Java_PTZ_getDLLVersion(JNIEnv *env, jclass cls) {
	return (*env)->NewStringUTF(env, "PTZ stand-in 1.0");
}

JNIEXPORT jobjectArray JNICALL Java_PTZ_findDevices(JNIEnv *env, jclass cls) {
	char list[1024], *found[64];
	int count = deviceList(env, list, sizeof list, found, 64);
	jobjectArray result = (*env)->NewObjectArray(env, count,
		(*env)->FindClass(env, "java/lang/String"), NULL);
	for (int i = 0; i < count; i++)
		(*env)->SetObjectArrayElement(env, result, i, (*env)->NewStringUTF(env, found[i]));
	return result;
}

JNIEXPORT jint JNICALL Java_PTZ_openDevice(JNIEnv *env, jclass cls, jstring deviceName) {
	char list[1024], *found[64];
	int count = deviceList(env, list, sizeof list, found, 64);
	const char *name = (*env)->GetStringUTFChars(env, deviceName, NULL);
	isOpen = 0;
	for (int i = 0; i < count; i++) if (strcmp(found[i], name) == 0) isOpen = 1;
	snprintf(openName, sizeof openName, "%s", isOpen ? name : "");
	report(env, "PTZ stand-in: openDevice %s -> %s", name, isOpen ? "open" : "refused");
	(*env)->ReleaseStringUTFChars(env, deviceName, name);
	return isOpen ? CAMERA_OK : CAMERA_NOK;
}

JNIEXPORT jint JNICALL Java_PTZ_closeDevice(JNIEnv *env, jclass cls) {
	if (isOpen) report(env, "PTZ stand-in: closeDevice %s", openName);
	isOpen = 0;
	return CAMERA_OK;
}

JNIEXPORT jlongArray JNICALL Java_PTZ__1getPanInfo(JNIEnv *env, jclass cls) {
	return controlInfo(env, PAN);
}

JNIEXPORT jlongArray JNICALL Java_PTZ__1getTiltInfo(JNIEnv *env, jclass cls) {
	return controlInfo(env, TILT);
}

JNIEXPORT jlongArray JNICALL Java_PTZ__1getZoomInfo(JNIEnv *env, jclass cls) {
	return controlInfo(env, ZOOM);
}

JNIEXPORT jint JNICALL Java_PTZ_setMechanicalPanRelative(JNIEnv *env, jclass cls, jint value) {
	return move(env, "setMechanicalPanRelative", PAN, value, 1);
}

JNIEXPORT jint JNICALL Java_PTZ_setMechanicalPanAbsolute(JNIEnv *env, jclass cls, jint value) {
	return move(env, "setMechanicalPanAbsolute", PAN, value, 0);
}

JNIEXPORT jint JNICALL Java_PTZ_setMechanicalTiltRelative(JNIEnv *env, jclass cls, jint value) {
	return move(env, "setMechanicalTiltRelative", TILT, value, 1);
}

JNIEXPORT jint JNICALL Java_PTZ_setMechanicalTiltAbsolute(JNIEnv *env, jclass cls, jint value) {
	return move(env, "setMechanicalTiltAbsolute", TILT, value, 0);
}

JNIEXPORT jint JNICALL Java_PTZ_setDigitalZoomRelative(JNIEnv *env, jclass cls, jint value) {
	return move(env, "setDigitalZoomRelative", ZOOM, value, 1);
}

JNIEXPORT jint JNICALL Java_PTZ_setDigitalZoomAbsolute(JNIEnv *env, jclass cls, jint value) {
	return move(env, "setDigitalZoomAbsolute", ZOOM, value, 0);
}

JNIEXPORT jint JNICALL Java_PTZ_resetDigitalZoom(JNIEnv *env, jclass cls) {
	return reset(env, "resetDigitalZoom", ZOOM, ZOOM);
}

/* the stand-in has no digital pan/tilt of its own: it stays at its default */
JNIEXPORT jint JNICALL Java_PTZ_resetDigitalPanTilt(JNIEnv *env, jclass cls) {
	return reset(env, "resetDigitalPanTilt", PAN, PAN - 1);
}

JNIEXPORT jint JNICALL Java_PTZ_resetMechanicalPanTilt(JNIEnv *env, jclass cls) {
	return reset(env, "resetMechanicalPanTilt", PAN, TILT);
}
