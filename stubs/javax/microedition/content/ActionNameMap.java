/** Stand-in for the phone's JSR-211 content handler API, written for running PowerGrasp in MicroEmulator: action names (PowerGrasp passes none). */
package javax.microedition.content;

public final class ActionNameMap {
}
