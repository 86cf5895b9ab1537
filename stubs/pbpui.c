/*
 * Stand-in for the device's native layer: libpbpui (GimletJNI and MHPJNI natives).
 * Keeps frame buffers, images, graphics contexts and fonts as plain non-premultiplied ARGB
 * state, feeds input from the script named by PBPUI_EVENTS and writes the screen as a PPM
 * image to PBPUI_SCREEN at each finished frame. It is not the device's renderer.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <limits.h>
#include <math.h>
#include <poll.h>
#include <stdarg.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>
#pragma GCC diagnostic push
#pragma GCC diagnostic ignored "-Wunused-function"
#include <stb/stb_easy_font.h>
#pragma GCC diagnostic pop

#define G(ret, name) JNIEXPORT ret JNICALL Java_com_ibm_oti_pbpui_jni_GimletJNI_##name
#define M(ret, name) JNIEXPORT ret JNICALL Java_com_ibm_oti_pbpui_jni_MHPJNI_##name
#define ARGS JNIEnv *env, jclass cls
#define MIN(a, b) ((a) < (b) ? (a) : (b))
#define MAX(a, b) ((a) > (b) ? (a) : (b))

enum { K_APP = 1, K_FB, K_GC, K_FONT, K_IMG, K_CTX };
typedef struct { int kind; } Obj;
typedef struct { Obj o; int type, w, h; uint32_t *px; } Fb;
typedef struct { Obj o; int fb, ox, oy, cx, cy, cw, ch, font, mode, rule; uint32_t fg, xr; float ea; } Gc;
typedef struct { Obj o; int style, size; char *name; } Font;
typedef struct { Obj o; int fb; } Img;
typedef struct { Obj o; unsigned char *buf; size_t n; } Ctx;
typedef struct Key { struct Key *next; char *s, *d; size_t n; } Key;

static pthread_mutex_t L = PTHREAD_MUTEX_INITIALIZER;   /* table, pixels, event state */
static pthread_mutex_t DL = PTHREAD_MUTEX_INITIALIZER;  /* presented frame and dumps (taken before L) */
static pthread_cond_t CV = PTHREAD_COND_INITIALIZER;
static Obj **tab;
static int ntab, next = 1, screen, scrW = 1920, scrH = 1080;
static char *scrPath, *evPath;
static Key *keys;
static uint32_t *pres;
static int presW, presH, presN;

#define LOCK() pthread_mutex_lock(&L)
#define UNLOCK() pthread_mutex_unlock(&L)

static int add(void *o, int kind)
{
    if (!o) return 0;
    if (next >= ntab) {
        Obj **t = realloc(tab, sizeof(Obj *) * (ntab = ntab ? ntab * 2 : 1024));
        if (!t) { free(o); return 0; }
        tab = t;
    }
    ((Obj *) o)->kind = kind;
    tab[next] = o;
    return next++;
}

static void *get(int h, int kind)
{
    return h > 0 && h < next && tab[h] && tab[h]->kind == kind ? tab[h] : NULL;
}

static int appOk(jint a)
{
    LOCK();
    int ok = get(a, K_APP) != NULL;
    UNLOCK();
    return ok;
}

static void drop(int h)
{
    Obj *o = h > 0 && h < next ? tab[h] : NULL;
    if (!o) return;
    if (o->kind == K_FB) free(((Fb *) o)->px);
    if (o->kind == K_FONT) free(((Font *) o)->name);
    if (o->kind == K_CTX) free(((Ctx *) o)->buf);
    if (o->kind == K_IMG) drop(((Img *) o)->fb);
    free(o);
    tab[h] = NULL;
}

static int newFb(int type, int w, int h, uint32_t fill)
{
    Fb *f = calloc(1, sizeof(Fb));
    if (!f || !(f->px = malloc((size_t) w * h * 4 + 4))) { free(f); return 0; }
    f->type = type; f->w = w; f->h = h;
    for (size_t i = 0; i < (size_t) w * h; i++) f->px[i] = fill;
    return add(f, K_FB);
}

static Fb *imgFb(int img)
{
    Img *i = get(img, K_IMG);
    return i ? get(i->fb, K_FB) : NULL;
}

static jclass findClass(JNIEnv *env, jclass *cache, const char *name)
{
    if (!*cache) {
        jclass c = (*env)->FindClass(env, name);
        if (!c) { (*env)->ExceptionClear(env); return NULL; }
        *cache = (*env)->NewGlobalRef(env, c);
    }
    return *cache;
}

/* Builds a jni.* object; NULL when its class or constructor is missing. */
static jobject make(JNIEnv *env, jclass *cache, const char *name, const char *sig, ...)
{
    jclass c = findClass(env, cache, name);
    jmethodID m = c ? (*env)->GetMethodID(env, c, "<init>", sig) : NULL;
    jobject o;
    va_list ap;
    if (!m) { (*env)->ExceptionClear(env); return NULL; }
    va_start(ap, sig);
    o = (*env)->NewObjectV(env, c, m, ap);
    va_end(ap);
    return o;
}
#define JNI_PKG "com/ibm/oti/pbpui/jni/"

/* ---------------------------------------------------------------- screen dumps */

static void writePpm(const char *path, const uint32_t *px, int w, int h)
{
    char tmp[4200];
    unsigned char *row = malloc((size_t) w * 3 + 1);
    FILE *f;
    snprintf(tmp, sizeof tmp, "%s.tmp", path);
    if (!row || !(f = fopen(tmp, "wb"))) { free(row); fprintf(stderr, "pbpui: cannot write %s\n", tmp); return; }
    fprintf(f, "P6\n%d %d\n255\n", w, h);
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            uint32_t p = px[(size_t) y * w + x], a = p >> 24;
            for (int k = 0; k < 3; k++) row[x * 3 + k] = ((p >> (16 - 8 * k)) & 255) * a / 255;
        }
        fwrite(row, 3, w, f);
    }
    free(row);
    if (fclose(f) == 0) rename(tmp, path);
}

