package fun.tgs.music.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import fun.tgs.music.tools.HistoryItem;

/**
 * List adapter in sections: a subclass gives each row's view and shows the section header on
 * the first row of a section.
 */
public abstract class SectionAdapter extends ArrayAdapter<HistoryItem> implements SectionIndexer {

    /**
     * @param resource unused; subclasses make their own views
     */
    public SectionAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The subclass builds or reuses the row first. The header flag is then set on that same
        // view on every call, so a recycled row gets its header state reset.
        View view = getAmazingView(position, convertView, parent);
        // A row heads its section only when it is the first position of that section, which
        // getPositionForSection gives back for the row's own section.
        bindSectionHeader(view, position,
                getPositionForSection(getSectionForPosition(position)) == position);
        return view;
    }

    /**
     * Shows or hides the section header in a row's view.
     */
    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    /**
     * Sets a pinned header for the section of position, faded by alpha (0-255).
     */
    public abstract void configurePinnedHeader(View header, int position, int alpha);

    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    protected abstract void onNextPageRequested(int page);
}
