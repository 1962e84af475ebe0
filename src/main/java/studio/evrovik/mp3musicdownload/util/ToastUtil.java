package studio.evrovik.mp3musicdownload.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Shows the text as a short toast.
     */
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
