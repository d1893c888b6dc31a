/*
 * Tests the reading-type screen, reached from the preview through Pantallas or after a scripted
 * sale (tipoLectura). It checks that each reading mode is saved in the playback preferences and
 * opens the story, and that an undownloaded story fetches its slides while the other modes ignore
 * touches. It checks that a language change is saved and downloads the story again in that
 * language. It also checks what back does with and without a purchase.
 */
package ixnevel.android.blueplanettales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.apppurchase.util.IabHelper;

import ixnevel.android.blueplanettales.activity.PantallaCuento;
import ixnevel.android.blueplanettales.activity.PantallaPreview;
import ixnevel.android.blueplanettales.activity.PantallaTipoLectura;
import ixnevel.android.blueplanettales.datamodel.Cuento;
import ixnevel.android.blueplanettales.datamodel.DataStoreMaster;
import ixnevel.android.blueplanettales.messi.R;
import ixnevel.android.blueplanettales.util.Util;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The es-ES locale fixes the starting language label and the Spanish texts.
 */
@Config(qualifiers = "es-rES")
public class PantallaTipoLecturaTest extends AppTest {

    /** The preview, then "Pantallas" or, with a sale, the buy button. */
    public static Activity tipoLectura(boolean comprar) throws Exception {
        Activity preview = PantallaPreviewTest.preview();
        if (comprar) {
            IabHelper.sellNextPurchase();
            preview.findViewById(R.id.bt_activity_pantalla_preview_comprar).performClick();
        } else {
            preview.findViewById(R.id.bt_activity_pantalla_preview_pantallas).performClick();
        }
        Activity tipoLectura = siguiente(preview);
        esperarTareas();
        return tipoLectura;
    }

    private static Cuento cuento() {
        return DataStoreMaster.getInstance(contexto()).biblioteca.getFirstCuento();
    }

    private static int modoGuardado() {
        // Reads the playback store by its literal names, independent of the app's constants; -1
        // means nothing was saved.
        return contexto().getSharedPreferences("TIPO_REPRODUCCION_PREFS", Context.MODE_PRIVATE)
                .getInt("TIPO_REPRODUCCION_PREFS_EDITOR", -1);
    }

