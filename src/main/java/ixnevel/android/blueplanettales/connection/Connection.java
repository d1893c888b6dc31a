package ixnevel.android.blueplanettales.connection;

import android.util.Log;

import ixnevel.android.blueplanettales.cache.Cacheable;
import ixnevel.android.blueplanettales.cache.Writer;
import ixnevel.android.blueplanettales.exception.CacheException;
import ixnevel.android.blueplanettales.util.Constantes;
import ixnevel.android.blueplanettales.util.MyJSON;
import ixnevel.android.blueplanettales.util.Util;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Observable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/** Clase padre que encapsula la conexión al WS.
 * Incluye la configuración del tiempo máximo de espera http. */
public class Connection extends Observable {
	
	private static final String TAG = "Connection";

	// Tipo de método que se va a llamar al retornar la operación.
	protected int dogmaMethod = Constantes.NO_METHOD;
	
	/**
	 * Define un id de método para saber que hay que hacer al finalizar las operaciones
	 */
	public void setDogmaMethod(int _case){
		dogmaMethod = _case;
	}
		
	/**
	 * Blocking call with 30-second connect and read timeouts. A 200 returns the body, 404 and 500
	 * return a fixed FAIL JSON, and any other code returns an empty string. Exceptions are logged
	 * and rethrown.
	 */
	public String execute(HttpUriRequest http_method) throws Exception {
		//Define el tiempo de espera de 30 segundos
		HttpParams httpParams = new BasicHttpParams();
	    HttpConnectionParams.setConnectionTimeout(httpParams, Constantes.TIMEOUT_MILLISEC);
	    HttpConnectionParams.setSoTimeout(httpParams, Constantes.TIMEOUT_MILLISEC);
	    HttpClient httpclient = new DefaultHttpClient(httpParams);
		// A nonzero value replaces the response with the FAIL JSON after the switch.
		int errorConection=0;
		String ws_response="";

		try {
			// Execute the method.
			HttpResponse response;
			response = httpclient.execute(http_method);

			int responseCode = response.getStatusLine().getStatusCode();

			switch (responseCode){
			case 200: 
				if (response.getEntity() != null) {
					InputStream is = response.getEntity().getContent();
					StringBuilder responseBody = Util.convertInputStreamToString(is);
					// A null body leaves the response as an empty string.
					if (responseBody!=null) {
						ws_response = responseBody.toString();
						Log.d(TAG, "Respuesta WS:"+ ws_response);
					}
				}
				break;
			case 404:
				Log.d(TAG , "execute(): ERR CODE= 404");
				errorConection=-2;
				// page not found.
				break;
			case 500: 
				Log.d(TAG , "execute(): ERR CODE= 500"); 
				Log.d(TAG , "execute(): ERR CODE= 404");
				errorConection=-2;
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Log.d(TAG , "execute(): " + e.getMessage(), e);
			throw e;
		} 

		if (errorConection != 0) {
			ws_response = "{\"status\":\"FAIL\",\"content\":\"No Connection\"}";
		}
		return ws_response;
	}

	//Realiza una llamada GET a la URL pasada. Es operación DE BLOQUEO.
	//Tras llamar al WS al finalizar llama al método onPostExecute() con lo que obtiene
	protected void getData(String URL) throws Exception{
		// Unlike post, put and delete, errors here propagate to the caller.
		Log.d(TAG, URL);


		HttpGet get = new HttpGet(URL);
		String recieve = execute(get);
		onPostExecute(recieve);

	}	

	//Realiza una llamada POST a la URL con los datos en formato JSON . Es operación DE BLOQUEO.
	//Tras llamar al WS al finalizar llama al método onPostExecute() con lo que obtiene
	public void postData(String URL,String json) {

		HttpPost post = new HttpPost(URL);

		//Añadir cabeceras
		post.addHeader("Content-Type", "application/json; charset=utf-8");
		String recieve;
		// Any failure is only logged, and onPostExecute is not called.
		try {
			if (json!=null)
				post.setEntity(new StringEntity(json));

			Log.i(TAG,"postData(): "+ URL + " : \n " + json);
			recieve = execute(post);
			onPostExecute(recieve);

		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "postData(): "+e.getMessage(), e);
		} catch (Exception e) {
			e.printStackTrace();
		}		

	}

	//Realiza una llamada PUT a la URL con los datos en formato JSON . Es operación DE BLOQUEO.
	//Tras llamar al WS al finalizar llama al método onPostExecute() con lo que obtiene
	protected void putData(String URL,String json){

		HttpPut put = new HttpPut(URL);

		String recieve;

		try {
			if (json!=null)
				put.setEntity(new StringEntity(json));

			recieve = execute(put);
			onPostExecute(recieve);

		} catch (Exception e) {
			Log.e(TAG,"putData(): "+ e.getMessage(),e);
		}		

	}	

	//Realiza una llamada DELETE a la URL. Es operación DE BLOQUEO.
	public void deleteData(String URL){

		HttpDelete delete = new HttpDelete(URL);

		String recieve;

		// Errors are logged and swallowed, and onPostExecute is not called on failure.
		try {
			recieve = execute(delete);
			onPostExecute(recieve);

		} catch (Exception e) {
			Log.e(TAG , "deleteData(): " + e.getMessage(),e);
		}		
	}	

	//El resultado lo guardamos en un jsonResult y en un mensaje procedente del servidor.
	//dePendiendo en que caso estemos se podrá hacer una serie u otra de opciones...
	protected void onPostExecute(String recieve) {
		// Dispatches on dogmaMethod: 1 dogma, 2 info, 3 post. Any other value parses the response
		// and discards it. Unparsable text, including the empty string, is logged and reaches no
		// handler.
		try {
			MyJSON jsonResult= new MyJSON(new JSONObject(recieve));
			if (dogmaMethod==Constantes.GET_DOGMA) dogmaDownloaded(jsonResult);
			else if (dogmaMethod==Constantes.GET_INFO) infoDownloaded(jsonResult);
			else if (dogmaMethod==Constantes.POST) postDownloaded(jsonResult);
		} catch (JSONException e) {
			Log.w(TAG, "onPostExecute(): "+e.getMessage(),e);			
		}

	}

	/**
	 * Subclasses override the handler that matches their dogmaMethod. The base versions only log
	 * an error.
	 */
	protected void postDownloaded(MyJSON jsonResult){
		Log.e(TAG, "postDownloaded(): este metodo no deberia haberse llamado!! estas seguro de ello!");
	}
	

	protected void dogmaDownloaded(MyJSON jsonResult){
		Log.e(TAG, "dogmaDownloaded(): este metodo no deberia haberse llamado!! estas seguro de ello!");
	}
	

	protected void infoDownloaded(MyJSON jsonResult){
		Log.e(TAG, "infoDownloaded(): este metodo no deberia haberse llamado!! estas seguro de ello!");
	}

	
	/** Escribe el JSON en el archivo indicado en el directorio de la cache */
	protected void writeJsonFile(String jArray, String key) throws CacheException, JSONException {
		// Because Writer skips existing files, a key that is already cached is not overwritten.
		Writer writer = new Writer(Cacheable.getCacheDir(), jArray);
		writer.write(key);
	}
}
