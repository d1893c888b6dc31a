/*
 * Score held for one tale, keyed by idCuento in DataStoreMaster.
 */
package ixnevel.android.blueplanettales.datamodel;

public class Puntuacion {

    /*Atributos */
    public int puntos;
    public int idCuento;

    /* Constructor */
    public Puntuacion (int idCuento)
    {
        this.idCuento = idCuento;
    }
}
