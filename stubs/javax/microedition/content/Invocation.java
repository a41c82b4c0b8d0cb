/** Stand-in for the phone's JSR-211 content handler API, written for running PowerGrasp in MicroEmulator: a request for a URL. */
package javax.microedition.content;

public final class Invocation {
    public static final int OK = 5;
    public static final int CANCELLED = 6;
    private final String url;

    Invocation(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }
}
