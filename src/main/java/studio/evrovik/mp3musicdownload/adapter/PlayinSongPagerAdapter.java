package studio.evrovik.mp3musicdownload.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import studio.evrovik.mp3musicdownload.fragment.AllPlayingSongFragment;
import studio.evrovik.mp3musicdownload.fragment.VisualizerFragment;

/**
 * Backs the player screen's two pages, one for each indicator dot: the queue, then the
 * visualizer over the album art.
 */
public class PlayinSongPagerAdapter extends FragmentPagerAdapter {

    public PlayinSongPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new AllPlayingSongFragment();
            default:
                return new VisualizerFragment();
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
