/*
 * Shows a preview of one story, chosen by the integer extra under Constantes.ID_CUENTO, and lets
 * the user buy it through in-app billing before moving on to PantallaTipoLectura. onCreate binds
 * views, listeners and fonts and, only when a connection exists, starts the IabHelper setup, which
 * then queries the inventory. onResume reloads the story from DataStoreMaster, sets the shared
 * ITEM_SKU from it and fills the screen, while RetrieverImagePreview fetches the preview image off
 * the main thread. The buy button launches the purchase flow, whose result returns through
 * onActivityResult to mPurchaseFinishedListener. A verified purchase, or an already-owned one
 * confirmed in a dialog, marks the story bought, saves that, opens the reading-style screen and
 * closes this one.
 */
package ixnevel.android.blueplanettales.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.apppurchase.util.IabHelper;
import com.example.apppurchase.util.IabResult;
import com.example.apppurchase.util.Inventory;
import com.example.apppurchase.util.Purchase;

import ixnevel.android.blueplanettales.datamodel.Cuento;
import ixnevel.android.blueplanettales.datamodel.DataStoreMaster;
import ixnevel.android.blueplanettales.exception.CacheableException;
import ixnevel.android.blueplanettales.messi.R;
import ixnevel.android.blueplanettales.util.Constantes;
import ixnevel.android.blueplanettales.util.Util;

public class PantallaPreview extends Activity {

	private static final String TAG = "<ixnevel...blueplanettales>.apppurchase";

	//Identificador de producto IAB
	static String ITEM_SKU = "";
	
	//Variable utilizada para lanzar el activity de compra
	static final int RC_REQUEST = 10001;
	
	//Datos almacenados
	DataStoreMaster almacen;
	
	//Componentes
	Button bt_precio;
	Button bt_pantallas;
	TextView tv_titulo;
	TextView tv_textoDescriptivo;
	TextView tv_llamadaAccion;
	ImageView iv_imagenCuento;
	ImageView iv_imagenLogo;
	RatingBar rb_valoracion;
	ProgressBar pb_progress;
	
	//Variables auxiliares
	Cuento cuento;
	/**
	 * Written by the inventory listener and by openCuentoComprado, and passed to
	 * Util.guardarDatosCuentoComprado as the stored bought state.
	 */
	boolean cuentoComprado = false;
	/**
	 * Index of the story in the library, read from the intent on every resume and forwarded
	 * unchanged to PantallaTipoLectura.
	 */
	int identificadorCuento;
	
	//Instancia de IabHelper
	IabHelper mHelper;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d("PantallaPreview", "onCreate()");
		// The layout must be set before setComponents, because findViewById searches the content
		// view; without it every field stays null and setClicks and setFont would throw.
		setContentView(R.layout.activity_pantalla_preview);

		//Inicialización de todos los elementos del layout.
		setComponents();

		//Inicialización de todos los listeners.
		setClicks();

		//Seteo de todas las fuentes tipográficas.
		setFont();

