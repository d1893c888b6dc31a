/*
 * Subscription date and type.
 */
package ixnevel.android.blueplanettales.datamodel;

import java.util.Date;

public class Subscripcion {

    /* Atributos */
    public Date fechaSubscripcion;
    public int tipo;
}
