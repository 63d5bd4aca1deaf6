/*
 * Hosts the hymn reader: a bottom navigation bar swaps fragments into one container, and a header
 * row switches between a searchable title and a plain heading. The last hymn number, language,
 * type and font size are read from private preferences in onCreate, kept in static fields and
 * written back in onPause. HomeFragment reports each loaded hymn through onHymnChanged, which
 * updates the title, the favourite buttons and the stored number. The favourite, share, save-image
 * and text-size actions all act on that stored number or on the current HomeFragment. One
 * encrypted database wrapper is opened in onCreate, lent out through getDatabase and closed in
 * onDestroy.
 */
package com.garnevio.hublihymns;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.garnevio.hublihymns.database_sqlcipher.DbCipherTableResult;

import net.sqlcipher.database.SQLiteDatabase;

public class MainActivity extends FragmentActivity implements OnHymnChangedListener
{
    private static final String TAG = "MainActivity";
    /**
     * Request code that onRequestPermissionsResult matches to resume the save-image action after
     * the storage prompt.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 1;
    private static final String preferenceName = "MyPrefs";
    private static final String fontKey = "fontKey";
    private static final String langKey = "langKey";
    private static final String hymnNumberKey = "hymnNumberKey";
    private static final String hymnTypeKey = "hymnTypeKey";
    private static final String droppedDbKey = "droppedDbKey";
    /**
     * Static, so these values are shared by every instance of this activity in the process;
     * onCreate overwrites them from preferences and onPause saves them back.
     */
    private static Integer hymnNumber;
    private static String hymnType, hymnLang, appName;
    private static float fontSize;

    private EditText editHymn;
    private TextView textHeadingWithSearch, textHeadingWithoutSearch;
    private ImageButton imgBtnAddToFav;
    private ImageButton imgBtnRemoveFromFav;
    private SharedPreferences sharedPref;
    private FragmentManager fragmentManager;
    /**
     * The fragment last passed to changeFragment; every instanceof HomeFragment check below reads
     * it to decide whether hymn actions apply.
     */
    private Fragment fragment;
    private BottomNavigationView bottomNavigationView;
    /**
     * Menu id of the last tab picked in the navigation bar; it starts at 0 because the first home
     * fragment is loaded without setting it.
     */
    private int currentFragmentId;

    /**
     * Opened once in onCreate and returned by getDatabase, so fragments and this activity share
     * one connection.
     */
    public DbCipherTableResult mDatabaseCipherTable;

