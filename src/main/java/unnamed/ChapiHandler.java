package unnamed;

import com.norvovik.powergrasp.PowerGrasp;

/**
 * STUB: to be written.
 */
public final class ChapiHandler {
    public ChapiHandler(PowerGrasp app) { }
}
