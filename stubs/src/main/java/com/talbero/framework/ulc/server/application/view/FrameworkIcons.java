/* Stand-in for the platform's com.talbero.framework.ulc.server.application.view.FrameworkIcons, which is not in this tree. */
package com.talbero.framework.ulc.server.application.view;

/** The framework's icons, by image name. */
public final class FrameworkIcons {

    public static final FrameworkIcons IMPORT_XML_16x16_NORMAL = new FrameworkIcons("/images/import_xml_16x16.png");
    public static final FrameworkIcons SAVE_16x16_NORMAL = new FrameworkIcons("/images/save_16x16.png");

    private final String _name;

    private FrameworkIcons(String inName) {
        _name = inName;
    }

    public String getName() {
        return _name;
    }
}
