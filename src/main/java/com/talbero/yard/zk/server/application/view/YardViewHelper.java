/*
 * Static factories for single-row select-mold listboxes: a time-frame chooser whose collapsed box
 * takes the colour of the chosen entry, an empty display chooser and an icon-format chooser
 * preselecting Standard. Each box gets an id exposed as a public constant.
 */
package com.talbero.yard.zk.server.application.view;

import com.talbero.inventory.business.TimeFrame;

import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

public class YardViewHelper {

    public static final String TIMEFRAME_ID = "timeframe";
    public static final String DISPLAY_ID = "display";
    public static final String ICONFORMAT_ID = "iconFormat";

    private YardViewHelper() {
    }

    public static Listbox buildTimeFrameListbox(TimeFrame inSelectedTimeframe) {

        Listbox timeframes = new Listbox();
        timeframes.setId(TIMEFRAME_ID);
        timeframes.setRows(1);
        timeframes.setMold("select");
        // Runs in the browser on each selection: copies the newly selected item's style onto the
        // listbox so the closed select shows that colour, and keeps the listbox's own style when
        // no item is at the selected index.
        timeframes.setWidgetListener("onSelect",
                "var that = this;" +
                        "var selectedItemStyle = function() {" +
                        "var item = that.getChildAt(that.getSelectedIndex());" +
                        "return item != null ? item.getStyle() : that.getStyle();" +
                        "};" +
                        "this.setStyle(selectedItemStyle());"
        );

        Listitem item = new Listitem();
        item.setLabel("Current");
        // Each value is the TimeFrame's name(), so TimeFrame.valueOf on the selected value yields
        // the enum.
        item.setValue(TimeFrame.CURRENT.name());
        item.setStyle("background-color: yellow;");
        // A null argument counts as CURRENT; for IMMINENT the second item is selected and the
        // listbox starts with style "background-color: red;", matching what the client listener
        // would set.
        if (inSelectedTimeframe == null || TimeFrame.CURRENT.equals(inSelectedTimeframe)) {
            item.setSelected(true);
            timeframes.setStyle(item.getStyle());
        }
        timeframes.appendChild(item);

        item = new Listitem();
        item.setLabel("Imminent");
        item.setValue(TimeFrame.IMMINENT.name());
        item.setStyle("background-color: red;");
        if (TimeFrame.IMMINENT.equals(inSelectedTimeframe)) {
            item.setSelected(true);
            timeframes.setStyle(item.getStyle());
        }
        timeframes.appendChild(item);

        item = new Listitem();
        item.setLabel("Future");
        item.setValue(TimeFrame.FUTURE.name());
        item.setStyle("background-color: orange;");
        if (TimeFrame.FUTURE.equals(inSelectedTimeframe)) {
            item.setSelected(true);
            timeframes.setStyle(item.getStyle());
        }
        timeframes.appendChild(item);

        item = new Listitem();
        item.setLabel("Composite");
        item.setValue(TimeFrame.COMPOSITE.name());
        item.setStyle("background-color: #DBDFE6;");
        if (TimeFrame.COMPOSITE.equals(inSelectedTimeframe)) {
            item.setSelected(true);
            timeframes.setStyle(item.getStyle());
        }
        timeframes.appendChild(item);

        return timeframes;
    }

    /**
     * Returns with no items; only id, size, mold and a fixed background are set.
     */
    public static Listbox buildDisplayListbox() {

        Listbox display = new Listbox();
        display.setId(DISPLAY_ID);
        display.setRows(1);
        display.setMold("select");
        display.setStyle("background-color: #DBDFE6");

        return display;
    }

    public static Listbox buildIconFormatListbox() {

        Listbox iconformat = new Listbox();
        iconformat.setId(ICONFORMAT_ID);
        iconformat.setRows(1);
        iconformat.setMold("select");
        iconformat.setStyle("background-color: #DBDFE6");

        Listitem item = new Listitem();
        item = new Listitem();
        item.setLabel("Standard");
        item.setValue("STANDARD");
        // The values STANDARD, EQUIPMENT_ID and SEQUENCE are what a reader of the selection gets;
        // Standard starts selected.
        item.setSelected(true);
        iconformat.appendChild(item);

        item = new Listitem();
        item.setLabel("Equipment ID");
        item.setValue("EQUIPMENT_ID");
        iconformat.appendChild(item);

        item = new Listitem();
        item.setLabel("Sequence");
        item.setValue("SEQUENCE");
        iconformat.appendChild(item);

        return iconformat;
    }

}
