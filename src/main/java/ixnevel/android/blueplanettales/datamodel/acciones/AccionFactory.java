/*
 * Builds the concrete action for a JSON object by reading its idAccion and choosing the matching
 * subclass, whose constructor parses the remaining fields. Callers get back an Accion they can
 * start and stop without knowing its concrete type.
 */
package ixnevel.android.blueplanettales.datamodel.acciones;

import ixnevel.android.blueplanettales.util.Constantes;

import org.json.JSONException;
import org.json.JSONObject;

public class AccionFactory {

	/**
	 * Returns null when idAccion matches none of the constants, and passes on any JSONException
	 * from a missing or mistyped field.
	 */
	public static Accion iniciarWithAccion(JSONObject jobj) throws JSONException {
		int idAccion;
		Accion accionFinal = null;

		idAccion = jobj.getInt("idAccion");

		switch (idAccion) {
		case Constantes.ACCION_LINEAL:
			accionFinal = new AccionLineal(jobj);
			break;
		case Constantes.ACCION_CIRCULAR:
			accionFinal = new AccionCircular(jobj);
			break;
		case Constantes.ACCION_ROTACION:
			accionFinal = new AccionRotacion(jobj);
			break;
		case Constantes.ACCION_ZOOMIN:
			accionFinal = new AccionZoomIn(jobj);
			break;
		case Constantes.ACCION_LLUVIA:
			accionFinal = new AccionLluvia(jobj);
			break;
		case Constantes.ACCION_NIEVE:
			accionFinal = new AccionNieve(jobj);
			break;
		case Constantes.ACCION_TRAVELLING:
			accionFinal = new AccionTravelling(jobj);
			break;
		case Constantes.ACCION_APARICION:
			accionFinal = new AccionAparicion(jobj);
			break;
		case Constantes.ACCION_PREGUNTA:
			accionFinal = new AccionPregunta(jobj);
			break;
		case Constantes.ACCION_RESPUESTA:
			accionFinal = new AccionRespuesta(jobj);
			break;
		case Constantes.ACCION_ZOOMOUT:
			// Control falls through to default, which only breaks, so the AccionZoomOut instance
			// is still returned.
			accionFinal = new AccionZoomOut(jobj);

		default:
			break;
		}

		return accionFinal;
	}

}
