/*
 * Runs MainActivity under Robolectric by having main start JUnit on this class. It replays page
 * calls from a file through Page and prints each new message after every line. At the end it dumps
 * the TV provider's channel and program rows. The file path reaches the test through a system
 * property, because JUnitCore creates the test instance itself. The activity is built only at the
 * first call line, so any view lines before it can become the launch intent. View lines after that
 * are delivered as new intents.
 */
package de.lorvavan.videoload;

import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;

import de.lorvavan.videoload.tvprovider.TvProviderStub;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The start: Robolectric hosts MainActivity, and the page's calls come from a file, one a line:
 * "service action [JSON arguments]", or "view URI" for an incoming VIEW intent (before the first
 * call it is the intent that starts the activity). Prints every message the page receives, then
 * the channels and programs that the TV provider holds.
 * <p>
 * Usage: Start CALLS_FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * args[0] must be the calls file, and running with no argument throws. The process exits with
     * 0 only when the single test passed, after the failures' stack traces have been printed.
     */
    public static void main(String[] args) {
        // Both properties are set before JUnitCore starts the Robolectric runner, so the runner
        // and the test can read them.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("videoload.calls", args[0]);
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The stub provider is registered under the TV authority before any activity exists, so
        // the plugin's channel and program writes and the final queries in print all reach it.
        Robolectric.setupContentProvider(TvProviderStub.class, TvContract.AUTHORITY);
        Intent launch = new Intent(Intent.ACTION_MAIN);
        ActivityController<MainActivity> controller = null;
        Page page = null;
        // Counts the messages already shown; Page keeps one growing list across settles, so each
        // round prints only the new tail.
        int printed = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("videoload.calls")))) {
            // The limit of three parts keeps JSON arguments that contain spaces whole in call[2].
            // A blank line splits to a single empty string, so the test below skips it along with
            // lines starting with #.
            String[] call = line.trim().split("\\s+", 3);
            if (call[0].isEmpty() || call[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            // A view line needs a URI; a bare "view" throws at call[1].
            if (call[0].equals("view")) {
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(call[1]));
                if (controller == null) {
                    launch = view;
                } else {
                    controller.newIntent(view);
                }
            } else {
                if (controller == null) {
                    // setup drives the activity through its launch lifecycle with the launch
                    // intent, which is either ACTION_MAIN or the last view line seen so far.
                    controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
                    page = new Page(controller.get());
                }
                // A missing argument list defaults to an empty JSON array. A line with only a
                // service name throws, because call[1] is absent.
                page.call(call[0], call[1], call.length > 2 ? call[2] : "[]");
            }
            // Before the first call there is no page, so view lines that precede it print no
            // messages.
            if (page != null) {
                List<Page.Message> received = page.settle();
                for (; printed < received.size(); printed++) {
                    System.out.println("  " + received.get(printed));
                }
            }
        }
        // When the file held no call lines, controller stays null and print shows only the titles.
        print("channels", TvContract.Channels.CONTENT_URI, controller);
        print("programs", TvContract.PreviewPrograms.CONTENT_URI, controller);
    }

    private static void print(String title, Uri uri, ActivityController<MainActivity> controller) {
        System.out.println(title + ":");
        if (controller == null) {
            return;
        }
        try (Cursor cursor = controller.get().getContentResolver().query(uri, null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                StringBuilder row = new StringBuilder(" ");
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Null and blob columns are left out, so each row shows only values that read
                    // as text.
                    if (!cursor.isNull(i) && cursor.getType(i) != Cursor.FIELD_TYPE_BLOB) {
                        row.append(' ').append(cursor.getColumnName(i)).append('=').append(cursor.getString(i));
                    }
                }
                System.out.println(row);
            }
        }
    }
}
