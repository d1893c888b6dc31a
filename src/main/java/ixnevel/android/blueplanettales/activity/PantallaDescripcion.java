/*
 * Shows a fixed description screen and styles its texts with the bundled Quicksand bold and light
 * fonts. Its close button swaps this screen for the preview screen. onCreate inflates the layout,
 * then looks up the views, wires the click and applies the fonts.
 */
package ixnevel.android.blueplanettales.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ixnevel.android.blueplanettales.messi.R;
import ixnevel.android.blueplanettales.util.Constantes;

public class PantallaDescripcion extends Activity{
	
	Button bt_cerrar;
	ImageView iv_logo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pantalla_descripcion);
		// This must run before setClicks and setFont, since both use bt_cerrar and a field still
		// null there would throw a NullPointerException.
		setComponents();
		setClicks();
		setFont();
	}

	
	/** Obtenemos los componentes **/
	private void setComponents() {
		bt_cerrar = (Button) findViewById(R.id.bt_activity_pantalla_descripcion_cerrar);
		iv_logo = (ImageView) findViewById(R.id.iv_activity_pantalla_descripcion_logo);
	}
	
	/** Obtenemos la fuente que estamos utilizando **/
	private void setFont(){
		Typeface fontBold = Typeface.createFromAsset(getAssets(), "fonts/Quicksand_Bold.otf");
		Typeface fontLight = Typeface.createFromAsset(getAssets(), "fonts/Quicksand_Light.otf");
		TextView tv_edad = (TextView) findViewById(R.id.tv_activity_pantalla_descripcion_edad);
		TextView tv_titulo_izquierda = (TextView) findViewById(R.id.tv_activity_pantalla_descripcion_titulo_izquierda);
		TextView tv_punto_1_izquierda = (TextView) findViewById(R.id.tv_activity_pantalla_descripcion_punto_1_izquierda);
		TextView tv_punto_2_izquierda = (TextView) findViewById(R.id.tv_activity_pantalla_descripcion_punto_2_izquierda);
		TextView tv_punto_3_izquierda = (TextView) findViewById(R.id.tv_activity_pantalla_descripcion_punto_3_izquierda);
		TextView tv_titulo_derecha = (TextView) findViewById(R.id.tv_activity_pantalla_descripcion_titulo_derecha);
		TextView tv_punto_1_derecha = (TextView) findViewById(R.id.tv_activity_pantalla_descripcion_punto_1_derecha);
		TextView tv_punto_2_derecha = (TextView) findViewById(R.id.tv_activity_pantalla_descripcion_punto_2_derecha);
		TextView tv_punto_3_derecha = (TextView) findViewById(R.id.tv_activity_pantalla_descripcion_punto_3_derecha);
		TextView tv_cuentos_interactivos = (TextView) findViewById(R.id.tv_activity_pantalla_descripcion_cuentos_interactivos);
		// Bold goes to the two column titles, the closing line and the button; light goes to the
		// age line and the six bullet points.
		tv_edad.setTypeface(fontLight);
		tv_titulo_izquierda.setTypeface(fontBold);
		tv_punto_1_izquierda.setTypeface(fontLight);
		tv_punto_2_izquierda.setTypeface(fontLight);
		tv_punto_3_izquierda.setTypeface(fontLight);
		tv_titulo_derecha.setTypeface(fontBold);
		tv_punto_1_derecha.setTypeface(fontLight);
		tv_punto_2_derecha.setTypeface(fontLight);
		tv_punto_3_derecha.setTypeface(fontLight);
		tv_cuentos_interactivos.setTypeface(fontBold);
		bt_cerrar.setTypeface(fontBold);
	}
	
	/** Creamos el evento click para cada uno de los controles de la pantalla **/
	private void setClicks() {
		bt_cerrar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPreview();
			}
		});
	}
	
	/** Ejecuta la pantalla de la preview **/
	private void showPreview(){
		Intent intentInicio = new Intent().setClass(this, PantallaPreview.class);
		// Always opens the preview for the story at index 0, because this screen reads no story id
		// from its own intent.
		intentInicio.putExtra(Constantes.ID_CUENTO, 0);
		startActivity(intentInicio);
		// Finishing removes this screen from the back stack, so going back from the preview does
		// not return here.
		finish();
	}
	
}
