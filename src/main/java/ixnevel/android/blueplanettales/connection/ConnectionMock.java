/*
 * Loads JSON documents bundled in the app's assets instead of fetching them over the network, and
 * wraps each one in MyJSON. Every reader opens its asset through the context held by Splash,
 * decodes the bytes as UTF-8 and parses them as a JSONObject. An IOException is printed and the
 * reader returns null, while malformed JSON propagates as a JSONException. getJson maps a numeric
 * resource id to one of these readers.
 */
package ixnevel.android.blueplanettales.connection;

import ixnevel.android.blueplanettales.activity.Splash;
import ixnevel.android.blueplanettales.util.MyJSON;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stub de la clase Connection, se utiliza en lugar de Connection para evitar
 * la descarga de datos desde Internet, simplemente se leen los JSONs de la carpeta assets.
 */
public class ConnectionMock {

	/** Obtiene recursos, por defecto devuelve null
	 *  @param idRecurso indica el tipo de recurso que se ha de obtener
	 *  @throws JSONException
	 */
	public static MyJSON getJson(int idRecurso) 
			throws JSONException {
		MyJSON json=null;
		// Only id 1 is mapped, to the story info asset; any other id returns null.
		switch (idRecurso) {
		case 1:
			json = getJsonCuentoInfo();
			break;
		}
		return json;
	}

	public static MyJSON getJsonCuentosDogma()
			throws JSONException {
		MyJSON json = null;
		try {
			InputStream is = Splash.getContext().getAssets().open("cuentosDogma.json");
			// The buffer is sized by available() and filled by a single read call before the
			// stream is closed.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			// The text is decoded as UTF-8 before parsing; a parse failure escapes as a
			// JSONException and does not return null.
			String jsonText = new String(buffer, "UTF-8");
			json = new MyJSON(new JSONObject(jsonText));
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return json;
	}

	public static MyJSON getJsonSlidesDogma()
			throws JSONException {
		MyJSON json = null;
		try {
			InputStream is = Splash.getContext().getAssets().open("slidesDogma.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String jsonText = new String(buffer, "UTF-8");
			json = new MyJSON(new JSONObject(jsonText));
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return json;
	}

	public static MyJSON getJsonCuentoInfo()
			throws JSONException {
		MyJSON json = null;
		try {
			InputStream is = Splash.getContext().getAssets().open("cuento.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String jsonText = new String(buffer, "UTF-8");
			json = new MyJSON(new JSONObject(jsonText));
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return json;
	}

	public static MyJSON getJsonCuentoSlideInfo(String nombreJson)
			throws JSONException {
		MyJSON json = null;
		try {
			// The caller passes the asset name without an extension and ".json" is appended, so
			// "x" opens "x.json".
			InputStream is = Splash.getContext().getAssets().open(nombreJson + ".json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String jsonText = new String(buffer, "UTF-8");
			json = new MyJSON(new JSONObject(jsonText));
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return json;
	}

	public static MyJSON getJsonSlideConfigInfo(String jsonName)
			throws JSONException {
		MyJSON json = null;
		try {
			// Same loading steps as getJsonCuentoSlideInfo, with the asset name supplied by the
			// caller.
			InputStream is = Splash.getContext().getAssets().open(jsonName + ".json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String jsonText = new String(buffer, "UTF-8");
			json = new MyJSON(new JSONObject(jsonText));
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return json;
	}

}
