/*
 * Reaches the cross-selling screen by reading the bought story to its end, then checks what that
 * screen shows and does. It covers the score out of ten, the linked images that open store pages,
 * the one-time rating sent to the service and kept locally, and the reset that clears the score.
 * puntuacionDelServicio asks the test service directly, so a rating can be checked on both sides.
 * Every test starts from crossSelling(), which reuses the story setup of PantallaCuentoTest.
 */
package ixnevel.android.blueplanettales.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import ixnevel.android.blueplanettales.AppTest;
import ixnevel.android.blueplanettales.messi.R;
import ixnevel.android.blueplanettales.util.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@Config(qualifiers = "es-rES")
public class PantallaCrossSellingTest extends AppTest {

    /** The bought story read to its end, answering the first question right. */
    private static PantallaCrossSelling crossSelling() throws Exception {
        PantallaCuento pantalla = PantallaCuentoTest.cuento(true, 0);
        // Six taps on advance pass the last of the bought story's 6 slides. On page 2, the
        // question, image 2 is the right answer, so the run ends with 1 point.
        for (int i = 0; i < 6; i++) {
            if (i == 2)
                tocar(PantallaCuentoTest.vista(pantalla, 2));
            tocar(pantalla.ll_avanzar);
        }
        return (PantallaCrossSelling) siguiente(pantalla);
    }

    private static int puntuacionDelServicio() throws Exception {
        String respuesta = Util.getResponseText(SERVICIO.baseUrl() + "cuento/2/1/7");
        // The response carries its payload as a JSON string under content, so it is parsed twice
        // before the score is read.
        return new JSONObject(new JSONObject(respuesta).getString("content")).getInt("puntuacion");
    }

    @Test
    public void muestraLaPuntuacionYLasImagenesQueAbrenSuEnlace() throws Exception {
        PantallaCrossSelling selling = crossSelling();
        // One right answer shows as 1/10.
        assertEquals("1/10", ((TextView) selling.findViewById(R.id.tv_activity_pantalla_selling_puntuacion)).getText().toString());
        ImageView primera = selling.findViewById(R.id.iv_activity_pantalla_selling_1);
        assertEquals(400, ((BitmapDrawable) primera.getDrawable()).getBitmap().getWidth());
        assertFalse(selling.findViewById(R.id.iv_activity_pantalla_selling_3).hasOnClickListeners());

        selling.findViewById(R.id.iv_activity_pantalla_selling_2).performClick();
        Intent enlace = shadowOf(selling).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, enlace.getAction());
        // The second image opens its store page through a market link.
        assertEquals("market://details?id=ixnevel.android.cuento9", enlace.getDataString());

        selling.findViewById(R.id.iv_activity_pantalla_selling_inicio).performClick();
        assertTrue(siguiente(selling) instanceof PantallaTipoLectura);
    }

    @Test
    public void laValoracionSeEnviaUnaVezSeGuardaYLuegoSoloSeMuestra() throws Exception {
        final PantallaCrossSelling selling = crossSelling();
        RatingBar valoracion = selling.findViewById(R.id.rb_activity_pantalla_selling_valoracion);
        // The service holds 5 for story 7 before any rating.
        assertEquals(5, puntuacionDelServicio());
        // Two ratings in a row: only the first, 2, is kept locally, while the service score moves
        // from 5 to 4 once the rating has been sent.
        valoracion.setRating(2);
        valoracion.setRating(4);
        // Waiting for canValorarCuento to turn false, then for pending tasks, lets the send finish
        // before the checks; the lambda reads selling, hence final.
        esperar(() -> !Util.canValorarCuento(selling));
        esperarTareas();

        assertEquals(4, puntuacionDelServicio());
        assertEquals(2, Util.getPreferenciasValoracionCuento(selling));
        assertTrue(valoracion.isIndicator());
        assertFalse(Util.canValorarCuento(selling));

        // A new screen built from the same intent shows the stored rating, fixed as an indicator.
        Activity otraVez = Robolectric.buildActivity(PantallaCrossSelling.class, selling.getIntent()).setup().get();
        RatingBar mostrada = otraVez.findViewById(R.id.rb_activity_pantalla_selling_valoracion);
        assertEquals(2f, mostrada.getRating(), 0f);
        assertTrue(mostrada.isIndicator());
    }

    @Test
    public void unaValoracionQueNoLlegaAlServicioNoSeGuardaYAvisaSinConexion() throws Exception {
        PantallaCrossSelling selling = crossSelling();
        // With responses cut the rating fails: a no-connection dialog appears and the story can
        // still be rated.
        SERVICIO.cortarRespuestas(true);
        ((RatingBar) selling.findViewById(R.id.rb_activity_pantalla_selling_valoracion)).setRating(3);
        esperarTareas();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_pantalla_no_conexion_mensaje));
        assertTrue(Util.canValorarCuento(selling));
    }

    @Test
    public void reiniciarPoneLaPuntuacionACeroYAbreTipoLectura() throws Exception {
        PantallaCrossSelling selling = crossSelling();
        selling.findViewById(R.id.iv_activity_pantalla_selling_reset).performClick();

        // Reset clears the score in the store, in the preferences and in the loaded story.
        assertEquals(0, selling.almacen.getPuntosCuentoById(7));
        assertEquals(0, Util.getPuntuacionCuento(selling, 7));
        assertEquals(0, selling.cuento.puntuacionPersonal);
        assertTrue(siguiente(selling) instanceof PantallaTipoLectura);
    }
}
