/*
 * Shows or hides an image when started, based on a "hidden" integer read from JSON, and has no
 * animation to stop.
 */
package ixnevel.android.blueplanettales.datamodel.acciones;

import android.view.View;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class AccionAparicion extends Accion {

	public boolean hidden;

	public AccionAparicion(JSONObject jobj) throws JSONException {
		set(jobj);
	}
	
	@Override
	public boolean comenzarAnimacion(ImageView imagen) {
		if (imagen != null) {
			// A true hidden flag makes the image VISIBLE, so starting the action reveals it; false
			// hides it with GONE, which also frees its layout space.
			if (hidden) {
				imagen.setVisibility(View.VISIBLE);
			} 
			else {
				imagen.setVisibility(View.GONE);
			}
		}
		return true;
	}

	@Override
	public void detenerAnimacion() {
	}

	/** Metodos privados **/
	private void set(JSONObject jobj) throws JSONException {
		super.setAccion(jobj.getInt("idAccion"));
		super.setDuracion(jobj.getDouble("duracion"));

		// Any nonzero value counts as hidden, and a missing key throws JSONException.
		int hide = jobj.getInt("hidden");
		if (hide == 0)
			hidden = false;
		else
			hidden = true;
	}
}
