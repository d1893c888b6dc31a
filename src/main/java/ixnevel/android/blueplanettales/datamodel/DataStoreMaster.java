/*
 * Application-wide facade and holder of shared state: the tale library, per-tale scores, the
 * selected tale and language ids, and global lists of image loaders and audio objects. getInstance
 * creates the single instance on first call and sets up the cache directory for Cacheable and
 * Drawable. Two atomic counters track image threads, with threadCreados raised elsewhere and
 * threadFinalizados raised here. Each finish notifies the registered observers, so they can tell
 * when the two counts match.
 */
package ixnevel.android.blueplanettales.datamodel;

import android.content.Context;
import android.util.Log;

import ixnevel.android.blueplanettales.activity.Splash;
import ixnevel.android.blueplanettales.cache.Cacheable;
import ixnevel.android.blueplanettales.cache.Drawable;
import ixnevel.android.blueplanettales.cache.ImageLoader;
import ixnevel.android.blueplanettales.cache.Recordable;
import ixnevel.android.blueplanettales.datamodel.container.CuentosContainer;
import ixnevel.android.blueplanettales.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;

public class DataStoreMaster {

    /**
     * Created lazily by getInstance; the constructor itself does no setup.
     */
    private static DataStoreMaster sharedInstance;

    /*Objetos del Datamodel para el Facade */
    public CuentosContainer biblioteca;
    public Subscripcion subscripcion;
    /**
     * Read when web-service URLs are built, so it must be set before tales or slides are fetched.
     */
    public static int idIdioma;

    //puntos es de tipo Map<idCuento,Puntuacion>
    public Map<Integer, Puntuacion> puntos;

    // aqui guardo el cuento a mostrar
    public static int idCuento;

    //Control para toda la aplicación para saber si me encuentro en modo offline
    public static boolean hasInternet;

    //Lista global que almacena los imageLoader
    public static ArrayList<ImageLoader> threadArrayImage = new ArrayList<>();

    //se almacena los controladores de audio
    public static ArrayList<Recordable> arrayAudio = new ArrayList<>();

    //Establecen el número de hilos
    public static AtomicInteger threadCreados = new AtomicInteger();
    public static AtomicInteger threadFinalizados = new AtomicInteger();

    /**
     * java.util.Observable notifies only when its changed flag is set, so setChanged() is called
     * first; without it, observers would never be told.
     */
    private static Observable threadObservable = new Observable() {
        @Override
        public void notifyObservers() {
            setChanged();
            super.notifyObservers();
        }
    };


    /**
     * Constructor vacío
     */
    public DataStoreMaster() {
    }

    /**
     *
     * @param context Contexto de la aplicación
     * @return sharedInstance, la instancia de este objeto
     */
    public static DataStoreMaster getInstance(Context context) {

        // The cache directory is created and given to Cacheable and Drawable only on this first
        // call; the context argument is never used.
        if (sharedInstance == null) {
            sharedInstance = new DataStoreMaster();

            String cacheDir = Util.getExternalStorageDirectory();
            File newFolder = new File(cacheDir);
            if (!newFolder.exists())
                newFolder.mkdirs();
            Cacheable.setCacheDir(cacheDir);
            Drawable.setCacheDir(cacheDir);
        }

        return sharedInstance;
    }

    public void initCuento() {

        if(biblioteca == null) {
            biblioteca = new CuentosContainer();
        } else {
            biblioteca.container.clear();
        }

    }

    /**
     * Downloads the tale held in the static idCuento, not a parameter, creating the library
     * container if it is missing.
     */
    public void getCuentoById() throws Exception {

        if(biblioteca == null) this.initCuento();

        biblioteca.descargarDogmaIdioma(idCuento);

    }

    /**
     * Seeds the score from the value Util has stored, and replaces any entry already held for this
     * id.
     */
    public void crearPuntuacionCuento(int idCuento)
    {
        Puntuacion punt = new Puntuacion(idCuento);
        if(puntos == null) puntos = new HashMap<>();

        punt.puntos = Util.getPuntuacionCuento(Splash.getContext(),idCuento);
        puntos.put(idCuento,punt);
    }

    /**
     * Does nothing when no entry exists for the id, so crearPuntuacionCuento must run first; for
     * example, a stored score of 3 becomes 4.
     */
    public void sumarPuntosCuento(int idCuento)
    {
        Puntuacion punt = null;

        if(puntos != null)
            punt = puntos.get(idCuento);

        if(punt != null){
            punt.puntos = punt.puntos +1;
        }
    }

    public void reiniciarPuntosCuento(int idCuento)
    {
        Puntuacion punt = null;

        if(puntos != null)
            punt = puntos.get(idCuento);

        if(punt != null){
            punt.puntos = 0;
        }
    }

    /**
     * Returns 0 both for an unknown id and for a real score of zero.
     */
    public int getPuntosCuentoById(int idCuento) {
        int res = 0;
        Puntuacion punt = null;
        //puntos es un HashMap
        if(puntos != null) {
            punt = puntos.get(idCuento);
        }
        if(punt != null){
            res = punt.puntos;
        }
        return res;
    }

    /**
     * Incrementa el número de hilos terminados al cargar las imágenes
     * También notifica al observador para cuando termina de cargar todas.
     */
    public static void incrementThreadFinalizados() {

        threadFinalizados.getAndAdd(1);
        threadObservable.notifyObservers();
        // The two counts are read one after the other, so the logged pair may include changes made
        // between the reads.
        Log.d("DataStoreMaster", "HILOS FINALIZADOS: "+threadFinalizados.intValue()+" HILOS CREADOS: "+threadCreados.intValue());
    }

    public void registerObserver(Observer obs) {
        threadObservable.addObserver(obs);
    }

    public void unregisterObserver(Observer obs) {
        threadObservable.deleteObserver(obs);
    }

    /**
     * Inicializar los contadores entre 0 y 0
     */
    public void inicializarContadoresThreads() {
        threadCreados.set(0);
        threadFinalizados.set(0);
    }

}
