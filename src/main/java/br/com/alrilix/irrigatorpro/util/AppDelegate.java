/*
 * Holds one process-wide object with the app's configuration and the navigation state that screens
 * share. That covers service base addresses, date and number format patterns, a color palette,
 * minimum/default/maximum/step bounds for numeric inputs, cached domain lists, the currently
 * selected domain objects and many Boolean flags. The constructor fills every configuration value
 * and creates an empty list for every collection field, while selections, counters and some flags
 * stay null until a caller sets them. Callers reach the object through getInstance, which builds
 * it on first use, or install their own with setInstance. After that, all reads and writes are
 * plain getters and setters that store and return references unchanged, so a reader of a selection
 * gets null until some writer has set it.
 */
package br.com.alrilix.irrigatorpro.util;

import android.app.Application;
import android.graphics.Color;
import android.os.Build;

import br.com.alrilix.irrigatorpro.model.ActionGroup;
import br.com.alrilix.irrigatorpro.model.City;
import br.com.alrilix.irrigatorpro.model.Commodity;
import br.com.alrilix.irrigatorpro.model.DailyOutput;
import br.com.alrilix.irrigatorpro.model.Farm;
import br.com.alrilix.irrigatorpro.model.FarmUser;
import br.com.alrilix.irrigatorpro.model.Field;
import br.com.alrilix.irrigatorpro.model.FieldSeason;
import br.com.alrilix.irrigatorpro.model.GrowthStage;
import br.com.alrilix.irrigatorpro.model.HourlyOutput;
import br.com.alrilix.irrigatorpro.model.Probe;
import br.com.alrilix.irrigatorpro.model.ProbeData;
import br.com.alrilix.irrigatorpro.model.ProbeHistory;
import br.com.alrilix.irrigatorpro.model.ProbeStatus;
import br.com.alrilix.irrigatorpro.model.Season;
import br.com.alrilix.irrigatorpro.model.SoilType;
import br.com.alrilix.irrigatorpro.model.SoilTypeGroup;
import br.com.alrilix.irrigatorpro.model.State;
import br.com.alrilix.irrigatorpro.model.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Extends the platform Application class but adds only state and accessors, overriding no
 * lifecycle method here. Non-static fields have package visibility, so classes in this package can
 * read or assign them directly without going through the accessors.
 */
public class AppDelegate extends Application {

    /**
     * The shared object handed out by getInstance. Because it is static, it stays reachable as
     * long as the class is loaded, and setInstance replaces it wholesale.
     */
    private static AppDelegate instance;
    /**
     * Unlike dailyOutputAlreadyScrolled and hourlyOutputSetAlreadyScrolled, which start false, the
     * constructor sets this flag to true.
     */
    Boolean fieldSetAlreadyScrolled;
    /**
     * Probe list kept apart from the probes list. Both start as separate empty lists, so adding to
     * one never shows up in the other.
     */
    ArrayList<Probe> trellisSensors;
    City citySelected;
    /**
     * The date pattern fields below hold only pattern strings and never format anything
     * themselves. Each gets its value once in the constructor, and its setter can replace it at
     * any time, which affects every later reader of the shared object.
     */
    String dateFormat;
    String dateFormatApi;
    String dateFormatHour;
    String dateFormatHourMinuteShort;
    String dateFormatMonthDay;
    String dateFormatHourShort;
    String dateFormatHourVeryShort;
    String dateFormatHourUS;
    String dateFormatYear;
    /**
     * The four persist patterns differ only in whether seconds and a trailing Z zone offset are
     * present. A string written without the offset cannot be parsed by a Java date pattern that
     * expects one, so writer and reader must use the same variant.
     */
    String datePersistFormatHour;
    String datePersistFormatHourWithTimezone;
    String datePersistFormatHourSecond;
    String datePersistFormatHourSecondWithTimezone;
    /**
     * Current farm; the constructor leaves it null. It is independent of farmSelectedSaved, so
     * setting one never changes the other.
     */
    Farm farmSelected;
    /**
     * Every list field starts as its own empty ArrayList in the constructor. A setter swaps the
     * reference, so a caller still holding the old list keeps the old contents.
     */
    ArrayList<Farm> farms;
    String dateFormatMonthDayExtended;
    String dateFormatMonthDayYearExtended;
    Field fieldSelected;
    ArrayList<Season> seasons;
    SoilType soilTypeSelected;
    ArrayList<State> states;
    /**
     * Unlike tempFarm and tempField, which the constructor creates, this FieldSeason starts null.
     */
    FieldSeason tempFieldSeason;
    ArrayList<FarmUser> farmUsers;
    ArrayList<Season> availableSeasons;
    ArrayList<Farm> currentSeasonFarms;
    /**
     * The constructor sets this to a single underscore. It is a plain string, so callers compare
     * or display it as text.
     */
    String nullValueDescription;
    /**
     * Read as DecimalFormat patterns, a 0 forces a digit and a # shows one only when significant,
     * so these five strings control padding and decimal places for numeric output.
     */
    String precisionFormatOne;
    String precisionFormatTwo;
    String precisionFormatZero;
    String precisionFormatCoordinate;
    String precisionFormatGeneral;
    ArrayList<ProbeHistory> probeHistory;
    ArrayList<SoilType> soilTypes;
    ArrayList<SoilTypeGroup> soilTypeGroups;
    GrowthStage stageSelected;
    /**
     * The selected probe and the probe being edited (probeSelectedEdit) are separate references.
     * The constructor sets neither, and writing one leaves the other untouched.
     */
    Probe probeSelected;
    Probe probeSelectedEdit;
    ArrayList<Probe> probes;
    /**
     * Daily outputs are kept in two lists, modelOutputs and modelOutputsToInsert. Both start empty
     * and are replaced only through their own setters.
     */
    ArrayList<DailyOutput> modelOutputs;
    ArrayList<Commodity> commodities;
    GrowthStage newCurrentGrowthStage;
    FarmUser farmUserSelected;
    ArrayList<GrowthStage> growthStages;
    HourlyOutput hourlyOutputSelected;
    FieldSeason fieldSeasonSelected;
    FieldSeason newFieldSeason;
    Season seasonSelected;
    Date dataEntryTimeSelected;
    ArrayList<ProbeData> probeData;
    /**
     * A single ProbeStatus with no selection semantics, held apart from probeStatusSelected. Both
     * start null.
     */
    ProbeStatus probeStatus;
    ProbeStatus probeStatusSelected;
    /**
     * ProbeData is split across probeData, probeDataInFarm, probeDataNotInFarm and
     * fieldsWithoutResponse. Nothing in this class moves items between these lists, so the four
     * stay consistent only if callers keep them so.
     */
    ArrayList<ProbeData> probeDataInFarm;
    ArrayList<ProbeData> probeDataNotInFarm;
    DailyOutput dailyOutputSelected;
    ArrayList<ProbeData> fieldsWithoutResponse;
    ArrayList<DailyOutput> modelOutputsToInsert;
    DailyOutput dailyOutputSet;
    HourlyOutput hourlyOutputSet;
    ArrayList<ActionGroup> actionNotifications;
    Field tempField;
    Farm tempFarm;
    Farm farmSelectedSaved;
    Field fieldSet;
    State stateSelected;
    Season availableSeasonSelected;
    /**
     * HTTP method names kept in static, non-final fields. The static setters change them for every
     * reader no matter which object getInstance returns.
     */
    private static String deleteMethod = "DELETE";
    private static String putMethod = "PUT";
    private static String postMethod = "POST";
    String defaultUrl; //Host url to consume web services
    String defaultTrellisUrl; //Host url to consume trellis api
    /**
     * Starts as the constructor's literal and changes only through setApiKey.
     */
    String apiKey;
    String defaultUrlBridge; //Host url to consume web services
    String sourceBridgeAbrev;
    /**
     * Language, device and OS version are read once in the constructor. A later change of the
     * system locale is not reflected here unless setLanguageUser is called.
     */
    String languageUser;
    String device;
    String dateFormatWritten;
    Integer osVersion;
    /**
     * Colors are packed ARGB ints produced by Color.rgb and stored boxed as Integer, so a setter
     * can also store null.
     */
    Integer defaultRedColor;
    Integer defaultOrangeColor; //Default orange color to use throughout the app
    Integer defaultYellowColor; //Default yellow color to use throughout the app
    Integer defaultBlueColor; //Default blue color to use throughout the app
    Integer defaultIrrigationBlueColor; //Default irrigation blue color to use throughout the app
    Integer defaultRainBlueColor; //Default rain blue color to use throughout the app
    Integer defaultGreenColor; //Default green color to use throughout the app
    Integer defaultLightGrayColor; //Default light gray color to use throughout the app
    Integer defaultWhiteColor;
    Integer defaultDarkGrayColor;
    Integer defaultExtraLightGrayColor;
    Integer defaultBlueButtonColor;
    /**
     * Null until a caller records a time through setLatestUpdateTry.
     */
    Date latestUpdateTry;
    /**
     * Each numeric input has four values: minimum, default, maximum and step. The constructor sets
     * every default between its minimum and maximum.
     */
    Double fieldAreaMinimumValue; //Field area minimum value
    Double fieldAreaDefaultValue; //Field area default value
    Double fieldAreaMaximumValue; //Field area maximum value
    Double fieldAreaStepValue; //Field area step value
    /**
     * The starting latitude and longitude, held as boxed Doubles and changeable through their
     * setters.
     */
    Double defaultInitialLatitude;
    Double defaultInitialLongitude;
    Double irrigationCapacityMinimumValue; //Field irrigation capacity minimum value
    Double irrigationCapacityDefaultValue; //Field irrigation capacity default value
    Double irrigationCapacityMaximumValue; //Field irrigation capacity maximum value
    Double irrigationCapacityStepValue; //Field irrigation capacity step value
    Double maxTemperatureMinimumValue;
    Double maxTemperatureDefaultValue;
    Double maxTemperatureMaximumValue;
    Double maxTemperatureStepValue;
    Double minTemperatureMinimumValue;
    Double minTemperatureDefaultValue;
    Double minTemperatureMaximumValue;
    Double minTemperatureStepValue;
    Double rainMinimumValue;
    Double rainDefaultValue;
    Double rainMaximumValue;
    Double rainStepValue;
    Double sp8MinimumValue;
    Double sp8DefaultValue;
    Double sp8MaximumValue;
    Double sp8StepValue;
    Double sp16MinimumValue;
    Double sp16DefaultValue;
    Double sp16MaximumValue;
    Double sp16StepValue;
    Double sp24MinimumValue;
    Double sp24DefaultValue;
    Double sp24MaximumValue;
    Double sp24StepValue;
    Double irrigationMinimumValue;
    Double irrigationDefaultValue;
    Double irrigationMaximumValue;
    Double irrigationStepValue;
    /**
     * The constructor sets this to true, and nothing in this class converts units when it changes.
     */
    Boolean usesMetricSystem;
    /**
     * The constructor sets every flag from addingNewField to selectSeasonFromDetail to false,
     * except fromNotification, which stays null, and fieldSetAlreadyScrolled, which is set to
     * true. Unboxing a null Boolean in a condition throws NullPointerException.
     */
    Boolean addingNewField;
    Boolean fromMenu;
    Boolean addingFieldFromExistent;
    Boolean dataSent;
    Boolean appIsOnMainScreen;
    Boolean logout;
    Boolean isRelogging;
    Boolean harvested;
    Boolean addingFirstFarm;
    /**
     * The constructor never assigns this field, so getFromNotification returns null until
     * setFromNotification is called.
     */
    Boolean fromNotification;
    Boolean fieldDeleted;
    Boolean editingProbe;
    Boolean entryBeforeFieldCreation;
    Boolean addingObservationInHourlyActionSheet;
    Boolean dataEntryFromHourlyOutputView;
    Boolean dailyOutputAlreadyScrolled;
    Boolean hourlyOutputSetAlreadyScrolled;
    Boolean entryBeforeFieldCreationSelectedDate;
    Boolean fromProbeConnection;
    Boolean hourlyPopViewController;
    Boolean probeFromUGA;
    Boolean selectSeasonFromDetail;

