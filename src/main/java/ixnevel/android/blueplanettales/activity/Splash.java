/*
 * Loads one story (cuento) and its slides, then cross-selling data and, when online, the store
 * price, showing download progress before moving on to the next screen. The work runs as a chain
 * of AsyncTasks: onResume starts RetrieverCuento, whose result goes to saveCuento; saveCuento
 * picks the full or the preview slide task, and either one leads to RetrieverCrossSelling. From
 * there, generateIAB runs the billing query, whose listener opens the next screen; without a
 * connection the next screen opens directly. If a load step fails, a blocking dialog appears whose
 * button closes the activity. Each step reads what the previous one stored in the cuento field and
 * in the static fields of DataStoreMaster.
 */
package ixnevel.android.blueplanettales.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.apppurchase.util.IabHelper;
import com.example.apppurchase.util.IabResult;
import com.example.apppurchase.util.Inventory;
import com.example.apppurchase.util.SkuDetails;

import ixnevel.android.blueplanettales.cache.Cacheable;
import ixnevel.android.blueplanettales.cache.ImageLoader;
import ixnevel.android.blueplanettales.cache.Reader;
import ixnevel.android.blueplanettales.cache.Recordable;
import ixnevel.android.blueplanettales.datamodel.Cuento;
import ixnevel.android.blueplanettales.datamodel.DataStoreMaster;
import ixnevel.android.blueplanettales.datamodel.container.CuentosContainer;
import ixnevel.android.blueplanettales.datamodel.container.SlideContainer;
import ixnevel.android.blueplanettales.messi.R;
import ixnevel.android.blueplanettales.util.Constantes;
import ixnevel.android.blueplanettales.util.CustomThreadPoolExecutor;
import ixnevel.android.blueplanettales.util.Util;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Splash extends Activity {

	private final static String TAG = "<ixnevel...blueplanettales>.apppurchase";
	static final int RC_REQUEST = 10001; // arbitrario

	IabHelper mHelper;

	/**
	 * Static references to the most recently created instance, set in onCreate and returned by
	 * getContext and getActivity.
	 */
	static Context splashContext;
	static Activity splashActivity;
	private DataStoreMaster almacen;

	/**
	 * Set only in RetrieverCuento's background work and read by every later task, so it stays null
	 * until that first task has run.
	 */
	private Cuento cuento;
	/**
	 * Stays -1 until onCreate fills it, either from detection or from saved preferences;
	 * RetrieverCuento then copies it into DataStoreMaster and saves it.
	 */
	private int idIdioma = -1;
	/**
	 * The three tasks are kept in fields so that onDestroy can cancel whichever ones were started.
	 */
	private RetrieverCuento mTask = null;
	private RetrieverSlidesCompleto mTaskCompleto = null;
	private RetrieverSlidesPreview mTaskPreview = null;

	private ProgressBar pb_progress;
	private TextView tv_progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("Splash", "onCreate()");
		setContentView(R.layout.activity_pantalla_splash);
		splashContext = this;
		splashActivity = this;

		almacen = DataStoreMaster.getInstance(getApplicationContext());

		// The language is detected on a first run; later runs reuse the stored preference, which
		// RetrieverCuento writes each time it runs.
		if (Util.esPrimeraVez(splashContext))
			idIdioma = Util.detectarIdioma(splashContext);
		else
			idIdioma = Util.getPreferenciasIdioma(splashContext);

		setComponents();
		setFont();

		Log.d("Splash", "onCreate(): idIdioma= " + idIdioma);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The story loads once: returning while it loads does not start it again. After a failed
		// load openAlertaNoConexion clears mTask, so returning to this screen loads it again.
		if (mTask == null) {
			mTask = new RetrieverCuento();
			mTask.execute();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling before unregistering stops pending onPostExecute callbacks from navigating
		// away or opening dialogs after the activity is gone.
		cancelTask();
		// The observer is registered only by the slide tasks, but it is unregistered here
		// unconditionally.
		almacen.unregisterObserver(threadObserver);
	}

	private void cancelTask() {
		if (mTask != null) {
			// cancel(true) interrupts the background thread, and a cancelled AsyncTask delivers
			// onCancelled instead of onPostExecute.
			mTask.cancel(true);
		}
		if (mTaskCompleto != null) {
			mTaskCompleto.cancel(true);
		}
		if (mTaskPreview != null) {
			mTaskPreview.cancel(true);
		}
	}

	private void setComponents() {
		pb_progress = (ProgressBar) findViewById(R.id.pb_activity_pantalla_splash_progreso);
		tv_progress = (TextView) findViewById(R.id.tv_activity_pantalla_splash_progreso);
	}

	private void setFont() {
		final Typeface fontBold = Typeface.createFromAsset(getAssets(), "fonts/Quicksand_Bold.otf");

		tv_progress.setTypeface(fontBold);

	}

	private void openAlertaNoConexion() {
		mTask = null;
		final Typeface fontBold = Typeface.createFromAsset(getApplicationContext().getAssets(),
				"fonts/Quicksand_Bold.otf");
		// Because the dialog cannot be cancelled, the back key does not dismiss it, so the button
		// is the only way out and it closes the whole activity.
		final Dialog customDialog = new Dialog(splashContext, 0);

		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.alert_pantalla_no_conexion);
		customDialog.setCancelable(false);

		TextView tv_mensaje = (TextView) customDialog.findViewById(R.id.tv_alert_pantalla_no_conexion_mensaje);
		TextView tv_texto = (TextView) customDialog.findViewById(R.id.tv_alert_pantalla_no_conexion_texto);
		Button bt_aceptar = (Button) customDialog.findViewById(R.id.bt_alert_pantalla_no_conexion_aceptar);

		tv_mensaje.setTypeface(fontBold);
		tv_texto.setTypeface(fontBold);
		bt_aceptar.setTypeface(fontBold);

		bt_aceptar.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				customDialog.dismiss();
				finish();
			}
		});
		customDialog.show();
	}

	private void openNextScreen() {
		// First run takes priority over purchase state: it clears the first-run flag and shows the
		// description screen, even for a purchased story.
		if (Util.esPrimeraVez(splashContext)) {
			savePreferences(splashContext);
			showDescripcion();

		} else if (Util.esCuentoComprado(splashContext)) {
			showTipoLectura();

		} else {
			showPreview();
		}
	}

	private void saveCuento(int idCuento) {

		// Full slides load only when the purchase flag is set and the purchased story id read in
		// RetrieverCuento equals the id RetrieverCuento placed in DataStoreMaster. For example, a
		// stored id that differs from the current id takes the preview path.
		if (Util.esCuentoComprado(splashContext) && idCuento == DataStoreMaster.idCuento) {
			cuento.esComprado = true;
			mTaskCompleto = new RetrieverSlidesCompleto();
			mTaskCompleto.execute();
		} else {
			cuento.esComprado = false;
			mTaskPreview = new RetrieverSlidesPreview();
			mTaskPreview.execute();

		}

		// The decision is written back for the current story id, so a preview load records the
		// story as not purchased.
		Util.guardarDatosCuentoComprado(this, DataStoreMaster.idCuento, cuento.esComprado);
	}

	private void savePreferences(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(Constantes.PREFERENCIAS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(Constantes.FIRST_TIME, false);
		// commit writes synchronously, so the flag is on disk before the next activity starts.
		editor.commit();
	}

	private void showDescripcion() {

		Intent intentDescripcion = new Intent().setClass(this, PantallaDescripcion.class);
		startActivity(intentDescripcion);
		// Finishing removes the splash from the back stack, so pressing back on the next screen
		// does not return to the loader.
		finish();
	}

	private void showPreview() {

		Intent intentPreview = new Intent().setClass(this, PantallaPreview.class);
		intentPreview.putExtra(Constantes.ID_CUENTO, 0);
		startActivity(intentPreview);
		finish();
	}

	private void showTipoLectura() {

		Intent intentTipoLectura = new Intent().setClass(this, PantallaTipoLectura.class);
		intentTipoLectura.putExtra(Constantes.ID_CUENTO, 0);
		startActivity(intentTipoLectura);
		finish();
	}

	private void generateIAB() {
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		mHelper = new IabHelper(this, base64EncodedPublicKey);
		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {

				if (!result.isSuccess()) {
					Log.d(TAG, "In-app Billing setup failed: " + result);

				} else {
					Log.d(TAG, "In-app Billing is set up OK");
				}

				// the inventory is queried whether or not setup succeeded
				Log.d(TAG, "RECOGIENDO INVENTARIO");
				// Every SKU in arrayPurchase is queried with details, but the listener below reads
				// only the first one.
				mHelper.queryInventoryAsync(true, almacen.biblioteca.arrayPurchase, mReceivedInventoryListener);
			}
		});
	}

	// Listener that's called when we finish querying the items and subscriptions
	// we own
	IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			Log.i(TAG, "QueryInventoryFinishedListener(): inventory= " + inventory + ", result: " + result);

			if (result.isSuccess()) {

				// Requires arrayPurchase to hold at least one SKU. Only that SKU's price is copied
				// into its matching Cuento; when details are missing, the existing price stays.
				String SKU = almacen.biblioteca.arrayPurchase.get(0);
				SkuDetails details = inventory.getSkuDetails(SKU);
				if (details != null) {
					String price = details.getPrice();
					Cuento cuentoPurchase = almacen.biblioteca.getCuentoByIdPurchase(SKU);
					cuentoPurchase.precio = price;
					Log.d(TAG, "Purchase: " + SKU + " - precio: " + price);
				}

			} else {
				Log.d(TAG, "Failed to query inventory: " + result);
			}

			// Navigation happens whether or not the query succeeded, so a billing failure never
			// keeps the user on the splash screen.
			openNextScreen();
		}
	};

	public static Context getContext() {
		return splashContext;
	}

	public static Activity getActivity() {
		return splashActivity;
	}

	class RetrieverCuento extends AsyncTask<Void, Void, Boolean> {

		int idCuento;

		@Override
		protected Boolean doInBackground(Void... params) {

			Boolean result = true;

			// Connectivity is checked on the background thread and stored in a static flag that
			// DataStoreMaster and the later tasks read.
			DataStoreMaster.hasInternet = Util.hasConnection(getApplicationContext());

			Log.d("Splash", "RetrieverCuento:doInBackground()");

			// The purchased id is read from preferences before the static id is overwritten on the
			// next line; saveCuento compares the two.
			idCuento = Util.getIdCuentoComprado(splashContext);
			DataStoreMaster.idCuento = 7;
			DataStoreMaster.idIdioma = idIdioma;
			Util.savePreferenciasIdioma(splashContext, idIdioma);

			// initCuento runs before both the online and the cache branch.
			almacen.initCuento();

			// Online, the story is fetched; offline, it is read from the cache file named after
			// the container class. A missing cached array or any exception returns false, which
			// leads to the no-connection dialog.
			if (DataStoreMaster.hasInternet) {
				try {

					almacen.getCuentoById();
					cuento = almacen.biblioteca.getFirstCuento();

				} catch (Exception e) {
					result = false;
				}
			} else {
				try {
					Reader reader = new Reader(Cacheable.getCacheDir());
					reader.read(CuentosContainer.class.getSimpleName());

					if (reader.getItemArray() != null) {
						almacen.biblioteca.setDogmas(reader.getItemArray());
						cuento = almacen.biblioteca.getFirstCuento();
						result = true;
					} else {
						result = false;
					}
				} catch (Exception e) {
					result = false;
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result)
				saveCuento(idCuento);
			else {

				openAlertaNoConexion();
			}
		}
	}

	class RetrieverSlidesCompleto extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {

			Boolean result = true;

			DataStoreMaster.hasInternet = Util.hasConnection(getApplicationContext());

			// Slides are reset and the thread counters zeroed before the observer is registered,
			// so progress starts from fresh counts.
			cuento.initCuentoSlides();

			almacen.inicializarContadoresThreads();
			almacen.registerObserver(threadObserver);

			if (DataStoreMaster.hasInternet) {
				try {

					// The full path fetches both selling and reading images, while the preview
					// path fetches only reading images.
					cuento.getCuentoSlidesCompleto();
					cuento.retrieveImages(Constantes.INFO_CUENTO_SELLING);
					cuento.retrieveImages(Constantes.INFO_CUENTO_LECTURA);
					// Every audio loader collected in DataStoreMaster.arrayAudio is started, and
					// the list is then cleared so later loads do not start the same entries again.
					for (Recordable record : DataStoreMaster.arrayAudio) {
						record.retrieveAudios();
					}
					DataStoreMaster.arrayAudio.clear();

					// TEST THREADPOOL

					BlockingQueue<Runnable> blockingQueue = new ArrayBlockingQueue<Runnable>(50);
					CustomThreadPoolExecutor exe = new CustomThreadPoolExecutor(10, 20, 5000L, TimeUnit.MILLISECONDS,
							blockingQueue);

					exe.setRejectedExecutionHandler(new RejectedExecutionHandler() {

						@Override
						public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
							System.out.println("Waiting for a second !!");
							try {
								Thread.sleep(1000L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							executor.execute(r);
						}
					});

					exe.prestartAllCoreThreads(); // TEST PARA FORZAR CREACION DE THREADS

					// Image loaders run on the shared AsyncTask pool and return at once, so this
					// task can finish and cross-selling can start while images are still
					// downloading; the observer tracks their completion.
					for (ImageLoader imgLoader : DataStoreMaster.threadArrayImage) {
						imgLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					// Clearing the static list stops a later slide task from running the same
					// loaders a second time.
					DataStoreMaster.threadArrayImage.clear();

				} catch (Exception e) {
					e.printStackTrace();
					result = false;
				}

			} else {
				try {
					Reader reader = new Reader(Cacheable.getCacheDir());
					// The cache key joins the class name, story id and language; for example,
					// idDogma 5 with idioma 2 reads "SlideContainer-5-2".
					reader.read(SlideContainer.class.getSimpleName() + "-" + cuento.dogma.idDogma + "-"
							+ DataStoreMaster.idIdioma);

					if (reader.getItemArray() != null) {
						// The cached array is wrapped in a new SlideContainer for this story,
						// replacing whatever initCuentoSlides left in slides.
						cuento.slides = new SlideContainer(cuento.dogma.idDogma);
						cuento.slides.setDogmas(reader.getItemArray());
						result = true;
					} else {
						result = false;
					}

				} catch (Exception e) {
					e.printStackTrace();
					result = false;
				}

			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Both slide tasks continue into the same cross-selling step.
			if (result)
				new RetrieverCrossSelling().execute();

			else
				openAlertaNoConexion();
		}
	}

	/**
	 * Same flow as RetrieverSlidesCompleto, except that it fetches preview slides and only the
	 * reading images.
	 */
	class RetrieverSlidesPreview extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {

			Boolean result = true;

			DataStoreMaster.hasInternet = Util.hasConnection(getApplicationContext());

			cuento.initCuentoSlides();

			almacen.inicializarContadoresThreads();
			almacen.registerObserver(threadObserver);

			if (DataStoreMaster.hasInternet) {
				try {

					cuento.getCuentoSlidesPreview();
					cuento.retrieveImages(Constantes.INFO_CUENTO_LECTURA);
					for (Recordable record : DataStoreMaster.arrayAudio) {
						record.retrieveAudios();
					}
					DataStoreMaster.arrayAudio.clear();

					// TEST THREADPOOL

					BlockingQueue<Runnable> blockingQueue = new ArrayBlockingQueue<Runnable>(50);
					CustomThreadPoolExecutor exe = new CustomThreadPoolExecutor(10, 20, 5000L, TimeUnit.MILLISECONDS,
							blockingQueue);

					exe.setRejectedExecutionHandler(new RejectedExecutionHandler() {

						@Override
						public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
							System.out.println("Waiting for a second !!");
							try {
								Thread.sleep(1000L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							executor.execute(r);
						}
					});

					exe.prestartAllCoreThreads(); // TEST PARA FORZAR CREACION DE THREADS

					for (ImageLoader imgLoader : DataStoreMaster.threadArrayImage) {
						imgLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					DataStoreMaster.threadArrayImage.clear();

				} catch (Exception e) {
					e.printStackTrace();
					result = false;
				}

			} else {
				try {
					Reader reader = new Reader(Cacheable.getCacheDir());
					reader.read(SlideContainer.class.getSimpleName() + "-" + cuento.dogma.idDogma + "-"
							+ DataStoreMaster.idIdioma);

					if (reader.getItemArray() != null) {
						cuento.slides = new SlideContainer(cuento.dogma.idDogma);
						cuento.slides.setDogmas(reader.getItemArray());
						result = true;
					} else {
						result = false;
					}

				} catch (Exception e) {
					e.printStackTrace();
					result = false;
				}

			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result)
				new RetrieverCrossSelling().execute();

			else
				openAlertaNoConexion();
		}
	}

	class RetrieverCrossSelling extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// Returns true regardless of what getCrossSelling did, so onPostExecute goes on to the
			// connectivity check.
			cuento.getCrossSelling();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Connectivity is checked again on the main thread. Online, the story is marked
				// downloaded and billing setup starts, and its inventory listener later calls
				// openNextScreen; offline, billing is skipped.
				if (Util.hasConnection(splashContext)) {
					cuento.esDescargado = true;
					generateIAB();
				} else {
					openNextScreen();
				}
			} else
				openAlertaNoConexion();
		}
	}

	// //////////////////// LISTENER PROGRESO DOWNLOAD //////////////////////
	private void changeProgress(final int progreso) {
		// The observer can be notified from loader threads, and views may only be touched on the
		// main thread, so the update is posted to the main looper.
		Handler refresh = new Handler(Looper.getMainLooper());
		refresh.post(new Runnable() {
			public void run() {
				pb_progress.setProgress(progreso);
				tv_progress.setText(progreso + "%");
			}
		});
	}

	/**
	 * Receives notifications from DataStoreMaster while downloads run and turns its thread
	 * counters into a percentage for the progress bar and label.
	 */
	private final Observer threadObserver = new Observer() {

		@Override
		public void update(Observable observable, Object data) {

			Log.i("TipoLectura", "update(): observable= " + observable + ", data= " + data);

			try {
				float max = DataStoreMaster.threadCreados.get();
				float prog = DataStoreMaster.threadFinalizados.get();
				// Progress is finished divided by created, times 100; for example, 3 of 12 loaders
				// gives 25. With no loaders created, 0f/0f is NaN, which casts to 0.
				float actual_progress = (prog / max) * 100;
				changeProgress((int) actual_progress);
				Log.d(TAG + " download progress...", Float.toString(actual_progress));

				// Once every created loader has finished, including the 0-of-0 case, the observer
				// unregisters itself and stops further updates.
				if (prog == max) {
					almacen.unregisterObserver(threadObserver);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

}
