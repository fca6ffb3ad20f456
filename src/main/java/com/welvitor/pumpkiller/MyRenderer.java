/*
 * Bridges an Android GLSurfaceView to a native game library, loaded when the class is first used.
 * On each surface change it hands the new size to native code, runs native init once, reloads all
 * textures and only then marks itself ready. onDrawFrame runs one native loop step per frame and
 * requests the next render, so frames keep coming even in RENDERMODE_WHEN_DIRTY. The remaining
 * public methods package requests as numbered Messages, with Bundle extras where needed, and post
 * them to ActivityPlay.mHandler.
 */
package com.welvitor.pumpkiller;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class MyRenderer implements GLSurfaceView.Renderer{

    /**
     * These start at 320x240, but onSurfaceChanged overwrites them before CheckInitAndTextures
     * passes them to AndroidInit.
     */
    public static int width = 320;
    public static int height = 240;

    Activity mActivity;

    private boolean bInitialized = false;
    public boolean bReadyToRender = false;

    /**
     * Zero makes the first frame's elapsed time huge, so that frame never sleeps.
     */
    static long startTime = 0;

    static {
        // Both libraries are loaded in this order before any native method below can be called.
        System.loadLibrary("DGLIB");
        System.loadLibrary("DG");
    };
    /**
     * Under JNI these declarations must match symbols exported for this package and class name, so
     * renaming either breaks the link.
     */
    public native void AndroidInit(int Width, int Height, char Letter1, char Letter2, String strUserName);
    public native int AndroidLoop();
    public native void AndroidReLoadAllTextures();
        public native void AndroidOnSurfaceChanged(int Width, int Height);

    MyRenderer(Activity activity) {
        mActivity = activity;
        bInitialized = false;
        bReadyToRender = false;
    }

    /**
     * AndroidInit runs at most once per instance, but textures are reloaded on every call.
     */
    public void CheckInitAndTextures(){
        if (!bInitialized) {
            // The two appended spaces make charAt(0) and charAt(1) valid for any country code. An
            // empty code gives two spaces, and "US" gives 'U' and 'S'.
            String country = mActivity.getResources().getConfiguration().locale.getCountry() + "  "; // spaces if no country

            AndroidInit(width, height, country.charAt(0), country.charAt(1), getUserName());
            bInitialized = true;
            // Resetting here means the first frame after init skips the frame-pacing sleep.
            startTime = 0;
        }
        AndroidReLoadAllTextures();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int Width, int Height){
        // The flag stays false until native resize, init and texture reload have all finished, so
        // the draw check below skips AndroidLoop until then.
        bReadyToRender = false;
        width = Width;
        height = Height;
        gl.glViewport(0, 0, Width, Height);
        // With render-when-dirty mode, the requestRender at the end of onDrawFrame is what
        // schedules each next frame.
        ActivityPlay.mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        AndroidOnSurfaceChanged(Width, Height);
        CheckInitAndTextures();
        bReadyToRender = true;
    }

    @Override
    public void onDrawFrame(GL10 gl){
        if ( ActivityPlay.bWaitOnCreate || gl == null ) //if android is still doing the startup (Handler call) i have to wait until that finishes before i call gles func
            return;
        // Both flags must be set, which happens only after onSurfaceChanged completes.
        if (!bInitialized || !bReadyToRender)
            return;
        long newTime = System.currentTimeMillis();
        // This paces frames to about 33 ms. If only 20 ms have passed, it sleeps (33 - 20) * 2 =
        // 26 ms.
        if ( newTime - startTime < 33 ) {
            try {
                Thread.sleep((33 - (newTime - startTime)) * 2);
            }
            catch(InterruptedException e){
            }
        }
        // newTime is taken before the sleep, so the next interval is measured from before the
        // sleep, not after it.
        startTime = newTime;

        AndroidLoop();
        ActivityPlay.mGLView.requestRender();
    }

    /**
     * Each of these posting methods shares one pattern: the what code and the Bundle keys must
     * match what ActivityPlay.mHandler reads.
     */
    public void StartURL(String URLToStart, float timeout){
        Message msg = ActivityPlay.mHandler.obtainMessage();
        msg.what = 6;// 6 means start URL
        Bundle data = new Bundle();
        data.putString("URLToStart", URLToStart);
        data.putFloat("timeout", timeout);
        msg.setData(data);
        ActivityPlay.mHandler.sendMessage(msg);
    }

    public void OpenURL(String URLToOpen){
        Message msg = ActivityPlay.mHandler.obtainMessage();
        msg.what = 5;// 5 means open URL
        Bundle data = new Bundle();
        data.putString("URLToOpen", URLToOpen);
        msg.setData(data);
        ActivityPlay.mHandler.sendMessage(msg);
    }

    /**
     * This finishes the activity passed to the constructor.
     */
    public void Exit(){
        mActivity.finish();
    }

    public String getUserName(){

        // The fixed string returned here is what AndroidInit receives as the user name.
        return "UserName";
    }

    public void PlayMusic(String musicstr){
        Message msg = ActivityPlay.mHandler.obtainMessage();
        msg.what = 1;// 1 means play music
        Bundle data = new Bundle();
        data.putString("music", musicstr);
        msg.setData(data);
        ActivityPlay.mHandler.sendMessage(msg);
    }

    public void SetMusicVolume(float vol){
        Message msg = ActivityPlay.mHandler.obtainMessage();
        msg.what = 13;// 13 means set music volume
        Bundle data = new Bundle();
        data.putFloat("vol", vol);
        msg.setData(data);
        ActivityPlay.mHandler.sendMessage(msg);
    }

    public void StopMusic(){
        Message msg = ActivityPlay.mHandler.obtainMessage();
        msg.what = 14;// 14 means stop music
        ActivityPlay.mHandler.sendMessage(msg);
    }

    public void PlayVideo(String videostr){
        Message msg = ActivityPlay.mHandler.obtainMessage();
        msg.what = 11;// 11 means play video
        Bundle data = new Bundle();
        data.putString("video", videostr);
        msg.setData(data);
        ActivityPlay.mHandler.sendMessage(msg);
    }

    public void StopVideo(){
        Message msg = ActivityPlay.mHandler.obtainMessage();
        msg.what = 12;// 12 means stop video
        ActivityPlay.mHandler.sendMessage(msg);
    }

    public void ShowDialog(String title, String message){
        Message msg = ActivityPlay.mHandler.obtainMessage();
        msg.what = 2;// 2 means show dialog
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("message", message);
        msg.setData(data);
        ActivityPlay.mHandler.sendMessage(msg);
    }

    public void EndInit(){
        Message msg = ActivityPlay.mHandler.obtainMessage();
        msg.what = 18;// 18 means init finished
        ActivityPlay.mHandler.sendMessage(msg);
    }

    public void InitInterAD(){
        Message msg = ActivityPlay.mHandler.obtainMessage();
        msg.what = 9;// 9 means init interAD
        ActivityPlay.mHandler.sendMessage(msg);
    }

    public void FreeInterAD(){
        Message msg = ActivityPlay.mHandler.obtainMessage();
        msg.what = 10;// 10 means free interAD
        ActivityPlay.mHandler.sendMessage(msg);
    }

    public void DeleteFile(String strFileName){
        Message msg = ActivityPlay.mHandler.obtainMessage();
        msg.what = 4;// 4 means delete data file
        Bundle data = new Bundle();
        data.putString("filename", strFileName);
        msg.setData(data);
        ActivityPlay.mHandler.sendMessage(msg);
    }

    /**
     * bBottom is sent as an int, not a boolean.
     */
    public void InitAD(int bBottom){
        Message msg = ActivityPlay.mHandler.obtainMessage();
        msg.what = 7;// 7 means start ad initialization
        Bundle data = new Bundle();
        data.putInt("bBottom", bBottom);
        msg.setData(data);
        ActivityPlay.mHandler.sendMessage(msg);
    }

    public void FreeAD(){
        Message msg = ActivityPlay.mHandler.obtainMessage();
        msg.what = 8;// 8 means start ad freeing
        ActivityPlay.mHandler.sendMessage(msg);
    }

    public void InAppPurchaseRequestPayment(String inAppID){
        Message msg = ActivityPlay.mHandler.obtainMessage();
        msg.what = 17;// 17 means request payment
        Bundle data = new Bundle();
        data.putString("inApp_ID", inAppID);
        msg.setData(data);
        ActivityPlay.mHandler.sendMessage(msg);
    }

    /**
     * The product ID and the bInAppInfo value go together in one message, under the keys
     * "inApp_ID" and "bInAppInfo".
     */
    public void InAppPurchaseRequestProductData(String inAppID, int bInAppInfo){
        Message msg = ActivityPlay.mHandler.obtainMessage();
        msg.what = 16;// 16 means request productData
        Bundle data = new Bundle();
        data.putString("inApp_ID", inAppID);
        data.putInt("bInAppInfo", bInAppInfo);
        msg.setData(data);
        ActivityPlay.mHandler.sendMessage(msg);
    }
}
