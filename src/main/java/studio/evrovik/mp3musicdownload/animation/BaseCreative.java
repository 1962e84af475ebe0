package studio.evrovik.mp3musicdownload.animation;

/**
 * Made by the song-tap handlers of the song lists and the queue; nothing is called on it, so it
 * holds nothing.
 */
public class BaseCreative {
}
