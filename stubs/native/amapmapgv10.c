/*
 * Stand-in for the GL map engine library "amapmapgv10" (natives of GLMapEngine and GLMapState).
 * It draws nothing and has no map data: it keeps one map state per handle (centre in level-20
 * pixels, zoom, camera and rotate degrees, view size) and projects flatly with it, so that the
 * map view's projection, gestures and overlays run. Screen y given out is counted from the bottom
 * (GL), screen y taken in from the top, as the Java callers use them.
 */
#include <jni.h>
#include <math.h>

#define MAX_STATES 64
#define MAX_ENGINES 8

typedef struct {
	int used, cx, cy, cam, rot, w, h;
	float zoom, scale;
} State;

typedef struct {
	int used, state, overlays, touchX, touchY;
	unsigned char hidden[256];
} Engine;

static State states[MAX_STATES];
static Engine engines[MAX_ENGINES];

static int newState(void) {
	int i;
	for (i = 0; i < MAX_STATES; i++) {
		if (!states[i].used) {
			State s = { 1, 221010326, 101713397, 0, 0, 0, 0, 15.0f, 1.0f };
			states[i] = s;
			return i + 1;
		}
	}
	return 0;
}

static State *st(jint h) {
	static State none;
	return (h > 0 && h <= MAX_STATES) ? &states[h - 1] : &none;
}

static Engine *eng(jint h) {
	static Engine none;
	return (h > 0 && h <= MAX_ENGINES) ? &engines[h - 1] : &none;
}

static State *est(jint h) {
	return st(eng(h)->state);
}

/* level-20 pixels per screen pixel */
static double unit(State *s) {
	return pow(2.0, 20.0 - s->zoom);
}

static void setInts(JNIEnv *e, jobject o, jint x, jint y) {
	jclass c = (*e)->GetObjectClass(e, o);
	(*e)->SetIntField(e, o, (*e)->GetFieldID(e, c, "x", "I"), x);
	(*e)->SetIntField(e, o, (*e)->GetFieldID(e, c, "y", "I"), y);
}

static void setFloats(JNIEnv *e, jobject o, float x, float y) {
	jclass c = (*e)->GetObjectClass(e, o);
	(*e)->SetFloatField(e, o, (*e)->GetFieldID(e, c, "x", "F"), x);
	(*e)->SetFloatField(e, o, (*e)->GetFieldID(e, c, "y", "F"), y);
}

static float clampZoom(float z) {
	return z < 4 ? 4 : (z > 20 ? 20 : z);
}

/* ---- GLMapEngine ---- */
#define E(ret, name) JNIEXPORT ret JNICALL Java_com_sydedex_minimap_map_gmap_GLMapEngine_##name
#define S(ret, name) JNIEXPORT ret JNICALL Java_com_sydedex_minimap_map_gmap_GLMapState_##name

E(jint, nativeCreate)(JNIEnv *e, jclass c, jstring dir, jstring tex) {
	int i;
	for (i = 0; i < MAX_ENGINES; i++) {
		if (!engines[i].used) {
			Engine n = { 1, newState(), 0, 0, 0, {0} };
			engines[i] = n;
			return i + 1;
		}
	}
	return 0;
}
E(jint, nativeGetMapStateInstance)(JNIEnv *e, jclass c, jint h) { return eng(h)->state; }
E(void, nativeDestroy)(JNIEnv *e, jclass c, jint h) {
	st(eng(h)->state)->used = 0;
	eng(h)->used = 0;
}
E(void, nativeSurfaceCreate)(JNIEnv *e, jclass c, jint h) {}
E(void, nativeSurfaceChange)(JNIEnv *e, jclass c, jint h, jint w, jint hh) {
	est(h)->w = w;
	est(h)->h = hh;
}
E(void, nativeDrawFrame)(JNIEnv *e, jclass c, jint h) {}
E(void, nativeSetMapZoomer)(JNIEnv *e, jclass c, jint h, jfloat z) { est(h)->zoom = clampZoom(z); }
E(jfloat, nativeGetMapZoomer)(JNIEnv *e, jclass c, jint h) { return est(h)->zoom; }
E(void, nativeSetDstLevel)(JNIEnv *e, jclass c, jint h, jfloat z) { est(h)->zoom = clampZoom(z); }
E(void, nativeSetMapCenter)(JNIEnv *e, jclass c, jint h, jint x, jint y) {
	est(h)->cx = x;
	est(h)->cy = y;
}
E(void, nativeSetDstCenter)(JNIEnv *e, jclass c, jint h, jint x, jint y) {
	est(h)->cx = x;
	est(h)->cy = y;
}
E(void, nativeGetMapCenter)(JNIEnv *e, jclass c, jint h, jobject p) { setInts(e, p, est(h)->cx, est(h)->cy); }
E(void, nativeSetCameraDegree)(JNIEnv *e, jclass c, jint h, jint d) { est(h)->cam = d; }
E(jint, nativeGetCameraDegree)(JNIEnv *e, jclass c, jint h) { return est(h)->cam; }
E(void, nativeSetDstFlyoverDegree)(JNIEnv *e, jclass c, jint h, jint d) { est(h)->cam = d; }
E(void, nativeSetCameraRotateDegree)(JNIEnv *e, jclass c, jint h, jint d) { est(h)->rot = d; }
E(jint, nativeGetCameraRotateDegree)(JNIEnv *e, jclass c, jint h) { return est(h)->rot; }
E(void, nativeSetDstRotateDegree)(JNIEnv *e, jclass c, jint h, jint d) { est(h)->rot = d; }

