/** Stand-in for the phone's JSR-211 content handler API, written for running PowerGrasp in MicroEmulator: the registry. */
package javax.microedition.content;

public class Registry {
    private Registry() {
    }

    public static Registry getRegistry(String classname) {
        return new Registry();
    }

    /** Of the registration only the suffixes are kept: they decide which file requests reach the handler. */
    public ContentHandlerServer register(String classname, String[] types, String[] suffixes,
            String[] actions, ActionNameMap[] actionnames, String ID, String[] accessAllowed)
            throws ClassNotFoundException, ContentHandlerException {
        return new RegisteredHandler(suffixes);
    }
}
