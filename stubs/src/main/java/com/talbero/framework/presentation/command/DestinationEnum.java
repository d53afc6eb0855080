/* Stand-in for the platform's com.talbero.framework.presentation.command.DestinationEnum, which is not in this tree. */
package com.talbero.framework.presentation.command;

/** Where a command shows what it creates: a modal dialog, an overlapped window, or nowhere. */
public enum DestinationEnum {
    DIALOG, OVERLAPPED, NONE
}
