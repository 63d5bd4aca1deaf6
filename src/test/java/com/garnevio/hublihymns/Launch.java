/*
 * Starts MainActivity through Robolectric's full launch lifecycle and prints each home-screen text
 * in turn, heading first. Nothing is asserted, so the test fails only if startup throws or a
 * listed view is missing or is not a TextView.
 */
package com.garnevio.hublihymns;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here: starts MainActivity as Android starts the
 * launcher activity and prints what the home screen shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : new int[]{R.id.textHeadingWithSearch, R.id.textTitle, R.id.textHymn,
                R.id.textAuthor, R.id.textMusician, R.id.textCategory}) {
            System.out.println(((TextView) activity.findViewById(id)).getText());
        }
    }
}
