/*
 * Plays one story as a sequence of slides: it loads the story named by the launching intent, draws
 * the current slide's images into a container scaled to the screen, and drives narration, sound
 * effects and image animations for that page. Pages change through swipes, the navigation buttons
 * or, in autoplay mode, a timed chain: the narration is prepared, started a second later, and when
 * it completes the slide animation is launched a second later, which then schedules the advance.
 * The advance and launch steps and the pending action starts are posted on one main-thread
 * Handler, so removing its callbacks stops that chain. Taps start or stop the slide animation, or
 * on question slides grade the tapped answer and add to the story's score.
 */
package ixnevel.android.blueplanettales.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ixnevel.android.blueplanettales.datamodel.Cuento;
import ixnevel.android.blueplanettales.datamodel.DataStoreMaster;
import ixnevel.android.blueplanettales.datamodel.ImagenSlide;
import ixnevel.android.blueplanettales.datamodel.PreguntaAsociada;
import ixnevel.android.blueplanettales.datamodel.Slide;
import ixnevel.android.blueplanettales.datamodel.acciones.Accion;
import ixnevel.android.blueplanettales.datamodel.acciones.AccionRespuesta;
import ixnevel.android.blueplanettales.datamodel.acciones.AccionTravelling;
import ixnevel.android.blueplanettales.datamodel.container.ImagenSlideContainer;
import ixnevel.android.blueplanettales.datamodel.container.SlideContainer;
import ixnevel.android.blueplanettales.exception.CacheableException;
import ixnevel.android.blueplanettales.messi.R;
import ixnevel.android.blueplanettales.util.Constantes;
import ixnevel.android.blueplanettales.util.Dimensions;
import ixnevel.android.blueplanettales.util.Util;

import java.io.File;

public class PantallaCuento extends Activity {

