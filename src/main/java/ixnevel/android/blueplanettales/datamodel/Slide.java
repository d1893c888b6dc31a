/*
 * One page of a tale, loaded from JSON passed in, from the cache, or from the web service. Image
 * and text layer URLs are handed to an ImagenSlideContainer. Building a slide with JSON also
 * raises the global thread counter and registers it in the audio list in DataStoreMaster.
 */
package ixnevel.android.blueplanettales.datamodel;

import ixnevel.android.blueplanettales.util.Constantes;
import ixnevel.android.blueplanettales.cache.Recordable;
import ixnevel.android.blueplanettales.datamodel.container.ImagenSlideContainer;
import ixnevel.android.blueplanettales.exception.CacheException;
import ixnevel.android.blueplanettales.exception.CacheableException;
import ixnevel.android.blueplanettales.util.MyJSON;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cada uno de los Slides de un dogma es un objeto independiente con su propio JSON
 */
public class Slide extends Recordable {

    public ImagenSlideContainer imagenes;
    public int tipo;
    public int numPagina;

    public String jsonURLImagenes = null;
    public String jsonURLTextos = null;

    private String carpetaWS = Constantes.CARPETA_SLIDE;

    //Constructor
    public Slide(JSONObject jso) throws Exception {
        super(jso);
        super.checkDataCache();
        if (jso != null) {
            set(jso);
            // Counts toward the threads that DataStoreMaster compares with threadFinalizados.
            DataStoreMaster.threadCreados.getAndAdd(1);
            DataStoreMaster.arrayAudio.add(this);
        }
        //Descargamos las imágenes
        getImagenesSlide();
    }

    protected boolean readJSON() throws CacheException, JSONException {
        JSONObject jso = readFromCache();
        if(jso == null) {
            return false;
        }

        set(jso);
        return true;
    }

    protected void getInfoWS() throws Exception {
        //Descarga el JSON del slide
        super.setDogmaMethod(Constantes.GET_INFO);
        // The URL puts the slide id before the language id, which is the reverse of the order
        // Cuento uses.
        super.getData(Constantes.BASE_URL + carpetaWS + Constantes.URL_INFO + dogma.idDogma + "/" + DataStoreMaster.idIdioma);
    }

    /**
     * A false status is ignored, and parse or write failures are only printed. The raw content is
     * cached under getKey().
     */
    protected void infoDownloaded(MyJSON mJson) {
        if(mJson.getStatus()) {
            try {

                set(new JSONObject(mJson.content));
                this.writeJsonFile(mJson.content,this.getKey());
                DataStoreMaster.arrayAudio.add(this);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (CacheException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only keys present overwrite a field, so missing URLs stay null and getImagenesSlide then
     * skips them.
     */
    public void set(JSONObject jso) throws JSONException{
        super.set(jso);

        if(jso.has("jsonURLImagenes")) this.jsonURLImagenes = jso.getString("jsonURLImagenes");
        if(jso.has("jsonURLTextos")) this.jsonURLTextos = jso.getString("jsonURLTextos");
        if(jso.has("tipo")) this.tipo = jso.getInt("tipo");
        if(jso.has("numPagina")) this.numPagina = jso.getInt("numPagina");

    }

    /**
     * The image URL comes first; the text URL either creates the container when there is none or
     * is added to the existing one. With both URLs null, imagenes stays null.
     */
    public void getImagenesSlide() throws JSONException, CacheableException, URISyntaxException, IOException, CacheException {

        if(this.jsonURLImagenes != null) {
            imagenes = new ImagenSlideContainer(this.jsonURLImagenes,this.dogma.version);
        }

        if(this.jsonURLTextos != null) {
            if(imagenes == null) {
                imagenes = new ImagenSlideContainer(this.jsonURLTextos,this.dogma.version);
            } else {
                imagenes.addJsonURL(this.jsonURLTextos);
            }
        }
    }


}
