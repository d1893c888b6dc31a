/*
 * Shows the end-of-preview screen for one story and offers to buy it through the in-app billing
 * helper or to leave. The story index comes from the launching intent, and on every resume it
 * fills the price text and image and sets the static ITEM_SKU that all billing callbacks compare
 * against. With a connection, onCreate starts asynchronous billing setup, which then queries the
 * inventory to set cuentoComprado. A purchase started from the buy button ends in
 * mPurchaseFinishedListener only because onActivityResult hands the result to the helper. That
 * listener either records the story as bought and opens the reading-type screen, or offers a
 * dialog when the item is already owned.
 */
package ixnevel.android.blueplanettales.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.apppurchase.util.IabHelper;
import com.example.apppurchase.util.IabResult;
import com.example.apppurchase.util.Inventory;
import com.example.apppurchase.util.Purchase;

import ixnevel.android.blueplanettales.datamodel.Cuento;
import ixnevel.android.blueplanettales.datamodel.DataStoreMaster;
import ixnevel.android.blueplanettales.messi.R;
import ixnevel.android.blueplanettales.util.Constantes;
import ixnevel.android.blueplanettales.util.Util;

public class PantallaFinPreview extends Activity {

	ImageView iv_cuento;
	ImageView iv_logo;
	ImageView iv_inicio;
	TextView tv_texto;
	Button bt_comprar;
	Button bt_inicio;
	Cuento cuento;
	DataStoreMaster almacen;
	/**
	 * Index of the story in the library, read from the intent extra ID_CUENTO and passed unchanged
	 * to whichever screen is opened next.
	 */
	int identificador;
	 // The helper object
    IabHelper mHelper;
    
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
	