/* Takes the screen as the presented frame and writes it to PBPUI_SCREEN. Call without L. */
static void present(void)
{
    char name[4200];
    const char *d;
    int ok = 0;
    if (!scrPath && !evPath) return;
    pthread_mutex_lock(&DL);
    LOCK();
    Fb *f = get(screen, K_FB);
    if (f) {
        uint32_t *p = (presW == f->w && presH == f->h) ? pres : realloc(pres, (size_t) f->w * f->h * 4);
        if (p) {
            pres = p; presW = f->w; presH = f->h; ok = 1;
            memcpy(pres, f->px, (size_t) f->w * f->h * 4);
        }
    }
    UNLOCK();
    if (ok && scrPath) {
        if ((d = strstr(scrPath, "%d")))
            snprintf(name, sizeof name, "%.*s%d%s", (int) (d - scrPath), scrPath, presN++, d + 2);
        else
            snprintf(name, sizeof name, "%s", scrPath);
        writePpm(name, pres, presW, presH);
    }
    pthread_mutex_unlock(&DL);
}

/* ---------------------------------------------------------------- management */

G(jint, initialize)(ARGS)
{
    static int once;
    const char *s = getenv("PBPUI_SCREEN_SIZE");
    int w, h, r;
    LOCK();
    if (!once++) {
        if (s && sscanf(s, "%dx%d", &w, &h) == 2 && w > 0 && h > 0) { scrW = w; scrH = h; }
        scrPath = (s = getenv("PBPUI_SCREEN")) && *s ? strdup(s) : NULL;
        evPath = (s = getenv("PBPUI_EVENTS")) && *s ? strdup(s) : NULL;
    }
    r = add(calloc(1, sizeof(Obj)), K_APP);
    UNLOCK();
    return r;
}

G(void, finalize)(ARGS, jint a)
{
    if (!appOk(a)) return;
    present();
    LOCK();
    for (int h = 1; h < next; h++) drop(h);
    screen = 0;
    pthread_cond_broadcast(&CV);
    UNLOCK();
}

G(jobject, gdGetInfo)(ARGS, jint a)
{
    static jclass c;
    return appOk(a) ? make(env, &c, JNI_PKG "GdInfo", "(IIIIIL" JNI_PKG "PaletteInfo;)V",
                     scrW, scrH, 2, 32, 72, NULL) : NULL;
}

G(void, beep)(ARGS, jint a)
{
}

/* ---------------------------------------------------------------- frame buffers */

G(jint, fbCreate)(ARGS, jint a, jint type, jint w, jint h)
{
    int r = 0;
    LOCK();
    if (get(a, K_APP)) {
        if (type == 0 && !get(screen, K_FB))
            r = screen = newFb(0, w > 0 ? w : scrW, h > 0 ? h : scrH, 0);
        else if (type != 0 && w > 0 && h > 0)
            r = newFb(type, w, h, 0);
    }
    UNLOCK();
    return r;
}

G(void, fbFree)(ARGS, jint fb)
{
    if (fb && fb == screen) present();
    LOCK();
    if (get(fb, K_FB)) drop(fb);
    if (fb == screen) screen = 0;
    UNLOCK();
}

G(jobject, fbGetInfo)(ARGS, jint fb)
{
    static jclass c;
    LOCK();
    Fb *f = get(fb, K_FB);
    int t = f ? f->type : 0, w = f ? f->w : 0, h = f ? f->h : 0;
    UNLOCK();
    return f ? make(env, &c, JNI_PKG "FbInfo", "(IIII)V", fb, t, w, h) : NULL;
}

G(void, vsync)(ARGS, jint a)
{
    if (appOk(a)) present();
}

/* ---------------------------------------------------------------- graphics contexts */

G(jint, gcCreate)(ARGS, jint a, jint fb)
{
    int r = 0;
    LOCK();
    Fb *f = get(fb, K_FB);
    Gc *g = get(a, K_APP) && f ? calloc(1, sizeof(Gc)) : NULL;
    if (g) {
        g->fb = fb; g->cw = f->w; g->ch = f->h;
        g->fg = 0xFF000000; g->rule = 3; g->ea = 1;
        r = add(g, K_GC);
    }
    UNLOCK();
    return r;
}

G(jint, gcClone)(ARGS, jint gc)
{
    int r = 0;
    LOCK();
    Gc *g = get(gc, K_GC), *n = g ? malloc(sizeof(Gc)) : NULL;
    if (n) { *n = *g; r = add(n, K_GC); }
    UNLOCK();
    return r;
}

G(void, gcFree)(ARGS, jint gc)
{
    LOCK();
    if (get(gc, K_GC)) drop(gc);
    UNLOCK();
}

G(jobject, gcGetInfo)(ARGS, jint gc)
{
    static jclass c;
    LOCK();
    Gc *p = get(gc, K_GC), g = p ? *p : (Gc) { { 0 } };
    UNLOCK();
    return p ? make(env, &c, JNI_PKG "GCInfo", "(IIIIIIFIIIIII)V", g.fb, g.font, (jint) g.fg, g.mode,
                    (jint) g.xr, g.rule, (jdouble) g.ea, g.cx, g.cy, g.cw, g.ch, g.ox, g.oy) : NULL;
}

#define GCSET(name, params, ...) \
    G(void, name)(ARGS, jint gc params) { LOCK(); Gc *g = get(gc, K_GC); if (g) { __VA_ARGS__; } UNLOCK(); }
#define P ,
GCSET(gcSetOrigin, P jint x P jint y, g->ox = x; g->oy = y)
GCSET(gcSetClip, P jint x P jint y P jint w P jint h, g->cx = x; g->cy = y; g->cw = w; g->ch = h)
GCSET(gcSetFont, P jint font, g->font = font)
GCSET(gcSetForeground, P jint c, g->fg = c)
GCSET(gcSetGraphicsMode, P jint mode P jint c, g->mode = mode; g->xr = c)
GCSET(gcSetAlphaComposite, P jint rule P jfloat a, g->rule = rule; g->ea = a < 0 ? 0 : a > 1 ? 1 : a)

