/*
 * Shows a bottom sheet that asks the user to confirm removing the farm user held in AppDelegate
 * from the farm. On confirmation it hands the deletion to the FarmUsersViewController screen and
 * then closes.
 */
package br.com.alrilix.irrigatorpro.fragment_setup;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.view.FarmUsersViewController;

public class DeleteFarmUsersBottomSheetFragment extends BottomSheetDialogFragment {

    Context mContext;
    AppDelegate appDelegate = AppDelegate.getInstance();
    private static String headerItem;

    private static DeleteFarmUsersBottomSheetFragment activityInstance;

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.delete_farm_user_bottom_sheet_layout, container, false);

        // The context comes from the FarmUsersViewController instance, so that screen must exist
        // when the sheet is built. A null instance fails here.
        mContext = FarmUsersViewController.getActivityInstance().getContext();

        TextView title = (TextView) view.findViewById(R.id.title);
        // The prompt joins the confirmation string, the selected user's name and the second string
        // resource with spaces, so a farm user must already be selected.
        String text = mContext.getString(R.string.are_you_sure_delete_farm_user) + " " + appDelegate.getFarmUserSelected().getName() + " " + mContext.getString(R.string.from_your_farm);
        title.setText(text);

        TextView removeProduct = (TextView) view.findViewById(R.id.remove_farm_user);
        removeProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete itself runs in the controller; this sheet only triggers it and then
                // closes.
                FarmUsersViewController.getActivityInstance().deleteFarmUser();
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
