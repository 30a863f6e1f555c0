package com.rallerel.fliptvapp;

import android.app.Activity;
import android.os.Bundle;

public class MoviesActivity extends Activity {

    /**
     * Log tag for this activity.
     */
    final String TAG = "MoviesActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies);
    }
}
