/*
 * Draws snow as a grid of tile images on the story layout, each tile sliding sideways over and
 * over. efectoNieve sizes the grid from the layout width of the passed image and the tile size,
 * adds the tiles to PantallaCuento.getLayout() and records one animator per tile in copos.
 * detenerAnimacion cancels those animators, removes their views and empties the list. Only
 * idAccion is read from JSON.
 */
package ixnevel.android.blueplanettales.datamodel.acciones;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;

import ixnevel.android.blueplanettales.activity.PantallaCuento;
import ixnevel.android.blueplanettales.messi.R;
import ixnevel.android.blueplanettales.util.Dimensions;
import ixnevel.android.blueplanettales.util.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AccionNieve extends Accion {

	/** The drifting tiles, one animator each, until detenerAnimacion stops and removes them. */
	private final ArrayList<ObjectAnimator> copos = new ArrayList<ObjectAnimator>();

	public AccionNieve(JSONObject jobj) throws JSONException {
		set(jobj);
	}
	
	@Override
	public boolean comenzarAnimacion(ImageView imagen) {
		efectoNieve(imagen);
		return true;
	}

	@Override
	public void detenerAnimacion() {
		for (ObjectAnimator copo : copos) {
			copo.cancel();
			PantallaCuento.getLayout().removeView((View) copo.getTarget());
		}
		copos.clear();
	}

	/** Metodos privados **/
	private void efectoNieve(ImageView imagen){
		int i,j;
		int ejeX = 0;
		int ejeY = 0;
		// This view is measured for its size only and is never added to the layout.
		ImageView imageMove = new ImageView(PantallaCuento.getContext());
		imageMove.setImageResource(R.drawable.nieve);
		Dimensions dImage = Util.getDimensionsImage(imageMove);
		// Tiles per column is the image's layout width divided by the tile width, so 800 / 50
		// gives 16; the passed image must have layout params.
		int iteraciones = (int) (imagen.getLayoutParams().width / dImage.width);
		// The outer loop makes two columns side by side, and the inner loop stacks tiles downward
		// from y 0, one tile height apart.
		for(i=0;i<2;i++){
			ejeY = 0;
			for(j=0;j<iteraciones;j++){
				ImageView imageMove2 = new ImageView(PantallaCuento.getContext());
				imageMove2.setImageResource(R.drawable.nieve);
				imageMove2.setX(ejeX); //x
				imageMove2.setY(ejeY); //y
				PantallaCuento.getLayout().addView(imageMove2);
				// Every tile slides right by the image's layout width in 100 ms, repeating
				// until detenerAnimacion removes it.
				movimientoLineal(imageMove2,imagen.getLayoutParams().width);
				ejeY += dImage.height;
			}
			ejeX += dImage.width;
		}
	}
	
	private void movimientoLineal(ImageView imagen, int ejeX){
		ObjectAnimator anim = ObjectAnimator.ofFloat(imagen, 
				"translationX", 
				ejeX);
		anim.setRepeatCount(ObjectAnimator.INFINITE);
		anim.setDuration(100);
		anim.start();
		copos.add(anim);
	}
	
	private void set(JSONObject jobj) throws JSONException{
		// duracion is not read, so it stays 0.
		super.setAccion(jobj.getInt("idAccion"));
	}
}
