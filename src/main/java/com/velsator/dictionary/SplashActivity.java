/*
 * Launch screen that, on first run, prepares the dictionary database before opening MainActivity.
 * A "firstRun" flag in this activity's private preferences picks the path: when true, a
 * full-screen splash is shown while AsyncTaskIntroScreen checks for the database file and copies
 * it from the zipped asset on a background thread, then onPostExecute clears the flag and starts
 * MainActivity. Later launches go straight to MainActivity.
 */
package com.velsator.dictionary;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    SharedPreferences mPref;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // getPreferences uses a file private to this activity, so the flag is read and written
        // only here.
        mPref = getPreferences(MODE_PRIVATE);

        // Defaults to true when the key is absent, as on a fresh install.
        boolean isFirstRun = mPref.getBoolean("firstRun", true);

        if (isFirstRun) {

            try {
                // requestWindowFeature has to come before setContentView below.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getSupportActionBar().hide();
            } catch (Exception e) {
                //do nothing
            }

            setContentView(R.layout.activity_splash);

            new AsyncTaskIntroScreen(SplashActivity.this).execute();
        } else
        {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            // Finishing removes the splash, so Back from MainActivity doesn't return here.
            finish();
        }
    }

    class AsyncTaskIntroScreen extends AsyncTask<Void, Void, Void> {

        Activity mActivity;

        public AsyncTaskIntroScreen(Activity activity)
        {
            mActivity = activity;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                DatabaseHelperDictionary dbHelper = new DatabaseHelperDictionary(getApplicationContext());

                 // Copies only when the file is missing; an existing file is kept as it is.
                 if (!dbHelper.checkDatabase())
                 {
                     dbHelper.copyDatabaseFromAsset();
                 }

            } catch (Exception e)
            {
                // doInBackground has no Looper, so the toast is shown from the UI thread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(getApplicationContext(),"Couldn't set up database",Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            // Runs after doInBackground returns, whether or not the copy succeeded; from then on,
            // launches skip the check and copy.
            mPref.edit().putBoolean("firstRun", false).apply();

            Intent intent = new Intent(mActivity, MainActivity.class);
            startActivity(intent);
            // Finishes the splash activity passed to the constructor, which is this
            // SplashActivity.
            mActivity.finish();
        }
    }
}
