/*
 * Shows an alert dialog with one text field for a new home's name. On OK, the trimmed text goes to
 * the HomeListFragment found in the activity's fragment manager under the tag "HomeListFragment".
 * Cancel only closes the dialog. The title is a string resource id that newInstance stores in the
 * arguments bundle and onCreateDialog reads back, so the fragment should be created through
 * newInstance.
 */
package com.draberen.smarthome.app.main.profile.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.draberen.smarthome.app.main.R;

/**
 * Create home dialog
 */

public class CreateHomeDialogFragment extends DialogFragment {

    public static final String TAG = "CreateHomeDialogFragment";
    public static final String BUNDLE_TITLE_KEY = "dialog_title";
    private EditText mEdtCreateHomeName = null;


    /**
     * title is a string resource id, not text, because it is later passed to
     * AlertDialog.Builder.setTitle(int).
     */
    public static CreateHomeDialogFragment newInstance(int title) {
        CreateHomeDialogFragment frag = new CreateHomeDialogFragment();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_TITLE_KEY, title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int title = getArguments().getInt(BUNDLE_TITLE_KEY);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The view is inflated with no parent because the AlertDialog attaches it through setView.
        // initView must run here so the OK handler has the field to read.
        View view = inflater.inflate(R.layout.dialog_fragment_create_home, null);
        initView(view);
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                createHome();
                            }
                        }
                )
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Cancel do nothing now
                            }
                        }
                )
                .create();
    }

    private void initView(View view){
        mEdtCreateHomeName = view.findViewById(R.id.edit_dialog_create_info);
    }

    /**
     * The target is looked up when OK is clicked. If no fragment is registered under that tag, the
     * name is dropped silently. An empty field gives an empty string, which is passed on
     * unchanged.
     */
    private void createHome(){
        HomeListFragment fragment = (HomeListFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("HomeListFragment");
        if (fragment != null) {
            fragment.createHome(getCreateHomeName());
        }
    }

    private String getCreateHomeName(){
        String name = mEdtCreateHomeName.getText().toString().trim();
        return name;
    }
}
