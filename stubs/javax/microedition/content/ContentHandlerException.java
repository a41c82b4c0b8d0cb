/** Stand-in for the phone's JSR-211 content handler API, written for running PowerGrasp in MicroEmulator: a failed registration. */
package javax.microedition.content;

import java.io.IOException;

public class ContentHandlerException extends IOException {
}
