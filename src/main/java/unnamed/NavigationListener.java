package unnamed;

/**
 * Menerima opsi tersembunyi yang dipilih lewat urutan tombol di menu utama.
 */
public interface NavigationListener {
    void onOptionSelected(int option);
}
