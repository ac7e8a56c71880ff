/*
 * Stand-in for the app's server, on the JDK alone. POST /ComPublic/app/info answers an Android
 * app {"Code":0,"Msg":"","Data":<data>/<TenantId>.json}; another OS or an unknown tenant gets
 * Code 1 and a message. GET /files/<name> serves <data>/<name>, the files that the data names.
 * Run from the project folder: java stubs/server/AppServer.java
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class AppServer {
    public static void start(int port, File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/ComPublic/app/info", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] field = pair.split("=", 2);
                form.put(URLDecoder.decode(field[0], UTF_8), field.length > 1 ? URLDecoder.decode(field[1], UTF_8) : "");
            }
            System.out.println("POST /ComPublic/app/info " + form);
            String tenant = form.getOrDefault("TenantId", "");
            File file = new File(data, tenant + ".json");
            String body = "{\"Code\":1,\"Msg\":\"未找到租户 " + tenant.replaceAll("\\W", "") + "\"}";
            if (!"Android".equals(form.get("OS"))) {
                body = "{\"Code\":1,\"Msg\":\"只支持Android\"}";
            } else if (tenant.matches("\\w+") && file.isFile()) {
                body = "{\"Code\":0,\"Msg\":\"\",\"Data\":" + Files.readString(file.toPath()) + "}";
            }
            send(exchange, 200, body.getBytes(UTF_8));
        });
        server.createContext("/files/", exchange -> {
            File file = new File(data, exchange.getRequestURI().getPath().substring("/files/".length()));
            send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
        });
        server.start();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        start(8090, new File("stubs/server/data"));
        System.out.println("App server on http://localhost:8090");
    }
}
