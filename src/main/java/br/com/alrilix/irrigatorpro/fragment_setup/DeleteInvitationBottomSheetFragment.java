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
 * Confirmation sheet for cancelling the invitation of the selected farm user, one who has not
 * accepted yet. It can only be shown while FarmUsersViewController is alive.
 */
public class DeleteInvitationBottomSheetFragment extends BottomSheetDialogFragment {

    Context mContext;
    /**
     * The title reads the selected farm user once, when the view is built. A farm user must
     * already be selected then, because getEmail is called on it.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This is the shared delete layout. The remove_farm_user id is reused here as the
        // cancel-invitation button.
        view = inflater.inflate(R.layout.delete_farm_user_bottom_sheet_layout, container, false);

        // The context and the delete action both come from the farm-users screen's static
        // instance, so that screen must exist, or this throws a NullPointerException.
        mContext = FarmUsersViewController.getActivityInstance().getContext();

        TextView title = (TextView) view.findViewById(R.id.title);
        // An invited user may have no name yet, so the prompt names the email the invitation went
        // to.
        title.setText(mContext.getString(R.string.delete_invitation_message, appDelegate.getFarmUserSelected().getEmail()));

        TextView removeInvitation = (TextView) view.findViewById(R.id.remove_farm_user);
        removeInvitation.setText(mContext.getString(R.string.delete_invitation));
        removeInvitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pending invitation is a farm-user link like any other, so the same delete
                // request removes it.
                FarmUsersViewController.getActivityInstance().deleteFarmUser();
                // dismiss runs only after deleteFarmUser returns, so the sheet stays open for the
                // length of that call.
                dismiss();
            }
        });

        return view;
    }
}
