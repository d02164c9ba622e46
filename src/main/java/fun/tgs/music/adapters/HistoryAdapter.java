/*
 * Shows history entries in a sectioned list whose header titles come from the history_sections
 * string array. The constructor copies the given list into an array and builds `all`, a list of
 * Pair(section title, items) in section order. getCount, getItem, getSectionForPosition and
 * getPositionForSection each walk `all` and add up section sizes to map between flat row positions
 * and sections. Each row shows artist, title and a formatted duration, and a tap opens
 * SearchResult with a query built from that entry.
 */
package fun.tgs.music.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fun.tgs.music.R;
import fun.tgs.music.SearchResult;
import fun.tgs.music.tools.HistoryItem;
import fun.tgs.music.tools.Pair;
import fun.tgs.music.tools.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

@SuppressLint("ViewConstructor")
public class HistoryAdapter extends SectionAdapter {
	private final int mLayoutResource;
	/**
	 * Holds one Pair per section title, in section order. It is built only in the constructor, so
	 * later changes to the caller's list never reach the adapter.
	 */
	List all;
	HistoryItem mHistoryList[];

	static class ViewHolder {
		TextView Title;
		TextView Duration;
	}

	public HistoryAdapter(final Context context, final int layoutResource,
			final ArrayList historyList) {

		super(context, android.R.id.list);
		this.mLayoutResource = layoutResource;
		this.mHistoryList = (HistoryItem[]) historyList
				.toArray(new HistoryItem[historyList.size()]);
		// update the all list
		this.all = getAllData();
	}

	private List getAllData() {
		List data = new ArrayList();
		String[] sections = getSections();

		// Each date test is checked on its own, so an entry that passes several tests goes into
		// every matching bucket.
		ArrayList today = new ArrayList();
		ArrayList yesterday = new ArrayList();
		ArrayList lastWeek = new ArrayList();
		ArrayList lastMonth = new ArrayList();

		for (HistoryItem entry : mHistoryList) {
			if (Tools.isDateToday(entry.CreationDate))
				today.add(entry);

			if (Tools.isDateYesterday(entry.CreationDate))
				yesterday.add(entry);

			if (Tools.isDateLastWeek(entry.CreationDate))
				lastWeek.add(entry);

			if (Tools.isDateLastMonth(entry.CreationDate))
				lastMonth.add(entry);

		}

		// assemble
		for (int i = 0; i < sections.length; i++) {
			// Section indexes past 3 keep this empty array, so extra titles in the resource still
			// get a section with no rows. Index 0 is today and index 3 is last month, so the
			// string array has to list its titles in that order.
			HistoryItem[] data_items = new HistoryItem[0];
			switch (i) {
			case 0:
				data_items = sortList(today);
				break;

			case 1:
				data_items = sortList(yesterday);
				break;

			case 2:
				data_items = sortList(lastWeek);
				break;

			case 3:
				data_items = sortList(lastMonth);
				break;

			default:
				break;
			}

			data.add(new Pair(sections[i], Arrays.asList(data_items)));
		}

		return data;
	}

	/**
	 * An empty list gives a new empty array with no sorting; otherwise the items are copied and
	 * sorted by CreationDate in reverse of its natural order.
	 */
	private HistoryItem[] sortList(ArrayList items) {
		HistoryItem[] result = new HistoryItem[items.size()];
		if (items.size() > 0) {
			// sort the items, newest first
			result = (HistoryItem[]) items.toArray(new HistoryItem[items.size()]);
			Arrays.sort(result, new Comparator<HistoryItem>() {
				@Override
				public int compare(HistoryItem o1, HistoryItem o2) {
					int ret = 0;
					int res = o1.CreationDate.compareTo(o2.CreationDate);
					// Swapping -1 and 1 reverses compareTo. Only those exact values and 0 are
					// mapped; any other result leaves ret at 0, so the pair counts as equal.
					switch (res) {
					case -1:
						ret = 1;
						break;
					case 0:
						ret = 0;
						break;
					case 1:
						ret = -1;
						break;
					default:
						break;
					}
					return ret;
				}
			});
		}

		return result;
	}

