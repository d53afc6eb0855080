/*
 * Holds a fixed set of four YardEditorVectorType constants, each tagged with its own name. The
 * private constructor limits creation to this factory, and since no equals is defined, lists of
 * these types match them by identity.
 */
package com.talbero.yard.presentation;

public class YardEditorVectorTypeFactory {

  public static final YardEditorVectorType YARD_BIN_PATH = new YardEditorVectorType("YARD_BIN_PATH");
  public static final YardEditorVectorType BERTH_MARKER_PATH = new YardEditorVectorType("BERTH_MARKER_PATH");
  public static final YardEditorVectorType BIN_PATH_CONNECTION_POINTS = new YardEditorVectorType("BIN_PATH_CONNECTION_POINTS");
  public static final YardEditorVectorType ORIGIN_TRANSFORM_XY_AXIS = new YardEditorVectorType("ORIGIN_TRANSFORM_XY_AXIS");

  public static class YardEditorVectorType {
    String _vectorType;

    private YardEditorVectorType(String inVectorType) {
      _vectorType = inVectorType;
    }
  }

}
