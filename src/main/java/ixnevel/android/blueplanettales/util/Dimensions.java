/*
 * Mutable pair of public doubles; the constructor takes width first, then height, the reverse of
 * the field order.
 */
package ixnevel.android.blueplanettales.util;

public class Dimensions{
	/*********** INICIALIZACION ATRIBUTOS DE CLASE ************/
	public double height;
	public double width;
	
	public Dimensions(double w, double h){
		this.height = h;
		this.width = w;
	}
}
