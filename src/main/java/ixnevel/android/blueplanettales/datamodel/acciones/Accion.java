/*
 * Base type for a story action: subclasses read idAccion and duracion from JSON, then start or
 * stop an effect on an image view.
 */
package ixnevel.android.blueplanettales.datamodel.acciones;

import android.widget.ImageView;

public abstract class Accion {
	
	public int idAccion;
	public double duracion;
	
	public abstract boolean comenzarAnimacion(ImageView imagen);
	public abstract void detenerAnimacion();
	
	protected void setAccion(int accion){
		idAccion = accion;
	}
	
	protected void setDuracion(double duracion){
		this.duracion = duracion;
	}
}
