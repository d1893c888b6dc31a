/*
 * Turns a cached item's JSON into narration and effect audio URLs, and fetches each audio file
 * into the cache directory on demand. set keeps only URLs containing ".mp3". retrieveAudios then
 * passes each still-missing URL to retrieveAudio, which first asks AudioReader for a file under
 * the audio key and downloads one only when none is found. The key, built by getAudioKey from the
 * URL and dogma.version, names both the cached file and the log tag, so a new version gives every
 * audio a different key.
 */
package ixnevel.android.blueplanettales.cache;

import android.util.Log;

import ixnevel.android.blueplanettales.util.Constantes;
import ixnevel.android.blueplanettales.datamodel.DataStoreMaster;
import ixnevel.android.blueplanettales.exception.CacheException;
import ixnevel.android.blueplanettales.exception.CacheableException;
import ixnevel.android.blueplanettales.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Recordable extends Cacheable {

    /**
     * Relative path appended to Constantes.BASE_URL when downloading; it stays null unless set saw
     * a URL containing ".mp3".
     */
    public String narracionURL;
    /**
     * Local copy of the narration; once it is non-null, retrieveAudios no longer fetches it.
     */
    public File narracionData;
    public String efectoURL;
    public File efectoData;



    public Recordable(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    @Override
    protected boolean readJSON() throws CacheException, JSONException {
        return true;
    }

    @Override
    protected void getInfoWS() throws JSONException, CacheException, Exception {
        // nothing to do
    }

    @Override
    public void set(JSONObject jsonObject) throws JSONException {
        super.set(jsonObject);

        if (jsonObject.has("narracionURL")) {
            String url = jsonObject.getString("narracionURL");

            // A URL without ".mp3" is ignored, and the field keeps its previous value.
            if (url.contains(".mp3"))
                narracionURL = url;
        }

        if (jsonObject.has("efectoURL")) {
            String url = jsonObject.getString("efectoURL");

            if (url.contains(".mp3"))
                efectoURL = url;
        }
    }


    /**
     * Synchronized on this instance, so the narration and effect fetches for one item never
     * overlap. A CacheException from reading or checking the cache is rethrown as a
     * CacheableException.
     */
    public synchronized File retrieveAudio(String audioURL) throws CacheableException {
        Log.d(getAudioKey(audioURL), "Retrieving audio...");

        File file = null;

        try {
            Log.d(getAudioKey(audioURL), "Reading audio from SD...");
            AudioReader reader = new AudioReader(cacheDir);
            reader.read(getAudioKey(audioURL));

            file = reader.getFile();

            // Already cached on the SD card
            if (file != null)
                return file;

            Log.d(getAudioKey(audioURL), "Downloading audio from " + audioURL);

            Util.checkOldElement(getAudioKey(audioURL), cacheDir);
            file = downloadAudio(audioURL);

            Log.d(getAudioKey(audioURL), "Retrieving audio done!");

        } catch (CacheException e) {
            Log.d(getAudioKey(audioURL), "Error while retrieving audio!", e);
            throw new CacheableException(e);
        }

        // Reached only after a download, because the early return for a cached file skips this
        // count.
        DataStoreMaster.incrementThreadFinalizados();
        return file;
    }

    private File downloadAudio(String audioURL) throws CacheableException {
        boolean error = false;
        CacheableException exception = null;
        File file = null;

        try {

            // A MalformedURLException is an IOException, so a bad path also ends in the catch
            // below and becomes a CacheableException.
            URL url = new URL(Constantes.BASE_URL + audioURL);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();

            Log.d(getAudioKey(audioURL), "Writing audio to SD...");
            // Any file already under the key is deleted before the new bytes are written.
            file = new File(cacheDir, getAudioKey(audioURL));
            if (file.exists())
                file.delete();

            // Both streams are closed on success and on failure alike.
            try (InputStream input = new BufferedInputStream(url.openStream());
                 OutputStream output = new FileOutputStream(file)) {

                byte data[] = new byte[1024];

                int bytesRead;
                // Copies the stream in 1024-byte chunks until read returns -1 at the end of the
                // stream.
                while ((bytesRead = input.read(data)) != -1) {
                    output.write(data, 0, bytesRead);
                }

                output.flush();
            }

        } catch (IOException e) {
            error = true;
            exception = new CacheableException(e);
            // A download cut short leaves no file under the key, so a later call downloads it again.
            if (file != null)
                file.delete();

        } finally {
            // The stored exception is thrown from here, after one log line; the success log below
            // runs only when no error occurred.
            if (error) {
                Log.d(getAudioKey(audioURL), "Error while downloading audio!", exception);
                throw exception;
            }

            Log.d(getAudioKey(audioURL), "Downloading audio done!");
        }

        return file;
    }

    /**
     * Each audio is fetched at most once per instance, because a field that already holds a file,
     * or has no URL, is skipped. If the narration fails, the effect is never tried.
     */
    public void retrieveAudios() throws CacheableException {
        if (narracionData == null && narracionURL != null)
            narracionData = retrieveAudio(narracionURL);

        if (efectoData == null && efectoURL != null)
            efectoData = retrieveAudio(efectoURL);
    }

    private String getAudioKey(String audioURL) {
        // For example, "a/b.mp3" becomes "a_b.mp3", has its extension removed by
        // Util.deleteFileExtension, and gets "-" plus dogma.version appended.
        return String.format("%s-%s", Util.deleteFileExtension(audioURL.replace("/", "_")), dogma.version);
    }

}
