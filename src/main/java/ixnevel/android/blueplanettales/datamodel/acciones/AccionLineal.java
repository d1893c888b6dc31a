/*
 * Moves an image in a straight line by an offset read from JSON. set halves the design offset on
 * small screens and caps it to the tablet size. comenzarAnimacion scales the offset by the screen
 * factors and animates translationX and translationY with two animators of equal length. No
 * animator is kept, so detenerAnimacion has nothing to stop.
 */
package ixnevel.android.blueplanettales.datamodel.acciones;

import android.animation.ObjectAnimator;
import android.widget.ImageView;

import ixnevel.android.blueplanettales.activity.Splash;
import ixnevel.android.blueplanettales.util.Dimensions;
import ixnevel.android.blueplanettales.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class AccionLineal extends Accion {

	public int destinoEjeX;
	public int destinoEjeY;
	Dimensions dScreen;

	public AccionLineal(JSONObject jobj) throws JSONException {
		// The screen factors are taken at construction, before set runs.
		dScreen = Util.getScreenPercentage(Splash.getActivity());
		set(jobj);
	}
	
	@Override
	public boolean comenzarAnimacion(ImageView imagen) {
		if (imagen != null)
			moverLineal(imagen, duracion, destinoEjeX*dScreen.width, destinoEjeY*dScreen.height);
		return true;
	}

	@Override
	public void detenerAnimacion() {
	}

	/** Metodos privados **/
	private void moverLineal(ImageView imagen, double duracion, double finX, double finY) {
		ObjectAnimator animx = null;
		ObjectAnimator animy = null;
		
		// A zero offset on an axis skips that axis, so the view keeps its current translation
		// there rather than being animated back to zero.
		if (finX != 0) {
			// The target is the view's current translation plus the scaled offset, so repeated
			// starts keep moving further.
			animx = ObjectAnimator.ofFloat(imagen, "translationX", imagen.getTranslationX() + (float)finX);
		}
		if (finY != 0) {
			animy = ObjectAnimator.ofFloat(imagen, "translationY", imagen.getTranslationY() + (float)finY);
		}
		 
		// Both durations are set before either animator starts, so the two axes begin and end
		// together.
		if (animx != null) 
			animx.setDuration((long)(duracion * 1000));
		if (animy != null) 
			animy.setDuration((long)(duracion*1000));
		if (animx != null) 
			animx.start();
		if (animy != null) 
			animy.start();
	}

	private void set(JSONObject object) throws JSONException {
		super.setAccion(object.getInt("idAccion"));
		super.setDuracion(object.getDouble("duracion"));

		float x;
		float y;
		
		if (Util.esPantallaGrande()) {
			// Math.min caps only the upper end, so negative offsets pass through unchanged; for
			// example, -50 stays -50.
			x = Math.min(object.getInt("destinoEjeX"), Util.getWidthTablet());
			y = Math.min(object.getInt("destinoEjeY"), Util.getHeightTablet());
		} else {
			// The halving is integer division done before the cap, so 301 becomes 150.
			x = Math.min(object.getInt("destinoEjeX") / 2, Util.getWidthTablet());
			y = Math.min(object.getInt("destinoEjeY") / 2, Util.getHeightTablet());
		}
		
		destinoEjeX = (int)x;
		destinoEjeY = (int)y;
	}
}
