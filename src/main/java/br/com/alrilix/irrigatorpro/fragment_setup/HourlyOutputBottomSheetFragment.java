/*
 * Shows the same four-option bottom sheet as the daily sheet, reusing
 * daily_output_bottom_sheet_layout, but for entries made from the hourly output view. Each tap
 * sets flags on the shared AppDelegate, starts the matching entry screen and dismisses the sheet.
 * Here entryBeforeFieldCreation is cleared and dataEntryFromHourlyOutputView is set, the reverse
 * of DailyOutputBottomSheetFragment. menuIndex still runs 0 to 3 for rain and irrigation, soil
 * moisture, temperature and notes.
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
import br.com.alrilix.irrigatorpro.view.AddIrrigationViewController;
import br.com.alrilix.irrigatorpro.view.AddObservationViewController;
import br.com.alrilix.irrigatorpro.view.AddSoilMoistureViewController;
import br.com.alrilix.irrigatorpro.view.AddTemperatureViewController;

public class HourlyOutputBottomSheetFragment extends BottomSheetDialogFragment {

    Context mContext;
    AppDelegate appDelegate = AppDelegate.getInstance();
    private static String headerItem;

    private static HourlyOutputBottomSheetFragment activityInstance;

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // The layout is shared with the daily sheet, so every view id looked up below must exist
        // in that layout.
        view = inflater.inflate(R.layout.daily_output_bottom_sheet_layout, container, false);

        TextView rainIrrigation = (TextView) view.findViewById(R.id.rain_and_irrigation);
        rainIrrigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addRainIrrigation();
                // Each listener dismisses the sheet only after its add method has started the
                // activity through getActivity.
                dismiss();
            }
        });

        TextView soilMoisture = (TextView) view.findViewById(R.id.soil_moisture);
        soilMoisture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSoilMoisture();
                dismiss();
            }
        });

        TextView temperature = (TextView) view.findViewById(R.id.temperature);
        temperature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTemperature();
                dismiss();
            }
        });

        TextView notes = (TextView) view.findViewById(R.id.notes);
        notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNotes();
                dismiss();
            }
        });

        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The flags are written before startActivity so the entry screen finds them set.
     * entryBeforeFieldCreation false together with dataEntryFromHourlyOutputView true marks this
     * as an hourly-view entry, and menuIndex 0 selects rain and irrigation.
     */
    public void addRainIrrigation(){
        appDelegate.setEntryBeforeFieldCreation(false);
        appDelegate.setDataEntryFromHourlyOutputView(true);
        appDelegate.setMenuIndex(0);
        startActivity(new Intent(getActivity(), AddIrrigationViewController.class));
    }

    public void addSoilMoisture(){
        appDelegate.setEntryBeforeFieldCreation(false);
        appDelegate.setDataEntryFromHourlyOutputView(true);
        // menuIndex 1 selects soil moisture.
        appDelegate.setMenuIndex(1);
        startActivity(new Intent(getActivity(), AddSoilMoistureViewController.class));
    }

    public void addTemperature(){
        appDelegate.setEntryBeforeFieldCreation(false);
        appDelegate.setDataEntryFromHourlyOutputView(true);
        // menuIndex 2 selects temperature.
        appDelegate.setMenuIndex(2);
        startActivity(new Intent(getActivity(), AddTemperatureViewController.class));
    }

    public void addNotes(){
        appDelegate.setEntryBeforeFieldCreation(false);
        // Notes also set addingObservationInHourlyActionSheet to true, which the daily sheet sets
        // to false, and use menuIndex 3.
        appDelegate.setAddingObservationInHourlyActionSheet(true);
        appDelegate.setDataEntryFromHourlyOutputView(true);
        appDelegate.setMenuIndex(3);
        startActivity(new Intent(getActivity(), AddObservationViewController.class));
    }
}
