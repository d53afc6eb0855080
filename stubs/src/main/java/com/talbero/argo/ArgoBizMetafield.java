/* Stand-in for the platform's com.talbero.argo.ArgoBizMetafield, which is not in this tree. */
package com.talbero.argo;

public class ArgoBizMetafield {
}
