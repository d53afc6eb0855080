/* Stand-in for the platform's com.talbero.framework.presentation.util.map.TileSetMetadata, which is not in this tree. */
package com.talbero.framework.presentation.util.map;

public class TileSetMetadata {
}
