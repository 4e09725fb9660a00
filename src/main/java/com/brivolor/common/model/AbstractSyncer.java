/*
 * Base for sync sources. On each sync the subclass loads data first, then the state's timestamp is
 * compared with AppContext's current value. A different timestamp makes the subclass clear its
 * data, stores the state and notifies listeners; an equal one reports being up to date.
 */
package com.brivolor.common.model;

import com.brivolor.common.AppContext;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSyncer implements SyncSource {
    private final List<SyncListener> listeners = new ArrayList<SyncListener>();
    protected SyncCallback callback;
    protected final SyncOwner owner;

    public AbstractSyncer(SyncOwner owner) {
        super();
        this.owner = owner;
    }


    /**
     * Setting the callback also starts syncing, so callback is already set when startSync runs.
     */
    public void setCallback(SyncCallback callback) {
        this.callback = callback;
        startSync();
    }

    protected abstract void startSync();


    private void notifyListeners(SyncState state) {
        for (SyncListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    public void addListener(SyncListener listener) {
        listeners.add(listener);
    }


    @Override
    public void sync(SyncState state) {
        onDataLoaded(state);

        AppContext appContext = AppContext.getInstance();
        long currentTimeStamp = appContext.getCurrentList();

        if (state == null) {
            // A null state reaches listeners only when the current value differs from -1.
            if (-1L != currentTimeStamp) {
                // Notify listeners that we got nothing
                notifyListeners(null);
            }
        } else if (state.getTimestamp() != currentTimeStamp) {
            // The subclass clears its data before the new state is stored and listeners are
            // notified.
            onDataCleared(state);
            appContext.setSyncState(state);

            notifyListeners(state);
        } else {
            onUpToDate();
        }
    }

    protected abstract void onDataLoaded(SyncState state);

    protected abstract void onDataCleared(SyncState state);

    protected void onUpToDate() {
        // stub for interested subclasses to hook into when we find ourselves up to date
    }

}
