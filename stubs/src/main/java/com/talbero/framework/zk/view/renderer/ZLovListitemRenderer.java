/* Stand-in for the platform's com.talbero.framework.zk.view.renderer.ZLovListitemRenderer, which is not in this tree. */
package com.talbero.framework.zk.view.renderer;

import com.talbero.framework.presentation.lovs.LovValue;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.ListitemRenderer;

/** Renders a list of values entry as a list item showing its label and keeping its value. */
public class ZLovListitemRenderer implements ListitemRenderer<LovValue> {
    @Override
    public void render(Listitem inItem, LovValue inData, int inIndex) {
        inItem.setLabel(inData.getLabel());
        inItem.setValue(inData.getValue());
    }
}
