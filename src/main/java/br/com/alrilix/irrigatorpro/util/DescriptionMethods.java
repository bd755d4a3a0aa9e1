/*
 * Turns farm, field, probe and model-output values into display strings and status colours, using
 * string resources from the Context passed to the constructor, shared values held by the
 * AppDelegate singleton, and the date formatting in DateMethods. Most methods are stateless
 * formatters built on setDescriptionDouble, which fixes '.' as the decimal separator. The lookup
 * methods search the AppDelegate farm lists by radio id, using the first probe of each field's
 * season. probeDataInFarm rebuilds the AppDelegate in-farm and not-in-farm probe-data lists from
 * its probe data and fields-without-response lists, then sorts them through orderProbeDataByDate.
 */
package br.com.alrilix.irrigatorpro.util;

import android.content.Context;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.model.DailyOutput;
import br.com.alrilix.irrigatorpro.model.Farm;
import br.com.alrilix.irrigatorpro.model.Field;
import br.com.alrilix.irrigatorpro.model.HourlyOutput;
import br.com.alrilix.irrigatorpro.model.ModelOutput;
import br.com.alrilix.irrigatorpro.model.Probe;
import br.com.alrilix.irrigatorpro.model.ProbeData;
import br.com.alrilix.irrigatorpro.model.Season;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class DescriptionMethods {

    /**
     * Shared application singleton; the methods below read colours, formats, farms and probe lists
     * from it and write the probe-data lists back into it.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    DateMethods dateMethods = new DateMethods();

    /**
     * Every label is read from this Context's string resources, so it must be set before any
     * description method is called.
     */
    Context mContext;

    public DescriptionMethods(Context mcontext) {
        this.mContext = mcontext;
    }

    /**
     * Zero fields gives the no-fields text plus the suffix, except that the suffix "L" yields an
     * empty string; one field gives the singular label, and any other count, negatives included,
     * gives the plural, e.g. 3 with suffix "" gives "3 " plus the fields label.
     */
    public String setDescriptionFields (int quantity, String suffix) {
        String description;
        switch (quantity) {
            case 0:
                if (suffix.equals("L")) description = "";
                else description = mContext.getString(R.string.no_fields) + suffix;
                break;
            case 1:
                description = quantity + " " + mContext.getString(R.string.field) + suffix;
                break;
            default:
                description = quantity + " " + mContext.getString(R.string.fields) + suffix;
                break;
        }
        return description;
    }

    /**
     * Returns the AppDelegate null-value text when value is null; otherwise formats with the given
     * DecimalFormat pattern using US symbols and an explicit '.' separator, so output never
     * depends on the device locale, e.g. 3.456 with "0.00" gives "3.46".
     */
    public String setDescriptionDouble (Double value, String precisionFormat){
        String valueString = appDelegate.nullValueDescription;
        if(value != null){
            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
            otherSymbols.setDecimalSeparator('.');
            DecimalFormat df = new DecimalFormat(precisionFormat, otherSymbols);
            valueString = df.format(value);
        }
        return valueString;
    }

    /**
     * Colour bands on days to irrigation: below 1 red, below 3 orange, up to 4 yellow, above 4
     * blue, e.g. 0 red, 2 orange, 4 yellow, 5 blue; a null modelOutput keeps the light gray
     * default.
     */
    public Integer getIrrigationColor(ModelOutput modelOutput) {
        Integer color = appDelegate.getDefaultLightGrayColor();
        if (modelOutput != null) {
            if (modelOutput.getDaysToIrrigation() < 1)              color = appDelegate.getDefaultRedColor();
            else if (modelOutput.getDaysToIrrigation() < 3)    color = appDelegate.getDefaultOrangeColor();
            else if (modelOutput.getDaysToIrrigation() <= 4)   color = appDelegate.getDefaultYellowColor();
            else                                                 color = appDelegate.getDefaultBlueColor();
        }
        return color;
    }

    /**
     * With no max-temperature date the no-max-temp text is returned; otherwise the date is shown
     * either as a one-hour window ending at it or as a single registered time.
     */
    public String setDescriptionTemperatureHour (DailyOutput dailyOutput){
        String description;
        Calendar calendar = Calendar.getInstance();
        if(dailyOutput.getMaxTempDate() != null){
            calendar.setTime(dailyOutput.getMaxTempDate());
            Date date = calendar.getTime();
            // Start of the window, from datePlusHours with -1, shown before the max-temperature
            // time in the "between ... and ..." text.
            Date previousDate = dateMethods.datePlusHours(date, -1);
            if(dailyOutput.getMaxTempSource() != null) {
                // Source "S" and a missing source both use the short-hour window; any other source
                // shows the single time in the full hour format.
                if (dailyOutput.getMaxTempSource().equals("S")) {
                    description = mContext.getString(R.string.between) + " " + dateMethods.dateToString(previousDate, appDelegate.getDateFormatHourShort()) + " " + mContext.getString(R.string.and) + " " + dateMethods.dateToString(date, appDelegate.getDateFormatHourShort());
                } else {
                    description = mContext.getString(R.string.registered_at) + " " + dateMethods.dateToString(date, appDelegate.getDateFormatHour());
                }
            }else {
                description = mContext.getString(R.string.between) + " " + dateMethods.dateToString(previousDate, appDelegate.getDateFormatHourShort()) + " " + mContext.getString(R.string.and) + " " + dateMethods.dateToString(date, appDelegate.getDateFormatHourShort());
            }
        }else{
            description = mContext.getString(R.string.no_max_temp_registered);
        }
        return description;
    }

    /**
     * Returns an empty string when there is no latest hourly observation date, so callers can show
     * it as is.
     */
    public String setDescriptionObservationHour (DailyOutput dailyOutput){
        String description = "";
        if(dailyOutput.getLatestHourlyObservationDate() != null){
            description = mContext.getString(R.string.registered_at) +" "+ dateMethods.dateToString(dailyOutput.getLatestHourlyObservationDate(), appDelegate.getDateFormatHour());
        }
        return description;
    }

    /**
     * Same bands as getIrrigationColor, but on a raw Integer; a null argument throws
     * NullPointerException on unboxing in the first comparison.
     */
    public Integer getIrrigationColorDays(Integer daysIrrigation) {
        Integer color = appDelegate.getDefaultLightGrayColor();
        if (daysIrrigation < 1)                 color = appDelegate.getDefaultRedColor();
        else if (daysIrrigation < 3)       color = appDelegate.getDefaultOrangeColor();
        else if (daysIrrigation <= 4)      color = appDelegate.getDefaultYellowColor();
        else                                    color = appDelegate.getDefaultBlueColor();
        return color;
    }
    /**
     * -100 to 15 is red, 16 to 20 orange, and everything else green, including values below -100
     * or above 20, e.g. 15 red, 18 orange, 21 green, -150 green; null throws on unboxing.
     */
    public Integer getBatteryStatusColor(Integer batteryCapacity) {
        Integer color;
        if ( (batteryCapacity >= -100) && (batteryCapacity <= 15)) color = appDelegate.getDefaultRedColor();
        else if ((batteryCapacity >= 16) && (batteryCapacity <= 20)) color = appDelegate.getDefaultOrangeColor();
        else    color = appDelegate.getDefaultGreenColor();
        return color;
    }

    /**
     * The Double is unboxed and compared with 1, so exactly 1.0 gets the singular label and any
     * other value, 0.5 or 2.0 alike, the plural; null returns an empty string.
     */
    public String setDescriptionAcres ( Double acresNumber, String suffix) {
        String description = "";
        if(acresNumber != null) {
            if (acresNumber == 1)
                description = setDescriptionDouble (acresNumber, appDelegate.getPrecisionFormatGeneral()) +" " + mContext.getString(R.string.acre) + " " + suffix;
            else
                description = setDescriptionDouble (acresNumber, appDelegate.getPrecisionFormatGeneral()) +" " + mContext.getString(R.string.acres) + " " + suffix;
        }
        return description;
    }

    /**
     * Switching on a String throws NullPointerException for a null abbreviation; any code not
     * listed, including the empty string, falls to the default label.
     */
    public String setDescriptionSource(String sourceAbbreaviation) {
        String source;
        switch (sourceAbbreaviation) {
            case "U":
                source = mContext.getString(R.string.user);
                break;
            case "M":
                source = mContext.getString(R.string.model);
                break;
            case "U_b"://bridge
                source = mContext.getString(R.string.bridge);
                break;
            // "U_s" and "U_t" both map to the same user-probe label.
            case "U_s":
                source = mContext.getString(R.string.user_probe);
                break;
            case "U_t":
                source = mContext.getString(R.string.user_probe);
                break;
            case "T"://trellis
                source = mContext.getString(R.string.trellis);
                break;
            default:
                source = mContext.getString(R.string.uga);
                break;
        }
        return source;
    }

    /**
     * Unknown run types, including the empty string, map to the sp_empty resource; null throws on
     * the switch.
     */
    public String setDescriptionRunType(String runTypeAbbreviation) {
        String description;
        switch (runTypeAbbreviation) {
            case "P":
                description = mContext.getString(R.string.probe_changed);
                break;
            case "G":
                description = mContext.getString(R.string.growth_stage_changed);
                break;
            case "W":
                description = mContext.getString(R.string.water_input);
                break;
            default:
                description = mContext.getString(R.string.sp_empty);
                break;
        }
        return description;
    }

    /**
     * The four user codes "U", "U_s", "U_t" and "U_o" all map to the registered-via-app text;
     * every other code is treated as weather-station data.
     */
    public String setDescriptionWaterInput(String source){
        String description;
        switch (source) {
            case "U":
                description = mContext.getString(R.string.registered_via_app);
                break;
            case "U_s":
                description = mContext.getString(R.string.registered_via_app);
                break;
            case "U_t":
                description = mContext.getString(R.string.registered_via_app);
                break;
            case "U_o":
                description = mContext.getString(R.string.registered_via_app);
                break;
            default:
                description = mContext.getString(R.string.from_weather_station);
                break;
        }
        return description;
    }

    /**
     * Only 1 gets the singular inch label; 0 and all other values, negatives included, get the
     * plural, and a null Integer throws when unboxed by the switch.
     */
    public String setDescriptionInches (Integer inchesNumber, String suffix) {
        String description;
        switch (inchesNumber) {
            case 0:
                description = setDescriptionDouble ((double)inchesNumber, appDelegate.getPrecisionFormatTwo()) +" " + mContext.getString(R.string.inches) + " " + suffix;
                break;
            case 1:
                description = setDescriptionDouble ((double)inchesNumber, appDelegate.getPrecisionFormatTwo()) +" " + mContext.getString(R.string.inch) + " " + suffix;
                break;
            default:
                description = setDescriptionDouble ((double)inchesNumber, appDelegate.getPrecisionFormatTwo()) +" " + mContext.getString(R.string.inches) + " " + suffix;
                break;
        }
        return description;
    }

    /**
     * No space is placed between the number and the Fahrenheit label, only before the suffix; a
     * null Integer throws on the cast.
     */
    public String setDescriptionFahrenheit (Integer fahrenheitNumber, String suffix) {
        return setDescriptionDouble ((double)fahrenheitNumber, appDelegate.getPrecisionFormatZero()) + mContext.getString(R.string.fahrenheit) +" " + suffix;
    }

    /**
     * All three branches build the same text: the number in the two-place precision format
     * followed by a space and the suffix.
     */
    public String setDescriptionSoilTypes (Integer typesNumber, String suffix) {
        String description;
        switch (typesNumber) {
            case 0:
                description = setDescriptionDouble ((double)typesNumber, appDelegate.getPrecisionFormatTwo()) +" " + suffix;
                break;
            case 1:
                description = setDescriptionDouble ((double)typesNumber, appDelegate.getPrecisionFormatTwo()) +" " + suffix;
                break;
            default:
                description = setDescriptionDouble ((double)typesNumber, appDelegate.getPrecisionFormatTwo()) +" " + suffix;
                break;
        }
        return description;
    }

    /**
     * Both totals must be non-null to get any text: both non-zero gives the combined label, only
     * rain gives rain, only irrigation gives irrigation, and both zero, a null total or a null
     * dailyOutput give an empty string.
     */
    public String setDescriptionIrrigationRain (DailyOutput dailyOutput) {
        String description = "";
        if(dailyOutput != null) {
            if (dailyOutput.getAccIrrigation() != null && dailyOutput.getAccRain() != null) {
                if (dailyOutput.getAccIrrigation() != 0.0 && dailyOutput.getAccRain() != 0.0)
                    description = mContext.getString(R.string.rain_irrigation);
                else if (dailyOutput.getAccIrrigation() == 0.0 && dailyOutput.getAccRain() != 0.0)
                    description = mContext.getString(R.string.rain);
                else if (dailyOutput.getAccIrrigation() != 0.0 && dailyOutput.getAccRain() == 0.0)
                    description = mContext.getString(R.string.irrigation);
            }
        }
        return description;
    }

    /**
     * dailyOutput is not null-checked here. When both events exist and are equal one time is
     * shown; when they differ the rain time is listed before the irrigation time.
     */
    public String setDescriptionIrrigationRainHour (DailyOutput dailyOutput) {
        String description = "";
        if(dailyOutput.getLatestIrrigationEvent() != null && dailyOutput.getLatestRainEvent() != null ) {
            if(dailyOutput.getLatestIrrigationEvent().equals(dailyOutput.getLatestRainEvent()))
                description = mContext.getString(R.string.registered_at) +" " + dateMethods.dateToString(dailyOutput.getLatestIrrigationEvent(), appDelegate.getDateFormatHour());
            else
                description = mContext.getString(R.string.registered_at) +" " + dateMethods.dateToString(dailyOutput.getLatestRainEvent(), appDelegate.getDateFormatHour())+" "+mContext.getString(R.string.and)+" "+dateMethods.dateToString(dailyOutput.getLatestIrrigationEvent(), appDelegate.getDateFormatHour());
        }else if(dailyOutput.getLatestRainEvent() != null){
            // A lone rain or lone irrigation event yields the single time followed by a trailing
            // space.
            description = mContext.getString(R.string.registered_at) +" " + dateMethods.dateToString(dailyOutput.getLatestRainEvent(), appDelegate.getDateFormatHour())+" ";
        }else if(dailyOutput.getLatestIrrigationEvent() != null){
            description = mContext.getString(R.string.registered_at) +" " + dateMethods.dateToString(dailyOutput.getLatestIrrigationEvent(), appDelegate.getDateFormatHour())+" ";
        }
        return description;
    }

    /**
     * Returns null, not an empty string, when dailyOutput or either total is null or both totals
     * are zero, so callers must handle null.
     */
    public String setIrrigationRain (DailyOutput dailyOutput) {
        String description = null;
        if(dailyOutput != null) {
            if (dailyOutput.getAccIrrigation() != null && dailyOutput.getAccRain() != null) {
                Double rainIrrigation;
                if (dailyOutput.getAccIrrigation()==0.0 && dailyOutput.getAccRain() ==0.0)
                    rainIrrigation = null;
                else rainIrrigation = dailyOutput.getAccIrrigation()+dailyOutput.getAccRain();
                String precision = "";
                if(rainIrrigation != null) {
                    precision = appDelegate.getPrecisionFormatTwo();
                    // Sums of 10 or more switch to the one-place precision format, e.g. 8 + 4 =
                    // 12, while 1.75 keeps the two-place format.
                    if (rainIrrigation >= 10) precision = appDelegate.getPrecisionFormatOne();
                    description = setDescriptionDouble(rainIrrigation, precision) + " " + mContext.getString(R.string.in);
                }
            }
        }
        return description;
    }

    /**
     * Reads the max-temperature date, which must be non-null because Calendar.setTime is given it
     * directly, and drops minutes and seconds before moving back one hour.
     */
    public Date maxTempHour(DailyOutput dailyOutput)
    {
        Calendar cal = Calendar.getInstance();
        Date hour = dailyOutput.getMaxTempDate();
        cal.setTime(hour);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        // HOUR is the 12-hour field; the default lenient Calendar rolls it back across noon or
        // midnight, e.g. 14:37:20 becomes 13:00:00 and 00:10:00 becomes 23:00:00 of the previous
        // day. Milliseconds are not cleared.
        cal.set(Calendar.HOUR,(cal.get(Calendar.HOUR))-1);
        Date firstHour = cal.getTime();
        return firstHour;
    }

    /**
     * Also reads the max-temperature date; it only truncates minutes and seconds, e.g. 14:37:20
     * becomes 14:00:00, marking the end of the hour that maxTempHour starts.
     */
    public Date minTempHour(DailyOutput dailyOutput)
    {
        Calendar cal = Calendar.getInstance();
        Date hour = dailyOutput.getMaxTempDate();
        cal.setTime(hour);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.HOUR,(cal.get(Calendar.HOUR)));
        Date lastHour = cal.getTime();
        return lastHour;
    }

    /**
     * Returns null when the hourly output or its irrigation is null or zero; otherwise the value,
     * using one decimal place in format from 10 upward and two below.
     */
    public String setHourlyIrrigation (HourlyOutput hourlyOutput) {
        String description = null;
        if(hourlyOutput != null) {
            if (hourlyOutput.getIrrigation() != null) {
                Double hourlyIrrigation;
                if (hourlyOutput.getIrrigation()==0.0)
                    hourlyIrrigation = null;
                else hourlyIrrigation = hourlyOutput.getIrrigation();
                String precision = "";
                if(hourlyIrrigation != null) {
                    precision = appDelegate.getPrecisionFormatTwo();
                    if (hourlyIrrigation >= 10) precision = appDelegate.getPrecisionFormatOne();
                    description = setDescriptionDouble(hourlyIrrigation, precision) + " " + mContext.getString(R.string.in);
                }
            }
        }
        return description;
    }

    /**
     * Same rules as setHourlyIrrigation applied to hourly rain: null for missing or zero rain,
     * precision switching at 10.
     */
    public String setHourlyRain (HourlyOutput hourlyOutput) {
        String description = null;
        if(hourlyOutput != null) {
            if (hourlyOutput.getRain() != null) {
                Double hourlyRain;
                if (hourlyOutput.getRain()==0.0)
                    hourlyRain = null;
                else hourlyRain = hourlyOutput.getRain();
                String precision = "";
                if(hourlyRain != null) {
                    precision = appDelegate.getPrecisionFormatTwo();
                    if (hourlyRain >= 10) precision = appDelegate.getPrecisionFormatOne();
                    description = setDescriptionDouble(hourlyRain, precision) + " " + mContext.getString(R.string.in);
                }
            }
        }
        return description;
    }

    /**
     * True only when currentDate is strictly after harvestDate, so equal dates give false; either
     * argument null throws.
     */
    public Boolean setDescriptionHarvested(Date currentDate, Date harvestDate) {
        Boolean harvested = currentDate.after(harvestDate);
        return harvested;
    }

    /**
     * Zero or negative seconds give the step-completed text; otherwise intValue picks the label,
     * so any value from 1.0 up to below 2.0 uses the singular label and e.g. 0.5 or 2.3 the
     * plural.
     */
    public String setDescriptionSeconds (Double secondsNumber, String suffix) {
        String description;
        if (secondsNumber <= 0)
            description = mContext.getString(R.string.step_completed);
        else
            switch (secondsNumber.intValue()) {
                case 1:
                    description = setDescriptionDouble ((double)secondsNumber, appDelegate.getPrecisionFormatZero()) +" " + mContext.getString(R.string.second_left) + " " + suffix;
                    break;
                default:
                    description = setDescriptionDouble ((double)secondsNumber, appDelegate.getPrecisionFormatZero()) +" " + mContext.getString(R.string.seconds_left) + " " + suffix;
                    break;
            }
        return description;
    }

    /**
     * Builds a comma-separated list of radio ids from the first probe of each selected-farm field
     * that has a season, e.g. fields with ids A, B and A give "A,B".
     */
    public String genereteNodeString() {
        String description = "";
        for (int i = 0; i < appDelegate.getFarmSelected().getFields().size(); i++) {
            Field field = appDelegate.getFarmSelected().getFields().get(i);
            if (field.getFieldSeason() == null) continue;
            // skip placeholder probes (id 99999) and "T" type probes
            if ( (field.getFieldSeason().getProbes().get(0).getProbeId().equals(99999)) || field.getFieldSeason().getProbes().get(0).getType().equals("T"))
                continue;
            // A season's probe list must be non-empty here, since get(0) is read without a size
            // check.
            String radioId = field.getFieldSeason().getProbes().get(0).getRadioId();
            // Duplicate check is a case-insensitive substring test against the text built so far,
            // so an id is added only if it does not already appear in it.
            if (!description.toLowerCase().contains(radioId.toLowerCase()))
                description = description + radioId + ",";
        }

        // Removes the trailing comma left by the loop; an empty result is returned unchanged.
        if (!description.equals(""))
            description = description.substring(0, description.length() - 1);

        return description;
    }

    /**
     * Searches every farm, not just the selected one; when several fields carry the same radio id
     * the last match wins, and no match returns an empty string.
     */
    public String getProbeFarmName(String radioId) {
        String description ="";
        for (int i = 0; i < appDelegate.getFarms().size(); i++) {
            Farm farm = appDelegate.getFarms().get(i);
            for (int j = 0; j < farm.getFields().size(); j++) {
                Field field = farm.getFields().get(j);
                if(field.getFieldSeason() == null) continue;
                if(field.getFieldSeason().getProbes() == null) continue;

                String probeRadioId = field.getFieldSeason().getProbes().get(0).getRadioId();
                if (radioId.equals(probeRadioId))
                    description = farm.getName();
            }
        }
        return description;
    }

    /**
     * Only the selected farm is searched and the result is "field name | probe name"; a missing
     * farm or field list gives an empty string, and the last matching field wins.
     */
    public String getProbeName(String radioId) {
        String description ="";
        if(appDelegate.getFarmSelected() != null && appDelegate.getFarmSelected().getFields() != null) {
            for (int i = 0; i < appDelegate.getFarmSelected().getFields().size(); i++) {
                Field field = appDelegate.getFarmSelected().getFields().get(i);
                if (field.getFieldSeason() == null) continue;
                String radioIdF = field.getFieldSeason().getProbes().get(0).getRadioId();
                if (radioIdF.equals(radioId)) {
                    description = field.getName() + " | " + field.getFieldSeason().getProbes().get(0).getName();
                }
            }
        }
        return description;
    }

    /**
     * Same "field | probe" text as getProbeName but searched across all farms, skipping fields
     * without a season or probe list.
     */
    public String getProbeNotInFarmName(String radioId) {
        String description = "";
        for (int i = 0; i < appDelegate.getFarms().size(); i++) {
            Farm farm = appDelegate.getFarms().get(i);
            for (int j = 0; j < farm.getFields().size(); j++) {
                Field field = farm.getFields().get(j);
                if (field.getFieldSeason() == null) continue;
                if(field.getFieldSeason().getProbes() == null) continue;
                String probeRadioId = field.getFieldSeason().getProbes().get(0).getRadioId();
                if (radioId.equals(probeRadioId))
                    description =  field.getName() +" | "+ field.getFieldSeason().getProbes().get(0).getName();
            }
        }
        return description;
    }

    /**
     * Returns a new empty Field instead of null when nothing matches or no farm is selected, so
     * callers can read it without a null check; the last matching field wins.
     */
    public Field getProbeField(String radioId) {
        Field probeField = new Field();
        if (appDelegate.getFarmSelected() == null) return probeField;
        for (int i = 0; i < appDelegate.getFarmSelected().getFields().size(); i++) {
            Field field = appDelegate.getFarmSelected().getFields().get(i);
            if (field.getFieldSeason() == null) continue;
            String radioF = field.getFieldSeason().getProbes().get(0).getRadioId();

            if (radioF.equals(radioId)) {
                probeField = field;
            }
        }
        return probeField;
    }

    /**
     * Both output lists are replaced first because the loops below only append; calling this again
     * without the reset would duplicate entries.
     */
    public void probeDataInFarm() {
        appDelegate.setProbeDataInFarm(new ArrayList<ProbeData>());
        appDelegate.setProbeDataNotInFarm(new ArrayList<ProbeData>());
        if(appDelegate.getProbeData().size()>0){
            for (int i = 0; i < appDelegate.getProbeData().size(); i++) {
                ProbeData probeData = appDelegate.getProbeData().get(i);
                // Each record's node address is matched to a field by radio id; a record is
                // in-farm only if that field's id equals the id of one of the selected farm's
                // fields.
                Field probeField = getProbeField(probeData.getNodeAddr());
                Boolean probeDataIsInFarm = false;
                if(appDelegate.getFarmSelected() != null) {
                    for (int j = 0; j < appDelegate.getFarmSelected().getFields().size(); j++) {
                        Field field = appDelegate.getFarmSelected().getFields().get(j);
                        if (field.getFieldId().equals(probeField.getFieldId())) {
                            probeDataIsInFarm = true;
                        }
                    }
                }
                if (probeDataIsInFarm == false) {
                    appDelegate.getProbeDataNotInFarm().add(probeData);
                } else appDelegate.getProbeDataInFarm().add(probeData);
            }
        }
        // Fields that did not respond are added to the in-farm list when they match the selected
        // farm, and are otherwise dropped rather than placed in the not-in-farm list.
        for (int i = 0; i < appDelegate.getFieldsWithoutResponse().size(); i++){
            ProbeData probeData = appDelegate.getFieldsWithoutResponse().get(i);
            Field probeField = getProbeField(probeData.getNodeAddr());
            Boolean probeDataIsInFarm = false;
            if(appDelegate.getFarmSelected() != null) {
                for (int j = 0; j < appDelegate.getFarmSelected().getFields().size(); j++) {
                    Field field = appDelegate.getFarmSelected().getFields().get(j);
                    if (field.getFieldId().equals(probeField.getFieldId())) {
                        probeDataIsInFarm = true;
                    }
                }
            }
            if (probeDataIsInFarm == true) appDelegate.getProbeDataInFarm().add(probeData);
        }
        // Sorting runs after both lists are fully rebuilt so the order covers the responding and
        // non-responding entries together.
        orderProbeDataByDate();
    }

    /**
     * Both branches end in "EN": "en" in any case is uppercased, and any other language is
     * replaced by "EN"; a null language throws.
     */
    public String getLanguageUser(){
        String language = appDelegate.getLanguageUser();
        if(!language.toLowerCase().equals("en"))
            language = "EN";
        return language.toUpperCase();
    }

    /**
     * Sorts each list in place by ProbeData's natural ordering; empty lists are skipped.
     */
    public void orderProbeDataByDate(){

        if(appDelegate.getProbeDataInFarm().size()>0)
            Collections.sort(appDelegate.getProbeDataInFarm());
        if(appDelegate.getProbeDataNotInFarm().size()>0)
            Collections.sort(appDelegate.getProbeDataNotInFarm());
    }

    /**
     * Sorts the caller's list in place by DailyOutput's natural ordering and returns that same
     * list.
     */
    public ArrayList<DailyOutput> orderModelOutputsByDate(ArrayList<DailyOutput> modelOutputs){
        Collections.sort(modelOutputs);
        return modelOutputs;
    }

    /**
     * Returns a new list holding the same Farm objects, so adding or removing farms does not touch
     * the input, but changes to a Farm are shared.
     */
    public ArrayList<Farm> setCurrentSeasonFarms(ArrayList<Farm> selectedFarms){
        ArrayList<Farm> farms = new ArrayList<>(selectedFarms);
        return farms;
    }

    /**
     * The selected season counts as current when there are no available seasons or its year equals
     * the year of the first available season.
     */
    public void setFieldsHaveCurrentSeason(Farm farm, Season seasonSelected){
        if(farm != null){
            Boolean currentSeason = true;
            if(appDelegate.getAvailableSeasons().size()>0) {
                if (seasonSelected.getYear().equals(appDelegate.getAvailableSeasons().get(0).getYear())) currentSeason = true;
                else currentSeason = false;
            }
            // For the current season every field of the farm is marked as a main field.
            if(currentSeason){
                for (int i = 0; i < farm.getFields().size(); i++) {
                    Field field = farm.getFields().get(i);
                    field.setIsMainField(true);
                }
            }
            else{
                // For a past season, each field of the farm whose id also appears in the same
                // farm's current-season entry is marked not main; fields with no match keep their
                // previous flag.
                for (int i = 0; i < appDelegate.getCurrentSeasonFarms().size(); i++) {
                    Farm currentSeasonFarm = appDelegate.getCurrentSeasonFarms().get(i);
                    if(currentSeasonFarm.getFarmId().equals(farm.getFarmId())){
                        for (int y = 0; y < currentSeasonFarm.getFields().size(); y++){
                            Field field = currentSeasonFarm.getFields().get(y);
                            for (int z = 0; z < farm.getFields().size(); z++){
                                Field fieldObj = farm.getFields().get(z);
                                if(field.getFieldId().equals(fieldObj.getFieldId())){
                                    fieldObj.setIsMainField(false);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * The unit label used is the acre resource, and plurals are formed by appending "s" to it.
     */
    public String setDescriptionArea(Double areaNumber, String suffix) {
        DecimalFormat df = new DecimalFormat("0.#");
        String area = mContext.getString(R.string.hectare);
        area = mContext.getString(R.string.acre);
        String description;
        if(areaNumber != null){
            // Areas below 1 use the plural, e.g. 0.4 gives the zero-precision number followed by
            // the label plus "s".
            if(areaNumber <1) description = setDescriptionDouble (areaNumber, appDelegate.getPrecisionFormatZero()) +" " + area+"s" + suffix;
            else {
                // intValue truncates, so any area from 1.0 up to below 2.0 takes the singular
                // branch, e.g. 1.6, while 2.0 and above take the plural.
                Integer iArea = areaNumber.intValue();
                switch (iArea) {
                    case 0:
                        description = area + "s" + suffix;
                        break;
                    case 1:
                        description = setDescriptionDouble (areaNumber, appDelegate.getPrecisionFormatZero())+ " " + area+" " + suffix;
                        break;
                    default:
                        description =  setDescriptionDouble (areaNumber, appDelegate.getPrecisionFormatZero())+ " " + area+"s" + suffix;
                        break;
                }
            }
        }else{
            // A null area gives the no-area-registered text instead of a number.
            description = mContext.getString(R.string.no_area_registered);
        }

        return description;
    }
}
