/*
 * Hosts the game's GL surface in a frame layout and carries out, on the main thread, the requests
 * that arrive as numbered messages on the static handler: music, dialogs, file deletion, URLs, ad
 * views, video and billing prompts. onCreate fills the static fields that other classes reach, and
 * onPause and onResume pass the lifecycle on to the GL view. bWaitOnCreate is set in onCreate and
 * cleared only by message 18, which also asks for a frame. Each media field keeps only the newest
 * object, so a second play or init replaces the reference.
 */
package com.welvitor.pumpkiller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class ActivityPlay extends Activity implements Handler.Callback {

    static GLSurfaceView mGLView;
    static Handler mHandler;
    /**
     * True from onCreate until message 18 is handled; nothing else in this class clears it.
     */
    static boolean bWaitOnCreate;

    MyRenderer mRenderer;
    FrameLayout mLayout;
    MediaPlayer mMusic;
    VideoView mVideo;
    View mAD;
    View mInterAD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bWaitOnCreate = true;
        // Bound to the main looper with this activity as callback, so messages posted from any
        // thread run handleMessage on the UI thread, where views may be touched.
        mHandler = new Handler(Looper.getMainLooper(), this);
        mRenderer = new MyRenderer(this);
        mGLView = new GLSurfaceView(this);
        mGLView.setRenderer(mRenderer);
        mLayout = new FrameLayout(this);
        mLayout.addView(mGLView);
        setContentView(mLayout);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // getData gives an empty Bundle when none was set, so a missing key reads as null for
        // strings and 0 for numbers.
        Bundle data = msg.getData();
        switch (msg.what) {
        case 1:// 1 means play music
            // Releases any earlier player first, so only one track plays at a time.
            StopMusic();
            mMusic = new MediaPlayer();
            try {
                mMusic.setDataSource(data.getString("music"));
                // prepare is synchronous and must finish before start; an IOException skips the
                // rest, leaving mMusic holding the unprepared player until the next StopMusic
                // releases it.
                mMusic.prepare();
                mMusic.setLooping(true);
                mMusic.start();
            } catch (IOException e) {
            }
            break;
        case 2:// 2 means show dialog
            ShowDialog(data.getString("title"), data.getString("message"));
            break;
        case 4:// 4 means delete data file
            deleteFile(data.getString("filename"));
            break;
        case 5:// 5 means open URL
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getString("URLToOpen"))));
            break;
        case 6:// 6 means start URL
            String url = data.getString("URLToStart");
            // Seconds to milliseconds, truncated: 5 gives 5000 and 0.0005 gives 0, which
            // URLConnection treats as no timeout.
            int timeout = (int) (data.getFloat("timeout") * 1000);
            // Network calls are not allowed on the main thread, so the request runs on its own
            // thread; the body is never read and errors are ignored.
            new Thread(() -> {
                try {
                    URLConnection connection = new URL(url).openConnection();
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    connection.getInputStream().close();
                } catch (IOException e) {
                }
            }).start();
            break;
        case 7:// 7 means start ad initialization
            mAD = new AdView(this);
            // 50 density-independent pixels in real pixels: at density 2.0 the banner is 100 px
            // tall.
            int height = (int) (50 * getResources().getDisplayMetrics().density);
            int gravity = data.getInt("bBottom") != 0 ? Gravity.BOTTOM : Gravity.TOP;
            mLayout.addView(mAD, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, gravity));
            break;
        case 8:// 8 means start ad freeing
            // Removes only the view mAD holds at this moment.
            mLayout.removeView(mAD);
            break;
        case 9:// 9 means init interAD
            mInterAD = new AdView(this);
            // No layout params, so FrameLayout's defaults fill the whole layout over the GL view.
            mLayout.addView(mInterAD);
            break;
        case 10:// 10 means free interAD
            mLayout.removeView(mInterAD);
            break;
        case 11:// 11 means play video
            mVideo = new VideoView(this);
            // Added last, so it draws over the GL view and any ads.
            mLayout.addView(mVideo);
            mVideo.setVideoPath(data.getString("video"));
            mVideo.start();
            break;
        case 12:// 12 means stop video
            if (mVideo != null)
                mVideo.stopPlayback();
            mLayout.removeView(mVideo);
            break;
        case 13:// 13 means set music volume
            if (mMusic != null)
                mMusic.setVolume(data.getFloat("vol"), data.getFloat("vol"));
            break;
        case 14:// 14 means stop music
            StopMusic();
            break;
        case 16:// 16 means request productData
            String info = Billing.RequestProductData(data.getString("inApp_ID"));
            // The product text is shown only when bInAppInfo is nonzero; a null reply becomes "Not
            // available".
            if (data.getInt("bInAppInfo") != 0)
                ShowDialog(data.getString("inApp_ID"), info != null ? info : "Not available");
            break;
        case 17:// 17 means request payment
            if (!Billing.RequestPayment(data.getString("inApp_ID")))
                ShowDialog(data.getString("inApp_ID"), "Payment not made");
            break;
        case 18:// 18 means init finished
            bWaitOnCreate = false;
            mGLView.requestRender();
            break;
        }
        // True even for codes with no case (3, 15), so the Handler never falls back to its own
        // handleMessage.
        return true;
    }

    void ShowDialog(String title, String message) {
        // The OK button has no listener and only dismisses the dialog.
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    void StopMusic() {
        if (mMusic != null)
            mMusic.release();
        // Cleared after release so case 13 skips it and a repeated stop does nothing.
        mMusic = null;
    }
}