    final private int currentapiVersion = Build.VERSION.SDK_INT;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.w(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A launch that only brings an existing task forward and carries no extras ends this new
        // instance at once, before any view or database setup runs.
        Boolean isBroughtToFront = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                != 0;
        Boolean resultEmpty = getIntent().getExtras() == null;
        if (isBroughtToFront & resultEmpty)
        {
            this.finish();
            return;
        }
        // The native SQLCipher libraries must be loaded before DbCipherTableResult opens the
        // database below.
        SQLiteDatabase.loadLibs(this);

        editHymn = findViewById(R.id.editHymn);
        imgBtnAddToFav = findViewById(R.id.imgBtnAddToFav);
        imgBtnRemoveFromFav = findViewById(R.id.imgBtnRemoveFromFav);
        sharedPref = getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Defaults on first run are font size 22, language "K", hymn 1 and type "K".
        fontSize = sharedPref.getFloat(fontKey, 22);
        hymnLang = sharedPref.getString(langKey, "K");
        hymnNumber = sharedPref.getInt(hymnNumberKey, 1);
        hymnType = sharedPref.getString(hymnTypeKey, "K");

        editHymn.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Search, Done and a hardware Enter key-down all run the same search, and
                // returning true stops the editor from handling the key again.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_DONE) || ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
                {
                    onSearchAction(v);
                    return true;
                }
                return false;
            }
        });

        //set Kannada typeface to the EditText on versions before KitKat
        if (currentapiVersion < Build.VERSION_CODES.KITKAT)
        {
            TextView tvEditHymn = findViewById(R.id.tvEditHymn);
            Typeface typeFace = Typeface.createFromAsset(getAssets(), "NotoSansKannadar.ttf");
            tvEditHymn.setTypeface(typeFace);
        }

        appName = getResources().getString(R.string.app_name);
        fragmentManager = getSupportFragmentManager();
        initBottomNavigation();

        mDatabaseCipherTable = new DbCipherTableResult(this);

        // The flag is "F" until the first launch, so open(true) runs only once; every later launch
        // opens with false.
        if (sharedPref.getString(droppedDbKey, "F").equals("T"))
        {
            mDatabaseCipherTable.open(false);
        }
        else
        {
            mDatabaseCipherTable.open(true);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(droppedDbKey, "T");
            editor.apply();
        }

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "Pahoran.otf");
        textHeadingWithSearch = findViewById(R.id.textHeadingWithSearch);
        textHeadingWithoutSearch = findViewById(R.id.textHeadingWithoutSearch);
        textHeadingWithSearch.setTypeface(typeFace);
        textHeadingWithoutSearch.setTypeface(typeFace);
    }

    private void initBottomNavigation()
    {
        bottomNavigationView = findViewById(R.id.main_bottom_nav_view);
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener()
                {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem)
                    {
                        int menuId = menuItem.getItemId();
                        Log.w(TAG, String.valueOf(menuId) + " " + currentFragmentId);

                        // Picking the tab already shown does nothing, but since currentFragmentId
                        // starts at 0, the first tap on Home after launch still builds a fresh
                        // HomeFragment.
                        if (menuId != currentFragmentId)
                        {
                            currentFragmentId = menuId;
                            switch (menuId)
                            {
                                case R.id.home_nav:
                                {
                                    displayHeader(true);
                                    // Only the home fragment goes on the back stack; the other
                                    // tabs replace each other without history.
                                    changeFragment(HomeFragment.newInstance(hymnNumber), true, "HOME");
                                    break;
                                }
                                case R.id.category_nav:
                                {
                                    displayHeader(false, "Topics");
                                    changeFragment(IndexFragment.newInstance(false), false, "CAT");
                                    break;
                                }
                                case R.id.alphabet_nav:
                                {
                                    displayHeader(false, "Alphabetwise");
                                    changeFragment(IndexFragment.newInstance(true), false, "ALPHA");
                                    break;
                                }
                                case R.id.favourites_nav:
                                {
                                    displayHeader(false, "Favourites");
                                    changeFragment(new FavouriteFragment(), false, "FAV");
                                    break;
                                }
                                case R.id.about_nav:
                                {
                                    displayHeader(false, "About");
                                    changeFragment(new AboutFragment(), false, "ABOUT");
                                    break;
                                }
                            }
                        }
                        return true;
                    }
                });
        // Shows the home fragment at startup without touching the bar's selection or
        // currentFragmentId.
        displayHeader(true);
        changeFragment(HomeFragment.newInstance(hymnNumber), true, "HOME");
    }

    private void displayHeader(Boolean isHome)
    {
        displayHeader(isHome, "");
    }

    private void displayHeader(Boolean isHome, String heading)
    {
        LinearLayout linearLayoutWithoutSearch = findViewById(R.id.linearLayoutWithoutSearch);
        LinearLayout linearLayoutWithSearch = findViewById(R.id.linearLayoutWithSearch);

        // Home shows the header with the search switcher; every other tab hides it and shows the
        // plain heading with the given text.
        if (isHome)
        {
            linearLayoutWithoutSearch.setVisibility(View.GONE);
            linearLayoutWithSearch.setVisibility(View.VISIBLE);
        }
        else
        {
            textHeadingWithoutSearch.setText(heading);
            linearLayoutWithSearch.setVisibility(View.GONE);
            linearLayoutWithoutSearch.setVisibility(View.VISIBLE);
        }
    }

    private void changeFragment(Fragment newFragment, boolean addToBack, String tag)
    {
        // Stored before the transaction commits, so code that checks fragment sees the new one
        // even while the replace is still pending.
        fragment = newFragment;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_container, fragment);
        if (addToBack)
        {
            fragmentTransaction.addToBackStack(tag);
        }
        fragmentTransaction.commit();
    }

    @Override
    public void onPause()
    {
        Log.w(TAG, "onPause");
        super.onPause();
        // Persists the same four keys onCreate reads, so the next launch reopens the last hymn
        // with the same settings.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putFloat(fontKey, fontSize);
        editor.putString(langKey, hymnLang);
        editor.putInt(hymnNumberKey, hymnNumber);
        editor.putString(hymnTypeKey, hymnType);
        editor.apply();
    }

    @Override
    protected void onResume()
    {
        Log.w(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mDatabaseCipherTable.close();
    }

    public void searchClick(View view)
    {
        // The switcher flips from the title view to the search box; focus is moved first so the
        // keyboard opens for editHymn.
        ViewSwitcher switcher = findViewById(R.id.my_switcher);
        switcher.showNext();
        editHymn.requestFocus();
        //to display keyboard
        final InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editHymn, InputMethodManager.SHOW_IMPLICIT);
    }

    public void backClick(View view)
    {
        onBackPressed();
    }

    //Code to hide Search layout when Back button is pressed
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		/* Get the search box and hide it if it is displayed */
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            final View searchLL = findViewById(R.id.llSearch);
            ViewSwitcher switcher = findViewById(R.id.my_switcher);
            // When the search box is showing, Back only flips back to the title; skipping super
            // means this press is not tracked and so does not also run onBackPressed.
            if (switcher.getCurrentView() == searchLL)
            {
                switcher.showPrevious();
                return false;
            }
            else
            {
                return super.onKeyDown(keyCode, event);
            }
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
	    /* Nothing to do. The search box wasn't being displayed so the event should
		 * be handled by the parent.*/
    }

    // Triggered from the OnEditorActionListener of the hymn number EditText
    public void onSearchAction(View view)
    {
        ViewSwitcher switcher = findViewById(R.id.my_switcher);
        View v = this.getCurrentFocus();
        if (v != null && (v instanceof EditText))
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editHymn.getWindowToken(), 0);
        }

        // The search box is closed even when the input is empty, so an empty search just dismisses
        // it.
        switcher.showPrevious();

        String value = editHymn.getText().toString();

        if (!value.equals(""))
        {
            // A number beyond int range, for example "99999999999", reads as 0, which LoadHymn
            // turns away with its toast. Only a hymn that loads becomes current, through
            // onHymnChanged.
            Integer number;
            try
            {
                number = Integer.valueOf(value);
            }
            catch (NumberFormatException e)
            {
                number = 0;
            }
            if (number != null)
            {
                editHymn.setText("");
                HideSoftKeyboard();
                if (fragment instanceof HomeFragment)
                {
                    ((HomeFragment) fragment).LoadHymn(number, false, true);
                }
            }
        }
    }

    public void onNextClick(View view)
    {
        if (fragment instanceof HomeFragment)
        {
            ((HomeFragment) fragment).NextClick();
        }
    }

    public void onPrevClick(View view)
    {
        if (fragment instanceof HomeFragment)
        {
            ((HomeFragment) fragment).PrevClick();
        }
    }

    private void displayFavourite(Boolean isFavourite)
    {
        if (isFavourite)
        {
            imgBtnRemoveFromFav.setVisibility(View.VISIBLE);
            imgBtnAddToFav.setVisibility(View.GONE);
        }
        else
        {
            imgBtnRemoveFromFav.setVisibility(View.GONE);
            imgBtnAddToFav.setVisibility(View.VISIBLE);
        }
    }

    public void addToFavClick(View view)
    {
        // Uses the number last set by onHymnChanged or read from preferences, not whatever the
        // user typed into search.
        mDatabaseCipherTable.AddToFavourites(hymnNumber);
        displayFavourite(true);
    }

    public void removeFromFavClick(View view)
    {
        mDatabaseCipherTable.RemoveFromFavourites(hymnNumber);
        displayFavourite(false);
    }

    private void shareClick()
    {
        if (fragment instanceof HomeFragment)
        {
            String hymnText = ((HomeFragment) fragment).textHymn.getText().toString();
            // Nothing is shared while the hymn text is empty. The message is the header title, a
            // newline, the hymn text, then a credit line, for example "Title\nVerse...\n Shared
            // using " followed by the app name and " android app".
            if (hymnText.length() > 0)
            {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, textHeadingWithSearch.getText() + "\n" + hymnText + "\n Shared using " + appName + " android app");
                startActivity(Intent.createChooser(sendIntent, "Share"));
            }
        }
    }

    private void HideSoftKeyboard()
    {
        View v = this.getCurrentFocus();
        if (v != null && (v instanceof EditText))
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editHymn.getWindowToken(), 0);
        }
    }

    public void settingsClick(final View view)
    {
        ImageButton imgBtn = findViewById(R.id.imgBtnSettings);
        PopupMenu popup = new PopupMenu(this, imgBtn);
        popup.getMenuInflater().inflate(R.menu.activity_main, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                switch (item.getItemId())
                {
                    case R.id.textSize_settings:
                        if (fragment instanceof HomeFragment)
                        {
                            HomeFragment currentFragment = (HomeFragment) fragment;
                            float currentFontSize = currentFragment.GetFontSize();
                            ShowDialog(currentFontSize, currentFragment);
                        }
                        return true;
                    case R.id.share_hymn:
                        shareClick();
                        return true;
                    case R.id.save_settings:
                        try
                        {
                            // Without the storage permission the save is put off: the system
                            // prompt is shown and onRequestPermissionsResult calls saveBitmap if
                            // it is granted.
                            if (ContextCompat.checkSelfPermission(MainActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                            {
                                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_STORAGE);

                            }
                            else
                            {
                                saveBitmap();
                            }
                        }
                        catch (Exception Ex)
                        {
                            // Exceptions from the permission check or from saving are only logged,
                            // and the menu item still counts as handled.
                            Log.e(TAG, Ex.getMessage(), Ex);
                        }
                        return true;
                    case R.id.midi_settings:
                        startActivity(new Intent(MainActivity.this, MidiSettingsActivity.class));
                        return true;
                }
                return false;
            }
        });
        popup.show();
    }

    @Override
    public void onBackPressed()
    {
        // On the home fragment Back asks before finishing; on any other tab it returns to Home
        // instead of leaving.
        if (fragment instanceof HomeFragment)
        {
            new AlertDialog.Builder(this).setMessage("Are you sure you want to exit?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    finish();
                }
            }).

                    setNegativeButton("No", null).

                    show();
        }
        else
        {
            displayHeader(true);
            // Selecting the home item runs the navigation listener, which rebuilds HomeFragment
            // from the stored hymnNumber.
            bottomNavigationView.setSelectedItemId(R.id.home_nav);
        }
    }

    @Override
    public void onHymnChanged(int hymnNumber, String hymnTitle, boolean isFavourite)
    {
        // While Home is shown the header and favourite buttons are refreshed in place.
        if (fragment instanceof HomeFragment)
        {
            MainActivity.hymnNumber = hymnNumber;
            textHeadingWithSearch.setText(hymnTitle);
            displayFavourite(isFavourite);
        }
        else
        {
            Log.w(TAG, "onHymnChanged" + hymnNumber);
            // The number must be stored before selecting Home, because the navigation listener
            // reads it to build the new HomeFragment.
            MainActivity.hymnNumber = hymnNumber;
            bottomNavigationView.setSelectedItemId(R.id.home_nav);
        }
    }

    @Override
    public DbCipherTableResult getDatabase()
    {
        return this.mDatabaseCipherTable;
    }

    //show alert dialog with font size selection menu
    public void ShowDialog(float currentFontSize, final HomeFragment currentFragment)
    {
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.layout_custom_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        SeekBar seekbar = dialogView.findViewById(R.id.seekFontSize);
        // The bar covers 32 steps, progress 0 to 31, mapped to sizes MIN_TEXT_SIZE through
        // MIN_TEXT_SIZE + 31.
        seekbar.setMax(31);
        seekbar.setKeyProgressIncrement(1);
        // The cast truncates, so a current size of MIN_TEXT_SIZE + 10.7 starts the bar at 10. The
        // listener is attached after this line, so setting the start position does not change the
        // font.
        seekbar.setProgress((int) (currentFontSize - HomeFragment.MIN_TEXT_SIZE));
        builder.setTitle("Change Text Size");
        builder.setView(dialogView);

        seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Each move applies at once: dragging to progress 15 sets the size to
                // MIN_TEXT_SIZE + 15. Closing the dialog undoes nothing.
                currentFragment.SetFontSize(progress + HomeFragment.MIN_TEXT_SIZE);
            }
        });

        builder.setNegativeButton("Close", null).show();
    }

    //to load the view as bitmap
    public static Bitmap loadBitmapFromView(View v, int width, int height)
    {
        // Bitmap.createBitmap throws IllegalArgumentException for a width or height of 0, so the
        // view must already be laid out.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Filling with white first gives transparent parts of the view a white background in the
        // saved image.
        c.drawColor(Color.WHITE);
        v.draw(c);
        return b;
    }

    // used to save the Bitmap to Photo Gallery
    public void saveBitmap()
    {
        if (fragment instanceof HomeFragment)
        {
            String hymnText = ((HomeFragment) fragment).textHymn.getText().toString();
            if (hymnText.length() > 0)
            {
                // Only the text area is captured, at its on-screen size, not the header or
                // navigation bar.
                View view = this.findViewById(R.id.linearLayoutText);
                Bitmap bitmap = loadBitmapFromView(view, view.getWidth(), view.getHeight());
                if (bitmap != null)
                {
                    // The gallery title is "HYMN-" plus the stored number, for example "HYMN-12"
                    // for hymn 12.
                    MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "HYMN-" + hymnNumber.toString(), "Created using " + appName + " Android App");
                    Toast.makeText(this, "Saved Image in Gallery", Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_STORAGE)
        {
            // Only one permission is requested, so checking the first result is enough; an empty
            // result array, as when the prompt is cancelled, saves nothing.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                saveBitmap();
            }
        }
    }
}
