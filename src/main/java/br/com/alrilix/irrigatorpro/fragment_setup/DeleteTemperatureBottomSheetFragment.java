package br.com.alrilix.irrigatorpro.fragment_setup;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.view.EditTemperatureViewController;

/**
 * Confirmation sheet for deleting the selected temperature entry. It can only be shown while
 * EditTemperatureViewController is alive.
 */
public class DeleteTemperatureBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Set again on every onCreateView, so it refers to whichever edit-temperature screen instance
     * existed when the view was built.
     */
    Context mContext;

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This is the shared delete layout. Its title and remove_farm_user ids must stay in it for
        // the lookups below.
        view = inflater.inflate(R.layout.delete_farm_user_bottom_sheet_layout, container, false);

        // The context and the delete action both come from the screen's static instance, so that
        // screen must exist, or this throws a NullPointerException.
        mContext = EditTemperatureViewController.getActivityInstance();

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(mContext.getString(R.string.delete_temperature_message));

        TextView remove = (TextView) view.findViewById(R.id.remove_farm_user);
        // Uses the same delete_entry text as the irrigation and soil-moisture sheets, so changing
        // that string changes all three.
        remove.setText(mContext.getString(R.string.delete_entry));
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete itself is done by the edit screen. This sheet only confirms and
                // closes.
                EditTemperatureViewController.getActivityInstance().delete();
                // dismiss runs only after delete returns, so the sheet stays open for the length
                // of that call.
                dismiss();
            }
        });

        return view;
    }
}
