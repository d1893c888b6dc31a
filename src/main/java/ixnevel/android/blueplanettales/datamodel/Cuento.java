/*
 * Holds one tale's catalogue data: title, texts, price, ratings, cross-selling entries and its
 * slide container. Data arrives either from the JSON given to the constructor or from the cache
 * and web service through readJSON, getInfoWS and infoDownloaded, which all funnel into set().
 * After the info is parsed, the preview images are requested. Slides are loaded lazily: the full
 * or preview download methods create the SlideContainer on first use. Purchase state and the
 * personal score are read again from Util on every set().
 */
package ixnevel.android.blueplanettales.datamodel;

import android.util.Log;

import ixnevel.android.blueplanettales.util.Constantes;
import ixnevel.android.blueplanettales.activity.Splash;
import ixnevel.android.blueplanettales.cache.DrawableCuento;
import ixnevel.android.blueplanettales.datamodel.container.SlideContainer;
import ixnevel.android.blueplanettales.exception.CacheException;
import ixnevel.android.blueplanettales.exception.CacheableException;
import ixnevel.android.blueplanettales.util.MyJSON;
import ixnevel.android.blueplanettales.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cuento extends DrawableCuento {

    private static final String TAG = "Cuento";
    public boolean esDescargado;
    public boolean esComprado;
    public int puntuacion;
    public int puntuacionPersonal;
    public String autor;
    public String idJsonSlides;
    public int numSlides;
    public int numPreview;
    public int prioridad;
    public int oferta;
    //Links de compra
    public String purchaseAndroid;
    public String linkAndroid;
    public ArrayList<CrossSelling> crossSelling;
    public String titulo;
    public String sinopsis;
    public String textoDescriptivo;
    public String llamadaAccion;
    public String precio;
    private String carpetaWS = Constantes.CARPETA_CUENTO;
    //Contenedor de slides
    public SlideContainer slides;

    /**
     * The order matters: the superclass is built and its cache checked before set() and the image
     * download run. A null object therefore yields a tale with only what the superclass loaded.
     */
    public Cuento(JSONObject jso) throws Exception {
        super(jso);
        super.checkDataCache();
        if (jso != null) {
            set(jso);
            //Descarga las imágenes del dogma
            retrieveImages(Constantes.INFO_CUENTO_PREVIEW);
        }
    }

    /**
     * Returns false when the cache has no JSON, and leaves every field untouched in that case.
     */
    protected boolean readJSON() throws CacheException, JSONException {
        JSONObject jso = readFromCache();
        if(jso == null) {
            return false;
        }

        set(jso);
        return true;
    }

    protected void getInfoWS() throws Exception {
        //Descarga el JSON del propio dogma
        super.setDogmaMethod(Constantes.GET_INFO);
        // The URL puts the language id before the tale id, which is the reverse of the order Slide
        // uses.
        super.getData(Constantes.BASE_URL + carpetaWS + Constantes.URL_INFO + DataStoreMaster.idIdioma + "/" + dogma.idDogma);
    }

    /**
     * A response with a false status is ignored. Any parse or write failure is only logged, so
     * fields may be partly set with nothing written to the cache.
     */
    protected void infoDownloaded(MyJSON mJson) {
        if(mJson.getStatus()) {
            try {
                set(new JSONObject(mJson.content));
                //Una vez descargado, inicia la descarga de las imágenes del cuento
                retrieveImages(Constantes.INFO_CUENTO_PREVIEW);
                writeJson(new JSONObject(mJson.content));
            } catch (Exception e) {
                Log.e(TAG, "infoDownloaded: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Only keys present in the JSON overwrite a field; missing keys keep their earlier values.
     * super.set must run first because the last line reads this.dogma.idDogma.
     */
    public void set(JSONObject jso) throws JSONException {
        super.set(jso);

        if(jso.has("titulo")) this.titulo = jso.getString("titulo");
        if(jso.has("sinopsis")) this.sinopsis = jso.getString("sinopsis");
        if(jso.has("textoDescriptivo")) this.textoDescriptivo = jso.getString("textoDescriptivo");
        if(jso.has("llamadaAccion")) this.llamadaAccion = jso.getString("llamadaAccion");
        if(jso.has("autor")) this.autor = jso.getString("autor");

        if(jso.has("precio")) this.precio = jso.getString("precio");
        if(jso.has("idJsonSlides")) this.idJsonSlides = jso.getString("idJsonSlides");
        if(jso.has("numSlides")) this.numSlides = jso.getInt("numSlides");
        if(jso.has("numPreview")) this.numPreview = jso.getInt("numPreview");
        if(jso.has("prioridad")) this.prioridad = jso.getInt("prioridad");
        if(jso.has("oferta")) this.oferta = jso.getInt("oferta");
        if(jso.has("purchaseIos")) this.purchaseAndroid = jso.getString("purchaseIos");
        if(jso.has("linkAndroid")) this.linkAndroid = jso.getString("linkAndroid");
        if(jso.has("puntuacion")) this.puntuacion = jso.getInt("puntuacion");

        //Parseo de Cross Selling
        if(jso.has("crossSelling")) {
            JSONArray jArray = jso.getJSONArray("crossSelling");
            setCrossSelling(jArray);
        }

        // Recomputed on each call, so a flag set by comprar() is replaced the next time set()
        // runs.
        esComprado = Util.esCuentoComprado(Splash.getContext());
        puntuacionPersonal = Util.getPuntuacionCuento(Splash.getContext(), this.dogma.idDogma);

    }

    /**
     * Builds a new list on every call, discarding earlier entries. Null elements are skipped, so
     * the list can be shorter than the array.
     */
    private void setCrossSelling(JSONArray jArray) throws JSONException {
        this.crossSelling = new ArrayList<>();

        //Cargar el JSONArray de cross selling
        for (int i = 0; i < jArray.length(); i++){
            CrossSelling crossS = null;
            JSONObject jso = jArray.getJSONObject(i);
            if (jso != null) {
                crossS = new CrossSelling(jso);
            }
            if (crossS != null) {
                crossSelling.add(crossS);
            }
        }

    }

    /**
     * Reuses an existing container by clearing its list rather than replacing it, so other holders
     * of the container see it emptied.
     */
    public void initCuentoSlides() {
        if(slides == null) {
            slides = new SlideContainer(this.dogma.idDogma);
        } else {
            slides.container.clear();
        }
    }

    public void getCuentoSlidesCompleto() throws Exception {

        if(slides == null) this.initCuentoSlides();

        slides.descargarDogmaCompleto();
    }


    public void getCuentoSlidesPreview() throws Exception {

        if(slides == null) this.initCuentoSlides();

        slides.descargarDogmaPreview();
    }

    /**
     * Returns 0 both when the list was never built and when it is empty.
     */
    public int countCrossSelling() {
        if (crossSelling == null || crossSelling.size() == 0) {
            return 0;
        }
        return crossSelling.size();
    }

    /**
     * Unlike countCrossSelling, this does not check for null: it throws when no cross-selling was
     * parsed or the index is out of range.
     */
    public CrossSelling getCrossSelling(int indexCuento) {

        return crossSelling.get(indexCuento);
    }

    /**
     * Requests the image of every cross-selling entry. A failure on one entry is printed and the
     * loop carries on with the next.
     */
    public void getCrossSelling() {


        for (int i = 0; i < countCrossSelling(); i++) {
            CrossSelling cross = getCrossSelling(i);

            try {
                cross.retrieveImage();
            } catch (CacheableException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marca el cuento como comprado
     */
    public void comprar(){
        this.esComprado = true;
    }


}
