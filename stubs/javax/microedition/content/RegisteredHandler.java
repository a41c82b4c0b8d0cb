/** Stand-in for the phone's JSR-211 content handler API, written for running PowerGrasp in MicroEmulator: the registered handler, handed the file named by -Dchapi.request. */
package javax.microedition.content;

final class RegisteredHandler implements ContentHandlerServer, Runnable {
    private final String[] suffixes;
    private RequestListener listener;
    private Invocation request;

    RegisteredHandler(String[] suffixes) {
        this.suffixes = suffixes;
    }

    /** Like the application manager when the user opens a file with the app: one request, once the app is up. */
    public void setListener(RequestListener listener) {
        this.listener = listener;
        String url = System.getProperty("chapi.request");
        if (listener == null || url == null) {
            return;
        }
        for (int i = 0; i < suffixes.length; i++) {
            if (url.toLowerCase().endsWith(suffixes[i].toLowerCase())) {
                request = new Invocation(url);
                new Thread(this).start();
                return;
            }
        }
    }

    public void run() {
        try {
            // the app's constructor finishes and shows its main menu first
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        listener.invocationRequestNotify(this);
    }

    /**
     * wait is ignored and this never blocks, unlike JSR-211's, which waits for a request when
     * true.
     */
    public Invocation getRequest(boolean wait) {
        Invocation next = request;
        request = null;
        return next;
    }

    public boolean finish(Invocation invocation, int status) {
        return false;
    }
}
