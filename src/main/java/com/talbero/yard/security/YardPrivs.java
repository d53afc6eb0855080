package com.talbero.yard.security;

import com.talbero.security.authorization.IPrivilege;
import com.talbero.security.authorization.PrivilegeFactory;

/**
 * Holds privilege constants only, each resolved once by name through PrivilegeFactory when the
 * class loads, so code that checks access compares against these shared instances.
 */
public class YardPrivs {


    //The following 2 priviledges are for Yard Model.
    public static final IPrivilege YARD_MODEL_VIEW = PrivilegeFactory.valueOf("YARD_MODEL_VIEW");
    /**
     * The string passed to valueOf is the privilege key; renaming it changes which stored grants
     * match, while the Java field name can change freely.
     */
    public static final IPrivilege YARD_MODEL_EDIT = PrivilegeFactory.valueOf("YARD_MODEL_EDIT");

    //The following privilege is for Editor Apply.
    public static final IPrivilege YARD_EDITOR_APPLY_YARD_MODEL = PrivilegeFactory.valueOf("YARD_EDITOR_APPLY_YARD_MODEL");

    //The following is for View.
    public static final IPrivilege YARD_BLOCK_VIEW = PrivilegeFactory.valueOf("YARD_BLOCK_VIEW");

    //The following privilege is for Yard Data views.
    public static final IPrivilege YARD_LIVE_VIEWS = PrivilegeFactory.valueOf("YARD_LIVE_VIEWS");

    //The following 2 privileges are for Berth Model.
    public static final IPrivilege BERTH_MODEL_VIEW = PrivilegeFactory.valueOf("BERTH_MODEL_VIEW");
    /**
     * View and edit are separate privileges, so a user may be granted read access to the berth
     * model without the right to change it.
     */
    public static final IPrivilege BERTH_MODEL_EDIT = PrivilegeFactory.valueOf("BERTH_MODEL_EDIT");

    //The following privilege is for Block Impact Minimizer extension point.
    public static final IPrivilege SYSEXT_BLOCK_IMPACT_MINIMIZER = PrivilegeFactory.valueOf("SYSEXT_BLOCK_IMPACT_MINIMIZER");

    //The following privilege is for View Swap History.
    public static final IPrivilege VIEW_SWAP_HISTORY = PrivilegeFactory.valueOf("VIEW_SWAP_HISTORY");

    //The following privilege is for decking penalty extension.
    public static final IPrivilege DECKING_PENALTY_EXTENSION = PrivilegeFactory.valueOf("DECKING_PENALTY_EXTENSION");

    //The following privilege is for yard Validations extension point.
    public static final IPrivilege SYSEXT_YARD_VALIDATIONS = PrivilegeFactory.valueOf("SYSEXT_YARD_VALIDATIONS");

    //The following privilege is for Block Impact Minimizer setup
    public static final IPrivilege SYSEXT_PROBLEMTYPE_BLOCK_IMPACT_MINIMIZER = PrivilegeFactory.valueOf("SYSEXT_PROBLEMTYPE_BLOCK_IMPACT_MINIMIZER");

    /**
     * Do not instantiate.
     */
    private YardPrivs() {
    }
}
