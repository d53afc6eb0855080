/* Stand-in for the ULC toolkit's com.ulcjava.base.shared.FileChooserConfig, which Maven Central does not serve. */
package com.ulcjava.base.shared;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** How a file chooser is set up: title, selection mode, approve text, preselected file and filters. */
public class FileChooserConfig {

    private String _dialogTitle;
    private int _fileSelectionMode;
    private String _approveButtonText;
    private String _selectedFile;
    private final List<FileFilterConfig> _filters = new ArrayList<>();

    public String getDialogTitle() {
        return _dialogTitle;
    }

    public void setDialogTitle(String inDialogTitle) {
        _dialogTitle = inDialogTitle;
    }

    public int getFileSelectionMode() {
        return _fileSelectionMode;
    }

    public void setFileSelectionMode(int inFileSelectionMode) {
        _fileSelectionMode = inFileSelectionMode;
    }

    public String getApproveButtonText() {
        return _approveButtonText;
    }

    public void setApproveButtonText(String inApproveButtonText) {
        _approveButtonText = inApproveButtonText;
    }

    public String getSelectedFile() {
        return _selectedFile;
    }

    public void setSelectedFile(String inSelectedFile) {
        _selectedFile = inSelectedFile;
    }

    public void addFileFilterConfig(FileFilterConfig inFilter) {
        _filters.add(inFilter);
    }

    public List<FileFilterConfig> getFileFilterConfigs() {
        return Collections.unmodifiableList(_filters);
    }

    /** A filter: the extensions it lets through and its description. */
    public static class FileFilterConfig {
        private final String[] _allowedExtensions;
        private final String _description;

        public FileFilterConfig(String[] inAllowedExtensions, String inDescription) {
            _allowedExtensions = inAllowedExtensions.clone();
            _description = inDescription;
        }

        public String[] getAllowedExtensions() {
            return _allowedExtensions.clone();
        }

        public String getDescription() {
            return _description;
        }
    }
}