/* no grids, no label textures, no labels: the counts at the head of the buffers are zero */
E(void, nativeGetScreenGrids)(JNIEnv *e, jclass c, jint h, jbyteArray b, jint type) {
	jbyte z = 0;
	(*e)->SetByteArrayRegion(e, b, 0, 1, &z);
}
E(void, nativeGetRequiredChars)(JNIEnv *e, jclass c, jint h, jbyteArray b) {
	jbyte z[4] = {0};
	(*e)->SetByteArrayRegion(e, b, 0, 4, z);
}
E(void, nativeFillLabelBuffer)(JNIEnv *e, jclass c, jint h, jbyteArray b) {
	jbyte z[2] = {0};
	(*e)->SetByteArrayRegion(e, b, 0, 2, z);
}

E(void, nativeCopyToMapState)(JNIEnv *e, jclass c, jint h, jobject o) {
	State *s = est(h);
	jclass k = (*e)->GetObjectClass(e, o);
	(*e)->SetIntField(e, o, (*e)->GetFieldID(e, k, "centerX", "I"), s->cx);
	(*e)->SetIntField(e, o, (*e)->GetFieldID(e, k, "centerY", "I"), s->cy);
	(*e)->SetIntField(e, o, (*e)->GetFieldID(e, k, "cameraDegree", "I"), s->cam);
	(*e)->SetIntField(e, o, (*e)->GetFieldID(e, k, "cameraRouteDegree", "I"), s->rot);
	(*e)->SetIntField(e, o, (*e)->GetFieldID(e, k, "width", "I"), s->w);
	(*e)->SetIntField(e, o, (*e)->GetFieldID(e, k, "heigth", "I"), s->h);
	(*e)->SetFloatField(e, o, (*e)->GetFieldID(e, k, "zoomer", "F"), s->zoom);
	(*e)->SetFloatField(e, o, (*e)->GetFieldID(e, k, "zoomScale", "F"), s->scale);
}

/* touch: 1 down, 2 move (drags the map), 4 up */
E(void, nativeSetTouch)(JNIEnv *e, jclass c, jint h, jint x, jint y, jint action) {
	Engine *n = eng(h);
	State *s = st(n->state);
	if (action == 2) {
		s->cx -= (int) ((x - n->touchX) * unit(s));
		s->cy -= (int) ((y - n->touchY) * unit(s));
	}
	n->touchX = x;
	n->touchY = y;
}
E(jboolean, nativeOnSingleTap)(JNIEnv *e, jclass c, jint h, jint x, jint y) { return JNI_FALSE; }

E(jint, nativeAddOverlay)(JNIEnv *e, jclass c, jint h, jint id, jint priority, jint attrs) {
	Engine *n = eng(h);
	n->overlays++;
	n->hidden[n->overlays & 255] = 0;
	return n->overlays;
}
E(jboolean, nativeIsOverlayVisible)(JNIEnv *e, jclass c, jint h, jint id) {
	return eng(h)->hidden[id & 255] ? JNI_FALSE : JNI_TRUE;
}
E(void, nativeSetOverlayVisible)(JNIEnv *e, jclass c, jint h, jint id, jboolean v) {
	eng(h)->hidden[id & 255] = v ? 0 : 1;
}
E(jfloat, nativeSetParmater)(JNIEnv *e, jclass c, jint h, jint p, jint v, jint a, jint l, jint m) { return 0; }
E(jint, nativeTranslatePointLocal)(JNIEnv *e, jclass c, jint x, jint y, jobject out) {
	setInts(e, out, x, y);
	return 0;
}

