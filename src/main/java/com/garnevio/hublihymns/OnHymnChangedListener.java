/*
 * Callback that supplies the shared database and receives the selected hymn's id, title and
 * favourite state.
 */
package com.garnevio.hublihymns;

import com.garnevio.hublihymns.database_sqlcipher.DbCipherTableResult;

public interface OnHymnChangedListener {
    DbCipherTableResult getDatabase();
    void onHymnChanged(int hymnId, String hymnTitle, boolean isFavourite);
}
