/*
 * Stand-in for the native library "ecgAlgorithmDeepLearn" (the maker's ECG algorithm binary, which
 * can't be had). Built by build/native.sh with gcc for the machine's own architecture. It serves
 * the native methods of com.torvolio.ecgcard.deep.utils.DeepLearnAlgorithmHelper and
 * Hr10sAlgorithmHelper with plain signal processing: R peaks from the slope energy of the signal,
 * heart rates from the R-R intervals, a baseline filter, and a rule-based rhythm summary. No
 * trained network is involved.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

/* R-peak detection: slope energy integrated over 100 ms, regions above 30 % of its maximum, the
 * highest sample of each region (after removing the mean), at least 250 ms apart. */
static int detect_peaks(const float *x, int n, int srate, int *out) {
    if (n < 3 || srate <= 0) return 0;
    double mean = 0;
    for (int i = 0; i < n; i++) mean += x[i];
    mean /= n;
    double *e = calloc(n, sizeof(double));
    double *s = calloc(n, sizeof(double));
    if (!e || !s) { free(e); free(s); return 0; }
    for (int i = 1; i < n - 1; i++) { double d = x[i + 1] - x[i - 1]; e[i] = d * d; }
    int w = srate / 10; if (w < 1) w = 1;
    double acc = 0, max = 0;
    for (int i = 0; i < n; i++) {
        acc += e[i];
        if (i >= w) acc -= e[i - w];
        s[i] = acc;
        if (acc > max) max = acc;
    }
    int count = 0, refractory = srate / 4;
    if (max > 0) {
        double th = 0.3 * max;
        int i = 0;
        while (i < n) {
            if (s[i] > th) {
                int start = i - w; if (start < 0) start = 0;
                while (i < n && s[i] > th) i++;
                int best = start;
                for (int k = start; k < i; k++)
                    if (fabs(x[k] - mean) > fabs(x[best] - mean)) best = k;
                if (count > 0 && best - out[count - 1] < refractory) {
                    if (fabs(x[best] - mean) > fabs(x[out[count - 1]] - mean)) out[count - 1] = best;
                } else {
                    out[count++] = best;
                }
            } else {
                i++;
            }
        }
    }
    free(e); free(s);
    return count;
}

static int mean_rate(const int *p, int count, int srate) {
    if (count < 2) return 0;
    double rr = (double) (p[count - 1] - p[0]) / (count - 1);
    return (int) lround(60.0 * srate / rr);
}

static float *copy_in(JNIEnv *env, jfloatArray data, int *n) {
    *n = data == NULL ? 0 : (*env)->GetArrayLength(env, data);
    float *x = malloc(sizeof(float) * (*n > 0 ? *n : 1));
    if (*n > 0) (*env)->GetFloatArrayRegion(env, data, 0, *n, x);
    return x;
}

static jintArray to_int_array(JNIEnv *env, const int *v, int n) {
    jintArray a = (*env)->NewIntArray(env, n);
    if (n > 0) (*env)->SetIntArrayRegion(env, a, 0, n, v);
    return a;
}

static int peaks_of(JNIEnv *env, jfloatArray data, jint len, jint srate, int **peaks, float **x) {
    int n;
    *x = copy_in(env, data, &n);
    if (len < n) n = len < 0 ? 0 : len;
    *peaks = malloc(sizeof(int) * (n > 0 ? n : 1));
    return detect_peaks(*x, n, srate, *peaks);
}

JNIEXPORT jintArray JNICALL Java_com_torvolio_ecgcard_deep_utils_Hr10sAlgorithmHelper_getRpeaks(
        JNIEnv *env, jclass cls, jfloatArray data, jint len, jint srate) {
    int *p; float *x;
    int c = peaks_of(env, data, len, srate, &p, &x);
    jintArray r = to_int_array(env, p, c);
    free(p); free(x);
    return r;
}

JNIEXPORT jint JNICALL Java_com_torvolio_ecgcard_deep_utils_Hr10sAlgorithmHelper_getMeanHeartRate(
        JNIEnv *env, jclass cls, jfloatArray data, jint len, jint srate) {
    int *p; float *x;
    int c = peaks_of(env, data, len, srate, &p, &x);
    int hr = mean_rate(p, c, srate);
    free(p); free(x);
    return hr;
}

