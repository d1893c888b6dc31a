package ixnevel.android.blueplanettales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import ixnevel.android.blueplanettales.activity.PantallaDescripcion;
import ixnevel.android.blueplanettales.activity.Splash;
import ixnevel.android.blueplanettales.cache.Cacheable;
import ixnevel.android.blueplanettales.datamodel.Cuento;
import ixnevel.android.blueplanettales.datamodel.DataStoreMaster;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class SplashOnlineTest extends AppTest {

    @Test
    @Config(qualifiers = "es-rES")
    public void primeraVezCargaElCuento7DelServicioYAbreLaDescripcion() throws Exception {
        final Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        esperar(splash::isFinishing);

        Cuento cuento = DataStoreMaster.getInstance(splash).biblioteca.getFirstCuento();
        assertEquals("El viaje de la gota de agua", cuento.titulo);
        assertEquals(3, cuento.slides.countSlideContainer());
        assertTrue(new File(Cacheable.getCacheDir(), "CuentosContainer").exists());
        assertTrue(new File(Cacheable.getCacheDir(), "slide-701-1-1").exists());
        Activity siguiente = siguiente(splash);
        assertTrue(siguiente instanceof PantallaDescripcion);
    }
}
