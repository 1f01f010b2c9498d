/*
 * Stand-in for the GSM modem library of com.selnetor.message.engine.GsmModem
 * (copied to com/selnetor/message/engine/modem.dll.jpg during the build).
 * There is no modem and no serial port: Open0 opens a spool file, Send0 appends each message to it
 * as a line "phone<TAB>text", Read0 takes the first line "phone<TAB>text" out of an inbox file
 * (false when there is none), GetStatus0 answers true. The files are named by the settings
 * MODEM_SPOOL and MODEM_INBOX (environment; default target/sms-spool.txt and target/sms-inbox.txt).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static FILE *spool;

static const char *setting(const char *name, const char *def)
{
	const char *v = getenv(name);
	return v != NULL && *v ? v : def;
}

/* sets the error code; true when it is 0 */
static jboolean result(JNIEnv *env, jintArray err, jint code)
{
	(*env)->SetIntArrayRegion(env, err, 0, 1, &code);
	return code == 0;
}

JNIEXPORT jboolean JNICALL Java_com_selnetor_message_engine_GsmModem_Open0(JNIEnv *env, jclass c,
	jstring port, jint baud, jintArray err)
{
	if (port == NULL || baud <= 0)
		return result(env, err, 104);
	if (spool == NULL)
		spool = fopen(setting("MODEM_SPOOL", "target/sms-spool.txt"), "a");
	return result(env, err, spool != NULL ? 0 : 102);
}

JNIEXPORT void JNICALL Java_com_selnetor_message_engine_GsmModem_Close0(JNIEnv *env, jclass c)
{
	if (spool != NULL)
		fclose(spool);
	spool = NULL;
}

JNIEXPORT jboolean JNICALL Java_com_selnetor_message_engine_GsmModem_Send0(JNIEnv *env, jclass c,
	jstring phone, jstring text, jintArray err)
{
	if (spool == NULL || phone == NULL || text == NULL)
		return result(env, err, 201);
	const char *p = (*env)->GetStringUTFChars(env, phone, NULL);
	const char *t = (*env)->GetStringUTFChars(env, text, NULL);
	fprintf(spool, "%s\t%s\n", p, t);
	fflush(spool);
	(*env)->ReleaseStringUTFChars(env, phone, p);
	(*env)->ReleaseStringUTFChars(env, text, t);
	return result(env, err, 0);
}

JNIEXPORT jboolean JNICALL Java_com_selnetor_message_engine_GsmModem_Read0(JNIEnv *env, jclass c,
	jobjectArray phones, jobjectArray texts, jintArray err)
{
	if (spool == NULL)
		return result(env, err, 101);
	const char *name = setting("MODEM_INBOX", "target/sms-inbox.txt");
	FILE *f = fopen(name, "r");
	result(env, err, 0);
	if (f == NULL)
		return JNI_FALSE;
	fseek(f, 0, SEEK_END);
	long n = ftell(f);
	char *buf = calloc(n + 1, 1);
	rewind(f);
	n = fread(buf, 1, n, f);
	fclose(f);
	char *line = buf, *rest = strchr(buf, '\n');
	if (n == 0 || rest == NULL) {
		free(buf);
		return JNI_FALSE;
	}
	*rest++ = 0;
	f = fopen(name, "w");
	fputs(rest, f);
	fclose(f);
	char *text = strchr(line, '\t');
	if (text != NULL)
		*text++ = 0;
	(*env)->SetObjectArrayElement(env, phones, 0, (*env)->NewStringUTF(env, text != NULL ? line : ""));
	(*env)->SetObjectArrayElement(env, texts, 0, (*env)->NewStringUTF(env, text != NULL ? text : line));
	free(buf);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_selnetor_message_engine_GsmModem_GetStatus0(JNIEnv *env, jclass c)
{
	return JNI_TRUE;
}
