/** Stand-in for the phone's JSR-211 content handler API, written for running PowerGrasp in MicroEmulator: told when a request is waiting. */
package javax.microedition.content;

public interface RequestListener {
    void invocationRequestNotify(ContentHandlerServer handler);
}
