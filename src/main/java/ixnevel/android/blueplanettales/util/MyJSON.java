package ixnevel.android.blueplanettales.util;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJSON {
	
	/*********** ATRIBUTOS DE CLASE ************/
	public String content, status, error;
	
	/************* MÉTODOS ******************/
	public MyJSON(JSONObject json) throws JSONException{
		// A null object always fails construction with a JSONException.
		if(json == null){
			this.status = "";
			this.content = null;
			this.error = "";

			throw new JSONException("Null JSON");
		}
		else{

			// A missing "status" or "content" key leaves that field unset.
			if(json.has("status"))
				this.status = json.getString("status");
			if(json.has("content"))
				this.content = json.getString("content");

		}

	}

	public boolean getStatus(){
		// The comparison ignores case, so "ok" and "OK" both count as success; no status is a failure.
		return "OK".equalsIgnoreCase(status);
	}
}
