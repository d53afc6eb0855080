/*
 * Runs when a page initialises and redirects the current execution to yard.zul when no user is
 * logged in; otherwise the page loads unchanged.
 */
package com.talbero.yard.zk.security;

import com.talbero.framework.zk.security.ZCheckLogin;
import com.talbero.framework.zk.util.ZFrameworkUtils;

import java.util.Map;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Page;

public class ZYardEditorCheckLogin extends ZCheckLogin {
  @Override
  public void doInit(Page page, Map args) throws Exception {
    if (!ZFrameworkUtils.isUserLoggedIn()) {
      Executions.getCurrent().sendRedirect("yard.zul");
    }
  }
}
