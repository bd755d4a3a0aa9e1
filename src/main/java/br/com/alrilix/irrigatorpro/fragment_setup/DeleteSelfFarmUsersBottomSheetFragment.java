package br.com.alrilix.irrigatorpro.fragment_setup;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.view.FarmUsersViewController;

/**
 * Confirmation sheet for the signed-in user leaving the selected farm. It can only be shown while
 * FarmUsersViewController is alive.
 */
public class DeleteSelfFarmUsersBottomSheetFragment extends BottomSheetDialogFragment {

    Context mContext;
    /**
     * The title names the selected farm, so a farm must be selected before the sheet is built,
     * because getName is called on it.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This is the shared delete layout. The remove_farm_user id is reused here as the leave
        // button.
        view = inflater.inflate(R.layout.delete_farm_user_bottom_sheet_layout, container, false);

        // The context and the delete action both come from the farm-users screen's static
        // instance, so that screen must exist, or this throws a NullPointerException.
        mContext = FarmUsersViewController.getActivityInstance().getContext();

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(mContext.getString(R.string.leave_farm_message, appDelegate.getFarmSelected().getName()));

        TextView leaveFarm = (TextView) view.findViewById(R.id.remove_farm_user);
        leaveFarm.setText(mContext.getString(R.string.leave_farm));
        leaveFarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected farm user is the signed-in user, so farmUserDeleted then clears the
                // farm selection and closes the farm screens instead of reloading the list.
                FarmUsersViewController.getActivityInstance().deleteFarmUser();
                // dismiss runs only after deleteFarmUser returns, so the sheet stays open for the
                // length of that call.
                dismiss();
            }
        });

        return view;
    }
}
