/*
 * Shows playlists as rows with a name and a song count, each with a menu icon that opens a bottom
 * sheet. Picking delete in that sheet closes it and opens a second confirmation sheet, whose
 * delete button removes the playlist's songs from the database and drops the row. The playlist
 * name travels in SongData's album field. The two dialog fields are shared by all rows and
 * reassigned on each show, so every dismiss acts on the most recently shown sheet of that kind.
 */
package studio.evrovik.mp3musicdownload.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import studio.evrovik.mp3musicdownload.R;
import studio.evrovik.mp3musicdownload.bottomdialog.BaseBottomDialog;
import studio.evrovik.mp3musicdownload.bottomdialog.BottomDialog;
import studio.evrovik.mp3musicdownload.object.SongData;
import studio.evrovik.mp3musicdownload.util.DBAdapter;

public class Playlist_adpter extends ArrayAdapter<SongData> {
    /**
     * The same list object handed to ArrayAdapter, so clearing or removing here also changes the
     * count the adapter reports.
     */
    ArrayList<SongData> listOfSongs;
    Context context;
    LayoutInflater inflator;
    DBAdapter dbAdapter;
    /**
     * Reassigned on every getView call, so it only describes the row currently being bound.
     */
    ViewHolder holder;
    /**
     * The playlist menu sheet; set on each menu tap and dismissed when delete is chosen.
     */
    BaseBottomDialog baseBottomDialog;
    FragmentManager fragmentManager;
    /**
     * The delete confirmation sheet; both of its buttons dismiss it.
     */
    private BaseBottomDialog baseBottomDialog1;

    public Playlist_adpter(Context context, int resource, ArrayList<SongData> arrayList, FragmentManager fragmentManager) {
        super(context, resource, arrayList);
        this.listOfSongs = arrayList;

        this.context = context;
        inflator = LayoutInflater.from(context);

        dbAdapter = new DBAdapter(context);
        this.fragmentManager = fragmentManager;

    }

    /**
     * Replaces the contents rather than appending: clears, copies listSearch in, then refreshes;
     * an exception is logged and the refresh still runs.
     */
    public void addAll(ArrayList<SongData> listSearch) {
        try {

            listOfSongs.clear();
            listOfSongs.addAll(listSearch);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();

    }

    private class ViewHolder {
        TextView textPlayName, textNoSong;
        ImageView imageView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates and caches the child views in the tag only for a new row; a recycled row reads
        // its holder back from the tag.
        if (convertView == null) {
            convertView = inflator.inflate(R.layout.row_playlist_fragment, parent, false);
            holder = new ViewHolder();
            holder.textPlayName = convertView.findViewById(R.id.txt_ply_name);
            holder.textNoSong = convertView.findViewById(R.id.txt_ply_no_song);
            holder.imageView = convertView.findViewById(R.id.menu_image);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the click handlers below keep this row's item and index as of bind time.
        final SongData songData = listOfSongs.get(position);
        // A count of 5 shows as "5 songs".
        holder.textNoSong.setText(songData.getNumofSong() + " songs");
        holder.textPlayName.setText(songData.getAlbum());

        // Set on every bind, replacing any listener a recycled view carried for an earlier row.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseBottomDialog = BottomDialog.create(fragmentManager)
                        .setViewListener(new BottomDialog.ViewListener() {

                            @Override
                            public void bindView(View v) {
                                initView(v, position, songData);
                            }
                        })
                        .setLayoutRes(R.layout.dialog_playlist_delete)
                        .setDimAmount(0.5f)
                        .setTag("BottomDialog")
                        .show();

            }
        });

        return convertView;
    }

    /**
     * Runs as the bindView callback of the menu sheet, wiring its delete entry to the confirmation
     * step.
     */
    private void initView(View v, final int position, final SongData songData) {
        TextView deleteTextView = v.findViewById(R.id.delete_song_file);

        deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu sheet closes before the confirmation opens, so only one sheet is on
                // screen.
                baseBottomDialog.dismiss();
                baseBottomDialog1 = BottomDialog.create(fragmentManager)
                        .setViewListener(view -> {
                            initDelete(view, position, songData);

                        })
                        .setLayoutRes(R.layout.dialog_delete)
                        .setDimAmount(0.5f)
                        .setTag("BottomDialog")
                        .show();
            }
        });

    }

    /**
     * Wires the confirmation sheet's buttons; cancel only closes it, delete changes both the
     * database and the list.
     */
    private void initDelete(View v, final int position, final SongData songData) {
        Button btCancel, btDelete;
        btCancel = v.findViewById(R.id.btn_cancel);
        btDelete = v.findViewById(R.id.btn_delete);


        btDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A separate DBAdapter is opened, used for one delete by playlist name, and closed
                // before the list is touched.
                DBAdapter deleteAdapter = new DBAdapter(context);
                deleteAdapter.open();
                deleteAdapter.deleteAllPlylistSong(songData.getAlbum());
                deleteAdapter.close();
                // Removes by the index captured at bind time, then redraws so the list and the row
                // views agree.
                listOfSongs.remove(position);
                Playlist_adpter.this.notifyDataSetChanged();
                baseBottomDialog1.dismiss();


            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseBottomDialog1.dismiss();
            }
        });


    }
}
