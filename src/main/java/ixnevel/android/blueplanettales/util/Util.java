/*
 * Static helpers shared across the app. They cover private SharedPreferences stores for first run,
 * language, playback mode, purchase, scores and rating, plus connectivity checks and reading an
 * HTTP response as text. They also handle the cache folder on external storage, including deleting
 * older versions of an entry, and parse file names and ids out of URLs. The rest measure the
 * screen, scale it against the image canvas, size views and halve bitmaps. Each preference getter
 * supplies its own default for a key never written, and each save commits synchronously.
 */
package ixnevel.android.blueplanettales.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.apppurchase.util.Purchase;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Utilidades comunes: preferencias, conexión, pantalla, imágenes y URLs.
 */
public class Util {

	/** Payload que la aplicación envía en launchPurchaseFlow. */
	private static final String DEVELOPER_PAYLOAD = "";

	/* PREFERENCIAS */
	private static SharedPreferences getPreferencias(Context context, String nombre) {
		// Every store is private to the app and found by name, so getters and savers below meet
		// only through matching store names and keys.
		return context.getSharedPreferences(nombre, Context.MODE_PRIVATE);
	}

	public static boolean esPrimeraVez(Context context) {
		// Defaults to true, so a device with no saved flag counts as a first run; nothing in this
		// class writes the flag.
		return getPreferencias(context, Constantes.PREFERENCIAS).getBoolean(Constantes.FIRST_TIME, true);
	}

	public static int getPreferenciasIdioma(Context context) {
		// With no saved choice this falls back to Constantes.IDIOMA_ESP, not to the device
		// language that detectarIdioma would give.
		return getPreferencias(context, Constantes.IDIOMA_PREFS).getInt(Constantes.IDIOMA_PREFS_EDITOR, Constantes.IDIOMA_ESP);
	}

	public static void savePreferenciasIdioma(Context context, int idIdioma) {
		getPreferencias(context, Constantes.IDIOMA_PREFS).edit().putInt(Constantes.IDIOMA_PREFS_EDITOR, idIdioma).commit();
	}

	public static void savePreferenciasReproduccion(Context context, int tipoReproduccion) {
		getPreferencias(context, Constantes.TIPO_REPRODUCCION_PREFS).edit()
				.putInt(Constantes.TIPO_REPRODUCCION_PREFS_EDITOR, tipoReproduccion).commit();
	}

	public static boolean esCuentoComprado(Context context) {
		return getPreferencias(context, Constantes.CUENTO_COMPRADO_PREFS).getBoolean(Constantes.ES_CUENTO_COMPRADO_PREFS_EDITOR, false);
	}

	/**
	 * -1 means no story id was ever saved; the bought flag is read separately and defaults to
	 * false.
	 */
	public static int getIdCuentoComprado(Context context) {
		return getPreferencias(context, Constantes.CUENTO_COMPRADO_PREFS).getInt(Constantes.ID_CUENTO_COMPRADO_PREFS_EDITOR, -1);
	}

	public static void guardarDatosCuentoComprado(Context context, int idCuento, boolean esComprado) {
		// Id and bought flag go in one edit and one commit, so a reader never sees one updated
		// without the other.
		getPreferencias(context, Constantes.CUENTO_COMPRADO_PREFS).edit()
				.putInt(Constantes.ID_CUENTO_COMPRADO_PREFS_EDITOR, idCuento)
				.putBoolean(Constantes.ES_CUENTO_COMPRADO_PREFS_EDITOR, esComprado).commit();
	}

	public static int getPuntuacionCuento(Context context, int idCuento) {
		// Each story's score has its own key, the store name followed by the id, so id 7 uses
		// PUNTUACION_PREFS + "7"; a score never saved reads as 0.
		return getPreferencias(context, Constantes.PUNTUACION_PREFS).getInt(Constantes.PUNTUACION_PREFS + idCuento, 0);
	}

	public static void putPuntuacionCuentoPreferences(Context context, int idCuento, int puntos) {
		getPreferencias(context, Constantes.PUNTUACION_PREFS).edit().putInt(Constantes.PUNTUACION_PREFS + idCuento, puntos).commit();
	}

