/*
 * Runs the app once for inspection rather than to assert anything. iniciarApp copies the saved
 * preferences and cache into the host's folders and launches Splash, then pumps the main looper.
 * It follows each screen an activity starts through siguiente and prints each new screen or shown
 * dialog through mostrar and textos. It stops after a quiet second and copies the folders back, so
 * the next run picks up where this one ended.
 */
package ixnevel.android.blueplanettales;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ixnevel.android.blueplanettales.activity.Splash;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under its host, Robolectric: launches Splash, as the launcher does, against the
 * web service stand-in, starts each screen the app asks for, and prints each screen (the activity
 * and its visible texts) until the app rests. The app's storage (its preferences and the cache on
 * external storage) is kept in target/arranque between runs, as a device keeps it.
 * Run: mvn -B -q test -Dtest=Arranque
 */
public class Arranque extends AppTest {

    /**
     * Resolved against the working directory.
     */
    private static final File ESTADO = new File("target/arranque");

    @Test
    public void iniciarApp() throws Exception {
        File datos = new File(contexto().getDataDir(), "shared_prefs");
        File externo = Environment.getExternalStorageDirectory();
        // On the very first run these folders don't exist yet, so copiar copies nothing and the
        // app starts as on a new device.
        copiar(new File(ESTADO, "shared_prefs"), datos);
        copiar(new File(ESTADO, "sdcard"), externo);

        Activity actual = iniciar(Robolectric.buildActivity(Splash.class));
        mostrar(actual.getClass().getSimpleName(), actual.findViewById(android.R.id.content));
        Dialog dialogo = null;
        long reposo = System.currentTimeMillis();
        // The run ends only after a full second with no background task, no new screen and no new
        // dialog, since each of those resets reposo.
        while (System.currentTimeMillis() - reposo < 1000) {
            shadowOf(Looper.getMainLooper()).idle();
            // The pause gives background threads time to post their results before the next pump.
            Thread.sleep(20);
            if (hayTareas())
                reposo = System.currentTimeMillis();
            Activity nueva = siguiente(actual);
            if (nueva != null) {
                actual = nueva;
                mostrar(actual.getClass().getSimpleName(), actual.findViewById(android.R.id.content));
                reposo = System.currentTimeMillis();
            }
            // A dialog is printed once: when it is showing and differs from the last one printed.
            if (ShadowDialog.getLatestDialog() != dialogo && ShadowDialog.getLatestDialog().isShowing()) {
                dialogo = ShadowDialog.getLatestDialog();
                mostrar("dialog on " + actual.getClass().getSimpleName(), dialogo.getWindow().getDecorView());
                reposo = System.currentTimeMillis();
            }
        }
        System.out.println("== the app rests on " + actual.getClass().getSimpleName());

        // Copying back only after the app rests keeps everything it wrote during the run.
        copiar(datos, new File(ESTADO, "shared_prefs"));
        copiar(externo, new File(ESTADO, "sdcard"));
    }

    private static void mostrar(String pantalla, View raiz) {
        System.out.println("== " + pantalla);
        textos(raiz);
    }

    private static void textos(View vista) {
        // isShown also checks ancestors, so a hidden view's whole subtree is skipped and only
        // visible text is printed.
        if (!vista.isShown())
            return;
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0)
            System.out.println("   " + ((TextView) vista).getText());
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
                textos(((ViewGroup) vista).getChildAt(i));
        }
    }

    private static void copiar(File origen, File destino) throws IOException {
        File[] archivos = origen.listFiles();
        // A missing source copies nothing. Destination files are overwritten but never deleted, so
        // files removed from the source survive.
        if (archivos == null)
            return;
        destino.mkdirs();
        for (File archivo : archivos) {
            if (archivo.isDirectory())
                copiar(archivo, new File(destino, archivo.getName()));
            else
                Files.copy(archivo.toPath(), new File(destino, archivo.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