JNIEXPORT void JNICALL Java_com_torvolio_ecgcard_deep_utils_DeepLearnAlgorithmHelper_initNet(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL Java_com_torvolio_ecgcard_deep_utils_DeepLearnAlgorithmHelper_freeNet(JNIEnv *env, jclass cls) {}

JNIEXPORT jintArray JNICALL Java_com_torvolio_ecgcard_deep_utils_DeepLearnAlgorithmHelper_getRPecks(
        JNIEnv *env, jclass cls, jfloatArray data, jint len, jint srate, jint source) {
    return Java_com_torvolio_ecgcard_deep_utils_Hr10sAlgorithmHelper_getRpeaks(env, cls, data, len, srate);
}

static void set_int(JNIEnv *env, jobject o, jclass c, const char *name, int v) {
    (*env)->CallVoidMethod(env, o, (*env)->GetMethodID(env, c, name, "(I)V"), v);
}

static void set_bool(JNIEnv *env, jobject o, jclass c, const char *name, int v) {
    (*env)->CallVoidMethod(env, o, (*env)->GetMethodID(env, c, name, "(Z)V"), (jboolean) (v != 0));
}

/* Error codes as ClassifyErrorType reads them: -1 too little data (under 10 s), -4 a sampling rate
 * outside 100..1000 Hz, -3 fewer than 3 beats. Otherwise the beat count, the mean, fastest and
 * slowest rates, the seconds spent above 100 and below 50 bpm, and the rhythm flags: af for
 * irregular R-R intervals (coefficient of variation above 0.15), sinusT / sinusB for a regular
 * rhythm that is fast / slow on average. */
JNIEXPORT jobject JNICALL Java_com_torvolio_ecgcard_deep_utils_DeepLearnAlgorithmHelper_getSegArrhyClassResult(
        JNIEnv *env, jclass cls, jfloatArray data, jint len, jint srate, jint source) {
    jclass oc = (*env)->FindClass(env, "com/torvolio/ecgcard/deep/bean/AlgorithmOutput");
    jobject o = (*env)->NewObject(env, oc, (*env)->GetMethodID(env, oc, "<init>", "()V"));
    if (srate < 100 || srate > 1000) { set_int(env, o, oc, "setErrorCode", -4); return o; }
    int *p; float *x;
    int c = peaks_of(env, data, len, srate, &p, &x);
    int n = data == NULL ? 0 : (*env)->GetArrayLength(env, data);
    if (len < n) n = len;
    if (n < srate * 10) {
        set_int(env, o, oc, "setErrorCode", -1);
    } else if (c < 3) {
        set_int(env, o, oc, "setErrorCode", -3);
    } else {
        double sum = 0, sq = 0, fast = 0, slow = 0;
        int maxHr = 0, minHr = 100000;
        for (int i = 1; i < c; i++) {
            double rr = (double) (p[i] - p[i - 1]) / srate;
            int hr = (int) lround(60.0 / rr);
            if (hr > maxHr) maxHr = hr;
            if (hr < minHr) minHr = hr;
            if (hr > 100) fast += rr;
            if (hr < 50) slow += rr;
            sum += rr; sq += rr * rr;
        }
        double m = sum / (c - 1);
        double cv = sqrt(fmax(0, sq / (c - 1) - m * m)) / m;
        int ave = (int) lround(60.0 / m);
        int af = cv > 0.15;
        set_int(env, o, oc, "setErrorCode", 0);
        set_int(env, o, oc, "setTotalHB", c);
        set_int(env, o, oc, "setAveHR", ave);
        set_int(env, o, oc, "setMaxHR", maxHr);
        set_int(env, o, oc, "setMinHR", minHr);
        set_int(env, o, oc, "setTachycardiaTime", (int) lround(fast));
        set_int(env, o, oc, "setBradycardiaTime", (int) lround(slow));
        set_bool(env, o, oc, "setAf", af);
        set_bool(env, o, oc, "setSinusT", !af && ave > 100);
        set_bool(env, o, oc, "setSinusB", !af && ave < 50);
    }
    free(p); free(x);
    return o;
}

/* Baseline removal (minus the 0.6 s moving average) and a 3-point smoothing, scaled by amp. */
JNIEXPORT jobject JNICALL Java_com_torvolio_ecgcard_deep_utils_DeepLearnAlgorithmHelper_ecgSigFilter(
        JNIEnv *env, jclass cls, jfloatArray in, jint len, jint lead, jint srate, jint source, jint amp) {
    int n;
    float *x = copy_in(env, in, &n);
    if (len < n) n = len < 0 ? 0 : len;
    int w = (int) (srate * 0.6); if (w < 1) w = 1;
    float *y = malloc(sizeof(float) * (n > 0 ? n : 1));
    double acc = 0; int cnt = 0;
    for (int i = 0, lo = 0, hi = 0; i < n; i++) {
        while (hi < n && hi <= i + w / 2) { acc += x[hi++]; cnt++; }
        while (lo < i - w / 2) { acc -= x[lo++]; cnt--; }
        y[i] = (float) (x[i] - acc / cnt);
    }
    jclass rc = (*env)->FindClass(env, "com/torvolio/ecgcard/deep/bean/AlgorithmResult");
    jobject r = (*env)->NewObject(env, rc, (*env)->GetMethodID(env, rc, "<init>", "()V"));
    jclass lc = (*env)->FindClass(env, "java/util/ArrayList");
    jobject list = (*env)->NewObject(env, lc, (*env)->GetMethodID(env, lc, "<init>", "(I)V"), n);
    jmethodID add = (*env)->GetMethodID(env, lc, "add", "(Ljava/lang/Object;)Z");
    jclass fc = (*env)->FindClass(env, "java/lang/Float");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, fc, "valueOf", "(F)Ljava/lang/Float;");
    for (int i = 0; i < n; i++) {
        float a = y[i > 0 ? i - 1 : i], b = y[i], c = y[i < n - 1 ? i + 1 : i];
        jobject f = (*env)->CallStaticObjectMethod(env, fc, valueOf, (jfloat) ((a + b + c) / 3 * (amp > 0 ? amp : 1)));
        (*env)->CallBooleanMethod(env, list, add, f);
        (*env)->DeleteLocalRef(env, f);
    }
    (*env)->CallVoidMethod(env, r, (*env)->GetMethodID(env, rc, "setFilterDatas", "(Ljava/util/List;)V"), list);
    free(x); free(y);
    return r;
}
