/* Stand-in for the platform's com.talbero.framework.presentation.ui.message.OptionDialog, which is not in this tree. */
package com.talbero.framework.presentation.ui.message;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.util.internationalization.PropertyKey;
import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Messagebox;

import java.util.List;
import java.util.Locale;

/**
 * Asks the user to choose among buttons in a ZK Messagebox and hands the chosen button (null if the box was
 * closed) to the option command. Outside a ZK request nobody can answer: the question is logged and not answered.
 */
public class OptionDialog {

    private static final Logger LOGGER = Logger.getLogger(OptionDialog.class);
    private static final Messagebox.Button[] SLOTS = {Messagebox.Button.OK, Messagebox.Button.CANCEL, Messagebox.Button.YES,
            Messagebox.Button.NO, Messagebox.Button.ABORT, Messagebox.Button.RETRY, Messagebox.Button.IGNORE};

    private static final ThreadLocal<Question> PENDING = new ThreadLocal<>();

    private OptionDialog() {
    }

    /** A question asked outside a ZK request (by a thread serving its user), waiting for his answer. */
    public static final class Question {
        private final String _message;
        private final ButtonTypes _buttons;
        private final AbstractCarinaOptionCommand _command;

        Question(String inMessage, ButtonTypes inButtons, AbstractCarinaOptionCommand inCommand) {
            _message = inMessage;
            _buttons = inButtons;
            _command = inCommand;
        }

        public String getMessage() {
            return _message;
        }

        public List<ButtonType> getButtons() {
            return _buttons.getButtons();
        }
    }

    /** The question of this thread that waits for an answer; null if none. */
    public static Question getPendingQuestion() {
        return PENDING.get();
    }

    /** Answers the waiting question of this thread with inOption (null: closed unanswered) and runs its command. */
    public static void answer(ButtonType inOption) {
        Question question = PENDING.get();
        PENDING.remove();
        if (question != null && question._command != null) {
            question._command.execute(inOption);
        }
    }

    public static void showMessage(PropertyKey inMessage, PropertyKey inTitle, String inMessageType, ButtonTypes inButtons,
                                   AbstractCarinaOptionCommand inCommand) {
        show(translate(inMessage, null), translate(inTitle, null), inMessageType, inButtons, inCommand);
    }

    public static void showMessage(PropertyKey inMessage, Object[] inParms, PropertyKey inTitle, String inMessageType,
                                   ButtonTypes inButtons, AbstractCarinaOptionCommand inCommand) {
        show(translate(inMessage, inParms), translate(inTitle, null), inMessageType, inButtons, inCommand);
    }

    public static void showMessage(String inMessage, String inTitle, ButtonTypes inButtons, String inMessageType,
                                   AbstractCarinaOptionCommand inCommand) {
        show(inMessage, inTitle, inMessageType, inButtons, inCommand);
    }

    public static void showQuestion(PropertyKey inMessage, PropertyKey inTitle, AbstractCarinaOptionCommand inCommand) {
        showQuestion(inMessage, inTitle, ButtonTypes.YES_NO, inCommand);
    }

    public static void showQuestion(PropertyKey inMessage, PropertyKey inTitle, ButtonTypes inButtons, AbstractCarinaOptionCommand inCommand) {
        show(translate(inMessage, null), translate(inTitle, null), "questionMessage", inButtons, inCommand);
    }

    public static void showWarning(PropertyKey inMessage, PropertyKey inTitle, ButtonTypes inButtons, AbstractCarinaOptionCommand inCommand) {
        show(translate(inMessage, null), translate(inTitle, null), "warningMessage", inButtons, inCommand);
    }

    public static void showInformation(PropertyKey inMessage, PropertyKey inTitle, ButtonTypes inButtons, AbstractCarinaOptionCommand inCommand) {
        show(translate(inMessage, null), translate(inTitle, null), "informationMessage", inButtons, inCommand);
    }

    static String translate(PropertyKey inKey, Object[] inParms) {
        if (inKey == null) {
            return "";
        }
        RequestContext rc = PresentationContextUtils.getRequestContext();
        MessageTranslator translator = rc != null ? rc.getMessageTranslator() : MessageTranslator.forLocale(Locale.getDefault());
        return translator.getMessage(inKey, inParms);
    }

    /** The Messagebox icon for a message type ("errorMessage", "warningMessage", "questionMessage", else information). */
    static String icon(String inMessageType) {
        if ("errorMessage".equals(inMessageType)) {
            return Messagebox.ERROR;
        } else if ("warningMessage".equals(inMessageType)) {
            return Messagebox.EXCLAMATION;
        } else if ("questionMessage".equals(inMessageType)) {
            return Messagebox.QUESTION;
        }
        return Messagebox.INFORMATION;
    }

    private static void show(String inMessage, String inTitle, String inMessageType, ButtonTypes inButtons,
                             final AbstractCarinaOptionCommand inCommand) {
        if (Executions.getCurrent() == null) {
            LOGGER.warn("no ZK page to ask, question waits for an answer: " + inTitle + ": " + inMessage);
            PENDING.set(new Question(inMessage, inButtons, inCommand));
            return;
        }
        final List<ButtonType> buttons = inButtons.getButtons();
        Messagebox.Button[] slots = new Messagebox.Button[buttons.size()];
        String[] labels = new String[buttons.size()];
        for (int i = 0; i < buttons.size(); i++) {
            slots[i] = SLOTS[i];
            labels[i] = FrameworkPresentationUtils.getTranslation(buttons.get(i).getLabelKey());
        }
        Messagebox.show(inMessage, inTitle, slots, labels, icon(inMessageType), null, inEvent -> {
            if (inCommand == null) {
                return;
            }
            ButtonType chosen = null;
            Messagebox.Button button = inEvent.getButton();
            for (int i = 0; button != null && i < slots.length; i++) {
                if (slots[i] == button) {
                    chosen = buttons.get(i);
                }
            }
            inCommand.execute(chosen);
        });
    }
}
