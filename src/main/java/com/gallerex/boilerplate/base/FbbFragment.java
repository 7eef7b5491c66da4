package com.gallerex.boilerplate.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base fragment that tells its host activity, once its view is created, the position given in
 * its arguments under ARG_POSITION.
 */
public class FbbFragment extends Fragment {

    public static final String ARG_POSITION = "position";

    public interface FbbFragmentEvents {
        void onCreateViewComplete(FbbFragment fbbFragment, int position);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof FbbFragmentEvents) {
            // Only a host activity that implements FbbFragmentEvents is told; any other host is
            // skipped. Missing arguments, or arguments without ARG_POSITION, both give position 0.
            int position = getArguments() == null ? 0 : getArguments().getInt(ARG_POSITION);
            ((FbbFragmentEvents) getActivity()).onCreateViewComplete(this, position);
        }
    }
}
