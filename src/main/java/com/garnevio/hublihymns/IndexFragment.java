/*
 * Lists hymns by group so one can be picked. After the activity is created, the host's database
 * fills the spinner with either an alphabet or a category list, chosen by the isAlpha argument.
 * Selecting a spinner entry asks the database for that group's hymns and fills the list. Each list
 * keeps display text beside a parallel key array, and tapping a row reports that row's hymn key to
 * the host with an empty title and a false favourite flag.
 */
package com.garnevio.hublihymns;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.ListFragment;

import java.util.List;

/**
 * A simple {@link ListFragment} subclass.
 * Activities that contain this fragment must implement the
 *
 * {@link OnHymnChangedListener} interface
 * to handle interaction events.
 * Use the {@link IndexFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class IndexFragment extends ListFragment{
    /**
     * Bundle key for the alphabetical-or-category flag.
     */
    private static final String ARG_ISALPHA_ID = "isAlpha";

    private static final String TAG = "IndexFragment";

    private OnHymnChangedListener mListener;
    /**
     * Set only from the arguments in onCreate, so the fragment must be created through newInstance
     * for onActivityCreated and populateList to branch on it.
     */
    private Boolean isAlpha;
    private Spinner spHymnCat;
    /**
     * Group keys at the same positions as the spinner entries; populateList maps a spinner
     * position to a key through it.
     */
    private int[] catKeys;
    /**
     * Hymn keys matching the rows now in the list, replaced on each spinner selection.
     */
    private int[] lvHymnKeys;

    /**
     * Forwards to the host; a detached fragment drops the event.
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
        // The host also supplies the database used by onActivityCreated and populateList.
        if (context instanceof OnHymnChangedListener) {
            mListener = (OnHymnChangedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnHymnChangedListener");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        mListener=null;
    }

    public IndexFragment() {
        // Required empty public constructor
    }

    /**
     *
     * @param isAlpha is this index alphabetical or category
     * @return A new instance of fragment IndexFragment.
     */
    public static IndexFragment newInstance(boolean isAlpha) {
        // The flag goes into the arguments so it is restored when the system recreates the
        // fragment.
        IndexFragment fragment = new IndexFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_ISALPHA_ID, isAlpha);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isAlpha = getArguments().getBoolean(ARG_ISALPHA_ID);
            Log.w(TAG, "onCreate: ---------------------" + isAlpha.toString());
        }
    }

    @Override
    public void onPause() {
        Log.w(TAG, "onPause");
        super.onPause();
    }
    @Override
    public void onResume() {
        Log.w(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_index, container, false);

        // Only the spinner is bound here; the list comes from ListFragment and is filled later by
        // populateList.
        spHymnCat = view.findViewById(R.id.spHymnCat);
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Log.w(TAG, "onListItemClick : ----" + String.valueOf(lvHymnKeys[position]));
        // The row position maps to the hymn key stored by the last populateList call.
        onHymnChanged(lvHymnKeys[position], "", false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ListItems spItems;
        // Runs after the view exists, so spHymnCat is bound; its entries come from the alphabet or
        // the category query.
        if(isAlpha){
            spItems = mListener.getDatabase().getHymnAlphabet();
        }
        else{
            spItems = mListener.getDatabase().getHymnCategory();
        }
        catKeys = spItems.keys;
        ArrayAdapter<String> adapter = getAdapter(getActivity(), R.layout.spinner_item_k, spItems.values);
        spHymnCat.setAdapter(adapter);

        spHymnCat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.w(TAG, "spHymnCat onItemSelected : ----" + String.valueOf(position));
                // Each selection replaces the list with that group's hymns.
                populateList(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
    }

    private void populateList(int position){
        ListItems spHymns;
        if(isAlpha){
            // Both branches pass the flag through, so the database decides whether the key is read
            // as a letter or a category.
            spHymns = mListener.getDatabase().getHymnList(isAlpha, catKeys[position]);
        }
        else{
            spHymns = mListener.getDatabase().getHymnList(isAlpha, catKeys[position]);
        }
        lvHymnKeys = spHymns.keys;
        setListAdapter(getAdapter(getActivity(), R.layout.spinner_item_k, spHymns.values));
    }

    private ArrayAdapter<String> getAdapter(Context context, int layout_id, List<String> items) {
        // Below KitKat MySpinnerAdapter is used; later releases get a plain ArrayAdapter over the
        // same layout and items.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return new MySpinnerAdapter<String>(context, layout_id, items);
        } else {
            return new ArrayAdapter<String>(context, layout_id, items);
        }
    }
}
