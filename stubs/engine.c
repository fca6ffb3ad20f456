/* Stand-in for the game's native engine (libDG, libDGLIB), which is not in this source: it draws nothing,
   prints each call on stderr, and ends AndroidInit by calling the renderer's EndInit(), as the engine does. */
#include <jni.h>
#include <stdio.h>

static int frame = 0;

JNIEXPORT void JNICALL Java_com_welvitor_pumpkiller_MyRenderer_AndroidOnSurfaceChanged(JNIEnv *env, jobject renderer, jint width, jint height) {
    fprintf(stderr, "engine: surface %dx%d\n", width, height);
}

JNIEXPORT void JNICALL Java_com_welvitor_pumpkiller_MyRenderer_AndroidInit(JNIEnv *env, jobject renderer, jint width, jint height, jchar letter1, jchar letter2, jstring userName) {
    const char *name = (*env)->GetStringUTFChars(env, userName, NULL);
    fprintf(stderr, "engine: init %dx%d %c%c %s\n", width, height, letter1, letter2, name);
    (*env)->ReleaseStringUTFChars(env, userName, name);
    (*env)->CallVoidMethod(env, renderer, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, renderer), "EndInit", "()V"));
}

JNIEXPORT void JNICALL Java_com_welvitor_pumpkiller_MyRenderer_AndroidReLoadAllTextures(JNIEnv *env, jobject renderer) {
    fprintf(stderr, "engine: textures reloaded\n");
}

JNIEXPORT jint JNICALL Java_com_welvitor_pumpkiller_MyRenderer_AndroidLoop(JNIEnv *env, jobject renderer) {
    fprintf(stderr, "engine: frame %d\n", ++frame);
    return 0;
}
