/*
 * Downloads the slides of one story in the current language, either in full or as a preview, and
 * keeps them as Slide objects in page order. The Connection request ends in the dogmaDownloaded
 * callback, which caches the raw JSON under a key per story and language and then rebuilds the
 * list with setDogmas. setDogmas notifies observers of progress as each slide is built. Callers
 * then read the pages by index.
 */
package ixnevel.android.blueplanettales.datamodel.container;

import android.util.Log;

import ixnevel.android.blueplanettales.util.Constantes;
import ixnevel.android.blueplanettales.cache.Cacheable;
import ixnevel.android.blueplanettales.cache.Remover;
import ixnevel.android.blueplanettales.connection.Connection;
import ixnevel.android.blueplanettales.datamodel.DataStoreMaster;
import ixnevel.android.blueplanettales.datamodel.Slide;
import ixnevel.android.blueplanettales.exception.CacheException;
import ixnevel.android.blueplanettales.util.MyJSON;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlideContainer extends Connection {

	//propiedades
	private static final String TAG = "SlideContainer" ;
	private String carpetaWS = Constantes.CARPETA_SLIDE ; 
    public int idCuento ;
	/**
	 * Created empty in the constructor and refilled in place by each setDogmas call.
	 */
	public ArrayList<Slide> container = null ;
    
    public SlideContainer(int id)
    {
    	this.idCuento = id ;
	 	container = new ArrayList<Slide>() ;
    }
    
    //descarga los dogmas de slide
    public void descargarDogmaCompleto() throws Exception
    {
    		super.setDogmaMethod(Constantes.GET_DOGMA) ;
	    	// Full and preview requests differ only in the last path segment, 2 here and 1 for the
	    	// preview; both are written to the same cache key.
	    	super.getData(Constantes.BASE_URL + carpetaWS + Constantes.URL_DOGMA +this.idCuento +"/"+DataStoreMaster.idIdioma+"/2");
    }
    
    //descarga el preview
   public void descargarDogmaPreview() throws Exception
   {
   		super.setDogmaMethod(Constantes.GET_DOGMA) ;
	   	super.getData(Constantes.BASE_URL + carpetaWS + Constantes.URL_DOGMA +this.idCuento +"/"+DataStoreMaster.idIdioma+"/1");
    }
    
    //metodo donde comprueba si debe o no hacer el parseJson
    @Override
    protected void  dogmaDownloaded(MyJSON json){
  	   if(json.getStatus()){
  		try{ 
  		   JSONArray jArray = new JSONArray(json.content);
  		   // Here the cache is replaced before parsing, so the new JSON is cached even if building
  		   // a Slide then fails. Exceptions are only logged, and the list may be left partly
  		   // filled.
  		   removeJsonFile(json.content, getKey());
  		   writeJsonFile(json.content, getKey());
  		   setDogmas(jArray);
  	   }catch(JSONException e){
  		   Log.e(TAG, "dogmaDownloaded: "+e.getMessage(),e);
  	   }catch(Exception e){
  		   e.printStackTrace();
  	   }
  	   }
     }
    
    
    //setea los slides
    public void setDogmas(JSONArray jArray) throws Exception
    {
    	if(!this.container.isEmpty())
    	{
    		// Clearing first means each download replaces the previous slides, so a full load
    		// after a preview does not keep the preview pages.
    		this.container.clear() ;
    	}
    	if(jArray != null)
    	{
    		// For 5 slides, observers get (5,0), (5,1) up to (5,5), then (5,5) once more; a null
    		// array leaves the list empty and sends nothing.
    		ObserverData data = new ObserverData(jArray.length(), 0) ;
    		triggerObservers(data);
			for(int i=0; i<jArray.length(); i++) 
			{
				JSONObject jobj = jArray.getJSONObject(i);
				Slide slide = new Slide(jobj) ;
				this.container.add(slide);
				data = new ObserverData(jArray.length(), i+1) ;
				triggerObservers(data);
			}	
			data = new ObserverData(jArray.length(), jArray.length()) ;
			triggerObservers(data);
    	}
    }
    
    //devuelve el tamaño del container slides
    public int countSlideContainer()
    {
    	// The null check covers the public field, which callers can set to null.
    	return (container == null) ? 0 : container.size() ;
    }
    
    //obtiene el slide especificado
    public Slide getSlide(int indicePagina)
    {
    	// indicePagina is a 0-based position; an index out of range throws
    	// IndexOutOfBoundsException.
    	return container.get(indicePagina) ;
    }
    
    //obtener clave --> creara un fichero por cada idCuento e idioma
    protected String getKey() {
	    	// For idCuento 29 the key is "SlideContainer-29-" followed by the current language id,
	    	// so each story and language has its own cache file. The language is read at call
	    	// time.
	    	return String.format("%s-%s-%s", this.getClass().getSimpleName(),this.idCuento,DataStoreMaster.idIdioma);
    }
    
    //metodo que borra el fichero json si ya existe con dicha key
     private void removeJsonFile(String json, String key) throws CacheException{
    	  Remover remover = new Remover(Cacheable.getCacheDir());
    	  remover.remove(key);
     }
     
   //--------------------------------------  observable pattern ----------------------------------
    
    /**
     * Triggers all observers
    */
    protected void triggerObservers(Object data){
    	this.setChanged();
    	// As with the story list, setChanged must precede notifyObservers or no observer is told.
    	this.notifyObservers(data);
    }
    
    /**
     * Classe utilisee pour les notifications de l'objet Observable
     */
     public class ObserverData {

     		public int maxProgress;

     		public int progress;

     	/**
     	 * Creates a ObserverData object.
     	 * @param maxProgress
     	 *            Max progress
    	 * @param progress
     	 *            Current progress
     	 */
     	public ObserverData(int maxProgress, int progress) {
     		this.maxProgress = maxProgress;
     		this.progress = progress;
     	}

     }
}
