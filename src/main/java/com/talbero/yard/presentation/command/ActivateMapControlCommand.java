/*
 * Wraps a single call on a ZMap: when the command runs, it looks up a public
 * activateControl(String) method on the map's runtime class by reflection and invokes it with the
 * stored control name, wrapping any failure in a RuntimeException.
 */
package com.talbero.yard.presentation.command;

import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.zk.view.map.ZMap;

import java.lang.reflect.Method;
import java.util.Map;

public class ActivateMapControlCommand extends AbstractNoUiCommand {

  private ZMap _map;          // The map
  private String _controlName;    // The control to activate

  public ActivateMapControlCommand(ZMap inMap, String inControlName) {
    _map = inMap;
    _controlName = inControlName;

    // With destination NONE the command opens no UI of its own.
    setDestination(DestinationEnum.NONE);
  }

  public Object createComponents(Map<String, Object> inAttributes) {

    try {
      String methodName = "activateControl";
      Method method = _map.getClass().getMethod(methodName, new Class[]{String.class});
      method.invoke(_map, new Object[]{_controlName});

    }catch (Exception ex){
      throw new RuntimeException(ex);
    }

    return null;
  }
}
