/*
 * Link and id data for one cross-selling entry inside a tale's JSON. The fields are filled only
 * from the JSON passed in, because reading from cache always reports a miss and the web-service
 * step does nothing.
 */
package ixnevel.android.blueplanettales.datamodel;

import ixnevel.android.blueplanettales.cache.DrawableSelling;
import ixnevel.android.blueplanettales.exception.CacheException;

import org.json.JSONException;
import org.json.JSONObject;

public class CrossSelling extends DrawableSelling
{

    public String linkAndroid;
    public int idDogma;

    /**
     * A null object skips the fields here, leaving idDogma at 0 and linkAndroid null.
     */
    public CrossSelling(JSONObject jso) throws JSONException
    {
        super(jso);
        if (jso != null) {
            set(jso);
        }
    }

    public void set(JSONObject jso) throws JSONException {
        super.set(jso);
        // Each key overwrites only when present, so a second call keeps values for keys it lacks.
        if(jso.has("idDogma")) idDogma = jso.getInt("idDogma");
        if(jso.has("linkAndroid")) linkAndroid = jso.getString("linkAndroid");
    }

    @Override
    protected boolean readJSON() throws CacheException, JSONException {
        return false;
    }

    @Override
    protected void getInfoWS() throws JSONException, CacheException, Exception {

    }

}
