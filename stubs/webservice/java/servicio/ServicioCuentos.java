/*
 * STAND-IN for the story web service (ws_idioma), which can't be had here. A small JDK HttpServer on
 * 127.0.0.1 that answers the app's calls from its own data file, stubs/webservice/data/cuentos.json,
 * and serves the image and mp3 files beside it. Every JSON answer is {"status":"OK","content":...};
 * an unknown path answers 404. Ratings are kept in memory while it runs. Only a test's own call
 * (cortarRespuestas) makes its answers break off halfway, as a connection lost midway does.
 *
 * By hand (port 8080): mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=servicio.ServicioCuentos
 * then run the app with -Dblueplanettales.baseUrl=http://127.0.0.1:8080/ws_idioma/
 */
package servicio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicioCuentos {

    public static final File DATOS = new File("stubs/webservice/data");

    private final HttpServer server;
    private final JSONArray cuentos;
    private final Map<Integer, List<Integer>> valoraciones = new HashMap<>();
    private volatile boolean cortar;

    private ServicioCuentos(int puerto) throws IOException, JSONException {
        cuentos = new JSONObject(new String(Files.readAllBytes(new File(DATOS, "cuentos.json").toPath()),
                StandardCharsets.UTF_8)).getJSONArray("cuentos");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        server.createContext("/ws_idioma/", this::atender);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ServicioCuentos");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static ServicioCuentos iniciar(int puerto) throws IOException, JSONException {
        return new ServicioCuentos(puerto);
    }

    public int puerto() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + puerto() + "/ws_idioma/";
    }

    /** Forgets the ratings received, so that the story's puntuacion is that of the data file again. */
    public synchronized void borrarValoraciones() {
        valoraciones.clear();
    }

    /** While set, each answer breaks off halfway. */
    public void cortarRespuestas(boolean cortar) {
        this.cortar = cortar;
    }

    public static void main(String[] args) throws Exception {
        ServicioCuentos servicio = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Story web service stand-in at " + servicio.baseUrl());
        Thread.currentThread().join();
    }

    private void atender(HttpExchange ex) throws IOException {
        byte[] respuesta;
        try {
            String ruta = ex.getRequestURI().getPath().substring("/ws_idioma/".length());
            respuesta = "POST".equals(ex.getRequestMethod()) ? post(ruta) : get(ruta);
        } catch (JSONException | RuntimeException e) {
            respuesta = null;
        }
        if (respuesta == null) {
            ex.sendResponseHeaders(404, -1);
        } else if (cortar) {
            // Chunked, half of the answer, then the connection drops with no closing chunk.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(respuesta, 0, respuesta.length / 2);
            ex.getResponseBody().flush();
            throw new IOException("connection lost midway");
        } else {
            ex.sendResponseHeaders(200, respuesta.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(respuesta);
            }
        }
        ex.close();
    }

    private byte[] post(String ruta) throws JSONException {
        String[] p = ruta.split("/");
        // puntuacion/1/{idDogma}/{valoracion}
        if (p.length == 4 && p[0].equals("puntuacion") && p[1].equals("1") && cuento("idDogma", Integer.parseInt(p[2])) != null) {
            synchronized (this) {
                valoraciones.computeIfAbsent(Integer.parseInt(p[2]), k -> new ArrayList<>()).add(Integer.parseInt(p[3]));
            }
            return ok("");
        }
        return null;
    }

    private byte[] get(String ruta) throws JSONException, IOException {
        String[] p = ruta.split("/");
        if (p.length == 4 && p[0].equals("cuento")) {
            JSONObject cuento = p[1].equals("1") ? cuento("idCuento", Integer.parseInt(p[3])) : cuento("idDogma", Integer.parseInt(p[3]));
            if (cuento == null || !cuento.getJSONObject("idiomas").has(p[2]))
                return null;
            if (p[1].equals("1"))
                return ok(new JSONArray().put(dogma(cuento)).toString());
            if (p[1].equals("2"))
                return ok(info(cuento, p[2]).toString());
        }
        if (p.length == 5 && p[0].equals("slide") && p[1].equals("1")) {
            // slide/1/{idDogma del cuento}/{idIdioma}/{1 preview, 2 todas}
            JSONObject cuento = cuento("idDogma", Integer.parseInt(p[2]));
            if (cuento == null || !cuento.getJSONObject("idiomas").has(p[3]))
                return null;
            JSONArray slides = cuento.getJSONArray("slides");
            int num = p[4].equals("1") ? cuento.getInt("numPreview") : p[4].equals("2") ? slides.length() : -1;
            if (num < 0)
                return null;
            JSONArray dogmas = new JSONArray();
            for (int i = 0; i < num; i++)
                dogmas.put(dogma(slides.getJSONObject(i)));
            return ok(dogmas.toString());
        }
        if (p.length == 4 && p[0].equals("slide") && p[1].equals("2"))
            return slideInfo(Integer.parseInt(p[2]), p[3]);
        if (p.length >= 4 && p[0].equals("slide") && p[1].startsWith("cuento_"))
            return listaImagenes(Integer.parseInt(p[1].substring("cuento_".length())), p);
        File archivo = new File(DATOS, ruta);
        if (!ruta.contains("..") && !ruta.endsWith(".json") && archivo.isFile())
            return Files.readAllBytes(archivo.toPath());
        return null;
    }

    /** The story whose "idCuento" or "idDogma" (the clave) has the given value, or null. */
    private JSONObject cuento(String clave, int valor) throws JSONException {
        for (int i = 0; i < cuentos.length(); i++) {
            if (cuentos.getJSONObject(i).getInt(clave) == valor)
                return cuentos.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject dogma(JSONObject o) throws JSONException {
        return new JSONObject().put("idDogma", o.getInt("idDogma")).put("version", o.getInt("version"));
    }

    private JSONObject info(JSONObject cuento, String idioma) throws JSONException {
        JSONObject info = new JSONObject(cuento.getJSONObject("info").toString());
        JSONObject textos = cuento.getJSONObject("idiomas").getJSONObject(idioma);
        for (java.util.Iterator<String> claves = textos.keys(); claves.hasNext();) {
            String clave = claves.next();
            info.put(clave, textos.get(clave));
        }
        info.put("numSlides", cuento.getJSONArray("slides").length());
        info.put("numPreview", cuento.getInt("numPreview"));
        info.put("puntuacion", puntuacion(cuento));
        return info;
    }

    /** The rounded mean of the data file's ratings and those received. */
    private synchronized int puntuacion(JSONObject cuento) throws JSONException {
        List<Integer> todas = new ArrayList<>();
        JSONArray iniciales = cuento.getJSONArray("valoraciones");
        for (int i = 0; i < iniciales.length(); i++)
            todas.add(iniciales.getInt(i));
        todas.addAll(valoraciones.getOrDefault(cuento.getInt("idDogma"), new ArrayList<>()));
        double suma = 0;
        for (int v : todas)
            suma += v;
        return todas.isEmpty() ? 0 : (int) Math.round(suma / todas.size());
    }

    private Object[] buscarSlide(int idDogma) throws JSONException {
        for (int c = 0; c < cuentos.length(); c++) {
            JSONArray slides = cuentos.getJSONObject(c).getJSONArray("slides");
            for (int i = 0; i < slides.length(); i++) {
                if (slides.getJSONObject(i).getInt("idDogma") == idDogma)
                    return new Object[] { cuentos.getJSONObject(c), slides.getJSONObject(i), i + 1 };
            }
        }
        return null;
    }

    private byte[] slideInfo(int idDogma, String idioma) throws JSONException {
        Object[] encontrada = buscarSlide(idDogma);
        if (encontrada == null || !((JSONObject) encontrada[1]).getJSONObject("textos").has(idioma))
            return null;
        JSONObject cuento = (JSONObject) encontrada[0];
        JSONObject slide = (JSONObject) encontrada[1];
        int pagina = (Integer) encontrada[2];
        String carpeta = "/cuento_" + cuento.getInt("idCuento") + "/";
        JSONObject info = new JSONObject()
                .put("tipo", slide.getInt("tipo"))
                .put("numPagina", pagina)
                .put("narracionURL", slide.getString("narracionURL").replace("{idioma}", idioma))
                .put("efectoURL", slide.getString("efectoURL"))
                .put("jsonURLImagenes", carpeta + "img/slide_" + pagina + ".json")
                .put("jsonURLTextos", carpeta + idioma + "/txt/slide_" + pagina + ".json");
        return ok(info.toString());
    }

    /** slide/cuento_{id}/img/slide_{n}.json, or slide/cuento_{id}/{idioma}/txt/slide_{n}.json for the texts. */
    private byte[] listaImagenes(int idCuento, String[] p) throws JSONException {
        JSONObject cuento = cuento("idCuento", idCuento);
        String archivo = p[p.length - 1];
        boolean textos = p.length == 5 && p[3].equals("txt");
        if (cuento == null || !archivo.matches("slide_\\d+\\.json") || !(textos || p.length == 4 && p[2].equals("img")))
            return null;
        int pagina = Integer.parseInt(archivo.replaceAll("\\D", ""));
        JSONArray slides = cuento.getJSONArray("slides");
        if (pagina < 1 || pagina > slides.length())
            return null;
        JSONObject slide = slides.getJSONObject(pagina - 1);
        if (!textos)
            return ok(slide.getJSONArray("imagenes").toString());
        if (!slide.getJSONObject("textos").has(p[2]))
            return null;
        JSONObject texto = new JSONObject()
                .put("imageURL", "img/" + p[2] + "/texto_" + pagina + ".png")
                .put("ejeX", 200).put("ejeY", 1300)
                .put("texto", slide.getJSONObject("textos").getString(p[2]))
                .put("tipoEjecucion", 0)
                .put("accion", new JSONArray());
        return ok(new JSONArray().put(texto).toString());
    }

    private static byte[] ok(String content) throws JSONException {
        return new JSONObject().put("status", "OK").put("content", content).toString().getBytes(StandardCharsets.UTF_8);
    }
}
