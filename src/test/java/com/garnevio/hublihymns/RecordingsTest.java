/*
 * Plays hymn recordings through HomeFragment's ExoPlayer and checks the controls, the chooser for
 * several recordings and the failure path. player() reads the fragment's private player field by
 * reflection. until advances the main looper in 10 ms steps so that playback can run to its end
 * inside a test. Hymn 1 has no recording, hymn 2 has one and hymn 3 has several.
 */
package com.garnevio.hublihymns;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garnevio.hublihymns.database_sqlcipher.DbCipherTableResult;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Playing a hymn's recordings. The sample tone lasts 8 s. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    private ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private MainActivity activity = controller.get();

    private View view(int id) {
        return activity.findViewById(id);
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /**
     * A missing field becomes an AssertionError, so the test fails instead of erroring.
     */
    private SimpleExoPlayer player() {
        try {
            Field field = HomeFragment.class.getDeclaredField("player");
            field.setAccessible(true);
            return (SimpleExoPlayer) field.get(activity.getSupportFragmentManager().findFragmentById(R.id.main_container));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets time pass, 10 ms at a time, until the condition holds. */
    private void until(BooleanSupplier condition) throws InterruptedException {
        // Up to 10000 steps, or 100 s of looper time; the 1 ms real sleep gives the player's own
        // threads time to work.
        for (int i = 0; i < 10000 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(1);
        }
        // Checked once more so that a timeout fails the test instead of passing silently.
        assertTrue(condition.getAsBoolean());
    }

    private void tap(int id) {
        view(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private boolean playButtonShown() {
        return ((FloatingActionButton) view(R.id.fabPlay)).isOrWillBeShown();
    }

    private int pauseIcon() {
        // The drawable's source resource tells the pause icon from the play icon.
        return shadowOf(((ImageButton) view(R.id.imgBtnPause)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The controls show while a recording plays; its end rewinds it, pauses it and collapses the
     * controls to the play button.
     */
    private void untilTheEnd() throws InterruptedException {
        until(() -> shown(R.id.linearLayoutPlayer));
        assertFalse(playButtonShown());
        until(() -> !shown(R.id.linearLayoutPlayer) && playButtonShown()
                && player().getPlaybackState() == Player.STATE_READY);
        assertFalse(player().getPlayWhenReady());
        assertEquals(0, player().getCurrentPosition());
    }

    @Test
    public void aRecordingPlaysWithItsControlsUntilItsEnd() throws InterruptedException {
        assertFalse(playButtonShown());
        assertFalse(shown(R.id.textRecorded));

        // Hymn 2 brings a recorded-by line and the play button, and its one recording plays
        // without a chooser.
        activity.onNextClick(null);
        shadowOf(getMainLooper()).idle();
        assertEquals("ಧ್ವನಿಮುದ್ರಣ : Sample tone", ((TextView) view(R.id.textRecorded)).getText().toString());
        assertTrue(playButtonShown());
        tap(R.id.fabPlay);
        untilTheEnd();
        assertEquals(8000, player().getDuration());
    }

    @Test
    public void pauseSkipSeekAndStopActOnThePlayer() throws InterruptedException {
        activity.onNextClick(null);
        tap(R.id.fabPlay);
        untilTheEnd();
        // Each of these taps acts at once on the player's state as the app sees it.
        view(R.id.fabPlay).performClick();
        assertTrue(shown(R.id.linearLayoutPlayer));
        assertTrue(player().isPlaying());
        // Pause toggles play-when-ready and its icon; the third tap leaves playback paused for the
        // seek checks.
        view(R.id.imgBtnPause).performClick();
        assertFalse(player().getPlayWhenReady());
        assertEquals(R.drawable.ic_play_arrow_white_24dp, pauseIcon());
        view(R.id.imgBtnPause).performClick();
        assertTrue(player().getPlayWhenReady());
        assertEquals(R.drawable.ic_pause_white_24dp, pauseIcon());
        view(R.id.imgBtnPause).performClick();

        // The bar, moved by the user, seeks to its share of the recording (1 % is 80 ms).
        SeekBar bar = (SeekBar) view(R.id.seekBar);
        bar.setProgress(0);
        // A key press moves the bar as a user does, so onProgressChanged sees fromUser true;
        // setProgress(0) above reports fromUser false.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        long moved = bar.getProgress() * 80L;
        assertTrue(moved > 0);
        assertEquals(moved, player().getCurrentPosition());
        // The skips step 5 s from the position the bar last read; past either end they do nothing.
        ((HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container)).seekbarRunnable.run();
        // With the 8000 ms tone and a small moved: forward gives moved + 5000, a second forward
        // would pass 8000 and so stays, back returns to moved, and a second back would fall below
        // 0 and so stays.
        long[] after = {moved + 5000, moved + 5000, moved, moved};
        int[] skips = {R.id.imgBtnSkipFwd, R.id.imgBtnSkipFwd, R.id.imgBtnSkipBack, R.id.imgBtnSkipBack};
        for (int i = 0; i < 4; i++) {
            view(skips[i]).performClick();
            assertEquals(after[i], player().getCurrentPosition());
        }

        // Stop rewinds and pauses at once; the controls collapse only as the looper runs on.
        tap(R.id.imgBtnStop);
        assertEquals(0, player().getCurrentPosition());
        assertFalse(player().getPlayWhenReady());
        until(() -> !shown(R.id.linearLayoutPlayer) && playButtonShown());
        view(R.id.fabPlay).performClick();
        assertTrue(shown(R.id.linearLayoutPlayer));
        // A paused screen has released its player; its controls still answer a tap.
        view(R.id.imgBtnSkipFwd).performClick();
        controller.pause();
        tap(R.id.imgBtnSkipFwd);
        tap(R.id.imgBtnSkipBack);
        tap(R.id.imgBtnStop);
        until(() -> !shown(R.id.linearLayoutPlayer) && playButtonShown());
    }

    @Test
    public void severalRecordingsAreChosenFromAList() throws InterruptedException {
        // Two nexts reach hymn 3, which has several recordings and no recorded-by line, so the
        // play button opens a chooser; item 1 plays the second take.
        activity.onNextClick(null);
        activity.onNextClick(null);
        assertFalse(shown(R.id.textRecorded));
        tap(R.id.fabPlay);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select a Music", shadowOf(chooser).getTitle());
        assertEquals("Piano (Sample tone, second take)", shadowOf(chooser).getItems()[1]);
        shadowOf(chooser).clickOnItem(1);
        untilTheEnd();
        // Choosing again releases the player chosen before.
        SimpleExoPlayer first = player();
        tap(R.id.fabPlay);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The earlier instance reporting STATE_IDLE is how its release is seen.
        assertEquals(Player.STATE_IDLE, first.getPlaybackState());
        untilTheEnd();
    }

    @Test
    public void aRecordingThatCannotBeReadShowsTheErrorToast() throws Exception {
        // Adds a Music row for hymn 4 that names a file that cannot be read, straight into the
        // SQLCipher database held in DbCipherTableResult's private mDatabase.
        Field database = DbCipherTableResult.class.getDeclaredField("mDatabase");
        database.setAccessible(true);
        ContentValues row = new ContentValues();
        row.put("_id", 4);
        row.put("recorded", "Lost take");
        row.put("url", "missing.wav");
        row.put("isLocal", 1);
        ((SQLiteDatabase) database.get(activity.getDatabase())).insert("Music", null, row);

        MainActivityTest.search(activity, "4");
        tap(R.id.fabPlay);
        // The failure shows a single toast, and the controls fall back to the play button.
        until(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Error playing music. Please check your internet connection", ShadowToast.getTextOfLatestToast());
        until(() -> !shown(R.id.linearLayoutPlayer) && playButtonShown());
        // A player that failed is built again on the next tap.
        SimpleExoPlayer failed = player();
        tap(R.id.fabPlay);
        // assertNotSame checks identity, so a new instance was built; the second toast shows that
        // it fails the same way.
        assertNotSame(failed, player());
        until(() -> ShadowToast.shownToastCount() == 2);
    }
}