	public static boolean getPreferencesReiniciarPuntuacion(Context context) {
		return getPreferencias(context, Constantes.PUNTUACION_PREFS).getBoolean(Constantes.REINICIAR_PUNTUACION, false);
	}

	public static void savePreferencesReiniciarPuntuacion(Context context, boolean reiniciar) {
		getPreferencias(context, Constantes.PUNTUACION_PREFS).edit().putBoolean(Constantes.REINICIAR_PUNTUACION, reiniciar).commit();
	}

	public static boolean canValorarCuento(Context context) {
		// Rating stays allowed until savePreferenciasValoracion clears this flag; the key is
		// fixed, so the store holds one rating and one flag, not one per story.
		return getPreferencias(context, Constantes.VALORACION_PREFS).getBoolean(Constantes.VALORACION_PREFS_EDITOR_CAN_RATE, true);
	}

	public static int getPreferenciasValoracionCuento(Context context) {
		return getPreferencias(context, Constantes.VALORACION_PREFS).getInt(Constantes.VALORACION_PREFS_EDITOR_RATE_VAL, 0);
	}

	/** Guarda la valoración enviada; el cuento ya no se puede volver a valorar. */
	public static void savePreferenciasValoracion(Context context, int valoracion) {
		getPreferencias(context, Constantes.VALORACION_PREFS).edit()
				.putInt(Constantes.VALORACION_PREFS_EDITOR_RATE_VAL, valoracion)
				.putBoolean(Constantes.VALORACION_PREFS_EDITOR_CAN_RATE, false).commit();
	}

	/** Idioma del dispositivo: inglés, español latinoamericano o, por defecto, español. */
	public static int detectarIdioma(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// Any English locale maps to English, whatever its country.
		if (locale.getLanguage().equals("en"))
			return Constantes.IDIOMA_ING;
		// Spanish with any country but Spain, for example es-MX, maps to Latin American Spanish;
		// es-ES, a bare es and every other language fall through to Spanish.
		if (locale.getLanguage().equals("es") && !locale.getCountry().equals("") && !locale.getCountry().equals("ES"))
			return Constantes.IDIOMA_ESP_LAT;
		return Constantes.IDIOMA_ESP;
	}

	/* COMPRAS */
	public static boolean verifyDeveloperPayload(Purchase purchase) {
		// Calling equals on the constant means a null payload from the purchase gives false
		// instead of throwing.
		return DEVELOPER_PAYLOAD.equals(purchase.getDeveloperPayload());
	}

