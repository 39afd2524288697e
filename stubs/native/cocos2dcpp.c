/*
 * Stand-in for the native game library cocos2dcpp (the game engine is not rebuilt). Built by gcc
 * during the build for this machine. Each javatoc call prints what it receives and keeps it in the
 * system property javatoc.<method>, where a test can read it.
 */
#include <jni.h>
#include <stdio.h>

static void keep(JNIEnv *env, const char *method, jstring value) {
	const char *s = value ? (*env)->GetStringUTFChars(env, value, 0) : "";
	char key[64];
	char prefix[96];
	snprintf(key, sizeof key, "javatoc.%s", method);
	snprintf(prefix, sizeof prefix, "native %s: ", key);
	jstring text = (*env)->NewStringUTF(env, s);
	jclass system = (*env)->FindClass(env, "java/lang/System");
	/* through System.out, which the start and the tests show, not the process's own stdout */
	jobject out = (*env)->GetStaticObjectField(env, system,
			(*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jclass stream = (*env)->GetObjectClass(env, out);
	(*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, stream, "print", "(Ljava/lang/String;)V"),
			(*env)->NewStringUTF(env, prefix));
	(*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V"), text);
	jmethodID set = (*env)->GetStaticMethodID(env, system, "setProperty",
			"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	(*env)->CallStaticObjectMethod(env, system, set, (*env)->NewStringUTF(env, key), text);
	if (value) {
		(*env)->ReleaseStringUTFChars(env, value, s);
	}
}

JNIEXPORT void JNICALL Java_com_velverel_ww_javatoc_startNextScence(JNIEnv *env, jobject self, jstring s) {
	keep(env, "startNextScence", s);
}

JNIEXPORT void JNICALL Java_com_velverel_ww_javatoc_thirdlogincallback(JNIEnv *env, jobject self, jstring res) {
	keep(env, "thirdlogincallback", res);
}

JNIEXPORT void JNICALL Java_com_velverel_ww_javatoc_logout(JNIEnv *env, jobject self) {
	keep(env, "logout", NULL);
}
