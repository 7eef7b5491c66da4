/*
 * A subclass of FbbAppCompatActivity showing its use. onCreate runs initializeVariables and then
 * initialize, which opens an incrementable dialog, updates it, logs whether the update took, and
 * closes it. showPage puts a PageFragment, carrying a position in its arguments, into the content
 * view. Once the fragment's view exists, FbbFragment calls back onCreateViewComplete with that
 * position, which the activity logs.
 */
package com.gallerex.boilerplate.example;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallerex.boilerplate.base.FbbAppCompatActivity;
import com.gallerex.boilerplate.base.FbbFragment;

/** The README's example screen: saves two stickers behind a progress dialog, and hosts a page. */
public class ExampleActivity extends FbbAppCompatActivity {

    public static class PageFragment extends FbbFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A bare TextView is enough for onViewCreated, and with it the callback, to run.
            return new TextView(getContext());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both run after super.onCreate, since initialize uses the base class's dialog helpers.
        initializeVariables();
        initialize();
    }

    @Override
    protected void initializeVariables() {
    }

    @Override
    protected void initialize() {
        showIncrementableProgressDialog("Saving stickers", "Sticker 1 of 2");
        log("progress dialog updated : " + updateProgressDialogContent(null, "Sticker 2 of 2", 60));
        dismissProgressDialog();
    }

    /** Shows the page at the given position. */
    public void showPage(int position) {
        Bundle arguments = new Bundle();
        arguments.putInt(FbbFragment.ARG_POSITION, position);
        Fragment page = new PageFragment();
        page.setArguments(arguments);
        // commitNow runs the transaction at once, so the callback has logged before showPage
        // returns; the test reads the log right after.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commitNow();
    }

    @Override
    public void onCreateViewComplete(FbbFragment fbbFragment, int position) {
        log("page shown at position " + position);
    }
}
