/*
 * Shows one row per entry of the supplied list, with the album field as its name, a song count and
 * round cover art. Row taps and menu taps are passed to a CommucationListSong callback as adapter
 * positions. Each bind looks up the entry's songs in ArtistFragment.stringArrayListHashMap, keyed
 * by the album field, and uses that list for the count and the cover's album id. As a
 * SectionIndexer, getSections builds the letters and start positions, and getPositionForSection
 * reads them afterwards, so the order of those calls matters.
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
import studio.evrovik.mp3musicdownload.fragment.ArtistFragment;
import studio.evrovik.mp3musicdownload.object.SongData;
import studio.evrovik.mp3musicdownload.view.CircleImageView;

public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.MyViewHolder>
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
     * The caller's list itself, replaced in the constructor, so the caller's later edits show
     * after a notify.
     */
    private ArrayList<SongData> songList = new ArrayList<>();

    /**
     * Used only to start Glide loads in onBindViewHolder.
     */
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_artist_name, txt_total_song;
        public ImageView image_menu;
        public CircleImageView albumimage;

        public MyViewHolder(View view) {
            super(view);
            txt_artist_name = view.findViewById(R.id.txt_artist_name);
            image_menu = view.findViewById(R.id.image_menu);
            albumimage = view.findViewById(R.id.albumimage);
            txt_total_song = view.findViewById(R.id.txt_total_song);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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


    public ArtistAdapter(Context mContext, ArrayList<SongData> list, CommucationListSong myInterface) {
        this.context = mContext;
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
     * getSections runs on more than 10 items.
     */
    private ArrayList<Integer> mSectionPositions;

    // Section index by first letter of the album field, only for lists longer than 10
    @Override
    public Object[] getSections() {
        List<String> sections = new ArrayList<>();
        if (songList.size() > 10) {
            mSectionPositions = new ArrayList<>();
            for (int i = 0, size = songList.size(); i < size; i++) {
                // An empty album field makes charAt(0) throw. Example: "queen", "Quiet", "Rain"
                // give sections Q and R at positions 0 and 2.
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
        // Depends on getSections having filled mSectionPositions. An index beyond its size throws.
        return mSectionPositions.get(sectionIndex);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_artist_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SongData songData = songList.get(position);
        try {
            // Songs stored under this entry's album field. The first song's album id picks the
            // cover. An empty list makes get(0) throw, which is caught, leaving the name and count
            // unset on this holder.
            ArrayList<SongData> songDataArrayList = ArtistFragment.stringArrayListHashMap.get(songData.getAlbum());
            Glide.with(context).load("content://media/external/audio/albumart/" + songDataArrayList.get(0).getAlbumId())
                    .apply(new RequestOptions().placeholder(R.drawable.disk_player)).into(holder.albumimage);
            holder.txt_artist_name.setText(songData.getAlbum());
            // The count is the list size, so 5 songs read "5 Song".
            holder.txt_total_song.setText(songDataArrayList.size() + " Song");
        } catch (IndexOutOfBoundsException ignored) {

        }
    }


    @Override
    public int getItemCount() {
        return songList.size();
    }


}