/* ---------------------------------------------------------------- pixels */

/* Porter-Duff rule (1 CLEAR .. 8 DST_OUT) on non-premultiplied ARGB, with extra alpha ea. */
static uint32_t blend(uint32_t d, uint32_t s, int rule, float ea)
{
    float as = (s >> 24) / 255.f * ea, ad = (d >> 24) / 255.f, fs, fd, ar;
    uint32_t r;
    if (ea >= 1 && (rule == 2 || ((rule == 3 || rule < 1 || rule > 8) && s >> 24 == 255))) return s;
    switch (rule) {
    case 1: return 0;
    case 2: fs = 1; fd = 0; break;
    case 4: fs = 1 - ad; fd = 1; break;
    case 5: fs = ad; fd = 0; break;
    case 6: fs = 0; fd = as; break;
    case 7: fs = 1 - ad; fd = 0; break;
    case 8: fs = 0; fd = 1 - as; break;
    default: if (as <= 0) return d; fs = 1; fd = 1 - as; break;
    }
    if ((ar = as * fs + ad * fd) <= 0) return 0;
    r = (uint32_t) (ar * 255 + .5f) << 24;
    for (int sh = 0; sh < 24; sh += 8) {
        float c = (((s >> sh) & 255) * as * fs + ((d >> sh) & 255) * ad * fd) / ar + .5f;
        r |= (uint32_t) (c > 255 ? 255 : c) << sh;
    }
    return r;
}

/* A drawing call's target: gc, fb and the absolute clip [x0,x1) x [y0,y1). */
typedef struct { Gc *g; Fb *f; int x0, y0, x1, y1; } D;

static int begin(D *d, int gc)
{
    Gc *g = get(gc, K_GC);
    Fb *f = g ? get(g->fb, K_FB) : NULL;
    if (!f || g->cw <= 0 || g->ch <= 0) return 0;
    d->g = g; d->f = f;
    d->x0 = MAX(g->ox + g->cx, 0); d->x1 = MIN((long) g->ox + g->cx + g->cw, f->w);
    d->y0 = MAX(g->oy + g->cy, 0); d->y1 = MIN((long) g->oy + g->cy + g->ch, f->h);
    return d->x0 < d->x1 && d->y0 < d->y1;
}

/* Pixels xa..xb (inclusive) of row y, origin-relative, in the gc colour. */
static void span(D *d, int y, int xa, int xb)
{
    Gc *g = d->g;
    uint32_t *p, x = (g->fg ^ g->xr) & 0xFFFFFF;
    y += g->oy; xa = MAX(xa + g->ox, d->x0); xb = MIN(xb + g->ox, d->x1 - 1);
    if (y < d->y0 || y >= d->y1) return;
    p = d->f->px + (size_t) y * d->f->w;
    for (; xa <= xb; xa++) p[xa] = g->mode == 1 ? p[xa] ^ x : blend(p[xa], g->fg, g->rule, g->ea);
}

/* Arc filter: ellipse centre and radii, sample offset, start and extent in degrees. */
typedef struct { double cx, cy, a, b, off, st, ex; } Arc;

static void run(D *d, int y, int xa, int xb, Arc *A)
{
    if (!A) { span(d, y, xa, xb); return; }
    xa = MAX(xa, d->x0 - d->g->ox); xb = MIN(xb, d->x1 - 1 - d->g->ox);
    for (int x = xa; x <= xb; x++) {
        double t = atan2(-(y + A->off - A->cy) / A->b, (x + A->off - A->cx) / A->a) * 180 / M_PI;
        if (fmod(t - A->st + 720, 360) <= A->ex) span(d, y, x, x);
    }
}

static void line(D *d, int x1, int y1, int x2, int y2)
{
    int dx = abs(x2 - x1), dy = -abs(y2 - y1), sx = x1 < x2 ? 1 : -1, sy = y1 < y2 ? 1 : -1, e = dx + dy;
    for (;;) {
        span(d, y1, x1, x1);
        if (x1 == x2 && y1 == y2) break;
        int e2 = 2 * e;
        if (e2 >= dy) { e += dy; x1 += sx; }
        if (e2 <= dx) { e += dx; y1 += sy; }
    }
}

/* Extent of row py of an ellipse, sampled at pixel offset off; 0 when the row is outside. */
static int erow(double cx, double cy, double a, double b, double off, int py, int *l, int *r)
{
    double yy = py + off - cy, hw;
    *l = INT_MAX; *r = INT_MIN;
    if (fabs(yy) > b + 1e-9) return 0;
    hw = b > 0 ? a * sqrt(fmax(0, 1 - yy * yy / (b * b))) : a;
    *l = (int) ceil(cx - hw - off - 1e-9); *r = (int) floor(cx + hw - off + 1e-9);
    return *l <= *r;
}

/* Filled (w x h) or outlined ((w+1) x (h+1)) ellipse, optionally limited to an arc. */
static void ellipse(D *d, int x, int y, int w, int h, int fill, Arc *A)
{
    double off = fill ? .5 : 0, a = w / 2., b = h / 2., cx = x + a, cy = y + b;
    int l, r, lp, rp, ln, rn, le, rs;
    if (w < 0 || h < 0) return;
    if (A) { A->cx = cx; A->cy = cy; A->a = a > 0 ? a : 1; A->b = b > 0 ? b : 1; A->off = off; }
    for (int j = y; j < y + h + !fill; j++) {
        if (!erow(cx, cy, a, b, off, j, &l, &r)) continue;
        if (fill) { run(d, j, l, r, A); continue; }
        erow(cx, cy, a, b, off, j - 1, &lp, &rp);
        erow(cx, cy, a, b, off, j + 1, &ln, &rn);
        le = MAX(l, MAX(lp, ln) - 1); rs = MIN(r, MIN(rp, rn) + 1);
        if (le + 1 >= rs) run(d, j, l, r, A);
        else { run(d, j, l, le, A); run(d, j, rs, r, A); }
    }
}

