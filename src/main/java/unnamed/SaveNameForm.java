/*
 * Asks for a file name, a format and an extension before saving. The format list mirrors
 * PowerGrasp.openableTypes by index, and each format change rebuilds the extension list from that
 * type's extensions. OK and Cancel go to the given listener as screen commands. The gzip button's
 * backCommand is forwarded to the same listener with the form as the displayable.
 */
package unnamed;

import com.norvovik.powergrasp.PowerGrasp;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class SaveNameForm extends Form implements ItemCommandListener, ItemStateListener {
	private TextField nameField;
	private ChoiceGroup formatGroup;
	private ChoiceGroup extensionGroup;
	private StringItem gzipItem;
	private CommandListener listener;
	/**
	 * The commands are shared statics so the listener can tell them apart by identity.
	 */
	public static Command backCommand;
	public static Command okCommand;
	private static Command cancelCommand;
	
	static {
		SaveNameForm.backCommand = new Command("Balik", Command.SCREEN, 0);
		SaveNameForm.okCommand = new Command("Ok", Command.OK, 1);
		SaveNameForm.cancelCommand = new Command("Batal", Command.CANCEL, 2);
	}
	
	public SaveNameForm(final CommandListener listener) {
		super("Masukan nama");
		this.nameField = new TextField("Nama file", null, 128, TextField.ANY);
		this.formatGroup = new ChoiceGroup("Format", Choice.EXCLUSIVE);
		this.extensionGroup = new ChoiceGroup("Extensi", Choice.EXCLUSIVE);
		this.gzipItem = new StringItem(null, "Kompress file di Gzip", Item.BUTTON);
		
		// Choice index i equals openableTypes index i, which itemStateChanged and getFormatIndex
		// depend on.
		for (int i = 0; i < PowerGrasp.openableTypes.length; ++i) {
			this.formatGroup.append(PowerGrasp.openableTypes[i].name, null);
		}
		
		this.append(this.nameField);
		this.append(this.gzipItem);
		this.append(this.formatGroup);
		this.append(this.extensionGroup);
		this.addCommand(SaveNameForm.okCommand);
		this.addCommand(SaveNameForm.cancelCommand);
		this.setCommandListener(listener);
		this.listener = listener;
		this.setItemStateListener(this);
		// Called by hand to fill the extensions for the first selected format, since item
		// listeners fire only on user changes.
		this.itemStateChanged(this.formatGroup);
		this.gzipItem.addCommand(SaveNameForm.backCommand);
		this.gzipItem.setItemCommandListener(this);
	}
	
	public final String getFileName() {
		// The typed name is returned only after NameValidator.sanitize.
		return NameValidator.sanitize(this.nameField.getString());
	}
	
	public final int getFormatIndex() {
		return this.formatGroup.getSelectedIndex();
	}
	
	public final int getExtensionIndex() {
		return this.extensionGroup.getSelectedIndex();
	}
	
	public final void itemStateChanged(final Item item) {
		if (item == this.formatGroup) {
			final String[] extensions = PowerGrasp.openableTypes[this.formatGroup.getSelectedIndex()].extensions;
			// Old extensions are cleared before the new type's list is appended, so the group
			// never mixes two formats.
			this.extensionGroup.deleteAll();
			for (int i = 0; i < extensions.length; ++i) {
				this.extensionGroup.append(extensions[i], null);
			}
		}
	}
	
	public final void commandAction(final Command command, final Item item) {
		if (item == this.gzipItem && command == SaveNameForm.backCommand) {
			// The listener receives backCommand with this form, just as if it were a screen
			// command.
			this.listener.commandAction(command, this);
		}
	}
}
