/*
 * Lists songs by title and artist and marks the song the player currently holds with an equalizer.
 * On every bind it reads shared playback state from Constant and MusicPlayerService. A row tap
 * passes its adapter position to the CommucationListSong callback and then redraws every row, so
 * the equalizer moves to the newly chosen song. A menu tap only reports the position. Fast-scroll
 * letters come from song titles; getSections builds them and must run before
 * getPositionForSection.
 */
package studio.evrovik.mp3musicdownload.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class AllSongAdapter extends RecyclerView.Adapter<AllSongAdapter.MyViewHolder>
        implements SectionIndexer, Comparable {
    public interface CommucationListSong {
        void clickSong(int Position);

        void clickMenu(int Position);
    }

    CommucationListSong myInterface;
    /**
     * The caller's own list, which replaces this empty one in the constructor. Positions passed to
     * the callback index into it.
     */
    private ArrayList<SongData> songList = new ArrayList<>();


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
                    // The position is read at tap time. It is RecyclerView.NO_POSITION (-1) when
                    // the holder has no current position.
                    myInterface.clickSong(getAdapterPosition());
                    // Rebinds every row after the callback has run, so that row's state is read
                    // again from Constant: the old row can drop its equalizer and the new one can
                    // show it.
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


    public AllSongAdapter(ArrayList<SongData> list, CommucationListSong myInterface) {
        this.songList = list;
        this.myInterface = myInterface;
    }

    @Override
    public int compareTo(@NonNull Object obj) {
        // Every comparison reports equal.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position maps to section 0, whatever its first letter.
        return 0;
    }


    /**
     * Start index of each section from getSections, in matching order. It stays null until
     * getSections sees more than 10 songs.
     */
    private ArrayList<Integer> mSectionPositions;

    // Section index by first letter of the song title, only for lists longer than 10
    @Override
    public Object[] getSections() {
        List<String> sections = new ArrayList<>();
        if (songList.size() > 10) {
            mSectionPositions = new ArrayList<>();
            for (int i = 0, size = songList.size(); i < size; i++) {
                // An empty title makes charAt(0) throw. Example: titles "hello", "Hey", "Sky" give
                // sections H and S at positions 0 and 2.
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
    public int getPositionForSection(int sectionIndex) {
        // Works only after getSections has filled mSectionPositions. An index beyond its size
        // throws.
        return mSectionPositions.get(sectionIndex);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_all_song, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SongData songData = songList.get(position);

        // Concatenating with "" turns a null title or artist into the text "null" rather than
        // failing.
        holder.txt_song_name.setText("" + songData.getTitle());
        holder.txt_song_artist.setText("" + songData.getArtist());
        // Any exception in this block, such as an empty playlist or positionInAlbum out of range,
        // is swallowed and hides the equalizer, so a recycled holder shows no stale mark.
        try {
            // Show the equalizer only on the row of the song currently in the player
            if (songList.get(position).getPath().equalsIgnoreCase(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath())) {
                // With no service instance or no media player, even the current song's row has its
                // equalizer stopped and hidden.
                if (MusicPlayerService.getInstance() != null && MusicPlayerService.getInstance().getMediaPlayer() != null) {
                    // If isPlayingFirst is false, the bars stop and visibility is left as it was.
                    // If it is true, the view is shown; isplay true stops the bars and false
                    // animates them.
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
            } else {
                // Every row other than the current song's row gets a stopped, hidden equalizer.
                holder.equalizer_view.stopBars();
                holder.equalizer_view.setVisibility(View.INVISIBLE);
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
