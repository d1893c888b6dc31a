/*
 * Checks the JSON answers ConnectionMock gives, parsed with org.json: the story with id 1, the
 * first story dogma, the slide dogma count and the two info lookups by name, plus the null and
 * failure cases. The Splash activity is created before each test, so every lookup runs after its
 * onCreate.
 */
package ixnevel.android.blueplanettales.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ixnevel.android.blueplanettales.AppTest;
import ixnevel.android.blueplanettales.activity.Splash;
import ixnevel.android.blueplanettales.util.MyJSON;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ConnectionMockTest extends AppTest {

    @Before
    public void splash() {
        // create() drives only onCreate, so the activity is never started or resumed.
        Robolectric.buildActivity(Splash.class).create();
    }

    @Test
    public void leeLosJsonDeLosAssets() throws Exception {
        MyJSON cuento = ConnectionMock.getJson(1);
        assertTrue(cuento.getStatus());
        assertEquals("El viaje de la gota de agua", new JSONObject(cuento.content).getString("titulo"));
        assertEquals(7, new JSONArray(ConnectionMock.getJsonCuentosDogma().content).getJSONObject(0).getInt("idDogma"));
        assertEquals(3, new JSONArray(ConnectionMock.getJsonSlidesDogma().content).length());
        // Both info lookups for "cuento" must give exactly the raw content string of story 1.
        assertEquals(cuento.content, ConnectionMock.getJsonCuentoSlideInfo("cuento").content);
        assertEquals(cuento.content, ConnectionMock.getJsonSlideConfigInfo("cuento").content);
        // An unknown id gives null, not a MyJSON whose status is false.
        assertNull(ConnectionMock.getJson(2));
    }

    @Test
    public void unaRespuestaSinStatusEsUnFallo() throws Exception {
        assertFalse(new MyJSON(new JSONObject("{\"content\": \"[]\"}")).getStatus());
    }

    @Test
    public void unAssetQueNoExisteDaNull() throws Exception {
        assertNull(ConnectionMock.getJsonCuentoSlideInfo("slide99"));
        assertNull(ConnectionMock.getJsonSlideConfigInfo("slide99"));
    }
}
