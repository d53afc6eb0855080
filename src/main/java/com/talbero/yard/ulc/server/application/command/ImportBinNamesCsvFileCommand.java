/*
 * Runs a modal dialog in which the user picks a CSV file on the client and imports it as bin names
 * for the bin that is the master record of the parent command's child table. execute builds the
 * dialog and wires three buttons. Browse opens a client file chooser through selectCsvFile, Import
 * calls importCsvFile and then hides the dialog, and Cancel only hides it. The chooser and the
 * upload both report back through handler callbacks, and the import itself runs inside the load
 * handler. The parent window for the dialog is the one piece of state, set in the constructor and
 * replaceable through the accessor pair.
 */
package com.talbero.yard.ulc.server.application.command;

import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.command.VariformUiCommandOverride;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.controller.form.widget.VariformUiCommandChildTableViewController;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFileChooseHandler;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFileLoadHandler;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.extension.ULCCarinaDialog;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.business.BinNameCsvStreamImporter;
import com.talbero.yard.ulc.server.application.view.form.ImportBinNamesCsvFileFormView;
import com.ulcjava.base.application.ClientContext;
import com.ulcjava.base.application.ULCWindow;
import com.ulcjava.base.application.enabler.IEnabler;
import com.ulcjava.base.application.event.ActionEvent;
import com.ulcjava.base.shared.FileChooserConfig;

import java.io.InputStream;
import java.io.Serializable;

import javax.swing.JFileChooser;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

public class ImportBinNamesCsvFileCommand extends VariformUiCommandOverride{

	/**
	 * Owner of the import dialog; starts as the application's main frame and can be swapped with
	 * setParentWindow before execute runs.
	 */
	private ULCWindow _parentWindow;

	public ImportBinNamesCsvFileCommand(){
		_parentWindow = ControllerHelper.getMainFrame();
	}

	/**
	 * The entity name and keys are ignored; the bin the import targets is read from the parent
	 * command's controller only when the file arrives.
	 */
	@Override
	public void execute(String inEntityName, Serializable[] inPrimaryKeys){
		final ImportBinNamesCsvFileFormView view = new ImportBinNamesCsvFileFormView();
		final ULCCarinaDialog dialog = ViewHelper.createDialog(_parentWindow, view.getComponent(), FrameworkUiPropertyKeys.LABEL__IMPORT_FILE, true);
		// Pressing Enter in the dialog triggers Import.
		dialog.setDefaultButton(view.getImportButton());
		view.getBrowseButton().addActionListener(new AbstractCarinaActionListener(){
			@Override
			protected void safeActionPerformed(ActionEvent inEvent){
				selectCsvFile(view, dialog);
			}
		});
		// Import's enabled state follows the upload widget's component, which must implement
		// IEnabler or this cast fails.
		view.getImportButton().setEnabler((IEnabler) view.getUploadWidget().getComponent());
		view.getImportButton().addActionListener(new AbstractCarinaActionListener(){
			@Override
			protected void safeActionPerformed(ActionEvent inEvent){
				// The dialog is hidden once the load has been requested; reading and importing the
				// stream happen later in the load handler.
				importCsvFile(view);
				dialog.setVisible(false);
			}
		});
		view.getCancelButton().addActionListener(new AbstractCarinaActionListener(){
			@Override
			protected void safeActionPerformed(ActionEvent inEvent){
				dialog.setVisible(false);
			}
		});
		dialog.setVisible(true);
	}

