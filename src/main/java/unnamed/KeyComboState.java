package unnamed;

/**
 * Keadaan pencocokan urutan tombol; ListView mengisi buffer dan position.
 */
public final class KeyComboState {
    public final int[][] combos;
    /**
     * Tombol pertama dari setiap urutan.
     */
    public final int[] validKeys;
    public final int[] buffer;
    public int position;
    final NavigationListener listener;

    public KeyComboState(int[][] combos, NavigationListener listener) {
        this.combos = combos;
        this.listener = listener;
        validKeys = new int[combos.length];
        int longest = 0;
        // Every combo needs at least one key, or combos[i][0] throws; buffer is sized to hold the
        // longest combo.
        for (int i = 0; i < combos.length; i++) {
            validKeys[i] = combos[i][0];
            longest = Math.max(longest, combos[i].length);
        }
        buffer = new int[longest];
    }
}
