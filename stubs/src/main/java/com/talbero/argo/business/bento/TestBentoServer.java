/* Stand-in for the platform's com.talbero.argo.business.bento.TestBentoServer, which is not in this tree. */
package com.talbero.argo.business.bento;

public class TestBentoServer {
}
