/*
 * Stand-in for the Windows native library "bnwservice" (bnwservice.dll: the channel between the
 * server and the Windows service that runs it), built as libbnwservice.so for
 * com.fenrelia.Servers.WindowsNative and ServiceThread. Not the original library, whose protocol is
 * unknown: a plain text channel on loopback.
 * SvcInit(portRpl, portCmd) listens on 127.0.0.1:portCmd for command lines (HELLO, RESTART, STOP,
 * BYE, KEEPALIVE), one connection at a time; GetReceivedPacket hands on the next line received, or
 * null; each Say... method connects to 127.0.0.1:portRpl and sends one reply line, the command
 * header and the word (HELLO, BYE, STOP, KEEPALIVE, RESTART), and answers whether it was sent.
 * With log level 1 every line received and sent is printed.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <errno.h>
#include <fcntl.h>
#include <unistd.h>
#include <sys/socket.h>
#include <netinet/in.h>
#include <arpa/inet.h>

static int iListen = -1;
static int iConn = -1;
static int iPortRpl = 0;
static int iLogLevel = 0;
static char sHeader[256] = "";
static char sBuf[4096];
static int iBufLen = 0;

static struct sockaddr_in loopback(int iPort)
{
	struct sockaddr_in addr;

	memset(&addr, 0, sizeof(addr));
	addr.sin_family = AF_INET;
	addr.sin_port = htons(iPort);
	addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	return addr;
}

/* takes what has come in on the command port, without waiting */
static void receive(void)
{
	int n;

	if (iConn < 0 && iListen >= 0) {
		iConn = accept(iListen, NULL, NULL);
		if (iConn >= 0)
			fcntl(iConn, F_SETFL, O_NONBLOCK);
	}
	if (iConn < 0 || iBufLen >= (int) sizeof(sBuf) - 1)
		return;
	n = read(iConn, sBuf + iBufLen, sizeof(sBuf) - 1 - iBufLen);
	if (n > 0) {
		iBufLen += n;
	} else if (n == 0 || (errno != EAGAIN && errno != EWOULDBLOCK)) {
		/* the sender closed: a last line without its end counts as a line */
		if (iBufLen > 0 && sBuf[iBufLen - 1] != '\n')
			sBuf[iBufLen++] = '\n';
		close(iConn);
		iConn = -1;
	}
}

static jboolean say(const char *sWord)
{
	char sLine[sizeof(sHeader) + 32];
	struct sockaddr_in addr = loopback(iPortRpl);
	int iSock;
	int iLen;
	int bOk;

	iLen = snprintf(sLine, sizeof(sLine), "%s %s\n", sHeader, sWord);
	iSock = socket(AF_INET, SOCK_STREAM, 0);
	if (iSock < 0)
		return JNI_FALSE;
	bOk = connect(iSock, (struct sockaddr *) &addr, sizeof(addr)) == 0
		&& write(iSock, sLine, iLen) == iLen;
	close(iSock);
	if (iLogLevel == 1) {
		printf("bnwservice sent %s", sLine);
		fflush(stdout);
	}
	return bOk ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_fenrelia_Servers_WindowsNative_SvcInit(JNIEnv *env, jobject obj, jint portRpl, jint portCmd)
{
	struct sockaddr_in addr = loopback(portCmd);
	int iOn = 1;

	iPortRpl = portRpl;
	if (iListen >= 0)
		close(iListen);
	iListen = socket(AF_INET, SOCK_STREAM, 0);
	if (iListen < 0)
		return JNI_FALSE;
	setsockopt(iListen, SOL_SOCKET, SO_REUSEADDR, &iOn, sizeof(iOn));
	if (bind(iListen, (struct sockaddr *) &addr, sizeof(addr)) != 0 || listen(iListen, 5) != 0) {
		close(iListen);
		iListen = -1;
		return JNI_FALSE;
	}
	fcntl(iListen, F_SETFL, O_NONBLOCK);
	return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_com_fenrelia_Servers_WindowsNative_GetReceivedPacket(JNIEnv *env, jobject obj)
{
	char sLine[sizeof(sBuf)];
	char *pEnd;
	int iLen;
	int i;

	receive();
	pEnd = memchr(sBuf, '\n', iBufLen);
	if (pEnd == NULL) {
		/* a full buffer without a line end is dropped */
		if (iBufLen >= (int) sizeof(sBuf) - 1)
			iBufLen = 0;
		return NULL;
	}
	iLen = pEnd - sBuf;
	memcpy(sLine, sBuf, iLen);
	sLine[iLen] = 0;
	if (iLen > 0 && sLine[iLen - 1] == '\r')
		sLine[iLen - 1] = 0;
	for (i = 0; sLine[i] != 0; i++) {
		if ((unsigned char) sLine[i] > 0x7f)
			sLine[i] = '?';
	}
	iBufLen -= iLen + 1;
	memmove(sBuf, pEnd + 1, iBufLen);
	if (iLogLevel == 1) {
		printf("bnwservice received %s\n", sLine);
		fflush(stdout);
	}
	return (*env)->NewStringUTF(env, sLine);
}

JNIEXPORT jboolean JNICALL Java_com_fenrelia_Servers_WindowsNative_GoForNextPacket(JNIEnv *env, jobject obj)
{
	return iListen >= 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_fenrelia_Servers_WindowsNative_SetCmdHeader(JNIEnv *env, jobject obj, jstring m_cmdHeader)
{
	const char *sTmp;

	if (m_cmdHeader == NULL)
		return JNI_FALSE;
	sTmp = (*env)->GetStringUTFChars(env, m_cmdHeader, NULL);
	if (sTmp == NULL)
		return JNI_FALSE;
	snprintf(sHeader, sizeof(sHeader), "%s", sTmp);
	(*env)->ReleaseStringUTFChars(env, m_cmdHeader, sTmp);
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_fenrelia_Servers_WindowsNative_UpdateLogLevel(JNIEnv *env, jobject obj, jint iLevel)
{
	iLogLevel = iLevel;
	return iLogLevel;
}

JNIEXPORT jboolean JNICALL Java_com_fenrelia_Servers_WindowsNative_SayHello(JNIEnv *env, jobject obj)
{
	return say("HELLO");
}

/* no service manager waits here, so the wait flag changes nothing */
JNIEXPORT jboolean JNICALL Java_com_fenrelia_Servers_WindowsNative_SayBye(JNIEnv *env, jobject obj, jboolean bWaitForInfinity)
{
	return say("BYE");
}

JNIEXPORT jboolean JNICALL Java_com_fenrelia_Servers_WindowsNative_SayStop(JNIEnv *env, jobject obj)
{
	return say("STOP");
}

JNIEXPORT jboolean JNICALL Java_com_fenrelia_Servers_WindowsNative_SayKeepAlive(JNIEnv *env, jobject obj)
{
	return say("KEEPALIVE");
}

JNIEXPORT jboolean JNICALL Java_com_fenrelia_Servers_WindowsNative_SayRestart(JNIEnv *env, jobject obj)
{
	return say("RESTART");
}
