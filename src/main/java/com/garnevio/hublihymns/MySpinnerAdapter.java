/*
 * ArrayAdapter that sets a Kannada font, loaded once per adapter from assets, on every spinner
 * item and drop-down row. Both overrides cast the inflated view to TextView, so the layout
 * resource given must have a TextView as its root.
 */
package com.garnevio.hublihymns;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class MySpinnerAdapter<T> extends ArrayAdapter<T> {
    private Typeface font;

    public MySpinnerAdapter(Context context, int textViewResourceId, List<T> objects) {
        super(context, textViewResourceId, objects);
        font = Typeface.createFromAsset(context.getAssets(), "NotoSansKannadar.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        ((TextView) v).setTypeface(font);

        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = super.getDropDownView(position, convertView, parent);

        ((TextView) v).setTypeface(font);

        return v;
    }
}
