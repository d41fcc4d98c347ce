/*
 * Base ViewModel that exposes a stream of Action values as read-only LiveData, backed by an
 * AsyncActionLiveData that subclasses post to through the protected field. Action wraps an integer
 * code, and TaskAction adds a Runnable that defaults to a no-op, so getRunnable never returns
 * null.
 */
package com.zenbenia.listentube.utils;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.support.annotation.NonNull;

public class ActionViewModel extends ViewModel {

    protected AsyncActionLiveData<Action> mAction;

    public ActionViewModel() {
        mAction = new AsyncActionLiveData<>();
    }

    public LiveData<Action> getAction() {
        return mAction;
    }

    /**
     * An inner, non-static class, so each instance must be created through an ActionViewModel
     * instance.
     */
    public class Action {
        private int mAction;

        public Action(int action) {
            mAction = action;
        }

        public int getValue() {
            return mAction;
        }
    }

    public class TaskAction extends Action {

        private final Runnable mRunnable;

        public TaskAction(int action) {
            super(action);
            mRunnable = new Runnable() {
                @Override
                public void run() {}
            };
        }

        public TaskAction(int action, @NonNull Runnable runnable) {
            super(action);
            mRunnable = runnable;
        }

        @NonNull
        public Runnable getRunnable() {
            return mRunnable;
        }
    }
}
