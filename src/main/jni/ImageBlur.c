/* libJNI_ImageBlur: an in-place box blur over ARGB pixels (a horizontal then a vertical pass, each channel apart). */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

/* blurs the n pixels p[0], p[stride], ... with a window of 2r+1, the edge pixels repeated */
static void blur_line(jint *p, int n, int stride, int r, jint *line)
{
	int i, c, x;
	for (i = 0; i < n; i++) line[i] = p[i * stride];
	for (c = 0; c < 32; c += 8) {
		int sum = 0;
		for (i = -r; i <= r; i++) sum += (line[i < 0 ? 0 : i >= n ? n - 1 : i] >> c) & 0xff;
		for (x = 0; x < n; x++) {
			int in = x + r + 1, out = x - r;
			p[x * stride] = (p[x * stride] & ~(0xff << c)) | ((sum / (2 * r + 1)) << c);
			sum += ((line[in >= n ? n - 1 : in] >> c) & 0xff) - ((line[out < 0 ? 0 : out] >> c) & 0xff);
		}
	}
}

static void blur(jint *p, int w, int h, int r)
{
	jint *line = malloc(sizeof(jint) * (w > h ? w : h));
	int i;
	for (i = 0; i < h; i++) blur_line(p + i * w, w, 1, r, line);
	for (i = 0; i < w; i++) blur_line(p + i, h, w, r, line);
	free(line);
}

JNIEXPORT void JNICALL Java_com_valvivo_kindergaten_jxgd_jni_ImageBlur_blurIntArray(JNIEnv *env, jclass cls, jintArray pixels, jint w, jint h, jint radius)
{
	if (w <= 0 || h <= 0 || radius < 1 || (jlong) w * h > (*env)->GetArrayLength(env, pixels)) return;
	jint *p = (*env)->GetIntArrayElements(env, pixels, NULL);
	blur(p, w, h, radius);
	(*env)->ReleaseIntArrayElements(env, pixels, p, 0);
}

/* no libjnigraphics on a plain JVM: the pixels go through the Bitmap's own getPixels/setPixels */
JNIEXPORT void JNICALL Java_com_valvivo_kindergaten_jxgd_jni_ImageBlur_blurBitMap(JNIEnv *env, jclass cls, jobject bitmap, jint radius)
{
	jclass bc = (*env)->GetObjectClass(env, bitmap);
	jint w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getWidth", "()I"));
	jint h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getHeight", "()I"));
	jintArray pixels = (*env)->NewIntArray(env, w * h);
	if (!pixels) return;
	(*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getPixels", "([IIIIIII)V"), pixels, 0, w, 0, 0, w, h);
	if ((*env)->ExceptionCheck(env)) return;
	Java_com_valvivo_kindergaten_jxgd_jni_ImageBlur_blurIntArray(env, cls, pixels, w, h, radius);
	(*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bc, "setPixels", "([IIIIIII)V"), pixels, 0, w, 0, 0, w, h);
}
