/* Stand-in for the ULC toolkit's com.ulcjava.base.application.ClientContext, which Maven Central does not serve. */
package com.ulcjava.base.application;

import com.ulcjava.base.shared.FileChooserConfig;
import org.apache.log4j.Logger;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * What the client offers the application. There is no separate client here: the "client" is this machine, so
 * files are read from its file system and the screen is its default screen (or the size given by the system
 * properties ulc.screenWidth / ulc.screenHeight when it has none).
 */
public class ClientContext {

    private static final Logger LOGGER = Logger.getLogger(ClientContext.class);

    private ClientContext() {
    }

    /**
     * ULC gives the client's screen width; this stub measures this machine's instead.
     */
    public static int getScreenWidth() {
        return getScreenBounds() != null ? getScreenBounds().width : Integer.getInteger("ulc.screenWidth", 1280);
    }

    public static int getScreenHeight() {
        return getScreenBounds() != null ? getScreenBounds().height : Integer.getInteger("ulc.screenHeight", 1024);
    }

    private static Rectangle getScreenBounds() {
        if (GraphicsEnvironment.isHeadless()) {
            return null;
        }
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    }

    /** Chooses a file: with no one to ask, the file preselected in the configuration is taken if it exists. */
    public static void chooseFile(IFileChooseHandler inHandler, FileChooserConfig inConfig, ULCWindow inParent) {
        // ULC shows the user a file chooser; this stub asks no one.
        String selected = inConfig.getSelectedFile();
        if (selected == null || !new File(selected).exists()) {
            inHandler.onFailure(IFileChooseHandler.CANCELLED, "no file chosen");
            return;
        }
        File file = new File(selected);
        inHandler.onSuccess(new String[]{file.getPath()}, new String[]{file.getName()});
    }

    /** Loads the file at inFilePath and hands its contents to the handler. */
    public static void loadFile(IFileLoadHandler inHandler, String inFilePath) {
        File file = inFilePath == null ? null : new File(inFilePath);
        if (file == null || !file.isFile()) {
            inHandler.onFailure(IFileLoadHandler.FAILED, "no such file: " + inFilePath);
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            inHandler.onSuccess(new InputStream[]{in}, new String[]{file.getPath()}, new String[]{file.getName()});
        } catch (IOException e) {
            LOGGER.error("cannot read " + inFilePath, e);
            inHandler.onFailure(IFileLoadHandler.FAILED, e.getMessage());
        }
    }
}