    LinearLayout ll_avanzar, ll_retroceder, ll_inicio;
    /**
     * These statics are set in onCreate and setComponents and so refer to the most recently
     * created instance; getContext and getLayout hand them out.
     */
    static Context cuentoContext;
    int identificador;
    Cuento cuento;
    SlideContainer sliders;
    static FrameLayout frameLayout;
    static RelativeLayout rl_slide_content;
    boolean animacionEjecutada = false;
    /**
     * canReproducir is raised only by obtenerImagenesSlide and consumed by pintarSlide, so
     * narration restarts on a page change but not when a tap repaints the same slide.
     */
    boolean reproduccionFinalizada, canReproducir = false;
    private boolean isFirstTime = true;
    /**
     * Zero-based index into sliders; avanzarPagina and retrocederPagina change it before the new
     * page is painted.
     */
    int indicePagina = 0;
    /**
     * Non-positive values mean no slide size has been measured yet; pintarSlide fills them from
     * the first sized image and setUpSlidingContainer fixes the container width only once
     * mSlideWidth is positive.
     */
    private float mSlideWidth = -2;
    private float mSlideHeight = -1;
    private boolean isSlidingContainerSetUp = false;
    private boolean isResumed = false;
    /**
     * Read from preferences in initSliding, 0 when unset; AUTOPLAY turns on the timed advance and
     * the skipping of question slides, and narration plays only in AUTOPLAY or LEEMELO_TU.
     */
    private int tipoReproduccion = 0;
    MediaPlayer audioPlayerNarracion;
    MediaPlayer audioPlayerEfecto;
    /**
     * Bound to the main looper, so every posted step runs on the UI thread and may touch views
     * directly.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Token of the posted action starts, so detenerAnimacionEstandar removes them all. */
    private final Object mTokenAnimacion = new Object();
    /**
     * Whole seconds of the last standard animation, rebuilt by ejecutarAnimacionEstandar and read
     * by mRunnableLanzarAnimacion to time the autoplay advance.
     */
    private int duracionAnimacion;
    DataStoreMaster almacen;
    /**
     * Records the index that pintarSlide stored under the R.id.action_bar key before the event
     * reaches the detector, so onSingleTapUp knows which image was hit; returning true keeps the
     * rest of the gesture coming to this view.
     */
    private View.OnTouchListener imageTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // capturo el tag del view.
            tag = (int) v.getTag(R.id.action_bar);
            boolean consumido =  gestureDetector.onTouchEvent(event);
            Log.d("DETECTED IMAGE", String.valueOf(consumido));
            return true;
        }
    };

    /**
     * The value -1 marks a touch on the background; startAnimation ignores it on question slides.
     */
    private View.OnTouchListener layoutTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // establezco el flag del tag para indicar que se ha pulsado sobre el layout
            tag = -1;
            boolean consumido =  gestureDetector.onTouchEvent(event);
            Log.d("DETECTED LAYOUT", String.valueOf(consumido));
            return true;
        }
    };

    private Runnable mRunnableAvanzar = new Runnable() {
		@Override
		public void run() {
			avanzarPagina();
		}
    };

    /**
     * Second step of the autoplay chain, posted one second after the narration completes.
     */
    private final Runnable mRunnableLanzarAnimacion = new Runnable() {
		@Override
		public void run() {
            Log.i("PantallaCuento", "mRunnableAnimacion.run():  animacionEjecutada= " + animacionEjecutada);
			// When a tap has already started the animation on this page it is left alone, because
			// calling ejecutarAnimacionEstandar again would stop it instead.
			if (!animacionEjecutada) {
				ejecutarAnimacionEstandar();
			}

			// tipoReproduccion == 2 => reproducción completa de la página
			// Only now is this slide's animation total known. The advance still counts from the end of
			// narration, a second earlier: with a total of 4 s the page advances 6 s after it; with
			// 9 s, 9 s after it.
			long max_duracion = Math.max(duracionAnimacion, 6);
			System.out.println("PantallaCuento.mRunnableLanzarAnimacion: max_duracion= " + max_duracion);
			mHandler.postDelayed(mRunnableAvanzar, max_duracion * 1000 - 1000);
		}
    };
    
    /**
     * Posted from onPrepared, so the voice begins one second after the narration is ready.
     */
    private final Runnable mRunnableIniciarReproductor = new Runnable() {
		@Override
		public void run() {
			playAudioNarracion();
		}
    };

    private final MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer
            .OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            reproduccionFinalizada = true;
            // The launch also schedules the advance.
            if (tipoReproduccion == Constantes.AUTOPLAY) {
            	mHandler.postDelayed(mRunnableLanzarAnimacion, 1000);
            }
        }
    };
    
    private final MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer
            .OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
        	// The effect player starts as soon as it is prepared; the narration player waits one
        	// second through mRunnableIniciarReproductor, a callback that cancelPostDelayedTasks
        	// does not remove.
        	if (mp.equals(audioPlayerEfecto)) {
        		mp.start();
        	} else {
        		mHandler.postDelayed(mRunnableIniciarReproductor, 1000);
        	}
        }
    };
    
      
    
    GestureDetector.SimpleOnGestureListener gestureListener;
    GestureDetector gestureDetector;
    /**
     * Index of the last touched image, or -1 for the background, written by the touch listeners
     * right before each event reaches gestureDetector.
     */
    int tag;
    /////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("PantallaCuento", "onCreate()");
        setContentView(R.layout.activity_pantalla_cuento);

        cuentoContext = this;

        // Must run before setComponents, which builds the GestureDetector from gestureListener.
        crearEventoSwipe();

        setComponents();

        initSliding();

        // Starts at page 0 with no narration pending and no animation running; the first slide is
        // drawn later in onResume.
        reiniciarPaginas();

        // The players only get a data source when a slide is painted, so nothing sounds before
        // then.
        initReproductores();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // Restarts narration that onPause paused; its completion then schedules the autoplay chain
        // again.
        if(audioPlayerNarracion != null) {
        	audioPlayerNarracion.start();
        }
        // The first slide is drawn only here, after isResumed is set, because pintarSlide returns
        // early while the activity is not resumed; -1 tells eliminarViews there is no previous
        // slide to release.
        if(isFirstTime){
            if(cuento.slides != null) {
                sliders = cuento.slides;
                obtenerImagenesSlide(-1);
            }
            isFirstTime = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        // No page turns while the screen is away. On resume the narration starts again, and its end
        // schedules the animation and the advance anew.
        cancelPostDelayedTasks();
        pauseAudio();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        cancelPostDelayedTasks();

        // liberación de reproductores
        releaseReproductores();
        
        // Desvincular imageViews del layout y liberarlos
        eliminarViews(indicePagina);

        isFirstTime = true;

        // Flags the score for a restart, so savePuntuacion zeroes this story's points at the first
        // correct answer of the next reading.
        Util.savePreferencesReiniciarPuntuacion(cuentoContext, true);

        finish();
    }

    private void reiniciarPaginas() {
        indicePagina = 0;
        reproduccionFinalizada = true;
        animacionEjecutada = false;
    }
    private void setComponents() {
        frameLayout = (FrameLayout) findViewById(R.id.fl_activity_pantalla_cuento_layout);

        rl_slide_content = (RelativeLayout) findViewById(R.id
                .rl_activity_pantalla_cuento_slide_container);

        ll_avanzar = (LinearLayout) findViewById(R.id.ll_activity_pantalla_cuento_avanzar);

        ll_retroceder = (LinearLayout) findViewById(R.id.ll_activity_pantalla_cuento_retroceder);

        ll_inicio = (LinearLayout) findViewById(R.id.ll_activity_pantalla_cuento_home);

        gestureDetector = new GestureDetector(this, gestureListener);

        // Touches handled by the frame itself reach layoutTouchListener and count as background
        // taps.
        frameLayout.setOnTouchListener(layoutTouchListener);
    }

    private void crearEventoSwipe() {
        gestureListener = new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float
                    velocityY) {
                boolean resultado = true;

                // A fling turns the page only if it moves more than 120 px horizontally at over
                // 200 px/s: dragging from x=500 to x=300 at 800 px/s advances, from 300 to 500
                // goes back, and a 100 px fling is left unhandled.
                if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200)
                    avanzarPagina();
                else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
                    retrocederPagina();
                }
                else{
                    resultado = false;
                }

                return resultado;

            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                boolean resultado = true;

                // The tap acts first and the repaint follows in the same call; the action starts
                // posted by ejecutarAnimacionAfterDelay run afterwards and read
                // imagenSlide.imagenView at that time, so they use the views that repintarSlide
                // rebuilds.
                startAnimation(tag);

                // comprobamos si la slide actual es una pantalla de preguntas o no
                Slide slide = sliders.getSlide(indicePagina);
                // Only non-question slides are rebuilt after a tap; on question slides the tap
                // returns false.
                if(!esPantallaPreguntas(slide.tipo)) {
                    repintarSlide();
                }
                else{
                    resultado = false;
                }

                return resultado;
            }
        };
    }
    private void initSliding() {
        // The intent must carry ID_CUENTO; the same id is passed on to every screen this activity
        // opens.
        identificador = getIntent().getExtras().getInt(Constantes.ID_CUENTO);

        almacen = DataStoreMaster.getInstance(getApplicationContext());

        cuento = almacen.biblioteca.getCuentoByIndex(identificador);

        SharedPreferences pref = getSharedPreferences(Constantes.TIPO_REPRODUCCION_PREFS, Context.MODE_PRIVATE);
        // A missing preference yields 0, which matches neither mode that plays narration unless a
        // constant equals 0.
        tipoReproduccion = pref.getInt(Constantes.TIPO_REPRODUCCION_PREFS_EDITOR, 0);
        
        // activado mode lectura
        if (tipoReproduccion == Constantes.AUTOPLAY) {
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setUpSlidingContainer();
    }
    /**
     * While no positive slide width is known the container wraps its content and the flag stays
     * false, so later calls can resize it; the first call with a positive mSlideWidth fixes that
     * width for the rest of the activity.
     */
    private void setUpSlidingContainer() {
        if(!isSlidingContainerSetUp){
            int w = LinearLayout.LayoutParams.WRAP_CONTENT;
            // Se ha establecido anteriormente un ancho para las slides
            if(mSlideWidth > 0){
                isSlidingContainerSetUp = true;
                w = (int)mSlideWidth;
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, LinearLayout
                    .LayoutParams.MATCH_PARENT);
            rl_slide_content.setLayoutParams(layoutParams);

        }
    }
    /**
     * Removes only the advance and animation-launch steps; pending action starts are removed by
     * token in detenerAnimacionEstandar.
     */
    private void cancelPostDelayedTasks() {
    	mHandler.removeCallbacks(mRunnableAvanzar);
    	mHandler.removeCallbacks(mRunnableLanzarAnimacion);
	}
    
    /**
     * Common path for every page change and the first display: oldSlide is the page being left, or
     * -1 when there is none.
     */
    private void obtenerImagenesSlide(int oldSlide) {

    	// cancelamos todas las tareas postDelayed
    	cancelPostDelayedTasks();
        
        // eliminamos todos los AnimationSet y las Views pertenecientes a la anterior slide
        eliminarViews(oldSlide);

        // reproducir sonido de narración de la slide siguiente
		canReproducir = true;

        // Pintar imágenes de la slide siguiente
        pintarSlide();
    }
    private void pintarSlide() {
        Log.i("PantallaCuento", "pintarSlide() ");
        // La pantalla no está operativa todavía o no hay slides.
        if(!isResumed || sliders == null) return;

        Slide slide = sliders.getSlide(indicePagina);

        // reproducir sonido de narración
		if (canReproducir) {
			reproducirNarracion(slide.narracionData);
		}
		canReproducir = false;
		
        if (slide != null && slide.imagenes != null) {
            ImagenSlideContainer contenedorImagenes = slide.imagenes;
            // Holds the question image met most recently in the loop, so answer images must come
            // after their question in the container; an answer listed before any question gets
            // null.
            PreguntaAsociada pregunta = null;
            // i is both the image's position in the container and the tag later used to find which
            // image was tapped.
            for (int i = 0; i < contenedorImagenes.countImagenSlide(); i++) {

                ImagenSlide imagenSlide = contenedorImagenes.getImagenSlide(i);
                ImageView imageAdd = new ImageView(this);

                try {
                        // A failed image load is only logged; the ImageView is still sized, placed
                        // and added, with no bitmap.
                        imageAdd.setImageBitmap(imagenSlide.retrieveImage());
                } catch (CacheableException e) {
                    e.printStackTrace();
                }

                imageAdd.setAdjustViewBounds(true);

                View viewToAdd = imageAdd;

                // Redimensionar las imágenes al tamaño de la pantalla del dispositivo
                Dimensions dImage = Util.getDimensionsImage(imageAdd);
                // The width and height factors from Util.getScreenPercentage scale every size and
                // every ejeX/ejeY position below.
                Dimensions dScreenPer = Util.getScreenPercentage(this);
                
                // Text images are drawn at half their scaled size whether or not they travel,
                // other images at full size. Example: an 800x600 image with factors 1.5 and 1.2
                // becomes 600x360 with text and 1200x720 without.
                if ((imagenSlide.hasTexto && !imagenSlide.hasAccionTravelling())) {
                    Util.resizeImageView(viewToAdd, (dImage.width / 2.0) * dScreenPer.width, (dImage
                            .height / 2.0) * dScreenPer.height, Constantes.RELATIVE_LAYOUT, 0);
                }
                else {
                    if(imagenSlide.hasTexto){
                        Util.resizeImageView(viewToAdd, (dImage.width / 2.0) * dScreenPer.width, (dImage
                                .height / 2.0) * dScreenPer.height, Constantes.RELATIVE_LAYOUT, 0);
                    } else {
                        Util.resizeImageView(viewToAdd, dImage.width * dScreenPer.width, dImage.height
                                * dScreenPer.height, Constantes.RELATIVE_LAYOUT, 0);
                    }

                    // Las imágenes de cada slide tienen el mismo alto por eso solo guardamos el
                    // alto de una imagen.
                    mSlideHeight = (float) (dImage.height * dScreenPer.height);
                    // Se asigna como ancho de todas las imagenes del slide el ancho de la
                    // primera imagen y en el caso de travelling se divide a la mitad
                    if(i == 0 && imagenSlide.hasAccionTravelling()){
                        mSlideWidth = (float) (dImage.width * dScreenPer.width) / 2;
                        setUpSlidingContainer();
                    }else if(i == 0 && !imagenSlide.hasAccionTravelling()){
                        mSlideWidth = (float) (dImage.width * dScreenPer.width);
                        setUpSlidingContainer();
                    }


                    // Si existe Travelling, la imagen se debe incluir en un LinearLayout con
                    // la medía del ancho de la imagen. Este padre se encarga de delimitar el área
                    // de imagenes de cada slide y evitar solapamiento con las demás slides.
                    if(imagenSlide.hasAccionTravelling()){
                        // Falls back to half the image's own scaled width while no slide width is
                        // known; the wrapper clips the travelling image to one slide's area.
                        int w = (int)(mSlideWidth > 0 ? mSlideWidth : (float) (dImage.width * dScreenPer
                                .width) / 2);
                        LinearLayout llayout = new LinearLayout(this);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        llayout.setLayoutParams(layoutParams);
                        llayout.addView(imageAdd);
                        viewToAdd = llayout;

                        Log.i("PantallaCuento" , "hasAccionTravelling(): LP.width=" +
                                layoutParams.width + ", LP.heihgt=" + layoutParams.height);
                    }
                }

                // ejeX and ejeY are scaled like the sizes, so 100 with a factor of 1.5 places the
                // view at 150 px.
                viewToAdd.setX((float) (imagenSlide.ejeX * dScreenPer.width));
                viewToAdd.setY((float) (imagenSlide.ejeY * dScreenPer.height));

                if (imagenSlide.hasAccionZoomOut()) {
                	// copias finales para usarlas dentro del Runnable
                	final ImageView img = imageAdd;
                	final ImagenSlide img_slide = imagenSlide;
                	// Posted rather than called, so the scale is set after this pass;
                	// zoomOutImagenView then reads the measured size, falling back to the slide
                	// size if layout has not happened yet.
                	mHandler.post( new Runnable() {
                		@Override
                		public void run() {
                			zoomOutImagenView(img, img_slide);
                		}
                	});
                }
                
                // Asignamos como tag entero las imagenes del slide actual y
                // posteriormente usaremos ese tag para saber sobre que imagen se ha hecho tap
                viewToAdd.setTag(R.id.action_bar, i);
                rl_slide_content.addView(viewToAdd);

                // En el caso de las pantallas de preguntas se añade la imagen de pergunta.
                if (imagenSlide.hasAccionPregunta()) {
                    ImageView imagenPregunta = new ImageView(this);
                    int img_w = (int)getResources().getDimension(R.dimen.imagen_pregunta_width);
                    int img_h = (int)getResources().getDimension(R.dimen.imagen_pregunta_height);

                    // La imagen de la pregunta se redimensiona al 70% de su tamaño.
                    Util.resizeImageView(imagenPregunta, (img_w * 0.7) * dScreenPer.width, (img_h *
                            0.7) * dScreenPer.height, Constantes.RELATIVE_LAYOUT, 0);

                    // En las pantallas grandes colocamos la imagen de
                    // respuesta dentro de la imagen de fondo cercana a la zona central.
                    if (Util.esPantallaGrande()) {
                        // Large screens place the question image one image width left of ejeX;
                        // otherwise the offset is img_w/1.5 and the whole x is halved. Example
                        // with ejeX 900, img_w 300 and factor 1: x is 600 on large screens and
                        // (900 - 200) / 2 = 350 elsewhere.
                        imagenPregunta.setX((float) ((imagenSlide.ejeX - img_w) * dScreenPer.width));
                        imagenPregunta.setY((float) (imagenSlide.ejeY * dScreenPer.height));
                    } else {

                        imagenPregunta.setX((float) ((imagenSlide.ejeX - (img_w / 1.5)) *
                                dScreenPer.width) / 2);
                        imagenPregunta.setY((float) (imagenSlide.ejeY * dScreenPer.height));
                    }

                    imagenPregunta.setVisibility(View.GONE);
                    rl_slide_content.addView(imagenPregunta);

                    // Guardamos la imagen de las preguntas (check/error)
                    pregunta = new PreguntaAsociada(imagenPregunta);
                }
                else if (imagenSlide.hasAccionRespuesta()) {
                    // Guardar la imagen pregunta en cada respuesta
                    // para así pintar el check o error en las slides respondidas.
                    imagenSlide.setPregunta(pregunta);
                    imagenSlide.setImageView(imageAdd);
                    crearEventoTap(viewToAdd);
                } else if (slide.tipo == Constantes.SLIDE_STANDAR) {
                    imagenSlide.setImageView(imageAdd);
                    // evento tap para cuentos del tipo generico.
                    crearEventoTap(viewToAdd);
                }
            }

            // Crear la botonera. Si es la primera slide el botón atrás debe estar oculto.
            crearBotonera();

            // Si estamos en una pantalla de preguntas se debe mostrar la imagen del tick verde
            // y el overlay si se ha respondido
            if(slide.tipo == Constantes.SLIDE_PREGUNTA){
                comprobarSlidePregunta(slide);
            }
        }
    }
    
    /**
     * Reset returns the player to idle so a new source can be set; in playback modes other than
     * AUTOPLAY and LEEMELO_TU the player stays idle and silent.
     */
    private void reproducirNarracion(File audioData) {
    	Log.i("PantallaCuento", "reproducirNarracion(): audioData= " + audioData);
    	audioPlayerNarracion.reset();
    	reproduccionFinalizada = true;
        if(tipoReproduccion == Constantes.AUTOPLAY || tipoReproduccion == Constantes.LEEMELO_TU) reproducirAudio(audioPlayerNarracion, audioData);
    }
    
    private void releaseReproductores() {
        releaseMediaPlayer(audioPlayerNarracion);
        releaseMediaPlayer(audioPlayerEfecto);
        audioPlayerNarracion = null;
        audioPlayerEfecto = null;
    }
    
    private void releaseMediaPlayer(MediaPlayer mp) {
    	if (mp != null) {
    		mp.release();
    	}
    }
    
    /**
     * Only the narration player has a completion listener, so only its end drives the autoplay
     * chain; both players share mOnPreparedListener, which tells them apart.
     */
    private void initReproductores() {
        // Reproductor de la narración
        audioPlayerNarracion = new MediaPlayer();
        // Reproductor de efectos de sonido
        audioPlayerEfecto = new MediaPlayer();
        
        audioPlayerNarracion.setOnCompletionListener(mOnCompletionListener);
        
        audioPlayerNarracion.setOnPreparedListener(mOnPreparedListener);
        audioPlayerEfecto.setOnPreparedListener(mOnPreparedListener);
    }
    
    /**
     * MediaPlayer accepts setDataSource only in the idle state, so callers reset the player first,
     * through reproducirNarracion, stopAudio or detenerAnimacionEstandar. Preparation is
     * asynchronous and playback begins in mOnPreparedListener.
     */
    private void reproducirAudio(MediaPlayer player, File audioData) {
        try {
        	Log.i("PantallaCuento", "reproducirAudio(): audioData= " + audioData);
            if (audioData != null && player != null) {
                player.setDataSource(audioData.getAbsolutePath());
                // volumen del reproductor mientras suena la narración
                if(audioPlayerNarracion.isPlaying()){
                    player.setVolume(0.6f, 0.6f);
                }

                player.prepareAsync();
                
                // Narration counts as unfinished until mOnCompletionListener sets the flag back.
                if (player == audioPlayerNarracion) {
                    reproduccionFinalizada = false;
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void reproducirEfecto(File audioData) {

    	Log.i("PantallaCuento", "reproducirEfecto():  audioData= " + audioData);
    	reproducirAudio(audioPlayerEfecto, audioData);
	}

    /**
     * Audio pauses while the exit dialog is shown; the dialog's cancel button resumes both
     * players.
     */
    @Override
    public void onBackPressed() {
        pauseAudio();
        openAlertaSalir();
    }

    /**
     * The dialog cannot be cancelled with back; confirming opens the reading-mode screen and
     * finishes this activity.
     */
    private void openAlertaSalir() {
        Typeface fontBold = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Quicksand_Bold.otf");
        final Dialog customDialog = new Dialog(this, 0);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.alert_pantalla_cuento);
        customDialog.setCancelable(false);

        TextView tv_mensaje = (TextView) customDialog.findViewById(R.id.tv_alert_pantalla_cuento_mensaje);

        Button bt_aceptar = (Button) customDialog.findViewById(R.id.bt_alert_pantalla_cuento_aceptar);

        Button bt_cancelar = (Button) customDialog.findViewById(R.id.bt_alert_pantalla_cuento_cancelar);

        tv_mensaje.setTypeface(fontBold);

        bt_aceptar.setTypeface(fontBold);

        bt_cancelar.setTypeface(fontBold);

        bt_aceptar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                showTipoLectura();
            }
        });

        bt_cancelar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                customDialog.dismiss();

                playAudioNarracion();
                playAudioEfecto();
            }
        });

        customDialog.show();
    }

    /**
     * Pauses without resetting, so a later start resumes from the same position; the narration is
     * marked finished.
     */
    private void pauseAudio(){
        if(audioPlayerNarracion != null) {
            if(audioPlayerNarracion.isPlaying()){
                audioPlayerNarracion.pause();
            }
            reproduccionFinalizada = true;
        }
        if(audioPlayerEfecto != null){
            if(audioPlayerEfecto.isPlaying()) {
                audioPlayerEfecto.pause();
            }
        }
    }

    private void playAudioNarracion(){
        if (audioPlayerNarracion != null) {
                audioPlayerNarracion.start();
                reproduccionFinalizada = true;
        }
    }

    private void playAudioEfecto(){
        if (audioPlayerEfecto != null) {
                audioPlayerEfecto.start();
        }
    }

    /**
     * Resets both players to idle so the next page can give them new sources.
     */
    private void stopAudio(){
        if (audioPlayerNarracion != null) {
            if(audioPlayerNarracion.isPlaying()){
                audioPlayerNarracion.stop();
            }
            audioPlayerNarracion.reset();
            reproduccionFinalizada = true;
        }
        if(audioPlayerEfecto != null){
            audioPlayerEfecto.reset();
        }
    }
    /**
     * Restores an answered question slide: for each answered image it shows the stored result,
     * borders the answer that was picked and marks the animation as run.
     */
    private void comprobarSlidePregunta(Slide slide){
        for(int i = 0; i < slide.imagenes.countImagenSlide() ;i++) {
            ImagenSlide imagenSlide = slide.imagenes.getImagenSlide(i);
            if(imagenSlide.esRespondida) {
                imagenSlide.pregunta.mostrarImagen(imagenSlide.esAcertada);
                ImageView imagenSlideRespuesta = obtenerImagenRespuestaSeleccionada(imagenSlide);
                pintarBordesRespuestaSeleccionada(imagenSlideRespuesta);
                animacionEjecutada = true;
            }
        }
    }
    private ImageView obtenerImagenRespuestaSeleccionada(ImagenSlide imagenSlide){
        Slide slide = sliders.getSlide(indicePagina);
        // etiquetaSeleccionada is the container index saved by guardarRespuestaTemporal when the
        // answer was tapped.
        int posicion = imagenSlide.etiquetaSeleccionada;
        ImagenSlide imagenSlideRespuesta = slide.imagenes.getImagenSlide(posicion);
        return imagenSlideRespuesta.imagenView;
    }
    
    private void zoomOutImagenView(ImageView imageView, ImagenSlide imagenSlide) {
    	Log.i("PantallaCuento", "zoomOutImagenView(): WidthTablet=" + Util.getWidthTablet() + ", HeightTablet=" + Util.getHeightTablet());
    	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    	imageView.setAdjustViewBounds(true);
    	float pivotX = imagenSlide.getXCoordZoomOut();
        float pivotY = imagenSlide.getYCoordZoomOut();
        float nivel = imagenSlide.getNivelZoomOut();
        Log.i("PantallaCuento", "zoomOutImagenView(): - befor: pivotX=" + pivotX + ", pivotY=" + pivotY);
        
        // calcular el pivot proporcional al tamaño de la imagen (coordenadas sobre 2048x1536).
        float img_width = imageView.getMeasuredWidth();
        float img_height = imageView.getMeasuredHeight();
        // The measured size is 0 before the first layout pass; the slide size recorded by
        // pintarSlide is used instead.
        if (img_width == 0f || img_height == 0f) {
        	img_width = Math.max(img_width, mSlideWidth);
        	img_height = Math.max(img_height, mSlideHeight);
        }
        Log.i("PantallaCuento", "zoomOutImagenView(): img_width=" + img_width + ", img_height=" + img_height);
        // The pivot is given on the design canvas and mapped by proportion: a pivot at half the
        // canvas width lands at 300 px on a view measured 600 px wide.
        float w_proporcion = pivotX / Constantes.WEB_CANVAS_WIDTH;
        float h_proporcion = pivotY / Constantes.WEB_CANVAS_HEIGHT;
        pivotX = img_width * w_proporcion;
        pivotY = img_height * h_proporcion;
        Log.i("PantallaCuento", "zoomOutImagenView()- after: pivotX=" + pivotX + ", pivotY=" + pivotY);
    
    	imageView.setPivotX(pivotX);
        imageView.setPivotY(pivotY);
        imageView.setScaleX(nivel);
        imageView.setScaleY(nivel);
    }
        
    /**
     * Runs on every paint and re-attaches the listeners; each button dims to half opacity on press
     * and acts on release.
     */
    private void crearBotonera() {

        ll_inicio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_UP){
                    ll_inicio.setAlpha(1);
                    gotoInicio();
                }
                else if(event.getAction() == MotionEvent.ACTION_DOWN){
                    ll_inicio.setAlpha(0.5f);
                }

                return true;
            }
        });

        // Si se trata de la primera slide, el botón atrás debe estar oculto.
        // En la slide 0 el botón debe estar invisible para desplazar los demás botones al centro y
        // que quede más estético
        if(!esPrimeraPagina()){

            ll_retroceder.setVisibility(LinearLayout.VISIBLE);

            ll_retroceder.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        ll_retroceder.setAlpha(1);
                        retrocederPagina();
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ll_retroceder.setAlpha(0.5f);
                    }

                    return true;

                }
            });

        }
        else {
            ll_retroceder.setVisibility(LinearLayout.INVISIBLE);
        }

        // El botón avanzar es siempre visible.
            ll_avanzar.setVisibility(LinearLayout.VISIBLE);

            ll_avanzar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if(event.getAction() == MotionEvent.ACTION_UP){
                        ll_avanzar.setAlpha(1);
                        avanzarPagina();
                    }
                    else if(event.getAction() == MotionEvent.ACTION_DOWN){
                        ll_avanzar.setAlpha(0.5f);
                    }

                    return true;

                }
            });
    }

    private boolean esPrimeraPagina(){

        return (indicePagina == 0);

    }

    /**
     * True only once indicePagina reaches the slide count; avanzarPagina also checks the target
     * page against it.
     */
    private boolean esUltimaPagina(){

        return indicePagina >= sliders.countSlideContainer();

    }
   
    private void crearEventoTap(View imagen) {
    	imagen.setOnTouchListener(imageTouchListener);
    }
    
    /**
     * Returns the first index after the current page whose slide is not a question, or the slide
     * count when none is left. Example with 5 slides at index 2 and questions at 3 and 4: it
     * returns 5, which avanzarPagina treats as the end.
     */
    private int avanzarHastaSlideNoPregunta() {
    	int pagina = indicePagina + 1;
    	for (; pagina < sliders.countSlideContainer(); pagina++) {
    		Slide slide = sliders.getSlide(pagina);
    		if (slide.tipo != Constantes.SLIDE_PREGUNTA) {
    			break;
    		}
    	}

    	return pagina;
    }
    
    /**
     * Mirror of avanzarHastaSlideNoPregunta, returning -1 when every earlier slide is a question,
     * which leaves the page unchanged.
     */
    private int retrocederHastaSlideNoPregunta() {
    	int pagina = indicePagina - 1;
    	for (; pagina >= 0; pagina--) {
    		Slide slide = sliders.getSlide(pagina);
    		if (slide.tipo != Constantes.SLIDE_PREGUNTA) {
    			break;
    		}
    	}

    	return pagina;
    }

    /**
     * Past the last playable slide it opens the cross-selling screen when cuento.esComprado is set
     * and the end-of-preview screen otherwise; both finish this activity.
     */
    private void avanzarPagina() {
    	int pagina = indicePagina + 1;
    	int oldPagina = indicePagina;
        
        // próxima slide no sea de tipo slidePregunta
    	if (tipoReproduccion == Constantes.AUTOPLAY) {
    		pagina = avanzarHastaSlideNoPregunta();
    	}
    	
    	if (!esUltimaPagina() && pagina < sliders.countSlideContainer()) {
    		
    		// parar el audio de narración y posteriormente efecto si existe
    		stopAudio();

    		// indicePagina must change before obtenerImagenesSlide, which paints the current index
    		// and releases the views of oldPagina.
    		indicePagina = pagina;
    		obtenerImagenesSlide(oldPagina);

    	} else {
    		if(cuento.esComprado) {
    			showSelling();
    		} else {
                showFinPreview();
            }
    	}
    	
    	// Set after painting, so it also replaces the true that comprobarSlidePregunta sets on an
    	// answered question slide.
    	animacionEjecutada = false;
    }

    private void retrocederPagina(){
        if(indicePagina != 0) {
        	// parar el audio de narración y posteriormente efecto si existe
        	stopAudio();
        }
        
    	int pagina = indicePagina - 1;
    	int oldPagina = indicePagina;
    	
    	if (tipoReproduccion == Constantes.AUTOPLAY) {
    		pagina = retrocederHastaSlideNoPregunta();
    	}

        if( pagina >= 0){
        	indicePagina = pagina;
        	obtenerImagenesSlide(oldPagina);
        }
        
        animacionEjecutada = false;
    }
    
    /**
     * On question slides only tags above 0 are graded, so tag 0 and background taps do nothing; on
     * other slides the tag plays no part and each tap toggles the whole slide animation.
     */
    private void startAnimation(int tag) {
    Log.i("PantallaCuento", "startAnimation():  animacionEjecutada= " + animacionEjecutada);
        Slide slide = sliders.getSlide(indicePagina);
        if (esPantallaPreguntas(slide.tipo)) {
        	if (tag > 0) {
        		ejecutarAnimacionPreguntas(tag);
        	}
        } else {
        	ejecutarAnimacionEstandar();
        }
	}
    
    /**
     * Slide types above 0 count as question slides.
     */
    private boolean esPantallaPreguntas(int etiqueta) {
    	return etiqueta > 0;
    }
    
    /**
     * Grades a tap only if the image has actions, is not yet answered and no animation is marked
     * as run; its first action must be an AccionRespuesta, whose comenzarAnimacion returns whether
     * the answer is right.
     */
    private void ejecutarAnimacionPreguntas(int etiqueta) {
        Log.i("PantallaCuento", "ejecutarAnimacionPreguntas():  animacionEjecutada= " + animacionEjecutada);
    	boolean esRespuestaCorrecta;
    	Slide slide = sliders.getSlide(indicePagina);
    	
    	if (slide != null) {
    		ImagenSlide imagenSlide = slide.imagenes.getImagenSlide(etiqueta);

            if (imagenSlide.acciones != null && !imagenSlide.esRespondida && !animacionEjecutada) {

                pintarBordesRespuestaSeleccionada(imagenSlide.imagenView);

    			// Obtenemos la primera accion de tipo AccionRespuesta.
    			AccionRespuesta accion = (AccionRespuesta)imagenSlide.acciones.getAccion(0);
    			
    			esRespuestaCorrecta = accion.comenzarAnimacion(imagenSlide.imagenView);
    	    	if (esRespuestaCorrecta) {
    	    		savePuntuacion();
    	    	}
    	    	
                // pintar feedback sobre la respuesta
    	    	pintarRespuesta(imagenSlide.pregunta, esRespuestaCorrecta);
    	    	
    	    	// Pintamos feedback sobre las respuestas relacionadas
    	    	asignarRespondidaRespuestasRelacionadas(esRespuestaCorrecta, accion.tag, etiqueta);
    	    	
    	    	// With the flip after the if, an accepted answer leaves the flag false; a refused
    	    	// tap turns false into true, so the next tap is refused as well and flips it back.
    	    	animacionEjecutada = true;
    		}
    	}

    	// voltear el valor por si la animación se pulsó más de una vez.
    	animacionEjecutada = !animacionEjecutada;
    	
	}

    private void pintarBordesRespuestaSeleccionada(ImageView imagenView){
        if(imagenView != null){
            imagenView.setBackgroundResource(R.drawable.image_border);
        }
    }
    private void pintarRespuesta(PreguntaAsociada pregunta, boolean esCorrecta) {
    	if (pregunta != null) {
			pregunta.mostrarImagen(esCorrecta);
		}

	}

	/**
	 * Toggles the slide animation: the first call starts every action and any effect sound, the
	 * next stops them and clears pending starts.
	 */
	private void ejecutarAnimacionEstandar() {
        Log.i("PantallaCuento", "ejecutarAnimacionEstandar():  animacionEjecutada= " + animacionEjecutada);
    	Slide slide = sliders.getSlide(indicePagina);
    	duracionAnimacion = 0;
    	if (slide != null && slide.imagenes != null) {

            // duracion is the start delay and carries from image to image, changing only on
            // sequential images. Example: a sequential image with 2 s and 3 s actions starts them
            // after 2 s and 3 s and adds 5 to the total; a later non-sequential 4 s action then
            // starts after 3 s and the total stays max(5, 4) = 5.
            double duracion = 0;

            for (int i = 0; i < slide.imagenes.countImagenSlide(); i++) {

                ImagenSlide imagenSlide = slide.imagenes.getImagenSlide(i);

                if (imagenSlide.acciones != null) {

                    for (int j = 0; j < imagenSlide.acciones.countAcciones(); j++) {

                        Accion accion = imagenSlide.acciones.getAccion(j);

                        // Si existe accion Travelling, establecemos como offset de la misma el ancho
                        // de la slide
                        if(accion.idAccion == Constantes.ACCION_TRAVELLING){
                            // Travelling actions get the slide width as offset, so a slide must
                            // have been painted first to set mSlideWidth.
                            AccionTravelling accionTravelling = (AccionTravelling)accion;
                            accionTravelling.setOffset(mSlideWidth);
                        }

                        // La animación no está siendo ejecutada
                        if (!animacionEjecutada) {
                        	// Acciones secuenciales: se aplica al objeto siguiente al concluir
                            if (imagenSlide.isSecuencial()) {
                            	duracion = accion.duracion;
                            	duracionAnimacion += accion.duracion;
                            }
                            else {
                            	duracionAnimacion = Math.max(duracionAnimacion, (int) accion.duracion);
                            }
                        	ejecutarAnimacionAfterDelay(accion, imagenSlide, duracion);
                        } else {
                        	// When the animation is already marked as run, each action is stopped
                        	// instead of restarted.
                        	accion.detenerAnimacion();
                        }
                    }
                }
            }

            // The effect sound plays only on the starting half of the toggle.
            animacionEjecutada = !animacionEjecutada;

            if (animacionEjecutada) {
                if (slide.efectoData != null) {
                	reproducirEfecto(slide.efectoData);
                }
            }
            else {
            	detenerAnimacionEstandar();
            }
        }
	}
	
	/**
	 * Removes every pending action start by token and resets the effect player to idle, ready for
	 * the next slide's effect.
	 */
	private void detenerAnimacionEstandar() {
        Log.i("PantallaCuento", "detenerAnimacionEstandar():  animacionEjecutada= " + animacionEjecutada);
		// proceder a limpiar el hanler: every action start still waiting, not only the last one
        mHandler.removeCallbacksAndMessages(mTokenAnimacion);
        
        // parar el reproductor de efectos
        audioPlayerEfecto.reset();
        
	}
	
	private void asignarRespondidaRespuestasRelacionadas (boolean esRespuestaCorrecta, 
					String tag, int etiquetaSeleccionada) {
		guardarRespuestaTemporal(esRespuestaCorrecta, tag, etiquetaSeleccionada);
	}

	/**
	 * Marks every image whose first action is an answer with the same tag: if three answers share
	 * a tag and index 2 is tapped, all three become answered with etiquetaSeleccionada 2 and the
	 * same correctness.
	 */
	private void guardarRespuestaTemporal(boolean esRespuestaCorrecta, 
			String tag, int etiquetaSeleccionada) {
		Slide slide = sliders.getSlide(indicePagina);
		if (slide != null) {
			for (int i = 0 ; i < slide.imagenes.countImagenSlide(); i++) {
				ImagenSlide imagenSlide = slide.imagenes.getImagenSlide(i);
				if (imagenSlide.acciones != null && 
						imagenSlide.acciones.getAccion(0).idAccion == Constantes.ACCION_RESPUESTA) {
					AccionRespuesta accion = (AccionRespuesta) imagenSlide.acciones.getAccion(0);
					if (accion.tag.equals(tag)) {
						imagenSlide.esAcertada = esRespuestaCorrecta;
						imagenSlide.esRespondida = true;
						imagenSlide.etiquetaSeleccionada = etiquetaSeleccionada;
					}
				}
			}
		}
	}

	/**
	 * duracion is in seconds, so 1.5 posts the start 1500 ms from now. The view is read from
	 * imagenSlide when the runnable runs, not when it is posted.
	 */
	private void ejecutarAnimacionAfterDelay(final Accion accion, final ImagenSlide imagenSlide, double duracion) {
		Runnable runnableAnimacion = new Runnable() {
			@Override
			public void run() {
				accion.comenzarAnimacion(imagenSlide.imagenView);
			}
		};
		mHandler.postAtTime(runnableAnimacion, mTokenAnimacion, SystemClock.uptimeMillis() + (long)(1000 * duracion));
	}

    /**
     * Always empties the slide container; with oldSlide of 0 or more it also stops that slide's
     * actions, detaches its image views and trims the root frame to its first 4 children.
     */
    private void eliminarViews(int oldSlide) {

        // Borramos todas las Views del slide container
        while (rl_slide_content.getChildCount() > 0) {
            rl_slide_content.removeViewAt(0);
        }

        // -1 is passed on first display, when no slide has views to release.
        if (oldSlide >= 0) {
	        // Desvincular cada imagenView de la imagenSlide.
	        if (sliders != null && sliders.countSlideContainer() > 0) {
	        	// oldSlide is an index into sliders, so it must be below the slide count.
	        	Slide slide = sliders.getSlide(oldSlide);
	
	        	ImagenSlideContainer contenedorImagenes = slide.imagenes;
	            if (contenedorImagenes != null) {
	                for (int i = 0; i < contenedorImagenes.countImagenSlide(); i++) {
	                	ImagenSlide imagenSlide = contenedorImagenes.getImagenSlide(i);
	                    if (imagenSlide != null) {
	                        if (imagenSlide.acciones != null) {
	                            imagenSlide.acciones.detenerAcciones();
	                        }
	                        imagenSlide.releaseImageView();
	                    }
	                }
	            }
	        }
	        
            // mantenemos en el layout las 4 primeras vistas (contenedor de slides y botones de navegación)
            while (frameLayout.getChildCount() > 4) {
                frameLayout.removeViewAt(4);
            }
        }

    }

    /**
     * Rebuilds the current slide in place; narration does not restart because canReproducir stays
     * false.
     */
    private void repintarSlide() {
        
    	eliminarViews(indicePagina);
    	
        pintarSlide();
    }

    /**
     * Purchase state comes from Util.esCuentoComprado: purchased stories go to the reading-mode
     * screen, others to the preview screen.
     */
    private void gotoInicio() {
        if (Util.esCuentoComprado(this)) {
        	showTipoLectura();
        } else {
        	showPreview();
        }
    }

    /**
     * Each of these screen changes passes the story id on and finishes this activity.
     */
    private void showTipoLectura() {
        Intent intentTipoLectura = new Intent().setClass(this, PantallaTipoLectura.class);
    	intentTipoLectura.putExtra(Constantes.ID_CUENTO, identificador);
    	startActivity(intentTipoLectura);
    	
        finish();
    }
    
    private void showFinPreview() {
    	Intent intentFinPreview = new Intent().setClass(this, PantallaFinPreview.class);
    	intentFinPreview.putExtra(Constantes.ID_CUENTO, identificador);
    	startActivity(intentFinPreview);
    	
    	finish();
    }

    private void showPreview() {
    	Intent intentPreview = new Intent().setClass(this, PantallaPreview.class);
    	intentPreview.putExtra(Constantes.ID_CUENTO, identificador);
    	startActivity(intentPreview);
    	
    	finish();
    }

    private void showSelling() {
    	Intent intentSelling = new Intent().setClass(this, PantallaCrossSelling.class);
    	intentSelling.putExtra(Constantes.ID_CUENTO, identificador);
    	startActivity(intentSelling);
    	
    	finish();
    }

	/**
	 * Called for each correct answer. If the reset flag left by onDestroy is set, points first
	 * drop to 0 and the flag clears, so counting starts anew once per reading.
	 */
	private void savePuntuacion() {
		boolean reiniciarPuntuacion = Util.getPreferencesReiniciarPuntuacion(cuentoContext);
        if (reiniciarPuntuacion) {
        	resetPuntuacion();
        }
		
        // The store adds the points first; the new total is then read back and copied to
        // preferences and to cuento.
        almacen.sumarPuntosCuento(cuento.dogma.idDogma);
        
        // actualización de puntos
        int puntos = almacen.getPuntosCuentoById(cuento.dogma.idDogma);
        Util.putPuntuacionCuentoPreferences(getApplicationContext(), cuento.dogma.idDogma, puntos);
        
        // actualixación del motor
        cuento.puntuacionPersonal = puntos;
	}
    
    private void resetPuntuacion() {
    	almacen.reiniciarPuntosCuento(cuento.dogma.idDogma);
        cuento.puntuacionPersonal = 0;
    	Util.putPuntuacionCuentoPreferences(getApplicationContext(), cuento.dogma.idDogma, 0);
        Util.savePreferencesReiniciarPuntuacion(cuentoContext, false);
    }

    /**
     * Null until the first onCreate has run.
     */
    public static Context getContext() {
        return cuentoContext;
    }
    
    public static RelativeLayout getLayout() {
    	return rl_slide_content;
    }
}