		//Comprobar conexión.
		if(Util.hasConnection(getApplicationContext())) {
			// Without a connection at creation the helper is never created, and mHelper stays null
			// for the rest of this activity's life.
			generateIAB();	
		}
	}
	
	@Override
	protected void onResume() {
		// Loading the story here rather than in onCreate refreshes the data and image each time
		// the screen returns to the foreground, and sets ITEM_SKU before any click can start a
		// purchase.
		super.onResume();
		
		//Obtención del cuento contenido.
		getCuento();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Log.d(TAG, "Destroying helper.");
		// Releases the billing helper when the activity is destroyed; clearing the field means a
		// later call cannot dispose it twice.
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}
	
	/********************************************************************************************
	 * 															Inicializaciones
	 ********************************************************************************************/
	/**
	 * Inicializa todos los elementos que contiene la pantalla.
	 */
	private void setComponents() {
		
		//Botones
		bt_precio = (Button)findViewById(R.id.bt_activity_pantalla_preview_comprar);
		bt_pantallas = (Button)findViewById(R.id.bt_activity_pantalla_preview_pantallas);

		//Textviews
		tv_titulo = (TextView)findViewById(R.id.tv_activity_pantalla_preview_titulo);
		tv_textoDescriptivo = (TextView)findViewById(R.id.tv_activity_pantalla_preview_texto_descriptivo);
		tv_llamadaAccion = (TextView)findViewById(R.id.tv_activity_pantalla_preview_llamada_accion);
		
		//ImageView
		iv_imagenCuento = (ImageView)findViewById(R.id.iv_activity_pantalla_preview_cuento);
		iv_imagenLogo = (ImageView)findViewById(R.id.iv_activity_pantalla_preview_logo);
		
		//RatingBars
		rb_valoracion = (RatingBar)findViewById(R.id.rb_activity_pantalla_preview_valoracion);

		//ProgressBar
		pb_progress = (ProgressBar)findViewById(R.id.pb_activity_pantalla_preview);
	}
	
	/**
	 * Implementa todos y cada uno de los listener que necesite la pantalla.
	 */
	private void setClicks() {
		//OnClick listener del botón de comprar.
		bt_precio.setOnClickListener(new View.OnClickListener() { 
	        public void onClick(View v) {
	        	// Connectivity is checked again at click time; when offline the no-connection
	        	// dialog appears, and its only button also closes this screen.
	        	if(Util.hasConnection(getApplicationContext())) {
					comprarCuento();
	        	}
	        	else {
	        		openAlertaNoConexion();
	        	}
	        }
	    }); 
		
		//OnClick listener del botón para obtener más información sobre los estilos de lectura.
		bt_pantallas.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				showTipoLectura();
			}
		});		
	}
	
	/**
	 * Inicializa todas las fuentes de todos los componentes.
	 */	
	private void setFont() {
		// The font file is loaded from assets here and again in each dialog method, so all of them
		// must use the same path.
		Typeface fontBold = Typeface.createFromAsset(getAssets(), "fonts/Quicksand_Bold.otf");
		
		bt_precio.setTypeface(fontBold);
		bt_pantallas.setTypeface(fontBold);
		
		tv_titulo.setTypeface(fontBold);
		tv_textoDescriptivo.setTypeface(fontBold);
		tv_llamadaAccion.setTypeface(fontBold);
	}
	
	/**
	 * Obtiene el cuento seleccionado y completa todos los campos de la pantalla.
	 */
	private void getCuento() {
		Log.d("PantallaPreview", "getCuento()");
		
		//Obtenemos los datos de que cuento hay que mostrar.
		identificadorCuento = getIntent().getExtras().getInt(Constantes.ID_CUENTO);
		
		//Obtenemos todos los datos.
		almacen = DataStoreMaster.getInstance(getApplicationContext());
		cuento = almacen.biblioteca.getCuentoByIndex(identificadorCuento);
		// The intent extra is used as an index into the library; the story's purchaseAndroid
		// becomes ITEM_SKU, so the purchase and inventory callbacks compare against this story's
		// product.
		ITEM_SKU = cuento.purchaseAndroid;
		
		//Volcado de datos en la pantalla.
		completarCampos();
	}
	
	/**
	 * Completa todos los campos con los datos del cuento obtenido.
	 */
	private void completarCampos() {
		//Se obtiene la imagen del cuento.
		new RetrieverImagePreview().execute();
		
		//Se rellena el título del cuento.
		tv_titulo.setText(cuento.titulo);
		
		//Se rellena el textoDescriptivo.
		tv_textoDescriptivo.setText(cuento.sinopsis);
		
		//Se rellena la llamada a la acción del cuento.
		tv_llamadaAccion.setText(cuento.llamadaAccion);		
		
		//Se rellena el botón con el precio del cuento.
		bt_precio.setText(cuento.precio);
		
		//Se rellena la barra de puntuación del cuento.
		rb_valoracion.setRating(cuento.puntuacion);
	}
	/********************************************************************************************
	* 															MÉTODOS PRINCIPALES
	********************************************************************************************/
	/**
	 * Lanza el siguiente activity.
	 */
	private void showTipoLectura() {
		Intent intentTipoLectura = new Intent(this, PantallaTipoLectura.class);
		/** Se enviará un parámetro "idCuento" con el identificador del cuento a mostrar*/
		intentTipoLectura.putExtra(Constantes.ID_CUENTO, identificadorCuento);
		startActivity(intentTipoLectura);
		
		// Finishing removes the preview from the back stack, so pressing back on the next screen
		// does not return here.
		finish();
	}
		
	/**
	 * Completa todas las funciones necesarias para comprar con exito.
	 */
	private void openCuentoComprado() {
		//Marcar el cuento como comprado en el almacén.
		cuento.comprar();
		
		//Marcar el cuento como comprado en esta clase.
		cuentoComprado = true;

		//Marcar el cuento como no descargado.
		cuento.esDescargado = false;
		
		//Guardar cuento en el sharedPreferences de forma permanente.
		Util.guardarDatosCuentoComprado(this, DataStoreMaster.idCuento, cuentoComprado);		
		
		//LLamamos a la siguiente pantalla
		showTipoLectura();
	}
	
	/********************************************************************************************
	* 															MÉTODOS ALERTAS DE USUARIO
	********************************************************************************************/
	/**
	 * Lanza el AlertDialog de no disponer de conexión a Internet.
	 */
	private void openAlertaNoConexion() {
        Typeface fontBold = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Quicksand_Bold.otf");
        
        final Dialog customDialog;
        // Theme 0 gives the default dialog theme; the title bar is removed before the content view
        // is set, as requestWindowFeature requires.
        customDialog = new Dialog(this, 0);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
 		customDialog.setContentView(R.layout.alert_pantalla_no_conexion);
  		// Not cancelable, so the dialog closes only through the accept button, which also finishes
  		// the activity.
  		customDialog.setCancelable(false);

 		TextView tv_mensaje = (TextView)customDialog.findViewById(R.id.tv_alert_pantalla_no_conexion_mensaje);
 		TextView tv_texto = (TextView)customDialog.findViewById(R.id.tv_alert_pantalla_no_conexion_texto);
 		Button bt_aceptar = (Button)customDialog.findViewById(R.id.bt_alert_pantalla_no_conexion_aceptar);
 		
 		tv_mensaje.setTypeface(fontBold);
 		tv_texto.setTypeface(fontBold);
 		bt_aceptar.setTypeface(fontBold);

 		bt_aceptar.setOnClickListener(new View.OnClickListener() { 
 			public void onClick(View v) {
  				customDialog.dismiss();
  				finish();
  			}
  		});
 		customDialog.show();
    }
	
	/**
	 * Lanza el AlertDialog que avisa de que el cuento ya estaba comprado.
	 */
	 private void openAlertaYaComprado() {
		Typeface fontBold = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Quicksand_Bold.otf");
		
		final Dialog customDialog;
		customDialog = new Dialog(this, 0);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
 		// setCancelable is not called, so back dismisses this dialog without recording anything,
 		// the same as the cancel button.
 		customDialog.setContentView(R.layout.alert_pantalla_preview_descargar);

 		TextView tv_mensaje = (TextView)customDialog.findViewById(R.id.tv_alert_pantalla_preview_descargar_mensaje);
 		Button bt_aceptar = (Button)customDialog.findViewById(R.id.bt_alert_pantalla_preview_descargar_aceptar);
 		Button bt_cancelar = (Button)customDialog.findViewById(R.id.bt_alert_pantalla_preview_descargar_cancelar);
 		
 		tv_mensaje.setTypeface(fontBold);
 		bt_aceptar.setTypeface(fontBold);
 		bt_cancelar.setTypeface(fontBold);

 		bt_aceptar.setOnClickListener(new View.OnClickListener() { 
 			public void onClick(View v) {
 				// Accepting records the story as bought and starts the next screen, which finishes
 				// this activity, and then dismisses the dialog.
 				openCuentoComprado();
  				customDialog.dismiss();
  			}
  		});
 		bt_cancelar.setOnClickListener(new View.OnClickListener() { 
 			public void onClick(View v) {
  				customDialog.dismiss();
  			}
  		});
  		customDialog.show();
    }
	
	 /**
	  * Obtiene la imagen de preview del cuento.
	  */
	class RetrieverImagePreview extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(Void... unused) {
			// Runs on a worker thread; refreshes the shared DataStoreMaster.hasInternet flag
			// before the fetch, and onPostExecute expects the fetch to have filled
			// cuento.imageBitmapPreview.
			DataStoreMaster.hasInternet = Util.hasConnection(getApplicationContext());
			try {
					 // A CacheableException is turned into false, which onPostExecute reports with
					 // the no-connection dialog.
					 cuento.retrieveImages(Constantes.INFO_CUENTO_PREVIEW);
			}
			catch (CacheableException e) {
	            e.printStackTrace();
	            return(false);
			}
			return(true);
		}
		
		@Override
		protected void onPostExecute(Boolean resultado) {
			// Only on success is the spinner hidden and the image shown; on failure the spinner
			// stays visible behind the dialog.
			if(resultado) {
	        	pb_progress.setVisibility(View.GONE);
	        	iv_imagenCuento.setVisibility(View.VISIBLE);
	        	iv_imagenCuento.setImageBitmap(cuento.imageBitmapPreview);
			}
			// A screen already left shows no dialog.
			else if (!isFinishing()) {
				openAlertaNoConexion();
			}
		}
	}	
	
	/********************************************************************************************
	* 															METODOS IN-APP-BILLING
	********************************************************************************************/

	/** Listener llamado al terminar el flujo de compra. */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Sets two flags from the result. A success with a verified payload and a SKU equal to
		// ITEM_SKU gives compraOk true and yaComprado false, so the story opens directly. A
		// failure with response 7 sets both, giving a toast and the confirmation dialog. Any other
		// failure, a failed check or a different SKU leaves both false, so only logs or a toast
		// follow.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.i(TAG, "OnIabPurchaseFinishedListener(): " + result);
			
			//Variables que indicarán el resultado de la compra.
			boolean compraOk = false;
			boolean yaComprado = false;
			
			if (result.isFailure()) {
				Log.d(TAG, "Purchase error: " + result);
				
				// Response 7 is the only failure code handled; the code treats it as the story
				// being already bought. All other failures are just logged.
				if(result.getResponse() == 7){
					compraOk = true;
					
					//Mostrar mensaje de que ya tienes el cuento comprado.
					yaComprado = true;
					Toast.makeText(PantallaPreview.this, getString(R.string.iab_cuento_ya_comprado), Toast.LENGTH_SHORT).show();
				}
	        }
			else {
				// The payload is checked before the SKU, so an unverified purchase shows the
				// authentication error whatever its SKU.
				if (!Util.verifyDeveloperPayload(purchase)) {
		            Log.d(TAG, "Error purchasing. Authenticity verification failed.");
		            Toast.makeText(PantallaPreview.this, getString(R.string.iab_error_autenticacion), Toast.LENGTH_LONG).show();
		        }
				else if (purchase.getSku().equals(ITEM_SKU)){
					//Mostrar mensaje de que has comprado una cuento nuevo.
					Toast.makeText(PantallaPreview.this, getString(R.string.iab_cuento_comprado), Toast.LENGTH_SHORT).show();
					
					//Indicar que se ha comprado un cuento nuevo.
					compraOk = true;
				}
			}

			// yaComprado is excluded here so an already-owned story goes through the confirmation
			// dialog instead of opening at once.
			if(compraOk && !yaComprado) {
				openCuentoComprado();
			}
			
			if(yaComprado) {
				openAlertaYaComprado();
			}
		}
	};	
	
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// A failed query is only logged; a non-null inventory is still inspected. cuentoComprado
		// ends true only for a verified purchase of ITEM_SKU and is reset to false in every other
		// case.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Purchase myPurchase = null;
			Log.i(TAG, "QueryInventoryFinishedListener(): inventory= " + inventory + ", result: " + result);

	        if (result.isFailure()) {
	            Log.d(TAG, "Failed to query inventory: " + result);
	        } 	
	        
			if (inventory != null && inventory.hasPurchase(ITEM_SKU)){
				myPurchase = inventory.getPurchase(ITEM_SKU);	        	
	        }
			
	        cuentoComprado = (myPurchase != null && Util.verifyDeveloperPayload(myPurchase));			
		}
	};	
	
	/** Inicializa el IabHelper y consulta el inventario. **/
	private void generateIAB()	{
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";	
		// The helper is bound to this activity, which must dispose it in onDestroy.
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		
		// enable debug logging (for a production application, you should set this to false).
		mHelper.enableDebugLogging(true);
		
		// Start setup. This is asynchronous and the specified listener will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Log.d(TAG, "In-app Billing setup failed: " + result);
				}
				else {
					Log.d(TAG, "In-app Billing is set up OK");
				}
				// The inventory query is started whether setup succeeded or failed.
				mHelper.queryInventoryAsync(mReceivedInventoryListener);
			}
		});
	}
	
	private void comprarCuento(){			
		// A click is ignored while the helper reports an async operation in progress, such as the
		// inventory query started after setup. RC_REQUEST tags the flow so its result can be
		// matched in onActivityResult, and the payload passed is an empty string.
		if (mHelper.mAsyncInProgress) {
			return;
		}
		//Lanza la ventana de confirmación de compra.
		mHelper.launchPurchaseFlow(this, ITEM_SKU, RC_REQUEST, mPurchaseFinishedListener, "");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult("+requestCode+","+resultCode+","+data);
		// When handleActivityResult returns true the purchase result has been consumed by the
		// helper, which reports it to mPurchaseFinishedListener; any other result gets the default
		// Activity handling.
		if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