	/**
	 * Opens a files-only chooser with a translated title and OK label, preselecting the path
	 * already in the upload widget, and writes the chosen path back into the widget. The .csv
	 * filter is added when the widget is empty or blank, or when the path ends with ".csv"; the
	 * check is case-sensitive, so "bins.txt" or "BINS.CSV" gets no filter and the chooser can
	 * still show that file.
	 */
	private void selectCsvFile(final ImportBinNamesCsvFileFormView inView, final ULCWindow inParentWindow){
		FileChooserConfig fcConfig = new FileChooserConfig();
		fcConfig.setDialogTitle(ViewHelper.getTranslation(FrameworkUiPropertyKeys.LABEL__IMPORT_FILE));
		fcConfig.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fcConfig.setApproveButtonText(ViewHelper.getTranslation(FrameworkPropertyKeys.LABEL_ACTION_OK));
		String filePath = inView.getUploadWidget().getUiValue();
		if (filePath == null || filePath.trim().isEmpty()){
			createFileExtension(fcConfig, CSV_FILE_EXTENSION);
		}
		else{
			fcConfig.setSelectedFile(filePath);
			if (filePath.endsWith(CSV_FILE_EXTENSION)){
				// Restrict this to CSV files only
				createFileExtension(fcConfig, CSV_FILE_EXTENSION);
			}
		}
		// The import dialog is passed as parent so the chooser opens over it rather than over the
		// main frame.
		ClientContext.chooseFile(new AbstractCarinaFileChooseHandler(){
			@Override
			protected void safeOnSucess(String inFilePath, String inFileName){
				inView.getUploadWidget().setValue(inFilePath);
			}
		}, fcConfig, inParentWindow);
	}

	/**
	 * Adds one filter for the given extension, titled with the extension itself: a one-element
	 * array joins without commas, so ".csv" gives the title ".csv". Returns the same config,
	 * although both callers ignore the return value.
	 */
	private FileChooserConfig createFileExtension(FileChooserConfig inFileChooseConfig, String inExtension){
		String[] fileExtensions = new String[]{inExtension};
		String filterTitle = StringUtils.arrayToCommaDelimitedString(fileExtensions);
		FileChooserConfig.FileFilterConfig filter = new FileChooserConfig.FileFilterConfig(fileExtensions, filterTitle);
		inFileChooseConfig.addFileFilterConfig(filter);
		return inFileChooseConfig;
	}

	/**
	 * Asks the client to upload the file at the widget's path. When the stream arrives, the
	 * handler takes the master primary key from the parent command's "controller" attribute as the
	 * bin table key and runs BinNameCsvStreamImporter over the stream with a fresh message
	 * collector. With no parent or no controller, the stream is dropped without any message.
	 */
	private void importCsvFile(final ImportBinNamesCsvFileFormView inView){
		// The path is captured when Import is clicked, and that value is used for both the load
		// and the debug log.
		final String clientFilePath = inView.getUploadWidget().getUiValue();
		ClientContext.loadFile(new AbstractCarinaFileLoadHandler(){
			@Override
			public void safeOnSucess(InputStream inStream, String inFilePath, String inFileName){
				if (LOGGER.isDebugEnabled()){
					LOGGER.debug("About to read in selected CSV file " + clientFilePath);
				}
				// The parent must be a VariformUiCommand and its "controller" attribute a
				// VariformUiCommandChildTableViewController, otherwise these casts fail.
				VariformUiCommand parentCommand = (VariformUiCommand) ImportBinNamesCsvFileCommand.this.getParent();
				if (parentCommand != null){
					VariformUiCommandChildTableViewController controller = (VariformUiCommandChildTableViewController) parentCommand.getAttribute("controller");
					if (controller != null){
						Serializable binTableGkey = controller.getMasterPrimaryKey();
						MessageCollector mc = MessageCollectorFactory.createMessageCollector();
						BinNameCsvStreamImporter importer = new BinNameCsvStreamImporter(mc, binTableGkey);
						importer.processStream(inStream);
						// The table is refreshed whether or not the importer reported errors; any
						// errors are then shown together in one dialog.
						controller.refresh();
						if (mc.hasError()){
							MessageDialog.showMessageDialog(mc, FrameworkPropertyKeys.FAILURE__CREATE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
						}
					}
				}
			}
		}, clientFilePath);
	}

	public ULCWindow getParentWindow(){
		return _parentWindow;
	}

	public void setParentWindow(ULCWindow inParentWindow){
		_parentWindow = inParentWindow;
	}

	private static final String CSV_FILE_EXTENSION = ".csv";
	private static final Logger LOGGER = Logger.getLogger(ImportBinNamesCsvFileCommand.class);

}
