/*
 * Decides which yard editor vector types should be drawn by keeping a list of excluded types, and
 * isRequired answers true for any type not in it.
 */
package com.talbero.yard.presentation;

import com.talbero.yard.presentation.YardEditorVectorTypeFactory.YardEditorVectorType;

import java.util.ArrayList;
import java.util.List;

public class YardEditorViewFilter {

  private List<YardEditorVectorType> _excludedVectorTypes;

  public YardEditorViewFilter() {
    _excludedVectorTypes = new ArrayList<YardEditorVectorType>();
  }

  public YardEditorViewFilter(List<YardEditorVectorType> inExcludedVectorTypes) {
    _excludedVectorTypes = inExcludedVectorTypes;
  }

  /**
   * A null list excludes nothing; the second constructor keeps the caller's own list, so later
   * changes to that list change the answer.
   */
  public boolean isRequired(YardEditorVectorType inVectorType) {
    return _excludedVectorTypes == null || !_excludedVectorTypes.contains(inVectorType);
  }
}
