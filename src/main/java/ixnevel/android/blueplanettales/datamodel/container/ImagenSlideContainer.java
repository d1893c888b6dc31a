/*
 * Loads the image and text descriptors of story slides from JSON files named by relative URLs. It
 * fetches them from the server when DataStoreMaster reports internet access and otherwise reads
 * the cached copy. Each fetched array is written to the cache under a key derived from the URL,
 * then every object is stamped with this container's version and turned into an ImagenSlide. The
 * constructor loads the first URL and addJsonURL appends more, so the list grows across calls in
 * load order.
 */
package ixnevel.android.blueplanettales.datamodel.container;

import android.util.Log;

import ixnevel.android.blueplanettales.util.Constantes;
import ixnevel.android.blueplanettales.cache.Cacheable;
import ixnevel.android.blueplanettales.cache.Reader;
import ixnevel.android.blueplanettales.connection.Connection;
import ixnevel.android.blueplanettales.datamodel.DataStoreMaster;
import ixnevel.android.blueplanettales.datamodel.ImagenSlide;
import ixnevel.android.blueplanettales.exception.CacheException;
import ixnevel.android.blueplanettales.exception.CacheableException;
import ixnevel.android.blueplanettales.util.MyJSON;
import ixnevel.android.blueplanettales.util.Util;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagenSlideContainer extends Connection
{
	//propiedades
	private static final String TAG = "ImagenSlideContainer" ;
	public ArrayList<ImagenSlide> container = new ArrayList();
	private int version ;
    
    public ImagenSlideContainer(String jsonURL, int version) throws JSONException, CacheableException, URISyntaxException, IOException, CacheException
    {
    		// version must be set before the first download, because setDogmas stamps it into
    		// every object.
    		this.version = version ;
    		this.descargarJsonData(jsonURL) ;
    }
    
    //obtener json --> se tiene que llamar desde fuera, cada vez que un cuento se descarga imagenes
    public void addJsonURL(String jsonURL) throws JSONException, CacheableException, URISyntaxException, IOException, CacheException
    { 
    		this.descargarJsonData(jsonURL) ;
    }
    
    /*
     * Descarga el Json (o lo lee de cache si no hay conexion), lo guarda en cache
     * y setea las imagenes
     */
    private void descargarJsonData(String jsonURL) throws JSONException, CacheableException, URISyntaxException, CacheException, IOException {
			
    		MyJSON json;
    		JSONArray jArray = null ;
    		// jsonURL is relative; the slide folder is prefixed here, while the cache key is built
    		// from the relative URL alone.
    		String jsonURLentero = Constantes.BASE_URL + Constantes.CARPETA_SLIDE+jsonURL ;
    		if(DataStoreMaster.hasInternet)
    		{
    			String content = Util.getResponseText(jsonURLentero);
    			json = new MyJSON(new JSONObject(content));
    			jArray = new JSONArray(json.content);
    		}else{
    			Reader reader = new Reader(Cacheable.getCacheDir());
    			// Offline, the array comes from the cache entry written by an earlier online load
    			// of the same URL.
    			reader.read(getUrlKey(jsonURL)) ;
    			jArray = reader.getItemArray() ;
    		}
    		   
    		// The array is written back under the same key on both paths, so an offline read
    		// rewrites the entry it has just read.
    		this.writeJsonFile(jArray.toString(), getUrlKey(jsonURL)) ;
    		this.setDogmas(jArray);
    }
    
    //setea las imagenes
    public void setDogmas(JSONArray jArray) throws JSONException, CacheableException
    {
    	if(jArray != null)
    	{	
			for(int i=0; i<jArray.length(); i++) 
			{
				JSONObject jobj = jArray.getJSONObject(i);
				//le añado el parametro version
				this.insertarVersion(jobj) ;
				ImagenSlide imagen = new ImagenSlide(jobj) ;
				// Images are appended without clearing, so those from every loaded URL accumulate.
				this.container.add(imagen);
			}	
    	}
    }
    
    //devuelve el tamaño del container imagenes
    public int countImagenSlide()
    {
    	return container.size() ;
    }
    
    //devuelve una imagene especifica
    public ImagenSlide getImagenSlide(int indice)
    {
    	return container.get(indice) ;
    }
    
    //añade un atributo version para cada json
    private void insertarVersion(JSONObject jobj) throws JSONException
    {
    	 // put replaces any "version" field the JSON object already has.
    	 jobj.put("version", this.version);
    }

	//obtiene la clave de la url para guardarlo y leerlo en cache
    private String getUrlKey(String url)
    {
    	 String key  = "";
         // A null URL gives an empty key.
         if ( url == null){
           key = "";
         }else{
           //la url es de la forma .../slide/49/cuento_29/gl/txt/url.txt o .../slide/3/cuento_44/gl/url.gif
           boolean isText = url.contains("/txt/") ;
           Log.i(TAG, "getUrlKey(): isText= "+isText+" --> url= "+url) ;
           // For a URL like "/cuento_29/gl/txt/url.txt", the key starts with urltextos and ends
           // with the current language id, so each language gets its own text entry. An image URL
           // like "/cuento_44/gl/url.gif" gives a urlimagenes key with no language part, shared by
           // all languages.
           key = (isText) ? String.format("urltextos-%s-%s-%s", Util.obtenerIdUrl(url,"cuento_"),
        		   Util.obtenerNombreArchivoUrl(url), DataStoreMaster.idIdioma): 
        	   				String.format("urlimagenes-%s-%s", Util.obtenerIdUrl(url,"cuento_"), Util.obtenerNombreArchivoUrl(url));
         }
     return key;
    }
}
