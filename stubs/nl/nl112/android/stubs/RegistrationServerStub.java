// STAND-IN for the device registration server (the real one can't be had), JDK only: it accepts
// every request as a registration, keeps its body in `registrations` and answers 200 {"success":true}.
// Start: java stubs/nl/nl112/android/stubs/RegistrationServerStub.java 8080  and set the app's
// preference nl112_registration_server_url to http://127.0.0.1:8080/api/devices
package nl.nl112.android.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RegistrationServerStub {
    public final List<String> registrations = new CopyOnWriteArrayList<>();
    private final HttpServer _server;

    /** Listens on 127.0.0.1; port 0 takes a free one (getPort()). */
    public RegistrationServerStub(int port) throws IOException {
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _server.createContext("/", this::handle);
        _server.start();
    }

    public int getPort() {
        return _server.getAddress().getPort();
    }

    public void stop() {
        _server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        registrations.add(body);
        System.out.println("registration: " + body);
        byte[] answer = "{\"success\":true}".getBytes("UTF-8");
        exchange.sendResponseHeaders(200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        new RegistrationServerStub(Integer.parseInt(args[0]));
        System.out.println("Registration stand-in on http://127.0.0.1:" + args[0] + "/api/devices");
    }
}
