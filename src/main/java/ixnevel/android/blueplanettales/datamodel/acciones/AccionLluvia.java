/*
 * Draws rain as a grid of drop images on the story layout, each drop with its own endlessly
 * repeating fall. set reads the area and fall length in design units and halves them unless the
 * screen width equals Constantes.WIDTH_ORIGINAL. efectoLluvia lays two rows of drops across that
 * area and records one animator per drop in gotas. detenerAnimacion cancels each recorded animator
 * and removes its view, so it must run on the same instance that started the rain.
 */
package ixnevel.android.blueplanettales.datamodel.acciones;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;

import ixnevel.android.blueplanettales.activity.PantallaCuento;
import ixnevel.android.blueplanettales.activity.Splash;
import ixnevel.android.blueplanettales.messi.R;
import ixnevel.android.blueplanettales.util.Constantes;
import ixnevel.android.blueplanettales.util.Dimensions;
import ixnevel.android.blueplanettales.util.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AccionLluvia extends Accion {
	
	public int ejeX;
	public int ejeY;
	public int ancho;
	public int alto;
	/** The falling drops, one animator each, until detenerAnimacion stops and removes them. */
	private final ArrayList<ObjectAnimator> gotas = new ArrayList<ObjectAnimator>();
	
	public AccionLluvia(JSONObject jobj) throws JSONException {
			set(jobj);
	}
	
	@Override
	public boolean comenzarAnimacion(ImageView imagen) {
		efectoLluvia(imagen);
		return true;
	}

	@Override
	public void detenerAnimacion() {
		// Each animator's target is the drop view it moves, which is how that view is found and
		// removed from the layout.
		for (ObjectAnimator gota : gotas) {
			gota.cancel();
			PantallaCuento.getLayout().removeView((View) gota.getTarget());
		}
		// Emptying the list lets a later start record a fresh set of drops.
		gotas.clear();
	}
	
	/** Metodos privados **/
	private void efectoLluvia(ImageView imagen){
		// This view is only measured to get the drop size and is never added to the layout.
		ImageView imageMove = new ImageView(PantallaCuento.getContext());
		imageMove.setImageResource(R.drawable.lluvia);
		Dimensions dImage = Util.getDimensionsImage(imageMove);
		Dimensions dScreenPer = Util.getScreenPercentage(Splash.getActivity());
		int i, j;
		// The number of drops per row is the area width in design units divided by the drop width.
		// For example, ancho 500, ejeX 100 and a 40-pixel drop give 10 drops, while a drop wider
		// than the area gives none.
		int iteraciones = (int) ((ancho-ejeX) / dImage.width);
		float posicionX, posicionY;
		posicionY = (float) (ejeY * dScreenPer.height);
		// There are two rows. x resets to the left edge for each row, and the second row sits one
		// drop height lower.
		for(i=0;i<2;i++){
			posicionX = (float) (ejeX * dScreenPer.width);
			for(j=0;j<iteraciones;j++){
				ImageView imageMove2 = new ImageView(PantallaCuento.getContext());
				imageMove2.setImageResource(R.drawable.lluvia);
				imageMove2.setX(posicionX); //x
				imageMove2.setY(posicionY); //y
				// Drops are added to PantallaCuento.getLayout(); detenerAnimacion removes them.
				PantallaCuento.getLayout().addView(imageMove2);
				// Every drop animates to the same translationY, alto scaled to screen pixels, so
				// both rows fall the same distance.
				movimientoLineal(imageMove2,(float) (alto * dScreenPer.height));
				posicionX += dImage.width;
			}
			posicionY += dImage.height;
		}
	}
	
	private void movimientoLineal(ImageView imagen, float ejeY){
		ObjectAnimator anim = ObjectAnimator.ofFloat(imagen, 
				"translationY", 
				ejeY);
		anim.setRepeatCount(ObjectAnimator.INFINITE);
		// Each drop falls to its target in 100 ms and then restarts, until detenerAnimacion stops it.
		anim.setDuration(100);
		anim.start();
		gotas.add(anim);
	}

	private void set(JSONObject jobj) throws JSONException{
		super.setAccion(jobj.getInt("idAccion"));
		Dimensions dScreen = Util.getScreenSize(Splash.getActivity());
		// Only an exact match with the original width keeps design units; any other width, larger
		// or smaller, halves them. duracion is not read, so it keeps its default of 0.
		if(dScreen.width == Constantes.WIDTH_ORIGINAL){
			ejeX = jobj.getInt("ejeX");
			ejeY = jobj.getInt("ejeY");
			ancho = jobj.getInt("ancho");
			alto = jobj.getInt("alto");
		}
		else{
			ejeX = jobj.getInt("ejeX")/2;
			ejeY = jobj.getInt("ejeY")/2;
			ancho = jobj.getInt("ancho")/2;
			alto = jobj.getInt("alto")/2;
		}
	}
}
