/*
 * Stand-in for the vendor's native library facial_action (libfacial_action.so), which can't be had.
 * It exports the JNI functions that the Java wrappers in com.zaltevio.face.nativecode.facial_action
 * and com.zaltevio.face.videorecordersdk.nativecode reach, with a plain rule on the NV21 frames' luma:
 * texture = mean absolute difference between neighbouring luma samples over the centre half of the
 * frame; a face shows when texture >= FACE_TEXTURE. An action passes when the mean absolute luma
 * difference to the action's first frame over that region is >= PASS_DIFF, and fails when the face is lost.
 * The image-quality validator keeps, of the frames in which a face shows, the one of most texture; with no
 * face shown it has no image for pair verification.
 */
#include <jni.h>
#include <jpeglib.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define FACE_TEXTURE 3.0
#define PASS_DIFF 10.0
#define START 0
#define PASS 1000
#define FAIL 1001
#define NOT_SURE 1002

#define FA(name) Java_com_zaltevio_face_nativecode_facial_1action_facial_1action_1verifier_1for_1javaJNI_##name
#define IQ(name) Java_com_zaltevio_face_videorecordersdk_nativecode_image_1quality_1validator_1for_1pair_1verification_1for_1javaJNI_##name
#define P(type, p) ((type *) (intptr_t) (p))

static const jint ACTIONS[] = {1, 3, 51, 52, 53, 54}; /* MOUTH_OPEN, EYE_CLOSE, HEAD_LEFT/RIGHT/UP/DOWN */

typedef struct {
    jint imgWidth, imgHeight, targetWidth, targetHeight;
    jfloat horizontalPercent, verticalOffset;
    jint preRotationDegree, horizontalMargin;
    jboolean shouldFlip;
} Conf;

typedef struct { Conf conf; unsigned char *data; size_t len; } Frame; /* data == NULL: none kept */
typedef struct { jint n; jint v[6]; } VectorInt;
typedef struct { jint width, height; jint *pixels; } CapturedFrame;

typedef struct {
    pthread_mutex_t lock;
    char *modelDir;
    jint state, actionType;
    Frame front, inAction, last;
} Verifier;

typedef struct { pthread_mutex_t lock; int inited; double best; Frame frame; } Validator;

static size_t nv21_size(int w, int h) {
    return (size_t) w * h + (size_t) ((w + 1) & ~1) * ((h + 1) / 2);
}

/* NULL when the frame does not hold imgWidth x imgHeight NV21 samples */
static unsigned char *frame_bytes(JNIEnv *env, jbyteArray data, const Conf *conf) {
    if (data == NULL || conf == NULL || conf->imgWidth <= 0 || conf->imgHeight <= 0
            || (size_t) (*env)->GetArrayLength(env, data) < nv21_size(conf->imgWidth, conf->imgHeight)) {
        return NULL;
    }
    return (unsigned char *) (*env)->GetByteArrayElements(env, data, NULL);
}

static void keep(Frame *f, const unsigned char *data, const Conf *conf) {
    size_t len = nv21_size(conf->imgWidth, conf->imgHeight);
    if (f->data == NULL || f->len != len) {
        free(f->data);
        f->data = malloc(len);
        f->len = len;
    }
    memcpy(f->data, data, len);
    f->conf = *conf;
}

static void drop(Frame *f) {
    free(f->data);
    f->data = NULL;
}

/* mean |a - b| (b != NULL) or mean neighbour difference of a (b == NULL) over the centre half */
static double luma_measure(const unsigned char *a, const unsigned char *b, int w, int h) {
    double sum = 0;
    long n = 0;
    for (int y = h / 4; y < 3 * h / 4 - 1; y++) {
        for (int x = w / 4; x < 3 * w / 4 - 1; x++) {
            const unsigned char *p = a + (size_t) y * w + x;
            if (b != NULL) {
                sum += abs(*p - b[(size_t) y * w + x]);
                n++;
            } else {
                sum += abs(p[1] - p[0]) + abs(p[w] - p[0]);
                n += 2;
            }
        }
    }
    return n > 0 ? sum / n : 0;
}

/*
 * The frame rotated clockwise by preRotationDegree, mirrored when shouldFlip, cropped to
 * horizontalPercent of its width (centred) at the target's aspect ratio from verticalOffset of its
 * height down, scaled to targetWidth x targetHeight, as ARGB (horizontalMargin is not used);
 * NULL when the target size is empty.
 */
