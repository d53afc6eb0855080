/* Stand-in for the platform's com.talbero.framework.zk.command.ZkUriUiCommand, which is not in this tree. */
package com.talbero.framework.zk.command;

import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.DestinationEnum;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Window;

import java.util.Map;

/** Opens a zul page (the uri) in the current desktop, with the command's attributes as arguments. */
public class ZkUriUiCommand<T extends Component> extends AbstractBaseCommand {

    private String _uri;

    public String getUri() {
        return _uri;
    }

    public void setUri(String inUri) {
        _uri = inUri;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T createComponents(Map<String, Object> inArguments) {
        if (_uri == null) {
            throw new IllegalStateException("command " + getId() + " has no zul uri");
        }
        Component page = Executions.createComponents(_uri, null, inArguments);
        if (page != null && getDestination() != DestinationEnum.NONE && page instanceof Window) {
            Window window = (Window) page;
            if (getTitle() != null) {
                window.setTitle(getTitle());
            }
            if (getDestination() == DestinationEnum.DIALOG) {
                window.doModal();
            } else {
                window.doOverlapped();
            }
        }
        return (T) page;
    }
}
