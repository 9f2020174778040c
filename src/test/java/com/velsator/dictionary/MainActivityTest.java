/*
 * Drives MainActivity under Robolectric against the bundled dictionary: each test starts from a
 * copied database and a fully set-up activity, then acts through the activity's fields and checks
 * the card word, the meaning count and the meaning rows. Random picks are made repeatable by
 * replacing activity.random with a Random whose nextInt(bound) returns a chosen function of the
 * bound. Suggestions are looked up after a typing pause and buttons animate, so type and settle
 * run the main looper's posted work before each assertion.
 */
package com.velsator.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Random;
import java.util.function.IntUnaryOperator;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so a test can drive the lifecycle through to destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void openAfterTheSplashCopy() {
        // The copy runs before the activity is built so MainActivity finds the database in place,
        // as it would after the splash screen.
        new DatabaseHelperDictionary(RuntimeEnvironment.getApplication()).copyDatabaseFromAsset();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void opensOnTheCardOfAWordFromTheDictionary() {
        // The opening word is whatever the activity chose, so its entries are read straight from
        // the activity's database and compared.
        String word = activity.cardWord.getText().toString();
        try (Cursor entries = activity.db.rawQuery("SELECT type, meaning FROM dictionary WHERE word=?", new String[]{word})) {
            assertTrue(word, entries.getCount() > 0);
            // The label is singular only for one entry: 1 gives "1 meaning", 3 gives "3 meanings".
            assertCard(word, entries.getCount() == 1 ? "1 meaning" : entries.getCount() + " meanings");
            // Rows are compared in query order, so the meaning list must list entries in the same
            // order.
            for (int row = 0; entries.moveToNext(); row++) {
                assertMeaningRow(row, entries.getString(0), entries.getString(1));
            }
        }
    }

    @Test
    public void randomPickCoversTheFirstAndLastRowOfTheTable() {
        // Returning 0 picks the first row and bound - 1 the last, e.g. nextInt(25) gives 24 for a
        // 25-row table.
        pickRandomly(bound -> 0);
        assertCard("apple", "1 meaning");
        pickRandomly(bound -> bound - 1);
        assertCard("zeal", "1 meaning");
    }

    @Test
    public void suggestionsListWordsThatStartWithTheText() throws Exception {
        // The prefix "ban" matches exactly these four words, in this order.
        type("ban");
        assertEquals(View.VISIBLE, activity.suggesstionBox.getVisibility());
        assertNotEquals(View.VISIBLE, activity.randomizer.getVisibility());
        ListAdapter rows = activity.listView.getAdapter();
        String[] words = {"band", "bandage", "bank", "banner"};
        assertEquals(words.length, rows.getCount());
        for (int i = 0; i < words.length; i++) {
            assertEquals(words[i], ((TextView) rows.getView(i, null, activity.listView)).getText().toString());
        }

        // A prefix with no matches keeps the box open with an empty list.
        type("banx");
        assertEquals(View.VISIBLE, activity.suggesstionBox.getVisibility());
        assertEquals(0, activity.listView.getAdapter().getCount());

        // Empty text hides the list and brings the randomizer back.
        type("");
        assertEquals(View.GONE, activity.suggesstionBox.getVisibility());
        assertEquals(View.VISIBLE, activity.randomizer.getVisibility());
    }

    @Test
    public void pickingASuggestionShowsItsCard() throws Exception {
        type("ban");
        ListAdapter rows = activity.listView.getAdapter();
        // Position 2 is the third suggestion, "bank".
        activity.listView.performItemClick(rows.getView(2, null, activity.listView), 2, rows.getItemId(2));
        settle();

        assertCard("bank", "3 meanings");
        assertMeaningRow(0, "noun", "An organization that keeps money for its customers and lends it out.");
        assertMeaningRow(1, "noun", "The land alongside a river or lake.");
        assertMeaningRow(2, "verb", "To deposit money in a bank.");
        assertEquals(View.GONE, activity.suggesstionBox.getVisibility());
    }

    @Test
    public void clearEmptiesTheBoxAndHidesTheList() throws Exception {
        type("car");
        activity.clearButton.performClick();
        settle();

        assertEquals("", activity.editBox.getText().toString());
        assertEquals(View.GONE, activity.suggesstionBox.getVisibility());
    }

    @Test
    public void randomizerTurnsAndShowsARandomCard() {
        // Any bound maps to 4, the row expected to hold "bank".
        activity.random = fixed(bound -> 4);
        activity.randomizer.performClick();
        settle();

        // One click leaves the randomizer turned by 90 degrees once its animation ends.
        assertEquals(90f, activity.randomizer.getRotation(), 0f);
        assertCard("bank", "3 meanings");
    }

    @Test
    public void backClosesTheListBeforeTheActivity() throws Exception {
        type("car");
        // The first back press only closes the open list, and the second finishes the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.suggesstionBox.getVisibility());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adBannerLoadsAndTheScreenGoesOn() {
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closingTheScreenClosesTheDatabase() {
        controller.pause().stop().destroy();
        assertFalse(activity.db.isOpen());
    }

    private void assertCard(String word, String count) {
        assertEquals(word, activity.cardWord.getText().toString());
        assertEquals(count, activity.cardNumber.getText().toString());
        // The count is parsed from the label's first word, e.g. "3 meanings" gives 3, and must
        // equal the meaning list's row count.
        assertEquals(Integer.parseInt(count.split(" ")[0]), activity.multipleMeaning.getAdapter().getCount());
    }

    private void assertMeaningRow(int row, String type, String meaning) {
        // A null convertView makes the adapter build a fresh row to read.
        View view = activity.multipleMeaning.getAdapter().getView(row, null, activity.multipleMeaning);
        assertEquals(type, ((TextView) view.findViewById(R.id.id_type)).getText().toString());
        assertEquals(meaning, ((TextView) view.findViewById(R.id.id_meaning)).getText().toString());
    }

    private void pickRandomly(IntUnaryOperator pick) {
        activity.random = fixed(pick);
        activity.randomizeMeaning();
        settle();
    }

    /**
     * Only nextInt(int) is overridden, so the activity must pick rows through that method for the
     * fixed answer to apply.
     */
    private static Random fixed(IntUnaryOperator pick) {
        return new Random() {
            @Override
            public int nextInt(int bound) {
                return pick.applyAsInt(bound);
            }
        };
    }

    /** Types the text, then waits for the suggestion lookup that runs after the 200 ms pause. */
    private void type(String text) throws InterruptedException {
        Cursor before = activity.cursorAdapter.getCursor();
        activity.editBox.setText(text);
        // Polls every 20 ms, idling the main looper, until the adapter's cursor differs from the
        // one held before typing, or 5000 ms pass; empty text skips the wait since no new
        // suggestions are expected.
        for (int waited = 0; !text.isEmpty() && activity.cursorAdapter.getCursor() == before && waited < 5000; waited += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
    }

    /** Runs the posted work and lets the button animations end. */
    private static void settle() {
        // Advances the paused looper clock by one second, running delayed tasks and animation
        // frames due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
