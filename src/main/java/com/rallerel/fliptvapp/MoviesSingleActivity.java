/*
 * Shows the details of one movie taken from the intent extras: poster, name, rating, genre, year,
 * length, director, cast and plot. The play button builds the movie's stream address from the
 * server settings and the stream id and extension, then starts CatchUpPlayerActivity with that
 * address and the movie name. Tablets and phones get different window setups before anything is
 * shown.
 */
package com.rallerel.fliptvapp;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class MoviesSingleActivity extends AppCompatActivity {

    private static final String TAG = "MoviesSingleActivity";

    TextView movieName;
    ImageView poster;
    Button playMovieButton;
    TextView rating;
    TextView genre;
    TextView year;
    TextView length;
    TextView director;
    TextView actors;
    TextView description;

    String movieImage = "";
    String movieGenre = "";
    String moviePlot = "";
    String movieCast = "";
    String movieRating = "";
    String movieDirector = "";
    String releaseDate = "";
    String duration = "";
    String streamId;
    String streamName;
    String streamExt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_single);

        Log.d(TAG, "onCreate: movies single activity");

        // Tablets go full screen, hide both action bars and, from Lollipop on, also use
        // Launcher.hideActionBar; phones go full screen and keep the screen on.
        if (getResources().getBoolean(R.bool.isTablet)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) actionBar.hide();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                Launcher.hideActionBar(this);

            }
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        // All values are read as strings; Bundle.getString gives null for any key the caller did
        // not supply.
        movieImage = getIntent().getExtras().getString("movieImage");
        movieGenre = getIntent().getExtras().getString("movieGenre");
        moviePlot = getIntent().getExtras().getString("moviePlot");
        movieCast = getIntent().getExtras().getString("movieCast");
        movieRating = getIntent().getExtras().getString("movieRating");
        movieDirector = getIntent().getExtras().getString("movieDirector");
        releaseDate = getIntent().getExtras().getString("releaseDate");
        duration = getIntent().getExtras().getString("duration");
        streamId = getIntent().getExtras().getString("streamId");
        streamName = getIntent().getExtras().getString("name");
        streamExt = getIntent().getExtras().getString("streamExt");

        movieName = findViewById(R.id.movie_name_is);
        poster = findViewById(R.id.poster);
        playMovieButton = findViewById(R.id.play_movie_button);
        rating = findViewById(R.id.rating);
        genre = findViewById(R.id.genre);
        year = findViewById(R.id.year);
        length = findViewById(R.id.length);
        director = findViewById(R.id.director);
        actors = findViewById(R.id.actors);
        description = findViewById(R.id.description);

        // Any exception here, such as one from a null image extra, is printed and leaves the later
        // views unset; the button is still wired below.
        try {

            movieName.setText( streamName );

            // An empty image string shows the placeholder drawable instead of attempting a load.
            if(!movieImage.isEmpty()) {
                Picasso.with(this).load(movieImage).placeholder(R.drawable.placefinal).into(poster);
            } else {
                Picasso.with(this).load(R.drawable.placefinal).into(poster);
            }

            rating.setText( movieRating );
            genre.setText( movieGenre );
            year.setText( releaseDate );
            length.setText( duration );
            director.setText( movieDirector );
            actors.setText( movieCast );
            description.setText( moviePlot );

        } catch (Exception e) {
            e.printStackTrace();
        }


        playMovieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The movie address embeds the credentials: server/movie/user/pass/id.ext.
                Intent intent = new Intent(MoviesSingleActivity.this, CatchUpPlayerActivity.class);
                // For example, stream id "42" with extension "mkv" ends the address in "/42.mkv".
                intent.putExtra("url", Constants.ServerName + "/movie/" + Constants.ServerUserName + "/"
                        + Constants.ServerPassword + "/" + streamId + "." + streamExt);
                intent.putExtra("name", streamName);
                startActivity(intent);
            }
        });
    }
}
