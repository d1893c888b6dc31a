/*
 * Sale item with a single image. retrieveImage returns the bitmap already held, or else reads it
 * from the Cacheable cache directory. On a miss it downloads the image from Constantes.BASE_URL,
 * resamples it and writes it back under a key built from imageUrl and the Dogma version.
 */
package ixnevel.android.blueplanettales.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import ixnevel.android.blueplanettales.util.Constantes;
import ixnevel.android.blueplanettales.exception.CacheException;
import ixnevel.android.blueplanettales.exception.CacheableException;
import ixnevel.android.blueplanettales.util.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class DrawableSelling extends Cacheable {
    // ----------------------------------------------------------------------------------------
    // ATTRIBUTES


    public String imageUrl = "";
    public Bitmap imageBitmap = null;


    // ----------------------------------------------------------------------------------------
    // CONSTRUCTOR
    protected DrawableSelling(JSONObject json) throws JSONException {
        // The Dogma comes from this JSON; imageUrl stays empty until set is called.
        super(json);
    }

    /**
     * Reads only imageURL; the Dogma is not updated here.
     */
    public void set(JSONObject json) throws JSONException {
        if(json.has("imageURL")) {
            imageUrl = json.getString("imageURL");
        }


    }

    // ----------------------------------------------------------------------------------------
    // METHODS
    public synchronized Bitmap retrieveImage() throws CacheableException {
        Bitmap retVal = null;

        Log.d(getImageKey(), "Retrieving image...");

        if (imageBitmap == null) {
            try {
                Log.d(getImageKey(), "Reading image from cache...");

                ImageReader reader = new ImageReader(cacheDir);
                reader.read(getImageKey());

                if (reader.getBitmap() != null) {
                    imageBitmap = reader.getBitmap();
                } else {
                    Log.d(getImageKey(), "Downloading image from " + imageUrl);
                    // Util.checkOldElement is given the new key and the cache directory before the
                    // download starts.
                    Util.checkOldElement(getImageKey(),cacheDir);
                    // Unlike DrawableCuento, no DataStoreMaster.hasInternet check is made, so a
                    // connection failure surfaces as the CacheableException from downloadImage.
                    imageBitmap = downloadImage();
                    if (imageBitmap != null) {
                        Log.d(getImageKey(), "Writing image to cache...");

                        ImageWriter writer = new ImageWriter(cacheDir, imageBitmap);
                        writer.write(getImageKey());
                    }
                }

                Log.d(getImageKey(), "Retrieving image done!");
            } catch (CacheException e) {
                Log.d(getImageKey(), "Error while retrieving image!", e);
                throw new CacheableException(e);
            }
        }

        // The bitmap is kept so later calls reuse it
        retVal = imageBitmap;
        return retVal;
    }

    private Bitmap downloadImage() throws CacheableException {
        CacheableException ce = null;
        Bitmap retVal = null;

        try {
            URL url = new URL(Constantes.BASE_URL + imageUrl);

            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            urlc.connect();

            // A null result from decodeStream skips the resampling and the cache write, and
            // retrieveImage then returns null.
            retVal = BitmapFactory.decodeStream(urlc.getInputStream());
            if (retVal != null)
                retVal = Util.decodeSampledBitmapFromBitmap(retVal,1024, 768);
        } catch (IOException e) {
            ce = new CacheableException(e);
        } finally {
            if (ce != null) {
                Log.d(getImageKey(), "Error while downloading image!", ce);
                throw ce;
            }
            Log.d(getImageKey(), "Downloading image done!");
        }

        return retVal;
    }

    private String getImageKey() {
        // Example: "img/x.png" becomes "img_x.png" before Util.deleteFileExtension; the version
        // suffix gives each Dogma version its own file.
        return String.format("%s-%s", Util.deleteFileExtension(imageUrl.replace("/", "_")), dogma.version);
    }
}
