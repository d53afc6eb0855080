/* Stand-in for the platform's com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget, which is not in this tree. */
package com.talbero.framework.ulc.server.application.view.form.widget;

public interface IFormWidget {
}
