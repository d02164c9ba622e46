/*
 * Shows search suggestions from a cursor as list rows. newView inflates one row_suggestion_item
 * layout for each new row. bindView, which runs again whenever a row is reused, copies the
 * suggestion's first text column into the row's text view.
 */
package fun.tgs.music.adapters;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fun.tgs.music.R;

/**
 * Search suggestions of the action bar's search box, one row with the text of each.
 */
public class SuggestionsAdapter extends CursorAdapter {

    public SuggestionsAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
    }

    /**
     * The column index is looked up by name on every bind, so the cursor only needs a
     * SUGGEST_COLUMN_TEXT_1 column, in any position.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.text1)).setText(
                cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.row_suggestion_item, parent, false);
    }
}
