/* Stand-in for the platform's com.talbero.framework.presentation.command.AbstractCustomUiCommand, which is not in this tree. */
package com.talbero.framework.presentation.command;

import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener;
import org.zkoss.zk.ui.Component;

import java.util.Map;

/**
 * A command that builds its own ZK view in createComponents, shown as its destination asks (a dialog unless set
 * otherwise; NONE leaves it to the caller to place); close() detaches what it built and tells the closeListener.
 */
public abstract class AbstractCustomUiCommand extends AbstractBaseCommand {

    private Component _component;

    @Override
    public Object execute(Map<String, Object> inArguments) {
        Object created = super.execute(inArguments);
        if (created instanceof Component) {
            _component = VariformUiCommand.show((Component) created, getTitle(), getDestination());
            return _component;
        }
        return created;
    }

    /** Closes the view the command opened, if any, and tells the caller's "closeListener" (an event without a source). */
    public void close() {
        if (_component != null) {
            _component.detach();
            _component = null;
        }
        if (getAttribute("closeListener") instanceof ICarinaEventListener) {
            ((ICarinaEventListener) getAttribute("closeListener")).actionPerformed(new CarinaUIEvent(null));
        }
    }
}
