/*
 * One positioned image on a slide, with its optional actions, text, answer state and linked
 * question. The constructor parses coordinates and actions from JSON and registers an ImageLoader
 * for the image in the global list in DataStoreMaster. The view is attached later with
 * setImageView and detached with releaseImageView. The has* queries delegate to the
 * AccionContainer, which exists only when at least one action was parsed.
 */
package ixnevel.android.blueplanettales.datamodel;

import android.view.View;
import android.widget.ImageView;

import ixnevel.android.blueplanettales.cache.Drawable;
import ixnevel.android.blueplanettales.cache.ImageLoader;
import ixnevel.android.blueplanettales.datamodel.acciones.Accion;
import ixnevel.android.blueplanettales.datamodel.acciones.AccionFactory;
import ixnevel.android.blueplanettales.datamodel.container.AccionContainer;
import ixnevel.android.blueplanettales.exception.CacheableException;
import ixnevel.android.blueplanettales.util.Constantes;
import ixnevel.android.blueplanettales.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagenSlide extends Drawable {
    public int ejeX;
    public int ejeY;
    public ImageView imagenView;
    public String texto;
    public int tipoEjecucion;
    public AccionContainer acciones;
    public boolean esRespondida;
    public boolean esAcertada;
    //Para el movimiento de las etiquetas
    public int etiquetaSeleccionada;
    public PreguntaAsociada pregunta;

    /**
     * The "accion" array is required: getJSONArray throws JSONException when it is missing. The
     * loader is registered even when the object is null.
     */
    public ImagenSlide(JSONObject jso) throws JSONException,CacheableException {
        if(jso != null) {
            set(jso);
            setAccion(jso.getJSONArray("accion"));
        }
        DataStoreMaster.threadArrayImage.add(new ImageLoader(this));
    }

    /**
     * Elements for which AccionFactory returns null are dropped. The container is created on the
     * first accepted action, so acciones stays null when none are accepted.
     */
    public void setAccion(JSONArray jArray) throws JSONException{
        for (int i = 0; i < jArray.length(); i++){
            Accion accion = null;
            JSONObject jso = jArray.getJSONObject(i);
            if (jso != null) {
                accion = AccionFactory.iniciarWithAccion(jso);
            }
            if (accion != null) {
                if(acciones == null) acciones = new AccionContainer();
                acciones.addObject(accion);
            }
        }
    }

    public void set(JSONObject jso) throws JSONException{
        super.set(jso);
        // On small screens both coordinates are halved with integer division, for example ejeX 301
        // gives 150.
        if (Util.esPantallaGrande()){
            this.ejeX = jso.getInt("ejeX");
            this.ejeY = jso.getInt("ejeY");
        } else {
            this.ejeX = jso.getInt("ejeX")/2;
			/*Controlo que la coordenada Y no sea la que contiene parte del botón*/
            if (jso.getInt("ejeY") == 1130 || jso.getInt("ejeY") == 1144 ){
                // An ejeY of 1130 or 1144 gives 600 rather than 565 or 572.
                this.ejeY = 1200/2;
            }else{
                this.ejeY = jso.getInt("ejeY")/2;
            }
        }
        if(jso.has("tipoEjecucion")) tipoEjecucion = jso.getInt("tipoEjecucion");
        if(jso.has("texto")) texto = jso.getString("texto");
    }


    /**
     * Images with an appearance or question action start hidden, so they are shown later rather
     * than at once.
     */
    public void setImageView(ImageView imageView) {

        this.imagenView = imageView;

        // Ocultamos la imagen
        if( acciones != null && (acciones.hayAccionAparicion() || acciones.hayAccionPregunta()) ) {
            this.imagenView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears both the cached bitmap and the view's bitmap before dropping the reference; it does
     * nothing if no view is attached.
     */
    public void releaseImageView() {
        if(this.imagenView != null) {
            this.imageBitmap = null;
            this.imagenView.setImageBitmap(null);
            this.imagenView = null;
        }
    }

    public void setPregunta(PreguntaAsociada preguntaAsociada) {
        this.pregunta = preguntaAsociada;
    }

    public boolean hasAccionPregunta() {
        return acciones != null ? acciones.hayAccionPregunta() : false;
    }

    public boolean hasAccionRespuesta() {
        return acciones != null ? acciones.hayAccionRespuesta() : false;
    }

    public boolean isSecuencial() {
        return tipoEjecucion == Constantes.EJECUCION_SECUENCIAL;
    }

    public boolean hasAccionZoomOut() {
        return acciones != null ? acciones.hayAccionZoomOut() : false;
    }

    public boolean hasAccionTravelling() {
        return acciones != null ? acciones.hayAccionTravelling() : false;
    }

    /**
     * This and the two getters below throw NullPointerException when acciones is null; check
     * hasAccionZoomOut first.
     */
    public int getXCoordZoomOut() {
        return acciones.obtenerXCoorZoomOut();
    }

    public int getYCoordZoomOut() {
        return acciones.obtenerYCoorZoomOut();
    }

    public int getNivelZoomOut() {
        return acciones.obtenerNivelZoomOut();
    }
}
