package com.velsator.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void openAfterTheSplashCopy() {
        new DatabaseHelperDictionary(RuntimeEnvironment.getApplication()).copyDatabaseFromAsset();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void opensOnTheCardOfAWordFromTheDictionary() {
        String word = activity.cardWord.getText().toString();
        try (Cursor entries = activity.db.rawQuery("SELECT type, meaning FROM dictionary WHERE word=?", new String[]{word})) {
            assertTrue(word, entries.getCount() > 0);
            assertCard(word, entries.getCount() == 1 ? "1 meaning" : entries.getCount() + " meanings");
            for (int row = 0; entries.moveToNext(); row++) {
                assertMeaningRow(row, entries.getString(0), entries.getString(1));
            }
        }
    }

    @Test
    public void randomPickCoversTheFirstAndLastRowOfTheTable() {
        pickRandomly(bound -> 0);
        assertCard("apple", "1 meaning");
        pickRandomly(bound -> bound - 1);
        assertCard("zeal", "1 meaning");
    }

    private void assertCard(String word, String count) {
        assertEquals(word, activity.cardWord.getText().toString());
        assertEquals(count, activity.cardNumber.getText().toString());
        assertEquals(Integer.parseInt(count.split(" ")[0]), activity.multipleMeaning.getAdapter().getCount());
    }

    private void assertMeaningRow(int row, String type, String meaning) {
        View view = activity.multipleMeaning.getAdapter().getView(row, null, activity.multipleMeaning);
        assertEquals(type, ((TextView) view.findViewById(R.id.id_type)).getText().toString());
        assertEquals(meaning, ((TextView) view.findViewById(R.id.id_meaning)).getText().toString());
    }

    private void pickRandomly(IntUnaryOperator pick) {
        activity.random = fixed(pick);
        activity.randomizeMeaning();
        settle();
    }

    private static Random fixed(IntUnaryOperator pick) {
        return new Random() {
            @Override
            public int nextInt(int bound) {
                return pick.applyAsInt(bound);
            }
        };
    }

    /** Runs the posted work and lets the button animations end. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
