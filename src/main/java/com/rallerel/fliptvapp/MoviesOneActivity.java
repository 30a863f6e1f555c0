/*
 * Shows activity_movies_one; the activity adds no state or behaviour of its own beyond that
 * layout.
 */
package com.rallerel.fliptvapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class MoviesOneActivity extends AppCompatActivity {

    private static final String TAG = "MoviesOneActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_one);
    }
}