static void arc(D *d, int x, int y, int w, int h, int st, int ex, int fill)
{
    Arc A;
    if (ex == 0) return;
    if (ex < 0) { st += ex; ex = -ex; }
    A.st = fmod(fmod(st, 360) + 360, 360); A.ex = ex;
    ellipse(d, x, y, w, h, fill, ex >= 360 ? NULL : &A);
}

#define DRAW(name, params, ...) \
    G(void, name)(ARGS, jint gc params) { D d; LOCK(); if (begin(&d, gc)) { __VA_ARGS__; } UNLOCK(); }

DRAW(drawLine, P jint x1 P jint y1 P jint x2 P jint y2, line(&d, x1, y1, x2, y2))
DRAW(fillRect, P jint x P jint y P jint w P jint h, for (int j = y; j < y + h; j++) span(&d, j, x, x + w - 1))
DRAW(drawRect, P jint x P jint y P jint w P jint h,
     if (w >= 0 && h >= 0) span(&d, y, x, x + w);
     if (w >= 0 && h > 0) span(&d, y + h, x, x + w);
     for (int j = y + 1; w >= 0 && j < y + h; j++) { span(&d, j, x, x); if (w > 0) span(&d, j, x + w, x + w); })
DRAW(drawOval, P jint x P jint y P jint w P jint h, ellipse(&d, x, y, w, h, 0, NULL))
DRAW(fillOval, P jint x P jint y P jint w P jint h, ellipse(&d, x, y, w, h, 1, NULL))
DRAW(drawArc, P jint x P jint y P jint w P jint h P jint st P jint ex, arc(&d, x, y, w, h, st, ex, 0))
DRAW(fillArc, P jint x P jint y P jint w P jint h P jint st P jint ex, arc(&d, x, y, w, h, st, ex, 1))
DRAW(fillRoundRect, P jint x P jint y P jint w P jint h P jint aw P jint ah,
     aw = MIN(MAX(aw, 0), w); ah = MIN(MAX(ah, 0), h);
     for (int j = 0; j < h; j++) {
         double yc = j + .5, yy = yc < ah / 2. ? yc - ah / 2. : yc > h - ah / 2. ? yc - (h - ah / 2.) : 0;
         double hw = ah > 0 ? aw / 2. * sqrt(fmax(0, 1 - 4 * yy * yy / ((double) ah * ah))) : aw / 2.;
         span(&d, y + j, x + (int) ceil(aw / 2. - hw - .5 - 1e-9), x + (int) floor(w - aw / 2. + hw - .5 + 1e-9));
     })

/* The points of a polygon call, copied out of the Java arrays. */
static int points(JNIEnv *env, jintArray xs, jintArray ys, int n, jint **px, jint **py)
{
    if (!xs || !ys || n <= 0 || n > (*env)->GetArrayLength(env, xs) || n > (*env)->GetArrayLength(env, ys)) return 0;
    *px = malloc(sizeof(jint) * n * 2);
    if (!*px) return 0;
    *py = *px + n;
    (*env)->GetIntArrayRegion(env, xs, 0, n, *px);
    (*env)->GetIntArrayRegion(env, ys, 0, n, *py);
    return 1;
}

G(void, drawPolygon)(ARGS, jint gc, jintArray xs, jintArray ys, jint n)
{
    jint *x, *y;
    D d;
    if (!points(env, xs, ys, n, &x, &y)) return;
    LOCK();
    if (begin(&d, gc))
        for (int i = 0; i < n; i++) line(&d, x[i], y[i], x[(i + 1) % n], y[(i + 1) % n]);
    UNLOCK();
    free(x);
}

static int cmpd(const void *a, const void *b)
{
    double u = *(const double *) a, v = *(const double *) b;
    return u < v ? -1 : u > v;
}

G(void, fillPolygon)(ARGS, jint gc, jintArray xs, jintArray ys, jint n)
{
    jint *x, *y, y0 = INT_MAX, y1 = INT_MIN;
    double *c;
    D d;
    if (!points(env, xs, ys, n, &x, &y)) return;
    if (!(c = malloc(sizeof(double) * n))) { free(x); return; }
    for (int i = 0; i < n; i++) { y0 = MIN(y0, y[i]); y1 = MAX(y1, y[i]); }
    LOCK();
    if (begin(&d, gc)) {
        y0 = MAX(y0, d.y0 - d.g->oy); y1 = MIN(y1, d.y1 - d.g->oy);
        for (int j = y0; j < y1; j++) {
            double yc = j + .5;
            int k = 0;
            for (int i = 0; i < n; i++) {
                int a = i, b = (i + 1) % n;
                if ((y[a] > yc) != (y[b] > yc))
                    c[k++] = x[a] + (yc - y[a]) * (x[b] - x[a]) / (double) (y[b] - y[a]);
            }
            qsort(c, k, sizeof(double), cmpd);
            for (int i = 0; i + 1 < k; i += 2)
                span(&d, j, (int) ceil(c[i] - .5), (int) ceil(c[i + 1] - .5) - 1);
        }
    }
    UNLOCK();
    free(x); free(c);
}

G(void, gcCopyArea)(ARGS, jint gc, jint x, jint y, jint w, jint h, jint tx, jint ty)
{
    D d;
    LOCK();
    if (begin(&d, gc) && w > 0 && h > 0) {
        int ox = d.g->ox, oy = d.g->oy, dx = tx - x, dy = ty - y, fw = d.f->w;
        int X0 = MAX(MAX(d.x0, tx + ox), dx), X1 = MIN(MIN(d.x1, tx + w + ox), fw + dx);
        int Y0 = MAX(MAX(d.y0, ty + oy), dy), Y1 = MIN(MIN(d.y1, ty + h + oy), d.f->h + dy);
        uint32_t *t = X0 < X1 && Y0 < Y1 ? malloc((size_t) (X1 - X0) * (Y1 - Y0) * 4) : NULL;
        if (t) {
            for (int j = Y0; j < Y1; j++)
                memcpy(t + (size_t) (j - Y0) * (X1 - X0), d.f->px + (size_t) (j - dy) * fw + X0 - dx, (X1 - X0) * 4);
            for (int j = Y0; j < Y1; j++)
                memcpy(d.f->px + (size_t) j * fw + X0, t + (size_t) (j - Y0) * (X1 - X0), (X1 - X0) * 4);
            free(t);
        }
    }
    UNLOCK();
}

