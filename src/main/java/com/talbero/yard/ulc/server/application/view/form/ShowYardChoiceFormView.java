/*
 * Builds, on first use, a small panel where the user types a yard choice, with a red error label
 * below the entry and OK, cancel and help buttons aligned right underneath. Each public getter
 * calls initIfNeeded first, so all components are created and laid out exactly once, whichever
 * getter is called first. The panel only builds and exposes the components; callers fill the error
 * label and attach actions to the buttons through the getters.
 */
package com.talbero.yard.ulc.server.application.view.form;

import com.canoo.ulc.community.textfield.application.ULCSelectOnFocusTextField;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.view.ButtonView;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.panel.AbstractPanel;
import com.talbero.framework.ulc.server.extension.ULCCarinaButton;
import com.talbero.framework.ulc.server.extension.datatype.ULCCarinaStringDataType;
import com.talbero.yard.YardPropertyKeys;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.ULCTextField;
import com.ulcjava.base.application.util.Color;

public class ShowYardChoiceFormView extends AbstractPanel {
	private ULCBorderLayoutPane _component;
	private ULCLabel            _choiceEntryLabel;
	private ULCTextField        _choiceEntryTextField;
	private ULCLabel            _errorLabel;
	private ULCButton           _okButton;
	private ULCCarinaButton     _cancelButton;
    private ULCButton           _helpButton;

	public ULCComponent getComponent() {
		initIfNeeded();
		return _component;
	}

	/**
	 * _component is null until the first build, so it also acts as the built flag. initComponents
	 * must run before layoutComponents, because layout adds the fields it creates.
	 */
	private void initIfNeeded() {
		if (_component == null) {
			initComponents();
			layoutComponents();
		}
	}

	private void initComponents() {
		_component = new ULCBorderLayoutPane(0, 10);
		_choiceEntryLabel =  new ULCLabel(ViewHelper.getTranslation(YardPropertyKeys.LABEL_YARD_CHOICE));
        // The entry is 13 columns wide and selects its whole content when it gains focus, so
        // typing replaces the previous choice.
        _choiceEntryTextField=new ULCSelectOnFocusTextField(13);
		// Input goes through a ULCCarinaStringDataType built with 30 and 1 instead of the field's
		// default data type.
		_choiceEntryTextField.setDataType(new ULCCarinaStringDataType(30, 1));
		// The label starts empty with red text; callers set its text to show an error.
		_errorLabel = new ULCLabel();
		_errorLabel.setForeground(Color.red);

		_okButton = ViewHelper.createOkButton();
		_cancelButton = ViewHelper.createCancelButton();
        _helpButton = ViewHelper.createHelpButton();
	}

	private void layoutComponents() {
		ULCBoxPane detailPane = createDetailPane();
		ULCBorderLayoutPane buttonPane = createButtonPane();

		_component.add(detailPane, ULCBorderLayoutPane.CENTER);
		_component.add(buttonPane, ULCBorderLayoutPane.SOUTH);
	}

	private ULCBoxPane createDetailPane() {
		// Three columns: label, a 30-pixel spacer and the expanding entry make up the first row.
		// The error label then spans all three columns on its own row, and a last full-width
		// expanding filler absorbs the extra height.
		ULCBoxPane detailPane = new ULCBoxPane(3, 0);
		detailPane.add(ULCBoxPane.BOX_LEFT_CENTER, _choiceEntryLabel);
        detailPane.add(ULCBoxPane.BOX_LEFT_CENTER, new ULCFiller(30, 0));
		detailPane.add(ULCBoxPane.BOX_EXPAND_CENTER, _choiceEntryTextField);
		detailPane.add(3, ULCBoxPane.BOX_EXPAND_EXPAND, _errorLabel);
		detailPane.add(3, ULCBoxPane.BOX_EXPAND_EXPAND, new ULCFiller());
		return detailPane;
	}

	private ULCBorderLayoutPane createButtonPane() {
		ButtonView buttonView = new ButtonView(5);
		// Buttons are added in the order OK, cancel, help, with OK registered under the EXECUTE
		// user action.
		buttonView.addButton(FrameworkUserActions.EXECUTE, _okButton);
		buttonView.addButton(FrameworkUserActions.CANCEL, _cancelButton);
		buttonView.addButton(FrameworkUserActions.HELP, _helpButton);
		ULCBorderLayoutPane buttonPane = new ULCBorderLayoutPane();
		// The empty centre filler pushes the button strip to the east edge.
		buttonPane.add(new ULCFiller(), ULCBorderLayoutPane.CENTER);
		buttonPane.add(buttonView.getComponent(), ULCBorderLayoutPane.EAST);
		return buttonPane;
	}

	public ULCLabel getChoiceEntryLabel() {
		initIfNeeded();
		return _choiceEntryLabel;
	}

	public ULCTextField getChoiceEntryTextField() {
		initIfNeeded();
		return _choiceEntryTextField;
	}

	public ULCLabel getErrorLabel() {
		initIfNeeded();
		return _errorLabel;
	}

	public ULCButton getOkButton() {
		initIfNeeded();
		return _okButton;
	}

	public ULCCarinaButton getCancelButton() {
		initIfNeeded();
		return _cancelButton;
	}

    public ULCButton getHelpButton() {
        initIfNeeded();
        return _helpButton;
    }
}
