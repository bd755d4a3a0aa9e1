/*
 * Fetches the user's farms for one season from the server and rebuilds the app-wide farm tree held
 * in the AppDelegate singleton. get() stores the user and season and builds the date, description
 * and conversion helpers. If the token has expired it first waits for an automatic re-login, then
 * starts the task. doInBackground fetches the JSON off the main thread, and onPostExecute parses
 * it on the main thread into Farm, Field, FieldSeason, Probe and ModelOutput objects. It then
 * points the selected farm, field and field set at the new objects and tells any open view
 * controller, through its static activity instance, whether loading worked.
 */
package br.com.alrilix.irrigatorpro.get;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import br.com.alrilix.irrigatorpro.FieldsViewController;
import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.City;
import br.com.alrilix.irrigatorpro.model.Commodity;
import br.com.alrilix.irrigatorpro.model.Farm;
import br.com.alrilix.irrigatorpro.model.Field;
import br.com.alrilix.irrigatorpro.model.FieldSeason;
import br.com.alrilix.irrigatorpro.model.GrowthStage;
import br.com.alrilix.irrigatorpro.model.LatestReading;
import br.com.alrilix.irrigatorpro.model.ModelOutput;
import br.com.alrilix.irrigatorpro.model.Probe;
import br.com.alrilix.irrigatorpro.model.Season;
import br.com.alrilix.irrigatorpro.model.SoilType;
import br.com.alrilix.irrigatorpro.model.State;
import br.com.alrilix.irrigatorpro.model.User;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.DailyOutputViewController;
import br.com.alrilix.irrigatorpro.view.DetailViewController;
import br.com.alrilix.irrigatorpro.view.FarmUsersViewController;
import br.com.alrilix.irrigatorpro.view.FarmsViewController;
import br.com.alrilix.irrigatorpro.view.GrowthStagesViewController;
import br.com.alrilix.irrigatorpro.view.HourlyOutputViewController;
import br.com.alrilix.irrigatorpro.view.LatestReadingsViewController;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String parameters of execute are ignored; the String result is the raw response body, or
 * null, handed unchanged to onPostExecute.
 */
public class GetFarms extends AsyncTask<String, Void, String> {

    /**
     * Used by the helper objects and by HTTPDataHandler. It is assigned only in get(), so the task
     * must be started through get() rather than by calling execute directly.
     */
    Context mContext;
    /**
     * Shared singleton state: the farm list, the selected farm, field and field set, the available
     * seasons and the relogging flag. onPostExecute reads and replaces all of these.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    /**
     * These three helpers are created in get() from mContext and used only while parsing in
     * onPostExecute.
     */
    DateMethods dateMethods;
    DescriptionMethods descriptionMethods;
    ConversionMethods conversionMethods;
    /**
     * doInBackground reads both fields to build the URL. onPostExecute declares locals with the
     * same names, so inside the parsing loop "user" and "season" mean the parsed owner and season,
     * not these fields.
     */
    User user;
    Season season;
    /**
     * Set to true when a farm from the new list becomes the selected farm. It is checked after the
     * loop to decide whether the selection must fall back to the first farm.
     */
    Boolean foundFarm = false;