static jint *crop_argb(const Frame *f) {
    const Conf *c = &f->conf;
    int w = c->imgWidth, h = c->imgHeight, tw = c->targetWidth, th = c->targetHeight;
    int rot = ((c->preRotationDegree % 360) + 360) % 360 / 90 * 90;
    int rw = rot % 180 ? h : w, rh = rot % 180 ? w : h;
    if (tw <= 0 || th <= 0) {
        return NULL;
    }
    double cw = rw * (c->horizontalPercent > 0 && c->horizontalPercent < 1 ? c->horizontalPercent : 1);
    double ch = cw * th / tw;
    if (ch > rh) {
        ch = rh;
        cw = ch * tw / th;
    }
    double x0 = (rw - cw) / 2, y0 = c->verticalOffset * rh;
    if (y0 > rh - ch) y0 = rh - ch;
    if (y0 < 0) y0 = 0;
    jint *out = malloc(sizeof(jint) * tw * th);
    const unsigned char *uv = f->data + (size_t) w * h;
    int cstride = (w + 1) & ~1;
    for (int oy = 0; oy < th; oy++) {
        for (int ox = 0; ox < tw; ox++) {
            int x = (int) (x0 + (ox + 0.5) * cw / tw), y = (int) (y0 + (oy + 0.5) * ch / th);
            if (c->shouldFlip) x = rw - 1 - x;
            int sx = rot == 0 ? x : rot == 90 ? y : rot == 180 ? w - 1 - x : w - 1 - y;
            int sy = rot == 0 ? y : rot == 90 ? h - 1 - x : rot == 180 ? h - 1 - y : x;
            const unsigned char *vu = uv + (size_t) (sy / 2) * cstride + (sx & ~1);
            double Y = f->data[(size_t) sy * w + sx], V = vu[0] - 128, U = vu[1] - 128;
            int r = (int) (Y + 1.402 * V), g = (int) (Y - 0.344 * U - 0.714 * V), b = (int) (Y + 1.772 * U);
            r = r < 0 ? 0 : r > 255 ? 255 : r;
            g = g < 0 ? 0 : g > 255 ? 255 : g;
            b = b < 0 ? 0 : b > 255 ? 255 : b;
            out[(size_t) oy * tw + ox] = (jint) (0xFF000000u | r << 16 | g << 8 | b);
        }
    }
    return out;
}

static int write_jpeg(const char *path, const Frame *f, int quality) {
    jint *argb = crop_argb(f);
    FILE *file = argb != NULL ? fopen(path, "wb") : NULL;
    if (file == NULL) {
        free(argb);
        return -1;
    }
    struct jpeg_compress_struct jc;
    struct jpeg_error_mgr jerr;
    int w = f->conf.targetWidth, h = f->conf.targetHeight;
    unsigned char *row = malloc((size_t) w * 3);
    jc.err = jpeg_std_error(&jerr);
    jpeg_create_compress(&jc);
    jpeg_stdio_dest(&jc, file);
    jc.image_width = w;
    jc.image_height = h;
    jc.input_components = 3;
    jc.in_color_space = JCS_RGB;
    jpeg_set_defaults(&jc);
    jpeg_set_quality(&jc, quality, TRUE);
    jpeg_start_compress(&jc, TRUE);
    while (jc.next_scanline < jc.image_height) {
        for (int x = 0; x < w; x++) {
            jint p = argb[(size_t) jc.next_scanline * w + x];
            row[3 * x] = p >> 16 & 0xFF;
            row[3 * x + 1] = p >> 8 & 0xFF;
            row[3 * x + 2] = p & 0xFF;
        }
        jpeg_write_scanlines(&jc, &row, 1);
    }
    jpeg_finish_compress(&jc);
    jpeg_destroy_compress(&jc);
    free(row);
    free(argb);
    return fclose(file) == 0 ? 0 : -1;
}

static int is_dir(JNIEnv *env, jstring path, char **copy) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    struct stat st;
    int ok = stat(p, &st) == 0 && S_ISDIR(st.st_mode);
    if (copy != NULL) {
        free(*copy);
        *copy = strdup(p);
    }
    (*env)->ReleaseStringUTFChars(env, path, p);
    return ok;
}

