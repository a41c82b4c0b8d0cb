/*
 * Registers the app with the JSR-211 registry as the "open" handler for its MIME types and archive
 * extensions, and passes the URL of each incoming request to openArchive. If registration fails,
 * the failure is only logged and the app runs without the handler.
 */
package unnamed;

import javax.microedition.content.ContentHandlerServer;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.content.RequestListener;

import com.norvovik.powergrasp.PowerGrasp;

/**
 * Pengendali konten JSR-211: mendaftarkan PowerGrasp untuk tipe arsip dan membuka arsip yang diserahkan aplikasi lain.
 */
public final class ChapiHandler implements RequestListener {
    private final PowerGrasp app;

    public ChapiHandler(PowerGrasp app) {
        this.app = app;
        String classname = app.getClass().getName();
        try {
            ContentHandlerServer server = Registry.getRegistry(classname).register(classname,
                    PowerGrasp.mimeTypes, PowerGrasp.archiveExtensions, new String[] {"open"}, null, null, null);
            server.setListener(this);
        } catch (Exception e) {
            // ContentHandlerException, ClassNotFoundException, IllegalArgumentException, SecurityException
            PowerGrasp.getLogger(app).error("CHAPI registration failed: " + e);
        }
    }

    public void invocationRequestNotify(ContentHandlerServer handler) {
        // false means do not wait; with no pending request, the method returns without calling
        // finish.
        Invocation request = handler.getRequest(false);
        if (request == null) {
            return;
        }
        int status = Invocation.OK;
        try {
            app.openArchive(request.getURL());
        } catch (RuntimeException e) {
            // e.g. a request without a URL
            PowerGrasp.getLogger(app).error("CHAPI request failed: " + e);
            // A RuntimeException from openArchive is reported to the invoking application as
            // CANCELLED, and success as OK.
            status = Invocation.CANCELLED;
        }
        // finish runs for every request that was fetched, so the invoker always gets a status.
        handler.finish(request, status);
    }
}