    /**
     * A date pattern with a literal T between date and time, followed by seconds and a zone
     * offset.
     */
    String dateLogFormat;

    /**
     * Two Field lists that both start empty and are replaced only through their setters.
     */
    ArrayList<Field> existingFields;
    ArrayList<Field> onGoingFields;

    /**
     * The constructor creates a fresh User, so the getter returns a non-null object until setUser
     * stores null.
     */
    User user;
    /**
     * menuIndex, modelOutputPage, deviceToken and pagesCount are never assigned in the
     * constructor. The Integer fields unboxed to int throw NullPointerException while still null.
     */
    Integer menuIndex;
    Integer modelOutputPage;
    String deviceToken;
    Integer pagesCount;

    /**
     * Lazily creates the shared object with the public constructor the first time it finds the
     * field null, then returns that same object on every later call. After setInstance(null), the
     * next call builds a fresh object with all defaults restored and every list empty again.
     */
    public static AppDelegate getInstance(){
        if(instance == null){
            instance = new AppDelegate();
        }
        return instance;
    }

    /**
     * Returns the zone-aware minute pattern, which the constructor sets to the minute persist
     * pattern plus a trailing Z.
     */
    public String getDatePersistFormatHourWithTimezone() {
        return datePersistFormatHourWithTimezone;
    }

    public void setDatePersistFormatHourWithTimezone(String datePersistFormatHourWithTimezone) {
        this.datePersistFormatHourWithTimezone = datePersistFormatHourWithTimezone;
    }

    public String getDatePersistFormatHourSecondWithTimezone() {
        return datePersistFormatHourSecondWithTimezone;
    }

    public void setDatePersistFormatHourSecondWithTimezone(String datePersistFormatHourSecondWithTimezone) {
        this.datePersistFormatHourSecondWithTimezone = datePersistFormatHourSecondWithTimezone;
    }

    /**
     * The log pattern is the only one here with seconds, a quoted T separator and an offset
     * together.
     */
    public String getDateLogFormat() {
        return dateLogFormat;
    }

