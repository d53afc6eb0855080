/* Stand-in for the platform's com.talbero.framework.web.FrameworkGuiMetafield, which is not in this tree. */
package com.talbero.framework.web;

public class FrameworkGuiMetafield {
}
