/*
 * Stand-in for the Windows native library BSPCLTOIMG.dll (PCL spool to image) used by
 * com.fenrelia.Servers.WindowsNativeToPCL, built under the same file name, BSPCLTOIMG.dll, since
 * the class loads it by that path. Not the original library and no PCL renderer: pclToImage checks
 * that the PCL file can be read and writes a blank page (1-bit TIFF, letter size at 100 dpi) to
 * the image file. Paths come as Windows paths: '\\' is taken as the separator. mainInit and
 * mainDispose hold no state.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PAGE_WIDTH	850
#define PAGE_HEIGHT	1100
#define ROW_BYTES	((PAGE_WIDTH + 7) / 8)
#define IFD_ENTRIES	12
#define RATIONAL_OFFSET	(8 + 2 + IFD_ENTRIES * 12 + 4)
#define DATA_OFFSET	(RATIONAL_OFFSET + 8)

static void put16(unsigned char *p, long lValue)
{
	p[0] = lValue & 0xff;
	p[1] = (lValue >> 8) & 0xff;
}

static void put32(unsigned char *p, long lValue)
{
	put16(p, lValue & 0xffff);
	put16(p + 2, (lValue >> 16) & 0xffff);
}

/* one IFD entry of count 1; type 3 = SHORT, 4 = LONG, 5 = RATIONAL (value = offset) */
static unsigned char *entry(unsigned char *p, int iTag, int iType, long lValue)
{
	put16(p, iTag);
	put16(p + 2, iType);
	put32(p + 4, 1);
	if (iType == 3)
		put16(p + 8, lValue);
	else
		put32(p + 8, lValue);
	return p + 12;
}

static int writeBlankTiff(FILE *fOut)
{
	unsigned char aHead[DATA_OFFSET];
	unsigned char aRow[ROW_BYTES];
	unsigned char *p;
	int i;

	memset(aHead, 0, sizeof(aHead));
	memset(aRow, 0, sizeof(aRow));
	memcpy(aHead, "II*\0", 4);
	put32(aHead + 4, 8);
	put16(aHead + 8, IFD_ENTRIES);
	p = aHead + 10;
	p = entry(p, 256, 4, PAGE_WIDTH);
	p = entry(p, 257, 4, PAGE_HEIGHT);
	p = entry(p, 258, 3, 1);		/* bits per sample */
	p = entry(p, 259, 3, 1);		/* no compression */
	p = entry(p, 262, 3, 0);		/* white is zero */
	p = entry(p, 273, 4, DATA_OFFSET);
	p = entry(p, 277, 3, 1);		/* samples per pixel */
	p = entry(p, 278, 4, PAGE_HEIGHT);	/* rows per strip */
	p = entry(p, 279, 4, (long) ROW_BYTES * PAGE_HEIGHT);
	p = entry(p, 282, 5, RATIONAL_OFFSET);
	p = entry(p, 283, 5, RATIONAL_OFFSET);
	p = entry(p, 296, 3, 2);		/* inch */
	put32(aHead + RATIONAL_OFFSET, 100);
	put32(aHead + RATIONAL_OFFSET + 4, 1);
	if (fwrite(aHead, 1, sizeof(aHead), fOut) != sizeof(aHead))
		return 0;
	for (i = 0; i < PAGE_HEIGHT; i++) {
		if (fwrite(aRow, 1, sizeof(aRow), fOut) != sizeof(aRow))
			return 0;
	}
	return 1;
}

/* opens a Windows path, '\\' turned into '/' */
static FILE *openPath(const char *sPath, const char *sMode)
{
	char *sLocal = strdup(sPath);
	char *p;
	FILE *f;

	if (sLocal == NULL)
		return NULL;
	for (p = sLocal; *p; p++) {
		if (*p == '\\')
			*p = '/';
	}
	f = fopen(sLocal, sMode);
	free(sLocal);
	return f;
}

JNIEXPORT jboolean JNICALL Java_com_fenrelia_Servers_WindowsNativeToPCL_mainInit(JNIEnv *env, jobject obj, jstring config)
{
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_fenrelia_Servers_WindowsNativeToPCL_mainDispose(JNIEnv *env, jobject obj)
{
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_fenrelia_Servers_WindowsNativeToPCL_pclToImage(JNIEnv *env, jobject obj, jstring sFullPathPCLSpool, jstring file_saveto)
{
	const char *sPcl;
	const char *sImage;
	FILE *fIn = NULL;
	FILE *fOut = NULL;
	int bOk = 0;

	if (sFullPathPCLSpool == NULL || file_saveto == NULL)
		return JNI_FALSE;
	sPcl = (*env)->GetStringUTFChars(env, sFullPathPCLSpool, NULL);
	sImage = (*env)->GetStringUTFChars(env, file_saveto, NULL);
	if (sPcl != NULL && sImage != NULL) {
		fIn = openPath(sPcl, "rb");
		if (fIn != NULL)
			fOut = openPath(sImage, "wb");
		if (fOut != NULL) {
			bOk = writeBlankTiff(fOut);
			bOk = (fclose(fOut) == 0) && bOk;
		}
		if (fIn != NULL)
			fclose(fIn);
	}
	if (sPcl != NULL)
		(*env)->ReleaseStringUTFChars(env, sFullPathPCLSpool, sPcl);
	if (sImage != NULL)
		(*env)->ReleaseStringUTFChars(env, file_saveto, sImage);
	return bOk ? JNI_TRUE : JNI_FALSE;
}
