/*
 * Opens an upload dialog for a CSV file of bin names and imports it into the bin name table behind
 * a given ZTable. The table comes from the "zTableToRefresh" argument, and its
 * "masterRefFieldValue" attribute supplies the table key. Without a table, no dialog is created
 * and null is returned. When exactly one file is uploaded, a BinNameCsvStreamImporter reads its
 * stream and records problems in a message collector. The command then closes, the table
 * refreshes, and any errors are shown.
 */
package com.talbero.yard.zk.command;

import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.presentation.command.AbstractCustomUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.zk.view.ZTable;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.BinNameCsvStreamImporter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.impl.FileuploadDlg;

public class ImportBinNamesCsvFileCommand extends AbstractCustomUiCommand {
  private static final String SUBMIT = "submit";
  private static final String ZUL_HTML_FILEUPLOADDLG_ZUL = "~./zul/html/fileuploaddlg.zul";
  private static final String MESSAGE = "message";
  private static final String MAX = "max";
  private static final String NATIVE = "native";
  private static final String MAXSIZE = "maxsize";

  @Override
  public Object createComponents(final Map<String, Object> inArguments) {
    final ZTable tableToRefresh = (ZTable) inArguments.get("zTableToRefresh");
    if (tableToRefresh == null) {
      return null;
    }
    // This key is captured once, when the dialog is built, and is used for every upload from this
    // dialog.
    final Serializable binNameTableGkey = (Serializable) tableToRefresh.getAttribute("masterRefFieldValue");

    final RequestContext rc = PresentationContextUtils.getRequestContext();
    final MessageTranslator translator = rc.getMessageTranslator();
    final Map<String, Object> params = new HashMap(8);
    final Execution exec = Executions.getCurrent();
    params.put(MESSAGE, translator.getMessage(YardPropertyKeys.LABEL_SPECIFY_BIN_NAME_CSV_FILE));
    params.put(MAX, new Integer(1000));
    // Unlike the other upload commands here, this one passes true for NATIVE.
    params.put(NATIVE, true);
    params.put(MAXSIZE, "-1");
    final FileuploadDlg dlg = (FileuploadDlg) exec.createComponents(ZUL_HTML_FILEUPLOADDLG_ZUL, null, params);
    dlg.getFellow(SUBMIT).setVisible(false);
    dlg.addEventListener("onUpload", inEvent -> {
      Media[] media = ((UploadEvent) ((ForwardEvent) inEvent).getOrigin()).getMedias();
      // With zero or several files nothing happens, and the dialog stays open.
      Media file = (media != null && media.length == 1) ? media[0] : null;
      if (file != null) {
        final MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        final BinNameCsvStreamImporter importer = new BinNameCsvStreamImporter(mc, binNameTableGkey);
        importer.processStream(file.getStreamData());
        // Closing and refreshing run whether or not the import had errors; the error dialog is
        // shown only after the table has been refreshed.
        close();
        tableToRefresh.refresh();
        if (mc.hasError()) {
          MessageDialog.showMessageDialog(mc, FrameworkPropertyKeys.FAILURE__CREATE,
                  FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
        }
      }
    });
    dlg.addEventListener("onClose", event -> close());
    return dlg;
  }
}
