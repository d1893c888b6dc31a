/*
 * Rotates an image to an absolute angle from JSON over duracion seconds, and keeps no state for
 * stopping.
 */
package ixnevel.android.blueplanettales.datamodel.acciones;

import android.animation.ObjectAnimator;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class AccionRotacion extends Accion {

	public int angulo;

	public AccionRotacion(JSONObject jobj) throws JSONException {
		set(jobj);
	}

	@Override
	public boolean comenzarAnimacion(ImageView imagen) {
		moverRotacion(imagen, duracion, angulo);
		return true;
	}

	@Override
	public void detenerAnimacion() {
	}

	/** Metodos Privados **/
	private void moverRotacion(ImageView imagen, double duracion, int angulo) {
		// The animator runs from the view's current rotation to angulo, so starting twice with 90
		// leaves the view at 90, not 180.
		ObjectAnimator anim = ObjectAnimator.ofFloat(imagen, "rotation", angulo);
		// duracion is read in seconds and passed on in milliseconds, so 1.5 becomes 1500.
		anim.setDuration((long)(duracion * 1000));
		anim.start();
	}

	private void set(JSONObject jobj) throws JSONException{
		super.setAccion(jobj.getInt("idAccion"));
		super.setDuracion(jobj.getDouble("duracion"));

		angulo = jobj.getInt("angulo");
	}
}
