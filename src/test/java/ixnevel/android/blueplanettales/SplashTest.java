/*
 * Drives the splash screen through Robolectric and checks where it leads. A first run against the
 * service loads story 7, caches its container, slides, images and audio, and opens the
 * description. Later runs open the preview, or the reading-type screen once a purchase is saved.
 * procesoNuevo between launches lets one test play several app starts in turn, and sinConexion
 * cuts the network so that the cache or the no-connection dialog is exercised. cuento() reads the
 * first story of the DataStoreMaster library, so it reflects whatever the last launch loaded.
 */
package ixnevel.android.blueplanettales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import ixnevel.android.blueplanettales.activity.PantallaDescripcion;
import ixnevel.android.blueplanettales.activity.PantallaPreview;
import ixnevel.android.blueplanettales.activity.PantallaTipoLectura;
import ixnevel.android.blueplanettales.activity.Splash;
import ixnevel.android.blueplanettales.cache.Cacheable;
import ixnevel.android.blueplanettales.datamodel.Cuento;
import ixnevel.android.blueplanettales.datamodel.DataStoreMaster;
import ixnevel.android.blueplanettales.messi.R;
import ixnevel.android.blueplanettales.util.Util;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class SplashTest extends AppTest {

    private static Cuento cuento() {
        // Looked up again on each call, so each assertion sees the library as the latest launch
        // left it.
        return DataStoreMaster.getInstance(contexto()).biblioteca.getFirstCuento();
    }

    @Test
    @Config(qualifiers = "es-rES")
    public void primeraVezCargaElCuento7DelServicioYAbreLaDescripcion() throws Exception {
        Activity siguiente = arrancar();

        assertTrue(siguiente instanceof PantallaDescripcion);
        assertEquals("El viaje de la gota de agua", cuento().titulo);
        assertEquals(3, cuento().slides.countSlideContainer());
        // After one online load the container file exists, along with one slide file, one
        // background image file and one narration file.
        assertTrue(new File(Cacheable.getCacheDir(), "CuentosContainer").exists());
        assertTrue(new File(Cacheable.getCacheDir(), "slide-703-1-1").exists());
        assertTrue(new File(Cacheable.getCacheDir(), "img_fondo_1-1").exists());
        assertTrue(new File(Cacheable.getCacheDir(), "audio_1_narracion_1-1").exists());
        // A first run in the es-ES locale stores language preference 1.
        assertEquals(1, Util.getPreferenciasIdioma(contexto()));
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void despuesAbreLaPreviewEnElIdiomaGuardadoYSiHayCompraTodasLasSlidesYTipoLectura() throws Exception {
        arrancar();
        // The saved language wins over the device locale: with 3 stored, the next start loads the
        // title served for it rather than an English one.
        Util.savePreferenciasIdioma(contexto(), 3);
        procesoNuevo();
        assertTrue(arrancar() instanceof PantallaPreview);
        assertEquals("El viaje de la gotita de agua", cuento().titulo);
        assertEquals(3, cuento().slides.countSlideContainer());

        // A purchase saved for story 7 makes the next start load all 6 slides instead of the 3 of
        // the preview, and go to the reading-type screen.
        Util.guardarDatosCuentoComprado(contexto(), 7, true);
        procesoNuevo();
        assertTrue(arrancar() instanceof PantallaTipoLectura);
        assertEquals(6, cuento().slides.countSlideContainer());
        assertTrue(cuento().esComprado);
    }

    @Test
    public void volverMientrasCargaNoCargaOtraVez() throws Exception {
        ActivityController<Splash> controlador = Robolectric.buildActivity(Splash.class).setup();
        // Pausing and resuming while the load is still running must not start a second load.
        controlador.pause().resume();
        Splash splash = controlador.get();
        esperar(splash::isFinishing);
        esperarTareas();

        assertTrue(siguiente(splash) instanceof PantallaDescripcion);
        // After siguiente takes the first started screen no other is queued, so only one next
        // screen was started.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void sinConexionLeeLaCacheDeUnaVezAnteriorYSigueIgual() throws Exception {
        arrancar();
        procesoNuevo();
        // The network is cut only after an online run has filled the cache, so this start must
        // read that cache back unchanged.
        sinConexion();

        assertTrue(arrancar() instanceof PantallaPreview);
        assertEquals("The journey of the water drop", cuento().titulo);
        assertEquals(3, cuento().slides.countSlideContainer());
        assertEquals(4, cuento().slides.getSlide(0).imagenes.countImagenSlide());
        // Read from the cache, the story is still not flagged as downloaded.
        assertFalse(cuento().esDescargado);
    }

    @Test
    public void sinConexionNiCacheMuestraElDialogoYSuBotonCierraSplash() throws Exception {
        sinConexion();
        final Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        TextView progreso = splash.findViewById(R.id.tv_activity_pantalla_splash_progreso);
        // Progress shows 0% before any load result arrives.
        assertEquals("0%", progreso.getText().toString());

        // The dialog appears after the failed load, so the test waits for it before reading it.
        esperar(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        TextView mensaje = dialogo.findViewById(R.id.tv_alert_pantalla_no_conexion_mensaje);
        assertEquals(splash.getString(R.string.tv_alert_pantalla_no_conexion_mensaje), mensaje.getText().toString());

        // The accept button finishes the splash itself.
        dialogo.findViewById(R.id.bt_alert_pantalla_no_conexion_aceptar).performClick();
        assertTrue(splash.isFinishing());
    }
}