    //Boolean cuento es comprado
    boolean cuentoComprado = false;
    // SKU for our product: the cuento
	static String ITEM_SKU = "";
	private static final String TAG =
            "<ixnevel...blueplanettales>.apppurchase";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pantalla_fin_preview);
		
		// The layout must be set first and setComponents must run before setClicks and setFont,
		// because both of those dereference the views it looks up.
		setComponents();
		setClicks();
		setFont();
		
		//Generar el mHelper con los parámetros de BPT
		if(Util.hasConnection(getApplicationContext()))
			generateIAB();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume rather than once in onCreate, so the text, image and ITEM_SKU are
		// always taken from the current intent before the user can press buy.
		completarCampos();
	}
	
	private void completarCampos(){
		
		// The intent must carry extras, or getExtras() returns null and this throws; if the key is
		// missing, getInt yields 0.
		identificador = this.getIntent().getExtras().getInt(Constantes.ID_CUENTO);
		almacen = DataStoreMaster.getInstance(getApplicationContext());
		cuento = almacen.biblioteca.getCuentoByIndex(identificador);
		
		// The price is appended after a space, so if cuento.precio were 1.99 the text ends in "
		// 1.99".
		tv_texto.setText(getString(R.string.tv_activity_pantalla_fin_preview_frase)+" "+cuento.precio);
		iv_cuento.setImageBitmap(cuento.imageBitmapComprado);
		
		// ITEM_SKU is static and shared by every instance, so the most recently resumed screen
		// decides which product the purchase and inventory listeners check.
		ITEM_SKU = cuento.purchaseAndroid;
	}
	
	private void setComponents(){
		iv_cuento = (ImageView)findViewById(R.id.iv_activity_pantalla_fin_preview_cuento);
		iv_logo = (ImageView)findViewById(R.id.iv_activity_pantalla_fin_preview_logo);
		iv_inicio = (ImageView)findViewById(R.id.iv_activity_pantalla_fin_preview_inicio);
		tv_texto = (TextView)findViewById(R.id.tv_activity_pantalla_fin_preview_frase);
		bt_comprar = (Button)findViewById(R.id.bt_activity_pantalla_fin_preview_comprar);
	}
	
	private void setFont() {
	    
		Typeface fontBold = Typeface.createFromAsset(getAssets(), "fonts/Quicksand_Bold.otf");
		
		tv_texto.setTypeface(fontBold);
		bt_comprar.setTypeface(fontBold);

	}
	
	private void setClicks(){
		
		bt_comprar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Util.hasConnection(getApplicationContext()))
					comprarCuento();
				else
					openAlertaNoConexion();
			}
		});
		
		// A touch listener is used instead of a click listener so the icon dims to half opacity
		// while pressed and returns to full on release. Returning true consumes the gesture, which
		// is what lets the ACTION_UP event arrive.
		iv_inicio.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP){
					iv_inicio.setAlpha(1.0f);
					// On release, goes to the reading-type screen if Util.esCuentoComprado reports
					// a purchase, otherwise back to the preview; both paths finish this activity.
					if(Util.esCuentoComprado(Splash.splashContext))
						showTipoLectura();
					else
						showPreview();
				}else if(event.getAction() == MotionEvent.ACTION_DOWN){
					iv_inicio.setAlpha(0.5f);
				}
				
				return true;
			}
		});
	}
	
	/* PROCESO COMPRA
	 * Generar IAB: 
	 *  - generateIAB()
	 * Usuario pulsa comprar: 
	 *  - comprarCuento()
	 * Cuento comprado: 
	 *  - mPurchaseFinishedListener
	 *  - openCuentoComprado()
	 * */
	

	//Generar el billing con los parámetros de BPT
	private void generateIAB(){
		
		// base64EncodedPublicKey is the app-specific public key from the Google Play developer console
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        
		// Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        
        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "In-app Billing setup failed: " + result);
                } else {
                    // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Log.d(TAG, "In-app Billing is set up OK");
                }
                // The inventory is queried whether setup succeeded or not; a failed setup is only
                // logged, and the query's own result decides cuentoComprado.
                mHelper.queryInventoryAsync(mReceivedInventoryListener);
            }
        });
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.i(TAG, "QueryInventoryFinishedListener(): inventory= "+ inventory +", result: "+ result);
            
        	if (result.isFailure()) {
                // handle error
            	Log.d(TAG, "Failed to query inventory: " + result);
            }
        	
        	Purchase cuentoPurchase = null;
        	// When the query fails, inventory may be null; cuentoPurchase then stays null and
        	// cuentoComprado ends up false.
        	if (inventory != null && inventory.hasPurchase(ITEM_SKU)) {
        		cuentoPurchase = inventory.getPurchase(ITEM_SKU);
        	}
        	
            // The story counts as owned only when a purchase exists for the current ITEM_SKU and
            // it also passes Util.verifyDeveloperPayload.
            if (cuentoPurchase != null && Util.verifyDeveloperPayload(cuentoPurchase)){
            	cuentoComprado = true;
            }
            	
            else 
            	cuentoComprado = false;
        }//on QueryInventoryFinished
	};//mReceivedInventoryListener 
	
	//Se llama cuando el usuario pulsa le botón COMPRAR
	private void comprarCuento(){
		
		// Taps while another helper operation is running are silently ignored. The purchase is
		// launched with an empty developer payload and RC_REQUEST, which onActivityResult later
		// routes back to the helper.
		if(!mHelper.mAsyncInProgress)
			mHelper.launchPurchaseFlow(this, ITEM_SKU,RC_REQUEST, mPurchaseFinishedListener, "");
	}
	
	// Callback when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.i(TAG, "OnIabPurchaseFinishedListener(): "+ result);
            
            // These flags pick the outcome. A successful, verified purchase of ITEM_SKU sets only
            // compraOk and opens the story. The already-owned response sets both flags, which
            // suppresses the direct open and shows a confirmation dialog. Any other failure, a
            // failed verification or a different SKU leaves both false, so only a log line or
            // toast results.
            boolean compraOk = false;
            boolean yaComprado = false;
            
        	if (result.isFailure()) {
            	Log.d(TAG, "Purchase error: " + result);
            	// 7: item already owned
            	if(result.getResponse() == 7){
            		compraOk = true;
            		yaComprado = true;
            		Toast.makeText(PantallaFinPreview.this, getString(R.string.iab_cuento_ya_comprado), Toast.LENGTH_SHORT).show();
            	}
            	
            }else{
		        if (!Util.verifyDeveloperPayload(purchase)) {
		        	Log.d(TAG,"Error purchasing. Authenticity verification failed.");
		        	Toast.makeText(PantallaFinPreview.this, getString(R.string.iab_error_autenticacion), Toast.LENGTH_LONG).show();
		        }
		
		        else if (purchase.getSku().equals(ITEM_SKU)) {
		        	Toast.makeText(PantallaFinPreview.this, getString(R.string.iab_cuento_comprado), Toast.LENGTH_SHORT).show();
		            compraOk = true;
		        }
            }

            // The !yaComprado check keeps the already-owned case from skipping the dialog.
            if(compraOk && !yaComprado)
            	openCuentoComprado();
            if(yaComprado)
            	openAlertaYaComprado();
        }
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult("+requestCode+","+resultCode+","+data);
        // handleActivityResult returns true for the billing request and triggers
        // mPurchaseFinishedListener; any other result falls through to the default handling.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd perform any handling of activity results not related to in-app billing...
    		super.onActivityResult(requestCode, resultCode, data);
        }
    }
	
    //Se abre si se ha comprado el cuento
    private void openCuentoComprado(){
    	// Marks the purchase on the in-memory story, clears esDescargado and persists the
    	// purchased flag keyed by cuento.dogma.idDogma. All of this happens before showTipoLectura
    	// finishes the activity.
    	cuento.comprar();
		cuentoComprado = true;
		cuento.esDescargado = false;
		Util.guardarDatosCuentoComprado(PantallaFinPreview.this, cuento.dogma.idDogma, true);
		showTipoLectura();
    }
    
    private void showTipoLectura(){
    	Intent tipoLectura = new Intent().setClass(PantallaFinPreview.this, PantallaTipoLectura.class);
		tipoLectura.putExtra(Constantes.ID_CUENTO, identificador);
		startActivity(tipoLectura);
		
		// Finishing removes this screen from the back stack, so pressing back from the next screen
		// does not return to the buy offer.
		this.finish();
    }
    
    private void showPreview(){
    	Intent preview = new Intent().setClass(PantallaFinPreview.this, PantallaPreview.class);
    	preview.putExtra(Constantes.ID_CUENTO, identificador);
		startActivity(preview);
		
		this.finish();
    }
	
    private void openAlertaYaComprado(){

		Typeface face = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Quicksand_Bold.otf");
	    
		// A theme id of 0 makes the dialog use the activity's default dialog theme; its window
		// title is removed before the content is set.
		final Dialog customDialog = new Dialog(this, 0);
		
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Reuses the download alert layout. Accept runs the same purchase-recording path as a
		// fresh purchase, and cancel just dismisses, leaving the user on this screen.
		customDialog.setContentView(R.layout.alert_pantalla_preview_descargar);
		
		TextView tv_mensaje = (TextView) customDialog.findViewById(R.id.tv_alert_pantalla_preview_descargar_mensaje);
		Button bt_aceptar = (Button) customDialog.findViewById(R.id.bt_alert_pantalla_preview_descargar_aceptar);
		Button bt_cancelar = (Button) customDialog.findViewById(R.id.bt_alert_pantalla_preview_descargar_cancelar);
		
		tv_mensaje.setTypeface(face);
		bt_aceptar.setTypeface(face);
		bt_cancelar.setTypeface(face);
		
		bt_aceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCuentoComprado();
				customDialog.dismiss();
			}
		});
		
		bt_cancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		
		customDialog.show();
	}
    
    private void openAlertaNoConexion(){

		Typeface face = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Quicksand_Bold.otf");
	    
		final Dialog customDialog = new Dialog(this, 0);
		
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.alert_pantalla_no_conexion);
		// The dialog is not cancelable, so the accept button is the only way to close it.
		// Accepting also finishes this activity, returning the user to the previous screen.
		customDialog.setCancelable(false);
		
		TextView tv_mensaje = (TextView) customDialog.findViewById(R.id.tv_alert_pantalla_no_conexion_mensaje);
		TextView tv_texto = (TextView) customDialog.findViewById(R.id.tv_alert_pantalla_no_conexion_texto);
		Button bt_aceptar = (Button) customDialog.findViewById(R.id.bt_alert_pantalla_no_conexion_aceptar);
		
		tv_mensaje.setTypeface(face);
		tv_texto.setTypeface(face);
		bt_aceptar.setTypeface(face);
		
		bt_aceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				PantallaFinPreview.this.finish();
			}
		});
		
		customDialog.show();
	}
	
}//class