/* Draws source corners (sx1,sy1)-(sx2,sy2) of s into destination corners (dx1,dy1)-(dx2,dy2),
 * second corners exclusive, nearest neighbour, composited with the gc rule. */
static void blit(D *d, Fb *s, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2)
{
    Gc *g = d->g;
    int X0 = MAX(MIN(dx1, dx2) + g->ox, d->x0), X1 = MIN(MAX(dx1, dx2) + g->ox, d->x1);
    int Y0 = MAX(MIN(dy1, dy2) + g->oy, d->y0), Y1 = MIN(MAX(dy1, dy2) + g->oy, d->y1);
    int lx = MAX(MIN(sx1, sx2), 0), hx = MIN(MAX(sx1, sx2), s->w);
    int ly = MAX(MIN(sy1, sy2), 0), hy = MIN(MAX(sy1, sy2), s->h);
    double fx, fy;
    uint32_t *src = s->px;
    if (dx1 == dx2 || dy1 == dy2 || X0 >= X1 || Y0 >= Y1) return;
    fx = (double) (sx2 - sx1) / (dx2 - dx1); fy = (double) (sy2 - sy1) / (dy2 - dy1);
    if (s == d->f && !(src = malloc((size_t) s->w * s->h * 4))) return;
    if (s == d->f) memcpy(src, s->px, (size_t) s->w * s->h * 4);
    for (int Y = Y0; Y < Y1; Y++) {
        int sy = (int) floor(sy1 + (Y - g->oy - dy1 + .5) * fy);
        uint32_t *p = d->f->px + (size_t) Y * d->f->w;
        if (sy < ly || sy >= hy) continue;
        for (int X = X0; X < X1; X++) {
            int sx = (int) floor(sx1 + (X - g->ox - dx1 + .5) * fx);
            if (sx >= lx && sx < hx) p[X] = blend(p[X], src[(size_t) sy * s->w + sx], g->rule, g->ea);
        }
    }
    if (src != s->px) free(src);
}

G(void, drawImage)(ARGS, jint gc, jint img, jint x, jint y)
{
    D d;
    LOCK();
    Fb *s = imgFb(img);
    if (s && begin(&d, gc)) blit(&d, s, x, y, x + s->w, y + s->h, 0, 0, s->w, s->h);
    UNLOCK();
}

G(void, drawScaledImage)(ARGS, jint gc, jint img, jint dx1, jint dy1, jint dx2, jint dy2,
                         jint sx1, jint sy1, jint sx2, jint sy2)
{
    D d;
    LOCK();
    Fb *s = imgFb(img);
    if (s && sx1 != sx2 && sy1 != sy2 && begin(&d, gc)) blit(&d, s, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2);
    UNLOCK();
}

/* ---------------------------------------------------------------- fonts (monospace, built in) */

typedef struct { int size, style, asc, desc, adv; } Metrics;

static Metrics metrics(int size, int style)
{
    Metrics m;
    m.size = MAX(1, size); m.style = style;
    m.asc = (4 * m.size + 2) / 5; m.desc = m.size - m.asc; m.adv = MAX(1, (m.size + 1) / 2);
    return m;
}

/* Draws one character cell with its left edge at x and baseline at y. Glyphs 0x21-0x7E come
 * from stb_easy_font (7 units above the baseline, 2 below, 6 across a cell); other characters
 * except the space get a box. */
static void glyph(D *d, Metrics *m, int c, int x, int y)
{
    static char vb[8192];
    int W = m->adv, H = m->size, n, top = y - m->asc;
    double sx = W / 6., sy = H / 10.;
    unsigned char *mk = calloc((size_t) W * H, 1);
    if (!mk) return;
    if (c > 32 && c < 127) {
        char s[2] = { (char) c, 0 };
        n = stb_easy_font_print(0, 0, s, NULL, vb, sizeof vb);
        for (int q = 0; q < n; q++) {
            float *v0 = (float *) (vb + q * 64), *v2 = (float *) (vb + q * 64 + 32);
            int x0 = (int) floor(v0[0] * sx), x1 = MAX(x0 + 1, (int) floor(v2[0] * sx));
            int y0 = m->asc + (int) floor((v0[1] - 7) * sy), y1 = MAX(y0 + 1, m->asc + (int) floor((v2[1] - 7) * sy));
            for (int j = MAX(y0, 0); j < MIN(y1, H); j++)
                for (int i = MAX(x0, 0); i < MIN(x1, W); i++) mk[j * W + i] = 1;
        }
    } else if (c != 32) {
        int x0 = W > 2, x1 = W - 1 - (W > 2), y0 = MAX(0, m->asc - (int) (7 * sy)), y1 = m->asc - 1;
        for (int j = y0; j <= y1; j++)
            for (int i = x0; i <= x1; i++) mk[j * W + i] = j == y0 || j == y1 || i == x0 || i == x1;
    }
    if (m->style & 1)
        for (int j = 0; j < H; j++)
            for (int i = W - 1; i > 0; i--) mk[j * W + i] |= mk[j * W + i - 1];
    for (int j = 0; j < H; j++)
        for (int i = 0, k; i < W; i = k) {
            for (k = i + 1; k < W && mk[j * W + k] == mk[j * W + i]; k++) {}
            if (mk[j * W + i]) span(d, top + j, x + i, x + k - 1);
        }
    free(mk);
}

