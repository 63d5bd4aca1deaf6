/*
 * Checks MidiSettingsActivity's defaults. It also checks that speed, transpose, each part's
 * instrument and its play box survive a restart, and that restore defaults resets them only on
 * yes. open and leave run a full lifecycle so that each reopen reads the stored values afresh.
 * choose and press act on the newest dialog and then idle the looper.
 */
package com.garnevio.hublihymns;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The MIDI settings screen, opened from the app's settings menu. */
@RunWith(RobolectricTestRunner.class)
public class MidiSettingsActivityTest {
    /**
     * Index i of ROWS, LABELS and CHECKS is the same part, soprano through bass, so one loop index
     * serves all three.
     */
    private static final int[] ROWS = {R.id.llInstSoprano1, R.id.llInstAlto2, R.id.llInstTenor3, R.id.llInstBass4};
    private static final int[] LABELS = {R.id.tvInstSoprano, R.id.tvInstAlto, R.id.tvInstTenor, R.id.tvInstBass};
    private static final int[] CHECKS = {R.id.chkPlaySoprano1, R.id.chkPlayAlto2, R.id.chkPlayTenor3, R.id.chkPlayBass4};

    private ActivityController<MidiSettingsActivity> controller;
    private MidiSettingsActivity midi;

    private void open() {
        controller = Robolectric.buildActivity(MidiSettingsActivity.class).setup();
        midi = controller.get();
    }

    private void leave() {
        controller.pause().stop().destroy();
    }

    private String text(int id) {
        return ((TextView) midi.findViewById(id)).getText().toString();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void choose(int which) {
        dialog().getListView().performItemClick(null, which, which);
        shadowOf(getMainLooper()).idle();
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void assertDefaults() {
        // Progress 50 shows 100%, so the label reads progress plus 50: 30 gives 80% and 0 gives
        // 50%.
        assertEquals(50, ((SeekBar) midi.findViewById(R.id.seekPlaySeed)).getProgress());
        assertEquals("100%", text(R.id.tvPlaySpeed));
        assertEquals("None", text(R.id.tvTranspose));
        for (int i = 0; i < 4; i++) {
            assertEquals("Drawbar Organ", text(LABELS[i]));
            assertTrue(((CheckBox) midi.findViewById(CHECKS[i])).isChecked());
        }
    }

    @Test
    public void opensFromTheMenuAndKeepsEverySetting() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.settings(main, "MIDI settings");
        // The started intent is reused to build the settings screen, so it opens as the menu item
        // would open it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(MidiSettingsActivity.class, intent).setup();
        midi = controller.get();
        assertDefaults();

        ((SeekBar) midi.findViewById(R.id.seekPlaySeed)).setProgress(30);
        assertEquals("80%", text(R.id.tvPlaySpeed));
        midi.changePitch(null);
        choose(5);
        assertEquals("+2", text(R.id.tvTranspose));
        // Part i takes instrument i + 2, so positions 2 to 5 are Church Organ, Violin, Choir Aahs
        // and Flute; each is checked again after the reopen.
        for (int i = 0; i < 4; i++) {
            midi.findViewById(ROWS[i]).performClick();
            assertEquals("Change instrument", ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString());
            choose(i + 2);
        }
        ((CheckBox) midi.findViewById(R.id.chkPlayTenor3)).setChecked(false);
        // backClick finishes the screen, and leave then ends its lifecycle so that open can start
        // a new one from the stored values.
        midi.backClick(null);
        assertTrue(midi.isFinishing());
        leave();

        open();
        assertEquals("80%", text(R.id.tvPlaySpeed));
        assertEquals("+2", text(R.id.tvTranspose));
        String[] names = {"Church Organ", "Violin", "Choir Aahs", "Flute"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], text(LABELS[i]));
            // changeInst takes the row view, which tells it the part, and its dialog marks that
            // part's stored choice.
            midi.changeInst(midi.findViewById(ROWS[i]));
            assertEquals(i + 2, dialog().getListView().getCheckedItemPosition());
        }
        assertFalse(((CheckBox) midi.findViewById(R.id.chkPlayTenor3)).isChecked());
    }

    @Test
    public void thePitchChosenIsStoredAsItsShiftAndCheckedAgain() {
        open();
        midi.changePitch(null);
        choose(1);
        assertEquals("-2", text(R.id.tvTranspose));
        leave();
        // Read after leave, the stored value is the shift -2, not the list position 1 that chose
        // it.
        assertEquals(-2, midi.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getInt("transpose", 0));

        open();
        midi.changePitch(null);
        // Reopening marks position 1 again, so the stored shift maps back to its list position.
        assertEquals(1, dialog().getListView().getCheckedItemPosition());
    }

    /**
     * Speed 0, transpose 6, the bass set to position 0 (Acoustic Grand Piano) and alto unchecked
     * are set first. No keeps these changes, yes restores every default, and a reopen keeps the
     * defaults.
     */
    @Test
    public void restoreDefaultsResetsEverySettingOnlyOnYes() {
        open();
        ((SeekBar) midi.findViewById(R.id.seekPlaySeed)).setProgress(0);
        midi.changePitch(null);
        choose(6);
        midi.changeInst(midi.findViewById(R.id.llInstBass4));
        choose(0);
        ((CheckBox) midi.findViewById(R.id.chkPlayAlto2)).setChecked(false);

        midi.restoreDefaults(null);
        assertEquals("Reset settings?", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("50%", text(R.id.tvPlaySpeed));
        assertEquals("Acoustic Grand Piano", text(R.id.tvInstBass));

        midi.restoreDefaults(null);
        press(AlertDialog.BUTTON_POSITIVE);
        assertDefaults();
        leave();
        open();
        assertDefaults();
    }
}
