/*
 * Edits and stores the app settings: compression level, static or dynamic mode, buffer and heap
 * size choices, reverse ZIP opening, GIF animation and three interface animation flags. The fields
 * hold the values; updateFields copies them into the form items, and applyFields reads them back.
 * Storage uses the 9-byte layout of serialize and loadState under the store name passed to
 * TempPathForm. The constructor builds the items and the folder chooser, then calls loadSettings
 * and pushes the animation flags to the chooser. Folder picks come back through handleItemCommand,
 * and closing the chooser returns to this form.
 */
package unnamed;

import com.norvovik.customui.InvalidDataException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStoreException;

public final class SettingsForm extends TempPathForm implements ChooserListener, ItemStateListener {
	/**
	 * Level 9 serves as the gauge start, the reset default and the number appended to the help
	 * text.
	 */
	private static int defaultLevel;
	private static String levelLabel;
	private static final String[] modeNames;
	private static final String helpText;
	private Gauge levelGauge;
	private ChoiceGroup modeGroup;
	private final int[] bufferSizes;
	private ChoiceGroup bufferGroup;
	private final int[] heapSizes;
	private ChoiceGroup heapGroup;
	private ChoiceGroup reverseGroup;
	private ChoiceGroup gifGroup;
	private ChoiceGroup uiGroup;
	private int level;
	private boolean staticMode;
	private int bufferIndex;
	private int heapIndex;
	private boolean reverseZip;
	private boolean gifAnimation;
	private boolean browseAnimation;
	private boolean menuContextAnimation;
	private boolean menuAnimation;

	static {
		levelLabel = "Tingkat kompres:";
		defaultLevel = 9;
		modeNames = new String[] { "Statis", "Dinamik" };
		// The default level is appended straight after the last help line, followed by two spaces.
		helpText = new StringBuffer().append("0:Tak ada kompres\n")
									.append("1 - 3:Kompres cepat\n")
									.append("4 - 9:Kompres terbaik").append(SettingsForm.defaultLevel).append("  ")
									.toString();
	}
	
	/**
	 * Casts folderChooser, so the chooser must already be assigned; only the browse and menu
	 * context flags go to it.
	 */
	private void applyAnimations() {
		((ChooserView) super.folderChooser).setBrowseAnimation(browseAnimation);
		((ChooserView) super.folderChooser).setMenuAnimation(menuContextAnimation);
	}
	
	public SettingsForm(final Display display, final Displayable returnScreen) throws RecordStoreException {
		super("Pengaturan", display, returnScreen, "PowerGrasp settings store");
		// An interactive gauge from 0 to 9, one step per compression level.
		levelGauge = new Gauge(new StringBuffer().append(SettingsForm.levelLabel).append(SettingsForm.defaultLevel).toString(), true, 9, SettingsForm.defaultLevel);
		modeGroup = new ChoiceGroup("Kode", Choice.POPUP, SettingsForm.modeNames, null);
		// Entry i of bufferGroup shows bufferSizes[i] bytes, so getBufferSize maps the stored
		// index straight to a size.
		bufferSizes = new int[] { 4096, 65536, 262144 };
		bufferGroup = new ChoiceGroup("Ukuran buffer", Choice.POPUP,
				new String[] {
						new StringBuffer().append("Kecil (").append(bufferSizes[0]).append(")").toString(),
						new StringBuffer().append("Sedang (").append(bufferSizes[1]).append(")").toString(),
						new StringBuffer().append("Besar (").append(bufferSizes[2]).append(")").toString() },
				null);
		// Entry i of heapGroup pairs with heapSizes[i]; the "Tanpa batas" entry maps to -1 rather
		// than a byte count.
		heapSizes = new int[] { 1048576, 2097152, -1 };
		heapGroup = new ChoiceGroup("Ukuran heap PPM", Choice.POPUP, new String[] {
				"1 Mb",
				"2 Mb",
				"Tanpa batas" }, null);
		reverseGroup = new ChoiceGroup(null, Choice.MULTIPLE, new String[] { "Membuka berlawanan dari akhir ZIP" }, null);
		gifGroup = new ChoiceGroup(null, Choice.MULTIPLE, new String[] { "Tampilkan Animasi GIF" }, null);
		uiGroup = new ChoiceGroup("Antar muka", Choice.MULTIPLE, new String[] { "Animasi menjelajah", "Animasi konteks menu", "Animasi menu"
		}, null);
		
		modeGroup.setFitPolicy(Choice.TEXT_WRAP_ON);
		bufferGroup.setFitPolicy(Choice.TEXT_WRAP_ON);
		heapGroup.setFitPolicy(Choice.TEXT_WRAP_ON);
		
		this.append(this.levelGauge);
		this.append(new StringItem("Keterangan\n", helpText));
		this.append(this.modeGroup);
		this.append(this.bufferGroup);
		this.append(this.heapGroup);
		this.append(this.reverseGroup);
		this.append(this.gifGroup);
		this.append(this.uiGroup);

		final ChooserView chooserView = new ChooserView("Pilih Folder", FileFilters.getDefault(), this,
				null, false, false, true, true);
		chooserView.setDisplay(display);
		// Assigned before applyAnimations, which casts this field.
		super.folderChooser = chooserView;
		
		this.loadSettings();
		// Runs after loadSettings so the chooser gets the flag values present once loading is
		// done.
		this.applyAnimations();
		this.setItemStateListener(this);
	}
	
