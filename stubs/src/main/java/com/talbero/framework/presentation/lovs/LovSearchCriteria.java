/* Stand-in for the platform's com.talbero.framework.presentation.lovs.LovSearchCriteria, which is not in this tree. */
package com.talbero.framework.presentation.lovs;

/** What narrows a list of values; the base criteria narrow nothing. */
public class LovSearchCriteria {
}
