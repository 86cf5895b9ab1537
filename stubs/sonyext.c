/*
 * Stand-in for the device's native layer: libsonyext (CellJNI and the Cell image decoders).
 * Each decodeNative reads the whole image through loadData() and the data field, decodes it
 * with stb_image (Debian's libstb-dev) and hands the pixels back through the notify* callbacks.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stb/stb_image.h>

#define RC_OK 0
#define RC_NOMEMORY 100
#define RC_JNIFUNC 101

JNIEXPORT jboolean JNICALL Java_com_ibm_oti_sonyext_CellJNI_isNativeKeyIdentical(JNIEnv *env, jclass c,
        jint app, jint font, jint key)
{
    return JNI_FALSE;
}

/* True (and the exception cleared) when the last Java call threw. */
static int threw(JNIEnv *env)
{
    if (!(*env)->ExceptionCheck(env)) return 0;
    (*env)->ExceptionClear(env);
    return 1;
}

static jint decode(JNIEnv *env, jobject self, jint badFormat)
{
    jclass c = (*env)->GetObjectClass(env, self);
    jmethodID load = (*env)->GetMethodID(env, c, "loadData", "()I");
    jmethodID dims = (*env)->GetMethodID(env, c, "notifySetDimensions", "(II)V");
    jmethodID model = (*env)->GetMethodID(env, c, "notifySetColorModel", "()V");
    jmethodID pixels = (*env)->GetMethodID(env, c, "notifySetPixels", "(IIII[III)V");
    jmethodID done = (*env)->GetMethodID(env, c, "notifyImageComplete", "()V");
    jfieldID data = (*env)->GetFieldID(env, c, "data", "[B");
    unsigned char *buf = NULL, *img, *nb;
    size_t len = 0, cap = 0;
    int w, h, comp, zeros = 0;
    jintArray arr;
    jint *px;

    if (!load || !dims || !model || !pixels || !done || !data) { threw(env); return RC_JNIFUNC; }
    for (;;) {
        jint n = (*env)->CallIntMethod(env, self, load);
        jbyteArray d;
        if (threw(env)) { free(buf); return RC_JNIFUNC; }
        if (n < 0) break;
        d = (*env)->GetObjectField(env, self, data);
        if (n == 0 && (!d || (*env)->GetArrayLength(env, d) == 0 || ++zeros > 100)) break;
        if (n == 0) continue;
        if (!d || n > (*env)->GetArrayLength(env, d)) { free(buf); return RC_JNIFUNC; }
        if (len + n > cap) {
            if (!(nb = realloc(buf, cap = (len + n) * 2))) { free(buf); return RC_NOMEMORY; }
            buf = nb;
        }
        (*env)->GetByteArrayRegion(env, d, 0, n, (jbyte *) buf + len);
        (*env)->DeleteLocalRef(env, d);
        len += n;
        zeros = 0;
    }
    img = buf && len <= 0x7FFFFFFF ? stbi_load_from_memory(buf, (int) len, &w, &h, &comp, 4) : NULL;
    free(buf);
    if (!img) return badFormat;
    if ((size_t) w * h > 0x7FFFFFFF / 4 || !(arr = (*env)->NewIntArray(env, w * h))) {
        threw(env); stbi_image_free(img); return RC_NOMEMORY;
    }
    if (!(px = (*env)->GetIntArrayElements(env, arr, NULL))) { threw(env); stbi_image_free(img); return RC_NOMEMORY; }
    for (size_t i = 0; i < (size_t) w * h; i++) {
        unsigned char *p = img + i * 4;
        px[i] = (jint) ((unsigned) p[3] << 24 | p[0] << 16 | p[1] << 8 | p[2]);
    }
    (*env)->ReleaseIntArrayElements(env, arr, px, 0);
    stbi_image_free(img);
    (*env)->CallVoidMethod(env, self, dims, w, h);
    if (threw(env)) return RC_JNIFUNC;
    (*env)->CallVoidMethod(env, self, model);
    if (threw(env)) return RC_JNIFUNC;
    (*env)->CallVoidMethod(env, self, pixels, 0, 0, w, h, arr, 0, w);
    if (threw(env)) return RC_JNIFUNC;
    (*env)->CallVoidMethod(env, self, done);
    return threw(env) ? RC_JNIFUNC : RC_OK;
}

/* The bad-data code of each class is its ERR_STREAM_FORMAT. */
JNIEXPORT jint JNICALL Java_com_ibm_oti_sonyext_CellPNGDecoder_decodeNative(JNIEnv *env, jobject self)
{
    return decode(env, self, (jint) 0x80611202);
}

JNIEXPORT jint JNICALL Java_com_ibm_oti_sonyext_CellJPEGDecoder_decodeNative(JNIEnv *env, jobject self)
{
    return decode(env, self, (jint) 0x80611102);
}

JNIEXPORT jint JNICALL Java_com_ibm_oti_sonyext_CellGIFDecoder_decodeNative(JNIEnv *env, jobject self)
{
    return decode(env, self, (jint) 0x80611301);
}
