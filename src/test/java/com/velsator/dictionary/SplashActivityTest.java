/*
 * Checks SplashActivity's three launch paths: a first launch shows the splash text, copies the
 * dictionary in the background and opens MainActivity; a failed copy shows a toast and still opens
 * MainActivity; a later launch, with firstRun false, opens MainActivity without setting any
 * content view. awaitCopy waits for the background copy and its result before the database,
 * preferences and started activity are checked.
 */
package com.velsator.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchUnpacksTheDictionaryThenOpensTheMainScreen() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The app's launcher intent must point at the splash screen.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ViewGroup splashLayout = (ViewGroup) shadowOf(splash).getContentView();
        // The splash text sits in the layout's second child.
        assertEquals(context.getString(R.string.splash_text), ((TextView) splashLayout.getChildAt(1)).getText().toString());

        awaitCopy();

        try (Cursor rows = new DatabaseHelperDictionary(context).getReadableDatabase()
                .rawQuery("SELECT count(*) FROM dictionary", null)) {
            rows.moveToFirst();
            // The bundled dictionary holds 25 rows.
            assertEquals(25, rows.getInt(0));
        }
        // getPreferences stores under the activity's local class name, the same "SplashActivity"
        // file the later-launch test writes.
        assertFalse(splash.getPreferences(Context.MODE_PRIVATE).getBoolean("firstRun", true));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failedUnpackIsReportedThenOpensTheMainScreen() throws Exception {
        // A file where the database folder belongs makes the copy fail, as a full storage would.
        File folder = context.getDatabasePath("dictionary.db").getParentFile();
        // The folder is deleted and replaced by a plain file; both calls must succeed for the
        // failure to be set up.
        assertTrue(folder.delete() && folder.createNewFile());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        awaitCopy();

        assertEquals("Couldn't access storage", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterLaunchOpensTheMainScreenAtOnce() {
        // commit writes synchronously, so the flag is stored before the activity reads it.
        context.getSharedPreferences("SplashActivity", Context.MODE_PRIVATE).edit().putBoolean("firstRun", false).commit();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // No layout is set when the splash is skipped.
        assertNull(shadowOf(splash).getContentView());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** The copy runs on AsyncTask's serial executor: a task queued behind it runs once it is done. */
    private static void awaitCopy() throws InterruptedException {
        CountDownLatch copied = new CountDownLatch(1);
        // A task queued behind the copy runs only after it, so the latch opens once the copy is
        // done; the wait is capped at 10 seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(copied::countDown);
        assertTrue(copied.await(10, TimeUnit.SECONDS));
        // Idling the main looper then runs the copy's result work, which shows the toast and
        // starts MainActivity.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
