/*
 * Checks that the close button on the description screen, which the first start opens, finishes it
 * and leads to the preview, started through siguiente as the system would.
 */
package ixnevel.android.blueplanettales;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import ixnevel.android.blueplanettales.activity.PantallaPreview;
import ixnevel.android.blueplanettales.messi.R;

import org.junit.Test;

public class PantallaDescripcionTest extends AppTest {

    @Test
    public void cerrarAbreLaPreview() throws Exception {
        Activity descripcion = arrancar();
        descripcion.findViewById(R.id.bt_activity_pantalla_descripcion_cerrar).performClick();

        assertTrue(descripcion.isFinishing());
        assertTrue(siguiente(descripcion) instanceof PantallaPreview);
    }
}