    public void setDateLogFormat(String dateLogFormat) {
        this.dateLogFormat = dateLogFormat;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * Returns true on a fresh object, because the constructor presets this flag unlike its sibling
     * scroll flags.
     */
    public Boolean getFieldSetAlreadyScrolled() {
        return fieldSetAlreadyScrolled;
    }

    public void setFieldSetAlreadyScrolled(Boolean fieldSetAlreadyScrolled) {
        this.fieldSetAlreadyScrolled = fieldSetAlreadyScrolled;
    }

    /**
     * The extended month patterns use MMM, which prints an abbreviated month name in the
     * formatter's locale rather than a month number.
     */
    public String getDateFormatMonthDayYearExtended() {
        return dateFormatMonthDayYearExtended;
    }

    public void setDateFormatMonthDayYearExtended(String dateFormatMonthDayYearExtended) {
        this.dateFormatMonthDayYearExtended = dateFormatMonthDayYearExtended;
    }

    public String getDateFormatMonthDayExtended() {
        return dateFormatMonthDayExtended;
    }

    public void setDateFormatMonthDayExtended(String dateFormatMonthDayExtended) {
        this.dateFormatMonthDayExtended = dateFormatMonthDayExtended;
    }

    /**
     * Holds the same pattern as dateFormatHour on a fresh object. The two are separate fields, so
     * changing one does not change the other.
     */
    public String getDateFormatHourMinuteShort() {
        return dateFormatHourMinuteShort;
    }

    public void setDateFormatHourMinuteShort(String dateFormatHourMinuteShort) {
        this.dateFormatHourMinuteShort = dateFormatHourMinuteShort;
    }

    public String getDateFormatMonthDay() {
        return dateFormatMonthDay;
    }

    public void setDateFormatMonthDay(String dateFormatMonthDay) {
        this.dateFormatMonthDay = dateFormatMonthDay;
    }

    /**
     * Sets every configuration value, creates the user, the temporary farm and field, and all 22
     * list fields, and leaves selections, counters, the device token, the last update time and
     * fromNotification null.
     */
    public AppDelegate(){
        // Both service base addresses end without a trailing slash, so any path appended to them
        // must supply its own separator.
        this.defaultUrl = "https://dev.farm-api.example/api/v1";
        this.defaultTrellisUrl = "https://aquila.mytrellis.com/rest/v1";
        this.apiKey = "YOUR_API_KEY";
        // The bridge base address is a separate field, so setDefaultUrlBridge can redirect bridge
        // calls without touching defaultUrl.
        this.defaultUrlBridge = "http://192.168.4.1:10000/ver1/api";
        // The API date pattern orders four-digit year, two-digit month and two-digit day with
        // hyphens, while dateFormat on the next line uses month/day/year with slashes for display.
        this.dateFormatApi = "yyyy-MM-dd";
        this.dateFormat = "MM/dd/yyyy";
        // h is the unpadded 12-hour field and a is the AM/PM marker, so 15:05 renders as 3:05 PM,
        // with the marker text depending on the formatter's locale.
        this.dateFormatHour = "h:mm a";
        // With the same clock, 15:00 renders as 3 PM here and just 3 with the very short pattern.
        this.dateFormatHourShort = "h a";
        this.dateFormatHourMinuteShort = "h:mm a";
        this.dateFormatHourVeryShort = "h";
        // HH is the 24-hour field, so persist patterns store 15:05 as 15:05 with no AM/PM text and
        // no dependence on locale.
        this.datePersistFormatHour = "yyyy-MM-dd HH:mm";
        // Z appends a numeric offset such as -0500 directly after the minutes, with no space.
        this.datePersistFormatHourWithTimezone = "yyyy-MM-dd HH:mmZ";
        // The quotes make T a literal character rather than a pattern letter.
        this.dateLogFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
        this.datePersistFormatHourSecond = "yyyy-MM-dd HH:mm:ss";
        this.datePersistFormatHourSecondWithTimezone = "yyyy-MM-dd HH:mm:ssZ";
        // Combines the display date pattern and the 12-hour time pattern, giving month/day/year
        // followed by a time such as 3:05 PM.
        this.dateFormatHourUS = "MM/dd/yyyy h:mm a";
        this.dateFormatYear = "yyyy";
        this.dateFormatMonthDay = "MM/dd";
        this.dateFormatMonthDayExtended = "MMM dd";
        this.dateFormatMonthDayYearExtended = "MMM dd yyyy";
        // Single d prints the day unpadded, unlike the dd in the other patterns.
        this.dateFormatWritten = "MMM d, yyyy";
        this.user = new User();
        // Build.DEVICE is the device's build name and Build.VERSION.SDK_INT is the API level as an
        // int, both read once here.
        this.device = android.os.Build.DEVICE;
        this.osVersion = android.os.Build.VERSION.SDK_INT;
        // getLanguage returns a lowercase language code such as en, read from the default locale
        // at construction time.
        this.languageUser = Locale.getDefault().getLanguage();
        // The temporary farm and field are created non-null so callers can fill them in place.
        // setTempFarm or setTempField can still replace them with null.
        this.tempFarm = new Farm();
        this.tempField = new Field();
        // Every list field starts empty rather than null, so a fresh object can be iterated safely
        // before any data is loaded.
        this.farms = new ArrayList<>();
        this.seasons = new ArrayList<>();
        this.soilTypes = new ArrayList<>();
        this.states = new ArrayList<>();
        this.probes = new ArrayList<>();
        this.modelOutputs = new ArrayList<>();
        this.commodities = new ArrayList<>();
        this.growthStages = new ArrayList<>();
        this.probeData = new ArrayList<>();
        this.probeHistory = new ArrayList<>();
        this.farmUsers = new ArrayList<>();
        this.probeDataInFarm = new ArrayList<>();
        this.probeDataNotInFarm = new ArrayList<>();
        this.fieldsWithoutResponse = new ArrayList<>();
        this.modelOutputsToInsert = new ArrayList<>();
        this.actionNotifications = new ArrayList<>();
        this.trellisSensors = new ArrayList<>();
        this.availableSeasons = new ArrayList<>();
        this.currentSeasonFarms = new ArrayList<>();
        this.soilTypeGroups = new ArrayList<>();
        this.existingFields = new ArrayList<>();
        this.onGoingFields = new ArrayList<>();
        // The constructor's starting coordinates, stored as boxed Doubles with five decimal
        // places.
        this.defaultInitialLatitude = 31.29644;
        this.defaultInitialLongitude = -83.34541;
        // Read as DecimalFormat, ## has no forced digit and no fraction, so 3.6 becomes 4 under
        // its default half-even rounding.
        this.precisionFormatZero = "##";
        // One and two fixed decimals, so 3.14159 becomes 3.1 and 3.14.
        this.precisionFormatOne = "0.0";
        this.precisionFormatTwo = "0.00";
        // Up to five optional decimals with trailing zeros dropped, so 12.50 prints as 12.5.
        this.precisionFormatCoordinate = "0.#####";
        // No forced integer digit, so 0.5 prints as .5 with no leading zero, and at most three
        // decimals are kept.
        this.precisionFormatGeneral = "##.###";
        this.nullValueDescription = "_";
        this.sourceBridgeAbrev = "U_b";
        // Color.rgb sets alpha to 255. White, for example, packs to 0xFFFFFFFF, which is -1 as a
        // signed int.
        this.defaultRedColor = Color.rgb(255, 52, 0);
        this.defaultOrangeColor = Color.rgb(255, 124, 0);
        this.defaultYellowColor = Color.rgb(255, 204, 52);
        this.defaultBlueColor = Color.rgb(65, 214, 234);
        this.defaultIrrigationBlueColor = Color.rgb(52, 170, 220);
        this.defaultRainBlueColor = Color.rgb(154, 223, 217);
        this.defaultGreenColor = Color.rgb(76, 217, 100);
        this.defaultWhiteColor = Color.rgb(255, 255, 255);
        this.defaultDarkGrayColor = Color.rgb(74, 74, 74);
        this.defaultLightGrayColor = Color.rgb(200, 200, 200);
        this.defaultExtraLightGrayColor = Color.rgb(240, 240, 240);
        // This packs to 0xFF007AFF.
        this.defaultBlueButtonColor = Color.rgb(0, 122, 255);
        // Stepping from 0.0 to 2000.0 by 0.5 gives 4001 values. The default of 25.0 is 50 steps
        // above the minimum.
        this.fieldAreaMinimumValue = 0.0;
        this.fieldAreaDefaultValue = 25.0;
        this.fieldAreaMaximumValue = 2000.0;
        this.fieldAreaStepValue = 0.5;
        // This minimum is 0.1, not zero. From 0.1 to 2.0 by 0.05 gives 38 steps, or 39 values, and
        // the default 0.5 is 8 steps up.
        this.irrigationCapacityMinimumValue = 0.1;
        this.irrigationCapacityDefaultValue = 0.5;
        this.irrigationCapacityMaximumValue = 2.0;
        this.irrigationCapacityStepValue = 0.05;
        // From 0.0 to 5.0 by 0.01 gives 501 values. Neither 0.01 nor 0.05 has an exact binary
        // double form, so a value reached by adding the step repeatedly can differ slightly from
        // the literal.
        this.rainMinimumValue = 0.0;
        this.rainDefaultValue = 0.0;
        this.rainMaximumValue = 5.0;
        this.rainStepValue = 0.01;
        // From 0.0 to 2.0 by 0.05 gives 41 values, and the default sits at the minimum.
        this.irrigationMinimumValue = 0.0;
        this.irrigationDefaultValue = 0.0;
        this.irrigationMaximumValue = 2.0;
        this.irrigationStepValue = 0.05;
        // The two temperature ranges overlap: maximum runs 70 to 120 with default 90, and minimum
        // runs 50 to 100 with default 75. Both step by 1, so each has 51 values.
        this.maxTemperatureMinimumValue = 70.0;
        this.maxTemperatureDefaultValue = 90.0;
        this.maxTemperatureMaximumValue = 120.0;
        this.maxTemperatureStepValue = 1.0;
        this.minTemperatureMinimumValue = 50.0;
        this.minTemperatureDefaultValue = 75.0;
        this.minTemperatureMaximumValue = 100.0;
        this.minTemperatureStepValue = 1.0;
        // The sp8, sp16 and sp24 bounds are identical: 0 to 200 in steps of 1, or 201 values each,
        // all defaulting to 0.
        this.sp8MinimumValue = 0.0;
        this.sp8DefaultValue = 0.0;
        this.sp8MaximumValue = 200.0;
        this.sp8StepValue = 1.0;
        this.sp16MinimumValue = 0.0;
        this.sp16DefaultValue = 0.0;
        this.sp16MaximumValue = 200.0;
        this.sp16StepValue = 1.0;
        this.sp24MinimumValue = 0.0;
        this.sp24DefaultValue = 0.0;
        this.sp24MaximumValue = 200.0;
        this.sp24StepValue = 1.0;
        // True on a fresh object, while the temperature bounds above keep the same numbers
        // whatever this flag holds.
        this.usesMetricSystem = true;
        this.addingNewField = false;
        this.addingFieldFromExistent = false;
        this.fromMenu = false;
        this.dataSent = false;
        this.logout = false;
        this.harvested = false;
        this.addingFirstFarm = false;
        this.fieldDeleted = false;
        this.editingProbe = false;
        this.entryBeforeFieldCreation = false;
        this.addingObservationInHourlyActionSheet = false;
        this.dataEntryFromHourlyOutputView = false;
        this.dailyOutputAlreadyScrolled = false;
        this.hourlyOutputSetAlreadyScrolled = false;
        this.entryBeforeFieldCreationSelectedDate = false;
        this.hourlyPopViewController = false;
        this.fromProbeConnection = false;
        this.probeFromUGA = false;
        this.selectSeasonFromDetail = false;
        this.appIsOnMainScreen = false;
        // The only scroll flag preset to true. The remaining flags are false, and fromNotification
        // is left out entirely.
        this.fieldSetAlreadyScrolled = true;
        this.isRelogging = false;
    }

    /**
     * Replaces the shared object for all later getInstance calls; objects already handed out are
     * not affected.
     */
    public static void setInstance(AppDelegate instance) {
        AppDelegate.instance = instance;
    }

    public String getDefaultUrl() {
        return defaultUrl;
    }

    public void setDefaultUrl(String defaultUrl) {
        this.defaultUrl = defaultUrl;
    }

    public String getDefaultTrellisUrl() {
        return defaultTrellisUrl;
    }

    public void setDefaultTrellisUrl(String defaultTrellisUrl) {
        this.defaultTrellisUrl = defaultTrellisUrl;
    }

    /**
     * Returns the live list itself, so a caller that adds or removes farms changes the shared
     * state directly.
     */
    public ArrayList<Farm> getFarms() {
        return farms;
    }

    public void setFarms(ArrayList<Farm> farms) {
        this.farms = farms;
    }

    /**
     * The only reader of the user field; setUser is its matching writer.
     */
    public User getUser_2() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * The setter for dateFormat appears before its getter; together they act on the
     * slash-separated display pattern.
     */
    public void setDateFormat(String dateFormat) { this.dateFormat = dateFormat; }

    public String getDateFormatApi() {
        return dateFormatApi;
    }

    public void setDateFormatApi(String dateFormatApi) {
        this.dateFormatApi = dateFormatApi;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    /**
     * Null on a fresh object until setFarmSelected stores a farm.
     */
    public Farm getFarmSelected() {
        return farmSelected;
    }

    public void setFarmSelected(Farm farmSelected) {
        this.farmSelected = farmSelected;
    }

    public Field getFieldSelected() { return fieldSelected; }

    public void setFieldSelected(Field fieldSelected) { this.fieldSelected = fieldSelected; }

    public String getNullValueDescription() {
        return nullValueDescription;
    }

    public void setNullValueDescription(String nullValueDescription) {
        this.nullValueDescription = nullValueDescription;
    }

    public String getPrecisionFormatCoordinate() {
        return precisionFormatCoordinate;
    }

    public void setPrecisionFormatCoordinate(String precisionFormatCoordinate) {
        this.precisionFormatCoordinate = precisionFormatCoordinate;
    }

    public String getPrecisionFormatOne() {
        return precisionFormatOne;
    }

    public void setPrecisionFormatOne(String precisionFormatOne) {
        this.precisionFormatOne = precisionFormatOne;
    }

    public String getPrecisionFormatTwo() {
        return precisionFormatTwo;
    }

    public void setPrecisionFormatTwo(String precisionFormatTwo) {
        this.precisionFormatTwo = precisionFormatTwo;
    }

    public String getPrecisionFormatZero() {
        return precisionFormatZero;
    }

    public void setPrecisionFormatZero(String precisionFormatZero) {
        this.precisionFormatZero = precisionFormatZero;
    }

    /**
     * Returns the stored boxed color, which is null only if a caller set it to null.
     */
    public Integer getDefaultBlueColor() {
        return defaultBlueColor;
    }

    public void setDefaultBlueColor(Integer defaultBlueColor) {
        this.defaultBlueColor = defaultBlueColor;
    }

    public Integer getDefaultGreenColor() {
        return defaultGreenColor;
    }

    public void setDefaultGreenColor(Integer defaultGreenColor) {
        this.defaultGreenColor = defaultGreenColor;
    }

    public Integer getDefaultOrangeColor() {
        return defaultOrangeColor;
    }

    public void setDefaultOrangeColor(Integer defaultOrangeColor) {
        this.defaultOrangeColor = defaultOrangeColor;
    }

    public Integer getDefaultRedColor() {
        return defaultRedColor;
    }

    public void setDefaultRedColor(Integer defaultRedColor) {
        this.defaultRedColor = defaultRedColor;
    }

    public Integer getDefaultYellowColor() {
        return defaultYellowColor;
    }

    public void setDefaultYellowColor(Integer defaultYellowColor) {
        this.defaultYellowColor = defaultYellowColor;
    }

    public Integer getDefaultLightGrayColor() {
        return defaultLightGrayColor;
    }

    public void setDefaultLightGrayColor(Integer defaultLightGrayColor) {
        this.defaultLightGrayColor = defaultLightGrayColor;
    }

    /**
     * Returns the boxed flag; it is true on a fresh object unless changed.
     */
    public Boolean getUsesMetricSystem() {
        return usesMetricSystem;
    }

    public void setUsesMetricSystem(Boolean usesMetricSystem) {
        this.usesMetricSystem = usesMetricSystem;
    }

    public ArrayList<SoilType> getSoilTypes() {
        return soilTypes;
    }

    public void setSoilTypes(ArrayList<SoilType> soilTypes) {
        this.soilTypes = soilTypes;
    }

    /**
     * A static accessor, so it can be called without getInstance and reads the value shared by all
     * objects.
     */
    public static String getDeleteMethod() {
        return deleteMethod;
    }

    public static void setDeleteMethod(String deleteMethod) {
        AppDelegate.deleteMethod = deleteMethod;
    }

    public static String getPostMethod() {
        return postMethod;
    }

    public static void setPostMethod(String postMethod) {
        AppDelegate.postMethod = postMethod;
    }

    public static String getPutMethod() {
        return putMethod;
    }

    public static void setPutMethod(String putMethod) {
        AppDelegate.putMethod = putMethod;
    }

    /**
     * The default area is 25.0 on a fresh object, within the 0.0 to 2000.0 bounds.
     */
    public Double getFieldAreaDefaultValue() {
        return fieldAreaDefaultValue;
    }

    public void setFieldAreaDefaultValue(Double fieldAreaDefaultValue) {
        this.fieldAreaDefaultValue = fieldAreaDefaultValue;
    }

    public Double getFieldAreaMaximumValue() {
        return fieldAreaMaximumValue;
    }

    public void setFieldAreaMaximumValue(Double fieldAreaMaximumValue) {
        this.fieldAreaMaximumValue = fieldAreaMaximumValue;
    }

    public Double getFieldAreaMinimumValue() {
        return fieldAreaMinimumValue;
    }

    public void setFieldAreaMinimumValue(Double fieldAreaMinimumValue) {
        this.fieldAreaMinimumValue = fieldAreaMinimumValue;
    }

    public Double getFieldAreaStepValue() {
        return fieldAreaStepValue;
    }

    public void setFieldAreaStepValue(Double fieldAreaStepValue) {
        this.fieldAreaStepValue = fieldAreaStepValue;
    }

    /**
     * The step 0.05 divides the capacity span from 0.1 to 2.0 into 38 steps.
     */
    public Double getIrrigationCapacityStepValue() {
        return irrigationCapacityStepValue;
    }

    public void setIrrigationCapacityStepValue(Double irrigationCapacityStepValue) {
        this.irrigationCapacityStepValue = irrigationCapacityStepValue;
    }

    public Double getIrrigationCapacityMinimumValue() {
        return irrigationCapacityMinimumValue;
    }

    public void setIrrigationCapacityMinimumValue(Double irrigationCapacityMinimumValue) {
        this.irrigationCapacityMinimumValue = irrigationCapacityMinimumValue;
    }

    public Double getIrrigationCapacityMaximumValue() {
        return irrigationCapacityMaximumValue;
    }

    public void setIrrigationCapacityMaximumValue(Double irrigationCapacityMaximumValue) {
        this.irrigationCapacityMaximumValue = irrigationCapacityMaximumValue;
    }

    public Double getIrrigationCapacityDefaultValue() {
        return irrigationCapacityDefaultValue;
    }

    public void setIrrigationCapacityDefaultValue(Double irrigationCapacityDefaultValue) {
        this.irrigationCapacityDefaultValue = irrigationCapacityDefaultValue;
    }

    public City getCitySelected() {
        return citySelected;
    }

    public void setCitySelected(City citySelected) {
        this.citySelected = citySelected;
    }

    public ArrayList<State> getStates() {
        return states;
    }

    public void setStates(ArrayList<State> states) {
        this.states = states;
    }

    public ArrayList<Season> getSeasons() {
        return seasons;
    }

    public void setSeasons(ArrayList<Season> seasons) {
        this.seasons = seasons;
    }

    /**
     * Returns the live probe list; setProbes swaps the reference rather than copying items in.
     */
    public ArrayList<Probe> getProbes() {
        return probes;
    }

    public void setProbes(ArrayList<Probe> probes) {
        this.probes = probes;
    }

    public GrowthStage getStageSelected() {
        return stageSelected;
    }

    public void setStageSelected(GrowthStage stageSelected) {
        this.stageSelected = stageSelected;
    }

    public Season getSeasonSelected() {
        return seasonSelected;
    }

    public void setSeasonSelected(Season seasonSelected) {
        this.seasonSelected = seasonSelected;
    }

    public FieldSeason getNewFieldSeason() {
        return newFieldSeason;
    }

    public void setNewFieldSeason(FieldSeason newFieldSeason) {
        this.newFieldSeason = newFieldSeason;
    }

    public ArrayList<DailyOutput> getModelOutputs() {
        return modelOutputs;
    }

    public void setModelOutputs(ArrayList<DailyOutput> modelOutputs) {
        this.modelOutputs = modelOutputs;
    }

    public ArrayList<Commodity> getCommodities() {
        return commodities;
    }

    public void setCommodities(ArrayList<Commodity> commodities) {
        this.commodities = commodities;
    }

    public String getDateFormatHour() {
        return dateFormatHour;
    }

    public void setDateFormatHour(String dateFormatHour) {
        this.dateFormatHour = dateFormatHour;
    }

    public String getDateFormatHourShort() {
        return dateFormatHourShort;
    }

    public void setDateFormatHourShort(String dateFormatHourShort) {
        this.dateFormatHourShort = dateFormatHourShort;
    }

    public String getDateFormatHourVeryShort() {
        return dateFormatHourVeryShort;
    }

    public void setDateFormatHourVeryShort(String dateFormatHourVeryShort) {
        this.dateFormatHourVeryShort = dateFormatHourVeryShort;
    }

    public DailyOutput getDailyOutputSelected() { return dailyOutputSelected;    }

    public void setDailyOutputSelected(DailyOutput dailyOutputSelected) {
        this.dailyOutputSelected = dailyOutputSelected;
    }

    public Integer getDefaultRainBlueColor() {
        return defaultRainBlueColor;
    }

    public void setDefaultRainBlueColor(Integer defaultRainBlueColor) {
        this.defaultRainBlueColor = defaultRainBlueColor;
    }

    public Integer getDefaultIrrigationBlueColor() {
        return defaultIrrigationBlueColor;
    }

    public void setDefaultIrrigationBlueColor(Integer defaultIrrigationBlueColor) {
        this.defaultIrrigationBlueColor = defaultIrrigationBlueColor;
    }

    public Double getRainDefaultValue() {
        return rainDefaultValue;
    }

    public void setRainDefaultValue(Double rainDefaultValue) {
        this.rainDefaultValue = rainDefaultValue;
    }

    public Double getRainMaximumValue() {
        return rainMaximumValue;
    }

    public void setRainMaximumValue(Double rainMaximumValue) {
        this.rainMaximumValue = rainMaximumValue;
    }

    public Double getRainMinimumValue() {
        return rainMinimumValue;
    }

    public void setRainMinimumValue(Double rainMinimumValue) {
        this.rainMinimumValue = rainMinimumValue;
    }

    public Double getRainStepValue() {
        return rainStepValue;
    }

    public void setRainStepValue(Double rainStepValue) {
        this.rainStepValue = rainStepValue;
    }

    public Double getIrrigationDefaultValue() {
        return irrigationDefaultValue;
    }

    public void setIrrigationDefaultValue(Double irrigationDefaultValue) {
        this.irrigationDefaultValue = irrigationDefaultValue;
    }

    public Double getIrrigationMaximumValue() {
        return irrigationMaximumValue;
    }

    public void setIrrigationMaximumValue(Double irrigationMaximumValue) {
        this.irrigationMaximumValue = irrigationMaximumValue;
    }

    public Double getIrrigationMinimumValue() {
        return irrigationMinimumValue;
    }

    public void setIrrigationMinimumValue(Double irrigationMinimumValue) {
        this.irrigationMinimumValue = irrigationMinimumValue;
    }

    public Double getIrrigationStepValue() {
        return irrigationStepValue;
    }

    public void setIrrigationStepValue(Double irrigationStepValue) {
        this.irrigationStepValue = irrigationStepValue;
    }

    public Double getSp16DefaultValue() {
        return sp16DefaultValue;
    }

    public void setSp16DefaultValue(Double sp16DefaultValue) {
        this.sp16DefaultValue = sp16DefaultValue;
    }

    public Double getSp16MaximumValue() {
        return sp16MaximumValue;
    }

    public void setSp16MaximumValue(Double sp16MaximumValue) {
        this.sp16MaximumValue = sp16MaximumValue;
    }

    public Double getSp16MinimumValue() {
        return sp16MinimumValue;
    }

    public void setSp16MinimumValue(Double sp16MinimumValue) {
        this.sp16MinimumValue = sp16MinimumValue;
    }

    public Double getSp16StepValue() {
        return sp16StepValue;
    }

    public void setSp16StepValue(Double sp16StepValue) {
        this.sp16StepValue = sp16StepValue;
    }

    public Double getSp24DefaultValue() {
        return sp24DefaultValue;
    }

    public void setSp24DefaultValue(Double sp24DefaultValue) {
        this.sp24DefaultValue = sp24DefaultValue;
    }

    public Double getSp24MaximumValue() {
        return sp24MaximumValue;
    }

    public void setSp24MaximumValue(Double sp24MaximumValue) {
        this.sp24MaximumValue = sp24MaximumValue;
    }

    public Double getSp24MinimumValue() {
        return sp24MinimumValue;
    }

    public void setSp24MinimumValue(Double sp24MinimumValue) {
        this.sp24MinimumValue = sp24MinimumValue;
    }

    public Double getSp24StepValue() {
        return sp24StepValue;
    }

    public void setSp24StepValue(Double sp24StepValue) {
        this.sp24StepValue = sp24StepValue;
    }

    public Double getSp8DefaultValue() {
        return sp8DefaultValue;
    }

    public void setSp8DefaultValue(Double sp8DefaultValue) {
        this.sp8DefaultValue = sp8DefaultValue;
    }

    public Double getSp8MaximumValue() {
        return sp8MaximumValue;
    }

    public void setSp8MaximumValue(Double sp8MaximumValue) {
        this.sp8MaximumValue = sp8MaximumValue;
    }

    public Double getSp8MinimumValue() {
        return sp8MinimumValue;
    }

    public void setSp8MinimumValue(Double sp8MinimumValue) {
        this.sp8MinimumValue = sp8MinimumValue;
    }

    public Double getSp8StepValue() {
        return sp8StepValue;
    }

    public void setSp8StepValue(Double sp8StepValue) {
        this.sp8StepValue = sp8StepValue;
    }

    public Double getMaxTemperatureDefaultValue() {
        return maxTemperatureDefaultValue;
    }

    public void setMaxTemperatureDefaultValue(Double maxTemperatureDefaultValue) {
        this.maxTemperatureDefaultValue = maxTemperatureDefaultValue;
    }

    public Double getMaxTemperatureMaximumValue() {
        return maxTemperatureMaximumValue;
    }

    public void setMaxTemperatureMaximumValue(Double maxTemperatureMaximumValue) {
        this.maxTemperatureMaximumValue = maxTemperatureMaximumValue;
    }

    public Double getMaxTemperatureMinimumValue() {
        return maxTemperatureMinimumValue;
    }

    public void setMaxTemperatureMinimumValue(Double maxTemperatureMinimumValue) {
        this.maxTemperatureMinimumValue = maxTemperatureMinimumValue;
    }

    public Double getMaxTemperatureStepValue() {
        return maxTemperatureStepValue;
    }

    public void setMaxTemperatureStepValue(Double maxTemperatureStepValue) {
        this.maxTemperatureStepValue = maxTemperatureStepValue;
    }

    public Double getMinTemperatureDefaultValue() {
        return minTemperatureDefaultValue;
    }

    public void setMinTemperatureDefaultValue(Double minTemperatureDefaultValue) {
        this.minTemperatureDefaultValue = minTemperatureDefaultValue;
    }

    public Double getMinTemperatureMaximumValue() {
        return minTemperatureMaximumValue;
    }

    public void setMinTemperatureMaximumValue(Double minTemperatureMaximumValue) {
        this.minTemperatureMaximumValue = minTemperatureMaximumValue;
    }

    public Double getMinTemperatureMinimumValue() {
        return minTemperatureMinimumValue;
    }

    public void setMinTemperatureMinimumValue(Double minTemperatureMinimumValue) {
        this.minTemperatureMinimumValue = minTemperatureMinimumValue;
    }

    public Double getMinTemperatureStepValue() {
        return minTemperatureStepValue;
    }

    public void setMinTemperatureStepValue(Double minTemperatureStepValue) {
        this.minTemperatureStepValue = minTemperatureStepValue;
    }

    /**
     * Returns the live ProbeData list, which is separate from the in-farm, not-in-farm and
     * without-response lists.
     */
    public ArrayList<ProbeData> getProbeData() {
        return probeData;
    }

    public void setProbeData(ArrayList<ProbeData> probeData) {
        this.probeData = probeData;
    }

    /**
     * Null until set, and independent of getProbeStatusSelected.
     */
    public ProbeStatus getProbeStatus() {
        return probeStatus;
    }

    public void setProbeStatus(ProbeStatus probeStatus) {
        this.probeStatus = probeStatus;
    }

    public Date getDataEntryTimeSelected() {
        return dataEntryTimeSelected;
    }

    public void setDataEntryTimeSelected(Date dataEntryTimeSelected) {
        this.dataEntryTimeSelected = dataEntryTimeSelected;
    }

    public Probe getProbeSelected() {
        return probeSelected;
    }

    public void setProbeSelected(Probe probeSelected) {
        this.probeSelected = probeSelected;
    }

    /**
     * False on a fresh object; set through setAddingNewField.
     */
    public Boolean getAddingNewField() {
        return addingNewField;
    }

    public void setAddingNewField(Boolean addingNewField) {
        this.addingNewField = addingNewField;
    }

    public Boolean getLogout() {
        return logout;
    }

    public void setLogout(Boolean logout) {
        this.logout = logout;
    }

    public String getDatePersistFormatHour() {
        return datePersistFormatHour;
    }

    public void setDatePersistFormatHour(String datePersistFormatHour) {
        this.datePersistFormatHour = datePersistFormatHour;
    }

    public String getDatePersistFormatHourSecond() {
        return datePersistFormatHourSecond;
    }

    public void setDatePersistFormatHourSecond(String datePersistFormatHourSecond) {
        this.datePersistFormatHourSecond = datePersistFormatHourSecond;
    }

    /**
     * Null on a fresh object, because the constructor does not create a FieldSeason.
     */
    public FieldSeason getTempFieldSeason() {
        return tempFieldSeason;
    }

    public void setTempFieldSeason(FieldSeason tempFieldSeason) {
        this.tempFieldSeason = tempFieldSeason;
    }

    public String getDateFormatHourUS() {
        return dateFormatHourUS;
    }

    public void setDateFormatHourUS(String dateFormatHourUS) {
        this.dateFormatHourUS = dateFormatHourUS;
    }

    public Boolean getDataSent() {
        return dataSent;
    }

    public void setDataSent(Boolean dataSent) {
        this.dataSent = dataSent;
    }

    public ArrayList<GrowthStage> getGrowthStages() {
        return growthStages;
    }

    public void setGrowthStages(ArrayList<GrowthStage> growthStages) {
        this.growthStages = growthStages;
    }

    /**
     * Null until set, and separate from stageSelected.
     */
    public GrowthStage getNewCurrentGrowthStage() {
        return newCurrentGrowthStage;
    }

    public void setNewCurrentGrowthStage(GrowthStage newCurrentGrowthStage) {
        this.newCurrentGrowthStage = newCurrentGrowthStage;
    }


    public Integer getDefaultDarkGrayColor() {
        return defaultDarkGrayColor;
    }

    public void setDefaultDarkGrayColor(Integer defaultDarkGrayColor) {
        this.defaultDarkGrayColor = defaultDarkGrayColor;
    }

    public Integer getDefaultWhiteColor() {
        return defaultWhiteColor;
    }

    public void setDefaultWhiteColor(Integer defaultWhiteColor) {
        this.defaultWhiteColor = defaultWhiteColor;
    }

    public Integer getDefaultExtraLightGrayColor() {
        return defaultExtraLightGrayColor;
    }

    public void setDefaultExtraLightGrayColor(Integer defaultExtraLightGrayColor) {
        this.defaultExtraLightGrayColor = defaultExtraLightGrayColor;
    }

    public Integer getDefaultBlueButtonColor() {
        return defaultBlueButtonColor;
    }

    public void setDefaultBlueButtonColor(Integer defaultBlueButtonColor) {
        this.defaultBlueButtonColor = defaultBlueButtonColor;
    }

    /**
     * Returns the bridge base address, which is independent of the main service address.
     */
    public String getDefaultUrlBridge() {
        return defaultUrlBridge;
    }

    public void setDefaultUrlBridge(String defaultUrlBridge) {
        this.defaultUrlBridge = defaultUrlBridge;
    }

    public FieldSeason getFieldSeasonSelected() {
        return fieldSeasonSelected;
    }

    public void setFieldSeasonSelected(FieldSeason fieldSeasonSelected) {
        this.fieldSeasonSelected = fieldSeasonSelected;
    }

    /**
     * The starting latitude, changeable through setDefaultInitialLatitude.
     */
    public Double getDefaultInitialLatitude() {
        return defaultInitialLatitude;
    }

    public void setDefaultInitialLatitude(Double defaultInitialLatitude) {
        this.defaultInitialLatitude = defaultInitialLatitude;
    }

    public Double getDefaultInitialLongitude() {
        return defaultInitialLongitude;
    }

    public void setDefaultInitialLongitude(Double defaultInitialLongitude) {
        this.defaultInitialLongitude = defaultInitialLongitude;
    }

    public Boolean getHarvested() {
        return harvested;
    }

    public void setHarvested(Boolean harvested) {
        this.harvested = harvested;
    }

    public HourlyOutput getHourlyOutputSelected() {
        return hourlyOutputSelected;
    }

    public void setHourlyOutputSelected(HourlyOutput hourlyOutputSelected) {
        this.hourlyOutputSelected = hourlyOutputSelected;
    }

    public Boolean getAddingFirstFarm() {
        return addingFirstFarm;
    }

    public void setAddingFirstFarm(Boolean addingFirstFarm) {
        this.addingFirstFarm = addingFirstFarm;
    }

    public Boolean getFieldDeleted() {
        return fieldDeleted;
    }

    public void setFieldDeleted(Boolean fieldDeleted) {
        this.fieldDeleted = fieldDeleted;
    }

    public Probe getProbeSelectedEdit() {
        return probeSelectedEdit;
    }

    public void setProbeSelectedEdit(Probe probeSelectedEdit) {
        this.probeSelectedEdit = probeSelectedEdit;
    }

    public Boolean getEditingProbe() {
        return editingProbe;
    }

    public void setEditingProbe(Boolean editingProbe) {
        this.editingProbe = editingProbe;
    }

    /**
     * Null on a fresh object, because the constructor does not set a menu index.
     */
    public Integer getMenuIndex() {
        return menuIndex;
    }

    public void setMenuIndex(Integer menuIndex) {
        this.menuIndex = menuIndex;
    }

    public String getSourceBridgeAbrev() {
        return sourceBridgeAbrev;
    }

    public void setSourceBridgeAbrev(String sourceBridgeAbrev) {
        this.sourceBridgeAbrev = sourceBridgeAbrev;
    }

    public ArrayList<ProbeHistory> getProbeHistory() {
        return probeHistory;
    }

    public void setProbeHistory(ArrayList<ProbeHistory> probeHistory) {
        this.probeHistory = probeHistory;
    }

    /**
     * The language code captured at construction, or whatever setLanguageUser stored later.
     */
    public String getLanguageUser() {
        return languageUser;
    }

    public void setLanguageUser(String languageUser) {
        this.languageUser = languageUser;
    }

    /**
     * The API level captured at construction as a boxed Integer.
     */
    public Integer getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(Integer osVersion) {
        this.osVersion = osVersion;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    /**
     * Null until a caller records an update attempt.
     */
    public Date getLatestUpdateTry() {
        return latestUpdateTry;
    }

    public void setLatestUpdateTry(Date latestUpdateTry) {
        this.latestUpdateTry = latestUpdateTry;
    }

    public ArrayList<FarmUser> getFarmUsers() {
        return farmUsers;
    }

    public void setFarmUsers(ArrayList<FarmUser> farmUsers) {
        this.farmUsers = farmUsers;
    }

    public FarmUser getFarmUserSelected() {
        return farmUserSelected;
    }

    public void setFarmUserSelected(FarmUser farmUserSelected) {
        this.farmUserSelected = farmUserSelected;
    }

    public ProbeStatus getProbeStatusSelected() {
        return probeStatusSelected;
    }

    public void setProbeStatusSelected(ProbeStatus probeStatusSelected) {
        this.probeStatusSelected = probeStatusSelected;
    }

    /**
     * Null on a fresh object, because no page number is set in the constructor.
     */
    public Integer getModelOutputPage() {
        return modelOutputPage;
    }

    public void setModelOutputPage(Integer modelOutputPage) {
        this.modelOutputPage = modelOutputPage;
    }

    public Boolean getEntryBeforeFieldCreation() {
        return entryBeforeFieldCreation;
    }

    public void setEntryBeforeFieldCreation(Boolean entryBeforeFieldCreation) {
        this.entryBeforeFieldCreation = entryBeforeFieldCreation;
    }

    public Boolean getAddingObservationInHourlyActionSheet() {
        return addingObservationInHourlyActionSheet;
    }

    public void setAddingObservationInHourlyActionSheet(Boolean addingObservationInHourlyActionSheet) {
        this.addingObservationInHourlyActionSheet = addingObservationInHourlyActionSheet;
    }

    public ArrayList<ProbeData> getProbeDataInFarm() {
        return probeDataInFarm;
    }

    public void setProbeDataInFarm(ArrayList<ProbeData> probeDataInFarm) {
        this.probeDataInFarm = probeDataInFarm;
    }

    public ArrayList<ProbeData> getProbeDataNotInFarm() {
        return probeDataNotInFarm;
    }

    public void setProbeDataNotInFarm(ArrayList<ProbeData> probeDataNotInFarm) {
        this.probeDataNotInFarm = probeDataNotInFarm;
    }

    public ArrayList<ProbeData> getFieldsWithoutResponse() {
        return fieldsWithoutResponse;
    }

    public void setFieldsWithoutResponse(ArrayList<ProbeData> fieldsWithoutResponse) {
        this.fieldsWithoutResponse = fieldsWithoutResponse;
    }

    /**
     * Null rather than false on a fresh object, because the constructor skips this flag.
     */
    public Boolean getFromNotification() {
        return fromNotification;
    }

    public void setFromNotification(Boolean fromNotification) {
        this.fromNotification = fromNotification;
    }

    /**
     * Null until setDeviceToken stores a token.
     */
    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public ArrayList<DailyOutput> getModelOutputsToInsert() {
        return modelOutputsToInsert;
    }

    public void setModelOutputsToInsert(ArrayList<DailyOutput> modelOutputsToInsert) {
        this.modelOutputsToInsert = modelOutputsToInsert;
    }

    public DailyOutput getDailyOutputSet() {
        return dailyOutputSet;
    }

    public void setDailyOutputSet(DailyOutput dailyOutputSet) {
        this.dailyOutputSet = dailyOutputSet;
    }

    public HourlyOutput getHourlyOutputSet() {
        return hourlyOutputSet;
    }

    public void setHourlyOutputSet(HourlyOutput hourlyOutputSet) {
        this.hourlyOutputSet = hourlyOutputSet;
    }

    public Boolean getDailyOutputAlreadyScrolled() {
        return dailyOutputAlreadyScrolled;
    }

    public void setDailyOutputAlreadyScrolled(Boolean dailyOutputAlreadyScrolled) {
        this.dailyOutputAlreadyScrolled = dailyOutputAlreadyScrolled;
    }

    public Boolean getHourlyOutputSetAlreadyScrolled() {
        return hourlyOutputSetAlreadyScrolled;
    }

    public void setHourlyOutputSetAlreadyScrolled(Boolean hourlyOutputSetAlreadyScrolled) {
        this.hourlyOutputSetAlreadyScrolled = hourlyOutputSetAlreadyScrolled;
    }

    public Boolean getDataEntryFromHourlyOutputView() {
        return dataEntryFromHourlyOutputView;
    }

    public void setDataEntryFromHourlyOutputView(Boolean dataEntryFromHourlyOutputView) {
        this.dataEntryFromHourlyOutputView = dataEntryFromHourlyOutputView;
    }

    public Boolean getEntryBeforeFieldCreationSelectedDate() {
        return entryBeforeFieldCreationSelectedDate;
    }

    public void setEntryBeforeFieldCreationSelectedDate(Boolean entryBeforeFieldCreationSelectedDate) {
        this.entryBeforeFieldCreationSelectedDate = entryBeforeFieldCreationSelectedDate;
    }

    public Boolean getHourlyPopViewController() {
        return hourlyPopViewController;
    }

    public void setHourlyPopViewController(Boolean hourlyPopViewController) {
        this.hourlyPopViewController = hourlyPopViewController;
    }

    /**
     * Null on a fresh object, because no page count is set in the constructor.
     */
    public Integer getPagesCount() {
        return pagesCount;
    }

    public void setPagesCount(Integer pagesCount) {
        this.pagesCount = pagesCount;
    }

    public Boolean getFromProbeConnection() {
        return fromProbeConnection;
    }

    public void setFromProbeConnection(Boolean fromProbeConnection) {
        this.fromProbeConnection = fromProbeConnection;
    }

    /**
     * Returns the live list; its setter comes after getTempField rather than next to it.
     */
    public ArrayList<ActionGroup> getActionNotifications() {
        return actionNotifications;
    }

    public Field getTempField() {
        return tempField;
    }

    public void setTempField(Field tempField) {
        this.tempField = tempField;
    }

    public void setActionNotifications(ArrayList<ActionGroup> actionNotifications) {
        this.actionNotifications = actionNotifications;
    }

    /**
     * A non-null Farm on a fresh object, because the constructor creates one.
     */
    public Farm getTempFarm() {
        return tempFarm;
    }

    public void setTempFarm(Farm tempFarm) {
        this.tempFarm = tempFarm;
    }

    /**
     * Separate from farmSelected and null until set.
     */
    public Farm getFarmSelectedSaved() {
        return farmSelectedSaved;
    }

    public void setFarmSelectedSaved(Farm farmSelectedSaved) {
        this.farmSelectedSaved = farmSelectedSaved;
    }

    public Field getFieldSet() {
        return fieldSet;
    }

    public void setFieldSet(Field fieldSet) {
        this.fieldSet = fieldSet;
    }

    public State getStateSelected() {
        return stateSelected;
    }

    public void setStateSelected(State stateSelected) {
        this.stateSelected = stateSelected;
    }

    public Boolean getProbeFromUGA() {
        return probeFromUGA;
    }

    public void setProbeFromUGA(Boolean probeFromUGA) {
        this.probeFromUGA = probeFromUGA;
    }

    /**
     * Returns the live sensor list, which starts empty and is separate from probes.
     */
    public ArrayList<Probe> getTrellisSensors() {
        return trellisSensors;
    }

    public void setTrellisSensors(ArrayList<Probe> trellisSensors) {
        this.trellisSensors = trellisSensors;
    }

    public Season getAvailableSeasonSelected() {
        return availableSeasonSelected;
    }

    public void setAvailableSeasonSelected(Season availableSeasonSelected) {
        this.availableSeasonSelected = availableSeasonSelected;
    }

    public ArrayList<Season> getAvailableSeasons() {
        return availableSeasons;
    }

    public void setAvailableSeasons(ArrayList<Season> availableSeasons) {
        this.availableSeasons = availableSeasons;
    }

    public ArrayList<Farm> getCurrentSeasonFarms() {
        return currentSeasonFarms;
    }

    public void setCurrentSeasonFarms(ArrayList<Farm> currentSeasonFarms) {
        this.currentSeasonFarms = currentSeasonFarms;
    }

    public Boolean getSelectSeasonFromDetail() {
        return selectSeasonFromDetail;
    }

    public void setSelectSeasonFromDetail(Boolean selectSeasonFromDetail) {
        this.selectSeasonFromDetail = selectSeasonFromDetail;
    }

    public String getDateFormatYear() {
        return dateFormatYear;
    }

    public void setDateFormatYear(String dateFormatYear) {
        this.dateFormatYear = dateFormatYear;
    }


    public String getPrecisionFormatGeneral() {
        return precisionFormatGeneral;
    }

    public void setPrecisionFormatGeneral(String precisionFormatGeneral) {
        this.precisionFormatGeneral = precisionFormatGeneral;
    }


    public Boolean getAppIsOnMainScreen() {
        return appIsOnMainScreen;
    }

    public void setAppIsOnMainScreen(Boolean appIsOnMainScreen) {
        this.appIsOnMainScreen = appIsOnMainScreen;
    }





    public SoilType getSoilTypeSelected() {
        return soilTypeSelected;
    }

    public void setSoilTypeSelected(SoilType soilTypeSelected) {
        this.soilTypeSelected = soilTypeSelected;
    }

    public ArrayList<SoilTypeGroup> getSoilTypeGroups() {
        return soilTypeGroups;
    }

    public void setSoilTypeGroups(ArrayList<SoilTypeGroup> soilTypeGroups) {
        this.soilTypeGroups = soilTypeGroups;
    }

    /**
     * The getter name drops the is prefix but reads the isRelogging field, which is false on a
     * fresh object.
     */
    public Boolean getRelogging() {
        return isRelogging;
    }

    /**
     * The parameter name differs from the field name, so the assignment needs no this qualifier.
     */
    public void setRelogging(Boolean reloging) {
        isRelogging = reloging;
    }

    /**
     * Returns the live list of existing fields, which starts empty and is separate from
     * onGoingFields.
     */
    public ArrayList<Field> getExistingFields() {
        return existingFields;
    }

    public void setExistingFields(ArrayList<Field> existingFields) {
        this.existingFields = existingFields;
    }

    public ArrayList<Field> getOnGoingFields() {
        return onGoingFields;
    }

    public void setOnGoingFields(ArrayList<Field> onGoingFields) {
        this.onGoingFields = onGoingFields;
    }

    /**
     * False on a fresh object; set through setAddingFieldFromExistent.
     */
    public Boolean getAddingFieldFromExistent() {
        return addingFieldFromExistent;
    }

    public void setAddingFieldFromExistent(Boolean addingFieldFromExistent) {
        this.addingFieldFromExistent = addingFieldFromExistent;
    }

    public Boolean getFromMenu() {
        return fromMenu;
    }

    public void setFromMenu(Boolean fromMenu) {
        this.fromMenu = fromMenu;
    }

    /**
     * The written pattern uses an unpadded day and an abbreviated month name, followed by a comma
     * and the four-digit year.
     */
    public String getDateFormatWritten() {
        return dateFormatWritten;
    }

    public void setDateFormatWritten(String dateFormatWritten) {
        this.dateFormatWritten = dateFormatWritten;
    }
}
