/*
 * Decodes a bitmap from a content URI, retrying with a coarser sample size after each
 * OutOfMemoryError and returning null on any other failure.
 */
package studio.evrovik.mp3musicdownload.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public class FileUtil{
    public static Bitmap loadBitmapFromUri(Context context,Uri uri,BitmapFactory.Options opts){
        Bitmap bmp = null;
        if(opts == null){
            opts =new BitmapFactory.Options();
            // A sample size of 1 decodes at full resolution.
            opts.inSampleSize =1;
        }
        // Try-with-resources closes the descriptor after decoding or on an exception.
        try(AssetFileDescriptor afd = context.getContentResolver().openAssetFileDescriptor(uri,"r")){
            bmp = BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(),null,opts);
        }catch(OutOfMemoryError outOfMem){
            // Each retry raises the size by one, for example 1 to 2 to 3, and the caller's own
            // options object is changed.
            opts.inSampleSize++;
            bmp = loadBitmapFromUri(context,uri,opts);
        }catch(final Exception ignored){

        }
        return bmp;
    }
}
