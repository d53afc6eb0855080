/* Stand-in for the platform's com.talbero.framework.presentation.graphic.AbstractGraphicWsController, which is not in this tree. */
package com.talbero.framework.presentation.graphic;

public class AbstractGraphicWsController {
}