G(jint, fontCreate)(ARGS, jint a, jstring name, jint style, jint size)
{
    const char *s = name ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
    int r = 0;
    LOCK();
    Font *f = get(a, K_APP) ? calloc(1, sizeof(Font)) : NULL;
    if (f) {
        f->style = style; f->size = size; f->name = s ? strdup(s) : NULL;
        r = add(f, K_FONT);
    }
    UNLOCK();
    if (s) (*env)->ReleaseStringUTFChars(env, name, s);
    return r;
}

G(void, fontFree)(ARGS, jint font)
{
    LOCK();
    if (get(font, K_FONT)) drop(font);
    UNLOCK();
}

G(jobject, fontGetInfo)(ARGS, jint font)
{
    static jclass c;
    LOCK();
    Font *f = get(font, K_FONT);
    Metrics m = metrics(f ? f->size : 0, 0);
    int style = f ? f->style : 0, size = f ? f->size : 0;
    char *n = f && f->name ? strdup(f->name) : NULL;
    UNLOCK();
    jstring js = n ? (*env)->NewStringUTF(env, n) : NULL;
    free(n);
    return f ? make(env, &c, JNI_PKG "FontInfo", "(Ljava/lang/String;IIIIIIII)V", js, style, size,
                    m.asc, m.desc, 0, m.asc, m.desc, m.adv) : NULL;
}

G(jint, fontStringWidth)(ARGS, jint font, jstring s)
{
    LOCK();
    Font *f = get(font, K_FONT);
    int adv = f ? metrics(f->size, 0).adv : 0;
    UNLOCK();
    return s ? adv * (*env)->GetStringLength(env, s) : 0;
}

G(void, drawString)(ARGS, jint gc, jstring str, jint x, jint y)
{
    int n = str ? (*env)->GetStringLength(env, str) : 0;
    jchar *s = str ? malloc(sizeof(jchar) * (n + 1)) : NULL;
    D d;
    if (!s) return;
    (*env)->GetStringRegion(env, str, 0, n, s);
    LOCK();
    if (begin(&d, gc)) {
        Font *f = get(d.g->font, K_FONT);
        Metrics m = f ? metrics(f->size, f->style) : metrics(12, 0);
        for (int i = 0; i < n; i++) glyph(&d, &m, s[i], x + i * m.adv, y);
    }
    UNLOCK();
    free(s);
}

/* ---------------------------------------------------------------- images */

/* A new image and its fb (L held). */
static int newImg(int w, int h, uint32_t fill)
{
    int r = 0, fb = w > 0 && h > 0 ? newFb(2, w, h, fill) : 0;
    Img *i = fb ? calloc(1, sizeof(Img)) : NULL;
    if (i) i->fb = fb;
    if (fb && !(r = add(i, K_IMG))) drop(fb);
    return r;
}

G(jint, imageCreate)(ARGS, jint a, jint w, jint h, jboolean alpha)
{
    LOCK();
    int r = get(a, K_APP) ? newImg(w, h, alpha ? 0 : 0xFF000000) : 0;
    UNLOCK();
    return r;
}

G(jint, imageCreateByImage)(ARGS, jint a, jint src, jint sx, jint sy, jint sw, jint sh, jint w, jint h, jint hints)
{
    int r = 0;
    LOCK();
    Fb *s = imgFb(src);
    if (s && get(a, K_APP) && sw > 0 && sh > 0 && (r = newImg(w, h, 0))) {
        Fb *t = imgFb(r);
        for (int j = 0; j < h; j++) {
            int y = sy + (int) ((j + .5) * sh / h);
            for (int i = 0; i < w && y >= 0 && y < s->h; i++) {
                int x = sx + (int) ((i + .5) * sw / w);
                if (x >= 0 && x < s->w) t->px[(size_t) j * w + i] = s->px[(size_t) y * s->w + x];
            }
        }
    }
    UNLOCK();
    return r;
}

/* Row r of a pixel call, cut to the image: image columns [*c0,*c1) and the Java array offset. */
static int rowCut(JNIEnv *env, Fb *f, jintArray buf, int x, int y, int w, int r, int off, int scan, int *c0, int *c1, int *at)
{
    int len = (*env)->GetArrayLength(env, buf);
    *c0 = MAX(x, 0); *c1 = MIN(x + w, f->w);
    *at = off + r * scan + (*c0 - x);
    if (*at < 0) { *c0 -= *at; *at = 0; }
    if (*at + (*c1 - *c0) > len) *c1 = *c0 + len - *at;
    return y + r >= 0 && y + r < f->h && *c0 < *c1;
}

G(jboolean, imageSetRGBPixels)(ARGS, jint img, jint x, jint y, jint w, jint h, jboolean alpha,
                               jintArray buf, jint off, jint scan)
{
    int c0, c1, at, ok = 0;
    if (!buf) return JNI_FALSE;
    LOCK();
    Fb *f = imgFb(img);
    for (int r = 0; f && r < h; r++)
        if (rowCut(env, f, buf, x, y, w, r, off, scan, &c0, &c1, &at)) {
            uint32_t *p = f->px + (size_t) (y + r) * f->w;
            (*env)->GetIntArrayRegion(env, buf, at, c1 - c0, (jint *) p + c0);
            if (!alpha) for (int i = c0; i < c1; i++) p[i] |= 0xFF000000;
            ok = 1;
        }
    UNLOCK();
    return ok;
}

G(jint, imageGetRGBPixels)(ARGS, jint img, jint x, jint y, jint w, jint h, jintArray buf, jint off, jint scan)
{
    int c0, c1, at, n = 0;
    if (!buf) return 0;
    LOCK();
    Fb *f = imgFb(img);
    for (int r = 0; f && r < h; r++)
        if (rowCut(env, f, buf, x, y, w, r, off, scan, &c0, &c1, &at)) {
            (*env)->SetIntArrayRegion(env, buf, at, c1 - c0, (jint *) f->px + (size_t) (y + r) * f->w + c0);
            n += c1 - c0;
        }
    UNLOCK();
    return n;
}