    @Test
    public void cadaModoSeGuardaYAbreElCuento() throws Exception {
        // Each row pairs a mode's view with the value that tapping it must save.
        int[][] modos = { { R.id.ll_activity_pantalla_tipo_lectura_leer_tu, 1 },
                { R.id.ll_activity_pantalla_tipo_lectura_leer_yo, 0 },
                { R.id.ll_activity_pantalla_tipo_lectura_leer_autoplay, 2 } };
        Activity tipoLectura = tipoLectura(false);
        assertEquals("Ixnevel", ((TextView) tipoLectura.findViewById(R.id.tv_activity_pantalla_tipo_lectura_autor)).getText().toString());
        ImageView imagen = tipoLectura.findViewById(R.id.iv_activity_pantalla_tipo_lectura_cuento);
        // The screen must show the story's purchased image.
        assertEquals(cuento().imageBitmapComprado, ((BitmapDrawable) imagen.getDrawable()).getBitmap());

        for (int[] modo : modos) {
            // A full down-and-up sequence is sent, so a view that ignores the touch counts as not
            // tapped.
            tocar(tipoLectura.findViewById(modo[0]));
            assertEquals(modo[1], modoGuardado());
            Activity cuento = siguiente(tipoLectura);
            assertTrue(cuento instanceof PantallaCuento);
            cuento.onBackPressed();
            // Back on the story asks for confirmation; accepting leads back to the reading-type
            // screen, which the next round taps again.
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_alert_pantalla_cuento_aceptar).performClick();
            tipoLectura = siguiente(cuento);
        }
    }

    @Test
    public void sinDescargarDescargaLasSlidesConLosToquesApagadosYAbreElCuento() throws Exception {
        Activity tipoLectura = tipoLectura(true);
        // A sale on a fresh device leaves the story not downloaded, so the first mode tap has to
        // fetch its slides.
        assertFalse(cuento().esDescargado);
        View leoYo = tipoLectura.findViewById(R.id.ll_activity_pantalla_tipo_lectura_leer_yo);

        tocar(leoYo);
        assertEquals(View.VISIBLE, tipoLectura.findViewById(R.id.ll_activity_pantalla_tipo_lectura_progreso).getVisibility());
        // While the progress panel shows, the other modes don't take the touch down, so tocar
        // returns false.
        assertFalse(tocar(tipoLectura.findViewById(R.id.ll_activity_pantalla_tipo_lectura_leer_tu)));
        esperar(tipoLectura::isFinishing);
        esperarTareas();

        assertEquals(0, modoGuardado());
        // The slide count and the downloaded flag show the whole story arrived before the story
        // screen opened.
        assertEquals(6, cuento().slides.countSlideContainer());
        assertTrue(cuento().esDescargado);
        assertTrue(siguiente(tipoLectura) instanceof PantallaCuento);
    }

    @Test
    public void otroIdiomaSeGuardaYDescargaElCuentoDeNuevo() throws Exception {
        Activity tipoLectura = tipoLectura(false);
        TextView idioma = tipoLectura.findViewById(R.id.tv_activity_pantalla_tipo_lectura_idiomas);
        assertEquals(tipoLectura.getString(R.string.tv_activity_pantalla_tipo_lectura_idioma_espanol), idioma.getText().toString());
        tipoLectura.findViewById(R.id.ll_activity_pantalla_tipo_lectura_idiomas).performClick();
        assertEquals(View.VISIBLE, tipoLectura.findViewById(R.id.ll_activity_pantalla_tipo_lectura_idiomas_lista).getVisibility());

        // Picking English saves the choice and starts a new download without leaving the screen.
        tipoLectura.findViewById(R.id.ll_activity_pantalla_tipo_lectura_idioma_ingles).performClick();
        assertEquals("English", idioma.getText().toString());
        assertEquals(2, Util.getPreferenciasIdioma(tipoLectura));
        final View progreso = tipoLectura.findViewById(R.id.ll_activity_pantalla_tipo_lectura_progreso);
        // The wait holds until progress is hidden, the library is filled again, and the first
        // story carries the English title and is marked downloaded.
        esperar(() -> progreso.getVisibility() == View.GONE && !DataStoreMaster.getInstance(contexto()).biblioteca.container.isEmpty()
                && "The journey of the water drop".equals(cuento().titulo) && cuento().esDescargado);
        esperarTareas();

        assertEquals(3, cuento().slides.countSlideContainer());
        assertEquals("Once upon a time a drop of water lived in the sea.", cuento().slides.getSlide(0).imagenes.getImagenSlide(3).texto);
        // The download after a language change happens in place and opens no story.
        assertNull(shadowOf(tipoLectura).getNextStartedActivity());

        tipoLectura.findViewById(R.id.ll_activity_pantalla_tipo_lectura_idioma_latino).performClick();
        assertEquals(tipoLectura.getString(R.string.tv_activity_pantalla_tipo_lectura_idioma_latino), idioma.getText().toString());
        // Picking Latin American Spanish changes both the label text and its text size.
        assertEquals(11f, idioma.getTextSize(), 0f);
    }

    @Test
    public void atrasAbreLaPreviewOCierraSiEstaComprado() throws Exception {
        Activity tipoLectura = tipoLectura(false);
        tipoLectura.onBackPressed();
        assertTrue(siguiente(tipoLectura) instanceof PantallaPreview);

        // A fresh process before the bought case, so static state from the first half doesn't
        // carry over while the preferences do.
        procesoNuevo();
        Activity comprado = tipoLectura(true);
        comprado.onBackPressed();
        // Once bought, back finishes the screen and opens no preview.
        assertTrue(comprado.isFinishing());
        assertNull(shadowOf(comprado).getNextStartedActivity());
    }
}
