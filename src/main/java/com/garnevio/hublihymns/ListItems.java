package com.garnevio.hublihymns;

import java.util.ArrayList;

/**
 * Keys and display values of a list, matched by index.
 */
public class ListItems {
    /**
     * Keys[i] belongs to values.get(i), so both must have the same length.
     */
    public int[] keys;
    public ArrayList<String> values;
}