G(jobject, imageGetInfo)(ARGS, jint img)
{
    static jclass c;
    LOCK();
    Img *i = get(img, K_IMG);
    Fb *f = i ? get(i->fb, K_FB) : NULL;
    int fb = f ? i->fb : 0, w = f ? f->w : 0, h = f ? f->h : 0;
    UNLOCK();
    return f ? make(env, &c, JNI_PKG "ImageInfo", "(III)V", fb, w, h) : NULL;
}

G(void, imageFree)(ARGS, jint img)
{
    LOCK();
    if (get(img, K_IMG)) drop(img);
    UNLOCK();
}

/* ---------------------------------------------------------------- events */

static struct {
    int stop, done, fd, fifo, len, qh, qn, q[4][4];
    char buf[4096];
} ev = { .fd = -1 };

G(jboolean, eventStart)(ARGS, jint a)
{
    LOCK();
    int ok = get(a, K_APP) != NULL;
    if (ok) ev.stop = 0;
    UNLOCK();
    return ok;
}

G(void, eventStop)(ARGS, jint a)
{
    LOCK();
    ev.stop = 1;
    pthread_cond_broadcast(&CV);
    UNLOCK();
}

/* Next line of the script: 1 = a line, 0 = nothing yet, -1 = no more input. Event thread only. */
static int readLine(char *out)
{
    struct stat st;
    if (ev.fd < 0) {
        if (!evPath || (ev.fd = open(evPath, O_RDONLY)) < 0) {
            if (evPath) fprintf(stderr, "pbpui: cannot open PBPUI_EVENTS %s\n", evPath);
            return -1;
        }
        ev.fifo = fstat(ev.fd, &st) == 0 && S_ISFIFO(st.st_mode);
    }
    for (;;) {
        char *nl = memchr(ev.buf, '\n', ev.len);
        struct pollfd p = { ev.fd, POLLIN, 0 };
        int n;
        if (nl || ev.len == sizeof ev.buf - 1) {
            int k = nl ? nl - ev.buf : ev.len;
            memcpy(out, ev.buf, k); out[k] = 0;
            ev.len -= k + !!nl;
            memmove(ev.buf, ev.buf + k + !!nl, ev.len);
            return 1;
        }
        if ((n = poll(&p, 1, 100)) == 0) return 0;
        n = n < 0 ? -1 : read(ev.fd, ev.buf + ev.len, sizeof ev.buf - 1 - ev.len);
        if (n < 0 && errno == EINTR) continue;
        if (n > 0) { ev.len += n; continue; }
        if (ev.len) { memcpy(out, ev.buf, ev.len); out[ev.len] = 0; ev.len = 0; return 1; }
        close(ev.fd); ev.fd = -1;
        return ev.fifo ? 0 : -1;   /* a FIFO is opened again for the next writer */
    }
}

static struct timespec after(long ms)
{
    struct timespec t;
    clock_gettime(CLOCK_REALTIME, &t);
    t.tv_sec += ms / 1000; t.tv_nsec += ms % 1000 * 1000000L;
    if (t.tv_nsec >= 1000000000L) { t.tv_sec++; t.tv_nsec -= 1000000000L; }
    return t;
}

static int num(const char *s)
{
    if (!s) return 0;
    if (s[0] && !s[1] && (s[0] < '0' || s[0] > '9')) return (unsigned char) s[0];
    return (int) strtol(s, NULL, s[0] == '0' && (s[1] == 'x' || s[1] == 'X') ? 16 : 10);
}

static void push(int type, int a, int b, int c)
{
    int *e = ev.q[(ev.qh + ev.qn++) % 4];
    e[0] = type; e[1] = a; e[2] = b; e[3] = c;
}

/* Runs one script line (L not held). */
static void doLine(JNIEnv *env, char *s)
{
    char *t[6] = { 0 }, *sp;
    int n = 0;
    if ((sp = strchr(s, '#'))) *sp = 0;
    for (char *w = strtok_r(s, " \t\r", &sp); w && n < 6; w = strtok_r(NULL, " \t\r", &sp)) t[n++] = w;
    if (!n) return;
    if (!strcmp(t[0], "sleep")) {
        struct timespec until = after(num(t[1]));
        LOCK();
        while (!ev.stop && pthread_cond_timedwait(&CV, &L, &until) != ETIMEDOUT) {}
        UNLOCK();
    } else if (!strcmp(t[0], "key") && t[1]) {
        int code = num(t[1]), ch = t[2] ? num(t[2]) : 0xFFFF;
        LOCK();
        push(401, code, ch, 0);
        if (t[2]) push(400, 0, ch, 0);
        push(402, code, ch, 0);
        UNLOCK();
    } else if (!strcmp(t[0], "raw") && t[1]) {
        LOCK();
        push(num(t[1]), num(t[2]), num(t[3]), num(t[4]));
        UNLOCK();
    } else if (!strcmp(t[0], "snap") && t[1]) {
        if (!pres) present();
        pthread_mutex_lock(&DL);
        if (pres) writePpm(t[1], pres, presW, presH);
        pthread_mutex_unlock(&DL);
    } else if (!strcmp(t[0], "exit")) {
        jclass c = (*env)->FindClass(env, "java/lang/System");
        jmethodID m = c ? (*env)->GetStaticMethodID(env, c, "exit", "(I)V") : NULL;
        if (m) (*env)->CallStaticVoidMethod(env, c, m, num(t[1]));
        (*env)->ExceptionClear(env);
    } else {
        fprintf(stderr, "pbpui: unknown PBPUI_EVENTS line: %s\n", t[0]);
    }
}

