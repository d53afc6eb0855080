/*
 * Enumerates the two yard view modes, PREVIEW and INVENTORY.
 */
package com.talbero.yard.zk.server.application.controller;

public enum YardViewMode {
    PREVIEW,
    INVENTORY
}
