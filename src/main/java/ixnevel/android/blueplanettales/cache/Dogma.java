/*
 * Holds the id and version that key a cached object; set fills them from JSON, accepting either
 * both fields or idDogma alone.
 */
package ixnevel.android.blueplanettales.cache;

import ixnevel.android.blueplanettales.connection.Connection;

import org.json.JSONException;
import org.json.JSONObject;

public class Dogma extends Connection{
    // ----------------------------------------------------------------------------------------
    // ATTRIBUTES
    public int idDogma;
    public int version;

    // ----------------------------------------------------------------------------------------
    // CONSTRUCTOR
    public Dogma(int idDogma, int version) {
        this.idDogma = idDogma;
        this.version = version;
    }

    public Dogma(JSONObject json) throws JSONException {
        set(json);
    }

    // ----------------------------------------------------------------------------------------
    // METHODS
    public void set(JSONObject json) throws JSONException {
        if (json == null){
            throw new JSONException("Null JSON");
        }
        // Null JSON throws. With only idDogma the version resets to 0, so {"idDogma":5} gives 5
        // and 0. JSON with neither key leaves both fields unchanged.
        if (json.has("idDogma") && json.has("version")) {
            idDogma = json.getInt("idDogma");
            version = json.getInt("version");
        }
        else if( json.has("idDogma")){
            idDogma = json.getInt("idDogma");
            version = 0;
        }
    }
}