	/**
	 * Defaults: level 9, dynamic mode, buffer index 2 (262144 bytes), heap index 0 (1048576
	 * bytes), reverse ZIP off, GIF and all animations on.
	 */
	public final void resetDefaults() {
		super.resetDefaults();
		this.level = SettingsForm.defaultLevel;
		this.staticMode = false;
		this.bufferIndex = 2;
		this.heapIndex = 0;
		this.reverseZip = false;
		this.gifAnimation = true;
		this.browseAnimation = true;
		this.menuContextAnimation = true;
		this.menuAnimation = true;
	}
	
	public final void applyFields() {
		super.applyFields();
		this.level = this.levelGauge.getValue();
		// Index 0 of the mode group is "Statis", so its selection means static mode.
		this.staticMode = this.modeGroup.isSelected(0);
		this.bufferIndex = this.bufferGroup.getSelectedIndex();
		this.heapIndex = this.heapGroup.getSelectedIndex();
		this.reverseZip = this.reverseGroup.isSelected(0);
		this.gifAnimation = this.gifGroup.isSelected(0);
		this.browseAnimation = this.uiGroup.isSelected(0);
		this.menuContextAnimation = this.uiGroup.isSelected(1);
		this.menuAnimation = this.uiGroup.isSelected(2);
		// Flag changes reach the chooser at once, not only after a restart.
		this.applyAnimations();
	}
	
	public final void loadState(final byte[] array) throws InvalidDataException {
		// Only an exact 9-byte record is accepted; any other length throws InvalidDataException.
		if (array.length != 9) {
			throw new InvalidDataException();
		}
		// Indexes are taken as stored; getBufferSize and getHeapSize use them to index arrays of
		// length 3.
		this.level = array[0];
		// Byte 1 is inverted: 0 means static and any other value dynamic, while bytes 4 to 8 are
		// true only when exactly 1.
		this.staticMode = (array[1] == 0);
		this.bufferIndex = array[2];
		this.heapIndex = array[3];
		this.reverseZip = (array[4] == 1);
		this.gifAnimation = (array[5] == 1);
		this.browseAnimation = (array[6] == 1);
		this.menuContextAnimation = (array[7] == 1);
		this.menuAnimation = (array[8] == 1);
	}
	
	/**
	 * Layout: level, mode, buffer index, heap index, then five flags; the defaults serialize as
	 * {9, 1, 2, 0, 0, 1, 1, 1, 1}.
	 */
	public final byte[] serialize() {
		final byte[] array = new byte[9];
		array[0] = (byte) this.level;
		array[1] = (byte) (this.staticMode ? 0 : 1);
		array[2] = (byte) this.bufferIndex;
		array[3] = (byte) this.heapIndex;
		array[4] = (byte) (this.reverseZip ? 1 : 0);
		array[5] = (byte) (this.gifAnimation ? 1 : 0);
		array[6] = (byte) (this.browseAnimation ? 1 : 0);
		array[7] = (byte) (this.menuContextAnimation ? 1 : 0);
		array[8] = (byte) (this.menuAnimation ? 1 : 0);
		return array;
	}
	
	public final void updateFields() {
		super.updateFields();
		this.levelGauge.setValue(this.level);
		// The label embeds the number, so it is rebuilt with the gauge value.
		this.levelGauge.setLabel(new StringBuffer().append(levelLabel).append(this.level).toString());
		this.modeGroup.setSelectedIndex(this.staticMode ? 0 : 1, true);
		this.bufferGroup.setSelectedIndex(this.bufferIndex, true);
		this.heapGroup.setSelectedIndex(this.heapIndex, true);
		// In a MULTIPLE group this call sets or clears the one element, so each flag maps to its
		// own check box.
		this.reverseGroup.setSelectedIndex(0, this.reverseZip);
		this.gifGroup.setSelectedIndex(0, this.gifAnimation);
		this.uiGroup.setSelectedIndex(0, this.browseAnimation);
		this.uiGroup.setSelectedIndex(1, this.menuContextAnimation);
		this.uiGroup.setSelectedIndex(2, this.menuAnimation);
	}
	
	public final void itemStateChanged(final Item item) {
		if (item == this.levelGauge) {
			// Only gauge moves need handling here, to keep the label number in step with the
			// gauge.
			this.levelGauge.setLabel(new StringBuffer().append(levelLabel).append(this.levelGauge.getValue()).toString());
		}
	}
	
	public final void handleItemCommand(final Displayable screen, final Command command, final String[] items) {
		if (command == ChooserView.selectCommand
				|| command == ChooserView.confirmCommand) {
			// Select and confirm both hand the chooser's path to the superclass check; other
			// commands are ignored.
			super.validateAndSetPath(((ChooserView) super.folderChooser).getSelectedPath());
		}
	}
	
	public final void onDisplayClosed(final Displayable closed) {
		// Closing the chooser always returns to this form.
		super.display.setCurrent(this);
	}
	
	public final int getLevel() {
		return this.level;
	}
	
	public final boolean isStaticMode() {
		return this.staticMode;
	}
	
	public final int getBufferSize() {
		return this.bufferSizes[this.bufferIndex];
	}
	
	public final int getHeapSize() {
		return this.heapSizes[this.heapIndex];
	}
	
	public final boolean isReverseZip() {
		return this.reverseZip;
	}
	
	public final boolean isGifAnimation() {
		return this.gifAnimation;
	}
	
	public final boolean isBrowseAnimation() {
		return this.browseAnimation;
	}
	
	public final boolean isMenuContextAnimation() {
		return this.menuContextAnimation;
	}
	
	public final boolean isMenuAnimation() {
		return this.menuAnimation;
	}
}
