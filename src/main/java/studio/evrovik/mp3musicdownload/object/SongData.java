/*
 * Mutable record of one audio track's metadata, exposed both as public fields and through getters
 * and setters. It carries two separate selection markers, an int `selected` and a boolean
 * `itemToggled`, which are set independently. Equality and hashing use only `path`, so two
 * instances with the same file path count as the same song in lists and hash sets, whatever their
 * other fields hold. toString returns the title, so views that render items by toString show the
 * title.
 */
package studio.evrovik.mp3musicdownload.object;

public class SongData  {
    public String title;
    public String artist;
    public String album;
    public String path;
    public String Albumart;
    public String composer;
    public String no_of_song;
    public String size;
    public long duration;
    public long albumId;
    /**
     * Kept as an int, not a boolean; isSelected returns the raw value and nothing here limits it
     * to 0 or 1.
     */
    public int selected;

    public int isSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public SongData() {

    }

    @Override
    public String toString() {
        // May return null when no title was set.
        return title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setAlbumArt(String albumart) { this.Albumart = albumart; }

    public String getAlbumart() { return Albumart; }

    public long getDuration() { return duration; }

    public void setDuration(long dur) { this.duration = dur; }

    public long getAlbumId() { return albumId; }

    public void setAlbumId(long id) { this.albumId = id;}

    public String getComposer() { return composer; }

    public void setComposer(String id) { this.composer = id; }

    public String getNumofSong() {  return no_of_song; }

    public void setNumofSong(String no_of_song) { this.no_of_song = no_of_song; }

    public void setSize(String size){
        this.size = size;
    }

    public String getSize(){
        return this.size;
    }

    /**
     * Independent of `selected`; starts false for every new instance.
     */
    private boolean itemToggled = false;

    public boolean getItemToggled() {
        return itemToggled;
    }

    public void setItemToggled(boolean itemToggled) {
        this.itemToggled = itemToggled;
    }

    @Override
    public boolean equals(Object o) {
        // Null or any non-SongData object is never equal.
        if (o == null || !(o instanceof SongData)){
            return false;
        }
        // Only the paths are compared; this object's path must be non-null, or the call throws
        // NullPointerException, while the other object's path may be null.
        return path.equals(((SongData)o).path);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null path, and equal paths give equal hashes, matching
        // equals.
        return java.util.Objects.hashCode(path);
    }
}
