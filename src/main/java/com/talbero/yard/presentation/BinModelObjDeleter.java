/*
 * Deletes a bin's model objects in batches, one batch per processTask call, and reports progress
 * through the progress-bar base class. The first call fetches the work list from the yard facade
 * and sizes _numberOfTasks from it: bin keys for a force delete, otherwise object references in
 * delete order. Each call then deletes the next batch starting at _keysCompleted and advances that
 * counter. The key-count methods let a caller keep calling while keysRemain is true, which holds
 * before the first call. After its batches, a force delete runs a final sweep over model
 * references once progress reaches the task total.
 */
package com.talbero.yard.presentation;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.ui.AbstractCarinaProgressBarObservable;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.spatial.business.model.HibernatingObjRef;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.List;

/**
 * Process bin model object delete in its own thread.
 */

public class BinModelObjDeleter extends AbstractCarinaProgressBarObservable {

    private int _batchSize;
    private int _keysCompleted;
    private Serializable _binGkeyForDelete;
    private boolean _databaseDelete;
    private boolean _deleteTopBin;
    private boolean _forceDelete;
    private List<HibernatingObjRef> _binModelObjRefsForDelete;
    private static final int MIN_TASK_COUNT = 5;

    List<Serializable> _binListToDelete;

    public BinModelObjDeleter(Serializable inBinGkeyForDelete, int inBatchSize, boolean inDatabaseDelete) {
        // Initial total of 25, replaced in processTask by a count based on the fetched list.
        _numberOfTasks = MIN_TASK_COUNT * 5;
        _batchSize = inBatchSize;
        _binGkeyForDelete = inBinGkeyForDelete;
        _databaseDelete = inDatabaseDelete;
        _keysCompleted = 0;
        // By default the top bin is deleted along with the rest.
        _deleteTopBin = true;
    }

    public BinModelObjDeleter(Serializable inBinGkeyForDelete, int inBatchSize, boolean inDatabaseDelete, boolean inDeleteTopBin) {
        this(inBinGkeyForDelete, inBatchSize, inDatabaseDelete);
        _deleteTopBin = inDeleteTopBin;
    }

    public BinModelObjDeleter(Serializable inBinGkeyForDelete, boolean inForceDelete) {
        // A force delete works one bin per call and deletes from the database.
        this(inBinGkeyForDelete, 1, true);
        _forceDelete = inForceDelete;
    }

    public int getTotalKeyCount() {
        if (_forceDelete) {
            return _binListToDelete != null ? _binListToDelete.size() : 0;
        } else
            return _binModelObjRefsForDelete != null ? _binModelObjRefsForDelete.size() : 0;
    }

    public int getCountOfKeysRemaining() {
        if (_forceDelete && _binListToDelete != null) {
            return _binListToDelete.size() - _keysCompleted;
        } else if (_binModelObjRefsForDelete != null) {
            return _binModelObjRefsForDelete.size() - _keysCompleted;
        } else { // Not set yet; need to indicate that keys remain
            // -1 only marks "not loaded yet"; keysRemain checks the lists directly rather than
            // relying on this value.
            return -1;
        }
    }

    public boolean keysRemain() {
        // Before the first processTask both lists are null, so this returns true and the caller
        // invokes processTask at least once.
        if (_binListToDelete == null && _binModelObjRefsForDelete == null) {
            return true;
        } else {
            return getCountOfKeysRemaining() > 0;
        }
    }

    public int getTotalTasksCount() {
        return getTotalKeyCount();
    }

    public boolean tasksRemain() {
        return keysRemain();
    }

    public int getRemainingTasksCount() {
        return getCountOfKeysRemaining();
    }

    public boolean exitOnError() {
        return true;
    }

    private boolean getDeleteTopBin() {
        return _deleteTopBin;
    }

    public void processTask(final UserContext inUserContext, final MessageCollector inMessageCollector) {
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");

        if (!_started) {
            if (_forceDelete) {
                _binListToDelete = yardBizFacade.getBinsToDelete(inUserContext, inMessageCollector, _binGkeyForDelete);
                // Example: 7 bins with a batch size of 1 give 7 tasks; integer division rounds
                // down.
                _numberOfTasks = _binListToDelete.size() / _batchSize;
            } else {
                _binModelObjRefsForDelete = yardBizFacade.getBinObjRefsInDeleteOrder(inUserContext, inMessageCollector, _binGkeyForDelete);
                // The list is in delete order, so removing its last entry keeps the top bin while
                // everything below it is deleted.
                if (!getDeleteTopBin() && !_binModelObjRefsForDelete.isEmpty()) {
                    _binModelObjRefsForDelete.remove(_binModelObjRefsForDelete.size() - 1);
                }
                // Example: 23 references with a batch size of 10 give 5 + 2 = 7 tasks.
                _numberOfTasks = MIN_TASK_COUNT + (_binModelObjRefsForDelete.size() / _batchSize);
            }
            // The setup counts as one completed task.
            setCurrentTaskComplete();
            _started = true;
        }

        if (_forceDelete) {
            // The end index is capped by the remaining count: with 7 keys, 5 done and a batch size
            // of 5, this takes subList(5, 7).
            List<Serializable> binsSublist = _binListToDelete.subList(_keysCompleted, _keysCompleted + Math.min(_batchSize, getCountOfKeysRemaining()));
            binsSublist.stream().forEach(inBinGkey -> yardBizFacade.forceDeleteYardBin(inUserContext, inMessageCollector, inBinGkey));
            _keysCompleted += binsSublist.size();

            // Once progress reaches the total, references are fetched again and deleted in chunks
            // of 100; the loop advances by each chunk's size, so 250 references give chunks of
            // 100, 100 and 50.
            if(_currentTask >= _numberOfTasks) {
                List<HibernatingObjRef> binModelObjRefsForDelete = yardBizFacade.getBinObjRefsInDeleteOrder(inUserContext, inMessageCollector, _binGkeyForDelete);
                int batchSize = 100;
                List<HibernatingObjRef> gkeysToDeleteNow;
                for (int index = 0; index < binModelObjRefsForDelete.size(); index += gkeysToDeleteNow.size()) {
                    gkeysToDeleteNow = binModelObjRefsForDelete.subList(index, index + Math.min(batchSize, binModelObjRefsForDelete.size() - index));
                    yardBizFacade.deleteBinModels(inUserContext, inMessageCollector, gkeysToDeleteNow, _databaseDelete);
                }
            }
        } else {
            // The same cap on the end index keeps the last, shorter batch inside the list.
            List<HibernatingObjRef> gkeysToDeleteNow = _binModelObjRefsForDelete.subList(_keysCompleted, _keysCompleted + Math.min(_batchSize, getCountOfKeysRemaining()));
            yardBizFacade.deleteBinModelObjsInOrder(inUserContext, inMessageCollector, gkeysToDeleteNow, _databaseDelete);
            _keysCompleted += gkeysToDeleteNow.size();
        }
        setCurrentTaskComplete();
    }

    @Override
    public String getStatus() {
        // The base class status is appended to a fixed prefix.
        return "Deleting bins." + super.getStatus();
    }

}
