/*
 * Lets the user set MIDI playback options and keeps them in the "MyPrefs" shared preferences: play
 * speed, transpose, which of four voices play, and an instrument number per voice. onCreate reads
 * each preference into views and fields. The seek bar and dialogs change only those views and
 * fields, and onPause writes them all back, so nothing is stored until the activity pauses.
 * Instrument and transpose numbers are stored as integers, and their labels come from resource
 * arrays matched by index.
 */
package com.garnevio.hublihymns;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.List;

public class MidiSettingsActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    private static final String preferenceName = "MyPrefs";
    private static final String TAG = "MidiSettingsActivity";
    private SharedPreferences sharedPref;
    private SeekBar seekPlaySpeed;
    private TextView tvPlaySpeed;
    /**
     * Seek bar progress p shows as p + 50 percent, so progress 0 is 50% and a stored speed of 100
     * becomes progress 50.
     */
    private int minSpeed = 50; //Offset added to the seek bar progress to get the play speed in %

    //Transpose instrument
    private TextView tvTranspose;
    /**
     * Current transpose number, parsed from a transpose_values entry and saved in onPause along
     * with its display text.
     */
    private int transpose;

    //Instrument per voice
    private static String [] instruments;   //Instrument exact entries
    /**
     * These static lists are shared by every instance and are filled once, on the first onCreate
     * that finds them null.
     */
    private static List<String> transposeValues;    //Transpose string-values
    private static List<String> instrumentValues;    //instrument string-values
    private CheckBox chkPlaySoprano1;
    private CheckBox chkPlayAlto2;
    private CheckBox chkPlayTenor3;
    private CheckBox chkPlayBass4;
    private TextView tvInstSoprano;
    private TextView tvInstAlto;
    private TextView tvInstTenor;
    private TextView tvInstBass;
    /**
     * View id of the voice row last clicked. The instrument dialog's listener reads it later to
     * know which voice to update.
     */
    private int currentVoice;
    /**
     * MIDI instrument numbers per voice. Each is 16 when unset or after a reset.
     */
    private int altoInst;
    private int tenorInst;
    private int sopranoInst;
    private int bassInst;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.w(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_midi_settings);

        //Get object to read and write preferences
        sharedPref = getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

        // The listener and tvPlaySpeed are set before setProgress so that the progress callback
        // can fill in the speed label.
        seekPlaySpeed = findViewById(R.id.seekPlaySeed);
        seekPlaySpeed.setOnSeekBarChangeListener(this);
        tvPlaySpeed = findViewById(R.id.tvPlaySpeed);

        // Stored speeds are percentages and the bar starts at 0, so minSpeed is taken off; the
        // default of 100 gives progress 50.
        int playSpeed = sharedPref.getInt("playSpeed", 100)-minSpeed;
        seekPlaySpeed.setProgress(playSpeed);

        transpose = sharedPref.getInt("transpose", 0);
        tvTranspose = findViewById(R.id.tvTranspose);
        // The label is restored from its own stored text, not looked up from transpose.
        tvTranspose.setText(sharedPref.getString("transposeText", "None"));

        boolean sPlay = sharedPref.getBoolean("sPlay", true);
        boolean aPlay = sharedPref.getBoolean("aPlay", true);
        boolean tPlay = sharedPref.getBoolean("tPlay", true);
        boolean bPlay = sharedPref.getBoolean("bPlay", true);

        chkPlaySoprano1 = findViewById(R.id.chkPlaySoprano1);
        chkPlayAlto2 = findViewById(R.id.chkPlayAlto2);
        chkPlayTenor3 = findViewById(R.id.chkPlayTenor3);
        chkPlayBass4 = findViewById(R.id.chkPlayBass4);

        chkPlaySoprano1.setChecked(sPlay);
        chkPlayAlto2.setChecked(aPlay);
        chkPlayTenor3.setChecked(tPlay);
        chkPlayBass4.setChecked(bPlay);

        // The three resource arrays are loaded only when still null, so later activity instances
        // reuse the static copies.
        if(instruments == null) {
            instruments = this.getResources().getStringArray(R.array.instEntries);
        }
        if(instrumentValues == null) {
            String[] arrayInstrumentOrdered = this.getResources().getStringArray(R.array.instValues);
            instrumentValues = Arrays.asList(arrayInstrumentOrdered);
        }
        if(transposeValues == null) {
            String[] arrayTransposeOrdered = this.getResources().getStringArray(R.array.transpose_values);
            transposeValues = Arrays.asList(arrayTransposeOrdered);
        }

        sopranoInst = sharedPref.getInt("sInst", 16);
        altoInst = sharedPref.getInt("aInst", 16);
        tenorInst = sharedPref.getInt("tInst", 16);
        bassInst = sharedPref.getInt("bInst", 16);
        //Indexes of instValues correspond to indexes of instruments
        tvInstSoprano = findViewById(R.id.tvInstSoprano);
        // The stored number must appear in instValues. Otherwise indexOf gives -1 and the array
        // lookup throws.
        tvInstSoprano.setText(instruments[instrumentValues.indexOf(String.valueOf(sopranoInst))]);
        tvInstAlto = findViewById(R.id.tvInstAlto);
        tvInstAlto.setText(instruments[instrumentValues.indexOf(String.valueOf(altoInst))]);
        tvInstTenor = findViewById(R.id.tvInstTenor);
        tvInstTenor.setText(instruments[instrumentValues.indexOf(String.valueOf(tenorInst))]);
        tvInstBass = findViewById(R.id.tvInstBass);
        tvInstBass.setText(instruments[instrumentValues.indexOf(String.valueOf(bassInst))]);

    }

    @Override
    public void onPause(){
        Log.w(TAG, "onPause");
        super.onPause();

        //Save settings
        SharedPreferences.Editor edit = sharedPref.edit();

        // Reverses the offset from onCreate, so progress 50 is saved as 100.
        edit.putInt("playSpeed", seekPlaySpeed.getProgress()+minSpeed);
        edit.putInt("transpose", transpose);
        edit.putString("transposeText", String.valueOf(tvTranspose.getText()));

        edit.putBoolean("sPlay", chkPlaySoprano1.isChecked());
        edit.putBoolean("aPlay", chkPlayAlto2.isChecked());
        edit.putBoolean("tPlay", chkPlayTenor3.isChecked());
        edit.putBoolean("bPlay", chkPlayBass4.isChecked());

        edit.putInt("sInst", sopranoInst);
        edit.putInt("aInst", altoInst);
        edit.putInt("tInst", tenorInst);
        edit.putInt("bInst", bassInst);

        // apply() writes the changes asynchronously and returns at once.
        edit.apply();
    }

    @Override
    protected void onResume() {
        Log.w(TAG, "onResume");
        super.onResume();
    }

    public void backClick(View view) {
        this.finish();  //Close activity
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // finish() is called on back, and the event is still passed on to the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();  //Close activity
        }

        return super.onKeyDown(keyCode, event);
    }

    public void restoreDefaults(View view) {

        // Asks for confirmation first. Only YES resets; NO just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setMessage("Reset settings?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetSettings();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Sets the same defaults onCreate uses for missing preferences. It changes only views and
     * fields, which are persisted on the next onPause.
     */
    private void resetSettings() {
        int defaultSpeed = 100-minSpeed;
        seekPlaySpeed.setProgress(defaultSpeed);

        transpose = 0;
        tvTranspose.setText("None");

        chkPlaySoprano1.setChecked(true);
        chkPlayAlto2.setChecked(true);
        chkPlayTenor3.setChecked(true);
        chkPlayBass4.setChecked(true);

        sopranoInst = 16;
        altoInst = 16;
        tenorInst = 16;
        bassInst = 16;
        // One label serves all four voices because they all reset to the same number.
        String resetInst = instruments[instrumentValues.indexOf(String.valueOf(16))];

        tvInstSoprano.setText(resetInst);
        tvInstAlto.setText(resetInst);
        tvInstTenor.setText(resetInst);
        tvInstBass.setText(resetInst);
    }

    public void changePitch(View view) {
        //Create the builder with required context
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //Set a title for alert dialog
        builder.setTitle("Change the pitch");

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Pre-checks the entry whose value equals the current transpose. If it is not found,
        // indexOf gives -1 and no item is checked.
        builder.setSingleChoiceItems(R.array.transpose_entries, transposeValues.indexOf(String.valueOf(transpose)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes both transpose_values and the transpose_entries shown in the list,
                // so the two arrays must stay the same length and order.
                transpose = Integer.valueOf(transposeValues.get(which));
                AlertDialog alert =(AlertDialog)dialog;
                //returns ListView
                ListView lv = alert.getListView();
                // The label shown is the adapter's item at which, the visible entry text, not the
                // numeric value.
                Object o = lv.getAdapter().getItem(which);

                tvTranspose.setText(String.valueOf(o));
                dialog.dismiss();
            }
        });

        // Create the alert dialog
        AlertDialog dialog = builder.create();
        // Display the alert dialog on the interface
        dialog.show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The progress shown here is still zero-based. Adding 50 gives the label, so progress 30
        // shows "80%".
        tvPlaySpeed.setText(String.valueOf(progress+minSpeed)+"%");    //0-based progress
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    //When clicking on the ListItem of each voice to play:
    public void changeInst(View view) {
        // The clicked view must be one of the four voice rows for the switch below to match.
        currentVoice = view.getId();

        // Keeps 16 when the id matches no voice.
        int currentInst = 16;
        switch (currentVoice)
        {
            case R.id.llInstSoprano1:
                currentInst = sopranoInst;
                break;
            case R.id.llInstAlto2:
                currentInst = altoInst;
                break;
            case R.id.llInstTenor3:
                currentInst = tenorInst;
                break;
            case R.id.llInstBass4:
                currentInst = bassInst;
                break;
        }

        // Finds the list position to pre-check from the voice's current instrument number.
        int currentInd = instrumentValues.indexOf(String.valueOf(currentInst));

        //Create the builder with required context
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //Set a title for alert dialog
        builder.setTitle("Change instrument");

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setSingleChoiceItems(instruments, currentInd, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The instrument number at the same index as the chosen name.
                int selectedInst = Integer.valueOf(instrumentValues.get(which));  //MIDI instrument per voice

                // Uses currentVoice as stored when the dialog was opened to decide which voice
                // field and label to update.
                switch (currentVoice)
                {
                    case R.id.llInstSoprano1:
                        sopranoInst = selectedInst;
                        tvInstSoprano.setText(instruments[which]);
                        break;
                    case R.id.llInstAlto2:
                        altoInst = selectedInst;
                        tvInstAlto.setText(instruments[which]);
                        break;
                    case R.id.llInstTenor3:
                        tenorInst = selectedInst;
                        tvInstTenor.setText(instruments[which]);
                        break;
                    case R.id.llInstBass4:
                        bassInst = selectedInst;
                        tvInstBass.setText(instruments[which]);
                        break;
                }

                dialog.dismiss();
            }
        });

        // Create the alert dialog
        AlertDialog dialog = builder.create();
        // Display the alert dialog on the interface
        dialog.show();

    }

    /**
     * Returning false means no options menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
}