G(jobject, eventGet)(ARGS, jint a)
{
    static jclass ce, ck, cp;
    char line[sizeof ev.buf];
    for (;;) {
        LOCK();
        if (!get(a, K_APP) || ev.stop) { UNLOCK(); return NULL; }
        if (ev.qn) {
            int e[4];
            memcpy(e, ev.q[ev.qh], sizeof e);
            ev.qh = (ev.qh + 1) % 4; ev.qn--;
            UNLOCK();
            int key = e[0] >= 400 && e[0] <= 402;
            jobject p = key ? make(env, &ck, JNI_PKG "GimletKeyEventParam", "(III)V", e[1], e[2], e[3])
                            : make(env, &cp, JNI_PKG "GimletPointEventParam", "(III)V", e[1], e[2], e[3]);
            jobject o = p ? make(env, &ce, JNI_PKG "GimletEvent", "(IL" JNI_PKG "GimletEventParam;)V", e[0], p) : NULL;
            if (o) return o;
            continue;
        }
        if (ev.done) { pthread_cond_wait(&CV, &L); UNLOCK(); continue; }
        UNLOCK();
        int r = readLine(line);
        if (r > 0) doLine(env, line);
        if (r < 0) { LOCK(); ev.done = 1; UNLOCK(); }
    }
}

/* ---------------------------------------------------------------- MHPJNI */

M(void, setEnableRegularVSync)(ARGS, jint a, jboolean on)
{
    LOCK();
    int ok = get(a, K_APP) != NULL;
    if (ok && on) pthread_cond_broadcast(&CV);
    UNLOCK();
    if (ok && on) present();
}

M(jintArray, getKeyCodeForOverallRepository)(ARGS, jint a)
{
    return NULL;
}

M(jcharArray, getKeyCharForOverallRepository)(ARGS, jint a)
{
    return NULL;
}

M(jintArray, getSupportedCharacterRanges)(ARGS, jint a, jint h)
{
    return appOk(a) ? (*env)->NewIntArray(env, 0) : NULL;
}

M(jboolean, isCharAvailable)(ARGS, jint a, jint font, jchar c)
{
    LOCK();
    int ok = get(a, K_APP) && get(font, K_FONT) && c >= 32 && c < 127;
    UNLOCK();
    return ok;
}

M(jboolean, waitFAASignal)(ARGS, jint a)
{
    struct timespec until = after(16);
    LOCK();
    if (get(a, K_APP) && !ev.stop) pthread_cond_timedwait(&CV, &L, &until);
    int ok = get(a, K_APP) && !ev.stop;
    UNLOCK();
    return ok;
}

/* Remembered font-index keys and direct-font URLs with the n bytes b parsed for them: add (on = 1),
 * forget (on = 0), look up (on < 0), where a font name jn is known only if it occurs in the bytes. */
static int keyOp(JNIEnv *env, jstring js, int on, const void *b, size_t n, jstring jn)
{
    const char *s = js ? (*env)->GetStringUTFChars(env, js, NULL) : NULL, *nm;
    Key **k, *d;
    int found = 0;
    if (!s) return 0;
    nm = jn ? (*env)->GetStringUTFChars(env, jn, NULL) : NULL;
    LOCK();
    for (k = &keys; *k && strcmp((*k)->s, s); k = &(*k)->next) {}
    found = *k != NULL;
    if (on < 0 && found && nm) {
        size_t m = strlen(nm), i;
        for (i = 0, found = 0; !found && i + m <= (*k)->n; i++) found = !memcmp((*k)->d + i, nm, m);
    }
    if (on == 1 && !found && (d = calloc(1, sizeof(Key))) && (d->s = strdup(s)) && (d->d = malloc(n + 1))) {
        memcpy(d->d, b, n); d->n = n; d->next = keys; keys = d;
    }
    if (on == 0 && found) { d = *k; *k = d->next; free(d->s); free(d->d); free(d); }
    UNLOCK();
    (*env)->ReleaseStringUTFChars(env, js, s);
    if (nm) (*env)->ReleaseStringUTFChars(env, jn, nm);
    return found;
}

M(jboolean, parseFontIndexFile)(ARGS, jint a, jstring key, jbyteArray idx, jstring root)
{
    jsize n;
    jbyte *b;
    if (!appOk(a) || !key || !idx || (n = (*env)->GetArrayLength(env, idx)) == 0
        || !(b = (*env)->GetByteArrayElements(env, idx, NULL))) return JNI_FALSE;
    keyOp(env, key, 1, b, n, NULL);
    (*env)->ReleaseByteArrayElements(env, idx, b, JNI_ABORT);
    return JNI_TRUE;
}

M(void, finalizeFontIndexFile)(ARGS, jint a, jstring key, jbyteArray idx, jstring root)
{
    if (appOk(a)) keyOp(env, key, 0, NULL, 0, NULL);
}

M(jboolean, isAvailableDynamicFont)(ARGS, jint a, jstring key, jstring name, jint style)
{
    return appOk(a) && keyOp(env, key, -1, NULL, 0, name);
}

/* Direct font: 1 start -> context, 2 push n bytes, 3 parse (needs data, remembers url and data), 4 abort. */
M(jint, parseFontDirect)(ARGS, jint a, jstring url, jbyteArray data, jint n, jint mode, jint ctx)
{
    int r = 0;
    unsigned char *b = NULL;
    size_t len = 0;
    if (!appOk(a)) return 0;
    LOCK();
    Ctx *c = get(ctx, K_CTX);
    if (mode == 1) {
        r = add(calloc(1, sizeof(Ctx)), K_CTX);
    } else if (mode == 2 && c && data && n >= 0 && n <= (*env)->GetArrayLength(env, data)
               && (b = realloc(c->buf, c->n + n + 1))) {
        (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) b + c->n);
        c->buf = b; c->n += n; r = 1;
    } else if (mode == 3 && c) {
        r = c->n > 0;
        b = c->buf; c->buf = NULL; len = c->n;
        drop(ctx);
    } else if (mode == 4 && c) {
        drop(ctx);
        r = 1;
    }
    UNLOCK();
    if (mode == 3 && r) keyOp(env, url, 1, b, len, NULL);
    if (mode == 3) free(b);
    return r;
}

M(void, finalizeFontDirect)(ARGS, jint a, jstring url)
{
    if (appOk(a)) keyOp(env, url, 0, NULL, 0, NULL);
}