static void mkdirs(char *dir) {
    for (char *s = strchr(dir + 1, '/'); s != NULL; s = strchr(s + 1, '/')) {
        *s = '\0';
        mkdir(dir, 0777);
        *s = '/';
    }
    mkdir(dir, 0777);
}

static jlong new_conf(jint w, jint h, jint tw, jint th, jfloat hp, jfloat vo, jint rot, jint margin, jboolean flip) {
    Conf *c = malloc(sizeof(Conf));
    *c = (Conf) {w, h, tw, th, hp, vo, rot, margin, flip};
    return (jlong) (intptr_t) c;
}

/* ---- com.zaltevio.face.nativecode.facial_action ---- */

JNIEXPORT jlong JNICALL FA(VectorInt_1size)(JNIEnv *env, jclass cls, jlong p, jobject o) {
    return P(VectorInt, p)->n;
}

JNIEXPORT jint JNICALL FA(VectorInt_1get)(JNIEnv *env, jclass cls, jlong p, jobject o, jint i) {
    return P(VectorInt, p)->v[i];
}

JNIEXPORT void JNICALL FA(delete_1VectorInt)(JNIEnv *env, jclass cls, jlong p) {
    free(P(VectorInt, p));
}

JNIEXPORT jlong JNICALL FA(new_1ImageForVerifyConf)(JNIEnv *env, jclass cls, jint w, jint h, jint tw, jint th,
        jfloat hp, jfloat vo, jint rot, jint margin, jboolean flip) {
    return new_conf(w, h, tw, th, hp, vo, rot, margin, flip);
}

JNIEXPORT void JNICALL FA(delete_1ImageForVerifyConf)(JNIEnv *env, jclass cls, jlong p) {
    free(P(Conf, p));
}

JNIEXPORT jlong JNICALL FA(new_1FacialActionVerifierForJava)(JNIEnv *env, jclass cls) {
    Verifier *v = calloc(1, sizeof(Verifier));
    pthread_mutex_init(&v->lock, NULL);
    return (jlong) (intptr_t) v;
}

JNIEXPORT void JNICALL FA(delete_1FacialActionVerifierForJava)(JNIEnv *env, jclass cls, jlong p) {
    Verifier *v = P(Verifier, p);
    drop(&v->front);
    drop(&v->inAction);
    drop(&v->last);
    free(v->modelDir);
    pthread_mutex_destroy(&v->lock);
    free(v);
}

/* 0 when the extracted model folder exists, -1 otherwise */
JNIEXPORT jint JNICALL FA(FacialActionVerifierForJava_1Init)(JNIEnv *env, jclass cls, jlong p, jobject o, jstring dir) {
    Verifier *v = P(Verifier, p);
    pthread_mutex_lock(&v->lock);
    int ok = is_dir(env, dir, &v->modelDir);
    if (!ok) {
        free(v->modelDir);
        v->modelDir = NULL;
    }
    pthread_mutex_unlock(&v->lock);
    return ok ? 0 : -1;
}

JNIEXPORT jint JNICALL FA(FacialActionVerifierForJava_1Reset)(JNIEnv *env, jclass cls, jlong p, jobject o) {
    Verifier *v = P(Verifier, p);
    pthread_mutex_lock(&v->lock);
    v->state = START;
    v->actionType = 0;
    drop(&v->front);
    drop(&v->inAction);
    drop(&v->last);
    pthread_mutex_unlock(&v->lock);
    return 0;
}

JNIEXPORT jint JNICALL FA(FacialActionVerifierForJava_1RestartSession)(JNIEnv *env, jclass cls, jlong p, jobject o) {
    return FA(FacialActionVerifierForJava_1Reset)(env, cls, p, o);
}

/*
 * Before an action is set: a face frame gives NOT_SURE and becomes the front-view frame, any other
 * gives START. During an action: no face gives FAIL, a face differing from the front-view frame by
 * PASS_DIFF gives PASS, else NOT_SURE; that frame becomes the in-action frame. A verdict stays until Reset.
 */
