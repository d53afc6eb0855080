/* Stand-in for the platform's com.talbero.framework.presentation.lovs.search.MasterKeyLovSearchCriteria, which is not in this tree. */
package com.talbero.framework.presentation.lovs.search;

public class MasterKeyLovSearchCriteria {
}
