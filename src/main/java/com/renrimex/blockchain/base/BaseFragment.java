/*
 * Base for fragments whose view is a single layout: subclasses name the layout resource, and
 * onCreateView inflates it without attaching it to the container.
 */
package com.renrimex.blockchain.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResource(), container, false);
    }

    protected abstract int getLayoutResource();
}
