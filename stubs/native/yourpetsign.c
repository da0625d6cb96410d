/*
 * Stand-in for the native library "yourpetsign" that NativeLibUtil loads; the real library is not
 * in the project and can't be had. It implements sign2 only (sign1 has no caller): the digest of
 * the data's UTF-8 bytes through the MessageDigest that the caller hands in. The server stand-in
 * (stubs/server) checks the same digest.
 */
#include <jni.h>
#include <string.h>

JNIEXPORT jbyteArray JNICALL
Java_dravidor_client_android_sign_NativeLibUtil_sign2(JNIEnv *env, jobject self, jobject context,
        jobject packageInfo, jobject digest, jstring data, jint digestID) {
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
    jstring charset = (*env)->NewStringUTF(env, "UTF-8");
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, data, getBytes, charset);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jclass digestClass = (*env)->GetObjectClass(env, digest);
    jmethodID digestOf = (*env)->GetMethodID(env, digestClass, "digest", "([B)[B");
    return (jbyteArray) (*env)->CallObjectMethod(env, digest, digestOf, bytes);
}
