package ixnevel.android.blueplanettales.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import ixnevel.android.blueplanettales.util.Constantes;
import ixnevel.android.blueplanettales.connection.Connection;
import ixnevel.android.blueplanettales.datamodel.CrossSelling;
import ixnevel.android.blueplanettales.datamodel.Cuento;
import ixnevel.android.blueplanettales.datamodel.DataStoreMaster;
import ixnevel.android.blueplanettales.exception.CacheableException;
import ixnevel.android.blueplanettales.messi.R;
import ixnevel.android.blueplanettales.util.MyJSON;
import ixnevel.android.blueplanettales.util.Util;

/**
 * Pantalla que muestra más información de otros cuentos para comprar y obtener puntuación personal
 * 
 *
 */
public class PantallaCrossSelling extends Activity{

	ImageView iv_inicio,iv_reset,iv_cross1,iv_cross2,iv_cross3,iv_cross4;
	TextView tv_puntuacion;
	RatingBar rb_valoracion;
	
	Cuento cuento;
	int identificador;
	DataStoreMaster almacen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pantalla_selling);
		setComponents();
		setClicks();
		setFont();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getSelling must run first, because savePuntuacion reads the store and story it loads.
		// Both run on every resume, so the screen follows the latest stored score.
		getSelling();
		savePuntuacion();
	}
	
	/**Obtenemos el cuento del DataStoreMaster y configuramos los cross selling del cuento **/
	private void getSelling() {
		// The "idCuento" extra is required. It is used as a position in the library, while scores
		// are keyed by the dogma id of the story found there.
		identificador = this.getIntent().getExtras().getInt(Constantes.ID_CUENTO);
		almacen = DataStoreMaster.getInstance(getApplicationContext());
		cuento = almacen.biblioteca.getCuentoByIndex(identificador);
		// Shows the stored score out of ten, for example 7 becomes "7/10".
		tv_puntuacion.setText(""+almacen.getPuntosCuentoById(cuento.dogma.idDogma)+"/10");
		configurarCrossSelling();
	}

	/** Guardamos la puntuación también en las preferencias para posteriores llamadas **/
	private void savePuntuacion(){
		// Copies the stored score into preferences and onto the in-memory story, so all three
		// agree.
		int puntos = almacen.getPuntosCuentoById(cuento.dogma.idDogma);
		Util.putPuntuacionCuentoPreferences(getApplicationContext(), cuento.dogma.idDogma, puntos);
		cuento.puntuacionPersonal = puntos;
	}
	
	/** Obtenemos los componentes **/
	private void setComponents() {
		iv_reset = (ImageView) findViewById(R.id.iv_activity_pantalla_selling_reset);
		iv_inicio = (ImageView) findViewById(R.id.iv_activity_pantalla_selling_inicio);
		iv_cross1 = (ImageView) findViewById(R.id.iv_activity_pantalla_selling_1);
		iv_cross2 = (ImageView) findViewById(R.id.iv_activity_pantalla_selling_2);
		iv_cross3 = (ImageView) findViewById(R.id.iv_activity_pantalla_selling_3);
		iv_cross4 = (ImageView) findViewById(R.id.iv_activity_pantalla_selling_4);
		tv_puntuacion = (TextView) findViewById(R.id.tv_activity_pantalla_selling_puntuacion);
		rb_valoracion = (RatingBar) findViewById(R.id.rb_activity_pantalla_selling_valoracion);
		// Clickable starts true and serves as a one-shot flag in the rating listener.
		rb_valoracion.setClickable(true);
	}
	
	/** Obtenemos la fuente que vamos a utilizar **/
	private void setFont(){
		Typeface fontBold = Typeface.createFromAsset(getAssets(), "fonts/Quicksand_Bold.otf");
		TextView tv_puntuacionEtiqueta = (TextView) findViewById(R.id.tv_activity_pantalla_selling_puntuacion_etiqueta);
		TextView tv_valorar = (TextView) findViewById(R.id.tv_activity_pantalla_selling_valorar);
		TextView tv_texto = (TextView) findViewById(R.id.tv_activity_pantalla_selling_texto);
		tv_puntuacionEtiqueta.setTypeface(fontBold);
		tv_valorar.setTypeface(fontBold);
		tv_texto.setTypeface(fontBold);
		tv_puntuacion.setTypeface(fontBold);
	}
	
	/** Configuramos las imágenes de los crossSelling y descargamos las imágenes en el proceso **/
	private void configurarCrossSelling(){
		// There are at most four slots. A slot past countCrossSelling keeps its layout image and
		// gets no click listener.
		for(int i = 0;i < 4;i++){
			if(i < cuento.countCrossSelling()){
				CrossSelling crossSelling = cuento.crossSelling.get(i);
				try {
					// If the image cannot be retrieved, the failure is only logged and the slot
					// still shows whatever imageBitmap holds.
					crossSelling.retrieveImage();
				} catch (CacheableException e) {
					e.printStackTrace();
				}
				switch(i){
				case 0:
					if(crossSelling!=null){
						iv_cross1.setImageBitmap(crossSelling.imageBitmap);
						// The tag holds the slot index, which the click listener reads back as the
						// list position.
						iv_cross1.setTag(0);
						iv_cross1.setOnClickListener(crossSellingClickListener);
					}
					break;
				case 1:
					if(crossSelling!=null){
						iv_cross2.setImageBitmap(crossSelling.imageBitmap);
						iv_cross2.setTag(1);
						iv_cross2.setOnClickListener(crossSellingClickListener);
					}
					break;
				case 2:
					if(crossSelling!=null){
						iv_cross3.setImageBitmap(crossSelling.imageBitmap);
						iv_cross3.setTag(2);
						iv_cross3.setOnClickListener(crossSellingClickListener);
					}
					break;
				case 3:
					if(crossSelling!=null){
						iv_cross4.setImageBitmap(crossSelling.imageBitmap);
						iv_cross4.setTag(3);
						iv_cross4.setOnClickListener(crossSellingClickListener);
					}
					break;
				}
				
			}
		}
	}
	
	private View.OnClickListener crossSellingClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only the values 0 to 3 are ever set as tags, so any other value is ignored.
			int tag = (Integer) v.getTag();
			switch(tag){
			case 0:
				openCrossSelling(0);
				break;
			case 1:
				openCrossSelling(1);
				break;
			case 2:
				openCrossSelling(2);
				break;
			case 3:
				openCrossSelling(3);
				break;
			}
		}
	};
	
	/** Al hacer click en cada uno de los cross se abre su enlace de Android,
	 * o si no tiene enlace no hacemos nada **/
	private void openCrossSelling(int index){
		CrossSelling crossSelling = cuento.getCrossSelling(index);
		Intent intentStore = new Intent(Intent.ACTION_VIEW);
		// An empty Android link means the click does nothing.
		if(crossSelling.linkAndroid.length()>0){
			intentStore.setData(Uri.parse(crossSelling.linkAndroid));
			startActivity(intentStore);
		}
	}
	
	/** Creamos el evento click para cada uno de los controles de la pantalla **/
	private void setClicks() {
		iv_reset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The score is reset before leaving, so the next screen starts from zero.
				resetPuntuacionCuento();
				showTipoLectura();
				
			}
		});
		
		iv_inicio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTipoLectura();
			}
		});
		
		/** Si el cuento ya estaba valorado anteriormente solo muestra las estrellas que se dieron anteriormente 
		 * y no las muestra clickables **/
		if(Util.canValorarCuento(getApplicationContext())){
			rb_valoracion.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					// The first change disables the bar and makes it an indicator, so each screen
					// sends at most one rating.
					if(rb_valoracion.isClickable()){
						rb_valoracion.setClickable(false);
						rb_valoracion.setIsIndicator(true);
						new Retriever(rating).execute();
					}
				}
			});
		}else{
			// A story already rated shows the saved stars as read-only.
			rb_valoracion.setRating(Util.getPreferenciasValoracionCuento(getApplicationContext()));
			rb_valoracion.setClickable(false);
			rb_valoracion.setIsIndicator(true);
		}
	}
	
	/** Ejecuta la pantalla donde podemos volver a jugar el cuento **/
	private void showTipoLectura() {
		// Clears the downloaded flag on the shared story before reopening the reading-type screen
		// for the same id.
		cuento.esDescargado = false;
		Intent intentTipoLectura = new Intent(this,PantallaTipoLectura.class);
		intentTipoLectura.putExtra(Constantes.ID_CUENTO, identificador);
		startActivity(intentTipoLectura);
		// Finishing removes this screen, so Back does not return to it.
		finish();
	}
	
	/** Reinicia la puntuación del cuento en la base de datos y en las preferencias **/
	private void resetPuntuacionCuento(){
		// Clears the score in the store, in memory and in preferences, keeping all three in step.
		almacen.reiniciarPuntosCuento(cuento.dogma.idDogma);
		cuento.puntuacionPersonal = 0;
		Util.putPuntuacionCuentoPreferences(getApplicationContext(), cuento.dogma.idDogma, 0);
	}
	
	/** Clase que envía la puntuación al servidor **/
	class Retriever extends AsyncTask<Void, Void, Boolean>{
		
		int valoracion;
		
		public Retriever(float rating) {
			// Truncates the rating, so 3.5 stars is sent as 3.
			this.valoracion = (int) rating;
		}
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			// The service's answer reaches infoDownloaded (method 2). A call that fails or never gets
			// an answer leaves enviado false.
			final boolean[] enviado = {false};
			Connection conn = new Connection(){
				@Override
				protected void infoDownloaded(MyJSON jsonResult){
					enviado[0] = jsonResult.getStatus();
				}
			};
			conn.setDogmaMethod(2);
			// The path is built from the create-data call, the dogma id and the whole-number rating.
			conn.postData(Constantes.BASE_URL + Constantes.CARPETA_PUNTUACION + Constantes.URL_CREATEDATA + cuento.dogma.idDogma+"/"+valoracion, null);
			return enviado[0];
		}
		
		@Override
		protected void onPostExecute(Boolean result){
			if(result){
				// The rating is saved locally once the task reports success.
				Util.savePreferenciasValoracion(getApplicationContext(),valoracion);
			}else if(!isFinishing()){
				// A screen already left shows no dialog.
				openAlertaNoConexion();
			}
		}
	}
	
	/** Abre la pantalla de alerta que indica que no hay conexión **/
	private void openAlertaNoConexion(){
		final Typeface fontBold = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Quicksand_Bold.otf");
    	final Dialog customDialog;
		customDialog = new Dialog(this,0);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.alert_pantalla_no_conexion);
		// The dialog cannot be cancelled, so only the accept button closes it.
		customDialog.setCancelable(false);
		TextView tv_mensaje = (TextView) customDialog.findViewById(R.id.tv_alert_pantalla_no_conexion_mensaje);
		TextView tv_texto = (TextView) customDialog.findViewById(R.id.tv_alert_pantalla_no_conexion_texto);
		final Button bt_aceptar = (Button) customDialog.findViewById(R.id.bt_alert_pantalla_no_conexion_aceptar);
		tv_mensaje.setTypeface(fontBold);
		tv_texto.setTypeface(fontBold);
		bt_aceptar.setTypeface(fontBold);
		bt_aceptar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				customDialog.dismiss();
				
			}
		});
		customDialog.show();
	}
}
