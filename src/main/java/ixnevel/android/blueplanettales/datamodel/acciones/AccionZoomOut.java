/*
 * Shrinks an image back to normal size around a pivot. Each start snaps the view to scale nivel
 * and then animates both axes to 1 over duracion seconds. The pivot is placed as the centre's
 * proportion of the web canvas, applied to the view's measured size. The JSON fields nivel and the
 * centre pair are optional.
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

public class AccionZoomOut extends Accion {

	public int centroEjeX;
	public int centroEjeY;
	public int nivel;

	public AccionZoomOut(JSONObject jobj) throws JSONException {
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
		float pivotX = centroEjeX,
				pivotY = centroEjeY;

		float img_width = imagen.getMeasuredWidth();
		float img_height = imagen.getMeasuredHeight();
		Log.i("AccionZoomOut", "hacerZoom(): img_width=" + img_width + ", img_height=" + img_height);
		float w_proporcion = pivotX / Constantes.WEB_CANVAS_WIDTH;
		float h_proporcion = pivotY / Constantes.WEB_CANVAS_HEIGHT;
		
		// The pivot is truncated to whole pixels before it is set.
		pivotX = (int)(img_width * w_proporcion);
		pivotY = (int)(img_height * h_proporcion);
		
		imagen.setPivotX(pivotX);
		imagen.setPivotY(pivotY);
		// The scale starts from nivel rather than the current scale, so with nivel left at 0 the
		// view grows from nothing to full size.
		ObjectAnimator animScaleX = ObjectAnimator.ofFloat(imagen, "scaleX", nivel, 1f);
		ObjectAnimator animScaleY = ObjectAnimator.ofFloat(imagen, "scaleY", nivel, 1f);
		animScaleX.setDuration((long)(duracion * 1000));
		animScaleY.setDuration((long)(duracion * 1000));

		AnimatorSet animSetXY = new AnimatorSet();
		animSetXY.playTogether(animScaleX, animScaleY);
		animSetXY.start();  
	}
	
	private void set(JSONObject jobj) throws JSONException{
		super.setAccion(jobj.getInt("idAccion"));
		super.setDuracion(jobj.getDouble("duracion"));

		// Without "nivel" the field keeps its default of 0.
		if (jobj.has("nivel")) {
			nivel = jobj.getInt("nivel");
		}
		
		// Both centre keys must be present. If either is missing, the centre stays at 0,0 and the
		// pivot lands on the view's top-left corner.
		if (jobj.has("centroEjeX") && jobj.has("centroEjeY")) {
			float x = jobj.getInt("centroEjeX");
			float y = jobj.getInt("centroEjeY");
	
			// Small screens halve the centre first, so 700 becomes 350, and both branches then cap
			// it at the tablet size.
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
}
