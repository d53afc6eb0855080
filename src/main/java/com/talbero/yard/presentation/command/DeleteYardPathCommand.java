/*
 * Confirms and deletes a yard path and, when it is two-way, also the other path key supplied with
 * it, through the yard business facade. createComponents reads the start and end node names for
 * the question, the two-way flag, both path keys and an optional close listener;
 * getSuitableMessageKey picks the one-way or two-way wording from the flag. On YES, the dialog's
 * callback builds the key array from the same flag, so the wording and the number of keys sent
 * agree. It then shows any collected errors and notifies the listener.
 */
package com.talbero.yard.presentation.command;

import com.talbero.framework.AllOtherFrameworkPropertyKeys;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.Map;

public class DeleteYardPathCommand extends AbstractNoUiCommand {

  @Override
  public Object createComponents(final Map<String, Object> inArguments) {
    final Object[] options = new Object[2];
    options[0] = (String) inArguments.get("startNode");
    options[1] = (String) inArguments.get("endNode");

    // A null flag is treated as one-way both in the choice of message and in the key array, so
    // callers may leave it out.
    final Boolean isTwoWayPath = (Boolean) inArguments.get(YardBizMetafield.GRE_IS_TWO_WAY_PATH.getFieldId());

    final Serializable pathGkey = (Serializable) inArguments.get("entityGkey");
    final Serializable otherPathGkey = (Serializable) inArguments.get(YardBizMetafield.GRE_OTHER_PATH_GKEY.getFieldId());

    final ICarinaEventListener eventListener = (ICarinaEventListener) inArguments.get("closeListener");
    // The title uses the framework's generic delete-confirmation key; only the question text
    // varies with the path type.
    OptionDialog.showMessage(getSuitableMessageKey(isTwoWayPath),
                             options, AllOtherFrameworkPropertyKeys.CONFIRM__DELETE_TITLE, "questionMessage", ButtonTypes.YES_NO,
                             new AbstractCarinaOptionCommand() {
                               protected void safeExecute(ButtonType inOption) {
                                 if (inOption != null && inOption.equals(ButtonType.YES)) {
                                   final UserContext userContext = FrameworkPresentationUtils.getUserContext();
                                   final MessageCollector mc = MessageCollectorFactory.createMessageCollector();
                                   // Example: a TRUE flag gives {pathGkey, otherPathGkey}; FALSE
                                   // or null gives {pathGkey} alone, and otherPathGkey is then
                                   // ignored even if present. With TRUE and no other key in the
                                   // map, the array still holds two entries, the second one null.
                                   Serializable primaryKeys[] = Boolean.TRUE.equals(isTwoWayPath) ? new Serializable[]{pathGkey, otherPathGkey} : new Serializable[]{pathGkey};
                                   IYardBizFacade bizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
                                   bizFacade.deleteYardPaths(userContext, mc, primaryKeys, true);
                                   if (mc.hasError()) {
                                     MessageDialog.showMessageDialog(mc, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
                                   }
                                   if (eventListener != null) {
                                     eventListener.actionPerformed(new CarinaUIEvent(inOption));
                                   }

                                 }
                               }
                             });
    return null;
  }

  /**
   * Returns the two-way question key only when the flag is non-null and true, otherwise the
   * one-way key; the null check keeps unboxing from throwing.
   */
  private PropertyKey getSuitableMessageKey(final Boolean inIsTwoPath) {
    PropertyKey displayMsgKey = YardPropertyKeys.LABEL_DELETE_ONE_WAY_YARD_PATH_YESNO;
    if (inIsTwoPath != null && inIsTwoPath.booleanValue()) {
      displayMsgKey = YardPropertyKeys.LABEL_DELETE_TWO_WAY_YARD_PATH_YESNO;
    }
    return displayMsgKey;
  }


}
