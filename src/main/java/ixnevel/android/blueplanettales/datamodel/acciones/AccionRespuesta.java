/*
 * Holds an answer tag and whether that answer is correct. Starting it animates nothing and returns
 * that correctness flag to the caller.
 */
package ixnevel.android.blueplanettales.datamodel.acciones;

import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class AccionRespuesta extends Accion {

	public boolean esCorrecta;
	public String tag;

	public AccionRespuesta(JSONObject jobj) throws JSONException {
		set(jobj);
	}
	
	@Override
	public boolean comenzarAnimacion(ImageView imagen) {
		// The passed view is not touched; the caller gets the esCorrecta flag as the result.
		return esCorrecta;
	}

	@Override
	public void detenerAnimacion() {
	}

	/** Metodos privados **/
	private void set(JSONObject jobj) throws JSONException{
		super.setAccion(jobj.getInt("idAccion"));
		tag = jobj.getString("tag");

		int esCor = jobj.getInt("esCorrecta");

		// Zero means wrong, and any other integer, such as 1 or 2, means correct.
		if (esCor == 0) {
			esCorrecta = false;
		} else {
			esCorrecta = true;
		}

	}

	
}
