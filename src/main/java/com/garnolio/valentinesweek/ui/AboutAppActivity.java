/*
 * Shows the about screen with the action bar hidden and a font loaded from assets/fonts/mytext.ttf
 * applied to its three text views. The activity finishes itself whenever it stops, so it does not
 * stay in the back stack once it leaves the screen.
 */
package com.garnolio.valentinesweek.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.garnolio.valentinesweek.R;

public class AboutAppActivity extends AppCompatActivity {

    private Typeface myTypeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);

        getSupportActionBar().hide();

        myTypeface = Typeface.createFromAsset(getAssets(), "fonts/mytext.ttf");
        TextView textViewMiddle = (TextView) findViewById(R.id.textViewMiddle);
        TextView textViewBottom = (TextView) findViewById(R.id.textViewBottom);
        TextView textViewActionBarTitle = (TextView) findViewById(R.id.textViewActionBarTitle);

        textViewMiddle.setTypeface(myTypeface);
        textViewBottom.setTypeface(myTypeface);
        textViewActionBarTitle.setTypeface(myTypeface);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Because of this, navigating back to the screen later always creates a new instance and
        // runs onCreate again.
        finish();
    }
}
