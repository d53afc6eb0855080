/* Stand-in for the platform's com.talbero.framework.portal.BizRequest, which is not in this tree. */
package com.talbero.framework.portal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A named business request: user, parameters and CRUD operations. */
public class BizRequest implements Serializable {
    private final UserContext _userContext;
    private final Map<String, Serializable> _parameters = new HashMap<>();
    private final List<CrudOperation> _crudOperations = new ArrayList<>();

    public BizRequest(UserContext inUserContext) {
        _userContext = inUserContext;
    }

    public UserContext getUserContext() {
        return _userContext;
    }

    public void setParameter(String inName, Serializable inValue) {
        _parameters.put(inName, inValue);
    }

    public Serializable getParameter(String inName) {
        return _parameters.get(inName);
    }

    public void addCrudOperation(CrudOperation inOperation) {
        _crudOperations.add(inOperation);
    }

    public List<CrudOperation> getCrudOperations() {
        return _crudOperations;
    }
}
