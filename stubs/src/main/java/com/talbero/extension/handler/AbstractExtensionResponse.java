/* Stand-in for the platform's com.talbero.extension.handler.AbstractExtensionResponse, which is not in this tree. */
package com.talbero.extension.handler;

public class AbstractExtensionResponse {
}
