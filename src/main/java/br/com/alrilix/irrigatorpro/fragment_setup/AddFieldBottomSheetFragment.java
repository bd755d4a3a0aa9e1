/*
 * Shows a bottom sheet with two ways to add a field: a new field, which opens
 * SelectFieldLocationViewController, or an existing field, which opens
 * ExistingFieldsViewController. Each choice first writes flags on the shared AppDelegate
 * singleton, then starts the screen, so the flags are already set when that screen runs. The sheet
 * then closes itself.
 */
package br.com.alrilix.irrigatorpro.fragment_setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.view.ExistingFieldsViewController;
import br.com.alrilix.irrigatorpro.view.SelectFieldLocationViewController;

public class AddFieldBottomSheetFragment extends BottomSheetDialogFragment {

    Context mContext;
    AppDelegate appDelegate = AppDelegate.getInstance();
    private static String headerItem;

    private static AddFieldBottomSheetFragment activityInstance;

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.add_field_bottom_sheet_layout, container, false);

        TextView newField = (TextView) view.findViewById(R.id.new_field);
        newField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new field is flagged as new and as not taken from an existing one. Both flags
                // are written so that values left by an earlier pass do not carry over.
                appDelegate.setAddingNewField(true);
                appDelegate.setAddingFieldFromExistent(false);
                startActivity(new Intent(getActivity(), SelectFieldLocationViewController.class));
                dismiss();
            }
        });

        TextView existentField = (TextView) view.findViewById(R.id.existent_field);
        existentField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing an existing field clears fromMenu and addingNewField but leaves
                // addingFieldFromExistent as it was.
                appDelegate.setFromMenu(false);
                appDelegate.setAddingNewField(false);
                startActivity(new Intent(getActivity(), ExistingFieldsViewController.class));
                dismiss();
            }
        });

        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