/* drawing and overlay content: nothing is drawn, so these keep nothing */
E(void, nativePutStringBitmap)(JNIEnv *e, jclass c, jint h, jstring t, jbyteArray b, jint w, jint hh, jint n) {}
E(void, nativePutGridData)(JNIEnv *e, jclass c, jint h, jbyteArray b, jint n, jint x, jint y, jint z, jint t) {}
E(void, nativeAddGpsOverlayItem)(JNIEnv *e, jclass c, jint h, jint id, jint m, jint x, jint y, jint a, jint acc, jint u, jint b) {}
E(void, nativeSetNaviCar)(JNIEnv *e, jclass c, jint h, jint x, jint y, jint f, jint a) {}
E(void, nativeSetNaviMode)(JNIEnv *e, jclass c, jint h, jint m, jint d) {}
E(void, nativeSetNaviTexture)(JNIEnv *e, jclass c, jint h, jint i, jint s, jint t, jint l) {}
E(void, nativeSetNaviOverlay)(JNIEnv *e, jclass c, jint h, jint z, jintArray p, jintArray o, jintArray hp, jint a, jint l, jint col) {}
E(void, nativeSetCharWidths)(JNIEnv *e, jclass c, jint h, jbyteArray w) {}
E(void, nativeSetStyleData)(JNIEnv *e, jclass c, jint h, jbyteArray d, jint n) {}
E(void, nativeSetEndPoint)(JNIEnv *e, jclass c, jint h, jint x, jint y, jint s) {}
E(void, nativeSetGpsOverlayAngle)(JNIEnv *e, jclass c, jint h, jint x, jint y, jint l) {}
E(void, nativeSetGpsOverlayCenterLocked)(JNIEnv *e, jclass c, jint h, jint id, jint l) {}
E(void, nativeClearOverlays)(JNIEnv *e, jclass c, jint h) {}
E(void, nativeClearOverlay)(JNIEnv *e, jclass c, jint h, jint id) {}
E(void, nativeRemoveOverlayItem)(JNIEnv *e, jclass c, jint h, jint o, jint id) {}
E(void, nativeAddPointOverlayItem)(JNIEnv *e, jclass c, jint h, jint id, jint x, jint y, jint a, jint i, jboolean f) {}
E(void, nativeAddLineOverlayItem)(JNIEnv *e, jclass c, jint h, jint id, jint w, jintArray p, jint x, jint y, jint a) {}
E(void, nativePutMarkerBitmap)(JNIEnv *e, jclass c, jint h, jint id, jbyteArray b, jint n, jint w, jint hh) {}
E(void, nativeFocusOverlayItem)(JNIEnv *e, jclass c, jint h, jint o, jint i) {}
E(void, nativeClearFocus)(JNIEnv *e, jclass c, jint h, jint o) {}

/* ---- GLMapState ---- */
S(jint, nativeCreate)(JNIEnv *e, jclass c) { return newState(); }
S(void, nativeDestroy)(JNIEnv *e, jclass c, jint h) {
	if (h > 0 && h <= MAX_STATES)
		states[h - 1].used = 0;
}
S(void, nativeRecal)(JNIEnv *e, jclass c, jint h, jint cx, jint cy, jint cam, jint rot, jint w, jint hh, jfloat z, jfloat sc) {
	State *s = st(h);
	s->cx = cx; s->cy = cy; s->cam = cam; s->rot = rot;
	s->w = w; s->h = hh; s->zoom = z; s->scale = sc;
}
S(void, nativeSetMapZoomScale)(JNIEnv *e, jclass c, jint h, jfloat sc) { st(h)->scale = sc; }

/* screen (y from the top) to level-20 pixels */
S(void, nativeScreenToP20Point)(JNIEnv *e, jclass c, jint h, jfloat x, jfloat y, jobject out) {
	State *s = st(h);
	setInts(e, out, s->cx + (int) ((x - s->w / 2.0) * unit(s)), s->cy + (int) ((y - s->h / 2.0) * unit(s)));
}
/* level-20 pixels to screen (y from the bottom) */
S(void, nativeP20ToScreenPoint)(JNIEnv *e, jclass c, jint h, jint x, jint y, jobject out) {
	State *s = st(h);
	setFloats(e, out, (float) (s->w / 2.0 + (x - s->cx) / unit(s)), (float) (s->h / 2.0 - (y - s->cy) / unit(s)));
}
/* the GL plane: screen pixels from the view centre, y up */
S(void, nativeScreenToMapGPoint)(JNIEnv *e, jclass c, jint h, jfloat x, jfloat y, jobject out) {
	State *s = st(h);
	setFloats(e, out, x - s->w / 2.0f, s->h / 2.0f - y);
}
S(void, nativeGToScreenPoint)(JNIEnv *e, jclass c, jint h, jfloat x, jfloat y, jobject out) {
	State *s = st(h);
	setFloats(e, out, x + s->w / 2.0f, y + s->h / 2.0f);
}
S(void, nativeP20ToGPoint)(JNIEnv *e, jclass c, jint h, jint x, jint y, jobject out) {
	State *s = st(h);
	setFloats(e, out, (float) ((x - s->cx) / unit(s)), (float) (-(y - s->cy) / unit(s)));
}
S(void, nativeGToP20Point)(JNIEnv *e, jclass c, jint h, jfloat x, jfloat y, jobject out) {
	State *s = st(h);
	setInts(e, out, s->cx + (int) (x * unit(s)), s->cy - (int) (y * unit(s)));
}
S(jfloat, nativeGetGLUnitWithWin)(JNIEnv *e, jclass c, jint h, jint w) { return (jfloat) w; }
S(jfloat, nativeGetGLUnitWithWinByY)(JNIEnv *e, jclass c, jint h, jint w, jint y) { return (jfloat) w; }
