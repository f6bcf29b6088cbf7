// Part of the API server stand-in: one request's parameters (query string and form body) and JSON body.
package apiserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
    public final String method;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final byte[] body;

    Request(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        // Spring leaves '+' unencoded in query values ("... +0000"), so there it stays a '+'.
        parse(exchange.getRequestURI().getRawQuery(), true);
        body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(new String(body, "UTF-8"), false);
    }

    public String param(String name) {
        return params.get(name);
    }

    /** The parameter, or a 400 when it is missing or empty. */
    public String required(String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) throw new ApiException(400, "Missing parameter: " + name);
        return value;
    }

    public Integer intParam(String name) {
        String value = params.get(name);
        try {
            return value == null || value.isEmpty() ? null : Integer.valueOf(value);
        } catch (NumberFormatException e) {
            throw new ApiException(400, "Not a number: " + name);
        }
    }

    public Double doubleParam(String name) {
        String value = params.get(name);
        try {
            return value == null || value.isEmpty() ? null : Double.valueOf(value);
        } catch (NumberFormatException e) {
            throw new ApiException(400, "Not a number: " + name);
        }
    }

    public boolean flag(String name) {
        return Boolean.parseBoolean(params.get(name));
    }

    /** The body as JSON, or a 400 when it is none. */
    public JsonNode json() {
        try {
            return State.JSON.readTree(body);
        } catch (IOException e) {
            throw new ApiException(400, "Bad JSON body");
        }
    }

    private void parse(String text, boolean keepPlus) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            if (keepPlus) {
                key = key.replace("+", "%2B");
                value = value.replace("+", "%2B");
            }
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
