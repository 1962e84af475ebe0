/*
 * Shows one row per album entry of the supplied list, with the album name, its song count and
 * cover art. Row taps and menu taps are passed to a CommucationListSong callback as adapter
 * positions. Each bind looks up the album's songs in AlbumsFragment.stringArrayListHashMap, keyed
 * by album name, and takes both the count and the cover's album id from that list. The adapter is
 * also a SectionIndexer: getSections builds the letter list and the start positions that
 * getPositionForSection later reads, so getSections has to run first.
 */
package studio.evrovik.mp3musicdownload.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import studio.evrovik.mp3musicdownload.R;
import studio.evrovik.mp3musicdownload.fragment.AlbumsFragment;
import studio.evrovik.mp3musicdownload.object.SongData;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.MyViewHolder>
        implements SectionIndexer, Comparable {
    /**
     * Receives taps. Both methods get the holder's adapter position, which is
     * RecyclerView.NO_POSITION (-1) when the holder has no current position.
     */
    public interface CommucationListSong {
        void clickSong(int Position);

        void clickMenu(int Position);
    }

    CommucationListSong myInterface;
    /**
     * Holds the caller's list itself rather than a copy, so later edits by the caller show up once
     * the adapter is notified. The initial empty list is replaced in the constructor.
     */
    private ArrayList<SongData> songList = new ArrayList<>();
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_artist_name, txt_no_song;
        public ImageView image_menu, albumimage;

        public MyViewHolder(View view) {
            super(view);
            txt_artist_name = view.findViewById(R.id.txt_artist_name);
            image_menu = view.findViewById(R.id.image_menu);
            albumimage = view.findViewById(R.id.albumimage);
            txt_no_song = view.findViewById(R.id.txt_no_song);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, not at bind time, so it stays correct
                    // after rows move.
                    myInterface.clickSong(getAdapterPosition());
                }
            });
            image_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myInterface.clickMenu(getAdapterPosition());
                }
            });
        }
    }

    public AlbumAdapter(Context context, ArrayList<SongData> list, CommucationListSong myInterface) {
        this.context = context;
        this.songList = list;
        this.myInterface = myInterface;
    }

    /**
     * Every comparison reports equal.
     */
    @Override
    public int compareTo(@NonNull Object obj) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position maps to section 0, whatever its first letter.
        return 0;
    }

    /**
     * Start index in songList of each section that getSections returns, in the same order. It
     * stays null until getSections runs on a list of more than 10 items.
     */
    private ArrayList<Integer> mSectionPositions;

    // Section index by first letter of the album name, only for lists longer than 10
    @Override
    public Object[] getSections() {
        List<String> sections = new ArrayList<>();
        if (songList.size() > 10) {
            mSectionPositions = new ArrayList<>();
            for (int i = 0, size = songList.size(); i < size; i++) {
                // An empty album name makes charAt(0) throw. Example: albums "abba", "Air", "Blur"
                // give sections A and B at positions 0 and 2, because "abba" upper-cases to A and
                // "Air" then repeats it.
                String section = String.valueOf(songList.get(i).getAlbum().charAt(0)).toUpperCase();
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
        // Returns the first row of the chosen section. It depends on getSections having filled
        // mSectionPositions, and an index beyond its size throws.
        return mSectionPositions.get(sectionIndex);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_album_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SongData songData = songList.get(position);
        try {
            // Songs of this row's album. The cover uses the album id of the first song. An empty
            // list makes get(0) throw, which is caught, so the name and count are not set on this
            // holder.
            ArrayList<SongData> stringArrayList = AlbumsFragment.stringArrayListHashMap.get(songData.getAlbum());
            Glide.with(context).load("content://media/external/audio/albumart/" + stringArrayList.get(0).getAlbumId())
                    .apply(new RequestOptions().placeholder(R.drawable.disk_player)).into(holder.albumimage);
            holder.txt_artist_name.setText(songData.getAlbum());
            // The count text is the size of the album's list, so 3 songs give "3 Song".
            holder.txt_no_song.setText(stringArrayList.size() + " Song");
        } catch (IndexOutOfBoundsException ignored) {

        }
    }


    @Override
    public int getItemCount() {
        return songList.size();
    }


}
