/* Stand-in for the platform's com.talbero.framework.presentation.view.FrameworkIcons, which is not in this tree. */
package com.talbero.framework.presentation.view;

/** The framework's icons, by image path. */
public final class FrameworkIcons {

    public static final FrameworkIcons EXPORT_XML_16x16_NORMAL = new FrameworkIcons("/images/export_xml_16x16.png");
    public static final FrameworkIcons SAVE_16x16_NORMAL = new FrameworkIcons("/images/save_16x16.png");

    private final String _name;

    private FrameworkIcons(String inName) {
        _name = inName;
    }

    /** The image path of the icon. */
    public String getName() {
        return _name;
    }
}
