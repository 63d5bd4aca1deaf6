/*
 * Drives MainActivity under Robolectric as a user would and checks the home screen against the
 * sample data: hymn paging and search, favourites, the topic, alphabet and favourites lists, the
 * settings menu and the back key. Each test gets a fresh activity that opens at hymn 1. Helpers
 * click views or call the activity's handlers, then idle the main looper so that work posted by a
 * click has run before anything is read. search and settings are static so the other test classes
 * can drive their own MainActivity the same way.
 */
package com.garnevio.hublihymns;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inspector.WindowInspector;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The home screen, its indexes, favourites and settings menu, from MainActivity as it starts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * setup runs create, start and resume and makes the window visible, so the views exist and the
     * first hymn is shown before any test body runs.
     */
    private ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private MainActivity activity = controller.get();

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fragment transactions and other work that a click posts to the main looper take effect only
     * once the looper is idled.
     */
    private void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Fires the search action as the keyboard's search key does, so the number goes through the
     * same check as a typed entry.
     */
    static void search(MainActivity activity, String number) {
        activity.searchClick(null);
        EditText edit = activity.findViewById(R.id.editHymn);
        edit.setText(number);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The switcher shows either the heading or the search box, so the box counts as open only
     * while llSearch is its current child.
     */
    private boolean searchOpen() {
        ViewSwitcher switcher = activity.findViewById(R.id.my_switcher);
        return switcher.getCurrentView() == activity.findViewById(R.id.llSearch);
    }

    private void nav(int itemId) {
        activity.findViewById(itemId).performClick();
        idle();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Casts whatever fragment sits in main_container, so call it only after opening one of the
     * list screens.
     */
    private ListView list() {
        return ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container)).getListView();
    }

    /**
     * Rows are read from the adapter rather than from child views, so rows that are off screen
     * count too.
     */
    private List<String> rows() {
        ListView list = list();
        String[] rows = new String[list.getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = String.valueOf(list.getItemAtPosition(i));
        }
        return Arrays.asList(rows);
    }

    /**
     * FavouriteFragment's onListItemClick uses only the position, so a null row view is enough
     * there.
     */
    private void tapRow(int position) {
        list().performItemClick(null, position, position);
        idle();
    }

    /** Picks an item of the settings button's popup menu, as a tap on it does. */
    static void settings(MainActivity activity, String item) {
        // The popup opens in its own window, so the newest global window view is taken as the menu
        // and searched for its ListView.
        activity.settingsClick(null);
        shadowOf(getMainLooper()).idle();
        List<View> windows = WindowInspector.getGlobalWindowViews();
        ListView menu = findList(windows.get(windows.size() - 1));
        // Every item whose label matches is clicked; an unknown label clicks nothing, and the
        // method returns quietly.
        for (int i = 0; i < menu.getCount(); i++) {
            if (String.valueOf(menu.getItemAtPosition(i)).equals(item)) {
                menu.performItemClick(menu.getChildAt(i), i, i);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first ListView in the tree, or null if there is none;
     * the loop condition ends at once for a view that is not a ViewGroup.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Boxes the hymn numbers so assertEquals can compare them with Arrays.asList of Integers; an
     * int[] passed to Arrays.asList would become a one-element list.
     */
    private List<Integer> favourites() {
        int[] keys = activity.getDatabase().getFavourites().keys;
        Integer[] boxed = new Integer[keys.length];
        for (int i = 0; i < keys.length; i++) {
            boxed[i] = keys[i];
        }
        return Arrays.asList(boxed);
    }

    @Test
    public void opensOnHymnOneWithItsFieldsAndTheBottomBar() {
        assertEquals("No. 1", text(R.id.textHeadingWithSearch));
        assertTrue(text(R.id.textHymn).startsWith("Lumi sava tera,\nkoli ande vim."));
        assertEquals("[ Lumi Sava ]", text(R.id.textTitle));
        assertEquals("ರಚನೆ : K. Mardi", text(R.id.textAuthor));
        assertEquals("ರಾಗ : S. Tolan", text(R.id.textMusician));
        assertEquals("Praise", text(R.id.textCategory));
        assertTrue(shown(R.id.imgBtnAddToFav));
        for (int item : new int[]{R.id.home_nav, R.id.category_nav, R.id.alphabet_nav, R.id.favourites_nav, R.id.about_nav}) {
            assertTrue(shown(item));
        }
    }

    @Test
    public void nextAndPreviousStayWithinOneTo243() {
        // Hymn 1 is the lower bound, so previous leaves it in place.
        activity.onPrevClick(null);
        assertEquals("No. 1", text(R.id.textHeadingWithSearch));
        activity.onNextClick(null);
        assertEquals("No. 2", text(R.id.textHeadingWithSearch));
        assertTrue(text(R.id.textHymn).startsWith("Moro linde faya"));
        activity.onPrevClick(null);
        assertTrue(text(R.id.textHymn).startsWith("Lumi sava tera"));

        // Searching straight to 243 lets a single next test the upper bound, which stays put just
        // as 1 did.
        search(activity, "243");
        activity.onNextClick(null);
        assertEquals("No. 243", text(R.id.textHeadingWithSearch));
        // The sample data has no hymn 243: its fields stay empty.
        assertEquals("", text(R.id.textHymn));
    }

    @Test
    public void searchOpensTheHymnEntered() {
        search(activity, "3");
        assertFalse(searchOpen());
        assertEquals("No. 3", text(R.id.textHeadingWithSearch));
        assertTrue(text(R.id.textHymn).startsWith("Sela voni taru"));
        assertEquals("Evening", text(R.id.textCategory));
    }

    @Test
    public void anOutOfRangeEntryOnlyWarnsAndAnEmptyOneOnlyClosesTheBox() {
        // 244 is one past the last hymn, 0 is one below the first, and 99999999999 is too big for
        // an int. Each gives one toast and none changes the hymn, so three toasts appear in all.
        search(activity, "244");
        assertEquals("Enter Valid Song Number", ShadowToast.getTextOfLatestToast());
        assertEquals("No. 1", text(R.id.textHeadingWithSearch));
        search(activity, "0");
        search(activity, "99999999999");
        assertEquals(3, ShadowToast.shownToastCount());
        // The hymn shown stays the current one.
        activity.addToFavClick(null);
        assertEquals(Arrays.asList(1), favourites());
        activity.onNextClick(null);
        assertEquals("No. 2", text(R.id.textHeadingWithSearch));

        // An empty entry acts as a cancel: the box closes, the hymn stays No. 2 and no fourth
        // toast appears.
        search(activity, "");
        assertFalse(searchOpen());
        assertEquals("No. 2", text(R.id.textHeadingWithSearch));
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void theBackKeyClosesTheSearchBoxOnly() {
        activity.searchClick(null);
        assertTrue(searchOpen());
        // A full down-and-up pair is sent, as a real key press gives. The absence of any dialog
        // shows that the exit prompt was not raised while the box was open.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(searchOpen());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void favouritesAreAddedAndRemovedAndShownOnReturn() {
        // Adding hymn 1 swaps the add button for remove, and paging to hymn 2 and back shows the
        // buttons are set again for each hymn shown.
        activity.addToFavClick(null);
        assertTrue(shown(R.id.imgBtnRemoveFromFav));
        assertFalse(shown(R.id.imgBtnAddToFav));
        assertEquals(Arrays.asList(1), favourites());

        activity.onNextClick(null);
        assertTrue(shown(R.id.imgBtnAddToFav));
        activity.onPrevClick(null);
        assertTrue(shown(R.id.imgBtnRemoveFromFav));

        activity.removeFromFavClick(null);
        assertTrue(shown(R.id.imgBtnAddToFav));
        assertFalse(shown(R.id.imgBtnRemoveFromFav));
        assertEquals(Arrays.asList(), favourites());
    }

    @Test
    public void theFavouritesListOpensATappedHymn() {
        // Hymns 3 and 5 are added. FavouriteFragment's key array maps row 0 back to 3, so the tap
        // opens hymn 3 with its remove button showing.
        search(activity, "3");
        activity.addToFavClick(null);
        activity.onNextClick(null);
        activity.onNextClick(null);
        activity.addToFavClick(null);

        nav(R.id.favourites_nav);
        assertEquals("Favourites", text(R.id.textHeadingWithoutSearch));
        assertEquals(Arrays.asList("Sela voni taru", "Miva tol sarin"), rows());
        tapRow(0);
        assertEquals("No. 3", text(R.id.textHeadingWithSearch));
        assertTrue(text(R.id.textHymn).startsWith("Sela voni taru"));
        assertTrue(shown(R.id.imgBtnRemoveFromFav));
    }

    @Test
    public void theTopicsIndexListsTheChosenTopicsHymns() {
        // The topic spinner starts on Praise, whose rows are hymns 1 and 2. Choosing the second
        // topic lists hymn 5 and then hymn 3, so row 0 opens hymn 5.
        nav(R.id.category_nav);
        assertEquals("Topics", text(R.id.textHeadingWithoutSearch));
        Spinner spinner = activity.findViewById(R.id.spHymnCat);
        assertEquals("Praise", spinner.getItemAtPosition(0));
        assertEquals(Arrays.asList("Lumi sava tera", "Moro linde faya"), rows());
        spinner.setSelection(1);
        // Idling lets the new selection reach the list before its rows are read.
        idle();
        assertEquals(Arrays.asList("Miva tol sarin", "Sela voni taru"), rows());
        tapRow(0);
        assertEquals("No. 5", text(R.id.textHeadingWithSearch));
        assertTrue(text(R.id.textHymn).startsWith("Miva tol sarin"));
    }

    @Test
    public void theAlphabeticalIndexListsTheHymnsUnderALetter() {
        // The sample data gives three letters. The first covers hymns 1 and 4, and the last, at
        // index 2, covers only hymn 3.
        nav(R.id.alphabet_nav);
        assertEquals("Alphabetwise", text(R.id.textHeadingWithoutSearch));
        Spinner spinner = activity.findViewById(R.id.spHymnCat);
        assertEquals(3, spinner.getCount());
        assertEquals(Arrays.asList("Lumi sava tera", "Lira pe domo"), rows());
        spinner.setSelection(2);
        idle();
        assertEquals(Arrays.asList("Sela voni taru"), rows());
        tapRow(0);
        assertEquals("No. 3", text(R.id.textHeadingWithSearch));
    }

    @Test
    public void aboutShowsTheAboutScreen() {
        nav(R.id.about_nav);
        assertEquals("About", text(R.id.textHeadingWithoutSearch));
        assertTrue(shown(R.id.linearLayoutWithoutSearch));
        assertFalse(shown(R.id.linearLayoutWithSearch));
        // The about fragment's root is a ViewGroup whose first child is its title.
        ViewGroup about = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        assertEquals("Hymn Book", ((TextView) about.getChildAt(0)).getText().toString());
    }

    @Test
    public void theTextSizeBarSetsTheHymnsSize() {
        // The bar maps progress p to a size of p + 14 sp, so 0 gives 14 and 31 gives 45.
        // getTextSize returns pixels, hence the scaledDensity factor.
        settings(activity, "Text size");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Change Text Size", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        SeekBar bar = dialog.findViewById(R.id.seekFontSize);
        TextView hymn = activity.findViewById(R.id.textHymn);
        float density = activity.getResources().getDisplayMetrics().scaledDensity;
        bar.setProgress(0);
        assertEquals(14 * density, hymn.getTextSize(), 0.01);
        bar.setProgress(31);
        assertEquals(45 * density, hymn.getTextSize(), 0.01);
    }

    @Test
    public void shareSendsTheHeadingAndTheHymnText() {
        // The shared text is the heading, a newline and the hymn text, ending with a fixed
        // signature line; it is sent as an ACTION_SEND inside a chooser.
        settings(activity, "Share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String shared = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.startsWith("No. 1\nLumi sava tera,"));
        assertTrue(shared.endsWith("\n Shared using Hymn Book android app"));
    }

    @Test
    public void saveAsksForStorageThenInsertsTheImage() {
        // The first Save only requests WRITE_EXTERNAL_STORAGE and shows no toast. The grant is
        // then delivered by hand with the activity's own request code, after which the image goes
        // into the external images store and a toast confirms it.
        settings(activity, "Save");
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertNull(ShadowToast.getLatestToast());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Saved Image in Gallery", ShadowToast.getTextOfLatestToast());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void backAsksBeforeExitOnHomeAndReturnsHomeElsewhere() {
        // From a list screen, the first child of the plain heading bar returns home to hymn 1.
        // Back on home then asks before exiting, and the positive button finishes the activity.
        nav(R.id.category_nav);
        ((ViewGroup) activity.findViewById(R.id.linearLayoutWithoutSearch)).getChildAt(0).performClick();
        idle();
        assertEquals("No. 1", text(R.id.textHeadingWithSearch));
        assertTrue(shown(R.id.linearLayoutWithSearch));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewStartShowsTheHymnLastShown() {
        search(activity, "4");
        // Ending the lifecycle in full before building a second activity shows that the last hymn
        // outlives the activity, not just its views.
        controller.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("No. 4", ((TextView) again.findViewById(R.id.textHeadingWithSearch)).getText().toString());
        assertTrue(((TextView) again.findViewById(R.id.textHymn)).getText().toString().startsWith("Lira pe domo"));
    }

    @Test
    public void onlyTheFirstLaunchRebuildsTheDatabase() {
        // The favourite surviving a restart shows the database file is reused. Writing F to
        // droppedDbKey in MyPrefs makes the next start rebuild it from the asset, so favourites
        // are empty and hymn 1 shows again.
        activity.addToFavClick(null);
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList(1), favourites());

        // commit writes synchronously, so the new activity reads the flag as it starts.
        activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("droppedDbKey", "F").commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList(), favourites());
        assertTrue(text(R.id.textHymn).startsWith("Lumi sava tera"));
    }
}
