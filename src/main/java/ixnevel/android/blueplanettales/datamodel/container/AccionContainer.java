/*
 * Holds a list of actions and answers queries about it by linear scans on each action's idAccion
 * code. It reports whether a given kind of action is present, returns the first travelling action,
 * and reads the centre and level of the first zoom-out action. Every query walks the list in
 * insertion order and stops at the first match. detenerAcciones is the only method that acts on
 * the actions themselves: it tells each one to stop its animation.
 */
package ixnevel.android.blueplanettales.datamodel.container;

import ixnevel.android.blueplanettales.datamodel.acciones.Accion;
import ixnevel.android.blueplanettales.datamodel.acciones.AccionAparicion;
import ixnevel.android.blueplanettales.datamodel.acciones.AccionTravelling;
import ixnevel.android.blueplanettales.datamodel.acciones.AccionZoomOut;
import ixnevel.android.blueplanettales.util.Constantes;

import java.util.ArrayList;

public class AccionContainer 
{
	//propiedades
	public ArrayList<Accion> container = new ArrayList<Accion>() ;
	
	//hay alguna accion aparicion oculta
	public boolean hayAccionAparicion()
	{
		for(int i=0; i<this.countAcciones(); i++)
		{
			Accion accion = container.get(i) ;
			// Only hidden appearance actions count; a visible AccionAparicion is skipped and the
			// scan continues. The cast relies on every entry with this id being an
			// AccionAparicion, otherwise it throws ClassCastException.
			if(accion.idAccion == Constantes.ACCION_APARICION)
			{
				AccionAparicion aux = (AccionAparicion) container.get(i) ;
				if(aux.hidden)
				{
					return true ;
				}
			}
		}
		return false ;
	}
	
	//hay accion pregunta
	public boolean hayAccionPregunta()
	{
		for(int i=0; i<this.countAcciones(); i++)
		{
			Accion accion = container.get(i) ;
			if(accion.idAccion == Constantes.ACCION_PREGUNTA)
			{
				return true ;
			}
		}
		return false ;
	}
		
	//hay accion respuesta
	public boolean hayAccionRespuesta()
	{
		for(int i=0; i<this.countAcciones(); i++)
		{
			Accion accion = container.get(i) ;
			if(accion.idAccion == Constantes.ACCION_RESPUESTA)
			{
				return true ;
			}
		}
		return false ;
	}
	
	//hay accion zoomout
	public boolean hayAccionZoomOut()
	{
		for(int i=0; i<this.countAcciones(); i++)
		{
			Accion accion = container.get(i) ;
			if(accion.idAccion == Constantes.ACCION_ZOOMOUT)
			{
				return true ;
			}
		}
		return false ;
	}
	
	//hay accion travelling
	public boolean hayAccionTravelling()
	{
		for(int i=0; i<this.countAcciones(); i++)
		{
			Accion accion = container.get(i) ;
			if(accion.idAccion == Constantes.ACCION_TRAVELLING)
			{
				return true ;
			}
		}
		return false ;
	}
	
	//devuelve el objeto travelling
	public AccionTravelling getAccionTravelling()
	{
		for(int i=0; i<this.countAcciones(); i++)
		{
			Accion accion = container.get(i) ;
			if(accion.idAccion == Constantes.ACCION_TRAVELLING)
			{
				// Returns the first travelling action in insertion order, or null when there is
				// none, so callers must check hayAccionTravelling first or test the result for
				// null.
				return (AccionTravelling)accion ;
			}
		}
		return null ;
	}

	//añadir objeto
	public void addObject(Accion accion) 
	{
		if(container == null)
		{
			container = new ArrayList<Accion>() ;
		}
		container.add(accion) ;
	}
	
	//contar acciones
	public int countAcciones()
	{
		return container.size() ;
	}
	
	//devuelve accion i-esima
	public Accion getAccion(int indice)
	{
		// Throws IndexOutOfBoundsException for an index outside 0..countAcciones()-1.
		return container.get(indice) ;
	}
	
	//método que devuelve la coordenada X centro zoom del elemento AccionZoomOut
	public int obtenerXCoorZoomOut()
	{
		for(int i=0; i<countAcciones(); i++)
		{
			Accion accion = getAccion(i) ;
			if(accion.idAccion == Constantes.ACCION_ZOOMOUT)
			{
				AccionZoomOut zoomOut = (AccionZoomOut) getAccion(i); 
				return zoomOut.centroEjeX; 
			}
		}
		// Returns 0 when there is no zoom-out action, which looks the same as a real centre of 0;
		// hayAccionZoomOut tells the two cases apart.
		return 0 ;
	}
	
	//método que devuelve la coordenada Y centro zoom del elemento AccionZoomOut
	public int obtenerYCoorZoomOut()
	{
		for(int i=0; i<countAcciones(); i++)
		{
			Accion accion = getAccion(i) ;
			if(accion.idAccion == Constantes.ACCION_ZOOMOUT)
			{
				AccionZoomOut zoomOut = (AccionZoomOut) getAccion(i); 
				return zoomOut.centroEjeY; 
			}
		}
		// Returns 0 when there is no zoom-out action, as obtenerXCoorZoomOut does.
		return 0 ;
	}
	
	//método que devuelve el nivel del elemento AccionZoomOut
	public int obtenerNivelZoomOut()
	{
		for(int i=0; i<countAcciones(); i++)
		{
			Accion accion = getAccion(i) ;
			if(accion.idAccion == Constantes.ACCION_ZOOMOUT)
			{
				AccionZoomOut zoomOut = (AccionZoomOut) getAccion(i); 
				return zoomOut.nivel; 
			}
		}
		// A level of 0 also means that no zoom-out action was found.
		return 0 ;
	}
	
	//método para detener la animación de las acciones
	public void detenerAcciones()
	{
		for(int i=0; i<this.countAcciones(); i++)
		{
			Accion accion = container.get(i) ;
			// Stops every action, whatever its kind; an empty list does nothing.
			accion.detenerAnimacion();
		}
	}
}
