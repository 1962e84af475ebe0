/*
 * Supplies a view pager with four tab pages (all songs, artists, albums, folders), building a new
 * fragment each time the pager asks for a position.
 */
package studio.evrovik.mp3musicdownload.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import studio.evrovik.mp3musicdownload.fragment.AlbumsFragment;
import studio.evrovik.mp3musicdownload.fragment.AllSongFragment;
import studio.evrovik.mp3musicdownload.fragment.ArtistFragment;
import studio.evrovik.mp3musicdownload.fragment.FoldersFragment;

public class MyPagerAdapter extends FragmentPagerAdapter {


    public MyPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Positions 0 to 3 map to fixed tabs in that order; any other position falls to the default
     * branch and gets an all-songs page rather than null.
     */
    @Override
    public Fragment getItem(int position) {
        // Fragment object will store here and return the Object 
        Fragment fragment = null;
        // if the position is 0 we are returning the First tab
        switch (position) {
            case 0:
                fragment = new AllSongFragment();
                break;
            case 1:
                fragment = new ArtistFragment();
                break;

            case 2:
                fragment = new AlbumsFragment();
                break;
            case 3:
                fragment = new FoldersFragment();
                break;
            default:
                fragment = new AllSongFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the number of cases in getItem; a larger count without new cases would fill
        // the extra tabs with all-songs pages.
        return 4;
    }


}
