package com.zenbenia.listentube.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.zenbenia.listentube.utils.ConnectionState;

/**
 * Subclasses block their content while ConnectionState reports no network.
 */
public abstract class BlockableFragment extends BaseFragment {
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // The view is the lifecycle owner here. A null value means the state is unknown, and it is
        // ignored.
        ConnectionState.getInstance().connection().observe(getViewLifecycleOwner(), isConnected -> {
            if (isConnected != null) {
                blockScreen(!isConnected);
            }
        });
    }

    protected abstract void blockScreen(boolean isBlock);
}