	/* CONEXIÓN */
	public static boolean hasConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as no
		// connection.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static StringBuilder convertInputStreamToString(InputStream is) throws IOException {
		// The stream is decoded as UTF-8, and readLine drops each line ending. Every line then
		// gets '\n', so "\r\n" endings become '\n' and text without a final newline gains one.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null)
			sb.append(line).append('\n');
		// Closing the reader also closes the stream the caller passed in.
		reader.close();
		return sb;
	}

	public static String getResponseText(String url) throws IOException {
		HttpURLConnection urlc = (HttpURLConnection) new URL(url).openConnection();
		try {
			// getInputStream throws an IOException for an error status, so callers get the
			// exception and never the error body; the finally block disconnects in both cases.
			return convertInputStreamToString(urlc.getInputStream()).toString();
		} finally {
			urlc.disconnect();
		}
	}

	/* CACHE */
	public static String getExternalStorageDirectory() {
		// The cache folder sits at the root of external storage and its path is rebuilt on every
		// call.
		return new File(Environment.getExternalStorageDirectory(), "BluePlanetTales").getAbsolutePath();
	}

	/** Borra las versiones anteriores ("nombre-versión") del elemento que se va a descargar. */
	public static void checkOldElement(String key, String cacheDir) {
		// The prefix keeps everything up to and including the last '-'. For example, key
		// "cuento-7-1-1" gives "cuento-7-1-", so "cuento-7-1-0" is deleted and the key's own file
		// is kept. A key with no '-' gives an empty prefix, which every other file in the folder
		// matches.
		String prefijo = key.substring(0, key.lastIndexOf('-') + 1);
		File[] archivos = new File(cacheDir).listFiles();
		// listFiles returns null when the folder is absent or can't be listed, and then there is
		// nothing to delete.
		if (archivos == null)
			return;
		for (File archivo : archivos) {
			if (archivo.getName().startsWith(prefijo) && !archivo.getName().equals(key))
				archivo.delete();
		}
	}

	/* URLS */
	public static String deleteFileExtension(String nombre) {
		int punto = nombre.lastIndexOf('.');
		// A dot counts as an extension only after the last '/'. So "a/b.mp3" gives "a/b", while
		// "dir.v2/file" and names with no dot come back unchanged.
		return punto > nombre.lastIndexOf('/') ? nombre.substring(0, punto) : nombre;
	}

	public static String obtenerNombreArchivoUrl(String url) {
		// Everything after the last '/', or the whole string when it has none.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/** Obtiene el id que sigue al prefijo: ".../cuento_29/gl/url.gif" con "cuento_" da "29". */
	public static String obtenerIdUrl(String url, String prefijo) {
		// Only the first occurrence of the prefix counts, and the id runs to the next '/' or the
		// end. A prefix that never appears gives an empty result, and "x/cuento_29" gives "29".
		int inicio = url.indexOf(prefijo);
		if (inicio < 0)
			return "";
		inicio += prefijo.length();
		int fin = url.indexOf('/', inicio);
		return fin < 0 ? url.substring(inicio) : url.substring(inicio, fin);
	}

	/* PANTALLA */
	public static int getWidthTablet() {
		// Uses the system display metrics, which need no Activity; getScreenSize asks the
		// activity's window manager instead.
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getHeightTablet() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public static boolean esPantallaGrande() {
		return getWidthTablet() >= Constantes.WIDTH_ORIGINAL;
	}

	public static Dimensions getScreenSize(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return new Dimensions(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * Factor de escala de la pantalla respecto al lienzo de las imágenes: 1024 x 768 en pantallas
	 * normales (las coordenadas se dividen entre dos) y 2048 x 1536 en pantallas grandes.
	 */
	public static Dimensions getScreenPercentage(Activity activity) {
		Dimensions pantalla = getScreenSize(activity);
		// Doubling on screens below Constantes.WIDTH_ORIGINAL makes the factors relative to half
		// the canvas; escala is a double, so the divisions keep their fractions.
		double escala = esPantallaGrande() ? 1 : 2;
		return new Dimensions(pantalla.width * escala / Constantes.WEB_CANVAS_WIDTH,
				pantalla.height * escala / Constantes.WEB_CANVAS_HEIGHT);
	}

	public static Dimensions getDimensionsImage(ImageView imagen) {
		Drawable drawable = imagen.getDrawable();
		// A view with no drawable reports 0 x 0 instead of failing.
		if (drawable == null)
			return new Dimensions(0, 0);
		return new Dimensions(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	}

	/** Da a la vista el tamaño indicado con los parámetros del tipo de su contenedor y el margen dado. */
	public static void resizeImageView(View view, double width, double height, int tipoVista, int margen) {
		// Layout params are read by the parent, so tipoVista must name the parent's layout class;
		// every value other than LINEAR_LAYOUT gets RelativeLayout params, and the sizes are
		// truncated, 99.7 becoming 99.
		if (tipoVista == Constantes.LINEAR_LAYOUT) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) width, (int) height);
			params.setMargins(margen, margen, margen, margen);
			view.setLayoutParams(params);
		} else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) width, (int) height);
			params.setMargins(margen, margen, margen, margen);
			view.setLayoutParams(params);
		}
	}

	/* IMÁGENES */
	/** Reduce el bitmap a la mitad tantas veces como quepa sin bajar del tamaño pedido. */
	public static Bitmap decodeSampledBitmapFromBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Worked example: a 1000 x 800 bitmap asked for 200 x 200. Halving once gives 500 x 400
		// and twice gives 250 x 200, both large enough, but 125 x 100 is too small. So
		// inSampleSize stops at 4 and the result is 250 x 200.
		while (bitmap.getWidth() / (inSampleSize * 2) >= reqWidth && bitmap.getHeight() / (inSampleSize * 2) >= reqHeight)
			inSampleSize *= 2;
		// When not even one halving fits, the caller gets its own bitmap back rather than a new
		// one.
		if (inSampleSize == 1)
			return bitmap;
		return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / inSampleSize, bitmap.getHeight() / inSampleSize, true);
	}
}
