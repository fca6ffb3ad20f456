/*
 * Robolectric tests that launch ActivityPlay through the package's launch intent, call
 * MyRenderer's request methods, then idle the main looper so the queued messages are handled
 * before checking the activity's fields and shadows. Each test starts with a fresh activity from
 * launch. Network, media and ads are checked against a local HTTP server, ShadowMediaPlayer and
 * the plain ad views.
 */
package com.welvitor.pumpkiller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ActivityPlayTest {

    ActivityPlay activity;
    MyRenderer renderer;

    @Before
    public void launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.welvitor.pumpkiller");
        // Proves the launcher entry in the manifest points at ActivityPlay.
        assertEquals(ActivityPlay.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the static handler and GL view exist before any
        // test body.
        activity = Robolectric.buildActivity(ActivityPlay.class, intent).setup().get();
        renderer = activity.mRenderer;
    }

    static void idle() {
        // Runs every message queued on the main looper; until then posted requests have no effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertDialog(String title, String message) {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Title and message are compared as one string so a failure shows both.
        assertEquals(title + ": " + message, dialog.getTitle() + ": " + dialog.getMessage());
    }

    @Test
    public void start() {
        // Every GL10 call on this proxy returns null and does nothing, so the renderer runs
        // without a real OpenGL context.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> null);
        renderer.onSurfaceChanged(gl, 800, 480);
        renderer.onDrawFrame(gl);
        assertEquals(0, MyRenderer.startTime); // no frame before EndInit
        // Handles the queued init-finished message (18), which clears bWaitOnCreate.
        idle();
        assertFalse(ActivityPlay.bWaitOnCreate);
        renderer.onDrawFrame(gl);
        assertNotEquals(0, MyRenderer.startTime);
        // A locale with a language but no country; the test passes if a new renderer's
        // onSurfaceChanged does not throw with it.
        activity.getResources().getConfiguration().setLocale(Locale.ENGLISH); // no country
        new MyRenderer(activity).onSurfaceChanged(gl, 800, 480);
    }

    @Test
    public void openURL() {
        renderer.OpenURL("https://example.org/more");
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://example.org/more", started.getAction() + " " + started.getDataString());
    }

    @Test
    public void startURL() throws Exception {
        var requests = new LinkedBlockingQueue<String>();
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records the path but never answers, so the client thread waits out its 5 s read timeout
        // and its IOException is ignored.
        server.createContext("/", exchange -> requests.add(exchange.getRequestURI().toString()));
        server.start();
        renderer.StartURL("http://127.0.0.1:" + server.getAddress().getPort() + "/score?points=7", 5);
        idle();
        // Waits up to 10 s because the request comes from a background thread; poll gives null on
        // timeout, failing the check.
        assertEquals("/score?points=7", requests.poll(10, TimeUnit.SECONDS));
        server.stop(0);
    }

    @Test
    public void music() {
        // ShadowMediaPlayer needs media info for a source before prepare succeeds: 1000 ms long,
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("song.ogg"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        renderer.PlayMusic("song.ogg");
        idle();
        // Kept so the check below can prove the second PlayMusic released this player.
        var first = activity.mMusic;
        renderer.PlayMusic("song.ogg");
        renderer.SetMusicVolume(0.5f);
        idle();
        var music = activity.mMusic;
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(music.isPlaying() && music.isLooping());
        assertEquals(0.5f, shadowOf(music).getLeftVolume(), 0);
        renderer.StopMusic();
        idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    @Test
    public void video() {
        renderer.PlayVideo("intro.mp4");
        idle();
        var video = activity.mVideo;
        assertEquals("intro.mp4", shadowOf(video).getVideoPath());
        renderer.StopVideo();
        idle();
        // Stopping removes the video view from the layout.
        assertNull(video.getParent());
    }

    @Test
    public void dialog() {
        renderer.ShowDialog("Level 2", "Well done");
        idle();
        assertDialog("Level 2", "Well done");
    }

    @Test
    public void deleteFile() throws Exception {
        // Creates an empty private file (mode 0) for DeleteFile to remove.
        activity.openFileOutput("save.dat", 0).close();
        renderer.DeleteFile("save.dat");
        idle();
        assertFalse(activity.getFileStreamPath("save.dat").exists());
    }

    @Test
    public void exit() {
        renderer.Exit();
        // Checked without idle, so Exit does not wait on the message queue.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ads() {
        // A nonzero argument puts the banner at the bottom.
        renderer.InitAD(1);
        renderer.InitInterAD();
        idle();
        var banner = activity.mAD;
        var inter = activity.mInterAD;
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertSame(activity.mLayout, inter.getParent());
        renderer.FreeAD();
        renderer.FreeInterAD();
        // All three messages run in order on one idle: both old views are removed and a new banner
        // is placed at the top.
        renderer.InitAD(0);
        idle();
        assertNull(banner.getParent());
        assertNull(inter.getParent());
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) activity.mAD.getLayoutParams()).gravity);
    }

    @Test
    public void inAppPurchase() {
        renderer.InAppPurchaseRequestProductData("coins", 0);
        idle();
        // With bInAppInfo 0 no dialog appears, even though no product data comes back.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        renderer.InAppPurchaseRequestProductData("coins", 1);
        idle();
        assertDialog("coins", "Not available");
        renderer.InAppPurchaseRequestPayment("gems");
        idle();
        // RequestPayment returns false while Billing.bPaid keeps its default, so the failure
        // dialog shows.
        assertDialog("gems", "Payment not made");
    }
}
