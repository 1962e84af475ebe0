/*
 * Callback that reports a clicked item by its package name string.
 */
package studio.evrovik.mp3musicdownload.moreapps;

public interface SCItemClickListener {
    void onSCItemClick(String packagename);

}
