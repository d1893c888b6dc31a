package ixnevel.android.blueplanettales.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationHelper {
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private CharSequence mContentTitle;
    private PendingIntent mContentIntent;
    private Context mContext;
   
    //El identificador de la notificación (útil para actualizaciones, cancelación, etc.)
    private int NOTIFICATION_ID = 1;
    
    public NotificationHelper(Context context){
        mContext = context;
    }
   
    /**
     * This must run before progressUpdate or completed, because it sets the manager and
     * notification they use.
     */
    public void createNotification(String titulo, String mensaje) {
        //Obtenemos una referencia al servicio de notificaciones
        String ns = Context.NOTIFICATION_SERVICE;
        mNotificationManager = (NotificationManager) mContext.getSystemService(ns);
       
        //Configuramos la notificación
        int icon =  android.R.drawable.stat_sys_download;
        // The titulo argument becomes only the ticker text, while mensaje becomes the content
        // title.
        CharSequence tickerText = titulo;
        long when = System.currentTimeMillis();
        mNotification = new Notification(icon, tickerText, when);
        mContentTitle = mensaje;
        CharSequence contentText = "0% completado";

        Intent notificationIntent = new Intent();
        mContentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
        mNotification.setLatestEventInfo(mContext, mContentTitle, contentText, mContentIntent);
        // An ongoing flag keeps the entry in place until completed cancels it.
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;

        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }
   
    /**
     * Actualiza el progreso en la barra de notificaciones
     * @param percentageComplete Porcentaje completado donde 0 es 0% y 100 es 100%
     */
    public void progressUpdate(int percentageComplete){
        // The value is shown as given, with no clamping; for example, 45 reads "45% completado".
        CharSequence contentText = percentageComplete + "% completado";
        mNotification.setLatestEventInfo(mContext, mContentTitle, contentText, mContentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }
   
    /**
     * Elimina la notificación de progreso de la barra de notificaciones
     */
    public void completed(){
        mNotificationManager.cancel(NOTIFICATION_ID);
    }
}
