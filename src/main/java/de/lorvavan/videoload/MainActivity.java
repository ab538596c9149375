/*
 * Hosts a Cordova web app by stacking a transparent web view over a DRM video view, so video shows
 * through the page. Audio focus is requested on every resume, devices before O ask to stay visible
 * behind other activities while video plays, and the video view is disposed on destroy. Remote
 * keys are remapped before dispatch, and Back goes to the home screen instead of closing the
 * activity.
 */
package de.lorvavan.videoload;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.veldedex.mdk.video.exoplayer.IVideoViewContainer;
import com.veldedex.mdk.video.exoplayer.VideoView;
import com.veldedex.mdk.video.exoplayer.drm.Audio;
import com.veldedex.mdk.video.exoplayer.drm.DrmVideoView;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebView;

public class MainActivity extends CordovaActivity implements IVideoViewContainer {
    /**
     * Set in onCreate, which runs before onResume, so the focus request there always finds it.
     */
    private Audio audio;
    private VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(this.launchUrl);
        audio = new Audio(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        audio.requestAudioFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
        // requestVisibleBehind is deprecated from O, so only older versions ask to keep
        // playing behind other activities. The cast expects the DrmVideoView built in createViews.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            DrmVideoView videoView = (DrmVideoView) getVideoView();
            // When nothing is playing, passing false withdraws any request made on an earlier
            // pause.
            if (videoView.isActive() && videoView.isPlaying())
                requestVisibleBehind(true);
            else
                requestVisibleBehind(false);
        }
    }

    @Override
    public void onVisibleBehindCanceled() {
        super.onVisibleBehindCanceled();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // getVideoView returns null if createViews never built the view.
        if (getVideoView() != null) {
            getVideoView().dispose();
        }
        videoView = null;
    }

    @Override
    public void onBackPressed() {
        // Launching the home screen as a new task puts this activity in the background instead of
        // finishing it, which is what Back does by default.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * Rebuilds the event with the same times, action, repeat count, meta state, device, scan code,
     * flags and source, changing only the key code.
     */
    private KeyEvent changeKeyCode(KeyEvent event, int newKeyCode) {
        return new KeyEvent(event.getDownTime(), event.getEventTime(), event.getAction(), newKeyCode, event.getRepeatCount(), event.getMetaState(),
                event.getDeviceId(), event.getScanCode(), event.getFlags(), event.getSource());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Most keys skip Activity.dispatchKeyEvent below, so user interaction is reported here
        // instead.
        onUserInteraction();
        // The menu key is passed on unchanged.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return super.dispatchKeyEvent(event);
        }

        // Map the coloured remote keys to letters and the TV key to escape.
        else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_RED) {
            event = changeKeyCode(event, KeyEvent.KEYCODE_R);
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_GREEN) {
            event  = changeKeyCode(event, KeyEvent.KEYCODE_G);
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_YELLOW) {
            event = changeKeyCode(event, KeyEvent.KEYCODE_Y);
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_BLUE) {
            event = changeKeyCode(event, KeyEvent.KEYCODE_B);
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_TV) {
            event = changeKeyCode(event, KeyEvent.KEYCODE_ESCAPE);
        }

        // Mirrors the default dispatch: the window's views get the possibly remapped event first,
        // then this activity's key callbacks. A TV key press therefore reaches the page as
        // KEYCODE_ESCAPE.
        Window win = getWindow();
        if (win.superDispatchKeyEvent(event)) {
            return true;
        }
        View decor = win.getDecorView();
        return event.dispatch(this, decor != null ? decor.getKeyDispatcherState() : null, this);
    }

    @Override
    protected void createViews() {
        // Children are drawn in the order they are added, so the web view added second sits above
        // the video.
        RelativeLayout mainContent = new RelativeLayout(this);

        // Put the drm video view under the webview so it shows through transparent regions
        videoView = new DrmVideoView(this);
        videoView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainContent.addView(videoView);

        // Set the webview
        appView.getView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        appView.getView().setBackgroundColor(Color.TRANSPARENT);
        // Giving the web view focus lets remote key events passed through the window reach the
        // page.
        appView.getView().requestFocusFromTouch();
        mainContent.addView(appView.getView());
        setContentView(mainContent);

        // The cast expects Cordova's system web view engine; the two settings let the page use its
        // viewport meta tag and zoom out to fit the screen width.
        WebSettings settings = ((SystemWebView)appView.getEngine().getView()).getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    @Override
    public VideoView getVideoView() {
        return videoView;
    }
}
