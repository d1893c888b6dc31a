package ixnevel.android.blueplanettales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import ixnevel.android.blueplanettales.activity.Splash;
import ixnevel.android.blueplanettales.messi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SplashTest extends AppTest {

    @Test
    public void sinConexionNiCacheMuestraElDialogoYSuBotonCierraSplash() throws Exception {
        sinConexion();
        final Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        TextView progreso = splash.findViewById(R.id.tv_activity_pantalla_splash_progreso);
        assertEquals("0%", progreso.getText().toString());

        esperar(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        TextView mensaje = dialogo.findViewById(R.id.tv_alert_pantalla_no_conexion_mensaje);
        assertEquals(splash.getString(R.string.tv_alert_pantalla_no_conexion_mensaje), mensaje.getText().toString());

        dialogo.findViewById(R.id.bt_alert_pantalla_no_conexion_aceptar).performClick();
        assertTrue(splash.isFinishing());
    }
}