JNIEXPORT jint JNICALL FA(FacialActionVerifierForJava_1AppendFrame)(JNIEnv *env, jclass cls, jlong p, jobject o,
        jbyteArray data, jlong confPtr, jobject conf, jint imgFormat, jlong timestamp, jint glassThreshold, jboolean needPose) {
    Verifier *v = P(Verifier, p);
    Conf *c = P(Conf, confPtr);
    unsigned char *bytes = frame_bytes(env, data, c);
    if (bytes == NULL) {
        return -1;
    }
    pthread_mutex_lock(&v->lock);
    jint rtn = v->modelDir != NULL && v->state != PASS && v->state != FAIL ? 0 : -1;
    if (rtn == 0) {
        int face = luma_measure(bytes, NULL, c->imgWidth, c->imgHeight) >= FACE_TEXTURE;
        keep(&v->last, bytes, c);
        if (v->actionType == 0) {
            v->state = face ? NOT_SURE : START;
            if (face) keep(&v->front, bytes, c);
        } else {
            const Conf *f = &v->front.conf;
            int moved = f->imgWidth == c->imgWidth && f->imgHeight == c->imgHeight
                    && luma_measure(bytes, v->front.data, c->imgWidth, c->imgHeight) >= PASS_DIFF;
            v->state = !face ? FAIL : moved ? PASS : NOT_SURE;
            keep(&v->inAction, bytes, c);
        }
    }
    pthread_mutex_unlock(&v->lock);
    (*env)->ReleaseByteArrayElements(env, data, (jbyte *) bytes, JNI_ABORT);
    return rtn;
}

/* writes the frame, cropped as for identity verification, to <dir>/<timestamp>_<imgFormat>.jpg; a
 * relative dir lies in the model folder */
JNIEXPORT jint JNICALL FA(FacialActionVerifierForJava_1SaveFrame)(JNIEnv *env, jclass cls, jlong p, jobject o,
        jbyteArray data, jlong confPtr, jobject conf, jint imgFormat, jlong timestamp, jstring dir) {
    Verifier *v = P(Verifier, p);
    Frame f = {*P(Conf, confPtr), frame_bytes(env, data, P(Conf, confPtr)), 0};
    if (f.data == NULL || v->modelDir == NULL) {
        if (f.data != NULL) (*env)->ReleaseByteArrayElements(env, data, (jbyte *) f.data, JNI_ABORT);
        return -1;
    }
    const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
    char path[4096];
    int n = d[0] == '/' ? snprintf(path, sizeof(path), "%s", d) : snprintf(path, sizeof(path), "%s/%s", v->modelDir, d);
    (*env)->ReleaseStringUTFChars(env, dir, d);
    mkdirs(path);
    snprintf(path + n, sizeof(path) - n, "/%lld_%d.jpg", (long long) timestamp, imgFormat);
    int rtn = write_jpeg(path, &f, 90);
    (*env)->ReleaseByteArrayElements(env, data, (jbyte *) f.data, JNI_ABORT);
    return rtn;
}

/* the six action codes while a face shows and no action is set, else empty */
JNIEXPORT jlong JNICALL FA(FacialActionVerifierForJava_1GetNextPotentialActions)(JNIEnv *env, jclass cls, jlong p, jobject o) {
    Verifier *v = P(Verifier, p);
    VectorInt *vec = calloc(1, sizeof(VectorInt));
    pthread_mutex_lock(&v->lock);
    if (v->state == NOT_SURE && v->actionType == 0) {
        vec->n = 6;
        memcpy(vec->v, ACTIONS, sizeof(ACTIONS));
    }
    pthread_mutex_unlock(&v->lock);
    return (jlong) (intptr_t) vec;
}

JNIEXPORT jint JNICALL FA(FacialActionVerifierForJava_1SetFacialActionType)(JNIEnv *env, jclass cls, jlong p, jobject o, jint type) {
    Verifier *v = P(Verifier, p);
    pthread_mutex_lock(&v->lock);
    jint rtn = -1;
    for (int i = 0; i < 6 && v->front.data != NULL && v->actionType == 0; i++) {
        if (ACTIONS[i] == type) {
            v->actionType = type;
            v->state = NOT_SURE;
            rtn = 0;
        }
    }
    pthread_mutex_unlock(&v->lock);
    return rtn;
}

JNIEXPORT jint JNICALL FA(FacialActionVerifierForJava_1GetFacialActionVerificationResult)(JNIEnv *env, jclass cls, jlong p, jobject o) {
    Verifier *v = P(Verifier, p);
    pthread_mutex_lock(&v->lock);
    jint state = v->state;
    pthread_mutex_unlock(&v->lock);
    return state;
}

