/*
 * Stand-in for the app's native library webpjni, which can't be had here: it implements
 * WebP.encode(Bitmap, int) by reading the bitmap's pixels through JNI and handing them to
 * Debian's libwebp (WebPEncodeRGBA).
 */
#include <jni.h>
#include <stdlib.h>
#include <webp/encode.h>

JNIEXPORT jbyteArray JNICALL Java_com_briralor_libwebp_WebP_encode(JNIEnv *env, jclass type, jobject bitmap, jint quality) {
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    jint width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
    jint height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
    jintArray pixels = (*env)->NewIntArray(env, width * height);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V"),
                           pixels, 0, width, 0, 0, width, height);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }

    jint *argb = (*env)->GetIntArrayElements(env, pixels, NULL);
    uint8_t *rgba = malloc((size_t) width * height * 4);
    for (jint i = 0; i < width * height; i++) {
        uint32_t pixel = (uint32_t) argb[i];
        rgba[i * 4] = pixel >> 16;
        rgba[i * 4 + 1] = pixel >> 8;
        rgba[i * 4 + 2] = pixel;
        rgba[i * 4 + 3] = pixel >> 24;
    }
    (*env)->ReleaseIntArrayElements(env, pixels, argb, JNI_ABORT);

    uint8_t *output = NULL;
    size_t size = WebPEncodeRGBA(rgba, width, height, width * 4, quality, &output);
    free(rgba);
    jbyteArray result = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, result, 0, size, (jbyte *) output);
    WebPFree(output);
    return result;
}
