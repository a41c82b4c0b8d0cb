/** Stand-in for the phone's JSR-211 content handler API, written for running PowerGrasp in MicroEmulator: the registered handler's side. */
package javax.microedition.content;

public interface ContentHandlerServer {
    Invocation getRequest(boolean wait);

    boolean finish(Invocation invocation, int status);

    void setListener(RequestListener listener);
}
