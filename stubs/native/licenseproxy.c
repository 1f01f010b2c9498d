/*
 * Stand-in for the native licence library of com.selnetor.license.LicenseProxy
 * (copied to com/selnetor/license/licenseproxy.dll.jpg during the build).
 * No licence is ever registered here: login and testException throw, isSn and
 * isTryout answer false, getLicense answers null, getHardnum answers the host name.
 */
#include <jni.h>
#include <unistd.h>

static void refuse(JNIEnv *env, const char *msg)
{
	jclass cls = (*env)->FindClass(env, "com/selnetor/license/LicenseException");
	(*env)->ThrowNew(env, cls, msg);
}

JNIEXPORT jobject JNICALL Java_com_selnetor_license_LicenseProxy_login(JNIEnv *env, jclass c,
	jstring productId, jstring user, jstring password, jstring locale, jstring ip)
{
	refuse(env, "系统没有注册许可，请先注册");
	return NULL;
}

JNIEXPORT jstring JNICALL Java_com_selnetor_license_LicenseProxy_getLicense(JNIEnv *env, jclass c, jstring productId)
{
	return NULL;
}

JNIEXPORT jstring JNICALL Java_com_selnetor_license_LicenseProxy_getHardnum(JNIEnv *env, jclass c)
{
	char host[256] = "";
	gethostname(host, sizeof(host) - 1);
	return (*env)->NewStringUTF(env, host);
}

JNIEXPORT jboolean JNICALL Java_com_selnetor_license_LicenseProxy_isSn(JNIEnv *env, jclass c, jstring productId, jstring sn)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_selnetor_license_LicenseProxy_isTryout(JNIEnv *env, jclass c, jstring productId, jstring sn)
{
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_selnetor_license_LicenseProxy_testException(JNIEnv *env, jclass c)
{
	refuse(env, "许可测试异常");
}
