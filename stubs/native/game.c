/*
 * Stand-in for the game's native library (libgame.so). There is no game here: each native method
 * that the Java side calls logs its name and what it received through android.util.Log under the
 * tag "game", as "name(argument, ...)".
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void game_log(JNIEnv *env, const char *format, ...)
{
    va_list args;
    va_start(args, format);
    int length = vsnprintf(NULL, 0, format, args);
    va_end(args);
    char *message = malloc(length + 1);
    va_start(args, format);
    vsnprintf(message, length + 1, format, args);
    va_end(args);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, message));
    free(message);
}

/* logs name(first) or name(first, second); a null string shows as null */
static void game_log_strings(JNIEnv *env, const char *name, jstring first, jstring second, int count)
{
    const char *a = first ? (*env)->GetStringUTFChars(env, first, NULL) : "null";
    const char *b = second ? (*env)->GetStringUTFChars(env, second, NULL) : "null";
    if (count == 1)
        game_log(env, "%s(%s)", name, a);
    else
        game_log(env, "%s(%s, %s)", name, a, b);
    if (first)
        (*env)->ReleaseStringUTFChars(env, first, a);
    if (second)
        (*env)->ReleaseStringUTFChars(env, second, b);
}

static const char *boolean(jboolean value)
{
    return value ? "true" : "false";
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxHelper_nativeSetApkPath(JNIEnv *env, jclass cls, jstring apkPath)
{
    game_log_strings(env, "nativeSetApkPath", apkPath, NULL, 1);
}

JNIEXPORT jboolean JNICALL Java_org_cocos2dx_lib_Cocos2dxGLSurfaceView_nativeKeyDown(JNIEnv *env, jclass cls, jint keyCode)
{
    game_log(env, "nativeKeyDown(%d)", keyCode);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_norlanex_lfs_LFSActivity_nativeOnTrimMemory(JNIEnv *env, jobject activity, jint level)
{
    game_log(env, "nativeOnTrimMemory(%d)", level);
}

JNIEXPORT void JNICALL Java_com_norlanex_lfs_intent_NativeIntent_nativeOnOpenURI(JNIEnv *env, jclass cls, jstring uri)
{
    game_log_strings(env, "nativeOnOpenURI", uri, NULL, 1);
}

JNIEXPORT jint JNICALL Java_com_norlanex_lfs_billing_BillingProcessor_nativeOnDispatchEvent(JNIEnv *env, jclass cls, jstring eventName, jstring eventParams)
{
    game_log_strings(env, "nativeOnDispatchEvent", eventName, eventParams, 2);
    return 0;
}

JNIEXPORT void JNICALL Java_com_norlanex_lfs_location_LocationManagerContractController_nativeLocationRequestCallbackFunction(JNIEnv *env, jclass cls, jboolean isSuccess, jfloat latitude, jfloat longitude)
{
    game_log(env, "nativeLocationRequestCallbackFunction(%s, %g, %g)", boolean(isSuccess), latitude, longitude);
}

JNIEXPORT void JNICALL Java_com_norlanex_lfs_location_LocationManagerContractController_nativeDisabledLocationServiceCallbackFunction(JNIEnv *env, jclass cls)
{
    game_log(env, "nativeDisabledLocationServiceCallbackFunction()");
}

JNIEXPORT void JNICALL Java_com_norlanex_lfs_location_LocationManagerContractController_nativeUsedMockLocationServiceCallbackFunction(JNIEnv *env, jclass cls)
{
    game_log(env, "nativeUsedMockLocationServiceCallbackFunction()");
}

JNIEXPORT void JNICALL Java_com_norlanex_lfs_push_1notification_PushNotificationContract_nativeOnRegistered(JNIEnv *env, jclass cls, jboolean result, jstring registrationId)
{
    const char *id = registrationId ? (*env)->GetStringUTFChars(env, registrationId, NULL) : "null";
    game_log(env, "nativeOnRegistered(%s, %s)", boolean(result), id);
    if (registrationId)
        (*env)->ReleaseStringUTFChars(env, registrationId, id);
}
