package ixnevel.android.blueplanettales.util;

public class Constantes {
	
	//BD createInfo
	public final static int NO_METHOD = 0;
	/**
	 * Request kinds run from 0 (no method) to 6, and each value must stay unique.
	 */
	public final static int GET_DOGMA = 1;
	public final static int GET_INFO = 2;
	public final static int POST = 3;
	public final static int PUT = 4;
	public final static int DELETE = 5;
	public final static int CREATE_INFO = 6;
	
	/**
	 * Thirty seconds, expressed in milliseconds.
	 */
	public final static int TIMEOUT_MILLISEC = 30000; 
	
	/**
	 * URL_DOGMA and URL_CREATEDATA both resolve to the same "/1/" path.
	 */
	public final static String URL_DOGMA = "/1/";
	public final static String URL_INFO = "/2/";
	public final static String URL_CREATEDATA = "/1/";
	
	/**
	 * Base of the web service; the system property "blueplanettales.baseUrl" points it elsewhere.
	 */
	public final static String BASE_URL = System.getProperty("blueplanettales.baseUrl", "http://203.0.113.10:56873/ws_idioma/");
	public final static String FIRST_TIME = "primeraVez";
	
	/*Tipos de vistas*/
	public static final int RELATIVE_LAYOUT = 1;
	public static final int LINEAR_LAYOUT = 2;
	
	/*Tipos de conexión*/
	public static final int SIN_CONEXION = 0;
	public static final int WAN_CONEXION = 1;
	public static final int WIFI_CONEXION = 2;
	
	
	/* MODOS DE PRESENTACIÓN */
	public static final int MODO_NARRACION = 0;
	/**
	 * Presentation modes use 0 and 1, and AUTOPLAY takes 2, so the three values never collide.
	 */
	public static final int MODO_EFECTO = 1;
	
	/* TIPOS DE REPRODUCCIÓN */
	public static final int AUTOPLAY = 2;
	/* VALORES DE LECTURA*/
	public static final int LEO_YO = 0;
	public static final int LEEMELO_TU = 1;
	
	/* ESTADO DE LA SLIDES DEL CUENTO (COMPRA, PREVIEW, COMPLETAS)*/
	public static final int SLIDES_COMPRA = 0;
	public static final int SLIDES_PREVIEW = 1;
	public static final int SLIDES_COMPLETAS = 2;
	/*Parametros para las diversas versiones*/
	public static final double HEIGHT_ORIGINAL = 768;	
	/**
	 * The original layout is 2048 wide by 768 high, which is half the web canvas height of 1536.
	 */
	public static final double WIDTH_ORIGINAL = 2048;
	
	/*Tipos de accciones según la versión web*/
	public static final int ACCION_LINEAL = 1;
	/**
	 * Action codes 1 to 8 continue as 9 to 11 further down, so every code must stay distinct.
	 */
	public static final int ACCION_CIRCULAR = 2;
	public static final int ACCION_ROTACION = 3;
	public static final int ACCION_ZOOMIN = 4;
	public static final int ACCION_LLUVIA = 5;
	public static final int ACCION_NIEVE = 6;
	public static final int ACCION_TRAVELLING = 7;
	public static final int ACCION_APARICION = 8;
	
	/*Tipos de Paradas según la versión web*/
	public static final int SLIDE_STANDAR = 0;
	public static final int SLIDE_PREGUNTA = 1;
	
	/*Tipos de Ejecución según la versión web*/
	public static final int EJECUCION_SIMULTANEA = 0;
	public static final int EJECUCION_SECUENCIAL = 1;
	
	/**
	 * These continue the action numbering after ACCION_APARICION (8).
	 */
	public static final int ACCION_PREGUNTA = 9; 
	public static final int ACCION_RESPUESTA = 10;
	public static final int ACCION_ZOOMOUT = 11;
	
	/*Tipos de Categorías de los cuentos*/
	public static final int CATEGORIA_AVENTURAS = 1;
	public static final int CATEGORIA_CIENCIA = 2;
	public static final int CATEGORIA_HISTORIA = 3;
	public static final int CATEGORIA_NATURALEZA = 4;
	public static final int CATEGORIA_HOMBRES_ILUSTRES = 5;
	/**
	 * This value matches every category, so it sits after the real ones, 1 to 5.
	 */
	public static final int CATEGORIA_TODOS = 6;
	
