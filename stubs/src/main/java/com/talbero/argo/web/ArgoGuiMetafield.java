/* Stand-in for the platform's com.talbero.argo.web.ArgoGuiMetafield, which is not in this tree. */
package com.talbero.argo.web;

public class ArgoGuiMetafield {
}