static jlong captured(const Frame *f) {
    CapturedFrame *cf = calloc(1, sizeof(CapturedFrame));
    if (f->data != NULL && (cf->pixels = crop_argb(f)) != NULL) {
        cf->width = f->conf.targetWidth;
        cf->height = f->conf.targetHeight;
    }
    return (jlong) (intptr_t) cf;
}

/* the front-view frame (else the last appended one) as ARGB; the size arguments are not used */
JNIEXPORT jlong JNICALL FA(FacialActionVerifierForJava_1GetFrameForIdentityVerification)(JNIEnv *env, jclass cls,
        jlong p, jobject o, jint widthPerImage, jint heightPerImage, jboolean flip) {
    Verifier *v = P(Verifier, p);
    pthread_mutex_lock(&v->lock);
    jlong cf = captured(v->front.data != NULL ? &v->front : &v->last);
    pthread_mutex_unlock(&v->lock);
    return cf;
}

/* the last frame appended during the action (else the front-view or last one) as ARGB */
JNIEXPORT jlong JNICALL FA(FacialActionVerifierForJava_1GetInActionFrameForIdentityVerification)(JNIEnv *env, jclass cls,
        jlong p, jobject o, jint widthPerImage, jint heightPerImage, jboolean flip) {
    Verifier *v = P(Verifier, p);
    pthread_mutex_lock(&v->lock);
    jlong cf = captured(v->inAction.data != NULL ? &v->inAction : v->front.data != NULL ? &v->front : &v->last);
    pthread_mutex_unlock(&v->lock);
    return cf;
}

static unsigned long long fnv1a(unsigned long long hash, const unsigned char *p, size_t len) {
    for (size_t i = 0; i < len; i++) {
        hash = (hash ^ p[i]) * 1099511628211ULL;
    }
    return hash;
}

/*
 * 16 lowercase hex digits of FNV-1a 64 over the model folder path, then the NV21 bytes of the two
 * frames that the identity verification calls return (front-view, in-action).
 */
