/*
 * Working replacement for the restaurant's server, which can't be had here. It answers the calls the
 * app makes (../shared/API.md) from in-memory state, seeded from datos.json beside this file, and from
 * the calls before them. The JDK's own HTTP server, on loopback only. The restaurant starts unpaid:
 * only setPagado, a Java call in the same process, marks it paid.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServidorRestaurante {

    /** Una mesa y su pedido abierto: idPedido "-1" cuando esta libre. */
    private static class Mesa {
        JSONObject datos;
        String idPedido = "-1";
        List<JSONObject> consumo = new ArrayList<>();
    }

    private static class Pago {
        JSONObject info;
        int sesion;
        List<JSONObject> lineas;
    }

    private HttpServer http;
    private boolean pagado = false;
    private JSONObject datos;
    private Map<String, JSONObject> usuarios;
    private Map<String, String> tokens;
    private Map<String, Mesa> mesas;
    private Map<String, JSONObject> productos;
    /** Lineas de pedido aun no preparadas, la mas antigua primero. */
    private List<JSONObject> cocina;
    private List<Pago> pagos;
    private List<Map<String, String>> registros;
    private boolean cajaAbierta;
    private int sesion;
    private int ultimoPedido;
    private int ultimoDetalle;

    public ServidorRestaurante() throws IOException, JSONException {
        reiniciar();
    }

    /** Vuelve al estado de datos.json; la suscripcion queda como estaba. */
    public synchronized void reiniciar() throws IOException, JSONException {
        try (InputStream in = ServidorRestaurante.class.getResourceAsStream("datos.json")) {
            datos = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        usuarios = new LinkedHashMap<>();
        tokens = new HashMap<>();
        mesas = new LinkedHashMap<>();
        productos = new LinkedHashMap<>();
        cocina = new ArrayList<>();
        pagos = new ArrayList<>();
        registros = new ArrayList<>();
        JSONArray arr = datos.getJSONArray("usuarios");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject u = arr.getJSONObject(i);
            u.put("idEmpresa", datos.getString("idEmpresa"));
            usuarios.put(u.getString("UUID"), u);
        }
        arr = datos.getJSONArray("mesas");
        for (int i = 0; i < arr.length(); i++) {
            Mesa m = new Mesa();
            m.datos = arr.getJSONObject(i);
            m.datos.put("idEmpresa", datos.getString("idEmpresa")).put("created_at", ahora("yyyy-MM-dd HH:mm:ss"))
                    .put("created_by", "1").put("estado", "1");
            mesas.put(m.datos.getString("idMesa"), m);
        }
        arr = datos.getJSONArray("productos");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject p = arr.getJSONObject(i);
            p.put("idEmpresa", datos.getString("idEmpresa")).put("created_at", ahora("yyyy-MM-dd HH:mm:ss"))
                    .put("created_by", "1");
            productos.put(p.getString("idProducto"), p);
        }
        cajaAbierta = datos.getString("caja").equals("OPEN");
        sesion = cajaAbierta ? 1 : 0;
        ultimoPedido = 0;
        ultimoDetalle = 0;
    }

    public synchronized void setPagado(boolean pagado) {
        this.pagado = pagado;
    }

    /** Escucha en 127.0.0.1; puerto 0 toma uno libre. Devuelve la URL base, terminada en "/". */
    public String iniciar(int puerto) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        http.createContext("/api/", this::atender);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void detener() {
        http.stop(0);
    }

    private void atender(HttpExchange ex) throws IOException {
        JSONObject r;
        try {
            String ruta = ex.getRequestURI().getPath().substring("/api/".length());
            String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            r = responder(ruta, formulario(cuerpo), ex.getRequestHeaders().getFirst("token"));
        } catch (Exception e) {
            r = new JSONObject();
            try {
                r.put("code", "ERROR");
            } catch (JSONException ignorada) {
            }
        }
        byte[] bytes = r.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> formulario(String cuerpo) {
        Map<String, String> form = new HashMap<>();
        for (String par : cuerpo.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                form.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
                        URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private synchronized JSONObject responder(String ruta, Map<String, String> form, String token) throws JSONException {
        String[] p = ruta.split("/");
        if (ruta.equals("login")) return login(form.get("UUID"));
        if (ruta.equals("registro")) return registro(form);
        if (token == null || !tokens.containsValue(token)) return codigo("TOKEN");
        switch (ruta) {
            case "logout":
                tokens.remove(form.get("uuid"));
                return codigo(usuarios.remove(form.get("uuid")) != null ? "OK" : "ERROR");
            case "mesas":
                return cajaAbierta ? codigo("OK").put("data", listaMesas()) : codigo("CLOSE");
            case "meseros":
                JSONArray meseros = new JSONArray();
                for (JSONObject u : usuarios.values()) {
                    if (u.getString("keyRol").equals("mesero")) meseros.put(new JSONObject().put("nombre", u.getString("nombre")));
                }
                return codigo("OK").put("data", meseros);
            case "productos":
                return codigo("OK").put("data", new JSONArray(productos.values()));
            case "cocina":
                return codigo("OK").put("items", pendientes());
            case "check":
                return codigo(cajaAbierta ? "OK" : "CLOSE").put("stats", estadisticas());
            case "caja/open":
                if (cajaAbierta) return codigo("OPEN");
                cajaAbierta = true;
                sesion++;
                return codigo("OK");
            case "caja/close":
            case "caja/close/force":
                return cerrarCaja(ruta.endsWith("force"));
            case "lista/pago":
                JSONArray items = new JSONArray();
                for (Pago pago : pagos) {
                    if (pago.sesion == sesion) items.put(pago.info);
                }
                return codigo("OK").put("items", items);
            case "pago/detalle":
                return detallePago(form.get("idpago"));
        }
        if (p[0].equals("cocina") && p.length == 4 && p[1].equals("remove")) {
            return prepararUnidades(p[2], Integer.parseInt(p[3]));
        }
        if (p[0].equals("mesa") && p.length >= 3) {
            return mesa(p, form);
        }
        return codigo("ERROR");
    }

    private JSONObject login(String uuid) throws JSONException {
        JSONObject u = usuarios.get(uuid);
        if (u == null) return codigo("NEW");
        if (!pagado) return codigo("UNPAID");
        String token = UUID.randomUUID().toString();
        tokens.put(uuid, token);
        JSONObject usuario = new JSONObject(u.toString())
                .put("caja", cajaAbierta ? "OPEN" : "CLOSE")
                .put("restaurante", datos.getString("restaurante"));
        JSONObject r = codigo(cajaAbierta ? "OPEN" : "CLOSE").put("token", token).put("usuario", usuario);
        if (cajaAbierta) r.put("productos", new JSONArray(productos.values()));
        return r;
    }

    private JSONObject registro(Map<String, String> form) throws JSONException {
        for (String campo : new String[]{"nombre", "telefono", "correo", "razonsocial", "ruc", "pais", "ciudad"}) {
            if (form.get(campo) == null || form.get(campo).trim().isEmpty()) return codigo("ERROR");
        }
        registros.add(form);
        return codigo("OK");
    }

    private JSONArray listaMesas() throws JSONException {
        JSONArray arr = new JSONArray();
        for (Mesa m : mesas.values()) {
            arr.put(new JSONObject().put("idMesa", m.datos.getString("idMesa")).put("nombre", m.datos.getString("nombre"))
                    .put("capacidad", m.datos.getString("capacidad")).put("idEmpresa", m.datos.getString("idEmpresa"))
                    .put("idPedido", m.idPedido).put("montototal", total(m.consumo)));
        }
        return arr;
    }

    /** p: "mesa", ids ("3" o "3,7"), accion y, para remove, el iddetallePedido. */
    private JSONObject mesa(String[] p, Map<String, String> form) throws JSONException {
        List<Mesa> lista = new ArrayList<>();
        for (String id : p[1].split(",")) {
            if (!mesas.containsKey(id)) return codigo("ERROR");
            lista.add(mesas.get(id));
        }
        Mesa m = lista.get(0);
        switch (p[2]) {
            case "show":
                JSONObject info = new JSONObject(m.datos.toString()).put("idPedido", m.idPedido).put("montototal", total(m.consumo));
                return codigo("OK").put("mesa", info).put("consumo", new JSONArray(m.consumo));
            case "add":
                return agregar(m, new JSONArray(form.get("productos")));
            case "remove":
                for (JSONObject linea : m.consumo) {
                    if (linea.getString("iddetallePedido").equals(p[3])) {
                        m.consumo.remove(linea);
                        cocina.remove(linea);
                        return codigo("OK");
                    }
                }
                return codigo("ERROR");
            case "deny":
                if (m.idPedido.equals("-1")) return codigo("ERROR");
                liberar(m);
                return codigo("OK");
            case "check":
                List<JSONObject> lineas = new ArrayList<>();
                for (Mesa mesa : lista) lineas.addAll(mesa.consumo);
                return codigo("OK").put("montototal", total(lineas));
            case "pay":
                return pagar(lista, form);
        }
        return codigo("ERROR");
    }

    private JSONObject agregar(Mesa m, JSONArray ids) throws JSONException {
        if (!cajaAbierta) return codigo("CLOSE");
        for (int i = 0; i < ids.length(); i++) {
            if (!productos.containsKey(ids.getString(i))) return codigo("ERROR");
        }
        if (m.idPedido.equals("-1")) m.idPedido = String.valueOf(++ultimoPedido);
        for (int i = 0; i < ids.length(); i++) {
            JSONObject producto = productos.get(ids.getString(i));
            JSONObject linea = new JSONObject().put("iddetallePedido", String.valueOf(++ultimoDetalle))
                    .put("idPedido", m.idPedido).put("idProducto", producto.getString("idProducto"))
                    .put("nombre_producto", producto.getString("nombre")).put("precio", producto.getString("precio"))
                    .put("fecha", ahora("yyyy-MM-dd HH:mm:ss"));
            m.consumo.add(linea);
            cocina.add(linea);
        }
        return codigo("OK");
    }

    /** Cancela el pedido de la mesa: sus lineas salen tambien de la cola de cocina. */
    private void liberar(Mesa m) {
        cocina.removeAll(m.consumo);
        m.consumo = new ArrayList<>();
        m.idPedido = "-1";
    }

    private JSONObject pagar(List<Mesa> lista, Map<String, String> form) throws JSONException {
        Pago pago = new Pago();
        pago.lineas = new ArrayList<>();
        for (Mesa m : lista) {
            if (!m.idPedido.equals("-1")) pago.lineas.addAll(m.consumo);
        }
        if (pago.lineas.isEmpty()) return codigo("ERROR");
        for (Mesa m : lista) {
            m.consumo = new ArrayList<>();
            m.idPedido = "-1";
        }
        pago.sesion = sesion;
        String idPago = String.valueOf(pagos.size() + 1);
        pago.info = new JSONObject().put("idPago", idPago).put("nombre", form.get("nombre")).put("ruc", form.get("ruc"))
                .put("fecha", ahora("yyyy-MM-dd")).put("hora", ahora("HH:mm:ss")).put("tipo_pago", form.get("tipo_pago"))
                .put("monto", total(pago.lineas)).put("confirmacion", form.get("confirmacion"))
                .put("idEmpresa", datos.getString("idEmpresa"));
        pagos.add(pago);
        return codigo("OK").put("idPago", idPago);
    }

    private JSONObject detallePago(String idPago) throws JSONException {
        for (Pago pago : pagos) {
            if (pago.info.getString("idPago").equals(idPago)) {
                Map<String, JSONObject> porProducto = new LinkedHashMap<>();
                for (JSONObject linea : pago.lineas) {
                    JSONObject d = porProducto.get(linea.getString("idProducto"));
                    if (d == null) {
                        d = new JSONObject().put("n", 0).put("idProducto", linea.getString("idProducto"))
                                .put("nombre_producto", linea.getString("nombre_producto")).put("precio", linea.getString("precio"));
                        porProducto.put(linea.getString("idProducto"), d);
                    }
                    d.put("n", d.getInt("n") + 1);
                }
                JSONObject info = new JSONObject(pago.info.toString())
                        .put("fecha_hora", pago.info.getString("fecha") + " " + pago.info.getString("hora"));
                return codigo("OK").put("info", info).put("detalle", new JSONArray(porProducto.values()));
            }
        }
        return codigo("ERROR");
    }

    /** Unidades pendientes por producto, en el orden en que se pidieron. */
    private JSONArray pendientes() throws JSONException {
        Map<String, JSONObject> porProducto = new LinkedHashMap<>();
        for (JSONObject linea : cocina) {
            JSONObject item = porProducto.get(linea.getString("idProducto"));
            if (item == null) {
                item = new JSONObject().put("n", 0).put("idProducto", linea.getInt("idProducto"))
                        .put("nombre_producto", linea.getString("nombre_producto"));
                porProducto.put(linea.getString("idProducto"), item);
            }
            item.put("n", item.getInt("n") + 1);
        }
        return new JSONArray(porProducto.values());
    }

    private JSONObject prepararUnidades(String idProducto, int n) throws JSONException {
        if (!cajaAbierta) return codigo("CLOSE");
        Iterator<JSONObject> it = cocina.iterator();
        while (n > 0 && it.hasNext()) {
            if (it.next().getString("idProducto").equals(idProducto)) {
                it.remove();
                n--;
            }
        }
        return codigo("OK").put("items", pendientes());
    }

    private JSONObject cerrarCaja(boolean forzado) throws JSONException {
        for (Mesa m : mesas.values()) {
            if (!m.idPedido.equals("-1")) return codigo("MESAS");
        }
        if (!cocina.isEmpty() && !forzado) return codigo("ITEMS");
        cocina.clear();
        cajaAbierta = false;
        return codigo("OK");
    }

    /** Sumas de los pagos de la sesion de caja actual, o de la ultima si esta cerrada. */
    private JSONObject estadisticas() throws JSONException {
        double efectivo = 0;
        double tarjeta = 0;
        for (Pago pago : pagos) {
            if (pago.sesion != sesion) continue;
            if (pago.info.getString("tipo_pago").equals("TARJETA")) tarjeta += pago.info.getDouble("monto");
            else efectivo += pago.info.getDouble("monto");
        }
        return new JSONObject().put("TOTAL", redondear(efectivo + tarjeta)).put("EFECTIVO", redondear(efectivo))
                .put("TARJETA", redondear(tarjeta));
    }

    private static double total(List<JSONObject> lineas) throws JSONException {
        double suma = 0;
        for (JSONObject linea : lineas) suma += linea.getDouble("precio");
        return redondear(suma);
    }

    private static double redondear(double monto) {
        return Math.round(monto * 100) / 100.0;
    }

    private static JSONObject codigo(String code) throws JSONException {
        return new JSONObject().put("code", code);
    }

    private static String ahora(String formato) {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(formato));
    }
}
