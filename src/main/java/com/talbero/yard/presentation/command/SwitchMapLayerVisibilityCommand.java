/*
 * Holds a map, a layer name and a visibility flag, and on execution calls the map's
 * setLayerVisibility through reflection. The method is looked up on the map's runtime class. Any
 * failure is rethrown wrapped in a RuntimeException.
 */
package com.talbero.yard.presentation.command;

import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.zk.view.map.ZMap;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * This command allows to apply map layer visibility through action buttons
 * 
 */
public class SwitchMapLayerVisibilityCommand extends AbstractNoUiCommand {

	private ZMap	_map;
	private String	_layerName;
	private Boolean	_visibility;

	public SwitchMapLayerVisibilityCommand(ZMap inMap, String inLayerName,
			Boolean inVisibility) {
		_map = inMap;
		_layerName = inLayerName;
		_visibility = inVisibility;
		setDestination(DestinationEnum.NONE);
	}

	/** {@inheritDoc} */
	@Override
	public Object createComponents(Map<String, Object> inAttributes) {
		try {
			String methodName = "setLayerVisibility";
			// getMethod finds only public methods whose parameters are exactly String and Boolean,
			// so a variant taking a primitive boolean would not match.
			java.lang.reflect.Method method = _map.getClass().getMethod(
			                                                            methodName,
			                                                            String.class,
			                                                            Boolean.class);
			method.invoke(_map, _layerName, _visibility);
			return null;
		} catch (Exception e) {
			// Wraps NoSuchMethodException, access errors and InvocationTargetException from the
			// call, as well as the NullPointerException raised when the map is null.
			throw new RuntimeException(e);
		}
	}
}