JNIEXPORT jstring JNICALL FA(FacialActionVerifierForJava_1GetVerificationImageSignature)(JNIEnv *env, jclass cls, jlong p, jobject o) {
    Verifier *v = P(Verifier, p);
    char hex[17];
    pthread_mutex_lock(&v->lock);
    const Frame *front = v->front.data != NULL ? &v->front : &v->last;
    const Frame *action = v->inAction.data != NULL ? &v->inAction : front;
    unsigned long long hash = 14695981039346656037ULL;
    if (v->modelDir != NULL) hash = fnv1a(hash, (const unsigned char *) v->modelDir, strlen(v->modelDir));
    if (front->data != NULL) hash = fnv1a(hash, front->data, front->len);
    if (action->data != NULL) hash = fnv1a(hash, action->data, action->len);
    pthread_mutex_unlock(&v->lock);
    snprintf(hex, sizeof(hex), "%016llx", hash);
    return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT jint JNICALL FA(FacialActionCapturedFrame_1width_1get)(JNIEnv *env, jclass cls, jlong p, jobject o) {
    return P(CapturedFrame, p)->width;
}

JNIEXPORT jint JNICALL FA(FacialActionCapturedFrame_1height_1get)(JNIEnv *env, jclass cls, jlong p, jobject o) {
    return P(CapturedFrame, p)->height;
}

/* width * height ARGB pixels, or null when no frame was kept */
JNIEXPORT jintArray JNICALL FA(FacialActionCapturedFrame_1getImage)(JNIEnv *env, jclass cls, jlong p, jobject o) {
    CapturedFrame *cf = P(CapturedFrame, p);
    if (cf->pixels == NULL) {
        return NULL;
    }
    jintArray a = (*env)->NewIntArray(env, cf->width * cf->height);
    (*env)->SetIntArrayRegion(env, a, 0, cf->width * cf->height, cf->pixels);
    return a;
}

JNIEXPORT void JNICALL FA(FacialActionCapturedFrame_1freePixels)(JNIEnv *env, jclass cls, jlong p, jobject o) {
    CapturedFrame *cf = P(CapturedFrame, p);
    free(cf->pixels);
    cf->pixels = NULL;
}

JNIEXPORT void JNICALL FA(delete_1FacialActionCapturedFrame)(JNIEnv *env, jclass cls, jlong p) {
    free(P(CapturedFrame, p)->pixels);
    free(P(CapturedFrame, p));
}

/* ---- com.zaltevio.face.videorecordersdk.nativecode ---- */

JNIEXPORT jlong JNICALL IQ(new_1ImageForVerifyConf)(JNIEnv *env, jclass cls, jint w, jint h, jint tw, jint th,
        jfloat hp, jfloat vo, jint rot, jboolean flip) {
    return new_conf(w, h, tw, th, hp, vo, rot, 0, flip);
}

JNIEXPORT void JNICALL IQ(ImageForVerifyConf_1imgWidth_1set)(JNIEnv *env, jclass cls, jlong p, jobject o, jint value) {
    P(Conf, p)->imgWidth = value;
}

JNIEXPORT void JNICALL IQ(ImageForVerifyConf_1imgHeight_1set)(JNIEnv *env, jclass cls, jlong p, jobject o, jint value) {
    P(Conf, p)->imgHeight = value;
}

JNIEXPORT void JNICALL IQ(delete_1ImageForVerifyConf)(JNIEnv *env, jclass cls, jlong p) {
    free(P(Conf, p));
}

JNIEXPORT jlong JNICALL IQ(new_1ImageQualityValidatorForPairVerificationForJava)(JNIEnv *env, jclass cls) {
    Validator *v = calloc(1, sizeof(Validator));
    pthread_mutex_init(&v->lock, NULL);
    v->best = -1;
    return (jlong) (intptr_t) v;
}

JNIEXPORT void JNICALL IQ(delete_1ImageQualityValidatorForPairVerificationForJava)(JNIEnv *env, jclass cls, jlong p) {
    Validator *v = P(Validator, p);
    drop(&v->frame);
    pthread_mutex_destroy(&v->lock);
    free(v);
}

JNIEXPORT jint JNICALL IQ(ImageQualityValidatorForPairVerificationForJava_1Init)(JNIEnv *env, jclass cls, jlong p, jobject o, jstring dir) {
    Validator *v = P(Validator, p);
    v->inited = is_dir(env, dir, NULL);
    return v->inited ? 0 : -1;
}

/* keeps the frame when a face shows in it and its texture (sharpness) beats the kept one's */
JNIEXPORT jint JNICALL IQ(ImageQualityValidatorForPairVerificationForJava_1AppendFrame)(JNIEnv *env, jclass cls,
        jlong p, jobject o, jbyteArray data, jlong confPtr, jobject conf) {
    Validator *v = P(Validator, p);
    Conf *c = P(Conf, confPtr);
    unsigned char *bytes = v->inited ? frame_bytes(env, data, c) : NULL;
    if (bytes == NULL) {
        return -1;
    }
    double sharpness = luma_measure(bytes, NULL, c->imgWidth, c->imgHeight);
    pthread_mutex_lock(&v->lock);
    if (sharpness >= FACE_TEXTURE && sharpness > v->best) {
        v->best = sharpness;
        keep(&v->frame, bytes, c);
    }
    pthread_mutex_unlock(&v->lock);
    (*env)->ReleaseByteArrayElements(env, data, (jbyte *) bytes, JNI_ABORT);
    return 0;
}

JNIEXPORT jint JNICALL IQ(ImageQualityValidatorForPairVerificationForJava_1Reset)(JNIEnv *env, jclass cls, jlong p, jobject o) {
    Validator *v = P(Validator, p);
    pthread_mutex_lock(&v->lock);
    v->best = -1;
    drop(&v->frame);
    pthread_mutex_unlock(&v->lock);
    return 0;
}

/* writes the sharpest face frame since Reset, cropped as ImageForVerifyConf says, as a JPEG; -1 when none */
JNIEXPORT jint JNICALL IQ(ImageQualityValidatorForPairVerificationForJava_1GetBestImageForPairVerification)(JNIEnv *env,
        jclass cls, jlong p, jobject o, jstring path, jint quality) {
    Validator *v = P(Validator, p);
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    pthread_mutex_lock(&v->lock);
    int rtn = v->frame.data != NULL ? write_jpeg(file, &v->frame, quality) : -1;
    pthread_mutex_unlock(&v->lock);
    (*env)->ReleaseStringUTFChars(env, path, file);
    return rtn;
}
