/* Stand-in for the platform's com.talbero.framework.ulc.server.application.view.ViewHelper, which is not in this tree. */
package com.talbero.framework.ulc.server.application.view;

import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.extension.ULCCarinaButton;
import com.talbero.framework.ulc.server.extension.ULCCarinaDialog;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.ULCTextField;
import com.ulcjava.base.application.ULCWindow;

/** Builds the common ULC pieces: translated labels, standard buttons, dialogs and default field widgets. */
public class ViewHelper {

    private static final PropertyKey CANCEL = PropertyKeyFactory.keyWithFormat("label.action.cancel", "Cancel");
    private static final PropertyKey HELP = PropertyKeyFactory.keyWithFormat("label.action.help", "Help");

    private ViewHelper() {
    }

    public static String getTranslation(PropertyKey inKey) {
        return FrameworkPresentationUtils.getTranslation(inKey);
    }

    public static ULCButton createButton(PropertyKey inLabelKey, FrameworkIcons inIcon) {
        return new ULCButton(getTranslation(inLabelKey));
    }

    public static ULCButton createOkButton() {
        return new ULCButton(getTranslation(FrameworkPropertyKeys.LABEL_ACTION_OK));
    }

    public static ULCCarinaButton createCancelButton() {
        return new ULCCarinaButton(getTranslation(CANCEL));
    }

    public static ULCButton createHelpButton() {
        return new ULCButton(getTranslation(HELP));
    }

    /** A dialog over inParent titled by inTitleKey, holding inContent. */
    public static ULCCarinaDialog createDialog(ULCWindow inParent, ULCComponent inContent, PropertyKey inTitleKey, boolean inModal) {
        ULCCarinaDialog dialog = new ULCCarinaDialog(inParent, getTranslation(inTitleKey), inModal);
        dialog.add(inContent);
        return dialog;
    }

    /** A labelled text field for the field inFieldId. */
    public static IFormWidget createDefaultWidget(MetafieldId inFieldId) {
        return new TextFieldWidget(FrameworkPresentationUtils.getFieldLongLabel(inFieldId));
    }

    private static class TextFieldWidget implements IFormWidget {
        private final ULCLabel _label;
        private final ULCTextField _field = new ULCTextField();

        TextFieldWidget(String inLabel) {
            _label = new ULCLabel(inLabel);
        }

        @Override
        public ULCLabel getLabel() {
            return _label;
        }

        @Override
        public ULCComponent getComponent() {
            return _field;
        }

        @Override
        public String getUiValue() {
            return _field.getText();
        }

        @Override
        public void setValue(Object inValue) {
            _field.setText(inValue == null ? "" : String.valueOf(inValue));
        }
    }
}
