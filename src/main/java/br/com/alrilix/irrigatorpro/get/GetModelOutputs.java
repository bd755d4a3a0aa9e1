/*
 * Fetches one page of daily model outputs for a field season and merges it into the shared
 * daily-output list held by AppDelegate. get stores the context, helpers, season and page, waits
 * for any automatic re-login and executes. doInBackground requests that page, and onPostExecute
 * parses each day with its hourly entries, derives per-day summaries, replaces same-day entries or
 * appends new ones, refreshes the selected daily and hourly outputs, and re-sorts the list by
 * date. It then tells the daily screen whether more pages remain and the hourly screen that data
 * arrived. Each page needs a new instance.
 */
package br.com.alrilix.irrigatorpro.get;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.DailyOutput;
import br.com.alrilix.irrigatorpro.model.FieldSeason;
import br.com.alrilix.irrigatorpro.model.GrowthStage;
import br.com.alrilix.irrigatorpro.model.HourlyOutput;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.DailyOutputViewController;
import br.com.alrilix.irrigatorpro.view.HourlyOutputViewController;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetModelOutputs extends AsyncTask<String, Void, String> {

    AppDelegate appDelegate = AppDelegate.getInstance();
    Context mContext;
    FieldSeason fieldSeason;
    /**
     * page holds the requested page for the last-page check in onPostExecute; index numbers the
     * daily outputs of this response from 0, and because each instance handles one page, it
     * restarts at 0 for every page.
     */
    Integer page = 0, index = 0;
    DateMethods dateMethods;
    DescriptionMethods descriptionMethods;
    ConversionMethods conversionMethods;
    /**
     * The page passed to get; doInBackground copies it into page.
     */
    Integer modelOutputPage;

    public void get(final Context context, FieldSeason fieldSeason_local, Integer page) {
        mContext = context;
        descriptionMethods = new DescriptionMethods(context);
        conversionMethods = new ConversionMethods(context);
        dateMethods = new DateMethods(context);
        final GetModelOutputs outputs = this;
        this.fieldSeason = fieldSeason_local;
        modelOutputPage = page;

        // Token-expiry handling checks every 500 ms and executes once the re-login is no longer
        // in progress.
        if (dateMethods.checkIfTokenExpired(context)) {
            new AutomaticLogin().automaticLogingIn(context);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (appDelegate.getRelogging()) {
                        handler.postDelayed(this, 500);
                    } else {
                        outputs.execute("");
                    }
                }
            }, 500);
        } else {
            outputs.execute("");
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        // For a season id of 12 and page 2 the path ends in /modelOutput/fieldSeason/12/page/2.
        String stringUrl = appDelegate.getDefaultUrl() + "/modelOutput/fieldSeason/" + fieldSeason.getFieldSeasonId() + "/page/" + modelOutputPage;
        page = modelOutputPage;
        HTTPDataHandler hh = new HTTPDataHandler(mContext);
        String stream = hh.GetHTTPData(stringUrl, false);

        return stream;
    }

    @Override
    protected void onPostExecute(String stream) {
        JSONObject json, jData, jSup, jSuperItem;
        JSONArray jsonArray, jArray;

        if (stream != null) {
            try {
                json = new JSONObject(stream);
                // pagesCount changes only when the response carries pages; otherwise the earlier
                // value stays and drives the last-page check below.
                if (!json.isNull("pages")) {
                    appDelegate.setPagesCount(json.getInt("pages"));
                }
                // When data is null or absent, neither screen receives any callback.
                if (!json.isNull("data")) {
                    jsonArray = json.getJSONArray("data");
                    // modelOutputsToInsert is reset for each page and collects just the outputs
                    // whose dates were not yet in modelOutputs, while modelOutputs itself is kept
                    // and merged into.
                    appDelegate.setModelOutputsToInsert(new ArrayList<DailyOutput>());
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jData = jsonArray.getJSONObject(i);
                            DailyOutput dailyOutput = new DailyOutput();
                            // The page stamp comes from appDelegate's model output page, not from
                            // the page passed to get.
                            dailyOutput.setPage(appDelegate.getModelOutputPage());
                            dailyOutput.setDate(new Date());
                            // Each flag lets just the first matching hourly entry set the day's
                            // latest observation or latest sp values.
                            Boolean firstObservationEntry = true;
                            Boolean latestSp8EntryOutputSet = true;
                            String temporalDate = jData.getString("date");
                            dailyOutput.setDate(dateMethods.stringToDate(temporalDate, appDelegate.getDateFormatApi()));
                            if (!jData.isNull("recommendation")) {
                                dailyOutput.setRecommendation(jData.getString("recommendation"));
                            }
                            if (!jData.isNull("maxTemp")) {
                                // Temperatures pass through celciusToFahrenheit; the day's date
                                // uses the API format, while event and max/min temperature dates
                                // use the hour/second format with timezone.
                                dailyOutput.setMaxTemp(conversionMethods.celciusToFahrenheit(jData.getDouble("maxTemp")));
                            }
                            if (!jData.isNull("minTemp")) {
                                dailyOutput.setMinTemp(conversionMethods.celciusToFahrenheit(jData.getDouble("minTemp")));
                            }
                            if (!jData.isNull("accIrrigation")) {
                                dailyOutput.setAccIrrigation(jData.getDouble("accIrrigation"));
                            }
                            if (!jData.isNull("accRain")) {
                                dailyOutput.setAccRain(jData.getDouble("accRain"));
                            }
                            if (!jData.isNull("latestIrrigationEvent")) {
                                dailyOutput.setLatestIrrigationEvent(dateMethods.stringToDate(jData.getString("latestIrrigationEvent"), appDelegate.getDatePersistFormatHourSecondWithTimezone()));
                            }
                            if (!jData.isNull("latestRainEvent")) {
                                dailyOutput.setLatestRainEvent(dateMethods.stringToDate(jData.getString("latestRainEvent"), appDelegate.getDatePersistFormatHourSecondWithTimezone()));
                            }
                            if (!jData.isNull("maxTempDate")) {
                                String maxTempDate = jData.getString("maxTempDate");
                                dailyOutput.setMaxTempDate(dateMethods.stringToDate(maxTempDate, appDelegate.getDatePersistFormatHourSecondWithTimezone()));
                            }
                            if (!jData.isNull("minTempDate")) {
                                String minTempDate = jData.getString("minTempDate");
                                dailyOutput.setMinTempDate(dateMethods.stringToDate(minTempDate, appDelegate.getDatePersistFormatHourSecondWithTimezone()));
                            }

                            // historic is required, so a day without it throws JSONException and
                            // the failure path runs.
                            dailyOutput.setHistoric(jData.getBoolean("historic"));

                            //STAGE
                            jSup = jData.getJSONObject("growthStage");
                            GrowthStage stage = new GrowthStage();
                            // The growthStage object itself is required, but a stage is attached
                            // only when its id is non-null; otherwise the day keeps no growth
                            // stage.
                            if (!jSup.isNull("id")) {
                                stage.setGrowthStagesId(jSup.getInt("id"));
                                stage.setName(jSup.getString("name"));
                                stage.setAbbreviation(jSup.getString("abbreviation"));
                                stage.setDwu(jSup.getDouble("dwu"));
                                dailyOutput.setGrowthStage(stage);
                            }

                            //HOURLY OUTPUT
                            if (!jData.isNull("hourlyData")) {
                                // Hourly entries are optional; when present the day gets a fresh
                                // list filled in array order.
                                jArray = jData.getJSONArray("hourlyData");
                                dailyOutput.setHourlyOutputs(new ArrayList<HourlyOutput>());
                                if (jArray != null) {
                                    for (int j = 0; j < jArray.length(); j++) {
                                        jSuperItem = jArray.getJSONObject(j);
                                        HourlyOutput hourlyOutput = new HourlyOutput();
                                        if (!jSuperItem.isNull("id")) {
                                            hourlyOutput.setId(jSuperItem.getInt("id"));
                                        }
                                        // date, awc, daysToIrrigation, dataEntryUsed, runType,
                                        // idModelOutput and historic are required for every hourly
                                        // entry; the other fields stay unset when null.
                                        hourlyOutput.setDate(dateMethods.stringToDate(jSuperItem.getString("date"), appDelegate.getDatePersistFormatHourSecondWithTimezone()));
                                        if (!jSuperItem.isNull("dateEntry")) {
                                            hourlyOutput.setDateDataEntry(dateMethods.stringToDate(jSuperItem.getString("dateEntry"), appDelegate.getDatePersistFormatHourSecondWithTimezone()));
                                        }
                                        hourlyOutput.setAwc(jSuperItem.getDouble("awc"));
                                        if (!jSuperItem.isNull("sp8") && jSuperItem.has("sp8")) {
                                            hourlyOutput.setSp8(jSuperItem.getDouble("sp8"));
                                        }
                                        if (!jSuperItem.isNull("sp16") && jSuperItem.has("sp16")) {
                                            hourlyOutput.setSp16(jSuperItem.getDouble("sp16"));
                                        }
                                        if (!jSuperItem.isNull("sp24") && jSuperItem.has("sp24")) {
                                            hourlyOutput.setSp24(jSuperItem.getDouble("sp24"));
                                        }
                                        // The first entry with any of sp8, sp16 or sp24 supplies
                                        // all three daily values, nulls included; for entries
                                        // [none, sp8 20.0 with sp24 null, sp8 18.0] the day gets
                                        // latestSp8 20.0 and latestSp24 null.
                                        if ((hourlyOutput.getSp8() != null || hourlyOutput.getSp16() != null || hourlyOutput.getSp24() != null) && latestSp8EntryOutputSet) {
                                            latestSp8EntryOutputSet = false;
                                            dailyOutput.setLatestSp8(hourlyOutput.getSp8());
                                            dailyOutput.setLatestSp16(hourlyOutput.getSp16());
                                            dailyOutput.setLatestSp24(hourlyOutput.getSp24());
                                        }
                                        if (!jSuperItem.isNull("irrigation")) {
                                            hourlyOutput.setIrrigation(jSuperItem.getDouble("irrigation"));
                                        }
                                        if (!jSuperItem.isNull("rain")) {
                                            hourlyOutput.setRain(jSuperItem.getDouble("rain"));
                                        }
                                        if (!jSuperItem.isNull("maxTemp")) {
                                            hourlyOutput.setMaxTemp(conversionMethods.celciusToFahrenheit(jSuperItem.getDouble("maxTemp")));
                                        }
                                        if (!jSuperItem.isNull("minTemp")) {
                                            hourlyOutput.setMinTemp(conversionMethods.celciusToFahrenheit(jSuperItem.getDouble("minTemp")));
                                        }
                                        hourlyOutput.setDaysToIrrigation(jSuperItem.getInt("daysToIrrigation"));

                                        // A null or missing source becomes "M".
                                        if (!jSuperItem.isNull("source")) {
                                            hourlyOutput.setSource(jSuperItem.getString("source"));
                                        } else {
                                            hourlyOutput.setSource("M");
                                        }
                                        if (!jSuperItem.isNull("comment")) {
                                            hourlyOutput.setObservation(jSuperItem.getString("comment"));
                                        }
                                        hourlyOutput.setDataEntryUsed(jSuperItem.getBoolean("dataEntryUsed"));
                                        hourlyOutput.setType(jSuperItem.getString("runType"));
                                        hourlyOutput.setModelOutputId(jSuperItem.getInt("idModelOutput"));
                                        hourlyOutput.setHistoric(jSuperItem.getBoolean("historic"));
                                        hourlyOutput.setIndex(j);
                                        // The day's latest observation and its date come from the
                                        // first hourly entry in the array that has a comment.
                                        if (firstObservationEntry && hourlyOutput.getObservation() != null) {
                                            firstObservationEntry = false;
                                            dailyOutput.setLatestHourlyObservation(hourlyOutput.getObservation());
                                            dailyOutput.setLatestHourlyObservationDate(hourlyOutput.getDate());
                                        }
                                        // Date.equals needs the same instant to the millisecond;
                                        // entries whose source is "S" are skipped, and if several
                                        // entries match, the last one sets maxTempSource.
                                        if (dailyOutput.getMaxTempDate() != null) {
                                            if (hourlyOutput.getSource() != null && !hourlyOutput.getSource().equals("S")) {
                                                if (dailyOutput.getMaxTempDate().equals(hourlyOutput.getDate())) {
                                                    dailyOutput.setMaxTempSource(hourlyOutput.getSource());
                                                }
                                            }
                                        }
                                        dailyOutput.getHourlyOutputs().add(hourlyOutput);
                                    }
                                }
                            }
                            // index is the day's position within this page's response.
                            dailyOutput.setIndex(index);
                            index++;
                            // The selected day is matched by its date formatted with getDateFormat
                            // and swapped for the freshly parsed object, keeping the old index so
                            // the screen's selection stays at the same position while pointing at
                            // current data.
                            if (appDelegate.getDailyOutputSelected() != null) {
                                String dateAppDelegate = dateMethods.dateToString(appDelegate.getDailyOutputSelected().getDate(), appDelegate.getDateFormat());
                                String dateJson = dateMethods.dateToString(dailyOutput.getDate(), appDelegate.getDateFormat());
                                if (dateAppDelegate.equals(dateJson)) {
                                    Integer indexTemp = appDelegate.getDailyOutputSelected().getIndex();
                                    appDelegate.setDailyOutputSelected(dailyOutput);
                                    appDelegate.getDailyOutputSelected().setIndex(indexTemp);
                                }
                            }
                            // Same-day outputs are replaced inside insertDailyOutput; just the new
                            // dates are added to both lists.
                            if (insertDailyOutput(dailyOutput)) {
                                appDelegate.getModelOutputsToInsert().add(dailyOutput);
                                appDelegate.getModelOutputs().add(dailyOutput);
                            }
                        }
                        // After the merge, the selected hourly entry is looked up again in the
                        // selected day's current hourly list.
                        if (appDelegate.getDailyOutputSelected() != null) {
                            if (appDelegate.getDailyOutputSelected().getHourlyOutputs() != null) {
                                appDelegate.setHourlyOutputSet(findHourlyOutputSetIndex(appDelegate.getDailyOutputSelected().getHourlyOutputs()));
                            }
                        }
                        // Sorting comes after all inserts, because new days are appended at the
                        // end.
                        appDelegate.setModelOutputs(descriptionMethods.orderModelOutputsByDate(appDelegate.getModelOutputs()));
                        // Integer.equals compares values: with 3 pages, page 3 hides the load-more
                        // button and page 2 shows it; a null pagesCount also shows it.
                        if (page.equals(appDelegate.getPagesCount())) {
                            if (DailyOutputViewController.getActivityInstance() != null) {
                                DailyOutputViewController.getActivityInstance().hideLoadMoreButton();
                                DailyOutputViewController.getActivityInstance().modelOutputLoaded();
                            }
                        } else {
                            if (DailyOutputViewController.getActivityInstance() != null) {
                                DailyOutputViewController.getActivityInstance().showLoadMoreButton();
                                DailyOutputViewController.getActivityInstance().modelOutputLoaded();
                            }
                        }
                        // The hourly screen is notified after every successful parse, whatever the
                        // page.
                        if (HourlyOutputViewController.getActivityInstance() != null) {
                            HourlyOutputViewController.getActivityInstance().modelOutputLoaded();
                        }
                    } else {
                        // Failures are reported just to the daily screen, and not while a re-login
                        // is in progress.
                        if (!appDelegate.getRelogging() && DailyOutputViewController.getActivityInstance() != null) {
                            DailyOutputViewController.getActivityInstance().modelOutputFailed();
                        }
                    }
                }
            } catch (JSONException e) {
                if (!appDelegate.getRelogging() && DailyOutputViewController.getActivityInstance() != null) {
                    DailyOutputViewController.getActivityInstance().modelOutputFailed();
                }
                e.printStackTrace();
            }
        } else {
            if (!appDelegate.getRelogging() && DailyOutputViewController.getActivityInstance() != null) {
                DailyOutputViewController.getActivityInstance().modelOutputFailed();
            }
        }
    }

    /**
     * Scans modelOutputs for an entry with the same date formatted with getDateFormat; on a match
     * it overwrites that slot with the new output and returns false, otherwise it returns true so
     * the caller appends it. With 03/01 and 03/02 stored, an incoming 03/02 replaces slot 1 and
     * returns false.
     */
    public Boolean insertDailyOutput(DailyOutput dailyOutputInserted) {
        for (int i = 0; i < appDelegate.getModelOutputs().size(); i++) {
            DailyOutput output = appDelegate.getModelOutputs().get(i);
            String outputDate = dateMethods.dateToString(output.getDate(), appDelegate.getDateFormat());
            String dailyOutputInsertedDate = dateMethods.dateToString(dailyOutputInserted.getDate(), appDelegate.getDateFormat());
            if (outputDate.equals(dailyOutputInsertedDate)) {
                Integer index = appDelegate.getModelOutputs().indexOf(output);
                appDelegate.getModelOutputs().set(index, dailyOutputInserted);
                return false;
            }
        }
        return true;
    }

    /**
     * Finds the entry in the refreshed hourly list that matches appDelegate's selected hourly
     * output: entries of type "U_o" are matched by their model output id, the others by their own
     * id. It returns the previously selected object when there is no selection, the selection has
     * no id, or nothing matches.
     */
    public HourlyOutput findHourlyOutputSetIndex(ArrayList<HourlyOutput> hourlyOutputs) {
        if (appDelegate.getHourlyOutputSet() != null && appDelegate.getHourlyOutputSet().getId() != null) {
            for (int i = 0; i < hourlyOutputs.size(); i++) {
                HourlyOutput o = hourlyOutputs.get(i);
                if (o.getType().equals("U_o")) {
                    if (appDelegate.getHourlyOutputSet().getId().equals(o.getModelOutputId())) {
                        return o;
                    }
                } else {
                    if (appDelegate.getHourlyOutputSet().getId().equals(o.getId())) {
                        return o;
                    }
                }
            }
        }
        return appDelegate.getHourlyOutputSet();
    }

}
