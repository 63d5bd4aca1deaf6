/*
 * Shows one hymn at a time and plays its recordings. A hymn number comes from the fragment
 * arguments, LoadHymn, PrevClick or NextClick and is checked against 1..maxHymns. GetData then
 * asks the host's database for the text fields and four parallel recording lists, which fill the
 * views and decide whether play controls appear. Playback runs through one ExoPlayer held in
 * player: playClick builds it, resumes it or offers a chooser, PlaybackStateListener expands or
 * collapses the controls and starts seekbar polling, and releasePlayer tears it down on pause and
 * on every hymn change. The host must implement OnHymnChangedListener, which supplies the database
 * and hears each change of hymn.
 */
package com.garnevio.hublihymns;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnHymnChangedListener} interface
 * to handle interaction events.
 * Use the {@link HomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle key under which newInstance stores the starting hymn number and onCreate reads it
     * back.
     */
    private static final String ARG_HYMN_ID = "hymnNumber";

    private static final String TAG = "HomeFragment";

    private OnHymnChangedListener mListener;

    /**
     * Number asked for; it may briefly hold an out-of-range value until LoadHymn checks it and
     * rolls it back to hymnKey.
     */
    private Integer hymnNumber;
    /**
     * Last number that passed the range check and was loaded; GetData queries by this, and it
     * stays null until the first valid load.
     */
    private Integer hymnKey;
    /**
     * Inclusive upper bound checked by both LoadHymn and NextClick, so hymn 243 is the last one
     * reachable.
     */
    private static Integer maxHymns = 243;

    private ScrollView scrollerText;
    private TextView textTitle;
    public TextView textHymn;
    private TextView textCategory;
    private TextView textAuthor;
    private TextView textMusician;
    private TextView textRecorded;
    /**
     * Static, so the size outlives this instance and is shared by every HomeFragment; it starts at
     * 0, which onCreateView treats as out of range and replaces with 20.
     */
    private static float fontSize;

    private LinearLayout llPlayControls;
    private FloatingActionButton fabPlay;
    private ProgressBar fabProgress;
    private ImageButton imgBtnPause;
    private ImageButton imgBtnStop;
    private ImageButton imgBtnSkipBack;
    private ImageButton imgBtnSkipFwd;
    private RelativeLayout rlStop;
    private SeekBar seekbar;

    /**
     * Filled together by LoadHymn from one database result and read at the same index in playClick
     * and showMtList, so entry i of each list describes the same recording.
     */
    private ArrayList<String> musicDescriptions;
    private ArrayList<String> musicRecorded;
    private ArrayList<String> musicUrls;
    private ArrayList<Integer> musicIsLocals;

    private SimpleExoPlayer player;
    private PlaybackStateListener playbackStateListener;
    private long finalTime = 0;
    /**
     * Playback position in milliseconds, refreshed by seekbarRunnable and moved directly by the
     * skip buttons; it goes stale while no runnable is posted.
     */
    private long currentTime;
    /**
     * True while the expanded control bar shows; the listener checks it so BUFFERING and READY do
     * not re-expand the bar, and createPlayer and releasePlayer clear it.
     */
    private boolean playControlsDisplayed = false;
    /**
     * Set by onPlayerError and cleared by createPlayer; while true, playClick builds a fresh
     * player instead of resuming the failed one.
     */
    private boolean playerError = false;
    /**
     * Posts seekbarRunnable on the looper of the thread that built this fragment.
     */
    private Handler myHandler = new Handler();

    public static final float MAX_TEXT_SIZE = 45;
    public static final float MIN_TEXT_SIZE = 14;
    public static final String streamURL="";
    /**
     * Delay in milliseconds between seekbar refreshes.
     */
    public static final int SEEKBAR_UPDATE_TIME = 600;
    /**
     * Skip distance in milliseconds, the unit of ExoPlayer positions.
     */
    public static final int JUMP_TIME = 5000;

    /**
     * Forwards a hymn change to the host activity, and does nothing while the fragment is detached
     * and mListener is null.
     */
    public void onHymnChanged(int hymnNumber, String hymnTitle, boolean isFavourite) {
        if(mListener!=null) {
            mListener.onHymnChanged(hymnNumber, hymnTitle, isFavourite);
        }
    }

    // Assign the listener implementing events interface that will receive the events
    // This is similar to a onClickListener for a button
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast listener is also the only source of the database in GetData, so a host without
        // it fails here at attach rather than on the first load.
        if (context instanceof OnHymnChangedListener) {
            mListener = (OnHymnChangedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnHymnChangedListener");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment stops reporting changes through onHymnChanged.
        mListener=null;
    }


    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     *
     * @param hymnNumber assign any hymnNumber for this active fragment
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance(int hymnNumber) {
        // Passing the number through arguments keeps it when the system recreates the fragment
        // through the empty constructor.
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_HYMN_ID, hymnNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as when built through the bare constructor, the fragment opens at
        // hymn 1.
        if (getArguments() != null) {
            hymnNumber = getArguments().getInt(ARG_HYMN_ID);
        } else {
            hymnNumber = 1;
        }
        Log.w(TAG, "onCreate: ---------------------" + hymnNumber.toString());
    }

    @Override
    public void onPause() {
        Log.w(TAG, "onPause");
        super.onPause();
        // Releasing here stops audio when the fragment leaves the foreground; player is then null,
        // so a later play tap builds a new one.
        releasePlayer();
    }
    @Override
    public void onResume() {
        Log.w(TAG, "onResume");
        super.onResume();
        // The recording lists survive the pause, so if this hymn has audio the collapsed controls,
        // just the play button, come back.
        if((musicUrls!=null) && musicUrls.size()>0){
            displayPlayControls(false, false);
        }
        else
            removePlayControls();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void SetFontSize(float size){
        // Writes the shared static size; textHymn must already be bound, so this works only after
        // onCreateView.
        fontSize = size;
        textHymn.setTextSize(size);
    }
    public float GetFontSize(){
        return fontSize;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        textTitle = view.findViewById(R.id.textTitle);
        textHymn = view.findViewById(R.id.textHymn);
        scrollerText = view.findViewById(R.id.scrollerText);
        textCategory = view.findViewById(R.id.textCategory);
        textAuthor = view.findViewById(R.id.textAuthor);
        textMusician = view.findViewById(R.id.textMusician);
        textRecorded = view.findViewById(R.id.textRecorded);
        llPlayControls = view.findViewById(R.id.linearLayoutPlayer);
        fabPlay = view.findViewById(R.id.fabPlay);
        fabProgress = view.findViewById(R.id.fabProgress);
        imgBtnPause = view.findViewById(R.id.imgBtnPause);
        imgBtnStop = view.findViewById(R.id.imgBtnStop);
        imgBtnSkipBack = view.findViewById(R.id.imgBtnSkipBack);
        imgBtnSkipFwd = view.findViewById(R.id.imgBtnSkipFwd);
        rlStop = view.findViewById(R.id.rlStop);
        seekbar = view.findViewById(R.id.seekBar);
        seekbar.setClickable(false);

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; setProgress calls from seekbarRunnable also arrive here
                // with fromUser false and are ignored, so the poller never seeks the player.
                if(player!=null && fromUser) {
                    // Progress runs 0..100 as a percentage of the duration: at 50 with a 200000 ms
                    // track the player seeks to 100000 ms, and multiplying before dividing keeps
                    // the long arithmetic precise.
                    player.seekTo(0, (progress * player.getDuration()) / 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The spinner stays hidden until the listener sees buffering.
        fabProgress.setVisibility(View.INVISIBLE);
        fabPlay.setOnClickListener(this);
        imgBtnStop.setOnClickListener(this);
        imgBtnPause.setOnClickListener(this);
        imgBtnSkipBack.setOnClickListener(this);
        imgBtnSkipFwd.setOnClickListener(this);
        // A tap on the buffering spinner goes to stopClick, the same as the two stop views.
        fabProgress.setOnClickListener(this);
	    rlStop.setOnClickListener(this);

        // Below KitKat the text views get the bundled font from assets; from KitKat on they keep
        // the default typeface.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "NotoSansKannadar.ttf");
            textHymn.setTypeface(font);
            textTitle.setTypeface(font);
            textCategory.setTypeface(font);
            textAuthor.setTypeface(font);
            textMusician.setTypeface(font);
        }
        // Resets the size to 20 when it is still the initial 0 or lies outside 14..45.
        if(fontSize < MIN_TEXT_SIZE || fontSize > MAX_TEXT_SIZE){
            fontSize = 20;
        }
        SetFontSize(fontSize);
        // First load is silent, so an out-of-range argument shows no toast.
        LoadHymn(true, true);

        return view;
    }

    public void PrevClick(){
        // Stops at hymn 1, where a tap does nothing.
        if(hymnNumber>1) {
            hymnNumber -= 1;
            LoadHymn(false, true);
        }
    }

    public void NextClick(){
        // Stops at maxHymns; a number below 1, possible before any hymn has loaded, does not
        // advance.
        if(hymnNumber>0 && hymnNumber<maxHymns) {
            hymnNumber += 1;
            LoadHymn(false, true);
        }
    }

    /**
     * Silent suppresses the toast for an out-of-range number, which leaves the hymn shown current.
     */
    public void LoadHymn(Integer hymnNumber, boolean silent, boolean dataFound) {
        // The number is stored before it is checked; the private overload either loads it or rolls
        // it back to hymnKey.
        this.hymnNumber = hymnNumber;
        LoadHymn(silent, dataFound);
    }

    private void LoadHymn(boolean silent, boolean dataFound) {
        Log.w(TAG, "LoadHymn: ---------------------" + hymnNumber.toString());
        // Out-of-range numbers return early and leave every view, and the number shown, as it was.
        if((hymnNumber<1 || hymnNumber>maxHymns) ) {
            if (silent==false) {
                Toast.makeText(getActivity(), "Enter Valid Song Number", Toast.LENGTH_LONG).show();
            }
            // Rolls back to the last loaded hymn: with hymnKey 12 and input 300, hymnNumber
            // returns to 12. Before any valid load hymnKey is null and the bad number stays.
            if (hymnKey != null) hymnNumber = hymnKey;
            return;
        }
        // Only now is the number accepted, so GetData and later rollbacks use it.
        hymnKey = hymnNumber;
        String hymnTitle = "No. " + hymnNumber;

        // Index 0 holds the hymn fields as a String array with the body at 0; indexes 1 to 4 are
        // the parallel recording lists read below.
        ArrayList<Object> hymnData = GetData();
        String[] hymnText = (String[]) hymnData.get(0);
        textHymn.setText(hymnText[0]);
        // Returns to the top so a new hymn does not open at the previous scroll position.
        scrollerText.scrollTo(0,0);
        musicDescriptions = (ArrayList<String>) hymnData.get(1);
        musicRecorded = (ArrayList<String>) hymnData.get(2);
        musicUrls = (ArrayList<String>) hymnData.get(3);
        musicIsLocals = (ArrayList<Integer>) hymnData.get(4);
        // No recordings, so both the control bar and the play button are hidden.
        if(musicUrls.size()==0) {
            removePlayControls();
            textRecorded.setVisibility(View.GONE);
        }
        else {
            // Recordings exist, so the controls show collapsed with only the play button visible.
            displayPlayControls(false, false);
            // With several recordings the single recorded-on line is hidden and the dialog in
            // showMtList lists them instead.
            if(musicRecorded.size()>1){
                textRecorded.setVisibility(View.GONE);
            }else {
                textRecorded.setVisibility(View.VISIBLE);
                textRecorded.setText("ಧ್ವನಿಮುದ್ರಣ : " + musicRecorded.get(0));
            }
        }

        // Fields used: 2 title, 3 author, 4 musician, 6 category, 7 the favourite flag as text.
        textTitle.setText("[ " + hymnText[2] + " ]");
        textAuthor.setText("ರಚನೆ : " + hymnText[3]);
        textMusician.setText("ರಾಗ : " + hymnText[4]);
        textCategory.setText(hymnText[6]);
        // Reports a title such as No. 12; Boolean.valueOf yields true only for the text true in
        // any letter case, so any other value means not a favourite.
        onHymnChanged(hymnNumber,hymnTitle, Boolean.valueOf(hymnText[7]));
        // Drops any player from the previous hymn so its audio stops and the next play tap builds
        // one for this hymn's recordings.
        releasePlayer();

    }

    private ArrayList<Object> GetData() {
        // Looks up by hymnKey rather than hymnNumber, so it reads the last validated number;
        // mListener is set only while attached.
        return mListener.getDatabase().getHymnText(hymnKey, "K");
    }

    @Override
    public void onClick(View v) {
        // Routes each bound view by id; imgBtnStop, rlStop and fabProgress share stopClick.
        switch (v.getId()) {
            case R.id.fabPlay:
                playClick(v);
                break;
            case R.id.imgBtnStop:
            case R.id.rlStop:
            case R.id.fabProgress:
                stopClick(v);
                break;
            case R.id.imgBtnPause:
                pauseClick(v);
                break;
            case R.id.imgBtnSkipBack:
                skipBackClick(v);
                break;
            case R.id.imgBtnSkipFwd:
                skipFwdClick(v);
                break;
        }
    }

    private void skipFwdClick(View v) {
        // Skips ahead only when the whole jump stays inside the track: at 196000 ms of 200000 ms
        // the target would be 201000, so the tap does nothing rather than seeking partway.
        if (player != null && (currentTime + JUMP_TIME) < player.getDuration()) {
            currentTime += JUMP_TIME;
            player.seekTo(0,currentTime);
        }
    }

    private void skipBackClick(View v) {
        // Skips back only when the result stays above 0: at 4000 ms the target would be -1000, so
        // the tap does nothing rather than seeking to the start.
        if (player != null && (currentTime - JUMP_TIME) > 0) {
            currentTime -= JUMP_TIME;
            player.seekTo(0,currentTime);
        }
    }

    public void playClick(View v) {
        // Before any load, or for a hymn without recordings, the tap is ignored.
        if((musicUrls==null) || musicUrls.size()==0)
            return;
        try {
            // Several recordings go through the chooser dialog, which builds the player itself.
            if(musicUrls.size()>1){
                showMtList();
            }
            else if(player != null && playerError == false){
                player.setPlayWhenReady(true);
            }
            else {
                // With no player or a failed one, build a new player for the only recording.
                createPlayer(musicUrls.get(0), musicIsLocals.get(0));
            }

        } catch (Exception e) {
            Log.e(getResources().getString(R.string.app_name), "Could not open file " + hymnNumber.toString() + " for playback.", e);
        }
    }

    private void createPlayer(String musicUrl, int islocalFile) {
        Log.w(TAG, "createPlayer : ----" + musicUrl);
        FragmentActivity activity = getActivity();
        // A player chosen before, or one that failed, is released before the new one is built.
        releasePlayer();
        try {
            player = new SimpleExoPlayer.Builder(activity).build();
            Uri uri;
            if(islocalFile==1){
                uri = Uri.parse("asset:///" + musicUrl);
            }else{
                uri = Uri.parse(musicUrl);
            }

            DefaultDataSourceFactory dataSourceFactory =
                    new DefaultDataSourceFactory(activity, "exoplayer-codelab");

            // Create a MediaSource for the given Url.
            ProgressiveMediaSource mediaSource =
                    new ProgressiveMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(uri);

            playbackStateListener = new PlaybackStateListener();
            player.addListener(playbackStateListener);
            // Play-when-ready is set before prepare, so playback starts once enough is buffered
            // and the listener sees BUFFERING and READY with it true.
            player.setPlayWhenReady(true);
            player.seekTo(0,  0);
            seekbar.setProgress(0);
            player.prepare(mediaSource, false, false);
            playerError = false;
            // Cleared so the first BUFFERING or READY event from this new player expands the
            // controls.
            playControlsDisplayed = false;
        } catch (Exception e) {
            Toast.makeText(activity, "Error: Unable to play music: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Release the ExoPlayer and stop the seekbar updates. Once the player
     * is released, music will no longer play.
     */
    private void releasePlayer() {
        // If there is no player, there is no need to release anything.
        myHandler.removeCallbacks(seekbarRunnable);
        // The listener is removed before release, so the released player reports no more state
        // changes to this fragment.
        if (player != null) {
            player.removeListener(playbackStateListener);
            player.release();
            player = null;
        }
        // Reset even without a player, so the next player's first event expands the controls
        // again.
        playControlsDisplayed = false;
    }

    /**
     * Refreshes the seekbar every SEEKBAR_UPDATE_TIME ms and re-posts itself only while a player
     * exists, so it stops after release. At 30000 ms of a 200000 ms track it sets progress 15.
     */
    Runnable seekbarRunnable = new Runnable() {

        @Override
        public void run() {
            if(player!=null) {
                currentTime = player.getCurrentPosition();
                seekbar.setProgress((int)(currentTime * 100 / player.getDuration()));
                myHandler.postDelayed(this, SEEKBAR_UPDATE_TIME);
            }
        }
    };

    public void pauseClick(View v) {
        if(player != null) {
            // Toggles play and pause; the icon then shows the action the next tap will take.
            if (player.isPlaying()) {
                player.setPlayWhenReady(false);
                imgBtnPause.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            } else {
                player.setPlayWhenReady(true);
                imgBtnPause.setImageResource(R.drawable.ic_pause_white_24dp);
            }
        }else{
            // With no player, as after onPause, the tap only collapses the controls back to the
            // play button.
            displayPlayControls(false,true);
        }
    }

    public void stopClick(View v) {
        // Rewinds and pauses without releasing, so a later play tap resumes this player from the
        // start. With no player, as after onPause, the tap only collapses the controls.
        displayPlayControls(false, true);
        if(player != null) {
            player.setPlayWhenReady(false);
            player.seekTo(0,  0);
        }
    }

    public void removePlayControls(){
        // Hides both the bar and the play button, for a hymn with no recordings.
        llPlayControls.setVisibility(View.GONE);
        fabPlay.hide();
    }

    public void displayPlayControls(boolean display, boolean animate){

        // Recorded before any animation ends, so the listener sees the new state at once.
        playControlsDisplayed = display;

        // The circular reveal is used from Lollipop on and only when animate is true; otherwise
        // visibility switches directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && animate) {
            // get the center for the clipping circle
            int cx = llPlayControls.getWidth() / 2;
            int cy = llPlayControls.getHeight() / 2;

            // get the initial radius for the clipping circle
            float finalRadius = (float) Math.hypot(cx, cy);

            // The radius reaches the corners from the centre: a 400 by 100 bar gives cx 200, cy 50
            // and a radius of about 206.2.
            Animator animator;
            if(display) {
                // create the animator for this view (the start radius is zero)
                animator = ViewAnimationUtils.createCircularReveal(llPlayControls, cx, cy, 0, finalRadius);
                // On expand the bar becomes visible before the reveal starts, so the animation has
                // a view to draw.
                fabPlay.hide();
                imgBtnPause.setImageResource(R.drawable.ic_pause_white_24dp);
                llPlayControls.setVisibility(View.VISIBLE);
            }
            else {
                // create the animation (the final radius is zero)
                animator = ViewAnimationUtils.createCircularReveal(llPlayControls, cx, cy, finalRadius, 0);

                // make the view invisible when the animation is done
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Visibility changes only when the shrink finishes, so the bar stays drawn
                        // during the animation and the play button returns afterwards.
                        super.onAnimationEnd(animation);
                        llPlayControls.setVisibility(View.GONE);
                        fabPlay.show();
                    }
                });
            }
            // start the animation
            animator.start();
        } else {
            // Same end states as the animated path, applied at once.
            if(display) {
                imgBtnPause.setImageResource(R.drawable.ic_pause_white_24dp);
                llPlayControls.setVisibility(View.VISIBLE);
                fabPlay.hide();
            }
            else{
                llPlayControls.setVisibility(View.GONE);
                fabPlay.show();
            }
        }

    }

    /**
     * Turns ExoPlayer state changes into control-bar changes and seekbar polling; createPlayer
     * registers one instance per player and releasePlayer removes it.
     */
    private class PlaybackStateListener implements Player.EventListener{

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            String stateString;
            Log.d(TAG, Boolean.toString(playerError));
            Log.d(TAG, Boolean.toString(playControlsDisplayed));
            switch (playbackState) {
                case Player.STATE_IDLE:
                    // Idle after an error collapses the bar at once; idle while play is still
                    // requested expands it.
                    if(playerError)
                        displayPlayControls(false, false);
                    else if(playWhenReady)
                        displayPlayControls(true, true);
                    stateString = "ExoPlayer.STATE_IDLE      -";
                    break;
                case Player.STATE_BUFFERING:
                    // While loading with play requested, the bar is expanded once and the
                    // buffering spinner shown.
                    if(playWhenReady) {
                        if(!playControlsDisplayed)
                            displayPlayControls(true, false);
                        fabProgress.setVisibility(View.VISIBLE);
                    }
                    stateString = "ExoPlayer.STATE_BUFFERING -";
                    break;
                case Player.STATE_READY:
                    if(playWhenReady){
                        if(!playControlsDisplayed)
                            displayPlayControls(true, false);
                        // Each READY with play requested posts the poller; READY while paused
                        // removes it, so the seekbar stops moving.
                        myHandler.postDelayed(seekbarRunnable, SEEKBAR_UPDATE_TIME);
                    }
                    else{
                        myHandler.removeCallbacks(seekbarRunnable);
                    }
                    // READY means buffering is over in either case, so the spinner hides.
                    fabProgress.setVisibility(View.INVISIBLE);
                    stateString = "ExoPlayer.STATE_READY     -";
                    break;
                case Player.STATE_ENDED:
                    // At the end the player is kept but paused and rewound, so a play tap starts
                    // again from the beginning without rebuilding.
                    displayPlayControls(false, true);
                    player.setPlayWhenReady(false);
                    player.seekTo(0,  0);
                    stateString = "ExoPlayer.STATE_ENDED     -";
                    break;
                default:
                    stateString = "UNKNOWN_STATE             -";
                    break;
            }
            Log.d(TAG, "changed state to " + stateString
                    + " playWhenReady: " + playWhenReady);
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // Marks the player as failed so playClick builds a new one on the next tap; the
            // message names the connection whatever the error type.
            playerError = true;
            Toast.makeText(getActivity(), "Error playing music. Please check your internet connection", Toast.LENGTH_LONG).show();
            // Logs the underlying cause for the three listed types; other types only get the
            // toast.
            switch (e.type) {
                case ExoPlaybackException.TYPE_SOURCE:
                    Log.e(TAG, "TYPE_SOURCE: " + e.getSourceException().getMessage());
                    break;

                case ExoPlaybackException.TYPE_RENDERER:
                    Log.e(TAG, "TYPE_RENDERER: " + e.getRendererException().getMessage());
                    break;

                case ExoPlaybackException.TYPE_UNEXPECTED:
                    Log.e(TAG, "TYPE_UNEXPECTED: " + e.getUnexpectedException().getMessage());
                    break;
            }
        }

    }

    /**
     * Lists the recording descriptions; the tapped index picks the URL and local flag at the same
     * position, so the three lists must keep the same length and order.
     */
    private void showMtList(){
        // Initialize a new instance of alert dialog builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity()
        );

        // Set the alert dialog title
        builder.setTitle("Select a Music");

        // Set the cancel button
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismiss the dialog
                dialog.dismiss();
            }
        });

        // Set a list of items to be displayed in the dialog as the content
        builder.setItems(musicDescriptions.toArray(new String[musicDescriptions.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Builds a player for the choice, and createPlayer releases any current one first.
                createPlayer(musicUrls.get(which), musicIsLocals.get(which));
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        // Display the alert dialog on interface
        dialog.show();
    }


}
