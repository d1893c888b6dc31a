/*
 * Plays story 7 on PantallaCuento in its three reading modes and checks paging, image actions,
 * question answers, scoring and autoplay timing. cuento() opens the story through the reading-type
 * screen, bought or not. The other tests drive it with taps, swipes and pasar, which moves the
 * main looper's clock so that posted steps and animations run in fake time. vista and
 * respuestaPintada find the painted views among rl_slide_content's children by a tag stored under
 * R.id.action_bar, imagen gives the model image behind them, and recurso tells which drawable
 * resource a view shows. The preview has 3 slides, the bought story has 6, and page 2 holds the
 * question.
 */
package ixnevel.android.blueplanettales.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import ixnevel.android.blueplanettales.AppTest;
import ixnevel.android.blueplanettales.PantallaTipoLecturaTest;
import ixnevel.android.blueplanettales.datamodel.ImagenSlide;
import ixnevel.android.blueplanettales.datamodel.acciones.Accion;
import ixnevel.android.blueplanettales.datamodel.acciones.AccionFactory;
import ixnevel.android.blueplanettales.datamodel.acciones.AccionLineal;
import ixnevel.android.blueplanettales.messi.R;
import ixnevel.android.blueplanettales.util.Dimensions;
import ixnevel.android.blueplanettales.util.Util;

import java.time.Duration;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@Config(qualifiers = "es-rES")
public class PantallaCuentoTest extends AppTest {

    /** The story opened from the reading-type screen: mode 0 I read, 1 read to me, 2 autoplay. */
    static PantallaCuento cuento(boolean comprar, int modo) throws Exception {
        // Indexed by modo, so modo must be 0, 1 or 2.
        int[] botones = { R.id.ll_activity_pantalla_tipo_lectura_leer_yo, R.id.ll_activity_pantalla_tipo_lectura_leer_tu,
                R.id.ll_activity_pantalla_tipo_lectura_leer_autoplay };
        Activity tipoLectura = PantallaTipoLecturaTest.tipoLectura(comprar);
        tocar(tipoLectura.findViewById(botones[modo]));
        // The reading-type screen finishes once the story is ready; waiting for that and for
        // pending tasks lets siguiente find the story screen.
        esperar(tipoLectura::isFinishing);
        esperarTareas();
        return (PantallaCuento) siguiente(tipoLectura);
    }

