/*
 * Pairs each favourite's title row with its hymn number. onActivityCreated reads the favourites
 * once from the host's database, giving the titles to an ArrayAdapter and keeping the numbers in
 * lvHymnKeys in the same order. onListItemClick then looks up a tapped row's number by its
 * position. The host is taken as listener in onAttach and dropped in onDetach.
 */
package com.garnevio.hublihymns;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

/**
 * Lists the favourite hymns. A tap reports the hymn through {@link OnHymnChangedListener}, whose
 * host then opens it.
 */
public class FavouriteFragment extends ListFragment {
    private OnHymnChangedListener mListener;
    /**
     * Hymn numbers parallel to the list rows, indexed by row position.
     */
    private int[] lvHymnKeys;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Rejecting any other host here lets later code use mListener without a null or type check
        // until onDetach clears it.
        if (context instanceof OnHymnChangedListener) {
            mListener = (OnHymnChangedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnHymnChangedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListItems favourites = mListener.getDatabase().getFavourites();
        lvHymnKeys = favourites.keys;
        setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_k, favourites.values));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Row position indexes lvHymnKeys, so with favourites 3 and 5 a tap on row 0 opens hymn 3.
        mListener.onHymnChanged(lvHymnKeys[position], "", false);
    }
}
