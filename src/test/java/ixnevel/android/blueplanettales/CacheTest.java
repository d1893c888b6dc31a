/*
 * Checks the external-storage cache across full starts. An entry saved under the current version
 * key is read in place of the service, and one under another version is not. A download broken
 * midway leaves nothing usable behind, and an offline start reads only the saved language. guardar
 * writes raw JSON where the app looks for entries, and procesoNuevo between starts drops static
 * state but keeps the files.
 */
package ixnevel.android.blueplanettales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import ixnevel.android.blueplanettales.activity.Splash;
import ixnevel.android.blueplanettales.cache.Recordable;
import ixnevel.android.blueplanettales.datamodel.DataStoreMaster;
import ixnevel.android.blueplanettales.exception.CacheableException;
import ixnevel.android.blueplanettales.messi.R;
import ixnevel.android.blueplanettales.util.Util;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import servicio.ServicioCuentos;

/**
 * The es-ES locale makes detectarIdioma pick Spanish, so the titles compared are the Spanish ones.
 */
@Config(qualifiers = "es-rES")
public class CacheTest extends AppTest {

    private static void guardar(String clave, String json) throws Exception {
        File carpeta = new File(Util.getExternalStorageDirectory());
        carpeta.mkdirs();
        try (FileWriter fw = new FileWriter(new File(carpeta, clave))) {
            fw.write(json);
        }
    }

    private static String titulo() {
        return DataStoreMaster.getInstance(contexto()).biblioteca.getFirstCuento().titulo;
    }

    @Test
    public void laEntradaDeLaVersionActualSeLeeDeLaCacheYLaDeOtraVersionNo() throws Exception {
        // The older version's entry must not be read; the title still comes from the service.
        guardar("cuento-7-1-0", "{\"titulo\":\"Versión anterior\"}");
        arrancar();
        assertEquals("El viaje de la gota de agua", titulo());

        File entrada = new File(Util.getExternalStorageDirectory(), "cuento-7-1-1");
        // Rewriting the entry this start saved, with only the title changed, keeps every other
        // field valid.
        JSONObject info = new JSONObject(new String(Files.readAllBytes(entrada.toPath()), StandardCharsets.UTF_8));
        entrada.delete();
        guardar("cuento-7-1-1", info.put("titulo", "Guardado en la caché").toString());
        // Without dropping static state, the next start would reuse the library already loaded
        // instead of reading the file.
        procesoNuevo();
        arrancar();
        assertEquals("Guardado en la caché", titulo());
    }

    @Test
    public void unAudioCortadoNoQuedaEnLaCacheYLuegoSeDescargaEntero() throws Exception {
        DataStoreMaster.getInstance(contexto());
        Recordable slide = new Recordable(new JSONObject("{idDogma: 701, version: 1}"));
        // With responses cut, retrieveAudio has to throw; fail() catches the case where it returns
        // normally.
        SERVICIO.cortarRespuestas(true);
        try {
            slide.retrieveAudio("audio/1/narracion_1.mp3");
            fail();
        } catch (CacheableException e) {
            // the connection broke off
        }
        SERVICIO.cortarRespuestas(false);

        File completo = new File(ServicioCuentos.DATOS, "audio/1/narracion_1.mp3");
        // Matching the full file's length shows the broken attempt left no truncated file for this
        // second call to return.
        assertEquals(completo.length(), slide.retrieveAudio("audio/1/narracion_1.mp3").length());
    }

    @Test
    public void sinConexionSoloSeLeeElIdiomaQueSeGuardo() throws Exception {
        arrancar();
        // The connected start has already cached its entries before the language changes; offline,
        // the app must read entries for the saved language only.
        Util.savePreferenciasIdioma(contexto(), 2);
        procesoNuevo();
        sinConexion();

        // Built directly rather than through iniciar, since the test only inspects this Splash and
        // never follows it.
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        esperar(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_alert_pantalla_no_conexion_aceptar) != null);
        assertNull(titulo());
        assertFalse(splash.isFinishing());
    }
}