	@Override
	protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
		if (displaySectionHeader) {
			view.findViewById(R.id.header_title).setVisibility(View.VISIBLE);
			final TextView textView = (TextView) view.findViewById(R.id.header_title);
			textView.setText(getSections()[getSectionForPosition(position)]);
		} else {
			view.findViewById(R.id.header_title).setVisibility(View.GONE);
		}

	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		final TextView textView = (TextView) header;
		textView.setText(getSections()[getSectionForPosition(position)]);
		// Packs alpha into the top byte over the fixed RGB 187, 255, 187, so alpha is taken to be
		// 0 to 255; for example 255 gives 0xFFBBFFBB. The text is black with the same alpha.
		textView.setBackgroundColor(alpha << 24 | (187 << 16) | (255 << 8) | (187));
		textView.setTextColor(alpha << 24);
	}

	@Override
	protected void onNextPageRequested(int page) {

	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		final HistoryItem entry = getItem(position);

		ViewHolder holder;

		// Inflates only when the list supplies no recycled view, and keeps the found TextViews in
		// the row's tag so reused rows skip findViewById.
		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(mLayoutResource, parent, false);

			holder = new ViewHolder();

			if (convertView != null) {
				holder.Title = (TextView) convertView.findViewById(R.id.title);
				holder.Duration = (TextView) convertView.findViewById(R.id.duration);

				convertView.setTag(holder);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.Title.setText(entry.getArtist() + " - " + entry.getName());
		// The entry is stored on the title view so the click listener can read the row's current
		// entry from the view it receives.
		holder.Title.setTag(entry);

		holder.Duration.setText(Tools.toHumanStringDuration(entry.getDuration()));

		if (convertView != null) {
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final ViewHolder holder = (ViewHolder) v.getTag();
					HistoryItem entry = (HistoryItem) holder.Title.getTag();

					// start the search activity with this search term
					final Intent intent = new Intent(getContext(), SearchResult.class);
					// The query puts name before artist, the reverse of the row title.
					intent.putExtra("query", entry.getName() + " - " + entry.getArtist());

					getContext().startActivity(intent);
				}
			});
		}

		return convertView;
	}

	@Override
	public HistoryItem getItem(int position) {
		// Walks the sections in order, with index as the first flat position of the current one.
		// For example, sizes 2, 0, 3 put position 3 in the third section at offset 1. Positions at
		// or past getCount() give null.
		int index = 0;

		for (Pair entry : (List<Pair>) all) {
			if (position >= index && position < index + ((List) entry.second).size()) {
				return (HistoryItem) ((List) entry.second).get(position - index);
			}
			index += ((List) entry.second).size();
		}
		return null;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Pair entry : (List<Pair>) all) {
			total += ((List) entry.second).size();
		}
		return total;
	}

	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections are clamped to the first or last one, then the sizes of the
		// earlier sections are summed; sizes 2, 0, 3 and section 2 give 2. With no sections the
		// loop never runs and 0 is returned.
		if (section < 0)
			section = 0;
		if (section >= all.size())
			section = all.size() - 1;

		int pos = 0;
		for (int i = 0; i < all.size(); i++) {
			if (section == i) {
				return pos;
			}
			pos += ((List) ((Pair) all.get(i)).second).size();
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		int index = 0;

		for (int i = 0; i < all.size(); i++) {
			if (position >= index && position < index + ((List) ((Pair) all.get(i)).second).size())
				return i;
			index += ((List) ((Pair) all.get(i)).second).size();
		}

		// Returns -1 for positions past the last row. Callers that index getSections() with it, as
		// bindSectionHeader and configurePinnedHeader do, would then go out of bounds.
		return -1;
	}

	@Override
	public String[] getSections() {
		// The length of this array sets how many sections getAllData builds.
		return getContext().getResources().getStringArray(R.array.history_sections);
	}
}
