/*
 * Builds, on first use, a panel for importing bin names from a CSV file: a labelled path field
 * with a browse button above a right-aligned row of import and cancel buttons. Every public getter
 * first calls initIfNeeded, so whichever one is called first creates and lays out all components,
 * and later calls return those same instances. No listeners are attached here; callers take the
 * upload widget and buttons through the getters and wire the behaviour themselves.
 */
package com.talbero.yard.ulc.server.application.view.form;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.view.ButtonView;
import com.talbero.framework.ulc.server.application.view.FrameworkIcons;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.panel.AbstractPanel;
import com.talbero.framework.ulc.server.extension.ULCCarinaButton;
import com.talbero.yard.web.YardGuiMetafield;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.ULCTextField;
import com.ulcjava.base.application.datatype.ULCStringDataType;

public class ImportBinNamesCsvFileFormView extends AbstractPanel {

    private ULCBorderLayoutPane _component;
    private IFormWidget         _fileUploadWidget;
    private ULCButton           _browseButton;
    private ULCButton           _importButton;
    private ULCCarinaButton     _cancelButton;

    @Override
    public ULCComponent getComponent() {
        initIfNeeded();
        return _component;
    }

    /**
     * _component also serves as the built flag: it stays null until initComponents runs, so the
     * components are built at most once per instance. The order matters, because layoutComponents
     * reads the fields that initComponents fills.
     */
    private void initIfNeeded() {
        if (_component == null) {
            initComponents();
            layoutComponents();
        }
    }

    private void initComponents() {
        _component = new ULCBorderLayoutPane(0, 10);
        _fileUploadWidget = ViewHelper.createDefaultWidget(YardGuiMetafield.BNM_FILE_UPLOAD_PATH);

        // The cast assumes the default widget for this metafield renders as a ULCTextField; any
        // other component type would throw ClassCastException the first time the panel is built.
        ULCTextField fileUploadTextField = (ULCTextField) _fileUploadWidget.getComponent();
        ULCStringDataType stringFormatter = new ULCStringDataType();
        // Caps the path the user can type at 256 characters.
        stringFormatter.setMaxLength(256);

        fileUploadTextField.setDataType(stringFormatter);
        _browseButton = ViewHelper.createButton(FrameworkUiPropertyKeys.LABEL__BROWSE, null);
        // Lets the browse button be triggered from the keyboard with the 'b' mnemonic.
        _browseButton.setMnemonic('b');
        _importButton = ViewHelper.createButton(FrameworkUiPropertyKeys.LABEL__IMPORT_FILE, FrameworkIcons.IMPORT_XML_16x16_NORMAL);
        _cancelButton = ViewHelper.createCancelButton();
    }

    private void layoutComponents() {
        ULCBoxPane detailPane = createDetailPane();
        ULCBorderLayoutPane buttonPane = createButtonPane();

        _component.add(detailPane, ULCBorderLayoutPane.CENTER);
        _component.add(buttonPane, ULCBorderLayoutPane.SOUTH);
    }

    private ULCBoxPane createDetailPane() {
        // The pane has five columns, and the first row fills them exactly: label, a 30-pixel
        // spacer, the expanding path field, a flexible filler and the browse button.
        ULCBoxPane detailPane = new ULCBoxPane(5, 0);
        detailPane.add(ULCBoxPane.BOX_LEFT_CENTER, _fileUploadWidget.getLabel());
        detailPane.add(ULCBoxPane.BOX_LEFT_CENTER, new ULCFiller(30, 0));
        detailPane.add(ULCBoxPane.BOX_EXPAND_CENTER, _fileUploadWidget.getComponent());
        detailPane.add(ULCBoxPane.BOX_LEFT_CENTER, new ULCFiller());
        detailPane.add(ULCBoxPane.BOX_LEFT_CENTER, _browseButton);
        // A filler spanning all five columns with expand-expand alignment takes up the remaining
        // height, which keeps the input row at the top.
        detailPane.add(5, ULCBoxPane.BOX_EXPAND_EXPAND, new ULCFiller());
        return detailPane;
    }

    private ULCBorderLayoutPane createButtonPane() {
        ButtonView buttonView = new ButtonView(5);
        // The import button is registered under the CREATE user action and cancel under CANCEL.
        buttonView.addButton(FrameworkUserActions.CREATE, _importButton);
        buttonView.addButton(FrameworkUserActions.CANCEL, _cancelButton);
        ULCBorderLayoutPane buttonPane = new ULCBorderLayoutPane();
        // An empty filler in the centre pushes the button strip to the east edge, so the buttons
        // sit at the right.
        buttonPane.add(new ULCFiller(), ULCBorderLayoutPane.CENTER);
        buttonPane.add(buttonView.getComponent(), ULCBorderLayoutPane.EAST);
        return buttonPane;
    }

    public IFormWidget getUploadWidget() {
        initIfNeeded();
        return _fileUploadWidget;
    }

    public ULCButton getBrowseButton() {
        initIfNeeded();
        return _browseButton;
    }

    public ULCButton getImportButton() {
        initIfNeeded();
        return _importButton;
    }

    public ULCCarinaButton getCancelButton() {
        initIfNeeded();
        return _cancelButton;
    }

}
