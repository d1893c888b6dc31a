/*
 * Spins an image endlessly around a pivot point read from JSON. set stores the pivot in design
 * units, halved on small screens and capped to the tablet size. comenzarAnimacion multiplies the
 * pivot by the per-screen factors from Util.getScreenPercentage and starts a RotateAnimation,
 * keeping the view so detenerAnimacion can clear it.
 */
package ixnevel.android.blueplanettales.datamodel.acciones;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import ixnevel.android.blueplanettales.activity.Splash;
import ixnevel.android.blueplanettales.util.Dimensions;
import ixnevel.android.blueplanettales.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class AccionCircular extends Accion {

	public int centroEjeX;
	public int centroEjeY;
	Dimensions dScreen;
	/**
	 * Assigned only once an animation starts, so detenerAnimacion does nothing if it is called
	 * before a start.
	 */
	ImageView imagen;

	public AccionCircular(JSONObject jobj) throws JSONException {
		// The screen factors are read at construction, before set runs, so an activity must be
		// available at that point.
		dScreen = Util.getScreenPercentage(Splash.getActivity());
		set(jobj);
	}

	@Override
	public boolean comenzarAnimacion(ImageView imagen) {
		if (imagen != null)
			moverCircular(imagen, duracion, 0, 360, centroEjeX * dScreen.width, centroEjeY * dScreen.height);
		return true;
	}

	@Override
	public void detenerAnimacion() {
		if (imagen != null)
			imagen.clearAnimation();
	}

	/** Metodos privados **/
	private void moverCircular(ImageView imagen, double duracion, int gradosInicial, 
			int gradosFinal, double centroEjeX, double centroEjeY) {
	
		RotateAnimation anim = new RotateAnimation(gradosInicial,
				gradosFinal, Animation.ABSOLUTE, (int)centroEjeX,
				Animation.ABSOLUTE, (int)centroEjeY);
		// Each turn runs from 0 to 360 degrees at constant speed, and the turns repeat until
		// clearAnimation is called.
		anim.setRepeatCount(Animation.INFINITE);
		anim.setInterpolator(new LinearInterpolator());
		/** Convierte duracion */
		anim.setDuration((long)(duracion * 1000));
		imagen.startAnimation(anim);
		this.imagen = imagen;
	}

	private void set(JSONObject jobj) throws JSONException {
		super.setAccion(jobj.getInt("idAccion"));
		super.setDuracion(jobj.getDouble("duracion"));

		if (Util.esPantallaGrande()) {
			centroEjeX = jobj.getInt("centroEjeX");
			centroEjeY = jobj.getInt("centroEjeY");
		} else {
			// On small screens the design coordinates are halved by integer division, so 641
			// becomes 320.
			centroEjeX = jobj.getInt("centroEjeX") / 2;
			centroEjeY = jobj.getInt("centroEjeY") / 2;
		}

		// The caps are applied after halving, so they bound the final stored value.
		if (centroEjeX > Util.getWidthTablet())
			centroEjeX = Util.getWidthTablet();

		if (centroEjeY > Util.getHeightTablet())
			centroEjeY = Util.getHeightTablet();
	}

}
