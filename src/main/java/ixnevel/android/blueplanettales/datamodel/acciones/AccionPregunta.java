/*
 * Carries a question tag read from JSON. Starting it changes no view and returns true, and there
 * is nothing to stop.
 */
package ixnevel.android.blueplanettales.datamodel.acciones;

import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class AccionPregunta extends Accion {

	public String tag;

	public AccionPregunta(JSONObject jobj) throws JSONException {
		set(jobj);
	}
	
	@Override
	public boolean comenzarAnimacion(ImageView imagen) {
		return true;
	}

	@Override
	public void detenerAnimacion() {
	}

	/** Metodos privados **/
	private void set(JSONObject jobj) throws JSONException{
		super.setAccion(jobj.getInt("idAccion"));
		// getString throws JSONException when "tag" is missing.
		tag = jobj.getString("tag");
	}
}
