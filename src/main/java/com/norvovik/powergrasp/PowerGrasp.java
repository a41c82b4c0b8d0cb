package com.norvovik.powergrasp;

import com.norvovik.deflib.GZipDataException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

import unnamed.AboutView;
import unnamed.AppLog;
import unnamed.ArchiveOpenThread;
import unnamed.ArchiveType;
import unnamed.Attributes;
import unnamed.BufferedFileInput;
import unnamed.BufferedFileWriter;
import unnamed.ChapiHandler;
import unnamed.ChooserListener;
import unnamed.ChooserView;
import unnamed.CloseTask;
import unnamed.CommandFilter;
import unnamed.CommandMenu;
import unnamed.CompressTask;
import unnamed.DisplayCloseListener;
import unnamed.EntryInfo;
import unnamed.ExtractTask;
import unnamed.FileFilters;
import unnamed.FileListView;
import unnamed.FileNames;
import unnamed.FileOpenThread;
import unnamed.FileStore;
import unnamed.GcTask;
import unnamed.GzipCompressTask;
import unnamed.GzipProgress;
import unnamed.GzipReader;
import unnamed.GzipWriter;
import unnamed.HeapConfig;
import unnamed.KeyComboState;
import unnamed.ListView;
import unnamed.LogView;
import unnamed.NameValidator;
import unnamed.NavigationListener;
import unnamed.ProgressListener;
import unnamed.ProgressReporter;
import unnamed.ProgressView;
import unnamed.SaveListener;
import unnamed.SaveNameForm;
import unnamed.SettingsForm;
import unnamed.SplashView;
import unnamed.StateListener;
import unnamed.TarArchive;
import unnamed.TarEntryInfo;
import unnamed.TempFileManager;
import unnamed.TextViewer;
import unnamed.WaitThread;
import unnamed.ZipArchive;
import unnamed.ZipEntryInfo;

/**
 * Kode utama aplikasi.
 */
