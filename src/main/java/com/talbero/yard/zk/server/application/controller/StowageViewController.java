/*
 * Stowage views use a pointer cursor as their magnify cursor.
 */
package com.talbero.yard.zk.server.application.controller;

public abstract class StowageViewController extends ImageViewController {
    public Cursor getMagnifyCursor() {
        return Cursor.POINTER;
    }
}