	/**
	 * The value -1 selects every language and lies outside the real language ids, 1 to 6.
	 */
	public static final int IDIOMA_TODOS = -1;
	public static final int IDIOMA_ESP = 1;
	public static final int IDIOMA_ING = 2;
	public static final int IDIOMA_ESP_LAT = 3;
	public static final int IDIOMA_FRA = 4;
	public static final int IDIOMA_ALE = 5;
	public static final int IDIOMA_CHI = 6;
	
	/**
	 * The web canvas is 2048 by 1536, a 4:3 ratio.
	 */
	public static final float WEB_CANVAS_HEIGHT = 1536;
	public static final float WEB_CANVAS_WIDTH = 2048;
	
	
	
	
	/* PREFERENCIAS */
	// String con el nombre de las preferencias
	public static final String PREFERENCIAS = "MisPreferencias";
	
	/** Personalizar Configuración */
	// String tipo de reproduscción
	public static final String TIPO_REPRODUCCION_PREFS = "TIPO_REPRODUCCION_PREFS";
	/**
	 * These strings act as stored keys, so changing the text stops lookups from finding values
	 * saved under the old text.
	 */
	public static final String TIPO_REPRODUCCION_PREFS_EDITOR = "TIPO_REPRODUCCION_PREFS_EDITOR";
	
	
	//Valoración del cuento
	public static final String VALORACION_PREFS = "VALORACION_PREFS";
	//Editor que indica si el usuario puede valorar el cuento.
	public static final String VALORACION_PREFS_EDITOR_CAN_RATE = "VALORACION_PREFS_EDITOR_CAN_RATE";
	//Valor de la valoración del usuario.
	public static final String VALORACION_PREFS_EDITOR_RATE_VAL = "VALORACION_PREFS_EDITOR_RATE_VAL";
	
	//Idioma del cuento	
	public static final String IDIOMA_PREFS = "IDIOMA_PREFS";	
	public static final String IDIOMA_PREFS_EDITOR = "IDIOMA_PREFS_EDITOR";	
	
	//ID dispositivo
	public static final String ID_DISPOSITIVO_PREFS = "ID_DISPOSITIVO";	
	public static final String ID_DISPOSITIVO_EDITOR = "ID_DISPOSITIVO_EDITOR";
	
	/******La compra de cuentos se hará mediante el valor del editor "CUENTO COMPRADO". ****/
	public static final String CUENTO_COMPRADO = "CUENTO_COMPRADO";
	public static final String CUENTO_COMPRADO_PREFS = "CUENTO_COMPRADO_PREFS";
	//id del último cuento comprado
	public static final String ID_CUENTO_COMPRADO_PREFS_EDITOR = "ID_CUENTO_COMPRADO_PREFS_EDITOR";	
	//ES El último cuento comprado?
	public static final String ES_CUENTO_COMPRADO_PREFS_EDITOR = "ES_CUENTO_COMPRADO_PREFS_EDITOR";	
	
	
	public static final String NUM_SLIDES = "NUM_SLIDES";
	public static final String CARPETA_SLIDE = "slide";
	public static final String CARPETA_CUENTO = "cuento";
	public static final String CARPETA_IMAGENSLIDE = "imageSlide";
	public static final String CARPETA_PUNTUACION = "puntuacion";
	
	public static final String ID_CUENTO = "idCuento";
	public static final String ID_CUENTO_NOMBRE = "idCuentoNombre";	
	public static final int IDENTIFICADOR_CUENTO = 7;
	public static final String ID_IDIOMA = "idIdioma";
	
	/**
	 * Info request kinds run from 1 to 4, and each must stay distinct.
	 */
	public static final int INFO_CUENTO = 1;
	public static final int INFO_CUENTO_PREVIEW = 2;
	public static final int INFO_CUENTO_SELLING = 3;
	public static final int INFO_CUENTO_LECTURA = 4;
	
	public static final String OPCION_COMPRA = "OPCION_COMPRA";
	
	public static final String REINICIAR_PUNTUACION = "REINICIAR_PUNTUACION";
	public static final String PUNTUACION_PREFS = "PUNTUACION_PREFS";
	public static final String PREGUNTAS_PREFS = "PREGUNTAS_PREFS";
}
