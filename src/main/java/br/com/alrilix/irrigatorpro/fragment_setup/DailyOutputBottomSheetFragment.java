/*
 * Shows a bottom sheet offering four kinds of daily entry: rain and irrigation, soil moisture,
 * temperature and notes. Each tap calls the matching add method, which sets flags on the shared
 * AppDelegate and starts the entry screen, and then the sheet is dismissed. The flags mark the
 * entry as made before field creation and not from the hourly output view. menuIndex records which
 * option was picked, 0 to 3 in the order listed. HourlyOutputBottomSheetFragment offers the same
 * options with these two flags reversed.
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

public class DailyOutputBottomSheetFragment extends BottomSheetDialogFragment {

    Context mContext;
    AppDelegate appDelegate = AppDelegate.getInstance();
    private static String headerItem;

    private static DailyOutputBottomSheetFragment activityInstance;

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.daily_output_bottom_sheet_layout, container, false);

        TextView rainIrrigation = (TextView) view.findViewById(R.id.rain_and_irrigation);
        rainIrrigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addRainIrrigation();
                // dismiss comes after the add method has started the activity, so the fragment is
                // still attached and getActivity is still available while the add method runs.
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
     * The flags are set before startActivity so they are already in AppDelegate when the entry
     * screen starts. menuIndex 0 marks rain and irrigation.
     */
    public void addRainIrrigation(){
        appDelegate.setEntryBeforeFieldCreation(true);
        appDelegate.setDataEntryFromHourlyOutputView(false);
        appDelegate.setMenuIndex(0);
        startActivity(new Intent(getActivity(), AddIrrigationViewController.class));
    }

    public void addSoilMoisture(){
        appDelegate.setEntryBeforeFieldCreation(true);
        appDelegate.setDataEntryFromHourlyOutputView(false);
        // menuIndex 1 marks soil moisture.
        appDelegate.setMenuIndex(1);
        startActivity(new Intent(getActivity(), AddSoilMoistureViewController.class));
    }

    public void addTemperature(){
        appDelegate.setEntryBeforeFieldCreation(true);
        appDelegate.setDataEntryFromHourlyOutputView(false);
        // menuIndex 2 marks temperature.
        appDelegate.setMenuIndex(2);
        startActivity(new Intent(getActivity(), AddTemperatureViewController.class));
    }

    /**
     * Notes also clear addingObservationInHourlyActionSheet, the flag the hourly sheet sets to
     * true, and use menuIndex 3.
     */
    public void addNotes(){
        appDelegate.setEntryBeforeFieldCreation(true);
        appDelegate.setAddingObservationInHourlyActionSheet(false);
        appDelegate.setDataEntryFromHourlyOutputView(false);
        appDelegate.setMenuIndex(3);
        startActivity(new Intent(getActivity(), AddObservationViewController.class));
    }
}
