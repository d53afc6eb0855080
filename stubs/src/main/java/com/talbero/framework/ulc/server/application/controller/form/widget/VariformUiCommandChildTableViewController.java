/* Stand-in for the platform's com.talbero.framework.ulc.server.application.controller.form.widget.VariformUiCommandChildTableViewController, which is not in this tree. */
package com.talbero.framework.ulc.server.application.controller.form.widget;

public class VariformUiCommandChildTableViewController {
}
