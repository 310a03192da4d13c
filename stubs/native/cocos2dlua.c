/*
 * Stand-in for the Cocos2d-x engine's native library cocos2dlua, a host that is not rebuilt here:
 * it holds the two native methods that the Java side declares, and each prints what it receives
 * on System.out.
 */
#include <jni.h>
#include <stdio.h>

static void print(JNIEnv *env, const char *line) {
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_im82_famoushero_SplCardAndroid_setVender(JNIEnv *env, jobject self, jstring venderName) {
	char line[256];
	const char *name = venderName ? (*env)->GetStringUTFChars(env, venderName, NULL) : NULL;
	snprintf(line, sizeof line, "cocos2dlua setVender %s", name ? name : "null");
	if (name) (*env)->ReleaseStringUTFChars(env, venderName, name);
	print(env, line);
}

JNIEXPORT void JNICALL Java_com_im82_famoushero_common_SplUserDefault_showAlertWindowCallBack(JNIEnv *env, jclass cls, jint tag) {
	char line[64];
	snprintf(line, sizeof line, "cocos2dlua showAlertWindowCallBack %d", (int) tag);
	print(env, line);
}
