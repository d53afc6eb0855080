/* Stand-in for the platform's com.talbero.util.importer.AbstractExcelDataImporter, which is not in this tree. */
package com.talbero.util.importer;

public class AbstractExcelDataImporter<T> {
}
