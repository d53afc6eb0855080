package com.talbero.yard.zk.server.application.controller;

import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.util.internationalization.PropertyKey;

import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.zkoss.json.JSONObject;

/**
 * Runs and builds map commands by name or instance; the build and menu calls may return null, so
 * callers must check.
 */
public interface IMapCommandManager {

    /**
     * Executes the command with the given command name.
     *
     * @param inCommandName The name of the Command to be executed.
     */
    void executeCommand(String inCommandName);

    /**
     * Executes the command.
     *
     * @param inCommand The Command to be executed.
     */
    void executeCommand(IBaseCommand inCommand);

    /**
     * Executes the command with the given parameters.
     *
     * @param inCommand    The Command to be executed.
     * @param inParameters The parameters to be passed to the command.
     */
    void executeCommand(IBaseCommand inCommand, Map<String, Object> inParameters);

    /**
     * Builds a command with the given name.
     *
     * @param inCommand The given name of the command.
     * @return The Command that was built, or null
     */
    @Nullable
    IBaseCommand buildCommand(String inCommand);

    /**
     * Builds a command with the given name.
     *
     * @param inCommand The given name of the command.
     * @param inDesc    The given description to be assigned to the command.
     * @return The Command that was built, or null
     */
    @Nullable
    IBaseCommand buildCommand(String inCommand, PropertyKey inDesc);

    /**
     * Fetches the menu commands available for the given event.
     *
     * @param inEvent The event describing the menu request
     * @return The commands mapped to their parameters, or null
     */
    @Nullable
    Map<IBaseCommand, Map<String, Object>> getMenuCommandsForEvent(JSONObject inEvent);

}