    static void pasar(long ms) {
        // Idling for a duration advances the fake clock and runs everything due by then, so delays
        // and animations up to ms complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The view painted for image i of the current slide. */
    static View vista(PantallaCuento pantalla, int i) {
        for (int v = 0; v < pantalla.rl_slide_content.getChildCount(); v++) {
            View hijo = pantalla.rl_slide_content.getChildAt(v);
            // Each image view carries its index as an Integer tag; comparing with equals also
            // copes with views whose tag is null or of another type.
            if (Integer.valueOf(i).equals(hijo.getTag(R.id.action_bar)))
                return hijo;
        }
        // Null when no view carries that index.
        return null;
    }

    static ImagenSlide imagen(PantallaCuento pantalla, int i) {
        // The model image at index i of the page now shown; it holds the view that it drives.
        return pantalla.sliders.getSlide(pantalla.indicePagina).imagenes.getImagenSlide(i);
    }

    /** The check or cross image painted over a question slide. */
    private static ImageView respuestaPintada(PantallaCuento pantalla) {
        for (int v = 0; v < pantalla.rl_slide_content.getChildCount(); v++) {
            View hijo = pantalla.rl_slide_content.getChildAt(v);
            // The answer mark is taken to be the first child without an index tag.
            if (hijo.getTag(R.id.action_bar) == null)
                return (ImageView) hijo;
        }
        return null;
    }

    private static int recurso(View vista, boolean fondo) {
        // fondo chooses the background over the image drawable; the result is the resource id the
        // drawable was created from.
        return shadowOf(fondo ? vista.getBackground() : ((ImageView) vista).getDrawable()).getCreatedFromResId();
    }

    private static void deslizar(View vista, float desde, float hasta) {
        // Down, a move at the midpoint and up, 20 ms apart on one horizontal line. Moving right
        // goes back a page and moving left goes forward.
        vista.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, desde, 100, 0));
        vista.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, (desde + hasta) / 2, 100, 0));
        vista.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, hasta, 100, 0));
    }

    @Test
    public void pintaLasSlidesAEscalaConNarracionYSusBotonesNavegan() throws Exception {
        PantallaCuento pantalla = cuento(false, 1);
        Dimensions pantallaDispositivo = Util.getScreenSize(pantalla);
        // The first preview slide paints 4 views, its first image sized to the full screen.
        assertEquals(4, pantalla.rl_slide_content.getChildCount());
        assertEquals((int) pantallaDispositivo.width, vista(pantalla, 0).getLayoutParams().width);
        assertEquals((int) pantallaDispositivo.height, vista(pantalla, 0).getLayoutParams().height);
        assertEquals(View.INVISIBLE, pantalla.ll_retroceder.getVisibility());
        // Narration starts after a delay and is playing by 1.5 s in read-to-me mode.
        pasar(1500);
        assertTrue(pantalla.audioPlayerNarracion.isPlaying());

        tocar(pantalla.ll_avanzar);
        assertEquals(1, pantalla.indicePagina);
        assertEquals(View.VISIBLE, pantalla.ll_retroceder.getVisibility());
        tocar(pantalla.ll_retroceder);
        assertEquals(0, pantalla.indicePagina);

        // From page 0, the third advance passes the last of the 3 preview slides and opens the
        // end-of-preview screen.
        tocar(pantalla.ll_avanzar);
        tocar(pantalla.ll_avanzar);
        tocar(pantalla.ll_avanzar);
        assertTrue(siguiente(pantalla) instanceof PantallaFinPreview);
    }

    @Test
    public void inicioAbreLaPreviewSinComprar() throws Exception {
        PantallaCuento pantalla = cuento(false, 0);
        tocar(pantalla.ll_inicio);
        assertTrue(siguiente(pantalla) instanceof PantallaPreview);
    }

    @Test
    public void deslizarAvanzaYRetrocedeDentroDeLasSlides() throws Exception {
        PantallaCuento pantalla = cuento(false, 0);
        // A rightward swipe on the first page has no page to go back to, so it stays on page 0.
        deslizar(pantalla.frameLayout, 50, 300);
        assertEquals(0, pantalla.indicePagina);
        deslizar(pantalla.frameLayout, 300, 50);
        assertEquals(1, pantalla.indicePagina);
        deslizar(pantalla.frameLayout, 50, 300);
        assertEquals(0, pantalla.indicePagina);
    }

    @Test
    public void tocarEjecutaLasAccionesDeLasImagenesYSuEfectoYOtroToqueLasPara() throws Exception {
        PantallaCuento pantalla = cuento(true, 0);

        // Tapping image 0 starts the actions of the slide's images together with the sound effect.
        tocar(vista(pantalla, 0));
        pasar(0);
        assertTrue(pantalla.audioPlayerEfecto.isPlaying());
        ImageView gota = imagen(pantalla, 1).imagenView;
        float xInicial = gota.getTranslationX();
        pasar(5000);
        assertTrue(gota.getTranslationX() > xInicial);
        // Within 5 s the drop has both moved right and turned a full 360 degrees.
        assertEquals(360f, gota.getRotation(), 0f);
        // The sun turns in place: its middle stays on the screen all through the turn.
        ImageView sol = imagen(pantalla, 2).imagenView;
        Animation giro = sol.getAnimation();
        giro.setStartTime(0);
        Dimensions pantallaDispositivo = Util.getScreenSize(pantalla);
        // Samples the turn at each quarter of its duration, mapping the view's centre through the
        // animation matrix.
        for (long t = 0; t < giro.getDuration(); t += giro.getDuration() / 4) {
            Transformation transformacion = new Transformation();
            giro.getTransformation(t, transformacion);
            float[] centro = { sol.getWidth() / 2f, sol.getHeight() / 2f };
            transformacion.getMatrix().mapPoints(centro);
            float x = sol.getX() + centro[0], y = sol.getY() + centro[1];
            assertTrue(x >= 0 && x <= pantallaDispositivo.width && y >= 0 && y <= pantallaDispositivo.height);
        }
        // A second tap stops the effect and clears animacionEjecutada.
        tocar(vista(pantalla, 0));
        assertFalse(pantalla.audioPlayerEfecto.isPlaying());
        assertFalse(pantalla.animacionEjecutada);

        tocar(pantalla.ll_avanzar);
        tocar(vista(pantalla, 0));
        pasar(3000);
        assertEquals(2f, imagen(pantalla, 2).imagenView.getScaleX(), 0f);
        // More than 7 children: the actions on this page add views over the slide's own.
        assertTrue(pantalla.rl_slide_content.getChildCount() > 5 + 2);

        tocar(pantalla.ll_avanzar);
        tocar(pantalla.ll_avanzar);
        // On page 3 image 1 starts hidden; its action shows it and moves image 0 one screen width
        // to the left.
        assertEquals(View.GONE, imagen(pantalla, 1).imagenView.getVisibility());
        tocar(vista(pantalla, 0));
        pasar(4000);
        assertEquals(View.VISIBLE, imagen(pantalla, 1).imagenView.getVisibility());
        assertEquals(-Util.getScreenSize(pantalla).width, imagen(pantalla, 0).imagenView.getTranslationX(), 1f);

        tocar(pantalla.ll_avanzar);
        pasar(0);
        // Page 4 sets image 1 to scale 3 and shows image 2 on arrival, before any tap; its actions
        // then return image 1 to scale 1 and hide image 2.
        assertEquals(3f, imagen(pantalla, 1).imagenView.getScaleX(), 0f);
        assertEquals(View.VISIBLE, imagen(pantalla, 2).imagenView.getVisibility());
        tocar(vista(pantalla, 0));
        pasar(3000);
        assertEquals(1f, imagen(pantalla, 1).imagenView.getScaleX(), 0f);
        assertEquals(View.GONE, imagen(pantalla, 2).imagenView.getVisibility());
    }

    /**
     * Native graphics mode lets the drawn pixels be read back for the border check.
     */
    @Test
    @Config(qualifiers = "es-rES-w1024dp-h768dp-land-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void laRespuestaCorrectaPintaBordeYAciertoSumaUnPuntoYSeVeAlVolver() throws Exception {
        PantallaCuento pantalla = cuento(false, 0);
        // No bar over the story: the slide area is the whole screen.
        int[] origen = new int[2];
        pantalla.rl_slide_content.getLocationOnScreen(origen);
        // The slide area starts at the top of the screen and fills its whole height.
        assertEquals(0, origen[1]);
        assertEquals((int) Util.getScreenSize(pantalla).height, pantalla.rl_slide_content.getHeight());
        tocar(pantalla.ll_avanzar);
        tocar(pantalla.ll_avanzar);
        // On the question page the answer mark stays hidden until an answer is chosen.
        assertEquals(View.GONE, respuestaPintada(pantalla).getVisibility());
        tocar(vista(pantalla, 1));
        // Image 1 is not an answer choice: tapping it puts a border on nothing.
        assertNull(vista(pantalla, 2).getBackground());

        tocar(vista(pantalla, 2));
        // The border and the mark appear after a delay, which 2 s covers.
        pasar(2000);
        assertEquals(R.drawable.image_border, recurso(vista(pantalla, 2), true));
        // The border shows around the answer's picture.
        View elegida = vista(pantalla, 2);
        Bitmap dibujo = Bitmap.createBitmap(elegida.getWidth(), elegida.getHeight(), Bitmap.Config.ARGB_8888);
        elegida.draw(new Canvas(dibujo));
        // Row 1 at mid-width lies on the border and the centre does not, so the border frames the
        // picture rather than covering it.
        assertEquals(0xFFFFD600, dibujo.getPixel(elegida.getWidth() / 2, 1));
        assertNotEquals(0xFFFFD600, dibujo.getPixel(elegida.getWidth() / 2, elegida.getHeight() / 2));
        assertEquals(View.VISIBLE, respuestaPintada(pantalla).getVisibility());
        assertEquals(R.drawable.acierto_3, recurso(respuestaPintada(pantalla), false));
        assertEquals(1, pantalla.almacen.getPuntosCuentoById(7));
        assertEquals(1, Util.getPuntuacionCuento(pantalla, 7));
        // Image 3 is marked as answered, so tapping it later leaves the score at 1.
        assertTrue(imagen(pantalla, 3).esRespondida);
        tocar(vista(pantalla, 3));
        assertEquals(1, pantalla.almacen.getPuntosCuentoById(7));

        // Leaving the page and coming back repaints the answer from the model: the mark and the
        // border return, and image 3 stays without a border.
        tocar(pantalla.ll_retroceder);
        tocar(pantalla.ll_avanzar);
        pasar(2000);
        assertEquals(View.VISIBLE, respuestaPintada(pantalla).getVisibility());
        assertEquals(R.drawable.acierto_3, recurso(respuestaPintada(pantalla), false));
        assertEquals(R.drawable.image_border, recurso(vista(pantalla, 2), true));
        assertNull(vista(pantalla, 3).getBackground());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void enInglesLaRespuestaIncorrectaMuestraLosErroresEnInglesSinPunto() throws Exception {
        PantallaCuento pantalla = cuento(false, 0);
        tocar(pantalla.ll_avanzar);
        tocar(pantalla.ll_avanzar);
        tocar(vista(pantalla, 3));
        pasar(2000);
        // In English the wrong answer shows the English error mark and scores nothing.
        assertEquals(R.drawable.error_3_en, recurso(respuestaPintada(pantalla), false));
        assertEquals(0, pantalla.almacen.getPuntosCuentoById(7));
    }

    @Test
    public void losPuntosSeReinicianConLaPrimeraRespuestaCorrectaDeOtraApertura() throws Exception {
        PantallaCuento pantalla = cuento(false, 0);
        tocar(pantalla.ll_avanzar);
        tocar(pantalla.ll_avanzar);
        tocar(vista(pantalla, 2));
        assertEquals(1, pantalla.almacen.getPuntosCuentoById(7));
        // Back, then accept, leaves the story and sets the flag that says the score must restart.
        pantalla.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_alert_pantalla_cuento_aceptar).performClick();
        siguiente(pantalla);
        assertTrue(Util.getPreferencesReiniciarPuntuacion(pantalla));

        procesoNuevo();
        pantalla = cuento(false, 0);
        // The stored point survives the new process. The first right answer of this opening
        // restarts the count, giving 1 rather than 2, and clears the flag.
        assertEquals(1, pantalla.almacen.getPuntosCuentoById(7));
        tocar(pantalla.ll_avanzar);
        tocar(pantalla.ll_avanzar);
        tocar(vista(pantalla, 2));
        assertEquals(1, pantalla.almacen.getPuntosCuentoById(7));
        assertEquals(1, Util.getPuntuacionCuento(pantalla, 7));
        assertFalse(Util.getPreferencesReiniciarPuntuacion(pantalla));
    }

    @Test
    public void autoplayAvanzaSoloSaltaLasPreguntasYAlFinalAbreCrossSelling() throws Exception {
        PantallaCuento pantalla = cuento(true, 2);
        // In autoplay the bought story plays its effect by 5.5 s, reaches page 1 by 10.5 s and
        // page 3 by 20.5 s, so question page 2 is passed over.
        pasar(5500);
        assertTrue(pantalla.audioPlayerEfecto.isPlaying());
        pasar(5000);
        assertEquals(1, pantalla.indicePagina);
        pasar(10000);
        assertEquals(3, pantalla.indicePagina);
        // Its animation lasts 8 s, longer than the slide before: the page waits for it.
        pasar(10000);
        assertEquals(3, pantalla.indicePagina);
        // By 43 s the last page is done and the cross-selling screen has opened.
        pasar(12500);
        assertTrue(siguiente(pantalla) instanceof PantallaCrossSelling);
    }

    @Test
    public void autoplayNoPasaDePaginaMientrasLaPantallaEstaFueraYAlVolverSigue() throws Exception {
        PantallaCuento pantalla = cuento(false, 2);
        pasar(4500);
        // Paused at 4.5 s, the page stays at 0 through 10 s of paused time, and the screen is not
        // finished.
        controlador(pantalla).pause();
        pasar(10000);
        assertEquals(0, pantalla.indicePagina);
        assertFalse(pantalla.isFinishing());

        controlador(pantalla).resume();
        // After resuming, 11 s more is enough to reach page 1.
        pasar(11000);
        assertEquals(1, pantalla.indicePagina);
    }

    @Test
    public void cadaAccionDuraSuFraccionDeSegundoYLaLluviaYLaNieveSeQuitanAlParar() throws Exception {
        PantallaCuento pantalla = cuento(false, 0);
        // Durations are given in seconds, so 0.5 must give at least 500 ms of animation.
        String[] acciones = { "{idAccion: 1, duracion: 0.5, destinoEjeX: 400, destinoEjeY: 0}",
                "{idAccion: 3, duracion: 0.5, angulo: 90}", "{idAccion: 4, duracion: 0.5, nivel: 2, centroEjeX: 0, centroEjeY: 0}",
                "{idAccion: 7, duracion: 0.5}", "{idAccion: 11, duracion: 0.5, nivel: 2, centroEjeX: 0, centroEjeY: 0}" };
        for (String json : acciones) {
            // A view laid out away from the corner.
            ImageView imagen = new ImageView(pantalla);
            // Laying the view out at 100 to 200 places it away from the corner for actions that
            // read its position.
            imagen.layout(100, 100, 200, 200);
            Accion accion = AccionFactory.iniciarWithAccion(new JSONObject(json));
            long antes = SystemClock.uptimeMillis();
            accion.comenzarAnimacion(imagen);
            // The host plays a started animation through at once, its clock moving to the end.
            pasar(1);
            assertTrue(json, SystemClock.uptimeMillis() - antes >= 500);
            if (accion instanceof AccionLineal)
                assertEquals(((AccionLineal) accion).destinoEjeX * Util.getScreenPercentage(pantalla).width, imagen.getTranslationX(), 0.01);
        }
        ImageView imagen = new ImageView(pantalla);
        // This action is given a view attached to the slide; its animation reports the 500 ms it
        // was asked for.
        pantalla.rl_slide_content.addView(imagen, 200, 200);
        Accion giro = AccionFactory.iniciarWithAccion(new JSONObject("{idAccion: 2, duracion: 0.5, centroEjeX: 0, centroEjeY: 0}"));
        giro.comenzarAnimacion(imagen);
        assertEquals(500, imagen.getAnimation().getDuration());

        int vistas = pantalla.rl_slide_content.getChildCount();
        // The two effect actions add views to the slide while running, and stopping them removes
        // exactly those, so the child count returns to its earlier value.
        for (String json : new String[] { "{idAccion: 5, ejeX: 200, ejeY: 300, ancho: 800, alto: 600}", "{idAccion: 6}" }) {
            Accion efecto = AccionFactory.iniciarWithAccion(new JSONObject(json));
            efecto.comenzarAnimacion(imagen);
            assertTrue(json, pantalla.rl_slide_content.getChildCount() > vistas);
            efecto.detenerAnimacion();
            assertEquals(json, vistas, pantalla.rl_slide_content.getChildCount());
        }
    }

    @Test
    public void atrasPreguntaSiSalirCancelarSigueLaNarracionYAceptarAbreTipoLectura() throws Exception {
        PantallaCuento pantalla = cuento(false, 1);
        pasar(1500);
        // Back pauses the narration and asks; cancel resumes it and closes the dialog, while
        // accept leaves for the reading-type screen.
        pantalla.onBackPressed();
        assertFalse(pantalla.audioPlayerNarracion.isPlaying());
        Dialog dialogo = ShadowDialog.getLatestDialog();
        dialogo.findViewById(R.id.bt_alert_pantalla_cuento_cancelar).performClick();
        assertTrue(pantalla.audioPlayerNarracion.isPlaying());
        assertFalse(dialogo.isShowing());

        pantalla.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_alert_pantalla_cuento_aceptar).performClick();
        assertTrue(siguiente(pantalla) instanceof PantallaTipoLectura);
    }
}
