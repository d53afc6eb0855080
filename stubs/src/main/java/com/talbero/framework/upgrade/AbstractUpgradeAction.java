/* Stand-in for the platform's com.talbero.framework.upgrade.AbstractUpgradeAction, which is not in this tree. */
package com.talbero.framework.upgrade;

import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.util.message.MessageCollector;

/** One step of the database upgrade, run for the build that introduced it. */
public abstract class AbstractUpgradeAction {
    /** SQL access to the platform database. */
    protected DatabaseHelper _dbHelper = new DatabaseHelper();

    /** The build this step belongs to. */
    public abstract Integer getBuildNumber();

    /** Runs the step; answers the problems met. */
    public abstract MessageCollector upgradeTask();

    public DatabaseHelper getDbHelper() {
        return _dbHelper;
    }

    public void setDbHelper(DatabaseHelper inDbHelper) {
        _dbHelper = inDbHelper;
    }
}