    /**
     * Entry point. When the token has expired it starts an automatic login and runs the request
     * once the login has finished, checked every 500 ms. Otherwise it runs the request at once. Call it on a thread with a Looper, because new Handler() binds to the
     * calling thread's Looper.
     */
    public void get(Context context, User userPar, Season seasonPar) {

        // Every field the later stages need is assigned here, before execute runs, because
        // doInBackground runs on a worker thread and reads user and season directly.
        mContext = context;
        dateMethods = new DateMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        conversionMethods = new ConversionMethods(mContext);
        user = userPar;
        season = seasonPar;

        // When the token is still valid the request runs at once. Otherwise the request is
        // deferred until AutomaticLogin clears the AppDelegate relogging flag.
        if (dateMethods.checkIfTokenExpired(mContext)) {
            /* Token está expirado, tenta relogar */
            AutomaticLogin automaticLogin = new AutomaticLogin();
            automaticLogin.automaticLogingIn(context);

            final GetFarms farms = this;
            // The handler is bound to the calling thread's Looper, so the polling Runnable and the
            // eventual execute call both run on that thread.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The first check happens 500 ms after scheduling, not immediately. While the
                    // flag stays true the same Runnable is reposted every 500 ms, so the request
                    // waits until the re-login ends.
                    if (appDelegate.getRelogging()) {
                        handler.postDelayed(this, 500);
                    } else {
                        farms.execute("");
                    }
                }
            }, 500);
        } else {
            this.execute("");
        }
    }

    /**
     * The urls argument is not used; the URL is built from AppDelegate and the stored fields. For
     * example, user id 7 and season year 2016 give defaultUrl + "/farms/user/7/2016".
     */
    protected String doInBackground(String... urls) {

        String urlString =
                appDelegate.getDefaultUrl()+"/farms"+
                        "/user"+
                        "/"+user.getUserId()+
                        "/"+season.getYear();


        HTTPDataHandler hh = new HTTPDataHandler(mContext);
        // Whatever GetHTTPData returns is passed straight to onPostExecute. A null result takes
        // the outer failure branch there.
        String stream = hh.GetHTTPData(urlString, false);
        return  stream;
    }

    /**
     * Runs on the main thread, so it may touch AppDelegate and the activities directly. There are
     * four outcomes: a parsed "data" array (success), a missing or null "data" key, a
     * JSONException, and a null stream. Except on success, the callbacks are sent only when no
     * re-login is in progress.
     */
    protected void onPostExecute(String stream) {

       if (stream!=null) {

            try
            {
                // Every getInt, getString, getDouble, getBoolean and getJSONObject below throws
                // JSONException when its key is missing or has the wrong type, which jumps to the
                // catch block. By then the farm list may already be reset and partly filled with
                // the farms parsed before the bad one.
                JSONObject json = new JSONObject(stream);

                if (!json.isNull("data")) {

                    JSONArray jsonArray = json.getJSONArray("data");
                    // The previous farm list is dropped here, before any farm is parsed. Screens
                    // that read AppDelegate.getFarms() see only the farms added by this run.
                    appDelegate.setFarms(new ArrayList<Farm>());

                    if (jsonArray != null) {
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            Farm farm = new Farm();
                            // id, name, latitude, longitude and admin are required for every farm.
                            // address and zipcode below are optional and are left unset when null.
                            farm.setFarmId(jsonObject.getInt("id"));
                            farm.setName(jsonObject.getString("name"));
                            farm.setLatitude(jsonObject.getDouble("latitude"));
                            farm.setLongitude(jsonObject.getDouble("longitude"));
                            farm.setCoordinate(new LatLng(farm.getLatitude(), farm.getLongitude()));

                            if (!jsonObject.isNull("address")) {
                                farm.setAddress(jsonObject.getString("address"));
                            }

                            if (!jsonObject.isNull("zipcode")) {
                                farm.setZipCode(jsonObject.getString("zipcode"));
                            }
                            farm.setAdmin(jsonObject.getBoolean("admin"));

                            // getJSONObject throws when "user" is absent or JSON null, so every
                            // farm must carry an owner object for the load to succeed.
                            JSONObject userObject = jsonObject.getJSONObject("user");

                            if(userObject != null){

                                // This local shadows the user field; it holds the farm's owner,
                                // and lastname is its only optional key.
                                User user = new User();

                                user.setUserId(userObject.getInt("id"));
                                user.setEmail(userObject.getString("email"));
                                user.setName(userObject.getString("name"));

                                if (!userObject.isNull("lastname")) {
                                    user.setLastName(userObject.getString("lastname"));
                                }

                                farm.setUser(user);
                            }

                            // City is optional. Inside it, id, name and state are each optional,
                            // so a City can exist with any of them unset.
                            if (!jsonObject.isNull("city")) {

                                JSONObject jCity = jsonObject.getJSONObject("city");
                                if (jCity != null) {
                                    City city = new City();

                                    if (!jCity.isNull("id")) {
                                        city.setCityId(jCity.getInt("id"));
                                    }

                                    if (!jCity.isNull("name")) {
                                        city.setName(jCity.getString("name"));
                                    }

                                    // A State is attached even when "state" is null, so
                                    // city.getState() is non-null after this point while its
                                    // abbreviation may be unset.
                                    State state = new State();
                                    if (!jCity.isNull("state")) {
                                        state.setAbbreviation(jCity.getString("state"));
                                    }
                                    city.setState(state);

                                    farm.setCity(city);
                                }
                            }

                            /* Adiciona os campos disponíveis */
                            ArrayList<Field> fieldsArray = new ArrayList<Field>();

                            // A farm without a "fields" key, or with an empty array, never reaches
                            // the setFields call below, so its fields keep whatever Farm starts
                            // with.
                            if (!jsonObject.isNull("fields")) {
                                JSONArray jsonArrayFields = jsonObject.getJSONArray("fields");

                                if (jsonArrayFields != null) {
                                    for (int ac = 0; ac < jsonArrayFields.length(); ac++) {
                                        JSONObject jFields = jsonArrayFields.getJSONObject(ac);

                                        Field field = new Field();

                                        field.setFieldId(jFields.getInt("id"));
                                        field.setName(jFields.getString("name"));

                                        if (!jFields.isNull("latitude")) {
                                            field.setLatitude(jFields.getDouble("latitude"));
                                        }

                                        if (!jFields.isNull("longitude")) {
                                            field.setLongitude(jFields.getDouble("longitude"));
                                        }

                                        // The coordinate is built only when both values were
                                        // present. A field with only one of them keeps its raw
                                        // value but no LatLng.
                                        if ((field.getLatitude() != null) && (field.getLongitude() != null)) {
                                            field.setCoordinate(new LatLng(field.getLatitude(), field.getLongitude()));
                                        }
                                        // acres and irrCapacity are required for every field. A
                                        // field missing either one makes the whole load fail
                                        // through the catch block.
                                        field.setArea(jFields.getDouble("acres"));
                                        field.setIrrigationCapacity(jFields.getDouble("irrCapacity"));
                                        // Every field built by this request is flagged as a main
                                        // field.
                                        field.setIsMainField(true);

                                        /* Estágio de plantio do campo */
                                        if (!jFields.isNull("plantingStage")) {
                                            JSONObject jPlantingStage = jFields.getJSONObject("plantingStage");

                                            if (jPlantingStage != null) {

                                                GrowthStage plantingStage = new GrowthStage();

                                                // Planting stage, season and growth stage start
                                                // dates use the API date format. The latest readings
                                                // use the timezone format, and model outputs use the
                                                // hour-second format.
                                                plantingStage.setStartDate(dateMethods.stringToDate(jPlantingStage.getString("startDate"), appDelegate.getDateFormatApi()));
                                                field.setPlantingStage(plantingStage);
                                            }
                                        }

                                        // soilType is required: getJSONObject throws if it is
                                        // absent or null. Inside it, only maxAvailableWater is
                                        // optional.
                                        JSONObject jSoilType = jFields.getJSONObject("soilType");

                                        if (jSoilType != null) {

                                            SoilType soilType = new SoilType();

                                            soilType.setSoilId(jSoilType.getInt("id"));
                                            soilType.setName(jSoilType.getString("name"));

                                            if (!jSoilType.isNull("maxAvailableWater")) {
                                                soilType.setMaxAvailableWater(jSoilType.getDouble("maxAvailableWater"));
                                            }

                                            field.setSoilType(soilType);
                                        }

                                        /* FieldSeason com todos os outros atributos */
                                        if (!jFields.isNull("fieldSeason")) {
                                            JSONObject jFieldSeason = jFields.getJSONObject("fieldSeason");

                                            if (jFieldSeason != null) {

                                                FieldSeason fieldSeason = new FieldSeason();
                                                fieldSeason.setFieldSeasonId(jFieldSeason.getInt("id"));

                                                /*Pega o último estado do campo */
                                                if (!jFieldSeason.isNull("lastPrecipitation") || !jFieldSeason.isNull("lastIrrigation") || !jFieldSeason.isNull("lastTemperature") || !jFieldSeason.isNull("lastSoilPotential")) {

                                                    // A LatestReading is created only when at least one
                                                    // of the four last-reading objects is present.
                                                    // Otherwise the field season gets no latest reading
                                                    // at all.
                                                    LatestReading latestReading = new LatestReading();

                                                    if (!jFieldSeason.isNull("lastPrecipitation")) {

                                                        JSONObject latestRainObj = jFieldSeason.getJSONObject("lastPrecipitation");
                                                        // Each present block overwrites the reading id, so
                                                        // the final id comes from the last one present, in
                                                        // the order precipitation, irrigation, temperature,
                                                        // soil potential. With lastPrecipitation id 10 and
                                                        // lastSoilPotential id 42, the id ends as 42.
                                                        latestReading.setLatestReadingId(latestRainObj.getInt("id"));
                                                        latestReading.setLatestRain(latestRainObj.getDouble("precipitation"));
                                                        latestReading.setLatestRainDate(dateMethods.stringToDate(latestRainObj.getString("date"), appDelegate.getDatePersistFormatHourSecondWithTimezone()));
                                                    }

                                                    if (!jFieldSeason.isNull("lastIrrigation")) {
                                                        JSONObject latestIrrigationObj = jFieldSeason.getJSONObject("lastIrrigation");
                                                        latestReading.setLatestReadingId(latestIrrigationObj.getInt("id"));
                                                        latestReading.setLatestIrrigation(latestIrrigationObj.getDouble("irrigation"));
                                                        latestReading.setLatestIrrigationDate(dateMethods.stringToDate(latestIrrigationObj.getString("date"), appDelegate.getDatePersistFormatHourSecondWithTimezone()));
                                                    }

                                                    if (!jFieldSeason.isNull("lastTemperature")) {
                                                        JSONObject latestTemperatureObj = jFieldSeason.getJSONObject("lastTemperature");
                                                        latestReading.setLatestReadingId(latestTemperatureObj.getInt("id"));

                                                        if (!latestTemperatureObj.isNull("maxTemperature")) {
                                                            // Latest-reading temperatures pass through
                                                            // celciusToFahrenheit before they are stored. The
                                                            // model output temperatures parsed further down are
                                                            // stored as received, without that conversion.
                                                            latestReading.setLatestMaxTemperature(conversionMethods.celciusToFahrenheit(latestTemperatureObj.getDouble("maxTemperature")));
                                                        }

                                                        if (!latestTemperatureObj.isNull("minTemperature")) {
                                                            latestReading.setLatestMinTemperature(conversionMethods.celciusToFahrenheit(latestTemperatureObj.getDouble("minTemperature")));
                                                        }
                                                        // Both temperature dates are read without null
                                                        // checks. When lastTemperature is present they must
                                                        // exist even if both temperature values are null.
                                                        latestReading.setMinTemperatureDate(dateMethods.stringToDate(latestTemperatureObj.getString("minTemperatureDate"), appDelegate.getDatePersistFormatHourSecondWithTimezone()));
                                                        latestReading.setMaxTemperatureDate(dateMethods.stringToDate(latestTemperatureObj.getString("maxTemperatureDate"), appDelegate.getDatePersistFormatHourSecondWithTimezone()));
                                                    }

                                                    if (!jFieldSeason.isNull("lastSoilPotential")) {

                                                        JSONObject latestSoilPotentialObj = jFieldSeason.getJSONObject("lastSoilPotential");

                                                        latestReading.setLatestReadingId(latestSoilPotentialObj.getInt("id"));

                                                        if (!latestSoilPotentialObj.isNull("soilPotential8")) {
                                                            latestReading.setLatestSp8(latestSoilPotentialObj.getDouble("soilPotential8"));
                                                        }

                                                        if (!latestSoilPotentialObj.isNull("soilPotential16")) {
                                                            latestReading.setLatestSp16(latestSoilPotentialObj.getDouble("soilPotential16"));
                                                        }

                                                        if (!latestSoilPotentialObj.isNull("soilPotential24")) {
                                                            latestReading.setLatestSp24(latestSoilPotentialObj.getDouble("soilPotential24"));
                                                        }

                                                        // The soil potential date is required whenever
                                                        // lastSoilPotential is present, although each of the
                                                        // three depth values is optional.
                                                        latestReading.setLatestSpDate(dateMethods.stringToDate(latestSoilPotentialObj.getString("date"), appDelegate.getDatePersistFormatHourSecondWithTimezone()));
                                                    }
                                                    fieldSeason.setLatestReading(latestReading);
                                                }

                                                /* Temporada do campo */
                                                JSONObject jSeason = jFieldSeason.getJSONObject("season");

                                                // The getJSONObject call above throws when "season"
                                                // is missing, so every field season needs a season
                                                // object. id and name are required, while start and
                                                // end dates are optional.
                                                if (jSeason != null) {

                                                    // This local shadows the season field used for the
                                                    // request URL. It describes the season attached to
                                                    // this field.
                                                    Season season = new Season();

                                                    season.setSeasonId(jSeason.getInt("id"));
                                                    season.setName(jSeason.getString("name"));

                                                    if (!jSeason.isNull("startDate")) {
                                                        season.setStartDate(dateMethods.stringToDate(jSeason.getString("startDate"), appDelegate.getDateFormatApi()));
                                                    }

                                                    if (!jSeason.isNull("endDate")) {
                                                        season.setEndDate(dateMethods.stringToDate(jSeason.getString("endDate"), appDelegate.getDateFormatApi()));
                                                    }

                                                    /* Commodity da temporada */
                                                    JSONObject jCommodity = jSeason.getJSONObject("commodity");

                                                    // commodity is also required, with id, name,
                                                    // maxRootDepth and seasonLength all mandatory.
                                                    if (jCommodity != null) {
                                                        Commodity commodity = new Commodity();
                                                        commodity.setCommodityId(jCommodity.getInt("id"));
                                                        commodity.setName(jCommodity.getString("name"));
                                                        commodity.setMaxRootDepth(jCommodity.getInt("maxRootDepth"));
                                                        commodity.setSeasonLength(jCommodity.getInt("seasonLength"));
                                                        season.setCommodity(commodity);
                                                    }
                                                    fieldSeason.setSeason(season);
                                                }

                                                /* Probes do FieldSeason */
                                                if (!jFieldSeason.isNull("probes")) {
                                                    JSONArray jsonArrayProbes = jFieldSeason.getJSONArray("probes");

                                                    if (jsonArrayProbes != null) {
                                                        // The probe list is set only when "probes" is
                                                        // present. A field season without that key keeps
                                                        // whatever FieldSeason starts with.
                                                        fieldSeason.setProbes(new ArrayList<Probe>());

                                                        // Reset for each field season, so the field's chosen
                                                        // model output is picked only among this field's
                                                        // probes.
                                                        Integer minIrrigationDays = null;

                                                        for (int j = 0; j < jsonArrayProbes.length(); j++) {
                                                            JSONObject jProbe = jsonArrayProbes.getJSONObject(j);

                                                            Probe probe = new Probe();

                                                            probe.setType(jProbe.getString("type"));
                                                            probe.setProbeId(jProbe.getInt("id"));
                                                            // For type "T" the name is stored both as the
                                                            // trellis name and as the ordinary name. Other types
                                                            // set only the ordinary name.
                                                            if (probe.getType().equals("T")) {
                                                                probe.setTrellisName(jProbe.getString("name"));
                                                            }
                                                            probe.setName(jProbe.getString("name"));
                                                            probe.setFieldSeasonProbeId(jProbe.getInt("idFieldSeasonProbe"));
                                                            probe.setRadioId(jProbe.getString("radioId"));
                                                            // Probe latitude, longitude, radioId and
                                                            // idFieldSeasonProbe are all required for each
                                                            // probe.
                                                            probe.setLatitude(jProbe.getDouble("latitude"));
                                                            probe.setLongitude(jProbe.getDouble("longitude"));
                                                            probe.setCoordinate(new LatLng(probe.getLatitude(), probe.getLongitude()));

                                                            /* Latest Model Output */
                                                            if (jProbe.has("latestModelOutput") && !jProbe.isNull("latestModelOutput")) {
                                                                // latestModelOutput is optional. Probes without it
                                                                // are still added to the field season but take no
                                                                // part in the min-days choice or the farm's latest
                                                                // update.
                                                                JSONObject jOutputDictionary = jProbe.getJSONObject("latestModelOutput");

                                                                if (jOutputDictionary != null) {
                                                                    ModelOutput modelOutput = new ModelOutput();
                                                                    modelOutput.setOutputId(jOutputDictionary.getInt("id"));

                                                                    Log.d("DATE: ", jOutputDictionary.getString("date"));
                                                                    // The date is parsed without timezone. When "utc" is
                                                                    // present, that offset and the parsed date go to
                                                                    // dateInLocalTime, and the result replaces the
                                                                    // stored date.
                                                                    modelOutput.setDate(dateMethods.stringToDate(jOutputDictionary.getString("date"), appDelegate.getDatePersistFormatHourSecond()));

                                                                    if (!jOutputDictionary.isNull("utc")) {

                                                                        Integer utcOffset = jOutputDictionary.getInt("utc");

                                                                        if (utcOffset != null) {
                                                                            modelOutput.setDate(dateMethods.dateInLocalTime(utcOffset, modelOutput.getDate()));
                                                                        }
                                                                    }

                                                                    if (!jOutputDictionary.isNull("rain")) {
                                                                        modelOutput.setPrecipitation(jOutputDictionary.getDouble("rain"));
                                                                    }

                                                                    if (!jOutputDictionary.isNull("irrigation")) {
                                                                        modelOutput.setIrrigation(jOutputDictionary.getDouble("irrigation"));
                                                                    }

                                                                    if (!jOutputDictionary.isNull("minTemperature")) {
                                                                        modelOutput.setMinTemperature(jOutputDictionary.getDouble("minTemperature"));
                                                                    }

                                                                    if (!jOutputDictionary.isNull("maxTemperature")) {
                                                                        modelOutput.setMaxTemperature(jOutputDictionary.getDouble("maxTemperature"));
                                                                    }

                                                                    if (!jOutputDictionary.isNull("soilPotential8")) {
                                                                        modelOutput.setSoilPotential8(jOutputDictionary.getDouble("soilPotential8"));
                                                                    }

                                                                    if (!jOutputDictionary.isNull("soilPotential16")) {
                                                                        modelOutput.setSoilPotential16(jOutputDictionary.getDouble("soilPotential16"));
                                                                    }

                                                                    if (!jOutputDictionary.isNull("soilPotential24")) {
                                                                        modelOutput.setSoilPotential24(jOutputDictionary.getDouble("soilPotential24"));
                                                                    }

                                                                    // These eight values are required; the weather and
                                                                    // soil readings above and recommendation and message
                                                                    // below are optional.
                                                                    modelOutput.setDailyWateruse(jOutputDictionary.getDouble("dailyWaterUse"));
                                                                    modelOutput.setAvailableWaterContent(jOutputDictionary.getDouble("availableWaterContent"));
                                                                    modelOutput.setDaysToIrrigation(jOutputDictionary.getInt("daysToIrrigation"));
                                                                    modelOutput.setDryDown(jOutputDictionary.getBoolean("dryDown"));
                                                                    modelOutput.setIrrigate(jOutputDictionary.getBoolean("irrigate"));
                                                                    modelOutput.setIrrigateToMax(jOutputDictionary.getBoolean("irrigateToMax"));
                                                                    modelOutput.setIrrigateToMaxAchieved(jOutputDictionary.getBoolean("irrigateToMaxAchieved"));
                                                                    modelOutput.setIrrigateToMaxSeen(jOutputDictionary.getBoolean("irrigateToMaxSeen"));
                                                                    modelOutput.setCheckSensors(jOutputDictionary.getBoolean("checkSensors"));

                                                                    if (!jOutputDictionary.isNull("recommendation")) {
                                                                        modelOutput.setRecommendation(jOutputDictionary.getString("recommendation"));
                                                                    }

                                                                    if (!jOutputDictionary.isNull("message")) {
                                                                        modelOutput.setMessage(jOutputDictionary.getString("message"));
                                                                    }

                                                                    // The output is added to the probe's list before
                                                                    // growthStage is read. If growthStage is missing,
                                                                    // the JSONException comes after this add.
                                                                    probe.getModelOutputs().add(modelOutput);

                                                                    /* Growth Stage do Latest Model Output */
                                                                    JSONObject jGrowthStage = jOutputDictionary.getJSONObject("growthStage");

                                                                    // growthStage is required because getJSONObject
                                                                    // throws on absence. Its start date uses the API
                                                                    // date format.
                                                                    if (jGrowthStage != null) {

                                                                        GrowthStage growthStage = new GrowthStage();
                                                                        growthStage.setGrowthStagesId(jGrowthStage.getInt("id"));
                                                                        growthStage.setName(jGrowthStage.getString("name"));
                                                                        growthStage.setDescr(jGrowthStage.getString("description"));
                                                                        growthStage.setDuration(jGrowthStage.getInt("duration"));
                                                                        growthStage.setKeyEvent(jGrowthStage.getBoolean("keyEvent"));
                                                                        growthStage.setAbbreviation(jGrowthStage.getString("abbreviation"));
                                                                        growthStage.setStartDate(dateMethods.stringToDate(jGrowthStage.getString("startDate"), appDelegate.getDateFormatApi()));
                                                                        growthStage.setDays(jGrowthStage.getInt("days"));

                                                                        modelOutput.setGrowthStage(growthStage);
                                                                    }
                                                                    // Set only after the growth stage is attached, so
                                                                    // the min-days and latest-update code below always
                                                                    // sees a complete output.
                                                                    probe.setLatestModelOutput(modelOutput);
                                                                }

                                                                /* Usa no campo a saída da probe com menos dias até a irrigação */
                                                                if (minIrrigationDays == null) {
                                                                    // The field takes the output with the fewest days to
                                                                    // irrigation. The strict less-than keeps the first
                                                                    // probe on ties: for probes with 3, 1 and 1 days,
                                                                    // the second probe's output is used. A field with no
                                                                    // probe outputs gets no model output here.
                                                                    minIrrigationDays = probe.getLatestModelOutput().getDaysToIrrigation();
                                                                    field.setModelOutput(probe.getLatestModelOutput());
                                                                } else {
                                                                    if (probe.getLatestModelOutput().getDaysToIrrigation() < minIrrigationDays) {
                                                                        minIrrigationDays = probe.getLatestModelOutput().getDaysToIrrigation();
                                                                        field.setModelOutput(probe.getLatestModelOutput());
                                                                    }
                                                                }

                                                                /* Verificando a última atualização */
                                                                if (farm.getLatestUpdate() == null) {
                                                                    // The farm's latest update becomes the newest model
                                                                    // output date across all probes of all its fields.
                                                                    // For example, outputs dated the 3rd and the 5th
                                                                    // leave the 5th.
                                                                    farm.setLatestUpdate(probe.getLatestModelOutput().getDate());
                                                                } else {
                                                                    if ((probe.getLatestModelOutput() != null) && (farm.getLatestUpdate().before(probe.getLatestModelOutput().getDate()))) {
                                                                        farm.setLatestUpdate(probe.getLatestModelOutput().getDate());
                                                                    }
                                                                }
                                                            }
                                                            // Every probe is kept, whether or not it had a model
                                                            // output.
                                                            fieldSeason.getProbes().add(probe);
                                                        }
                                                    }
                                                }
                                                field.setFieldSeason(fieldSeason);
                                            }
                                        }

                                        // The selected field is replaced by the freshly parsed
                                        // field with the same id, so the selection points at
                                        // current data instead of the discarded objects.
                                        if ((appDelegate.getFieldSelected() != null) && (appDelegate.getFieldSelected().getFieldId().equals(field.getFieldId()))) {
                                            appDelegate.setFieldSelected(field);
                                        }
                                        fieldsArray.add(field);
                                        // The same per-farm list is set again after each add, so
                                        // the farm ends up holding all its fields.
                                        farm.setFields(fieldsArray);
                                    }
                                }
                            }
                            /* Se ainda não há fazenda selecionada, usa a salva ou a primeira da lista */
                            if (appDelegate.getFarmSelected() == null) {

                                // With nothing selected and nothing saved, the first farm is
                                // selected. Later farms then take the else branch and match only
                                // their own id, so the first farm stays selected. With a saved
                                // farm, the farm whose id matches the saved one is chosen.
                                if (appDelegate.getFarmSelectedSaved() == null) {
                                        foundFarm = true;
                                        appDelegate.setFarmSelected(farm);
                               } else {
                                    /* Procurando o farmSelected na lista das fazendas da API */
                                    if(appDelegate.getFarmSelectedSaved().getFarmId().equals(farm.getFarmId())) {
                                        // A farm saved earlier is selected only if the server
                                        // still returns it. Otherwise foundFarm stays false and
                                        // the fallback after the loop applies.
                                        foundFarm = true;
                                        appDelegate.setFarmSelected(farm);
                                    }
                                }
                            } else {
                                // An already selected farm is swapped for the new object with the
                                // same id, so screens read the freshly parsed fields and probes.
                                if (appDelegate.getFarmSelected().getFarmId().equals(farm.getFarmId())) {
                                    foundFarm = true;
                                    appDelegate.setFarmSelected(farm);
                                }
                            }
                            // Farms are appended in server order whether or not they were
                            // selected, so index 0 is the first farm in the response.
                            appDelegate.getFarms().add(farm);
                        }

                        // When a previously selected farm is not in the new list, the selection
                        // falls back to the first farm, or to null when the list is empty. This
                        // runs before the season check and the field set lookup, so both use the
                        // farm now selected.
                        if (!foundFarm) {

                            if (appDelegate.getFarms().size() > 0) {
                                appDelegate.setFarmSelected(appDelegate.getFarms().get(0));
                            } else {
                                appDelegate.setFarmSelected(null);
                            }
                        }

                        /* Verifica se a temporada selecionada é a primeira disponível */
                        if (appDelegate.getAvailableSeasonSelected().getYear().equals(appDelegate.getAvailableSeasons().get(0).getYear())) {
                            // If the selected available season has the same year as the first
                            // entry of the available seasons, the current-season farm list is
                            // rebuilt from all farms. Otherwise only the selected farm's fields
                            // are marked against the selected season.
                            appDelegate.setCurrentSeasonFarms(descriptionMethods.setCurrentSeasonFarms(appDelegate.getFarms()));
                        } else {
                            if ((appDelegate.getFarmSelected() != null) && (appDelegate.getAvailableSeasonSelected() != null)) {
                                // The selected farm here is the one settled by the fallback above.
                                descriptionMethods.setFieldsHaveCurrentSeason(appDelegate.getFarmSelected(), appDelegate.getAvailableSeasonSelected());
                            }
                        }

                        // This repeats the first-farm fallback after the season step, so the field
                        // set lookup below has a farm whenever the list is not empty.
                        if ((appDelegate.getFarmSelected() == null) && (appDelegate.getFarms().size() > 0)) {
                            appDelegate.setFarmSelected(appDelegate.getFarms().get(0));
                        }

                        if (appDelegate.getFarmSelected() != null && appDelegate.getFarmSelected().getFields() != null) {
                            // findFieldSetIndex returns null when the stored field set is absent
                            // from the selected farm, so this call can clear the field set.
                            appDelegate.setFieldSet(findFieldSetIndex(appDelegate.getFarmSelected().getFields()));
                        }

                        // On success these seven screens receive farmsLoaded.
                        // HourlyOutputViewController is not notified on this path, and
                        // FarmUsersViewController is notified only here.
                        if (FieldsViewController.getActivityInstance() != null) {
                            FieldsViewController.getActivityInstance().farmsLoaded();
                        }

                        if (FarmsViewController.getActivityInstance() != null) {
                            FarmsViewController.getActivityInstance().farmsLoaded();
                        }

                        if (DetailViewController.getActivityInstance() != null) {
                            DetailViewController.getActivityInstance().farmsLoaded();
                        }

                        if (GrowthStagesViewController.getActivityInstance() != null) {
                            GrowthStagesViewController.getActivityInstance().farmsLoaded();
                        }

                        if (DailyOutputViewController.getActivityInstance() != null) {
                            DailyOutputViewController.getActivityInstance().farmsLoaded();
                        }

                        if (FarmUsersViewController.getActivityInstance() != null) {
                            FarmUsersViewController.getActivityInstance().farmsLoaded();
                        }

                        if (LatestReadingsViewController.getActivityInstance() != null) {
                            LatestReadingsViewController.getActivityInstance().farmsLoaded();
                        }

                    } else {
                        // All failure callbacks are skipped while a re-login is in progress. The
                        // names differ per controller (farmsFailed, farmsLoadFailed,
                        // farmsLoadedFailed) and must match each screen's method.
                        if (!appDelegate.getRelogging()) {

                            if (FieldsViewController.getActivityInstance() != null) {
                                FieldsViewController.getActivityInstance().farmsFailed();
                            }

                            if (FarmsViewController.getActivityInstance() != null) {
                                FarmsViewController.getActivityInstance().farmsLoadFailed();
                            }

                            if (DetailViewController.getActivityInstance() != null) {
                                DetailViewController.getActivityInstance().farmsLoadedFailed();
                            }

                            if (GrowthStagesViewController.getActivityInstance() != null) {
                                GrowthStagesViewController.getActivityInstance().farmsLoadFailed();
                            }

                            if (DailyOutputViewController.getActivityInstance() != null) {
                                DailyOutputViewController.getActivityInstance().farmsLoadedFailed();
                            }

                            if (HourlyOutputViewController.getActivityInstance() != null) {
                                HourlyOutputViewController.getActivityInstance().farmsLoadedFailed();
                            }

                            if (LatestReadingsViewController.getActivityInstance() != null) {
                                LatestReadingsViewController.getActivityInstance().farmsLoadedFailed();
                            }
                        }
                    }
                } else {
                    // When the response has no "data" array, the farm list is left unchanged.
                    // Fields and Farms screens receive farmsLoaded, while Detail, GrowthStages,
                    // DailyOutput, HourlyOutput and LatestReadings receive their failure
                    // callbacks.
                    if (!appDelegate.getRelogging()) {
                        if (FieldsViewController.getActivityInstance() != null) {
                            FieldsViewController.getActivityInstance().farmsLoaded();
                        }

                        if (FarmsViewController.getActivityInstance() != null) {
                            FarmsViewController.getActivityInstance().farmsLoaded();
                        }

                        if (DetailViewController.getActivityInstance() != null) {
                            DetailViewController.getActivityInstance().farmsLoadedFailed();
                        }

                        if (GrowthStagesViewController.getActivityInstance() != null) {
                            GrowthStagesViewController.getActivityInstance().farmsLoadFailed();
                        }

                        if (DailyOutputViewController.getActivityInstance() != null) {
                            DailyOutputViewController.getActivityInstance().farmsLoadedFailed();
                        }

                        if (HourlyOutputViewController.getActivityInstance() != null) {
                            HourlyOutputViewController.getActivityInstance().farmsLoadedFailed();
                        }

                        if (LatestReadingsViewController.getActivityInstance() != null) {
                            LatestReadingsViewController.getActivityInstance().farmsLoadedFailed();
                        }
                    }
                }
            } catch (JSONException e) {

                // Reached when any required key is missing or has the wrong type, anywhere in the
                // farm tree. Screens get the same failures as for a null stream, while AppDelegate
                // keeps the partly rebuilt farm list.
                if (!appDelegate.getRelogging()) {

                    if (FieldsViewController.getActivityInstance() != null) {
                        FieldsViewController.getActivityInstance().farmsFailed();
                    }

                    if (FarmsViewController.getActivityInstance() != null) {
                        FarmsViewController.getActivityInstance().farmsLoadFailed();
                    }

                    if (DetailViewController.getActivityInstance() != null) {
                        DetailViewController.getActivityInstance().farmsLoadedFailed();
                    }

                    if (GrowthStagesViewController.getActivityInstance() != null) {
                        GrowthStagesViewController.getActivityInstance().farmsLoadFailed();
                    }

                    if (DailyOutputViewController.getActivityInstance() != null) {
                        DailyOutputViewController.getActivityInstance().farmsLoadedFailed();
                    }

                    if (HourlyOutputViewController.getActivityInstance() != null) {
                        HourlyOutputViewController.getActivityInstance().farmsLoadedFailed();
                    }

                    if (LatestReadingsViewController.getActivityInstance() != null) {
                        LatestReadingsViewController.getActivityInstance().farmsLoadedFailed();
                    }
                }
                // The exception is only logged here; no retry is made, and the caller learns of
                // the failure only through the screen callbacks above.
                e.printStackTrace();
            }
        } else {

           // A null stream from GetHTTPData means no response body. The same failure callbacks as
           // in the catch block are sent unless a re-login is running.
           if (!appDelegate.getRelogging()) {

                if (FieldsViewController.getActivityInstance() != null) {
                    FieldsViewController.getActivityInstance().farmsFailed();
                }

                if (FarmsViewController.getActivityInstance() != null) {
                    FarmsViewController.getActivityInstance().farmsLoadFailed();
                }

                if (DetailViewController.getActivityInstance() != null) {
                    DetailViewController.getActivityInstance().farmsLoadedFailed();
                }

                if (GrowthStagesViewController.getActivityInstance() != null) {
                    GrowthStagesViewController.getActivityInstance().farmsLoadFailed();
                }

                if (DailyOutputViewController.getActivityInstance() != null) {
                    DailyOutputViewController.getActivityInstance().farmsLoadedFailed();
                }

                if (HourlyOutputViewController.getActivityInstance() != null) {
                    HourlyOutputViewController.getActivityInstance().farmsLoadedFailed();
                }

               if (LatestReadingsViewController.getActivityInstance() != null) {
                   LatestReadingsViewController.getActivityInstance().farmsLoadedFailed();
               }
            }
        }
    }

    /**
     * Looks up the AppDelegate field set by id in the given list and returns that Field with its
     * 1-based position stored as its index. It returns null when no field set is stored, when it
     * has no id, or when no field matches.
     */
    public Field findFieldSetIndex(ArrayList<Field> fields) {

        // Counts positions from 1. With field ids [5, 12, 9] and a field set id of 12, the loop
        // returns the field with id 12 and index 2.
        Integer y = 1;

        if ((appDelegate.getFieldSet() != null) && (appDelegate.getFieldSet().getFieldId() != null)) {
            for (int ac=0; ac<fields.size(); ac++) {
                Field field = fields.get(ac);

                if (appDelegate.getFieldSet().getFieldId().equals(field.getFieldId())) {
                    field.setIndex(y);
                    return field;
                }
                y = y + 1;
            }
        }
        // A null here, passed to setFieldSet by onPostExecute, clears the stored field set.
        return null;
    }
}
