package ixnevel.android.blueplanettales;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import ixnevel.android.blueplanettales.activity.Splash;

import ixnevel.android.blueplanettales.datamodel.DataStoreMaster;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import servicio.ServicioCuentos;

/** Base of the app's tests: a fresh process for each test, and the host's part of starting screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The web service stand-in, started before the app reads Constantes.BASE_URL. */
    protected static final ServicioCuentos SERVICIO;

    static {
        try {
            SERVICIO = ServicioCuentos.iniciar(0);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("blueplanettales.baseUrl", SERVICIO.baseUrl());
    }

    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLADORES = new HashMap<>();

    @Before
    public void dispositivoNuevo() throws Exception {
        SERVICIO.borrarValoraciones();
        SERVICIO.cortarRespuestas(false);
        // The device plays any mp3 the app gives it (three seconds, prepared at once) and, as Android
        // does, a call in the wrong state puts the player in its error state.
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        procesoNuevo();
    }

    /** The app's process starts again: its static state goes, its saved files and preferences stay. */
    protected static void procesoNuevo() throws Exception {
        CONTROLADORES.clear();
        Field instancia = DataStoreMaster.class.getDeclaredField("sharedInstance");
        instancia.setAccessible(true);
        instancia.set(null, null);
        DataStoreMaster.threadArrayImage.clear();
        DataStoreMaster.arrayAudio.clear();
    }

    protected static Context contexto() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void sinConexion() {
        ConnectivityManager cm = (ConnectivityManager) contexto().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds, while the app's background tasks work. */
    protected static void esperar(Callable<Boolean> condicion) throws Exception {
        long limite = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.call())
                return;
            if (System.currentTimeMillis() > limite)
                throw new AssertionError("timed out waiting for the app");
            Thread.sleep(10);
        }
    }

    /** Whether one of the app's background tasks is running or waiting. */
    protected static boolean hayTareas() {
        ThreadPoolExecutor tareas = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return tareas.getActiveCount() > 0 || !tareas.getQueue().isEmpty();
    }

    /** Runs the main looper until the app's background tasks have all ended, for a tenth of a second. */
    protected static void esperarTareas() throws Exception {
        final long[] desde = { System.currentTimeMillis() };
        esperar(() -> {
            if (hayTareas())
                desde[0] = System.currentTimeMillis();
            return System.currentTimeMillis() - desde[0] > 100;
        });
    }

    /** Launches Splash, as the launcher does, and returns the screen it opens once its tasks end. */
    protected static Activity arrancar() throws Exception {
        final Activity splash = iniciar(Robolectric.buildActivity(Splash.class));
        esperar(splash::isFinishing);
        esperarTareas();
        return siguiente(splash);
    }

    /** A finger's tap: down, then up when the view took the down. */
    protected static boolean tocar(View vista) {
        if (!vista.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)))
            return false;
        vista.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        return true;
    }

    /**
     * Starts, as the system would, the screen that the activity asked for, and then destroys the
     * activity when it has finished.
     */
    protected static Activity siguiente(Activity activity) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity nueva = null;
        if (intent != null && intent.getComponent() != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            nueva = iniciar(Robolectric.buildActivity(clase, intent));
        }
        if (activity.isFinishing() && CONTROLADORES.containsKey(activity))
            CONTROLADORES.remove(activity).pause().stop().destroy();
        return nueva;
    }

    /** The controller that drives a started screen's lifecycle, as the system does. */
    protected static ActivityController<? extends Activity> controlador(Activity activity) {
        return CONTROLADORES.get(activity);
    }

    /** Starts a screen the app did not ask for, as the launcher starts Splash. */
    protected static Activity iniciar(ActivityController<? extends Activity> controlador) {
        CONTROLADORES.put(controlador.setup().get(), controlador);
        return controlador.get();
    }
}
