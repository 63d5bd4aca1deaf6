/*
 * Wraps an SQLCipher database reached through the singleton DbCipherTableResultHelper. open() must
 * be called before any query or favourite method, because it sets mDatabase. The list methods read
 * rows with _id and kanText columns into a ListItems, using parallel keys and values in row order.
 * getHymnText combines hymn fields with its recordings. Query errors are logged rather than
 * thrown, so callers may get empty or partial results.
 */
package com.garnevio.hublihymns.database_sqlcipher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.garnevio.hublihymns.ListItems;

import java.util.ArrayList;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class DbCipherTableResult {
    private static final String TAG = "DbCipherTableResult";   //Debugging
    private DbCipherTableResultHelper mDbHelper;
    private SQLiteDatabase mDatabase;

    public DbCipherTableResult(Context context) {
        mDbHelper = DbCipherTableResultHelper.getInstance(context);
    }

    public void open(boolean recreate) throws SQLException {
        // With recreate true, the helper drops the database before it is reopened.
        if (recreate) mDbHelper.dropDatabase();

        mDatabase = mDbHelper.getWritableDatabase("DATABASE_PASSWORD_PLACEHOLDER");
    }

    public void close() {
        mDbHelper.close();
    }

    //Favourites
    public void AddToFavourites(Integer hymnId) {
        ContentValues args = new ContentValues();
        args.put("hymnId", hymnId);
        Log.w(TAG, "Add to Favourite: ---------------------" + hymnId);
        // Adds one Favourites row per call, with no check for an existing row for the same hymn.
        mDatabase.insert("Favourites", null, args);
    }

    public void RemoveFromFavourites(Integer hymnId) {
        // Deletes every Favourites row with this hymnId.
        mDatabase.delete("Favourites", "hymnId=?", new Integer[]{hymnId});
        Log.w(TAG, "Remove from Favourite: ---------------------" + hymnId);
    }

    /**
     * Returns a five-element list. It holds the eight-string hymnText array, then display texts,
     * recorded values, urls and isLocal flags for each Music row of the hymn.
     */
    public ArrayList<Object> getHymnText(int hymnId, String language) {
        Cursor c = null;
        String[] hymnText = new String[8];  //Title, tune, tune type, author, musician, recorded, MainCatId, Favourite
        ArrayList<String> customText = new ArrayList<>();
        ArrayList<String> recorded = new ArrayList<>();
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<Integer> isLocal = new ArrayList<>();
        ArrayList<Object> allHymnFields = new ArrayList<>();

        try {
            // The left join leaves f.hymnId null when the hymn is not a favourite, and that null
            // drives the flag stored at index 7.
            String query = "SELECT kanText, tune, tuneType, author, musician, recorded, cat, f.hymnId  " +
                    "FROM Hymns h LEFT OUTER JOIN Favourites f ON h._id=f.hymnId " +
                    "WHERE h._id=?";

            c = mDatabase.rawQuery(query, new String[]{String.valueOf(hymnId)});

            c.moveToFirst();
            int total = c.getCount();
            Log.w(TAG, "getHymnText Count: ---------------------" + total);

            //Fill string array fields for hymn in question
            hymnText[0] = c.getString(0);   //Title
            hymnText[1] = c.getString(1);   //Tune
            hymnText[2] = c.getString(2);   //Tune type
            hymnText[3] = c.getString(3);   //Author
            hymnText[4] = c.getString(4);   //Musician
            hymnText[5] = c.getString(5);   //Recorded
            hymnText[6] = c.getString(6);   //MainCatId
            // Stores "true" when a Favourites row matched and "false" otherwise.
            hymnText[7] = String.valueOf(c.getString(7) != null);   //Favourite
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            //Fill all recorded music, also when reading the hymn fields failed
            if (c != null) {
                c.close();
                // This runs only when the first rawQuery returned a cursor. If that query threw, c
                // stays null, the four lists stay empty and hymnText keeps nulls.
                String query = "SELECT description, recorded, url, isLocal  FROM Music WHERE _id=?";
                c = mDatabase.rawQuery(query, new String[]{String.valueOf(hymnId)});

                c.moveToFirst();
                int total = c.getCount();
                Log.d(TAG, String.valueOf(total));
                for (int i = 0; i < total; i++) {
                    // Description and recorded value are combined for display, for example "Choir
                    // (2010)".
                    customText.add(c.getString(0) + " (" + c.getString(1) + ")");
                    recorded.add(c.getString(1));
                    urls.add(c.getString(2));
                    isLocal.add(c.getInt(3));
                    c.moveToNext();
                }
                c.close();
            }
        }

        allHymnFields.add(hymnText);
        allHymnFields.add(customText);
        allHymnFields.add(recorded);
        allHymnFields.add(urls);
        allHymnFields.add(isLocal);
        return allHymnFields;
    }

    public ListItems getFavourites() {
        ListItems myListItems = new ListItems();
        Cursor c = null;
        String query = "SELECT _id, kanText  FROM Indices i " +
                "INNER JOIN Favourites f ON i._id=f.hymnId " +
                "ORDER BY _id asc";

        try {
            c = mDatabase.rawQuery(query, null);
            c.moveToFirst();
            int total = c.getCount();
            Log.w(TAG, "getFavourites  : ----" + String.valueOf(total));

            ArrayList<String> list = new ArrayList<>();
            // keys[i] and list entry i come from the same row, so index i links a displayed title
            // to its hymn id.
            int[] keys = new int[total];
            for (int i = 0; i < total; i++) {
                list.add(i, c.getString(1));
                keys[i] = c.getInt(0);
                c.moveToNext();
            }

            myListItems.keys = keys;
            myListItems.values = list;
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return myListItems;
    }

    public ListItems getHymnCategory() {
        ListItems myListItems = new ListItems();
        Cursor c = null;
        String[] columns = {"_id", "kanText"};
        // Rows are ordered by the sort_k column, not by _id.
        String sortOrder = "sort_k asc";

        try {
            c = mDatabase.query("Category", columns, null, null, null, null, sortOrder);
            c.moveToFirst();
            int total = c.getCount();
            Log.w(TAG, "getHymnCategory  : ----" + String.valueOf(total));

            ArrayList<String> list = new ArrayList<>();
            int[] keys = new int[total];
            for (int i = 0; i < total; i++) {
                list.add(i, c.getString(1));
                keys[i] = c.getInt(0);
                c.moveToNext();
            }

            myListItems.keys = keys;
            myListItems.values = list;
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return myListItems;
    }

    public ListItems getHymnAlphabet() {
        ListItems myListItems = new ListItems();
        Cursor c = null;
        String[] columns = {"_id", "kanText"};
        String sortOrder = "sort_k asc";

        try {
            c = mDatabase.query("Alphabet", columns, null, null, null, null, sortOrder);
            c.moveToFirst();
            int total = c.getCount();
            Log.w(TAG, "getHymnAlphabets  : ----" + String.valueOf(total));

            ArrayList<String> list = new ArrayList<>();
            int[] keys = new int[total];
            for (int i = 0; i < total; i++) {
                list.add(i, c.getString(1));
                keys[i] = c.getInt(0);
                c.moveToNext();
            }

            myListItems.keys = keys;
            myListItems.values = list;
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return myListItems;
    }

    public ListItems getHymnList(boolean alphaCategoryFlag, int categoryKey) {
        ListItems myListItems = new ListItems();
        Cursor c = null;
        String[] columns = {"_id", "kanText"};
        // The flag picks which column filters the hymns. For example, true with key 3 gives the
        // filter "alphaCat_k=3", and false gives "catId=3".
        String col = alphaCategoryFlag ? "alphaCat_k" : "catId";
        String whereFilter = col + "=" + categoryKey;
        String sortOrder = "alphaSort_k asc";

        try {
            c = mDatabase.query("Indices", columns, whereFilter, null, null, null, sortOrder);
            c.moveToFirst();
            int total = c.getCount();
            Log.w(TAG, "getHymnList  : ----" + categoryKey + " " + String.valueOf(total));

            ArrayList<String> list = new ArrayList<>();
            int[] keys = new int[total];
            for (int i = 0; i < total; i++) {
                list.add(i, c.getString(1));
                keys[i] = c.getInt(0);
                c.moveToNext();
            }

            // On an exception before this point, the returned ListItems keeps whatever keys and
            // values its constructor set.
            myListItems.keys = keys;
            myListItems.values = list;
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return myListItems;
    }
}
