/** Stand-in for the update server: serves PowerGrasp's JAD from this machine (usage: java updateserver.JadServer <port> <MIDlet-Version>). */
package updateserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class JadServer {
    public static final String PATH = "/powergrasp/PowerGrasp.jad";

    /** Starts serving the JAD with the given version on the port (0: any free port). */
    public static HttpServer start(int port, String version) throws IOException {
        final byte[] jad = ("MIDlet-Name: PowerGrasp\r\nMIDlet-Vendor: Dexter\r\nMIDlet-Version: " + version
                + "\r\nMIDlet-Jar-URL: PowerGrasp.jar\r\n").getBytes("UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                boolean found = exchange.getRequestURI().getPath().equals(PATH);
                byte[] body = found ? jad : "Not found\n".getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type",
                        found ? "text/vnd.sun.j2me.app-descriptor" : "text/plain");
                exchange.sendResponseHeaders(found ? 200 : 404, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java updateserver.JadServer <port> <MIDlet-Version>");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Serving " + PATH + " (MIDlet-Version " + args[1] + ") on port "
                + server.getAddress().getPort());
    }
}
