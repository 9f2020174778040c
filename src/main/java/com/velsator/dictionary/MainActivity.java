/*
 * Main screen of a word lookup: it shows one word's meanings on a card and in a list, offers
 * prefix suggestions while the user types, and has a button that picks a random word. onCreate
 * finds the views, calls InitDatabase to open the database and attach two empty CursorAdapters,
 * then shows a random word and loads a banner ad. Each edit restarts a 200 ms timer whose task
 * runs fetchSuggestionsFromDB and showSuggestions on the UI thread; tapping a suggestion calls
 * showMeaning, which queries every row for that word and swaps the cursor into the meaning list.
 * The db field and both adapters are shared by all lookups and must be set before any query runs.
 */
package com.velsator.dictionary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    /**
     * The helper's readable connection, used by every query here and closed in onDestroy.
     */
    SQLiteDatabase db;
    /**
     * Feeds multipleMeaning; changeCursor swaps in each new cursorMain and closes the previous
     * one.
     */
    CursorAdapter cursorAdapterMain;
    Cursor cursorMain;
    /**
     * Feeds listView with the suggestion rows held in cursorSuggestion.
     */
    CursorAdapter cursorAdapter;
    Cursor cursorSuggestion;
    Cursor cursorRandom;
    ListView listView;
    ListView multipleMeaning;
    String query;
    EditText editBox;
    TextView itemTv;
    ImageView clearButton;
    TextView cardWord, cardType, cardMeaning, cardNumber;
    Random random;
    /**
     * Row count of the shipped dictionary table; the random rowid runs from 1 to TOTAL_ROWS, so this
     * must stay in step with it.
     */
    final private int TOTAL_ROWS = 25;
    int randomNum;
    FloatingActionButton randomizer;
    /**
     * Target rotation of the random button, growing by 90 per tap: 0, 90, 180 and so on.
     */
    float degree;
    DatabaseHelperDictionary dbHelper;
    LinearLayout suggesstionBox;
    private AdView mAdView;
    String wordCountString;
    int wordCount;
    /**
     * Pending suggestion lookup; null until the first non-empty edit, and replaced by a new Timer
     * on each later one.
     */
    Timer timer = null;
    /**
     * Latest typed text; the timer task reads it when it fires, not when it was scheduled.
     */
    String word;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try
        {
            // getSupportActionBar returns null when the theme has no action bar; the catch absorbs
            // that case.
            getSupportActionBar().setElevation(0);
        }
        catch (Exception e)
        {
            //do nothing
        }
        suggesstionBox = findViewById(R.id.id_suggestionBox);
        listView = findViewById(R.id.id_list_view);
        editBox = findViewById(R.id.id_edit_box);
        clearButton = findViewById(R.id.id_clear_button);
        cardWord = findViewById(R.id.id_word);
        cardType = findViewById(R.id.id_type);
        cardMeaning = findViewById(R.id.id_meaning);
        cardNumber = findViewById(R.id.id_cardNumber);
        randomizer = findViewById(R.id.id_randomizerButton);
        multipleMeaning = findViewById(R.id.id_multiple_meaning);
        // Must run before randomizeMeaning below, which needs db and the adapters.
        InitDatabase();
        random = new Random();

        editBox.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {
                // Cancelling on every keystroke means only an edit followed by a 200 ms pause
                // triggers a lookup, e.g. typing "cat" quickly queries once, for "cat".
                if (timer != null)
                {
                    timer.cancel();
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                word = s.toString();
                // Empty text hides the box at once, and since beforeTextChanged already cancelled
                // the timer, no lookup for the old text follows.
                if (word.length() == 0)
                {
                    hideSuggestions();
                } else
                {
                    // debounce: look up suggestions only after typing pauses
                    timer = new Timer();
                    timer.schedule(new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            // The Timer task runs on the Timer's own thread, so the query and the
                            // view changes are moved to the UI thread.
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    fetchSuggestionsFromDB(word);
                                    showSuggestions();
                                }
                            });

                        }
                    }, 200);
                }
            }

        });


        clearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clearEditBox();
            }
        });

        randomizer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each tap turns the button a further quarter turn from its current angle.
                degree = v.getRotation() + 90f;
                v.animate().rotation(degree).setDuration(100).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                        // Blocks touches on the whole window for the 100 ms turn, so the button
                        // can't be tapped again mid-animation.
                        getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        );
                        super.onAnimationStart(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        super.onAnimationEnd(animation);
                    }
                });
                // Runs straight away, alongside the animation rather than after it.
                randomizeMeaning();
            }
        });

        randomizeMeaning();

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes the suggestion box; only once it is hidden does Back leave the
        // activity.
        if (suggesstionBox.getVisibility() == View.VISIBLE)
        {
            hideSuggestions();
        } else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Closes the readable connection; dbHelper.close then also closes the one from
        // openDatabase.
        db.close();
        dbHelper.close();
        super.onDestroy();
    }


    /**
     * Sets up the database and both list adapters; if anything throws, the remaining fields are
     * left as they were and the error is swallowed.
     */
    public void InitDatabase()
    {
        try
        {
            dbHelper = new DatabaseHelperDictionary(getApplicationContext());
            dbHelper.openDatabase();
            db = dbHelper.getReadableDatabase();
            cursorSuggestion = null;
            cursorMain = null;
            // Both adapters start with null cursors and show nothing until changeCursor is called.
            cursorAdapter = new CursorAdapterDictionary(getApplicationContext(), cursorSuggestion, 0);
            cursorAdapterMain = new CursorAdapterDictionaryMain(getApplicationContext(), cursorMain, 0);
            listView.setAdapter(cursorAdapter);
            multipleMeaning.setAdapter(cursorAdapterMain);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The tapped row's view is cast to a TextView, and its text is used as the
                    // word to look up.
                    itemTv = (TextView) view;
                    showMeaning(itemTv.getText().toString());
                    hideSuggestions();
                }
            });

        } catch (Exception e)
        {
            //do nothing
        }
    }


    public void randomizeMeaning()
    {
        // nextInt(25) gives 0 to 24 and the +1 shifts it to rowid 1 to 25, e.g. 0 becomes rowid 1.
        randomNum = random.nextInt(TOTAL_ROWS) + 1;
        cursorRandom = db.rawQuery("SELECT * FROM " + "dictionary" + " WHERE rowid=" + randomNum, null);
        cursorRandom.moveToFirst();
        // Column 0 of SELECT * is taken as the word; showMeaning then finds every row with that
        // word, not just this one.
        String word = cursorRandom.getString(0);
        cursorRandom.close();
        showMeaning(word);

    }

    public void showMeaning(final String word)
    {
        hideKeyboard();
        // The Handler is bound to the UI thread's Looper, so the query runs after the current
        // message finishes, after hideKeyboard.
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {

                // rowid is aliased to _id because CursorAdapter needs that column; with "_id,*",
                // column 1 is the table's first column, the word shown on the card.
                query = "SELECT rowid _id,* FROM dictionary WHERE word=?";
                cursorMain = db.rawQuery(query, new String[]{word});
                cursorMain.moveToFirst();
                wordCount = cursorMain.getCount();
                // 1 gives "1 meaning", 3 gives "3 meanings", and 0 gives "0 meaning".
                wordCountString = wordCount > 1 ? wordCount + " meanings" : wordCount + " meaning";

                cardWord.setText(cursorMain.getString(1));

                cardNumber.setText(wordCountString);

                cursorAdapterMain.changeCursor(cursorMain);
            }
        });

    }

    public void fetchSuggestionsFromDB(String word)
    {
        // Prefix match, e.g. "ca" becomes "ca%"; GROUP BY leaves one row per distinct word, so a
        // word with several meanings is listed once, and % or _ typed by the user act as
        // wildcards.
        query = "SELECT rowid _id, word FROM dictionary WHERE word LIKE ?" + " GROUP BY word";
        cursorSuggestion = db.rawQuery(query, new String[]{word + "%"});
        cursorAdapter.changeCursor(cursorSuggestion);

    }

    public void hideSuggestions()
    {
        // The random button and the suggestion box swap visibility: one is shown only while the
        // other is hidden.
        randomizer.show();
        suggesstionBox.setVisibility(View.GONE);
    }

    public void showSuggestions()
    {
        randomizer.hide();
        suggesstionBox.setVisibility(View.VISIBLE);
    }

    public void clearEditBox()
    {
        // Setting empty text fires afterTextChanged, which hides the suggestions.
        editBox.setText("");
    }

    public void hideKeyboard()
    {
        try
        {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus; the catch covers that case.
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e)
        {
            // do nothing here
        }
    }

}
