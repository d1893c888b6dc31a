package ixnevel.android.blueplanettales;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import ixnevel.android.blueplanettales.datamodel.DataStoreMaster;

import java.lang.reflect.Field;

import servicio.ServicioCuentos;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    @Before
    public void procesoNuevo() throws Exception {
        Field instancia = DataStoreMaster.class.getDeclaredField("sharedInstance");
        instancia.setAccessible(true);
        instancia.set(null, null);
        DataStoreMaster.threadArrayImage.clear();
        DataStoreMaster.arrayAudio.clear();
        SERVICIO.borrarValoraciones();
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

    /** Starts, as the system would, the screen that the activity asked for. */
    protected static Activity siguiente(Activity activity) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null)
            return null;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }
}
