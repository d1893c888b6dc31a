/*
 * Background task that loads one Drawable's image through retrieveImage and keeps the
 * DataStoreMaster thread counters.
 */
package ixnevel.android.blueplanettales.cache;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import ixnevel.android.blueplanettales.datamodel.DataStoreMaster;
import ixnevel.android.blueplanettales.exception.CacheableException;

public class ImageLoader extends AsyncTask<Void, Void, Bitmap> {
    // --------------------------------------------------------------------------------------------------------
    // CONSTRUCTOR
    private Drawable drawable;

    public ImageLoader(Drawable drawable) {
        this.drawable = drawable;
        // Counts every loader when it is built, before it runs.
        DataStoreMaster.threadCreados.getAndAdd(1);
    }

    // ----------------------------------------------------------------------------------------------------------
    // TASK
    @Override
    protected Bitmap doInBackground(Void... arg0) {

        Thread.currentThread().setName(this.getClass().getSimpleName());
        Bitmap retVal = null;
        if (this.drawable != null) {
            try {
                retVal = drawable.retrieveImage();
            } catch (CacheableException e) {
                // Failures are logged and become a null result, so the task itself never fails.
                Log.w(ImageLoader.class.getCanonicalName(), e.getLocalizedMessage());
            }
        }
        return retVal;
    }

    protected void onPostExecute(Bitmap result) {
        // Only a non-null bitmap increments the finished count, so failed or empty loads leave it
        // below threadCreados.
        if(result != null){
            DataStoreMaster.incrementThreadFinalizados();
        }
    }
}
