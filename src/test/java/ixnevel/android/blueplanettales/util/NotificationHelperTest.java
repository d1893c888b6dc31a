/*
 * Drives one download notification through its whole life on Robolectric's shadow
 * NotificationManager. createNotification posts id 1 as ongoing with 0% text, progressUpdate
 * replaces it under the same id, and completed removes it. The calls must go in this order because
 * each check reads id 1.
 */
package ixnevel.android.blueplanettales.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import ixnevel.android.blueplanettales.AppTest;

import org.junit.Test;

public class NotificationHelperTest extends AppTest {

    @Test
    public void publicaElProgresoLoActualizaYLoQuita() {
        NotificationManager manager = (NotificationManager) contexto().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationHelper ayuda = new NotificationHelper(contexto());

        ayuda.createNotification("Descargando", "El viaje de la gota de agua");
        // The shadow returns the notification posted with id 1 and no tag.
        Notification notificacion = shadowOf(manager).getNotification(1);
        assertEquals("Descargando", notificacion.tickerText.toString());
        assertEquals("El viaje de la gota de agua", notificacion.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("0% completado", notificacion.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The ongoing flag keeps the user from swiping the notification away while the download
        // runs.
        assertTrue((notificacion.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        ayuda.progressUpdate(45);
        assertEquals("45% completado", shadowOf(manager).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        ayuda.completed();
        // size() counts every notification still posted, so 0 means id 1 was cancelled and nothing
        // else is left.
        assertEquals(0, shadowOf(manager).size());
    }
}