public class PowerGrasp extends MIDlet implements NavigationListener,
		CommandFilter, ProgressReporter, ChooserListener,
		CommandListener, ProgressListener, DisplayCloseListener, StateListener, SaveListener {
	
	/* Baku untuk layar */
	
	/**
	 * Display utama
	 */
	private Display display = Display.getDisplay(this);
	/**
	 * Perintah keluar
	 */
	private static Command exitCommand = new Command("Keluar", Command.EXIT, 0);
	/**
	 * Judul item dari menu utama
	 */
	private static final String[] menuTitles = {"Buka File", "Buat file", "Pengaturan", "Tentang"};
	/**
	 * Ikon dari menu utama
	 */
	private static final String[] menuIcons = {"/res/open.png", "/res/new.png", "/res/set.png", "/res/about.png"};
	/**
	 * List dari Ikon yang di gunakan pada daftar file/folder
	 */
	private static final String[] archiveIcons = {"/res/zip.png", "/res/rar.png", "/res/tar.png", "/res/targz.png", "/res/gz.png"};
	/**
	 * Tampilan menu utama
	 */
	private FileListView fileListView;
	/**
	 * Urutan kode tombol yang membuka opsi tersembunyi di menu utama.
	 */
	private int[][] mapping = {
		{Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM6, Canvas.KEY_NUM1, Canvas.KEY_NUM4, Canvas.KEY_NUM3},
		{Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM3, Canvas.KEY_NUM3, Canvas.KEY_NUM3}};
	
	/* Jenis arsip */
	
	/**
	 * Arsip Zip
	 */
	private static final ArchiveType zipType = new ArchiveType("ZIP",
			new String[]{"zip", "jar", "nth"}, (byte) 0);
	/**
	 * Arsip RAR
	 */
	private static final ArchiveType rarType = new ArchiveType("RAR",
			new String[]{"rar"}, (byte) 0);
	/**
	 * Arsip Tar
	 */
	private static final ArchiveType tarType = new ArchiveType("tar",
			new String[]{"tar","thm"}, (byte) 0);
	/**
	 * Arsip Tar.Gz
	 */
	private static final ArchiveType tarGzType = new ArchiveType("tar.gz",
			new String[]{"tar.gz"}, (byte) 0);
	/**
	 * Arsip GZ
	 */
	private static final ArchiveType gzipType = new ArchiveType("gzip",
			new String[]{"gz"}, (byte) 0);
	
	/**
	 * Daftar jenis-jenis arsip
	 */
	private final ArchiveType[] archiveTypes = {zipType, rarType, tarType, tarGzType, gzipType};
	/**
	 * Jenis arsip yang dapat dibuat
	 */
	public static final ArchiveType[] openableTypes = {zipType, tarType, tarGzType};
	/**
	 * Ekstensi arsip di masukan ke list
	 */
	public static final String[] archiveExtensions = {
			zipType.extensions[0], zipType.extensions[1], zipType.extensions[2],
			rarType.extensions[0], tarType.extensions[0], tarType.extensions[1]};
	/**
	 * MIME type
	 */
	public static final String[] mimeTypes = {"application/zip", "application/java-archive", "application/vnd.nok-s40theme.nth", "application/x-rar-compressed", "application/x-tar", "application/vnd.eri.thm"};
	
	/* Mode menu */
	
	/**
	 * Perintah <i>back(kembali)</i> untuk file
	 */
	private static final Command backCommand = new Command("Balik", Command.BACK, 0);
	/**
	 * Info perintah
	 */
	private Command infoCommand = new Command("Info", Command.ITEM, 1);
	/**
	 * Buka perintah
	 */
	private Command openCommand = new Command("Buka", Command.ITEM, 3);
	/**
	 * Extrak perintah
	 */
	private Command extractCommand = new Command("Extrak", Command.ITEM, 3);
	/**
	 * Tambah perintah
	 */
	private Command addCommand = new Command("Tambah", Command.SCREEN, 1);
	/**
	 * Namai perintah
	 */
	private Command renameCommand = new Command("Namai", Command.ITEM, 1);
	/**
	 * Potong perintah
	 */
	private Command cutCommand = new Command("Potong", Command.ITEM, 1);
	/**
	 * Masukan perintah
	 */
	private Command pasteCommand = new Command("Masukan", Command.ITEM, 1);
	/**
	 * Batal perintah
	 */
	private Command cancelCommand = new Command("Batal", Command.CANCEL, 1);
	/**
	 * Simpan perintah
	 */
	private Command saveCommand = new Command("Simpan", Command.SCREEN, 3);
	/**
	 * Menu operasi
	 */
	private CommandMenu operationMenu = new CommandMenu("Operasi",
			new Command[] {
			renameCommand, ChooserView.deleteCommand, cutCommand, pasteCommand, cancelCommand });
	/**
	 * Perintah utama
	 */
	private Command[] mainCommands = new Command[] {
			extractCommand, openCommand, addCommand, ChooserView.markCommand, saveCommand, operationMenu };
	
	/**
	 * Perintah untuk pemilihan entri
	 */
	private Command[] selectionCommands = new Command[] {
			infoCommand, extractCommand, openCommand, };
	
	/**
	 * Tampilan penjelajah file
	 */
	private ChooserView fileBrowser;
	/**
	 * Tampilan memilih file
	 */
	private ChooserView filePicker = new ChooserView(
			"Pilih File", FileFilters.getFilters(), this, null,
			true, true, true, false);
	/**
	 * Tampilan memilih folder
	 */
	private ChooserView folderPicker = new ChooserView(
			"Simpan ke", FileFilters.getFilters(), this, display);
	/**
	 * Tampilan arsip
	 */
	private ChooserView archiveView = new ChooserView(null, null, this,
			mainCommands, true, true, true, true);
	/**
	 * Tampilan untuk peringatan folder
	 */
	private Alert folderAlert = new Alert(null, "Tak dapat memilih di luar folder",
			null, AlertType.ERROR);
	/**
	 * File arsip yang sedang terbuka
	 */
	private FileStore archive;
	/**
	 * Kembali ke penjelajah file atau tampilan utama
	 */
	private boolean returnToBrowser = false;
	/**
	 * Entri-entri yang di pilih untuk di extrak
	 */
	private String[] selectedEntries;
	/**
	 * Folder saat ini
	 */
	private String currentDir;
	/**
	 * Daftar dari nama relatif
	 */
	private String[] relativeNames;
	/**
	 * Tampilan ketika membuka file
	 */
	private ListView openingView = new ListView("Membuka file", display, this);
	/**
	 * Kemajuan pembuatan
	 */
	private ProgressView createProgress;
	/**
	 * Kemajuan membuka
	 */
	private ProgressView openProgress;
	/**
	 * Mengenai aplikasi
	 */
	private AboutView aboutView;
	/**
	 * Pengaturan
	 */
	private SettingsForm settingsView;
	
	/* Status konversi */
	
	/**
	 * Kompres file menjadi gzip?
	 */
	private boolean compressGzip = false;
	/**
	 * Nama file arsip
	 */
	private String archiveName;
	/**
	 * Lokasi file yang akan di kompres ke gzip
	 */
	private String gzipSourcePath;
	/**
	 * Lokasi file yang akan di kompres
	 */
	private String sourcePath;
	/**
	 * Mode membuat, jika <code>FALSE</code> berarti membuka dan extrak file
	 */
	private boolean createMode = false;
	
	/* Lain-lain */
	
	/**
	 * Menunjukkan bahwa aplikasi berada dalam mode pause
	 */
	private boolean paused = false;
	/**
	 * Menunjukkan bahwa sebuah operasi sedang tunggu
	 */
	private volatile boolean busy = false;
	/**
	 * Pengatur file temp
	 */
	private TempFileManager tempFiles;
	/**
	 * Peringatan untuk kesalahan
	 */
	private Alert errorAlert = new Alert("Kesalahan", null, null,
			AlertType.ERROR);
	/**
	 * Tampilan layar pembuka
	 */
	private SplashView splashView;
	/**
	 * Tampilan memunculkan teks
	 */
	private TextViewer textViewer;
	/**
	 * Huruf yang di gunakan
	 */
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
	
	private ArchiveType textType = new ArchiveType("Teks", new String[] {
			"txt", "log", "MF", "xml"
	}, (byte) 0);
	private String[] pendingNames;
	private AppLog logger = AppLog.getInstance();

	private String logFileUrl = "file:///c:/other/powergrasp.log";

	private LogView logView;
	
	/**
	 * Membuat sebuah objek <code>PowerGrasp</code>.
	 */
	public PowerGrasp() {
		logger.setApp(this);
		
		// archiveIcons is matched to archiveTypes by index, so both arrays must keep the same
		// length and order. loadImage returns null on failure, so a type may end up with no icon.
		for (int i = 0; i < archiveTypes.length; i++) {
			archiveTypes[i].icon = loadImage(archiveIcons[i]);
		}
		
		Image[] menuIconImages = new Image[menuIcons.length];
		for (int i = 0; i < menuIconImages.length; i++) {
			menuIconImages[i] = loadImage(menuIcons[i]);
		}
		
		Image highlight = loadImage("/res/highlight.png");
		
		// buat dan setup tampilan daftar
		fileListView = new FileListView(display, menuTitles, menuIconImages, highlight, this);
		fileListView.addCommand(exitCommand);
		// The key listener is installed only when a key sequence table exists. Without one, the
		// hidden options in onOptionSelected cannot be reached.
		fileListView.keyCombo = null;
		if (mapping != null) {
			fileListView.keyCombo = new KeyComboState(mapping, this);
		}
		fileListView.setCommandListener(this);
		logView = new LogView(display, fileListView, logFileUrl);
		
		// buat tampilan file chooser
		fileBrowser = new ChooserView(null,
				FileFilters.getFilters(), this, null,
				false, false, false, false);
		fileBrowser.setTypes(archiveTypes);
		fileBrowser.setDisplay(display);
		
		// setup tampilan arsip
		archiveView.setDefaultCommand(infoCommand);
		archiveView.setCommandEnabled(pasteCommand, false);
		archiveView.setCommandEnabled(cancelCommand, false);
		archiveView.initialize(display);
		archiveView.setCommandFilter(extractCommand, this);
		archiveView.setCommandFilter(openCommand, this);
		
		try {
			// setup tampilan pengaturan
			settingsView = new SettingsForm(display, fileListView);
			settingsView.saveListener = this;
			applySettingsToUi();
		} catch (RecordStoreException e) {
			e.printStackTrace();
			logger.error(e.toString());
		}
		
		// setup pengelola file sementara
		tempFiles = new TempFileManager(settingsView.tempFolder);
		
		// setup tampilan about
		aboutView = new AboutView(
			this,
			fileListView,
			"PowerGrasp - архиватор, который поддерживает ZIP, RAR, tar и tar.gz. Программа рассчитана на телефоны Sony Ericsson с JP-7 и выше. Работа с более ранними моделями и телефонами других производителей с доступом к файловой системе возможна, но не гарантируется.\n\n"
			+ "Если нужна помощь по использованию, добро пожаловать на сайт, там есть описание и FAQ.\n"
			+ "Если программа понравилась, и хочется поддержать автора, пошлите денежку на SMS-копилку моего сайта. "
			+ "Когда видишь, что работаешь не зря, это очень приятно и вдохновляет на реализацию новых полезных функций.\n\n"
			+ "Автор программы - Dexter\n"
			+ "Спасибо SE\u0441lub (**club.org) за участие в бета-тесте!");
		aboutView.jadUrl = "http://software.example/powergrasp/PowerGrasp.jad";
		aboutView.addCommand(aboutView.updateCommand);
		aboutView.siteUrl = "http://software.example/powergrasp/";
		aboutView.addCommand(aboutView.siteCommand);
		
		// The content handler is registered only when the platform reports a CHAPI version. On
		// other devices the property is null and CHAPI is skipped.
		String chapiVersion = System.getProperty("microedition.chapi.version");
		AppLog.getInstance().info("CHAPI version: " + chapiVersion);
		if (chapiVersion != null) {
			new ChapiHandler(this);
		}
		
		// setup layar pembuka
		splashView = new SplashView();
		splashView.setListener(this);
		
		// setup tampilan memunculkan teks
		textViewer = new TextViewer(font, this);
		
		// The main menu is the first screen shown. Every other view is built before this line.
		display.setCurrent(fileListView);
	}
	
	static {
		// tambahkan titik di depan setiap ekstensi
		for (int i = 0; i < archiveExtensions.length; i++) {
			// Runs once when the class loads and rewrites the shared array in place, so every
			// later reader sees ".zip", ".jar" and so on. Running it again would prefix a second
			// dot.
			archiveExtensions[i] = "." + archiveExtensions[i];
		}
	}
	
	/**
	 * Membaca sebuah ikon dari path file picture yang di tentukan
	 * 
	 * @param path
	 *            alamat dari file gambar
	 * @return Ikon
	 */
	private Image loadImage(String path) {
		Image image = null;
		
		try {
			image = Image.createImage(path);
		} catch (IOException e) {
			e.printStackTrace();
			logger.error(e.toString());
		}
		
		return image;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.midlet.MIDlet#startApp()
	 */
	public void startApp() {
		paused = false;
		// MicroEmulator drops a paint that comes before startApp, so the main menu made current
		// in the constructor is painted again here.
		if (display.getCurrent() == fileListView) {
			fileListView.repaint();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	public void pauseApp() {
		paused = true;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
	 */
	public void destroyApp(boolean unconditional) {
		// The open archive is aborted before the temp files are cleaned up, so the cleanup does
		// not meet files the archive still holds.
		if (archive != null) {
			try {
				archive.abort();
			} catch (IOException e) {
				e.printStackTrace();
				logger.error("Unable to free archive resources while closing");
			}
		}
		
		try {
			tempFiles.cleanup();
		} catch (IOException e) {
			e.printStackTrace();
			logger.error("Unable to cleanup temp files");
		}
		
		// The log is dumped to file only on an unconditional destroy. The exit command calls
		// destroyApp(false), so a normal exit writes no log.
		if (unconditional) {
			try {
				logger.dump(logFileUrl);
			} catch (IOException e) {
				// can't do much here!
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command,
	 *      javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (displayable == fileListView) {
			if (command == exitCommand) {
				// MIDP does not call destroyApp after notifyDestroyed, so resources are released
				// here first.
				destroyApp(false);
				notifyDestroyed();
			} else if (command == List.SELECT_COMMAND) {
				switch (fileListView.selectedIndex) {
				case 0:
					// File berbasis penjelajah
					display.setCurrent(fileBrowser);
					break;
				case 1:
					// buat file baru, isi nama file
					display.setCurrent(new SaveNameForm(this));
					break;
				case 2:
					// ke pengaturan
					settingsView.updateFields();
					display.setCurrent(settingsView);
					break;
				case 3:
					display.setCurrent(aboutView);
					break;
				}
			}
		} else if (displayable instanceof SaveNameForm) {
			if (command == SaveNameForm.backCommand) {
				filePicker.setFolderMode(false);
				display.setCurrent(filePicker);
				return;
			} else if (command != SaveNameForm.okCommand) {
				this.display.setCurrent(fileListView);
				return;
			}
			
			SaveNameForm nameForm = (SaveNameForm) displayable;
			String fileName = nameForm.getFileName();
			// A null or empty name leaves the form on screen and creates no archive.
			if (fileName == null || fileName.equals("")) {
				return;
			}
			
			// The format index selects an entry of openableTypes (zip, tar, tar.gz), and the
			// extension index selects one of that type's extensions. For example, format 0 with
			// extension 1 gives "jar".
			String extension = openableTypes[nameForm.getFormatIndex()].extensions[nameForm
					.getExtensionIndex()];
			
			archiveName = fileName + "." + extension;
			archiveView.setHeader(archiveName);
			
			if (zipType.matches(extension)) {
				archive = new ZipArchive();
			} else if (tarType.matches(extension) || tarGzType.matches(extension)) {
				archive = new TarArchive();
			}
			
			archiveView.setArchive(archive);
			updateCommands();
			listArchive();
			this.display.setCurrent(archiveView);
		} else if (displayable instanceof NameValidator) {
			if (command == NameValidator.okCommand) {
				String newName = ((NameValidator) displayable).getValue();
				String baseName = FileNames.baseName(newName);
				String extension = FileNames.extension(newName, true);
				// The first selected entry gets the typed name. Each later one gets a numbered
				// copy, so "a.txt" becomes "a.txt", "a (2).txt", "a (3).txt". The extension is
				// appended exactly as FileNames returns it.
				for (int i = 0; i < pendingNames.length; i++) {
					String name;
					if (i == 0) {
						name = newName;
					} else {
						name = baseName + " (" + (i + 1) + ")" + (extension == null ? "" : extension);
					}
					
					// An invalid name is refused with an alert; the entry keeps its name.
					try {
						archive.renameEntry(pendingNames[i], name);
					} catch (IllegalArgumentException e) {
						showError(e, archiveView);
						return;
					}
				}
				pendingNames = null;
				archiveView.clearSelection();
			}
			this.display.setCurrent(archiveView);
		}
	}
	
	/**
	 * Handle opsi tersembunyi yang di tentukan
	 * 
	 * @param option Nomor opsi
	 */
	public final void onOptionSelected(int option) {
		switch (option) {
		case 0:
			display.setCurrent(logView);
			break;
		case 1:
			Alert tip = new Alert("Ohh tidak....",
				"Jangan menekan tombol pada pesan ini",
				null,
				AlertType.INFO);
			tip.setTimeout(3000);
			display.setCurrent(tip, fileListView);
			break;
		}
	}
	
	/**
	 * Handle perintah untuk entri yang dipilih
	 * 
	 * @param displayable Tampilan saat ini
	 * @param command Perintah
	 * @param items Daftar dari entri yang dipilih
	 */
	public final void handleItemCommand(
		Displayable displayable,
		Command command,
		String[] items) {
		if (displayable == filePicker) {
			if (command == List.SELECT_COMMAND) {
				if (archive != null) {
					try {
						// The archive view path is passed without its first character, which gives
						// the target folder inside the archive.
						addEntries(archive,
								archiveView.getPath().substring(1), items,
								filePicker.getPath());
					} catch (IOException e) {
						showError(e, archiveView);
						return;
					}
					archiveView.clearSelection();
					display.setCurrent(archiveView);
					return;
				}
				// With no archive open, the picker is choosing a single source file to gzip, so
				// only the first item is used.
				sourcePath = "file://" + items[0];
				createMode = true;
				folderPicker.setPath(filePicker.getPath());
				display.setCurrent(folderPicker);
			}
		} else if (displayable == folderPicker) {
			if ((command == ChooserView.chooseCommand) || (command == ChooserView.selectCommand)) {
				if (folderPicker.getSelectedCount() > 0) {
					String folder = "file://" + folderPicker.getSelectedPath();
					logger.fine("Folder dipilih: " + folder);
					if (archive != null) {
						if (createMode) {
							logger.fine("Membuat file baru dengan nama asli "
									+ archiveName);
							// For tar.gz the final path goes to gzipSourcePath rather than to the
							// archive. The tar is written first and then gzipped to that path.
							if (tarGzType.matchesFile(archiveName)) {
								compressGzip = true;
								gzipSourcePath = folder + archiveName;
							} else {
								compressGzip = false;
								archive.setTargetPath(folder + archiveName);
							}
							startCompression();
							return;
						}
						logger.fine("Membuat file ke" + folder);
						display.setCurrent(openProgress);
						startWhenShown(new ExtractTask(this, folder, this));
						return;
					}
					logger.fine("Memproses GZIP, sumber file: " + sourcePath);
					startWhenShown(new GzipCompressTask(this, sourcePath, folder, this));
					return;
				}
				display.setCurrent(folderAlert, folderPicker);
			}
		} else if (displayable == archiveView) {
			if (command == addCommand) {
				filePicker.setFolderMode(true);
				display.setCurrent(filePicker);
			} else if (command == extractCommand) {
				selectedEntries = items;
				
				int fileCount = selectedEntries.length;
				for (int i = 0; i < selectedEntries.length; i++) {
					String entryName = selectedEntries[i];
					// Names ending with this marker are treated as folders, and the entries nested
					// in them are added to the count. This total sizes the progress bar on the
					// next lines.
					if (entryName.endsWith("/")) {
						fileCount += countEntries(entryName);
					}
				}
				
				openProgress = null;
				// The progress maximum is the number of selected items plus all nested entries.
				// For example, two files and a folder holding 3 entries give 6.
				openProgress = new ProgressView("Membuka", display, this, fileCount);
				
				folderPicker.setPath(fileBrowser.getPath());
				display.setCurrent(folderPicker);
			} else if (command == infoCommand) {
				EntryInfo[] nodes = new EntryInfo[items.length];
				for (int i = 0; i < nodes.length; i++) {
					nodes[i] = archive.getNode(items[i]);
				}
				archiveView.setInfo(describeEntries(nodes));
			} else if (command == openCommand) {
				startOpen(FileStore.stripLeadingSlash(items[0]));
				
			} else if (command == saveCommand) {
				if (archive.getPath() == null) {
					createMode = true;
					display.setCurrent(folderPicker);
				} else {
					startCompression();
				}
			} else if (command == cutCommand) {
				// Every item must begin with currentDir, because only the part after it is kept.
				// Paste and cancel later rely on the same currentDir and relativeNames.
				if (items.length == 0) return;
				currentDir = archiveView.getPath();
				relativeNames = new String[items.length];
				for (int i = 0; i < items.length; i++) {
					relativeNames[i] = items[i].substring(currentDir.length());
				}
				archive.setTags(currentDir, relativeNames);
				archiveView.setCommandEnabled(cutCommand, false);
				archiveView.setCommandEnabled(pasteCommand, true);
				archiveView.setCommandEnabled(cancelCommand, true);
			} else if ((command == pasteCommand) || (command == cancelCommand)) {
				// Tags are cleared for both paste and cancel. Entries are moved only on paste into
				// a different folder, since pasting into the same folder changes nothing.
				archive.removeTags(currentDir, relativeNames);
				String path = archiveView.getPath();
				if ((command == pasteCommand) && !path.equals(currentDir)) {
					archive.moveEntries(currentDir, path, relativeNames);
				}
				archiveView.setCommandEnabled(cutCommand, true);
				archiveView.setCommandEnabled(pasteCommand, false);
				archiveView.setCommandEnabled(cancelCommand, false);
				relativeNames = null;
				currentDir = null;
			} else if (command == renameCommand) {
				pendingNames = null;
				// The selected items are kept until the NameValidator returns OK in commandAction.
				// Cancelling leaves them set.
				pendingNames = items;
				NameValidator nameForm = new NameValidator("Masukan Nama", this);
				nameForm.setString(archiveView.getSelectionName());
				this.display.setCurrent(nameForm);
			}
		} else if (displayable == fileBrowser) {
			if (command == List.SELECT_COMMAND) {
				String fileName = "file://" + items[0];
				// A plain .gz file, not a tar.gz, is decompressed to a chosen folder instead of
				// being browsed as an archive.
				if (items[0].endsWith(".gz") && !tarGzType.matchesFile(items[0])) {
					createMode = false;
					sourcePath = fileName;
					folderPicker.setPath(fileBrowser.getPath());
					display.setCurrent(folderPicker);
				} else {
					returnToBrowser = true;
					openArchive(fileName);
				}
			}
		}
	}
	
	/**
	 * Counts entries contained within the specified path of the current
	 * archive.
	 * 
	 * @param path
	 *            the path
	 * @return the file count
	 */
	private int countEntries(String path) {
		// Counts every entry below path, recursing into names that carry the folder marker. Each
		// folder counts once itself plus its contents.
		int count = 0;
		
		Enumeration entries = archive.listEntries(path);
		while (entries.hasMoreElements()) {
			String entryName = (String) entries.nextElement();
			count++;
			if (entryName.endsWith("/")) {
				count += countEntries(path + entryName);
			}
		}
		
		return count;
	}
	
	/**
	 * Adds files to a location in an archive. If any of the files to be
	 * added are folders, the files within them are also added, recursively.
	 * 
	 * @param store
	 *            the file store
	 * @param targetDir
	 *            the target directory where the entries are to go within the
	 *            archive
	 * @param entries
	 *            the entries to add
	 * @param pathStart
	 *            the name of the common ancestor of all the entries
	 * @throws IOException
	 *             if the operation can't be completed
	 */
	private void addEntries(FileStore store, String targetDir,
			String[] entries,
			String pathStart) throws IOException {
		for (int i = 0; i < entries.length; i++) {
			// The target keeps each entry's path relative to pathStart. For example, targetDir
			// "docs/", pathStart "/e/pics/" and entry "/e/pics/a.png" give "docs/a.png".
			String targetPath = targetDir
					+ entries[i].substring(pathStart.length());
			if (store instanceof ZipArchive) {
				store.addEntry(new ZipEntryInfo(targetPath), "file://"
						+ entries[i]);
			} else if (store instanceof TarArchive) {
				String platform = System.getProperty("microedition.platform");
				// Only when the platform string is exactly the prefix plus 4 characters is it cut
				// down to those 4 characters. Any other value is passed on whole.
				if (platform.length() == "Sony Ericsson".length() + 4
						&& platform.startsWith("Sony Ericsson")) {
					platform = platform.substring("Sony Ericsson".length(),
							"Sony Ericsson".length() + 4);
				}
				store.addEntry(new TarEntryInfo(targetPath, platform), "file://"
						+ entries[i]);
			}
			if (entries[i].endsWith("/")) {
				Vector nodes = new Vector();
				
				// The caller blocks on join until the folder listing fills nodes. The recursion
				// keeps the same pathStart, so nested entries keep their subfolder in the target
				// path.
				Thread thread = new WaitThread(this, entries[i], nodes);
				thread.start();
				try {
					thread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				if (nodes.size() != 0) {
					String[] paths = new String[nodes.size()];
					nodes.copyInto(paths);
					addEntries(store, targetDir, paths, pathStart);
				}
			}
		}
	}
	
	/**
	 * Returns a <code>String</code> that describes an array of file/folder
	 * entries. If only a single entry is given, a number of details about the
	 * entry are returned. Otherwise, the total number of entries is returned. If
	 * any of the entries are files, their sizes are returned and compared to
	 * their sizes in the archive.
	 * 
	 * @param entries
	 *            the entries to describe
	 * @return the description text
	 */
	private String describeEntries(EntryInfo[] entries) {
		double actualSize = 0, compressedSize = 0;
		StringBuffer description = new StringBuffer();
		// With one entry, the date and type are shown. A folder returns here with no size lines.
		if (entries.length == 1) {
			EntryInfo selectedEntry = entries[0];
			description.append(FileNames.formatDate(FileNames.toDate(selectedEntry
					.getTime()), archiveView.getDateFormat(),
					archiveView.getTimeFormat()));
			description.append('\n');
			description.append("Tipe: ");
			if (selectedEntry.isFolder()) {
				description.append("Folder");
				return description.toString();
			}
			description.append("File");
			actualSize = selectedEntry.size;
			compressedSize = selectedEntry.compressedSize;
		} else {
			description.append(entries.length);
			description.append(" Elemen");
			description.append('\n');
			for (int i = 0; i < entries.length; i++) {
				EntryInfo entry = entries[i];
				// With several entries, only files add to the totals. If all are folders, both
				// sums stay 0 and the size block below is skipped.
				if (!entry.isFolder()) {
					actualSize += entry.size;
					compressedSize += entry.compressedSize;
				}
			}
		}
		if ((actualSize > 0) && (compressedSize > 0)) {
			String unit = " b";
			// The unit steps up only while both sizes exceed 1024, so the two numbers always share
			// one unit.
			if ((actualSize > 1024) && (compressedSize > 1024)) {
				actualSize /= 1024;
				compressedSize /= 1024;
				unit = " Kb";
				if ((actualSize > 1024) && (compressedSize > 1024)) {
					actualSize /= 1024;
					compressedSize /= 1024;
					unit = " Mb";
				}
			}
			description.append("\n\n");
			description.append("Buat: ");
			description.append(formatSize(actualSize));
			description.append(unit);
			description.append("\nUkuran: ");
			description.append(formatSize(compressedSize));
			description.append(unit);
			description.append('\n');
			description.append("Rasio: ");
			// The ratio is the compressed share minus 100 and is negative when the data shrank.
			// For example, 200 b packed into 50 b gives 25 - 100 = -75%.
			description.append((int) (compressedSize / actualSize * 100 + 0.5) - 100);
			description.append('%');
		}
		
		return description.toString();
	}
	
	/**
	 * Returns a formatted <code>String</code> of the given value.
	 * 
	 * @param size
	 *            the value
	 * @return the formatted text
	 */
	private static String formatSize(double size) {
		// Rounds to two decimals by half-up on the scaled value. For example, 1.236 becomes 124
		// and then 1.24.
		size = (int) ((size * 100) + 0.5) / 100.0;
		return Double.toString(size);
	}
	
	/**
	 * Akuisisi sumber daya dari file arsip yang terbuka dari sebuah file arsip
	 * yang di tentukan.
	 * 
	 * @param url
	 *            URL dari file arsip
	 */
	public final void openArchive(String url) {
		// Any previous archive is aborted and dropped before a new one is opened. A failed abort
		// is logged and the open goes ahead.
		if (archive != null) {
			try {
				archive.abort();
			} catch (IOException e) {
				logger.error("Unable to free resources from "
						+ "previously opened archive, proceeding...");
				e.printStackTrace();
			}
			archive = null;
		}
		compressGzip = false;
		System.gc();
		createMode = false;
		// gzipSourcePath is set only for .gz URLs. For other archives it keeps its earlier value.
		if (url.endsWith(".gz")) {
			gzipSourcePath = url;
		}
		display.setCurrent(openingView);
		startWhenShown(new ArchiveOpenThread(this, url));
	}
	
	/**
	 * Enables or disables commands that relate to the archive view.
	 */
	private void updateCommands() {
		// Commands are enabled by their position in mainCommands, so this loop must follow that
		// array's order. Selection commands are skipped because the command filter governs them
		// per item.
		if (archive == null) return;
		boolean locked = archive.isLocked();
		for (int i = 0; i < mainCommands.length; i++) {
			Command command = mainCommands[i];
			boolean slave = false;
			for (int j = 0; j < selectionCommands.length; j++) {
				if (selectionCommands[j].equals(command)) {
					slave = true;
					break;
				}
			}
			if (slave) continue;
			archiveView.setCommandEnabled(i, !locked);
		}
	}
	
	/**
	 * Opens an archive entry for viewing.
	 * 
	 * @param url
	 *            the entry path
	 */
	private synchronized void startOpen(String url) {
		// The synchronized busy check lets only one entry open at a time. resetBusy clears the
		// flag when the viewer closes.
		if (busy) return;
		busy = true;
		display.setCurrent(splashView);
		startWhenShown(new FileOpenThread(this, url, this));
	}
	
	/**
	 * Resets this applications busy status.
	 */
	private void resetBusy() {
		System.gc();
		new GcTask(this).start();
		busy = false;
	}
	
	public final void onDisplayClosed(Displayable closed) {
		// Any closed view clears the pending extract selection.
		selectedEntries = null;

		if (closed == archiveView) {
			// The close task starts before the archive reference is dropped. The screen then goes
			// back to whichever screen opened the archive.
			new CloseTask(this).start();
			closeArchive();
			display.setCurrent(returnToBrowser ? fileBrowser : fileListView);
		} else if (closed == fileBrowser) {
			returnToMain();
		} else {
			if (closed == filePicker || closed == folderPicker) {
				if (archive == null) {
					returnToMain();
				} else {
					display.setCurrent(archiveView);
				}
			} else if (closed == splashView || closed == textViewer) {
				display.setCurrent(archiveView);
				// Closing the image or text viewer frees the memory that viewer used and clears
				// busy, allowing the next open.
				resetBusy();
			} else {
				busy = false;
				if (archive == null) {
					returnToMain();
				} else {
					display.setCurrent(archiveView);
				}
			}
		}
	}
	
	/**
	 * Starts the compression after displaying its progress view.
	 */
	private void startCompression() {
		// The gzip flag is copied before the task starts, so the task gets the value in effect at
		// that moment.
		boolean gzip = compressGzip;
		logger.info("Bersiap untuk membuat" + archive.getPath()
				+ ", kompres ke gzip: " + gzip);
		createProgress = null;
		createProgress = new ProgressView("Membuat", display, this,
				archive.countAllNodes());
		display.setCurrent(createProgress);
		startWhenShown(new CompressTask(this, gzip, this));
	}

	/**
	 * Starts a task once the screen set just before it is current, so that the screen does not
	 * cover an error alert that the task shows at once.
	 *
	 * @param task
	 *            the task
	 */
	private void startWhenShown(final Thread task) {
		display.callSerially(new Runnable() {
			public void run() {
				task.start();
			}
		});
	}


	/**
	 * Displays an exception error message.
	 * 
	 * @param e
	 *            the exception
	 * @param previousDisplay
	 *            the previous <code>Displayable</code> to return to (or
	 *            <code>null</code> to show only the alert)
	 */
	private void showError(Exception e, Displayable previousDisplay) {
		e.printStackTrace();
		logger.error(e.toString());
		Alert errorAlert = new Alert("Kesalahan", e.toString(), null,
				AlertType.ERROR);
		// The alert stays until the user dismisses it, then returns to previousDisplay when one is
		// given.
		errorAlert.setTimeout(Alert.FOREVER);
		if (previousDisplay == null) {
			this.display.setCurrent(errorAlert);
		} else {
			display.setCurrent(errorAlert, previousDisplay);
		}
	}
	
	/**
	 * Displays an error message about a failure to open an archive.
	 * 
	 * @param e
	 *            the error details
	 */
	private void showOpenError(Exception e) {
		// After an open error, closing the archive view returns to the main menu rather than the
		// browser.
		returnToBrowser = false;
		showError(e, fileListView);
	}
	
	/**
	 * Lets the current archive report its progress to this application.
	 */
	private void listArchive() {
		archive.setListener(this);
	}
	
	public final void onProgress(String message, int size) {
		// A size of 0 marks an open or extract step, which updates openProgress with no size. Any
		// other size updates createProgress.
		if (size == 0) {
			openProgress.beginItem(message, -1);
		} else {
			createProgress.beginItem(message, size);
		}
	}
	
	public final void updateByteProgress(long actual, long compressed) {
		createProgress.processedBytes = actual;
		createProgress.totalBytes = compressed;
		createProgress.repaint();
	}
	
	/**
	 * Returns to the main menu.
	 */
	private void returnToMain() {
		returnToBrowser = false;
		closeArchive();
		display.setCurrent(fileListView);
	}

	/**
	 * Frees resources from the opened archive.
	 */
	private void closeArchive() {
		if (archive == null) return;
		try {
			archive.abort();
		} catch (IOException e) {
			e.printStackTrace();
			logger.error(e.toString());
		} finally {
			// The reference is cleared even when abort fails, so a failed archive is never reused.
			archive = null;
		}
	}
	
	public final boolean isCommandAllowed(Command command, String item) {
		if (command == extractCommand) {
			Attributes info = archive.getEntryInfo(archiveView.getPath()
					+ item);
			// Entries whose type is 0 cannot be extracted. An entry with no info is allowed.
			if ((info != null) && (info.type == 0)) return false;
			return true;
		} else if (command == openCommand) {
			// Open is refused at the root. Elsewhere it is allowed only for image or text files
			// that isSaved reports false for.
			if (archiveView.isRoot()) return false;
			if (Attributes.matchesAny(item, SplashView.imageExtensions)
					|| textType.matchesFile(item)) {
				String path = archiveView.getPath() + item;
				if (!archive.isSaved(path)) return true;
			}
			return false;
		}
		return true;
	}
	
	public final void onStateChange(int state) {
		switch (state) {
		// State 1 pauses and state 2 resumes. Other values leave paused unchanged.
		case 1:
			paused = true;
			break;
		case 2:
			paused = false;
			break;
		}
	}

	public final void settingsSaved() {
		applySettingsToUi();
		
		// The temp folder is compared without regard to case. Only a real change cleans the old
		// folder.
		if (!tempFiles.path.equalsIgnoreCase(settingsView.tempFolder)) {
			try {
				String newPath = settingsView.tempFolder;
				try {
					tempFiles.cleanup();
				} finally {
					// The new path is taken even if cleanup of the old folder throws, and the
					// error is then shown.
					tempFiles.path = newPath;
				}
			} catch (IOException e) {
				showOpenError(e);
			}
		}
	}

	private void applySettingsToUi() {
		FileStore.setTempDirectory(settingsView.tempFolder);
		ZipArchive.compressionLevel = settingsView.getLevel();
		ZipArchive.byteMode = settingsView.isStaticMode();
		ZipArchive.reverseOrder = settingsView.isReverseZip();
		FileStore.setBufferSize(settingsView.getBufferSize());
		HeapConfig.setHeapSize(settingsView.getHeapSize());
		
		fileListView.menuAnimation = settingsView.isMenuAnimation();
		
		archiveView.setBrowseAnimation(settingsView.isBrowseAnimation());
		fileBrowser.setBrowseAnimation(settingsView.isBrowseAnimation());
		filePicker.setBrowseAnimation(settingsView.isBrowseAnimation());
		folderPicker.setBrowseAnimation(settingsView.isBrowseAnimation());
		
		archiveView.setMenuAnimation(settingsView.isMenuContextAnimation());
		fileBrowser.setMenuAnimation(settingsView.isMenuContextAnimation());
		filePicker.setMenuAnimation(settingsView.isMenuContextAnimation());
		folderPicker.setMenuAnimation(settingsView.isMenuContextAnimation());
	}

	/* Akses untuk tugas-tugas latar belakang */

	public static ChooserView getArchiveView(PowerGrasp grasp) {
		return grasp.archiveView;
	}

	public static AppLog getLogger(PowerGrasp grasp) {
		return grasp.logger;
	}

	public static ArchiveType getTarGzType() {
		return tarGzType;
	}

	public static boolean enableGzipCompression(PowerGrasp grasp) {
		grasp.compressGzip = true;
		return true;
	}

	public static String setArchiveName(PowerGrasp grasp, String name) {
		grasp.archiveName = name;
		return name;
	}

	public static String getGzipSourcePath(PowerGrasp grasp) {
		return grasp.gzipSourcePath;
	}

	public static String getArchiveName(PowerGrasp grasp) {
		return grasp.archiveName;
	}

	public static TempFileManager getTempFiles(PowerGrasp grasp) {
		return grasp.tempFiles;
	}

	/**
	 * Decompresses a gzip file.
	 * 
	 * @param source
	 *            the gzip file
	 * @param target
	 *            the file to write the decompressed data to
	 * @throws IOException
	 *             if the data can't be read or written
	 */
	public static void decompressGzip(FileConnection source, FileConnection target) throws IOException {
		BufferedFileInput input = null;
		BufferedFileWriter output = null;
		try {
			// Header layout follows RFC 1952: ID1 31, ID2 139, method 8 (deflate), flags, a 4-byte
			// mtime, XFL and OS.
			input = new BufferedFileInput(source, FileStore.getBufferSize());
			output = new BufferedFileWriter(target.openOutputStream(), FileStore.getBufferSize());
			int id1 = input.read();
			int id2 = input.read();
			if (id1 != 31 || id2 != 139) {
				throw new GZipDataException("Stream contains unindetified data");
			}
			if (input.read() != 8) {
				throw new GZipDataException("Metode kompres tak dikenal");
			}
			int flags = input.read();
			// The top three flag bits are reserved and must be 0. Bits 2, 4, 8 and 16 mark the
			// header CRC, extra field, name and comment.
			if ((flags & 0xe0) != 0) {
				throw new GZipDataException("Reserved bit are not set to zeros");
			}
			boolean hasHeaderCrc = (flags & 2) != 0;
			boolean hasExtra = (flags & 4) != 0;
			boolean hasName = (flags & 8) != 0;
			boolean hasComment = (flags & 0x10) != 0;
			// MTIME tidak dipakai
			GzipReader.readInt(input);
			// lewati XFL dan OS
			input.read();
			input.read();
			if (hasExtra) {
				// The extra field starts with its 2-byte length, which is skipped over as a whole.
				input.skip(GzipReader.readShort(input));
			}
			// The name and comment are zero-terminated and not used, so they are skipped.
			if (hasName) {
				GzipReader.skipString(input);
			}
			if (hasComment) {
				GzipReader.skipString(input);
			}
			if (hasHeaderCrc) {
				GzipReader.readShort(input);
			}
			// After the deflate data comes the 8-byte trailer, holding the CRC-32 and the input
			// size modulo 2^32. Both are read here to consume it.
			GzipReader.decompress(input, output);
			// CRC dan ukuran asli
			GzipReader.readInt(input);
			GzipReader.readInt(input);
		} finally {
			// Input is closed before output, and both are closed even when the header check
			// throws.
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}
			System.gc();
		}
	}

	public static ArchiveType getZipType() {
		return zipType;
	}

	public static FileStore setArchive(PowerGrasp grasp, FileStore archive) {
		grasp.archive = archive;
		return archive;
	}

	public static ArchiveType getRarType() {
		return rarType;
	}

	public static ArchiveType getTarType() {
		return tarType;
	}

	public static FileStore getArchive(PowerGrasp grasp) {
		return grasp.archive;
	}

	public static void updateCommandsOf(PowerGrasp grasp) {
		grasp.updateCommands();
	}

	public static void listArchiveOf(PowerGrasp grasp) {
		grasp.listArchive();
	}

	public static Display getDisplay(PowerGrasp grasp) {
		return grasp.display;
	}

	public static ChooserView getFileBrowser(PowerGrasp grasp) {
		return grasp.fileBrowser;
	}

	public static void showErrorOf(PowerGrasp grasp, Exception e, Displayable previousDisplay) {
		grasp.showError(e, previousDisplay);
	}

	public static ArchiveType getTextType(PowerGrasp grasp) {
		return grasp.textType;
	}

	/**
	 * Reads a text file and puts it into the text viewer.
	 * 
	 * @param grasp
	 *            the application
	 * @param title
	 *            the viewer title
	 * @param connection
	 *            the text file
	 * @throws IOException
	 *             if the file can't be read
	 */
	public static void loadText(PowerGrasp grasp, String title, FileConnection connection) throws IOException {
		DataInputStream stream = connection.openDataInputStream();
		// The whole file is read into one array sized by fileSize, so very large texts may not fit
		// in memory.
		byte[] data;
		try {
			data = new byte[(int) connection.fileSize()];
			stream.readFully(data);
		} finally {
			stream.close();
		}
		String text;
		try {
			// Text is decoded as UTF-8 when the platform supports it, and otherwise with the
			// default encoding.
			text = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			text = new String(data);
		}
		grasp.textViewer.setTitle(title);
		grasp.textViewer.setText(text);
	}

	public static TextViewer getTextViewer(PowerGrasp grasp) {
		return grasp.textViewer;
	}

	public static SettingsForm getSettingsView(PowerGrasp grasp) {
		return grasp.settingsView;
	}

	public static SplashView getSplashView(PowerGrasp grasp) {
		return grasp.splashView;
	}

	public static Alert getErrorAlert(PowerGrasp grasp) {
		return grasp.errorAlert;
	}

	public static void resetBusyOf(PowerGrasp grasp) {
		grasp.resetBusy();
	}

	public static void showOpenErrorOf(PowerGrasp grasp, Exception e) {
		grasp.showOpenError(e);
	}

	public static String[] getSelectedEntries(PowerGrasp grasp) {
		return grasp.selectedEntries;
	}

	public static String[] clearSelectedEntries(PowerGrasp grasp) {
		grasp.selectedEntries = null;
		return null;
	}

	public static boolean isCreateMode(PowerGrasp grasp) {
		return grasp.createMode;
	}

	public static ProgressView setCreateProgress(PowerGrasp grasp, ProgressView progress) {
		grasp.createProgress = progress;
		return progress;
	}

	public static ProgressView getCreateProgress(PowerGrasp grasp) {
		return grasp.createProgress;
	}

	public static boolean isPaused(PowerGrasp grasp) {
		return grasp.paused;
	}

	/**
	 * Compresses a file into gzip format.
	 * 
	 * @param grasp
	 *            the application
	 * @param source
	 *            the file to compress
	 * @param target
	 *            the gzip file to write
	 * @throws IOException
	 *             if the data can't be read or written
	 */
	public static void gzipFile(PowerGrasp grasp, FileConnection source, FileConnection target) throws IOException {
		BufferedFileInput input = null;
		BufferedFileWriter output = null;
		try {
			grasp.logger.info("Meng-Gzip file: " + source.getURL());
			input = new BufferedFileInput(source, FileStore.getBufferSize());
			output = new BufferedFileWriter(target.openOutputStream());
			GzipProgress progress = new GzipProgress(grasp, source.fileSize());
			int level = grasp.settingsView.getLevel();
			boolean useBytes = grasp.settingsView.isStaticMode();
			String name = source.getName();
			String comment = "Dibuat oleh Dexter's PowerGrasp";
			// header gzip
			output.write(31);
			output.write(139);
			output.write(8);
			int flags = 0;
			// FNAME (8) is set only when the source has a name. FCOMMENT (16) is always set
			// because the comment below is always written.
			if (name != null) {
				flags = 8;
			}
			output.write(flags | 0x10);
			GzipWriter.writeInt(System.currentTimeMillis() / 1000, output);
			int extraFlags = 0;
			// XFL is 4 (fastest) for levels below 3, 2 (best) for levels above 7, and 0 otherwise.
			// The next byte is the OS field.
			if (level < 3) {
				extraFlags = 4;
			} else if (level > 7) {
				extraFlags = 2;
			}
			output.write(extraFlags);
			output.write(0);
			if (name != null) {
				// The name and comment are written with the platform's default encoding, each
				// followed by a 0 terminator.
				output.write(name.getBytes());
				output.write(0);
			}
			output.write(comment.getBytes());
			output.write(0);
			// The mode is 1 when the byte setting is on, otherwise 2. The trailer follows with the
			// CRC first and then the input size, as RFC 1952 orders them.
			long crc = GzipWriter.compress(input, output, useBytes ? 1 : 2, level, progress);
			System.out.println("CRC: " + crc);
			GzipWriter.writeInt(crc, output);
			GzipWriter.writeInt(GzipWriter.getInputSize(), output);
		} finally {
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}
		}
	}

	public static void playAlertSound(PowerGrasp grasp) {
		try {
			Manager.createPlayer(PowerGrasp.class.getResourceAsStream("/res/alert.imy"), "audio/imelody").start();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MediaException e) {
			e.printStackTrace();
		}
		// Finishing a task clears paused.
		grasp.paused = false;
	}

	public static void finishCompression(PowerGrasp grasp) {
		// A gzip result has no archive view to show, so the app returns to the main menu. Other
		// archives go back to their view.
		if (grasp.compressGzip) {
			grasp.returnToMain();
		} else {
			grasp.display.setCurrent(grasp.archiveView);
		}
		grasp.paused = false;
	}

	public static void returnToMainOf(PowerGrasp grasp) {
		grasp.returnToMain();
	}

	public static ProgressView setOpenProgress(PowerGrasp grasp, ProgressView progress) {
		grasp.openProgress = progress;
		return progress;
	}

	public static ProgressView getOpenProgress(PowerGrasp grasp) {
		return grasp.openProgress;
	}

}
