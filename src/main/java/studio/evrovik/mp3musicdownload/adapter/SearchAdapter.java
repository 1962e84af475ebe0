/*
 * Lists songs with title and artist in a RecyclerView, reporting row and menu taps through a
 * callback by adapter position. The row whose file path matches the current song in Constant's
 * playlist gets an equalizer whose state follows the player service and Constant flags. With more
 * than ten songs it acts as a SectionIndexer keyed on the upper-cased first letter of each title.
 * Filtering is handed to CustomFilter, built over filterList, which starts out as the very list
 * object held in songList.
 */
package studio.evrovik.mp3musicdownload.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;
import java.util.List;

import studio.evrovik.mp3musicdownload.R;
import studio.evrovik.mp3musicdownload.object.SongData;
import studio.evrovik.mp3musicdownload.service.MusicPlayerService;
import studio.evrovik.mp3musicdownload.util.Constant;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyViewHolder> implements SectionIndexer, Comparable, Filterable {

    CustomFilter filter;
    /**
     * Receives taps from every view holder; it is never null-checked before use.
     */
    CommucationListSong myInterface;
    public ArrayList<SongData> songList = new ArrayList<>();
    public ArrayList<SongData> filterList = new ArrayList<>();
    /**
     * Index of the first song in each section, in the same order as the array getSections returns;
     * rebuilt only by getSections.
     */
    private ArrayList<Integer> mSectionPositions;


    public interface CommucationListSong {
        void clickSong(int pos);

        void clickMenu(int pos);
    }

    /**
     * Every instance compares equal to anything, so this imposes no ordering.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        return 0;
    }

    /**
     * Always reports section 0 whatever the position.
     */
    @Override
    public int getSectionForPosition(int arg0) {
        return 0;
    }


    /**
     * Click listeners are wired once per holder and read getAdapterPosition at tap time, so a
     * reused holder reports the row it is bound to then.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_song_name, txt_song_artist;
        public ImageView menu_image;
        public EqualizerView equalizer_view;

        public MyViewHolder(View view) {
            super(view);
            txt_song_name = view.findViewById(R.id.txt_song_name);
            txt_song_artist = view.findViewById(R.id.txt_song_artist);
            menu_image = view.findViewById(R.id.menu_image);
            equalizer_view = view.findViewById(R.id.equalizer_view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myInterface.clickSong(getAdapterPosition());
                    // Redraws every row after the callback so each one re-checks whether it holds
                    // the current song's equalizer.
                    notifyDataSetChanged();

                }
            });

            menu_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myInterface.clickMenu(getAdapterPosition());
                }
            });


        }
    }


    public SearchAdapter(ArrayList<SongData> songList, CommucationListSong myInterface) {
        this.songList = songList;
        this.myInterface = myInterface;
        // An alias, not a copy: changes to one list show in the other.
        filterList = songList;
    }

    /**
     * Returns a filter that can be used to constrain data with a filtering
     * pattern.
     * <p>
     * This method is optional.
     *
     * @return a filter used to constrain data
     */
    @Override
    public Filter getFilter() {
        // Created once and reused, so later calls get the filter bound to the filterList seen on
        // the first call.
        if (filter == null) {
            filter = new CustomFilter(filterList, this);
        }
        return filter;
    }


    @Override
    public Object[] getSections() {
        List<String> sections = new ArrayList<>();
        // With ten or fewer songs the sections array is empty and mSectionPositions is left as it
        // was. Example: titles "apple", "Banana", "avocado" give sections A and B at positions 0
        // and 1, since case is folded.
        if (songList.size() > 10) {
            mSectionPositions = new ArrayList<Integer>();
            int size = songList.size();
            for (int i = 0; i < size; i++) {
                String section = String.valueOf(songList.get(i).getTitle().charAt(0)).toUpperCase();
                if (!sections.contains(section)) {
                    sections.add(section);
                    mSectionPositions.add(i);
                }

            }
        }
        return sections.toArray(new String[0]);
    }

    @Override
    public int getPositionForSection(int arg0) {
        // arg0 indexes the sections array from the last getSections call and returns that
        // section's first song position.
        return mSectionPositions.get(arg0);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_song, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SongData songData = songList.get(position);

        holder.txt_song_name.setText("" + songData.getTitle());
        holder.txt_song_artist.setText("" + songData.getArtist());
        // Any exception here, such as an empty or out-of-range playlist, hides the equalizer, so
        // a recycled view shows no stale mark.
        try {

            // Paths are compared ignoring case against the song at Constant.positionInAlbum in
            // Constant.mListSongPlaylist; any other row has its bars stopped and hidden.
            if (!songList.get(position).getPath().equalsIgnoreCase(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath())) {
                holder.equalizer_view.stopBars();
                holder.equalizer_view.setVisibility(View.INVISIBLE);
            } else {
                // With no service or no media player the matching row is hidden too.
                if (MusicPlayerService.getInstance() != null && MusicPlayerService.getInstance().getMediaPlayer() != null) {
                    // When isPlayingFirst is false the bars stop but visibility is left unchanged;
                    // when it is true the bars show, frozen if isplay is set and animated
                    // otherwise.
                    if (Constant.isPlayingFirst) {
                        holder.equalizer_view.setVisibility(View.VISIBLE);
                        if (Constant.isplay) {
                            holder.equalizer_view.stopBars();
                        } else {
                            holder.equalizer_view.animateBars();
                        }
                    } else {
                        holder.equalizer_view.stopBars();
                    }
                } else {
                    holder.equalizer_view.stopBars();
                    holder.equalizer_view.setVisibility(View.INVISIBLE);
                }

            }
        } catch (Exception e) {
            holder.equalizer_view.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return songList.size();
    }
}
