/*
 * Stand-in for the Windows native library "jadwin" (jadwin.dll), built as libjadwin.so for
 * com.fenrelia.fileutils.WindowsNative. Not the original library: it holds only the two native
 * methods that class declares.
 * checkDiskSpace answers the space usable by this user on the file system of the given path, in KB;
 * displayHelloWorld prints one line.
 */
#include <jni.h>
#include <stdio.h>
#include <sys/statvfs.h>

JNIEXPORT void JNICALL Java_com_fenrelia_fileutils_WindowsNative_displayHelloWorld(JNIEnv *env, jobject obj)
{
	printf("Hello world from the jadwin library\n");
	fflush(stdout);
}

JNIEXPORT jlong JNICALL Java_com_fenrelia_fileutils_WindowsNative_checkDiskSpace(JNIEnv *env, jobject obj, jstring drive)
{
	struct statvfs stFs;
	const char *sPath;
	int iRc;

	if (drive == NULL)
		return 0;
	sPath = (*env)->GetStringUTFChars(env, drive, NULL);
	if (sPath == NULL)
		return 0;
	iRc = statvfs(sPath, &stFs);
	(*env)->ReleaseStringUTFChars(env, drive, sPath);
	if (iRc != 0)
		return 0;
	return (jlong) stFs.f_bavail * stFs.f_frsize / 1024;
}
