package ixnevel.android.blueplanettales.datamodel.acciones;

import org.json.JSONException;
import org.json.JSONObject;

public class AccionFactory {

	/**
	 * Returns null for any idAccion outside 1 to 11, so callers must handle null. Each subclass
	 * reads its own keys from the same object.
	 */
	public static Accion iniciarWithAccion(JSONObject jobj) throws JSONException {
		int idAccion;
		Accion accionFinal = null;

		idAccion = jobj.getInt("idAccion");

		switch (idAccion) {
		case 1:
			accionFinal = new AccionLineal(jobj);
			break;
		case 2:
			accionFinal = new AccionCircular(jobj);
			break;
		case 3:
			accionFinal = new AccionRotacion(jobj);
			break;
		case 4:
			accionFinal = new AccionZoomIn(jobj);
			break;
		case 5:
			accionFinal = new AccionLluvia(jobj);
			break;
		case 6:
			accionFinal = new AccionNieve(jobj);
			break;
		case 7:
			accionFinal = new AccionTravelling(jobj);
			break;
		case 8:
			accionFinal = new AccionAparicion(jobj);
			break;
		case 9:
			accionFinal = new AccionPregunta(jobj);
			break;
		case 10:
			accionFinal = new AccionRespuesta(jobj);
			break;
		case 11:
			accionFinal = new AccionZoomOut(jobj);

		default:
			break;
		}

		return accionFinal;
	}

}
