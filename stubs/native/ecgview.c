/*
 * Stand-in for the native library "ecgview" (the maker's drawing helper of
 * com.torvolio.view.EcgRealTimeView, which can't be had). Built by build/native.sh with gcc for the
 * machine's own architecture. It serves the native methods the view calls:
 * doSomething2 sets the horizontal step per sample (abc_2, px) and the vertical scale (abc_1, px
 * per mV) from the sampling rate, the paper speed (mm/s) and the gain (mm/mV); doSomething3 draws a
 * frame (the grid, then the wave of the queued samples); doSomething6 turns a sample (mV) into a y
 * offset from the middle line.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_torvolio_view_EcgRealTimeView_doSomething2(JNIEnv *env, jclass cls, jobject view) {
    jclass vc = (*env)->GetObjectClass(env, view);
    jfloat pxPerMmX = (*env)->CallFloatMethod(env, view, (*env)->GetMethodID(env, vc, "mm2pxX", "(F)F"), 1.0f);
    jfloat pxPerMmY = (*env)->CallFloatMethod(env, view, (*env)->GetMethodID(env, vc, "mm2pxY", "(F)F"), 1.0f);
    jint rate = (*env)->GetIntField(env, view, (*env)->GetFieldID(env, vc, "mSampleRate", "I"));
    jint space = (*env)->GetIntField(env, view, (*env)->GetFieldID(env, vc, "pointSpace", "I"));
    jfloat speed = (*env)->GetFloatField(env, view, (*env)->GetFieldID(env, vc, "mWaveSpeed", "F"));
    jfloat gain = (*env)->GetFloatField(env, view, (*env)->GetFieldID(env, vc, "yScale", "F"));
    (*env)->SetFloatField(env, view, (*env)->GetFieldID(env, vc, "abc_2", "F"),
                          rate > 0 ? speed * pxPerMmX * space / rate : 0);
    (*env)->SetFloatField(env, view, (*env)->GetFieldID(env, vc, "abc_1", "F"), gain * pxPerMmY);
}

JNIEXPORT void JNICALL Java_com_torvolio_view_EcgRealTimeView_doSomething3(JNIEnv *env, jclass cls, jobject view, jobject canvas) {
    jclass vc = (*env)->GetObjectClass(env, view);
    (*env)->CallVoidMethod(env, view, (*env)->GetMethodID(env, vc, "abcd1", "(Landroid/graphics/Canvas;)V"), canvas);
    (*env)->CallVoidMethod(env, view, (*env)->GetMethodID(env, vc, "abcd2", "(Landroid/graphics/Canvas;)V"), canvas);
}

JNIEXPORT jfloat JNICALL Java_com_torvolio_view_EcgRealTimeView_doSomething6(JNIEnv *env, jclass cls, jobject view, jfloat data) {
    jclass vc = (*env)->GetObjectClass(env, view);
    return -data * (*env)->GetFloatField(env, view, (*env)->GetFieldID(env, vc, "abc_1", "F"));
}
