/*
 * Checks what MainActivity builds on start and what it does around the Cordova page: the view
 * stack, the launch page, the registered plugins, audio focus, key remapping, the back key and the
 * teardown of the video view. start() builds a fresh activity before each test. It reaches the web
 * view through the activity's private appView field by reflection, so renaming that field breaks
 * every test.
 */
package de.lorvavan.videoload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelberix.cordova.plugins.channels.ChannelsPlugin;
import com.pelberix.cordova.plugins.deeplink.DeeplinkPlugin;
import com.pelberix.cordova.plugins.keepscreenon.MassiveKeepScreenOnPlugin;
import com.veldedex.mdk.video.exoplayer.VideoPlugin;
import com.veldedex.mdk.video.exoplayer.VideoView;
import com.veldedex.mdk.video.exoplayer.drm.DrmVideoView;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The start, and what the activity does around the page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The web view's Android view, taken from appView in start(). Its parent is the group that
     * holds the video view.
     */
    private View webView;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
        webView = appView.getView();
    }

    @Test
    public void startPutsVideoViewUnderTransparentWebViewAndLoadsLaunchPage() {
        // Child order sets stacking: index 0 draws beneath index 1, so the video shows through the
        // transparent web view above it.
        ViewGroup content = (ViewGroup) webView.getParent();
        assertTrue(content.getChildAt(0) instanceof DrmVideoView);
        assertTrue(content.getChildAt(0) == activity.getVideoView());
        assertTrue(content.getChildAt(1) == webView);
        assertEquals(Color.TRANSPARENT, shadowOf((WebView) webView).getBackgroundColor());
        assertEquals("file:///android_asset/www/index.html", shadowOf((WebView) webView).getLastLoadedUrl());

        // Plugins are looked up by the service names the page calls them by. For example,
        // KeepScreenOn maps to the keep-screen-on plugin class.
        PluginManager plugins = ((CordovaWebView) ReflectionHelpers.getField(activity, "appView")).getPluginManager();
        assertTrue(plugins.getPlugin("VideoPlugin") instanceof VideoPlugin);
        assertTrue(plugins.getPlugin("DeeplinkPlugin") instanceof DeeplinkPlugin);
        assertTrue(plugins.getPlugin("KeepScreenOn") instanceof MassiveKeepScreenOnPlugin);
        assertTrue(plugins.getPlugin("Channels") instanceof ChannelsPlugin);
    }

    @Test
    public void resumeRequestsMusicAudioFocus() {
        AudioManager audioManager = activity.getSystemService(AudioManager.class);
        // setup() runs through resume, so the focus request already exists without any further
        // call. The last request must ask for full gain on the music stream.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(audioManager).getLastAudioFocusRequest().durationHint);
        assertEquals(AudioManager.STREAM_MUSIC, shadowOf(audioManager).getLastAudioFocusRequest().streamType);
    }

    @Test
    public void remoteKeysAreRemappedBeforeTheyReachTheWebView() {
        // The web view hands each key it gets to its engine's client first: record them there.
        CordovaWebViewEngine engine = ((CordovaWebView) ReflectionHelpers.getField(activity, "appView")).getEngine();
        // The original client is kept so that the proxy below can forward every call to it after
        // recording.
        CordovaWebViewEngine.Client client = ReflectionHelpers.getField(engine, "client");
        List<Integer> received = new ArrayList<>();
        // Robolectric's WebView can neither take focus nor be laid out (its provider does nothing),
        // so the test gives it the focus that MainActivity asks for, and bounds.
        int focusedWithBounds = 0x2 | 0x10; // View.PFLAG_FOCUSED | View.PFLAG_HAS_BOUNDS
        // ORing the flags into the existing ones leaves the view's other private state as it was.
        ReflectionHelpers.setField(View.class, webView, "mPrivateFlags",
                (int) ReflectionHelpers.getField(webView, "mPrivateFlags") | focusedWithBounds);
        ((ViewGroup) webView.getParent()).requestChildFocus(webView, webView);
        // The proxy records the key code of each onDispatchKeyEvent call, then forwards every
        // call, whatever its name, to the original client with the same arguments.
        ReflectionHelpers.setField(engine, "client", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CordovaWebViewEngine.Client.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onDispatchKeyEvent")) {
                        received.add(((KeyEvent) args[0]).getKeyCode());
                    }
                    return method.invoke(client, args);
                }));
        int[] sent = {KeyEvent.KEYCODE_PROG_RED, KeyEvent.KEYCODE_PROG_GREEN, KeyEvent.KEYCODE_PROG_YELLOW,
                KeyEvent.KEYCODE_PROG_BLUE, KeyEvent.KEYCODE_TV, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_5};
        for (int keyCode : sent) {
            // Only key-down events are sent, and each dispatch shows up as exactly one recorded
            // code.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        }
        // Matched by position: red becomes R, green G, yellow Y, blue B and TV becomes ESCAPE,
        // while MENU and 5 arrive unchanged. The list must match in full and in order.
        assertEquals(List.of(KeyEvent.KEYCODE_R, KeyEvent.KEYCODE_G, KeyEvent.KEYCODE_Y, KeyEvent.KEYCODE_B,
                KeyEvent.KEYCODE_ESCAPE, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_5), received);
    }

    @Test
    public void backStartsTheHomeScreenAndTheActivityStays() {
        // Back starts the home intent instead of finishing the activity, which the isFinishing()
        // check below confirms.
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void destroyDisposesTheVideoView() throws Exception {
        VideoView videoView = activity.getVideoView();
        Page page = new Page(activity);
        // A player exists only after init and load, so both calls are needed before destroy can
        // show the player being released. The manifest path uses VideoPluginTest's MEDIA prefix.
        page.call("VideoPlugin", "init", "[]");
        page.call("VideoPlugin", "load", "[\"" + VideoPluginTest.MEDIA + "sd/Manifest\", 0]");
        assertNotNull(videoView.getPlayer());

        // Goes through pause and stop before destroy, in lifecycle order. Afterwards the player is
        // released and the activity no longer returns a video view.
        controller.pause().stop().destroy();
        assertNull(videoView.getPlayer());
        assertNull(activity.getVideoView());
    }
}
