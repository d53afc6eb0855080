/* Stand-in for the platform's com.talbero.argo.business.AbstractCsvStreamImporter, which is not in this tree. */
package com.talbero.argo.business;

public class AbstractCsvStreamImporter {
}
