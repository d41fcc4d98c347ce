/*
 * Base fragment whose static getTitle returns the app_name string through App's context.
 */
package com.zenbenia.listentube.base;

import android.support.v4.app.Fragment;

import com.zenbenia.listentube.R;

public abstract class BaseFragment extends Fragment {
    protected static String getTitle(){
        return App.getAppContext().getString(R.string.app_name);
    }
}
