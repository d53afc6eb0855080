/* Stand-in for the platform's com.talbero.util.importer.AbstractExcelDataImporter, which is not in this tree. */
package com.talbero.util.importer;

/**
 * Imports the data of an Excel work book; the result (e.g. the messages of the import) is of type T.
 */
public abstract class AbstractExcelDataImporter<T> {

    private final String _fileName;

    protected AbstractExcelDataImporter(String inFileName) {
        _fileName = inFileName;
    }

    public String getFileName() {
        return _fileName;
    }

    /** Runs the import. */
    public abstract T execute();
}
