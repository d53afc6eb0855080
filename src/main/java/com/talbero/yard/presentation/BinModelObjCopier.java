/*
 * Copies a bin in the background. The first processTask call builds a progress observer and a copy
 * task, submits the task to a new single-thread executor and marks the copier started, so later
 * calls do nothing. The task asks the yard utilities bean for a deep copy of the bin, passing the
 * field changes, owned-entities filter and observer, and records the new key in a CRUD result. It
 * then moves the copy to the new X/Y location when both coordinates are given, no error was
 * collected and a key came back. The worker thread and the progress-bar base class share
 * _numberOfTasks and _currentTask.
 */
package com.talbero.yard.presentation;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudResult;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.ui.AbstractCarinaProgressBarObservable;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.spatial.business.api.IBinOwnedEntitiesFilter;
import com.talbero.yard.business.api.IYardUtils;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jetbrains.annotations.Nullable;

/**
 * Process bin model object copy in its own thread.
 */

public class BinModelObjCopier extends AbstractCarinaProgressBarObservable {

    /**
     * Target coordinates for the copy; the move is skipped unless both are non-null.
     */
    private Number _newLocationX;
    private Number _newLocationY;
    private Serializable _binGkeyForCopy;
    private IBinOwnedEntitiesFilter _binOwnedEntitiesFilter;
    private FieldChanges _fieldChanges;

    private Future<Object> _futureSolution;

    public BinModelObjCopier(Serializable inBinGkeyForCopy, IBinOwnedEntitiesFilter inBinOwnedEntitiesFilter, FieldChanges inToBinFieldChanges, Number inNewLocationX, Number inNewLocationY) {
        _binGkeyForCopy = inBinGkeyForCopy;
        _binOwnedEntitiesFilter = inBinOwnedEntitiesFilter;
        _fieldChanges = inToBinFieldChanges;
        _newLocationX = inNewLocationX;
        _newLocationY = inNewLocationY;
    }


    public boolean exitOnError() {
        return true;
    }

    public void processTask(final UserContext inUserContext, final MessageCollector inMessageCollector) {
        // Only the first call submits work; every later call returns at once.
        if (!_started) {
            final Observer innerObserver = new Observer() {
                public void update(Observable inObservable, Object inArg) {
                    // Notifications carry Integer pairs. A second element of zero means the first
                    // is the total, so {12, 0} sets _numberOfTasks to 12, while a pair such as {3,
                    // 1} advances progress by one task. Other argument types are ignored.
                    if (inArg instanceof Integer[]) {
                        Integer[] array = (Integer[]) inArg;
                        if (array[1] == 0) {
                            //assume that the first notify gives us the total number of tasks.
                            _numberOfTasks = array[0];
                        } else {
                            setCurrentTaskComplete();
                        }
                    }
                }
            };

            Callable<Object> cloneTaskCallable = new Callable<Object>() {
                @Override
                @Nullable
                public Object call() throws Exception {
                    try {
                        // Beans are looked up inside the worker thread each time the task runs.
                        IYardUtils yardUtils = (IYardUtils) Roastery.getBean("yardUtils");
                        BizResponse saveResponse = new BizResponse();
                        Serializable createdCopyGkey = yardUtils.createDeepBinCopy(inUserContext, inMessageCollector, _binGkeyForCopy, _fieldChanges, innerObserver, _binOwnedEntitiesFilter);
                        // A null copy key leaves the response without a CRUD result and also
                        // prevents the move below.
                        if (createdCopyGkey != null) {
                            CrudResult cr = new CrudResult();
                            cr.registerNewInstanceKey(createdCopyGkey);
                            saveResponse.addCrudResult(cr);
                        }
                        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");

                        // Do move if all the location fields are available
                        if (_newLocationX != null && _newLocationY != null && !inMessageCollector.hasError() && createdCopyGkey != null) {
                            yardBizFacade.moveBinAndDescendants(inUserContext, inMessageCollector, createdCopyGkey, _newLocationX.doubleValue(), _newLocationY.doubleValue());
                        }
                        // Success yields a non-null result, while the catch path yields null.
                        return new Object();
                    } catch (Exception e) {
                        // The future is never read, so a failure is reported here and the progress finished.
                        inMessageCollector.registerExceptions(e);
                        _currentTask = _numberOfTasks;
                        return null;
                    }
                }
            };
            ExecutorService threadExecutor = Executors.newSingleThreadExecutor();
            _futureSolution = threadExecutor.submit(cloneTaskCallable);
            // The flag is set only after submit, so if submit throws, the copier stays unstarted
            // and a later call submits again.
            _started = true;
        }

    }

    @Override
    public String getStatus() {
        return "Copying bins";
    }

}
