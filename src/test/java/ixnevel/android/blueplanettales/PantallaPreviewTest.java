/*
 * Tests the preview screen reached through preview(). It checks the first story's texts, price,
 * rating and image, and the buy button under each scripted billing answer: no sale, a sale,
 * already owned, and no connection. It also checks that image loads failing after the user has
 * left the screens open no dialog, and how Util checks the purchase payload. Each test starts with
 * arrancar, so a first run passes through the description screen before the preview.
 */
package ixnevel.android.blueplanettales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.apppurchase.util.IabHelper;
import com.example.apppurchase.util.Purchase;

import ixnevel.android.blueplanettales.activity.PantallaDescripcion;
import ixnevel.android.blueplanettales.activity.PantallaPreview;
import ixnevel.android.blueplanettales.activity.PantallaTipoLectura;
import ixnevel.android.blueplanettales.datamodel.Cuento;
import ixnevel.android.blueplanettales.datamodel.DataStoreMaster;
import ixnevel.android.blueplanettales.messi.R;
import ixnevel.android.blueplanettales.util.Util;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The es-ES locale fixes the texts compared and the euro price format.
 */
@Config(qualifiers = "es-rES")
public class PantallaPreviewTest extends AppTest {

    /** Splash, the description on the first run, then the preview. */
    static Activity preview() throws Exception {
        Activity preview = arrancar();
        // When arrancar returned the description, its close button leads on to the preview.
        if (preview instanceof PantallaDescripcion) {
            preview.findViewById(R.id.bt_activity_pantalla_descripcion_cerrar).performClick();
            preview = siguiente(preview);
        }
        // Waiting for tasks lets the preview finish loading its image and rating before anything
        // is checked.
        esperarTareas();
        return preview;
    }

    private static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void muestraElCuentoYPantallasAbreTipoLectura() throws Exception {
        Activity preview = preview();

        assertEquals("El viaje de la gota de agua", texto(preview, R.id.tv_activity_pantalla_preview_titulo));
        assertTrue(texto(preview, R.id.tv_activity_pantalla_preview_texto_descriptivo).startsWith("Una gota de agua"));
        assertEquals("¡Acompáñala en su viaje!", texto(preview, R.id.tv_activity_pantalla_preview_llamada_accion));
        assertEquals("2,99 €", texto(preview, R.id.bt_activity_pantalla_preview_comprar));
        assertEquals(5f, ((RatingBar) preview.findViewById(R.id.rb_activity_pantalla_preview_valoracion)).getRating(), 0f);
        ImageView imagen = preview.findViewById(R.id.iv_activity_pantalla_preview_cuento);
        assertEquals(400, ((BitmapDrawable) imagen.getDrawable()).getBitmap().getWidth());

        preview.findViewById(R.id.bt_activity_pantalla_preview_pantallas).performClick();
        assertTrue(siguiente(preview) instanceof PantallaTipoLectura);
    }

    @Test
    public void comprarSinPagarNoCompraNada() throws Exception {
        Activity preview = preview();
        // With no sale scripted, the flow ends without a purchase, so nothing is saved and no
        // screen opens.
        preview.findViewById(R.id.bt_activity_pantalla_preview_comprar).performClick();

        assertFalse(Util.esCuentoComprado(preview));
        assertFalse(preview.isFinishing());
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void unaVentaMarcaElCuentoCompradoYAbreTipoLectura() throws Exception {
        Activity preview = preview();
        IabHelper.sellNextPurchase();
        preview.findViewById(R.id.bt_activity_pantalla_preview_comprar).performClick();

        assertTrue(Util.esCuentoComprado(preview));
        assertEquals(7, Util.getIdCuentoComprado(preview));
        assertEquals(preview.getString(R.string.iab_cuento_comprado), ShadowToast.getTextOfLatestToast());
        assertTrue(siguiente(preview) instanceof PantallaTipoLectura);
    }

    @Test
    public void yaCompradoAvisaYAceptarHaceLoMismo() throws Exception {
        Activity preview = preview();
        // An already-owned answer shows a toast but must not mark the story bought until the user
        // accepts the download dialog; the checks before and after the click cover both sides.
        IabHelper.answerAlreadyOwnedNextPurchase();
        preview.findViewById(R.id.bt_activity_pantalla_preview_comprar).performClick();

        assertEquals(preview.getString(R.string.iab_cuento_ya_comprado), ShadowToast.getTextOfLatestToast());
        assertFalse(Util.esCuentoComprado(preview));
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertNotNull(dialogo.findViewById(R.id.tv_alert_pantalla_preview_descargar_mensaje));
        dialogo.findViewById(R.id.bt_alert_pantalla_preview_descargar_aceptar).performClick();

        assertTrue(Util.esCuentoComprado(preview));
        assertTrue(siguiente(preview) instanceof PantallaTipoLectura);
    }

    @Test
    public void comprarSinConexionMuestraElDialogo() throws Exception {
        Activity preview = preview();
        // The connection is cut only after the preview has loaded, so only the buy click runs into
        // the offline check.
        sinConexion();
        preview.findViewById(R.id.bt_activity_pantalla_preview_comprar).performClick();

        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        assertNotNull(dialogo.findViewById(R.id.tv_alert_pantalla_no_conexion_texto));
        assertFalse(Util.esCuentoComprado(preview));
    }

    @Test
    public void unaImagenQueFallaTrasSalirDeLaPantallaNoAbreElDialogo() throws Exception {
        Activity preview = preview();
        Cuento cuento = DataStoreMaster.getInstance(contexto()).biblioteca.getFirstCuento();
        // Clearing both bitmaps and pointing both images at a missing path makes the loads that
        // the next screens start fail.
        cuento.imageBitmapPreview = null;
        cuento.imgPreview = "img/no_existe.png";
        cuento.imageBitmapComprado = null;
        cuento.imgComprado = "img/no_existe.png";

        // The loads wait behind this one until the user has left both screens.
        CountDownLatch salir = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                salir.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // A second preview, built from the first one's intent, queues its loads behind the blocked
        // task; going to the reading-type screen and back leaves both screens before those loads
        // run.
        Activity otra = iniciar(Robolectric.buildActivity(PantallaPreview.class, preview.getIntent()));
        otra.findViewById(R.id.bt_activity_pantalla_preview_pantallas).performClick();
        Activity tipoLectura = siguiente(otra);
        tipoLectura.onBackPressed();
        // Releasing the blocker now makes the failures arrive after the screens are gone, and no
        // dialog may appear then.
        salir.countDown();
        esperarTareas();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void elPayloadSeComparaConElQueEnviaLaApp() {
        // Only the payload the app sends with the purchase passes; any other string fails.
        assertTrue(Util.verifyDeveloperPayload(new Purchase("cuento_7", "")));
        assertFalse(Util.verifyDeveloperPayload(new Purchase("cuento_7", "otro")));
    }
}
