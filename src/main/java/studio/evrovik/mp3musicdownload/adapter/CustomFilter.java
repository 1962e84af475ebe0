package studio.evrovik.mp3musicdownload.adapter;

import android.widget.Filter;

import java.util.ArrayList;

import studio.evrovik.mp3musicdownload.object.SongData;

/**
 * SearchAdapter's filter: keeps the songs whose title contains the typed text, ignoring case
 * (all of them for empty text). The result becomes both filteredSongs and the adapter's
 * songList, the same list object, so a row's position indexes filteredSongs.
 */
public class CustomFilter extends Filter {
    /**
     * The latest result, shared by every screen; empty until the first search.
     */
    public static ArrayList<SongData> filteredSongs = new ArrayList<>();

    private final ArrayList<SongData> filterList;
    private final SearchAdapter adapter;

    public CustomFilter(ArrayList<SongData> filterList, SearchAdapter adapter) {
        this.filterList = filterList;
        this.adapter = adapter;
    }

    /**
     * Runs on the filter's worker thread and reads the list it was made with.
     */
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        String query = constraint == null ? "" : constraint.toString().toLowerCase();
        ArrayList<SongData> filtered = new ArrayList<>();
        for (SongData songData : filterList) {
            if (songData.getTitle().toLowerCase().contains(query)) {
                filtered.add(songData);
            }
        }
        FilterResults results = new FilterResults();
        results.values = filtered;
        results.count = filtered.size();
        return results;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        filteredSongs = (ArrayList<SongData>) results.values;
        adapter.songList = filteredSongs;
        adapter.notifyDataSetChanged();
    }
}
