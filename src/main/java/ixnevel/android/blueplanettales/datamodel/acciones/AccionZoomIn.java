/*
 * Scales an image up around a pivot point read from JSON. set halves the design-unit centre on
 * small screens and caps it to the tablet size. hacerZoom turns that centre into a proportion of
 * the web canvas, applies it to the view's measured size to place the pivot, then animates scaleX
 * and scaleY together to nivel. The view should already be measured, because a measured size of 0
 * puts the pivot at 0.
 */
package ixnevel.android.blueplanettales.datamodel.acciones;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.widget.ImageView;

import ixnevel.android.blueplanettales.util.Constantes;
import ixnevel.android.blueplanettales.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class AccionZoomIn extends Accion{

	public int centroEjeX;
	public int centroEjeY;
	public int nivel;

	public AccionZoomIn(JSONObject jobj) throws JSONException {
		set(jobj);
	}
	
	@Override
	public boolean comenzarAnimacion(ImageView imagen) {
		hacerZoom(imagen, duracion, nivel, centroEjeX, centroEjeY);
		return true;
	}

	@Override
	public void detenerAnimacion() {
	}
	
	/** Metodos Privados **/
	private void hacerZoom(ImageView imagen, double duracion, int nivel, int centroEjeX, int centroEjeY){
		imagen.setScaleType(ImageView.ScaleType.FIT_XY);
		imagen.setAdjustViewBounds(true);
		// These starting pivot values are only logged before being replaced by the proportional
		// ones.
		float pivotX = centroEjeX, 
				pivotY = centroEjeY;
		Log.i("AccionZoomIn", "hacerZoom()- befor: pivotX=" + pivotX + ", pivotY=" + pivotY);
		/* Con FIT_XY la imagen se escala, por eso el pivot se calcula
		 * en proporcion al tamaño medido de la imagen
		 */
		float img_width = imagen.getMeasuredWidth();
		float img_height = imagen.getMeasuredHeight();
		Log.i("AccionZoomIn", "hacerZoom(): img_width=" + img_width + ", img_height=" + img_height);
		float w_proporcion = centroEjeX/Constantes.WEB_CANVAS_WIDTH;
		float h_proporcion = centroEjeY/Constantes.WEB_CANVAS_HEIGHT;
		pivotX = img_width * w_proporcion;
		pivotY = img_height * h_proporcion;
		Log.i("AccionZoomIn", "hacerZoom()- after: pivotX=" + pivotX + ", pivotY=" + pivotY);
		imagen.setPivotX(pivotX);
		imagen.setPivotY(pivotY);
		// With one target value, the scale runs from the view's current scale to nivel, so a
		// second start with the same nivel leaves the size unchanged.
		ObjectAnimator animScaleX = ObjectAnimator.ofFloat(imagen, "scaleX", nivel);
		ObjectAnimator animScaleY = ObjectAnimator.ofFloat(imagen, "scaleY", nivel);
		animScaleX.setDuration((long)(duracion * 1000));
		animScaleY.setDuration((long)(duracion * 1000));

		// Both axes run in one set, so width and height grow in step and keep their aspect.
		AnimatorSet animSetXY = new AnimatorSet();
		animSetXY.playTogether(animScaleX, animScaleY);
		animSetXY.start(); 
	}
	
	private void set(JSONObject jobj) throws JSONException{
		super.setAccion(jobj.getInt("idAccion"));
		super.setDuracion(jobj.getDouble("duracion"));
		
		// nivel is a required integer scale factor; for example, 2 doubles the size.
		nivel = jobj.getInt("nivel");
		/* Punto central desde donde se realiza el zoom */
		float x = jobj.getInt("centroEjeX");
		float y = jobj.getInt("centroEjeY");

		// On small screens the centre is halved before the cap, so 900 becomes 450; an odd value
		// such as 901 keeps its half as 450.5 until the int cast truncates it to 450.
		if (Util.esPantallaGrande()) {
			x = Math.min(x, Util.getWidthTablet());
			y = Math.min(y, Util.getHeightTablet());
		} else {
			x = Math.min(x / 2, Util.getWidthTablet());
			y = Math.min(y / 2, Util.getHeightTablet());
		}
		
		centroEjeX = (int)x;
		centroEjeY = (int)y;
	}
}
