package de.lorvavan.videoload;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The page's side of Cordova's bridge, played as the page's script plays it: it turns the bridge
 * on, hands calls to the plugins and decodes the messages that come back.
 */
public class Page {

    /**
     * One message to a page callback: ok is false for an error status.
     */
    public static class Message {
        public final String callbackId;
        public final boolean ok;
        public final int status;
        public final String payload;

        Message(String callbackId, boolean ok, int status, String payload) {
            this.callbackId = callbackId;
            this.ok = ok;
            this.status = status;
            this.payload = payload;
        }

        @Override
        public String toString() {
            return callbackId + " " + (ok ? "ok" : "error") + " status=" + status + " " + payload;
        }
    }

    private final CordovaBridge bridge;
    private final int secret;
    private int callbacks;
    private final List<Message> received = new ArrayList<>();

    public Page(MainActivity activity) {
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
        String launchUrl = ReflectionHelpers.getField(activity, "launchUrl");
        bridge = ReflectionHelpers.getField(appView.getEngine(), "bridge");
        // Bridge mode 0 queues the results for the page to fetch.
        secret = Integer.parseInt(bridge.promptOnJsPrompt(launchUrl, "", "gap_init:0"));
    }

    /**
     * Runs one plugin call and returns its callback id; its first results are in received().
     */
    public String call(String service, String action, String argumentsJson) throws Exception {
        String callbackId = service + ++callbacks;
        decode(bridge.jsExec(secret, service, action, callbackId, argumentsJson));
        return callbackId;
    }

    /**
     * Lets the main looper and the background tasks finish, then fetches what they sent.
     */
    public List<Message> settle() throws Exception {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0; quiet < 5; ) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(20);
        }
        String messages;
        while ((messages = bridge.jsRetrieveJsMessages(secret, false)) != null) {
            decode(messages);
        }
        return received;
    }

    public List<Message> received() {
        return received;
    }

    /**
     * Each message is "length space message"; a trailing '*' says more are waiting.
     */
    private void decode(String encoded) {
        int at = 0;
        while (encoded != null && at < encoded.length() && encoded.charAt(at) != '*') {
            int space = encoded.indexOf(' ', at);
            int end = space + 1 + Integer.parseInt(encoded.substring(at, space));
            String message = encoded.substring(space + 1, end);
            at = end;
            if (message.charAt(0) == 'S' || message.charAt(0) == 'F') {
                String[] parts = message.split(" ", 3);
                received.add(new Message(parts[1], message.charAt(0) == 'S',
                        Integer.parseInt(parts[0].substring(2)), parts[2]));
            }
        }
    }
}
