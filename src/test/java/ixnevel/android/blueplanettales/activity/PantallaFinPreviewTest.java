/*
 * Reaches the end-of-preview screen by paging past the 3 preview slides, then checks its phrase,
 * price and picture and its two exits. Start leads to the preview, or to the reading-type screen
 * once story 7 counts as bought. Buy, with IabHelper.sellNextPurchase called first, records the
 * purchase. The last test follows the bought story through to PantallaCuento.
 */
package ixnevel.android.blueplanettales.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.apppurchase.util.IabHelper;

import ixnevel.android.blueplanettales.AppTest;
import ixnevel.android.blueplanettales.messi.R;
import ixnevel.android.blueplanettales.util.Util;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "es-rES")
public class PantallaFinPreviewTest extends AppTest {

    private static Activity finPreview() throws Exception {
        PantallaCuento pantalla = PantallaCuentoTest.cuento(false, 0);
        for (int i = 0; i < 3; i++)
            tocar(pantalla.ll_avanzar);
        return siguiente(pantalla);
    }

    @Test
    public void muestraFraseYPrecioEImagenYInicioAbreLaPreview() throws Exception {
        Activity fin = finPreview();
        TextView frase = fin.findViewById(R.id.tv_activity_pantalla_fin_preview_frase);
        // The price is formatted for the es-ES locale, with a decimal comma and the euro sign
        // after it.
        assertEquals("Compra el cuento completo por 2,99 €", frase.getText().toString());
        ImageView imagen = fin.findViewById(R.id.iv_activity_pantalla_fin_preview_cuento);
        // The picture shown is the story's imageBitmapComprado.
        assertEquals(((PantallaFinPreview) fin).cuento.imageBitmapComprado, ((BitmapDrawable) imagen.getDrawable()).getBitmap());

        tocar(fin.findViewById(R.id.iv_activity_pantalla_fin_preview_inicio));
        assertTrue(siguiente(fin) instanceof PantallaPreview);
    }

    @Test
    public void inicioConElCuentoCompradoAbreTipoLectura() throws Exception {
        Activity fin = finPreview();
        // The purchase is read when start is pressed, so saving it after the screen opened still
        // changes where start leads.
        Util.guardarDatosCuentoComprado(fin, 7, true);
        tocar(fin.findViewById(R.id.iv_activity_pantalla_fin_preview_inicio));
        assertTrue(siguiente(fin) instanceof PantallaTipoLectura);
    }

    @Test
    public void unaVentaGuardaLaCompraConElIdDelDogmaYAbreTipoLectura() throws Exception {
        Activity fin = finPreview();
        IabHelper.sellNextPurchase();
        fin.findViewById(R.id.bt_activity_pantalla_fin_preview_comprar).performClick();

        assertTrue(Util.esCuentoComprado(fin));
        // The purchase is stored with story id 7.
        assertEquals(7, Util.getIdCuentoComprado(fin));
        Activity tipoLectura = siguiente(fin);
        assertTrue(tipoLectura instanceof PantallaTipoLectura);

        // The bought story is downloaded whole before it opens.
        tocar(tipoLectura.findViewById(R.id.ll_activity_pantalla_tipo_lectura_leer_yo));
        esperar(tipoLectura::isFinishing);
        esperarTareas();
        // The count is read from the end screen's own cuento, so the full download fills that same
        // model with 6 slides.
        assertEquals(6, ((PantallaFinPreview) fin).cuento.slides.countSlideContainer());
        assertTrue(siguiente(tipoLectura) instanceof PantallaCuento);
    }
}
