/*
 * Shows the movies screen by inflating activity_movies; the activity holds no state and handles no
 * events itself.
 */
package com.rallerel.fliptvapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts VodFragment, SearchFragment and SettingFragment through activity_movies.
 */
public class MoviesActivity extends AppCompatActivity {

    final String TAG = "MoviesActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies);
    }
}
