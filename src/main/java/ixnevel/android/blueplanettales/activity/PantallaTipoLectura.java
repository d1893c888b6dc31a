/*
 * Lets the user pick a reading mode and a language for one story, and makes sure the story's
 * slides, images and audio are on the device before it opens the story screen. On each resume it
 * loads the story from the shared DataStoreMaster by the index in the launching intent, then
 * fetches its cover image in the background. Choosing a mode saves that mode and either opens
 * PantallaCuento right away or first runs a chain of tasks: slides (full or preview, by purchase
 * state), then cross-selling, then the story. Download progress comes from an Observer that reads
 * the store's thread counters. Static lists and flags in DataStoreMaster are shared with this
 * screen, and onDestroy cancels the tasks and empties those lists.
 */
package ixnevel.android.blueplanettales.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ixnevel.android.blueplanettales.cache.Cacheable;
import ixnevel.android.blueplanettales.cache.ImageLoader;
import ixnevel.android.blueplanettales.cache.Reader;
import ixnevel.android.blueplanettales.cache.Recordable;
import ixnevel.android.blueplanettales.datamodel.Cuento;
import ixnevel.android.blueplanettales.datamodel.DataStoreMaster;
import ixnevel.android.blueplanettales.datamodel.container.CuentosContainer;
import ixnevel.android.blueplanettales.datamodel.container.SlideContainer;
import ixnevel.android.blueplanettales.exception.CacheableException;
import ixnevel.android.blueplanettales.messi.R;
import ixnevel.android.blueplanettales.util.Constantes;
import ixnevel.android.blueplanettales.util.CustomThreadPoolExecutor;
import ixnevel.android.blueplanettales.util.NotificationHelper;
import ixnevel.android.blueplanettales.util.Util;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PantallaTipoLectura extends Activity{
	
	private static final String TAG = "PantallaTipoLectura";
	
	/**
	 * Set from the store on every resume, and replaced by the first story of the reloaded library
	 * after a language change.
	 */
	Cuento cuento;
	ImageView iv_cuento;
	Button bt_leerTu, bt_leerYo, bt_leerAutoplay;
	LinearLayout ll_leerTu, ll_leerYo, ll_leerAutoplay, ll_progreso;
	LinearLayout ll_idiomas, ll_idiomas_lista; 
	LinearLayout ll_idioma_espanol, ll_idioma_latino, ll_idioma_ingles;
	ProgressBar pb_progressImagen, pb_progressDescarga;
	TextView tv_autor, tv_progreso, tv_idiomas;
	
	/**
	 * Becomes true only when a mode is tapped; RetrieverCrossSelling opens the story only when it
	 * is set, so a download started by a language change alone leaves the user on this screen.
	 */
	boolean tipoReproduccionSeleccionado;
	
	/**
	 * Read again on each resume; it picks the full or the preview download in getSlidesCuento.
	 */
	boolean cuentoComprado;
	NotificationHelper notificationInstalacion, notificationDescarga;
	RetrieverSlidesPreview mTaskPreview;
	RetrieverSlidesCompleto mTaskCompleto;
	
	/**
	 * Index from the intent, used to find the story and passed on unchanged to PantallaCuento.
	 */
	int identificador;
	DataStoreMaster almacen;
	
	int idIdiomaSeleccionado;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(PantallaTipoLectura.TAG, "onCreate()");

		setContentView(R.layout.activity_pantalla_tipo_lectura);
		
		setComponents();
		setComponentsIdiomas();
		setClicks(true);
		setFont();
		setTags();
		
		// Only sets the label from the saved language and hides the list; it does not reload any
		// data.
		changeIdioma(Util.getPreferenciasIdioma(getApplicationContext()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		 
		// Runs on every return to the foreground, so the story and its cover image are reloaded
		// each time.
		getCuento();
	}

	@Override
	public void onBackPressed() {
		// A bought story just closes; otherwise the user is sent to the preview screen, which also
		// finishes this one.
		if(cuento.esComprado) {
			finish();
		}
		else {
			showPreview();			
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		cancelTask();
		// A download that never finished leaves the observer registered with the shared store.
		DataStoreMaster.getInstance(getApplicationContext()).unregisterObserver(threadObserver);
	}

	/**
	 * Cancels both download tasks and every image loader that has not finished, then empties the
	 * shared static lists so a later download starts from empty lists.
	 */
	private void cancelTask() {
		if(mTaskCompleto != null) {
			mTaskCompleto.cancel(true);
		}	
		if(mTaskPreview != null) {
			mTaskPreview.cancel(true);
		}
		
		for (ImageLoader imgLoader : DataStoreMaster.threadArrayImage) {
			if(imgLoader.getStatus() != AsyncTask.Status.FINISHED) {
				imgLoader.cancel(true);			
			}
		}		
		DataStoreMaster.arrayAudio.clear();
		DataStoreMaster.threadArrayImage.clear();
	}
	
	private void getCuento() {		
		// The launching intent must carry extras; Bundle.getInt gives 0 when the key is absent.
		identificador = getIntent().getExtras().getInt(Constantes.ID_CUENTO);

		almacen = DataStoreMaster.getInstance(getApplicationContext());
		cuento = almacen.biblioteca.getCuentoByIndex(identificador);
		
		cuentoComprado = Util.esCuentoComprado(PantallaTipoLectura.this);		
		
		almacen.crearPuntuacionCuento(cuento.dogma.idDogma);
		
		tv_autor.setText(cuento.autor);
		
		// The fetch runs off the UI thread, and its onPostExecute swaps the spinner for the
		// bitmap.
		new RetrieverImageTipoLectura().execute();
	}
	
	private void setComponents() {
		ll_leerTu = (LinearLayout) findViewById(R.id.ll_activity_pantalla_tipo_lectura_leer_tu);
		ll_leerYo = (LinearLayout) findViewById(R.id.ll_activity_pantalla_tipo_lectura_leer_yo);
		ll_leerAutoplay = (LinearLayout) findViewById(R.id.ll_activity_pantalla_tipo_lectura_leer_autoplay);
		
		iv_cuento = (ImageView) findViewById(R.id.iv_activity_pantalla_tipo_lectura_cuento);
				
		bt_leerTu = (Button) findViewById(R.id.bt_activity_pantalla_tipo_lectura_leer_tu);
		bt_leerYo = (Button) findViewById(R.id.bt_activity_pantalla_tipo_lectura_leer_yo);
		bt_leerAutoplay = (Button) findViewById(R.id.bt_activity_pantalla_tipo_lectura_leer_autoplay);		
		
		pb_progressImagen = (ProgressBar) findViewById(R.id.pb_activity_pantalla_tipo_lectura_imagen);
		
		tv_autor = (TextView) findViewById(R.id.tv_activity_pantalla_tipo_lectura_autor);
		
		pb_progressDescarga = (ProgressBar) findViewById(R.id.pb_activity_pantalla_tipo_lectura_progreso);
		tv_progreso = (TextView) findViewById(R.id.tv_activity_pantalla_tipo_lectura_progreso);
		ll_progreso = (LinearLayout) findViewById(R.id.ll_activity_pantalla_tipo_lectura_progreso);
	}
	
	private void setComponentsIdiomas() {
		tv_idiomas = (TextView) findViewById(R.id.tv_activity_pantalla_tipo_lectura_idiomas);
		
		ll_idiomas = (LinearLayout) findViewById(R.id.ll_activity_pantalla_tipo_lectura_idiomas);
		ll_idiomas_lista = (LinearLayout) findViewById(R.id.ll_activity_pantalla_tipo_lectura_idiomas_lista);

		ll_idioma_espanol = (LinearLayout) findViewById(R.id.ll_activity_pantalla_tipo_lectura_idioma_espanol);
		ll_idioma_latino = (LinearLayout) findViewById(R.id.ll_activity_pantalla_tipo_lectura_idioma_latino);
		ll_idioma_ingles = (LinearLayout) findViewById(R.id.ll_activity_pantalla_tipo_lectura_idioma_ingles);

	}
	
	/**
	 * Called again whenever downloads start or end, replacing the listeners each time; canTouch is
	 * captured by each listener, so false turns off dimming and the language toggle and makes the
	 * touch listeners return false.
	 */
	private void setClicks(final boolean canTouch) {
		ll_leerTu.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				// On release the button is drawn at full opacity again, the mode is saved, and the
				// story opens directly if it is already downloaded or the download chain starts
				// otherwise.
				if(action == MotionEvent.ACTION_UP) {
					bt_leerTu.setAlpha(1);

					Util.savePreferenciasReproduccion(getApplicationContext(), Constantes.LEEMELO_TU);

					tipoReproduccionSeleccionado = true;

					if(cuento.esDescargado) {
						showCuento();
					} else {
						getSlidesCuento();
					}
				} else if(action == MotionEvent.ACTION_DOWN) {
					// The button is dimmed on press only while touches are enabled.
					if(canTouch) {
						bt_leerTu.setAlpha(0.5f);
					}
				}

				return canTouch;
			}
		});

		ll_leerYo.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				if(action == MotionEvent.ACTION_UP) {
					bt_leerYo.setAlpha(1);
					
					Util.savePreferenciasReproduccion(getApplicationContext(), Constantes.LEO_YO);
										
					tipoReproduccionSeleccionado = true;
					
					if(cuento.esDescargado) {	
						showCuento();
					}
					else {
						getSlidesCuento();						
					}
				} else if(action == MotionEvent.ACTION_DOWN) {
					if(canTouch) {					
						bt_leerYo.setAlpha(0.5f);
					}
				}	

				return canTouch;			
			}
		});
		
		ll_leerAutoplay.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				if(action == MotionEvent.ACTION_UP) {
					bt_leerAutoplay.setAlpha(1);

					Util.savePreferenciasReproduccion(getApplicationContext(), Constantes.AUTOPLAY);

					tipoReproduccionSeleccionado = true;
					if(cuento.esDescargado) {	
						showCuento();
					}
					else {
						getSlidesCuento();
					}
				} else if(action == MotionEvent.ACTION_DOWN) {
					if(canTouch) {					
						bt_leerAutoplay.setAlpha(0.5f);
					}
				}	

				return canTouch;
			}
		});
		
		// Toggles the language list by its current visibility; clicks do nothing while a download
		// is running.
		ll_idiomas.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(canTouch) {
					if(ll_idiomas_lista.isShown()) {
						showListaIdiomas(false);
					} else {
						showListaIdiomas(true);
					}
				}
			}
		});
		
		// Language items get their listener only on an enabled pass; a disabled pass leaves
		// whatever listener they already have.
		if(canTouch) {
			ll_idioma_espanol.setOnClickListener(idiomaClickListener);
			ll_idioma_latino.setOnClickListener(idiomaClickListener);
			ll_idioma_ingles.setOnClickListener(idiomaClickListener);
		}
	}
	
	private void setTags() {
		// Each language id is stored under the same tag key that idiomaClickListener reads, so the
		// two must stay in step.
		ll_idioma_espanol.setTag(R.id.action_bar_activity_content, Constantes.IDIOMA_ESP);
		ll_idioma_latino.setTag(R.id.action_bar_activity_content, Constantes.IDIOMA_ESP_LAT);
		ll_idioma_ingles.setTag(R.id.action_bar_activity_content, Constantes.IDIOMA_ING);	
	}
	
	private OnClickListener idiomaClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Unboxes the tag set in setTags; onCreate sets the tags before any click can arrive.
			int idIdioma = (Integer) v.getTag(R.id.action_bar_activity_content);
			
			switch (idIdioma) {
			case Constantes.IDIOMA_ESP:
				changeIdioma(Constantes.IDIOMA_ESP);
				break;
			case Constantes.IDIOMA_ING:
				changeIdioma(Constantes.IDIOMA_ING);
				break;
			case Constantes.IDIOMA_ESP_LAT:
				changeIdioma(Constantes.IDIOMA_ESP_LAT);
				break;
			default:
				break;
			}
			
			// Runs for every tag value, including the default case; getCuentoByIdioma itself
			// ignores the language that is already active.
			getCuentoByIdioma(idIdioma);
		}
	};
	
	private void getCuentoByIdioma(int idIdioma) {
		// Compares with the store's static language rather than the label shown, so tapping the
		// active language reloads nothing, while any other one is saved and starts
		// RetrieverCuento.
		if(DataStoreMaster.idIdioma != idIdioma) {
			DataStoreMaster.idIdioma = idIdioma;
			
			Util.savePreferenciasIdioma(getApplicationContext(), idIdioma);
			
			new RetrieverCuento().execute();
		}
	}
	
	/**
	 * Reloads the library for the new language, from the network when there is a connection and
	 * from the cached CuentosContainer otherwise. On success it goes straight to getSlidesCuento,
	 * so a language change always triggers a download.
	 */
	class RetrieverCuento extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Each task refreshes this static flag before choosing the online or cached path.
			DataStoreMaster.hasInternet = Util.hasConnection(getApplicationContext());

			Log.d("Splash", "RetrieverCuento:doInBackground()");
			
			//hardcode idCuento
			DataStoreMaster.idCuento = 7;
			
			// Runs before both branches, so the cached path also starts from a freshly initialised
			// story.
			almacen.initCuento();
			
			if(DataStoreMaster.hasInternet) {
				try {
					// The purchase list may be null here, so it is cleared only when present,
					// before the story is fetched again.
					if(almacen.biblioteca.arrayPurchase != null) {
						almacen.biblioteca.arrayPurchase.clear();
					}
					
					almacen.getCuentoById();
					
					// Takes the first story of the reloaded library, not the one at identificador.
					cuento = almacen.biblioteca.getFirstCuento();

					return true;
				} catch (Exception e) {
					return false;
				}
			} else {
				try {
					// With no connection, the library comes from the cache file named after
					// CuentosContainer; a null item array counts as failure and leads to the
					// no-connection dialog.
					Reader reader = new Reader(Cacheable.getCacheDir());
					reader.read(CuentosContainer.class.getSimpleName());
					
					if(reader.getItemArray() != null) {
						almacen.biblioteca.setDogmas(reader.getItemArray());						
						cuento = almacen.biblioteca.getFirstCuento();
						
						return true;
					} else {
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					
					return false;
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result) {
				getSlidesCuento();
			}
			else {
				openAlertaNoConexion();
			}
		}
	}
	
	/**
	 * Turns the store's thread counters into a percentage using float division, so 3 finished of
	 * 12 created gives 25.0 and shows 25%. With zero threads created, 0/0 is NaN, which casts to
	 * 0, and the equal counts unregister the observer at once.
	 */
	private final Observer threadObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			Log.i("TipoLectura", "update(): observable= " + observable + ", data= " + data);
			
			try {
				float maxThreads = DataStoreMaster.threadCreados.get();
				float finalizados = DataStoreMaster.threadFinalizados.get();
				
				float actual_progress = ((finalizados/maxThreads) * 100);				
				// changeProgress posts to the main looper, so this update may be called from any
				// thread.
				changeProgress((int) actual_progress);
				Log.d("PantallaTipoLectura download progress...", String.valueOf(actual_progress));
				
				// Once every created thread has finished, the observer removes itself from the
				// store.
				if(finalizados == maxThreads) {
					almacen.unregisterObserver(threadObserver);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * An unknown id leaves the label as it is, but the list is still hidden.
	 */
	private void changeIdioma(int idioma) {
		switch (idioma) {
		case Constantes.IDIOMA_ESP:
			changeTextIdioma(R.string.tv_activity_pantalla_tipo_lectura_idioma_espanol);
			break;
		case Constantes.IDIOMA_ING:
			changeTextIdioma(R.string.tv_activity_pantalla_tipo_lectura_idioma_ingles);
			break;
		case Constantes.IDIOMA_ESP_LAT:
			changeTextIdioma(R.string.tv_activity_pantalla_tipo_lectura_idioma_latino);
			break;
		default:
			break;
		}

		showListaIdiomas(false);
	}
	
	private void changeTextIdioma(int texto) {
		// Compares resource texts rather than ids; the Latin American label gets size 11 and every
		// other label size 20, both in scaled pixels.
		if(getText(texto).equals(getText(R.string.tv_activity_pantalla_tipo_lectura_idioma_latino))) {
			tv_idiomas.setTextSize(11);
		} else {
			tv_idiomas.setTextSize(20);		
		}
		
		tv_idiomas.setText(getText(texto));
	}
	
	private void showListaIdiomas(boolean mostrar) {
		if(mostrar) {
			ll_idiomas_lista.setVisibility(View.VISIBLE);
		} else {
			ll_idiomas_lista.setVisibility(View.GONE);
		}
	}
	
	private void setFont() {
		// The font is loaded from assets on each call; tv_idiomas, tv_autor and tv_progreso must
		// already be found, which is why onCreate calls setFont after the two setComponents
		// methods.
		Typeface fontBold = Typeface.createFromAsset(getAssets(),"fonts/Quicksand_Bold.otf");

		TextView tv_leerTu = (TextView) findViewById(R.id.tv_activity_pantalla_tipo_lectura_leer_tu);
		TextView tv_leerYo = (TextView) findViewById(R.id.tv_activity_pantalla_tipo_lectura_leer_yo);
		TextView tv_leerAutoplay = (TextView) findViewById(R.id.tv_activity_pantalla_tipo_lectura_leer_autoplay);
		TextView tv_idioma_espanol = (TextView) findViewById(R.id.tv_activity_pantalla_tipo_lectura_idioma_espanol);
		TextView tv_idioma_latino = (TextView) findViewById(R.id.tv_activity_pantalla_tipo_lectura_idioma_latino);
		TextView tv_idioma_ingles = (TextView) findViewById(R.id.tv_activity_pantalla_tipo_lectura_idioma_ingles);
		TextView tv_frase = (TextView) findViewById(R.id.tv_activity_pantalla_tipo_lectura_frase);
		
		tv_leerTu.setTypeface(fontBold);
		tv_leerYo.setTypeface(fontBold);
		tv_leerAutoplay.setTypeface(fontBold);
		tv_idiomas.setTypeface(fontBold);
		tv_idioma_espanol.setTypeface(fontBold);
		tv_idioma_latino.setTypeface(fontBold);
		tv_idioma_ingles.setTypeface(fontBold);
		tv_autor.setTypeface(fontBold);
		tv_progreso.setTypeface(fontBold);
		tv_frase.setTypeface(fontBold);
	}
	
	private void openAlertaNoConexion() {
		Typeface fontBold = Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/Quicksand_Bold.otf");

		// Not cancelable, so the dialog closes only through its button, which also finishes the
		// activity.
		final Dialog customDialog = new Dialog(this, 0);

		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.alert_pantalla_no_conexion);
		customDialog.setCancelable(false);

		TextView tv_mensaje = (TextView) customDialog.findViewById(R.id.tv_alert_pantalla_no_conexion_mensaje);
		TextView tv_texto = (TextView) customDialog.findViewById(R.id.tv_alert_pantalla_no_conexion_texto);
		Button bt_aceptar = (Button) customDialog.findViewById(R.id.bt_alert_pantalla_no_conexion_aceptar);

		tv_mensaje.setTypeface(fontBold);
		tv_texto.setTypeface(fontBold);
		bt_aceptar.setTypeface(fontBold);

		bt_aceptar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				customDialog.dismiss();
				finish();
			}
		});

		customDialog.show();
	}
	
	/**
	 * Shows the progress panel and turns off touches before the task starts; the task is kept in a
	 * field so cancelTask can stop it.
	 */
	private void getSlidesCuento() {
		showProgreso(true);
		setClicks(false);
		
		if(cuentoComprado) {
			mTaskCompleto = new RetrieverSlidesCompleto();
			mTaskCompleto.execute();
		} else {
			mTaskPreview = new RetrieverSlidesPreview();
			mTaskPreview.execute();
		}
	}
	
	/**
	 * Downloads the full story. Online, it fetches every slide, queues images for both the selling
	 * and the reading info, fetches audio for each queued recordable, then starts the queued image
	 * loaders. Offline, it rebuilds the slides from the cache. It returns once the loaders have
	 * started, not when they finish; progress from then on comes from threadObserver.
	 */
	class RetrieverSlidesCompleto extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			DataStoreMaster.hasInternet = Util.hasConnection(getApplicationContext());

			// The counters are reset and the observer registered before any loader starts, so
			// progress is counted from zero.
			cuento.initCuentoSlides();
			almacen.inicializarContadoresThreads();
			almacen.registerObserver(threadObserver);

			if(DataStoreMaster.hasInternet) {
				try {
					/* Slides */
					cuento.getCuentoSlidesCompleto();

					/* Images */
					cuento.retrieveImages(Constantes.INFO_CUENTO_SELLING);
					cuento.retrieveImages(Constantes.INFO_CUENTO_LECTURA);

					/* Audios */
					for (Recordable record : DataStoreMaster.arrayAudio) {
						// Each recordable already in the shared audio list fetches its audio on
						// this background thread.
						record.retrieveAudios();
					}

					// The shared list is emptied so a later download does not fetch these entries
					// again.
					DataStoreMaster.arrayAudio.clear();

					BlockingQueue<Runnable> blockingQueue = new ArrayBlockingQueue<Runnable>(50);

					CustomThreadPoolExecutor executor = new CustomThreadPoolExecutor(
							10,
							20,
							5000L, TimeUnit.MILLISECONDS,
							blockingQueue);

					executor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
						@Override
						public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
							System.out.println("Waiting for a second !!");
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							executor.execute(r);
						}
					});

					executor.prestartAllCoreThreads(); 

					for (ImageLoader imgLoader : DataStoreMaster.threadArrayImage) {
						// executeOnExecutor on AsyncTask's shared pool runs the loaders in
						// parallel rather than one after another, as plain execute would on modern
						// Android.
						imgLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}

					DataStoreMaster.threadArrayImage.clear();

					return true;
				} catch (Exception e) {
					e.printStackTrace();

					return false;
				}
			} else {
				try {
					Reader reader = new Reader(Cacheable.getCacheDir());
					// The cache key joins the container name, dogma id and language, e.g. dogma 4
					// and language 2 give SlideContainer-4-2.
					reader.read(SlideContainer.class.getSimpleName() + "-" + cuento.dogma.idDogma + "-" + DataStoreMaster.idIdioma);
					
					if(reader.getItemArray() != null) {
						cuento.slides = new SlideContainer(cuento.dogma.idDogma);
						cuento.slides.setDogmas(reader.getItemArray());
						
						return true;
					} else {
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					
					return false;
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Success chains the cross-selling fetch; failure shows the dialog that closes the
			// screen.
			if(result) {
				/* CrossSelling */
				new RetrieverCrossSelling().execute();
			} else {
				openAlertaNoConexion();
			}
		}			
	}

	/**
	 * Same flow as RetrieverSlidesCompleto, except that it fetches only the preview slides and
	 * queues images for the reading info alone.
	 */
	class RetrieverSlidesPreview extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			DataStoreMaster.hasInternet = Util.hasConnection(getApplicationContext());

			cuento.initCuentoSlides();
			almacen.inicializarContadoresThreads();
			almacen.registerObserver(threadObserver);

			if(DataStoreMaster.hasInternet) {
				try {
					/* Slides */
					cuento.getCuentoSlidesPreview();

					/* Images */
					cuento.retrieveImages(Constantes.INFO_CUENTO_LECTURA);

					/* Audios */
					for(Recordable record : DataStoreMaster.arrayAudio) {
						record.retrieveAudios();
					}

					DataStoreMaster.arrayAudio.clear();

					BlockingQueue<Runnable> blockingQueue = new ArrayBlockingQueue<Runnable>(50);

					CustomThreadPoolExecutor executor = new CustomThreadPoolExecutor(
							10,
							20,
							5000L, TimeUnit.MILLISECONDS,
							blockingQueue);

					executor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
						@Override
						public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
							System.out.println("Waiting for a second !!");
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							executor.execute(r);
						}
					});

					executor.prestartAllCoreThreads();

					for(ImageLoader imgLoader : DataStoreMaster.threadArrayImage) {
						imgLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}

					DataStoreMaster.threadArrayImage.clear();

					return true;
				} catch (Exception e) {
					e.printStackTrace();

					return false;
				}
			} else {
				try {
					Reader reader = new Reader(Cacheable.getCacheDir());
					// Uses the same cache key as the full download, so offline both read the same
					// slide file for a dogma and language.
					reader.read(SlideContainer.class.getSimpleName() + "-" + cuento.dogma.idDogma + "-" + DataStoreMaster.idIdioma);
					
					if(reader.getItemArray() != null) {
						cuento.slides = new SlideContainer(cuento.dogma.idDogma);
						cuento.slides.setDogmas(reader.getItemArray());
						
						return true;
					} else {
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					
					return false;
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result) {
				/* CrossSelling */
				new RetrieverCrossSelling().execute();
			} else {
				openAlertaNoConexion();
			}
		}
	}

	/**
	 * Fetches cross-selling data and always reports success, which ends the download chain.
	 */
	class RetrieverCrossSelling extends AsyncTask<Void, Void, Boolean> {	
		@Override
		protected Boolean doInBackground(Void... arg0) {
			cuento.getCrossSelling();

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result) {			
				// Hides the progress panel and turns touches back on before the story may open.
				showProgreso(false);
				setClicks(true);
				
				// Marks the story downloaded, so later taps open it without downloading again.
				cuento.esDescargado = true;
				
				if(tipoReproduccionSeleccionado) {
					showCuento();
				}
			} else {
				openAlertaNoConexion();
			}
		}
	}
	
	/**
	 * Fetches the reading images so the cover bitmap can be shown; only CacheableException is
	 * turned into a false result.
	 */
	class RetrieverImageTipoLectura extends AsyncTask<Void, Void, Boolean> {	
		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				cuento.retrieveImages(Constantes.INFO_CUENTO_LECTURA);
			} catch (CacheableException e) {
				e.printStackTrace();
				
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result) {			
				pb_progressImagen.setVisibility(View.GONE);
				
				iv_cuento.setVisibility(View.VISIBLE);
				// Shows the bitmap held in imageBitmapComprado, which retrieveImages is expected
				// to have filled.
				iv_cuento.setImageBitmap(cuento.imageBitmapComprado);
			} else if(!isFinishing()) {
				// A screen already left shows no dialog.
				openAlertaNoConexion();
			}
		}
	}
	
	private void updateNotification(NotificationHelper notification, int porcentajeDescargado) {
		if(notification != null) {
			if(porcentajeDescargado >= 100) {
				notification.progressUpdate(100);
			}
			
			notification.progressUpdate(porcentajeDescargado);
		}
	}
		
	private void showProgreso(boolean mostrar) {
		if(mostrar) {
			ll_progreso.setVisibility(View.VISIBLE);
		} else {
			ll_progreso.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Posts through a Handler on the main looper because views may only change on the UI thread; a
	 * value of 25 shows as "25%".
	 */
	private void changeProgress(final int progreso) {
		Handler refresh = new Handler(Looper.getMainLooper());
		refresh.post(new Runnable() {
			public void run() {
				pb_progressDescarga.setProgress(progreso);
				tv_progreso.setText(new StringBuilder().append(progreso).append("%").toString());
			}
		});
	}
	
	/**
	 * Passes the same index on and finishes this screen, so going back from the story skips it.
	 */
	private void showCuento() {
		Intent intentCuento = new Intent().setClass(this,PantallaCuento.class);
		intentCuento.putExtra(Constantes.ID_CUENTO, identificador);
		startActivity(intentCuento);
		
		finish();
	}
	
	private void showPreview() {
		Intent intentInicio = new Intent().setClass(this,PantallaPreview.class);
		// The preview screen is always opened with id 0, whatever story was shown here.
		intentInicio.putExtra(Constantes.ID_CUENTO, 0);
		startActivity(intentInicio);
		
		finish();
	}
}
