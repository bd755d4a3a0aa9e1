package br.com.alrilix.irrigatorpro.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.format.DateUtils;
import android.widget.DatePicker;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.model.Field;
import br.com.alrilix.irrigatorpro.model.GrowthStage;
import br.com.alrilix.irrigatorpro.model.User;
import br.com.alrilix.irrigatorpro.view.EditStageDateViewController;
import br.com.alrilix.irrigatorpro.view.SelectStageDateViewController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers: conversion to and from text with the AppDelegate patterns, date arithmetic, the
 * token expiry check, the growth stage date rules and the stage date picker.
 */
public class DateMethods {

    /**
     * Data older than this is reloaded when the fields screen comes back, because model outputs
     * arrive hourly.
     */
    private static final int STALE_DATA_HOURS = 1;
    /**
     * A reload of stale data is not tried again within this many milliseconds of the last try.
     */
    private static final int UPDATE_RETRY_MILLISECONDS = 10 * 60 * 1000;

    /**
     * Read once when the object is built, so every method works against the single AppDelegate
     * instance.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();

    public DateMethods() {
    }

    /**
     * Callers pass their context; the methods that need one take it as a parameter.
     */
    public DateMethods(Context context) {
    }

    /**
     * Returns true when the signed-in user's token date has been reached. The token date is set at
     * sign-in to three days later, in the datePersistFormatHour pattern. Before sign-in there is
     * no token date, and the token is not taken as expired.
     */
    public Boolean checkIfTokenExpired(Context context) {
        User user = appDelegate.getUser_2();
        if (user == null || user.getTokenDate() == null) {
            return false;
        }
        Date tokenDate = stringToDate(user.getTokenDate(), appDelegate.getDatePersistFormatHour());
        // A token date that cannot be parsed counts as not expired. The token is expired from the
        // exact token date on, not one millisecond later.
        return tokenDate != null && !new Date().before(tokenDate);
    }

