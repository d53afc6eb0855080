/* Stand-in for the platform's com.talbero.framework.presentation.graphic.IGraphicWsView, which is not in this tree. */
package com.talbero.framework.presentation.graphic;

public interface IGraphicWsView {
}
