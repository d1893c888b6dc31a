/*
 * Slides a view horizontally to an offset given from outside through setOffset, over duracion
 * seconds read from JSON. Until setOffset is called the target stays 0, which returns the view to
 * no horizontal translation.
 */
package ixnevel.android.blueplanettales.datamodel.acciones;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class AccionTravelling extends Accion{
	
	private float offset = 0;
	

	public AccionTravelling(JSONObject jobj) throws JSONException{
		set(jobj);
	}

	@Override
	public boolean comenzarAnimacion(ImageView imagen) {
		iniciarTravelling(imagen, duracion, offset, 0);
		return true;
	}

	@Override
	public void detenerAnimacion() {}

	/** Metodos Privados **/
	private void iniciarTravelling(View view, double duracion, double finX, double finY) {
		// With a single target value, the slide starts from the view's current translationX.
		ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationX", (float)finX);
		anim.setDuration((long)(duracion * 1000));
		anim.start();
	}

	private void set(JSONObject jobj) throws JSONException{
		super.setAccion(jobj.getInt("idAccion"));
		super.setDuracion(jobj.getDouble("duracion"));
	}

	/** Setters y Getters **/
	public float getOffset() {
		return offset;
	}

	public void setOffset(float offset) {
		// The stored value is the negation, so setOffset(300) slides the view to -300 (leftwards),
		// and getOffset then returns -300.
		this.offset = - 1 * offset;
	}
}
