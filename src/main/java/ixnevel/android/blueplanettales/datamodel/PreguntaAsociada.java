/*
 * Shows the right or wrong answer animation on one ImageView. Three frames are posted with growing
 * delays, using English images only when the default locale's display language is "English".
 */
package ixnevel.android.blueplanettales.datamodel;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import ixnevel.android.blueplanettales.messi.R;

import java.util.Locale;

public class PreguntaAsociada {

    private ImageView imagenRespuesta;

    public PreguntaAsociada(ImageView imagen) {
        this.imagenRespuesta = imagen;
    }

    /**
     * The view becomes visible at once, still showing its old image until the first frame arrives
     * after 500 ms.
     */
    public void mostrarImagen(Boolean esCorrecta) {

        String idioma = Locale.getDefault().getDisplayLanguage();
        switch (idioma) {
            case "English":
                if (esCorrecta){
                    mostrarImagenAnimacion(R.drawable.acierto_1_en, 1);
                    mostrarImagenAnimacion(R.drawable.acierto_2_en, 2);
                    mostrarImagenAnimacion(R.drawable.acierto_3_en, 3);
                }
                else{
                    mostrarImagenAnimacion(R.drawable.error_1_en,1);
                    mostrarImagenAnimacion(R.drawable.error_2_en, 2);
                    mostrarImagenAnimacion(R.drawable.error_3_en, 3);
                }
                break;
            default:
                if (esCorrecta){
                    mostrarImagenAnimacion(R.drawable.acierto_1,1);
                    mostrarImagenAnimacion(R.drawable.acierto_2,2);
                    mostrarImagenAnimacion(R.drawable.acierto_3,3);
                }
                else{
                    mostrarImagenAnimacion(R.drawable.error_1,1);
                    mostrarImagenAnimacion(R.drawable.error_2,2);
                    mostrarImagenAnimacion(R.drawable.error_3,3);
                }
                break;
        }
        imagenRespuesta.setVisibility(View.VISIBLE);
    }

    /**
     * The delay is duracion times 500 ms, so frames 1, 2 and 3 appear at 500, 1000 and 1500 ms.
     * The Handler is bound to the calling thread's Looper, so this must run on a thread that has
     * one.
     */
    private void mostrarImagenAnimacion(final int idImagen, final int duracion) {
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imagenRespuesta.setImageResource(idImagen);
            }
        },duracion * 500);
    }
}
