/* Stand-in for the platform's com.talbero.framework.presentation.command.AbstractBaseCommand, which is not in this tree. */
package com.talbero.framework.presentation.command;

import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the commands: keeps id, label, title, destination and attributes. Executing merges the arguments into
 * the attributes and hands them to {@link #createComponents(Map)}.
 */
public abstract class AbstractBaseCommand implements IBaseCommand {

    private String _id;
    private String _label;
    private String _title;
    private String _iconId;
    private String _userAction;
    private DestinationEnum _destination = DestinationEnum.DIALOG;
    private final Map<String, Object> _attributes = new LinkedHashMap<>();

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public void setId(String inId) {
        _id = inId;
    }

    @Override
    public String getLabel() {
        return _label;
    }

    @Override
    public void setLabel(String inLabel) {
        _label = inLabel;
    }

    @Override
    public String getTitle() {
        return _title != null ? _title : _label;
    }

    @Override
    public void setTitle(String inTitle) {
        _title = inTitle;
    }

    @Override
    public String getIconId() {
        return _iconId;
    }

    public void setIconId(String inIconId) {
        _iconId = inIconId;
    }

    @Override
    public String getUserAction() {
        return _userAction;
    }

    @Override
    public void setUserAction(String inUserActionId) {
        _userAction = inUserActionId;
    }

    @Override
    public void setDestination(DestinationEnum inDestination) {
        _destination = inDestination;
    }

    public DestinationEnum getDestination() {
        return _destination;
    }

    public boolean isEnabled() {
        return true;
    }

    @Override
    public Object getAttribute(String inName) {
        return _attributes.get(inName);
    }

    @Override
    public void setAttribute(String inName, Object inValue) {
        _attributes.put(inName, inValue);
    }

    @Override
    public Map<String, Object> getAttributes() {
        return _attributes;
    }

    public void setAttributes(@Nullable Map<String, Object> inAttributes) {
        mergeAttributes(inAttributes);
    }

    @Override
    public void mergeAttributes(Map<String, Object> inAttributes) {
        if (inAttributes != null) {
            _attributes.putAll(inAttributes);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Serializable> getSource() {
        Object source = _attributes.get("source");
        if (source == null) {
            source = new ArrayList<Serializable>();
            _attributes.put("source", source);
        }
        return (List<Serializable>) source;
    }

    @Override
    public void setSource(List<? extends Serializable> inSource) {
        _attributes.put("source", inSource == null ? new ArrayList<Serializable>() : new ArrayList<Serializable>(inSource));
    }

    public Serializable[] getSourceAsArray() {
        return getSource().toArray(new Serializable[0]);
    }

    protected RequestContext getRequestContext() {
        return PresentationContextUtils.getRequestContext();
    }

    /** Merges the arguments into the attributes (the selected keys may come as "source" or "entityPrimaryKeys"). */
    @SuppressWarnings("unchecked")
    public void initAttributes(@Nullable Map<String, Object> inAttributes) {
        mergeAttributes(inAttributes);
        Object keys = _attributes.get("entityPrimaryKeys");
        if (!_attributes.containsKey("source") && keys instanceof List) {
            setSource((List<Serializable>) keys);
        }
    }

    @Override
    public Object execute(@Nullable Map<String, Object> inArguments) {
        initAttributes(inArguments);
        return createComponents(getAttributes());
    }

    @Override
    public void execute() {
        execute(new HashMap<>());
    }

    /** Does the command's work with its attributes; returns what it created, if anything. */
    public Object createComponents(Map<String, Object> inArguments) {
        return null;
    }
}
