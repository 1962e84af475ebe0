/*
 * Holds a message string, optionally with a current-time string and an int progress. The
 * one-argument constructor leaves the time null and the progress 0.
 */
package studio.evrovik.mp3musicdownload.util;

public class MessageEvent {

    public String mMessage;
    public String mCurrentTime;
    public int progress;

    public MessageEvent(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    public MessageEvent(String message, String mCurrentTime, int progress) {
        mMessage = message;
        this.mCurrentTime = mCurrentTime;
        this.progress = progress;
    }

    public String getmCurrentTime() {
        return mCurrentTime;
    }

    public int getmProgress() {
        return progress;
    }
}