    /**
     * Parses the text with the given SimpleDateFormat pattern. Returns null when the text is null
     * or does not match the pattern.
     */
    public Date stringToDate(String value, String pattern) {
        if (value == null) {
            return null;
        }
        try {
            // A new formatter is made on each call, so no SimpleDateFormat instance is shared
            // between callers. Parsing is lenient by default, so an out-of-range day rolls into
            // the next month instead of failing.
            return new SimpleDateFormat(pattern).parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Formats the date with the given SimpleDateFormat pattern, in the device's time zone. A null
     * date gives null.
     */
    public String dateToString(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Calendar days are added, so the time of day is kept across a daylight saving change.
     * Negative values go back.
     */
    public Date datePlusDays(Date date, Integer days) {
        Calendar calendar = dateToCalendar(date);
        // The day count rolls over the year: 30 December plus 3 gives 2 January. A null date or a
        // null days value throws NullPointerException.
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar.getTime();
    }

    public Date datePlusHours(Date date, Integer hours) {
        Calendar calendar = dateToCalendar(date);
        // Hours are added as elapsed time, so across a daylight saving change the clock hour moves
        // by one more or one less.
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar.getTime();
    }

    public Date datePlusMilliseconds(Date date, Integer milliseconds) {
        // The sum is done in long, so it cannot overflow. An Integer caps the offset at about 24.8
        // days.
        return new Date(date.getTime() + milliseconds);
    }

    /**
     * Whole days from the first date to the second, rounded down. It is negative when the second
     * date is the earlier one.
     */
    public Long daysBetweenDates(Date firstDate, Date secondDate) {
        // Integer division drops the remainder, so 36 hours gives 1. Across a spring daylight
        // saving change, midnight to midnight is 23 hours and gives 0.
        return (secondDate.getTime() - firstDate.getTime()) / DateUtils.DAY_IN_MILLIS;
    }

    /**
     * The time since the date as words, such as "5 minutes ago"; callers put the "updated" text in
     * front of it.
     */
    public String updated(Date date) {
        // With MINUTE_IN_MILLIS as the smallest unit, seconds are never shown.
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * True when the newest data is at least an hour old and no reload was tried in the last ten
     * minutes (AppDelegate's latestUpdateTry, set before each reload).
     */
    public Boolean currentDataShouldBeUpdated(Date latestUpdate) {
        Date now = new Date();
        // The after test is strict. Data updated at 10:00 is still fresh at 10:59 and stale from
        // 11:00 exactly.
        if (datePlusHours(latestUpdate, STALE_DATA_HOURS).after(now)) {
            return false;
        }
        Date latestUpdateTry = appDelegate.getLatestUpdateTry();
        // With no try recorded, the reload goes ahead. A try at 11:05 blocks further reloads until
        // 11:15.
        return latestUpdateTry == null
                || !datePlusMilliseconds(latestUpdateTry, UPDATE_RETRY_MILLISECONDS).after(now);
    }

    /**
     * Builds the date picker of the stage date screens. The picker opens on the date given as
     * text in the app date format (today when it is null), and when limitToMinDate is true no day
     * before minDate can be picked. The picked day goes back, as text in the app date format, to
     * the setNewDate method of the screen passed as context. The id is the dialog id the screen
     * passed to showDialog.
     */
    public DatePickerDialog setDatePicker(final Context context, Integer id, String date, Calendar minDate, Boolean limitToMinDate) {
        Calendar calendar = Calendar.getInstance();
        // A null or unparsable date leaves the calendar on now, so the picker opens on today.
        Date initialDate = stringToDate(date, appDelegate.getDateFormat());
        if (initialDate != null) {
            calendar.setTime(initialDate);
        }

        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar picked = Calendar.getInstance();
                // clear removes the current time of day, so the picked date is local midnight of
                // that day.
                picked.clear();
                picked.set(year, month, day);
                String pickedDate = dateToString(picked.getTime(), appDelegate.getDateFormat());
                // Any other kind of context gets no callback, and the pick is dropped.
                if (context instanceof SelectStageDateViewController) {
                    ((SelectStageDateViewController) context).setNewDate(pickedDate);
                } else if (context instanceof EditStageDateViewController) {
                    ((EditStageDateViewController) context).setNewDate(pickedDate);
                }
            }
        };

        DatePickerDialog datePicker = new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT, listener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // limitToMinDate is unboxed, so a null value throws. A null minDate leaves the picker
        // without a lower limit.
        if (limitToMinDate && minDate != null) {
            datePicker.getDatePicker().setMinDate(minDate.getTimeInMillis());
        }
        return datePicker;
    }

    /**
     * Gives a commodity's stages their dates for a new season: the first stage starts today, each
     * stage ends its duration in days after its start, and each following stage starts where the
     * one before it ends. The stages are changed in place and the same list is returned, so other
     * lists holding the same stages see the dates too.
     */
    public ArrayList<GrowthStage> setDateStages(ArrayList<GrowthStage> growthStages) {
        // Stage dates are set to midnight. Example: durations 10 and 20 from 1 March give 1 to 11
        // March, then 11 to 31 March. An empty list comes back unchanged.
        Date startDate = startOfDay(new Date());
        for (GrowthStage stage : growthStages) {
            stage.setStartDate(startDate);
            stage.setEndDate(datePlusDays(startDate, stage.getDuration()));
            // Each stage ends on the day the next one starts, so neighbouring stages share a
            // boundary day.
            startDate = stage.getEndDate();
        }
        return growthStages;
    }

    /**
     * Puts the start and end dates of the changed stage on the stage at its index in the list,
     * then moves every later stage so that it starts where the one before it ends. Earlier stages
     * keep their dates. The changed stage may be a copy of the listed one.
     */
    public void updateDateStages(ArrayList<GrowthStage> growthStages, GrowthStage stageChanged) {
        // The index must be the stage's position in this list. An index out of range throws
        // IndexOutOfBoundsException.
        int index = stageChanged.getIndex();
        GrowthStage stage = growthStages.get(index);
        stage.setStartDate(stageChanged.getStartDate());
        // The changed stage keeps the end date it was given and is not recomputed from its
        // duration. Only the later stages are.
        stage.setEndDate(stageChanged.getEndDate());
        for (int i = index + 1; i < growthStages.size(); i++) {
            GrowthStage nextStage = growthStages.get(i);
            nextStage.setStartDate(growthStages.get(i - 1).getEndDate());
            nextStage.setEndDate(datePlusDays(nextStage.getStartDate(), nextStage.getDuration()));
        }
    }

    /**
     * Same rule as updateDateStages, for a season that already exists. Afterwards the stage that
     * today falls in (the last one that has started, or the first one when none has) is stored as
     * AppDelegate's newCurrentGrowthStage, which the stage update request compares with the
     * current model output stage.
     */
    public void updateDateStagesEdit(ArrayList<GrowthStage> growthStages, GrowthStage stageChanged) {
        updateDateStages(growthStages, stageChanged);

        Date now = new Date();
        // An empty list throws IndexOutOfBoundsException here.
        GrowthStage currentStage = growthStages.get(0);
        for (GrowthStage stage : growthStages) {
            // A stage that starts exactly now counts as started. The last match wins, so this
            // relies on start dates rising along the list.
            if (!stage.getStartDate().after(now)) {
                currentStage = stage;
            }
        }
        appDelegate.setNewCurrentGrowthStage(currentStage);
    }

    /**
     * Days after planting of the selected field: from its planting date to today, or to the
     * harvest date once it is harvested. A field without a planting date gives 0.
     */
    public Integer setDaysAfterPlanting() {
        Field field = appDelegate.getFieldSelected();
        if (field.getPlantingStage() == null || field.getPlantingStage().getStartDate() == null) {
            return 0;
        }
        Date endDate = new Date();
        if (appDelegate.getHarvested()) {
            // Once the field is harvested, the count stops at the start date of the model output's
            // current growth stage instead of today.
            endDate = field.getModelOutput().getGrowthStage().getStartDate();
        }
        long millis = startOfDay(endDate).getTime() - startOfDay(field.getPlantingStage().getStartDate()).getTime();
        // Rounding keeps a daylight saving change from losing a day: 10 days that include a
        // 23-hour day are 239 hours, which rounds to 10.
        return (int) Math.round((double) millis / DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Section title of a day in a list: the "today" title for today, otherwise the date in the
     * app date format.
     */
    public String setSectionDays(Context context, Date date) {
        String day = dateToString(date, appDelegate.getDateFormat());
        // Only the parts in the app date format are compared. A null date gives null text, and
        // day.equals then throws.
        if (day.equals(dateToString(new Date(), appDelegate.getDateFormat()))) {
            return context.getString(R.string.today_section);
        }
        return day;
    }

    public static Calendar dateToCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * The time stamp is in seconds since 1 January 1970 UTC.
     */
    public Date timeStampToDate(Long timeStamp) {
        // A null timeStamp throws on unboxing. Example: 86400 gives 2 January 1970, 00:00 UTC.
        return new Date(timeStamp * 1000L);
    }

    /**
     * Shifts a date read without a time zone by the given offset in hours, such as -4, into the
     * local time of that offset.
     */
    public Date dateInLocalTime(Integer utcOffset, Date date) {
        // Example: an offset of -4 moves 14:00 to 10:00. A null offset throws on unboxing.
        return datePlusHours(date, utcOffset);
    }

    /**
     * Local midnight of the date's day in the device's time zone, so the time of day never enters
     * a day count.
     */
    private Date startOfDay(Date date) {
        Calendar calendar = dateToCalendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
