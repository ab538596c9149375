/*
 * Drives MainActivity under Robolectric and checks two page plugins through the Page helper. The
 * first is the deep link plugin, which hands the launch intent's link and later view intents to a
 * subscribed callback. The second is the keep-screen-on plugin, which sets and clears the window
 * flag. Page.call returns the call's callback id, and received() lists the replies in the order
 * they arrived.
 */
package de.lorvavan.videoload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Deep links reach the subscribed page, and the page keeps the screen on.
 */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkAndKeepScreenOnTest {

    /**
     * Builds a VIEW intent that carries the given URI as its data.
     */
    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void viewLinksReachTheSubscriberUntilItUnsubscribes() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                view("vodapp://catalog.example/browse/Neu%20im%20Kino")).setup();
        Page page = new Page(controller.get());

        // Subscribing delivers the launch intent's link at once, so the first reply exists before
        // any new intent is sent.
        String subscriber = page.call("DeeplinkPlugin", "jsSubscribeForEvent", "[]");
        assertEquals(1, page.received().size());
        assertEquals(subscriber, page.received().get(0).callbackId);
        // Slashes arrive escaped and %20 stays as it was, so the link is passed on without being
        // decoded.
        assertEquals("{\"data\":\"vodapp:\\/\\/catalog.example\\/browse\\/Neu%20im%20Kino\"}", page.received().get(0).payload);

        controller.newIntent(view("vodapp://catalog.example/playback/1/movie/40117"));
        // A VIEW intent with no data adds no reply, which is why the count below is 2 and not 3.
        controller.newIntent(new Intent(Intent.ACTION_VIEW));
        page.settle();
        assertEquals(2, page.received().size());
        assertTrue(page.received().get(1).payload.contains("playback\\/1\\/movie\\/40117"));

        page.call("DeeplinkPlugin", "jsUnsubscribeFromEvent", "[]");
        controller.newIntent(view("vodapp://catalog.example/browse/Serien"));
        page.settle();
        // Still 2, because after unsubscribing the new link reaches no callback.
        assertEquals(2, page.received().size());
    }

    @Test
    public void requestAndReleaseSetAndClearTheKeepScreenOnFlag() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Page page = new Page(activity);

        page.call("KeepScreenOn", "request", "[]");
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        page.call("KeepScreenOn", "release", "[]");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // An unknown action gives an error reply. It is the first reply because request and
        // release sent none.
        page.call("KeepScreenOn", "dim", "[]");
        Page.Message error = page.received().get(0);
        assertFalse(error.ok);
        assertEquals("sunknown action dim", error.payload);
    }
}
