/*
 * Downloads the story catalogue for the current language through the inherited Connection request,
 * turns the returned JSON array into Cuento objects in order, and records each story's Android
 * purchase id alongside. dogmaDownloaded is the callback that ties the steps together: it parses
 * the response with setDogmas, then replaces the single cache file shared by all stories. While
 * parsing, registered observers receive ObserverData progress objects, so a progress display can
 * follow the load. Lookups by position or by purchase id read only the in-memory list.
 */
package ixnevel.android.blueplanettales.datamodel.container;

import android.util.Log;

import ixnevel.android.blueplanettales.util.Constantes;
import ixnevel.android.blueplanettales.cache.Cacheable;
import ixnevel.android.blueplanettales.cache.Remover;
import ixnevel.android.blueplanettales.connection.Connection;
import ixnevel.android.blueplanettales.datamodel.Cuento;
import ixnevel.android.blueplanettales.datamodel.DataStoreMaster;
import ixnevel.android.blueplanettales.exception.CacheException;
import ixnevel.android.blueplanettales.exception.CacheableException;
import ixnevel.android.blueplanettales.util.MyJSON;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CuentosContainer extends Connection 
{
	//propiedades
	private static final String TAG = "CuentosContainer" ;
	private String carpetaWS = Constantes.CARPETA_CUENTO ; 
	public ArrayList<Cuento> container = new ArrayList();
	//ids de compra de los cuentos descargados
	public ArrayList<String> arrayPurchase ;
	
    
    //descarga los dogmas de cuento
    public void descargarDogmaIdioma(int idCuento) throws Exception
    {
	    	super.setDogmaMethod(Constantes.GET_DOGMA) ;
	    	// The request URL ends with the language id and then the story id. The language id is
	    	// read from DataStoreMaster at call time.
	    	super.getData(Constantes.BASE_URL + carpetaWS + Constantes.URL_DOGMA +DataStoreMaster.idIdioma+"/"+idCuento);
    }
    
    //metodo donde comprueba si debe o no hacer el parseJson
    @Override
    protected void  dogmaDownloaded(MyJSON json){
  	   // Nothing is parsed or cached when the response status is false.
  	   if(json.getStatus()){
  		try{ 
  		   JSONArray jArray = new JSONArray(json.content);
  		   // Parsing comes before the cache update, so if setDogmas throws, the old cache file is
  		   // kept. Stories added before the failure stay in the container, and every exception
  		   // here is only logged.
  		   setDogmas(jArray);
  		   removeJsonFile(json.content, getKey());
  		   writeJsonFile(json.content, getKey());
  	     }catch(JSONException e){
  		   Log.e(TAG, "dogmaDownloaded: "+e.getMessage(),e);
  	    }catch(CacheableException e){
  		   e.printStackTrace();
  	    }catch(Exception e){
  		   e.printStackTrace();
  	    }
  	   }
     }
    
    
    //setea los cuentos
    public void setDogmas(JSONArray jArray) throws Exception
    {
    	if(jArray != null)
    	{
    		// For an array of 3, observers get (3,0), (3,1), (3,2), (3,3), and then (3,3) again
    		// after the loop; an empty array gives (0,0) twice.
    		ObserverData data = new ObserverData(jArray.length(), 0) ;
    		triggerObservers(data);
    		
    		for(int i=0; i<jArray.length(); i++) 
			{
				JSONObject jobj = jArray.getJSONObject(i);
				Cuento cuento = new Cuento(jobj) ;
				// New stories are appended without clearing, so each call adds to the stories and
				// purchase ids loaded by earlier calls.
				this.container.add(cuento);
				
				data = new ObserverData(jArray.length(), i+1) ;
				triggerObservers(data);
				
				// arrayPurchase keeps the same order as container, with one id per story,
				// duplicates included.
				this.asignarPurchaseArray(cuento.purchaseAndroid);
			}	
			data = new ObserverData(jArray.length(), jArray.length()) ;
			triggerObservers(data);
    	}
    }
    
    //devuelve el tamaño del container cuentos
    public int countCuentosContainer()
    {
    	return container.size() ;
    }
    
    //devuelve un cuento especifico
    public Cuento getCuentoByIndex(int id)
    {
    	return container.get(id) ;
    }
    
    //devuelve el primer cuento
    public Cuento getFirstCuento()
    {
    	// Throws IndexOutOfBoundsException when no stories have been loaded.
    	return container.get(0) ;
    }
    
    //devuelve el numero de slides de un cuento pasado
    public int getNumSlides(int idCuento)
    {
    	// The argument is a position in container, not the story's own id.
    	return container.get(idCuento).numSlides ;
    }
    
    //añade el purchase de un cuento a un array Purchase
    private void asignarPurchaseArray(String purchaseAndroid)
    {
    	if(arrayPurchase == null)
    	{
    		arrayPurchase = new ArrayList<String>() ;
    	}
    	arrayPurchase.add(purchaseAndroid) ;
    }
    
    //devuelve el cuento por indice de purchase
    public Cuento getCuentoByIdPurchase(String purchase)
    {
		Iterator<Cuento> iterator = this.container.iterator();
		while(iterator.hasNext())
		{
			Cuento cuento = iterator.next();
			// Case-insensitive match that returns the first story found, or null when none
			// matches. Every stored story must have a non-null purchaseAndroid.
			if(cuento.purchaseAndroid.equalsIgnoreCase(purchase))
			{
				return cuento ;
			}
		}
		return null ;
    }
    
    //obtener clave --> un unico fichero para todos los cuentos
    protected String getKey() {
	    	// The key is just the runtime class's simple name, so all languages share one cache
	    	// entry and each new download overwrites it.
	    	return String.format("%s", this.getClass().getSimpleName());
    }
    
    //metodo que borra el fichero json si ya existe con dicha key
    private void removeJsonFile(String json, String key) throws CacheException{
	  Remover remover = new Remover(Cacheable.getCacheDir());
	  remover.remove(key);
 }

  //--------------------------------------  observable pattern ----------------------------------
    
    public void setCuentosObserver(Observer observer)
    {
    	this.addObserver(observer) ;
    }
    
    public void removeCuentosObserver(Observer observer)
    {
    	this.deleteObserver(observer) ;
    }
    
    /**
     * Triggers all observers
    */
    protected void triggerObservers(Object data){
    	this.setChanged();
    	// notifyObservers only delivers while the changed flag is set, so setChanged must come
    	// first.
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
