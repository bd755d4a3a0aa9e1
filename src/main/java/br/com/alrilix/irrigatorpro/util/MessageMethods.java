/*
 * Builds the app's alert dialogs and numeric entry prompts, and holds localized message strings
 * for callers. The static methods show the plain, info, access-denied, resend-invite,
 * thirty-day-entry and email-entry dialogs. Their titles, button labels and the context handed to
 * the Set* request classes come from the static mContext, which each constructor call, each email
 * dialog and each inputDataMessage case overwrites. The instance method inputDataMessage opens a
 * one-field number dialog chosen by a type code and reformats the digits as they are typed through
 * the three format*TextDynamically helpers. On confirmation it parses the text and passes it to
 * inputDataValueSet on whichever matching Add or Edit screen has a live instance. The String
 * fields are filled once from resources in the constructor and exposed through getters and
 * setters.
 */
package br.com.alrilix.irrigatorpro.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.list_setup.ListItemStepper;
import br.com.alrilix.irrigatorpro.model.FarmUser;
import br.com.alrilix.irrigatorpro.model.HourlyOutput;
import br.com.alrilix.irrigatorpro.set.SetFarmUser;
import br.com.alrilix.irrigatorpro.set.SetIrrigation;
import br.com.alrilix.irrigatorpro.set.SetObservation;
import br.com.alrilix.irrigatorpro.set.SetPasswordChangeRequest;
import br.com.alrilix.irrigatorpro.set.SetResendInvite;
import br.com.alrilix.irrigatorpro.set.SetSoilMoisture;
import br.com.alrilix.irrigatorpro.set.SetTemperature;
import br.com.alrilix.irrigatorpro.view.AddFieldViewController;
import br.com.alrilix.irrigatorpro.view.AddIrrigationViewController;
import br.com.alrilix.irrigatorpro.view.AddSoilMoistureViewController;
import br.com.alrilix.irrigatorpro.view.AddTemperatureViewController;
import br.com.alrilix.irrigatorpro.view.EditFieldViewController;
import br.com.alrilix.irrigatorpro.view.EditIrrigationViewController;
import br.com.alrilix.irrigatorpro.view.EditSoilMoistureViewController;
import br.com.alrilix.irrigatorpro.view.EditTemperatureViewController;
import br.com.alrilix.irrigatorpro.view.FarmUsersViewController;
import br.com.alrilix.irrigatorpro.view.LoginViewController;

/**
 * Instances carry their own copy of the message texts and the userChanged flag used by the input
 * dialogs. The static mContext and appDelegate are shared by all instances and all static methods,
 * so creating any instance changes the context that later static dialogs use.
 */
public class MessageMethods {

    /**
     * Re-entry guard shared by every TextWatcher this instance installs. True means the next text
     * change came from the user and should be reformatted; false means the change is the watcher's
     * own setText. Each inputDataMessage case sets it back to true before attaching its watcher.
     */
    Boolean userChanged = false;
    /**
     * Obtained once, when the class is loaded. It supplies the minimum and maximum bounds shown in
     * each input dialog and the DecimalFormat patterns used by formatWaterTextDynamically and in
     * the range text.
     */
    static AppDelegate appDelegate = AppDelegate.getInstance();
    /**
     * Renders the range bounds in the dialog messages. formatTextDynamically and
     * formatAreaTextDynamically also use it to turn parsed digits back into text with the "0"
     * pattern.
     */
    DescriptionMethods descriptionMethods = new DescriptionMethods(mContext);
    String areYouSureDeleteField;

    /**
     * Each message field from here down is localized text read from a string resource in the
     * constructor. Every instance holds its own copy, so a setter changes only that instance and a
     * newly built instance reads the resources again.
     */
    String connectionError;
    String userNotFound;
    String typeValidEmail;
    String typeValidPassword;
    String emailWilBeSent;
    String emailWasSent;
    String pleaseCheckYourInbox;
    String emailDoesntMatch;
    String passwordDoesntMatch;
    String typeEmail;
    String typeName;
    String typeLastname;
    String typePassword;

    String typeFieldName;
    String typeVarietyName;
    String selectVariety;
    String selectCommodity;

    String typeSeasonName;

    String typeFarmName;
    String typeFarmAddress;
    String typeFarmZipcode;
    String selectCityMessage;
    String typeProbeNameMessage;
    String connectToProbe;
    String selectProbeMessage;

    String addIrrigationMessage;
    String addSoilMoistureMessage;
    String maxTempGreaterThanMinTempMessage;
    String userAlreadyRegistered;
    String notesIsEmpty;
    String selectDate;
    String selectSoilMoistureDataSource;
    String typeEmailTrellis;
    String typePasswordTrellis;
    String selectSoilType;
    String selectSeasonMessage;

    /**
     * Shared by every instance and every static method. It holds the last context passed to the
     * constructor, to showMessageInput, to addFarmUserMessageInput or to an inputDataMessage case.
     * Static dialogs read their title and button text from it and hand it to the Set* request
     * classes, so it must be assigned before any of them runs.
     */
    static Context mContext;

    public MessageMethods(Context context) {

        // Stored first because every getString below reads through mContext, and every static
        // dialog opened later uses this same context until another call replaces it.
        mContext = context;

        // Each string is looked up once here, so the getters return cached text without touching
        // resources again.
        connectionError = mContext.getString(R.string.connection_error);
        userNotFound = mContext.getString(R.string.user_not_found);
        typeValidEmail = mContext.getString(R.string.type_valid_email);
        typeValidPassword = mContext.getString(R.string.type_valid_password);
        emailWilBeSent = mContext.getString(R.string.email_will_be_sent);
        emailWasSent = mContext.getString(R.string.email_was_sent);
        pleaseCheckYourInbox = mContext.getString(R.string.please_check_your_inbox);
        emailDoesntMatch = mContext.getString(R.string.email_doesnt_match);
        passwordDoesntMatch = mContext.getString(R.string.password_doesnt_match);
        typeEmail = mContext.getString(R.string.type_email);
        typeName = mContext.getString(R.string.type_name_message);
        typeLastname = mContext.getString(R.string.type_lastname);
        typePassword = mContext.getString(R.string.type_password);

        typeFieldName = mContext.getString(R.string.type_field_name);
        typeVarietyName = mContext.getString(R.string.type_variety_name);
        selectVariety = mContext.getString(R.string.select_variety_message);
        selectCommodity = mContext.getString(R.string.select_commodity_message);

        typeSeasonName = mContext.getString(R.string.type_season_name);

        typeFarmName = mContext.getString(R.string.type_farm_name);
        typeFarmAddress = mContext.getString(R.string.type_farm_address);
        typeFarmZipcode = mContext.getString(R.string.type_farm_zipcode);
        selectCityMessage = mContext.getString(R.string.select_city_message);
        typeProbeNameMessage = mContext.getString(R.string.type_probe_name_message);
        connectToProbe = mContext.getString(R.string.connect_to_probe);
        // Reads the same resource as selectSoilMoistureDataSource below, so both getters return
        // the same text unless one of the setters changes it.
        selectProbeMessage = mContext.getString(R.string.select_soil_moisture_data_source_message);

        addIrrigationMessage = mContext.getString(R.string.add_irrigation_message);
        addSoilMoistureMessage = mContext.getString(R.string.add_soil_moisture_message);
        maxTempGreaterThanMinTempMessage = mContext.getString(R.string.max_temp_greater_than_min_temp_message);
        userAlreadyRegistered = mContext.getString(R.string.user_already_registered);
        notesIsEmpty = mContext.getString(R.string.notes_is_empty);
        selectDate = mContext.getString(R.string.select_date);
        selectSoilMoistureDataSource = mContext.getString(R.string.select_soil_moisture_data_source_message);
        typeEmailTrellis = mContext.getString(R.string.type_email_trellis);
        typePasswordTrellis = mContext.getString(R.string.type_password_trellis);
        selectSoilType = mContext.getString(R.string.select_soil_type);
        selectSeasonMessage = mContext.getString(R.string.select_season_message);
    }

    //***** PUBLIC *****//

    public static void showMessage(Context c, String message) {

        // c only decides which window hosts the dialog. The warning title and the OK label are
        // read through the static mContext, so a MessageMethods must have been constructed, or an
        // email dialog opened, earlier in the process. A static field that was never assigned is
        // null, and calling getResources on it throws.
        AlertDialog.Builder alert = new AlertDialog.Builder(c);

        alert.setIcon(R.mipmap.ic_launcher);
        alert.setTitle(mContext.getResources().getString(R.string.warning));

        alert.setMessage(message);
        // Lets the back key close the dialog with no action, the same result as pressing OK.
        alert.setCancelable(true);

        alert.setPositiveButton(
                mContext.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The OK button only closes the dialog; nothing is reported back to the
                        // caller.
                        dialog.cancel();
                    }
                });

        alert.show();
    }

    /**
     * Same layout as showMessage, but the caller supplies the title, so only the OK label still
     * depends on the static mContext.
     */
    public static void showInfoMessage(Context c, String title, String message) {

        AlertDialog.Builder alert = new AlertDialog.Builder(c);

        alert.setIcon(R.mipmap.ic_launcher);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setCancelable(true);

        alert.setPositiveButton(
                mContext.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        alert.show();
    }

    public static void showAccessDeniedMessage(Context c, String message) {

        AlertDialog.Builder alert = new AlertDialog.Builder(c);

        alert.setIcon(R.mipmap.ic_launcher);
        // The access-denied title comes from resources; only the body text is supplied by the
        // caller.
        alert.setTitle(mContext.getResources().getString(R.string.access_denied));
        alert.setMessage(message);
        alert.setCancelable(true);

        alert.setPositiveButton(
                mContext.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        alert.show();
    }

    /**
     * Asks whether to resend an invitation. The confirm button starts SetResendInvite with the
     * captured farmUser, and cancel only closes the dialog. farmUser is final so the anonymous
     * listener can capture it.
     */
    public static void showMessageResend(Context c, String message, final FarmUser farmUser) {

        AlertDialog.Builder alert = new AlertDialog.Builder(c);

        alert.setIcon(R.mipmap.ic_launcher);
        alert.setTitle(mContext.getResources().getString(R.string.resend_invitation));
        alert.setMessage(message);
        alert.setCancelable(true);

        alert.setPositiveButton(
                mContext.getResources().getString(R.string.resend),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A new request object is built for each click, so pressing resend in
                        // separate dialogs starts separate requests.
                        SetResendInvite set = new SetResendInvite();
                        // The request receives the static mContext rather than c, so it runs with
                        // whatever context this class stored last.
                        set.set(mContext, farmUser);
                    }
                });

        alert.setNegativeButton(
                mContext.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    // The body is empty because AlertDialog closes itself after any button click,
                    // so cancel needs no code of its own.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        alert.show();
    }

    /**
     * Shows the thirty-day data-entry warning. If the user confirms with Save, hourlyOutput is
     * dispatched to the Set* request class chosen by its source code; cancel leaves it unsaved.
     */
    public static void showMessageDataEntryThirdyDays(Context c, final HourlyOutput hourlyOutput) {

        AlertDialog.Builder alert = new AlertDialog.Builder(c);

        alert.setIcon(R.mipmap.ic_launcher);
        // The title and body come from mContext resources; c only hosts the window.
        alert.setTitle(mContext.getString(R.string.warning));
        alert.setMessage(mContext.getString(R.string.data_entry_thirty_days_message));
        alert.setCancelable(true);

        alert.setPositiveButton(mContext.getResources().getString(R.string.action_save),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Routes by source code: U goes to SetIrrigation, U_s to SetSoilMoisture,
                        // U_t to SetTemperature and U_o to SetObservation. Any other value saves
                        // nothing, and a null source throws NullPointerException, because a switch
                        // on a String calls hashCode on it.
                        switch (hourlyOutput.getSource()) {
                            case "U":
                                SetIrrigation set = new SetIrrigation();
                                // Each branch passes the static mContext and the same HourlyOutput
                                // object to its request class.
                                set.set(mContext, hourlyOutput);
                                break;
                            case "U_s":
                                SetSoilMoisture setSoilMoisture = new SetSoilMoisture();
                                setSoilMoisture.set(mContext, hourlyOutput);
                                break;
                            case "U_t":
                                SetTemperature setTemperature = new SetTemperature();
                                setTemperature.set(mContext, hourlyOutput);
                                break;
                            case "U_o":
                                SetObservation setObservation = new SetObservation();
                                setObservation.set(mContext, hourlyOutput);
                                break;
                        }
                    }
                });

        alert.setNegativeButton(mContext.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        alert.show();
    }

    /**
     * Collects an email address for a password-change request. It rebinds the static mContext to c
     * before anything reads it, so the strings, the EditText and the later request all use the
     * caller's context.
     */
    public static void showMessageInput(Context c, String message) {

        AlertDialog.Builder alert = new AlertDialog.Builder(c);
        mContext = c;

        alert.setMessage(mContext.getResources().getString(R.string.email_will_be_sent));

        // The field is created with the context just stored, so it takes the caller's theme and
        // resources.
        final EditText input = new EditText(mContext);
        input.setHint(mContext.getResources().getString(R.string.type_email));
        input.setGravity(Gravity.CENTER);
        // Requests the email keyboard variant; the text is still checked on Send below.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setLines(1);
        // requestFocus together with the ALWAYS_VISIBLE soft input mode set further down opens the
        // keyboard as soon as the dialog appears.
        input.requestFocus();
        alert.setView(input);

        // Built here so the validation messages are localized for this context. It is final so the
        // click listener can capture it. Its constructor assigns mContext again, to the same c.
        final MessageMethods messageMethods = new MessageMethods(mContext);

        alert.setPositiveButton(mContext.getResources().getString(R.string.send),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String email = input.getText().toString();

                        if (email.length() > 0) {
                            if ((email.contains("@")) && (email.contains(".")) && (email.contains(" ") != true)) {

                                // Progress is shown only while the login screen has a live
                                // instance, so this dialog also works when opened from another
                                // screen.
                                if (LoginViewController.getActivityInstance() != null) {
                                    LoginViewController.getActivityInstance().showProgress();
                                }

                                SetPasswordChangeRequest set = new SetPasswordChangeRequest();
                                // SetPasswordChangeRequest receives the static mContext, which is
                                // c unless another call replaced it while the dialog was open.
                                set.set(mContext, email);

                            } else {
                                // Errors open a new alert. The input dialog has already closed
                                // after the button click, so the user must reopen it to try again.
                                showMessage(mContext, messageMethods.getTypeValidEmail());
                            }
                        } else {
                            showMessage(mContext, messageMethods.getTypeEmail());
                        }
                    }
                });

        alert.setNegativeButton(
                mContext.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        // create() is used instead of alert.show() so the window exists and its soft input mode
        // can be set before the dialog is shown.
        AlertDialog dialog = alert.create();

        // Keeps the keyboard up whenever the dialog window has focus, so the user can type at
        // once.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        dialog.show();
    }

    /**
     * Invites a farm user by email. It uses the same layout and validation as showMessageInput,
     * but with farm-user strings and a SetFarmUser request instead of a password change.
     */
    public static void addFarmUserMessageInput(Context c, String message) {

        AlertDialog.Builder alert = new AlertDialog.Builder(c);
        // Rebinding mContext first means the farm-user strings, the EditText, the validation
        // instance and SetFarmUser all use the caller's context.
        mContext = c;

        alert.setMessage(mContext.getResources().getString(R.string.email_will_be_sent_farm_user));

        final EditText input = new EditText(mContext);
        input.setHint(mContext.getResources().getString(R.string.type_email_farm_user));
        input.setGravity(Gravity.CENTER);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setLines(1);
        input.requestFocus();
        alert.setView(input);

        // Provides the localized validation messages shown when the entered address is empty or
        // malformed.
        final MessageMethods messageMethods = new MessageMethods(mContext);

        alert.setPositiveButton(mContext.getResources().getString(R.string.send),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String email = input.getText().toString();
                        // A new FarmUser is made on each Send click, and only its email and admin
                        // flag are set before it is sent. Every invite from this dialog therefore
                        // creates a non-admin user.
                        FarmUser farmUser = new FarmUser();

                        if (email.length() > 0) {
                            // Same rule as the password dialog: the address needs an @ and a dot
                            // and must contain no space.
                            if ((email.contains("@")) && (email.contains(".")) && (email.contains(" ") != true)) {

                                farmUser.setEmail(email);
                                farmUser.setAdmin(false);
                                // This call assumes FarmUsersViewController has a live instance,
                                // so the dialog must be opened while that screen exists. The
                                // loading alert appears before the request starts.
                                FarmUsersViewController.getActivityInstance().showLoadingAlert();

                                SetFarmUser set = new SetFarmUser();
                                // SetFarmUser receives the static mContext and the freshly filled
                                // FarmUser.
                                set.set(mContext, farmUser);

                            } else {
                                showMessage(mContext, messageMethods.getTypeValidEmail());
                            }
                        } else {
                            showMessage(mContext, messageMethods.getTypeEmail());
                        }
                    }
                });

        alert.setNegativeButton(
                mContext.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        // Created before showing so the soft input mode below can be applied to its window.
        AlertDialog dialog = alert.create();

        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        dialog.show();
    }

    public void inputDataMessage(final Context c, final String type, final ListItemStepper stepper) {

        AlertDialog.Builder alert = new AlertDialog.Builder(c);
        // One EditText serves whichever case runs. It is final so the watcher and the button
        // listeners can read it.
        final EditText input = new EditText(mContext);

        // Every case stores c into mContext before reading resources, so static dialogs opened
        // afterwards also use this caller's context.
        switch (type) {

            case "R":
                mContext = c;

                alert.setTitle(mContext.getResources().getString(R.string.type_rain_observed));
                // The range text uses appDelegate's rain bounds, formatted by descriptionMethods
                // with the general precision pattern. It is only displayed; the entered value is
                // not compared with it here.
                alert.setMessage("(" + descriptionMethods.setDescriptionDouble(appDelegate.getRainMinimumValue(), appDelegate.getPrecisionFormatGeneral()) + "-" + descriptionMethods.setDescriptionDouble(appDelegate.getRainMaximumValue(), appDelegate.getPrecisionFormatGeneral()) + " " + mContext.getString(R.string.in) + ")");
                input.setHint(mContext.getResources().getString(R.string.inches) + " (" + mContext.getString(R.string.in) + ")");
                input.setGravity(Gravity.CENTER);
                // Requests a number keyboard without the decimal flag. formatWaterTextDynamically
                // inserts the decimal point instead.
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setLines(1);
                // The four-character limit also applies to the reformatted text, so with one
                // separator at most three digits fit, as in 1.25.
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(4);
                input.setFilters(filterArray);
                input.requestFocus();
                alert.setView(input);

                // Armed before the watcher is attached, so the first keystroke is treated as user
                // input.
                userChanged = true;

                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // setText below fires this watcher again. Clearing the flag first makes
                        // that nested call skip reformatting, which prevents endless recursion.
                        if (userChanged) {
                            userChanged = false;
                            // Reformats all digits typed so far. Typing 1, 2, 5 shows 1, then 1.2,
                            // then 1.25 in appDelegate's precision patterns, so hundredths can be
                            // entered without a decimal key. Deleting every digit makes the
                            // formatter return null, which setText shows as an empty field.
                            input.setText(formatWaterTextDynamically(input.getText().toString()));
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable e) {
                        // Runs after the nested change and after the outer one, re-arming the
                        // guard for the next keystroke.
                        userChanged = true;
                        // setText moves the cursor, so it is put back at the end and the next
                        // digit is appended after the reformatted text.
                        input.setSelection(input.getText().length());
                    }
                });

                alert.setPositiveButton(
                        mContext.getResources().getString(R.string.set),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // An empty field is ignored, and the dialog simply closes.
                                if (input.getText().toString().length() > 0) {
                                    // Commas become dots because DecimalFormat may use a comma as
                                    // the decimal separator in some locales, while
                                    // Double.parseDouble accepts only a dot. For example, 1,25
                                    // becomes 1.25.
                                    String string = input.getText().toString().replaceAll(",", ".");

                                    // The Add screen wins when both the Add and Edit instances
                                    // exist. If neither exists, the value is dropped without
                                    // notice.
                                    if (AddIrrigationViewController.getActivityInstance() != null) {
                                        AddIrrigationViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(string), stepper);
                                    } else if (EditIrrigationViewController.getActivityInstance() != null) {
                                        EditIrrigationViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(string), stepper);
                                    }
                                }
                            }
                        });
                // Cancel keeps whatever value the receiving screen already had.
                alert.setNegativeButton(
                        mContext.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });

                // Built with create() so the soft input mode can be set on its window before
                // show().
                AlertDialog diag2 = alert.create();

                diag2.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                diag2.show();

                break;
            // Same flow as R, with the irrigation-applied title and bounds, and sent to the same
            // irrigation screens.
            case "I":
                mContext = c;

                alert.setTitle(mContext.getResources().getString(R.string.type_irrigation_applied));
                alert.setMessage("(" + descriptionMethods.setDescriptionDouble(appDelegate.getIrrigationMinimumValue(), appDelegate.getPrecisionFormatGeneral()) + "-" + descriptionMethods.setDescriptionDouble(appDelegate.getIrrigationMaximumValue(), appDelegate.getPrecisionFormatGeneral()) + " " + mContext.getString(R.string.in) + ")");
                input.setHint(mContext.getResources().getString(R.string.inches) + " (" + mContext.getString(R.string.in) + ")");
                input.setGravity(Gravity.CENTER);
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setLines(1);
                // Same four-character cap as R, which leaves room for three digits plus the
                // separator.
                InputFilter[] filterArray0 = new InputFilter[1];
                filterArray0[0] = new InputFilter.LengthFilter(4);
                input.setFilters(filterArray0);
                input.requestFocus();
                alert.setView(input);

                userChanged = true;

                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        if (userChanged) {
                            userChanged = false;
                            // Uses the same water formatter as R, so irrigation amounts are also
                            // entered in hundredths.
                            input.setText(formatWaterTextDynamically(input.getText().toString()));
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable e) {
                        userChanged = true;
                        input.setSelection(input.getText().length());
                    }
                });

                alert.setPositiveButton(
                        mContext.getResources().getString(R.string.set),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                if (input.getText().toString().length() > 0) {
                                    // The locale separator from the formatter is turned into a dot
                                    // before parsing, as in R.
                                    String string = input.getText().toString().replaceAll(",", ".");

                                    if (AddIrrigationViewController.getActivityInstance() != null) {
                                        AddIrrigationViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(string), stepper);
                                    } else if (EditIrrigationViewController.getActivityInstance() != null) {
                                        EditIrrigationViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(string), stepper);
                                    }
                                }
                            }
                        });
                alert.setNegativeButton(
                        mContext.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });

                AlertDialog diag2_0 = alert.create();

                diag2_0.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                diag2_0.show();

                break;
            // Maximum-temperature case. It allows three characters of whole numbers, reformats
            // them with formatTextDynamically, and sends the value to the temperature screens.
            case "MAT":
                mContext = c;

                alert.setTitle(mContext.getResources().getString(R.string.type_maximum_temperature_observed));
                input.setHint(mContext.getResources().getString(R.string.fahrenheit_written) + " (" + mContext.getString(R.string.fahrenheit) + ")");
                // The range text comes from the maximum-temperature bounds and uses the Fahrenheit
                // unit string.
                alert.setMessage("(" + descriptionMethods.setDescriptionDouble(appDelegate.getMaxTemperatureMinimumValue(), appDelegate.getPrecisionFormatGeneral()) + "-" + descriptionMethods.setDescriptionDouble(appDelegate.getMaxTemperatureMaximumValue(), appDelegate.getPrecisionFormatGeneral()) + " " + mContext.getString(R.string.fahrenheit) + ")");
                input.setGravity(Gravity.CENTER);
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setLines(1);
                InputFilter[] filterArray1 = new InputFilter[1];
                // Three characters hold at most a three-digit whole number such as 105.
                filterArray1[0] = new InputFilter.LengthFilter(3);
                input.setFilters(filterArray1);
                input.requestFocus();
                alert.setView(input);

                userChanged = true;

                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        if (userChanged) {
                            userChanged = false;
                            // The digits are parsed and written back, so leading zeros vanish:
                            // typing 0 then 9 leaves 9 rather than 09.
                            input.setText(formatTextDynamically(input.getText().toString()));
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable e) {
                        userChanged = true;
                        input.setSelection(input.getText().length());
                    }
                });

                alert.setPositiveButton(
                        mContext.getResources().getString(R.string.set),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // There is no comma replacement here, unlike the water cases;
                                // parseDouble reads the text as the formatter left it.
                                if (input.getText().toString().length() > 0) {
                                    // The Add temperature screen is tried before the Edit one,
                                    // with the same fall-through as the irrigation cases.
                                    if (AddTemperatureViewController.getActivityInstance() != null) {
                                        AddTemperatureViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(input.getText().toString()), stepper);
                                    } else if (EditTemperatureViewController.getActivityInstance() != null) {
                                        EditTemperatureViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(input.getText().toString()), stepper);
                                    }
                                }
                            }
                        });
                alert.setNegativeButton(
                        mContext.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });

                AlertDialog diag2_1 = alert.create();

                diag2_1.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                diag2_1.show();

                break;
            // Mirrors MAT, using the minimum-temperature title and bounds and the same routing to
            // the temperature screens.
            case "MIT":

                mContext = c;

                alert.setTitle(mContext.getResources().getString(R.string.type_minimum_temperature_observed));
                alert.setMessage("(" + descriptionMethods.setDescriptionDouble(appDelegate.getMinTemperatureMinimumValue(), appDelegate.getPrecisionFormatGeneral()) + "-" + descriptionMethods.setDescriptionDouble(appDelegate.getMinTemperatureMaximumValue(), appDelegate.getPrecisionFormatGeneral()) + " " + mContext.getString(R.string.fahrenheit) + ")");
                input.setHint(mContext.getResources().getString(R.string.fahrenheit_written) + " (" + mContext.getString(R.string.fahrenheit) + ")");
                input.setGravity(Gravity.CENTER);
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setLines(1);
                InputFilter[] filterArray1_1 = new InputFilter[1];
                // Same three-character limit as the maximum temperature.
                filterArray1_1[0] = new InputFilter.LengthFilter(3);
                input.setFilters(filterArray1_1);
                input.requestFocus();
                alert.setView(input);

                userChanged = true;

                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        if (userChanged) {
                            userChanged = false;
                            // Whole-number formatting, identical to MAT.
                            input.setText(formatTextDynamically(input.getText().toString()));
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable e) {
                        userChanged = true;
                        input.setSelection(input.getText().length());
                    }
                });

                alert.setPositiveButton(
                        mContext.getResources().getString(R.string.set),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                if (input.getText().toString().length() > 0) {
                                    if (AddTemperatureViewController.getActivityInstance() != null) {
                                        AddTemperatureViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(input.getText().toString()), stepper);
                                    } else if (EditTemperatureViewController.getActivityInstance() != null) {
                                        EditTemperatureViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(input.getText().toString()), stepper);
                                    }
                                }
                            }
                        });
                alert.setNegativeButton(
                        mContext.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });

                AlertDialog diag2_2 = alert.create();

                diag2_2.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                diag2_2.show();

                break;

            // Field-area case. It allows four characters, uses formatAreaTextDynamically, and
            // sends the value to the field screens.
            case "A":
                mContext = c;

                alert.setTitle(mContext.getResources().getString(R.string.type_field_area));
                // The bounds come from appDelegate's field-area values, with the acre unit string.
                alert.setMessage("(" + descriptionMethods.setDescriptionDouble(appDelegate.getFieldAreaMinimumValue(), appDelegate.getPrecisionFormatGeneral()) + "-" + descriptionMethods.setDescriptionDouble(appDelegate.getFieldAreaMaximumValue(), appDelegate.getPrecisionFormatGeneral()) + " " + mContext.getString(R.string.ac) + ")");
                input.setHint(mContext.getResources().getString(R.string.acres) + " (" + mContext.getString(R.string.ac) + ")");
                input.setGravity(Gravity.CENTER);
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setLines(1);
                InputFilter[] filterArray2 = new InputFilter[1];
                // A four-character limit lets whole areas up to 9999 be typed.
                filterArray2[0] = new InputFilter.LengthFilter(4);
                input.setFilters(filterArray2);
                input.requestFocus();
                alert.setView(input);

                userChanged = true;

                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        if (userChanged) {
                            userChanged = false;
                            // formatAreaTextDynamically keeps up to four digits, so 1200 fits
                            // within the limit unchanged.
                            input.setText(formatAreaTextDynamically(input.getText().toString()));
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable e) {
                        userChanged = true;
                        input.setSelection(input.getText().length());
                    }
                });

                alert.setPositiveButton(
                        mContext.getResources().getString(R.string.set),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                if (input.getText().toString().length() > 0) {
                                    // The Add field screen is preferred over the Edit one when
                                    // both are alive.
                                    if (AddFieldViewController.getActivityInstance() != null) {
                                        AddFieldViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(input.getText().toString()), stepper);
                                    } else if (EditFieldViewController.getActivityInstance() != null) {
                                        EditFieldViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(input.getText().toString()), stepper);
                                    }
                                }
                            }
                        });
                alert.setNegativeButton(
                        mContext.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });

                AlertDialog diag2_3 = alert.create();

                diag2_3.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                diag2_3.show();

                break;

            // The soil potential cases SP8, SP16 and SP24 differ only in title and bounds. All
            // three use three characters, whole-number formatting and the soil moisture screens.
            case "SP8":

                mContext = c;

                alert.setTitle(mContext.getResources().getString(R.string.type_soil_potential_8));
                // The range uses the SP8 bounds with the kPa unit string.
                alert.setMessage("(" + descriptionMethods.setDescriptionDouble(appDelegate.getSp8MinimumValue(), appDelegate.getPrecisionFormatGeneral()) + "-" + descriptionMethods.setDescriptionDouble(appDelegate.getSp8MaximumValue(), appDelegate.getPrecisionFormatGeneral()) + " " + mContext.getString(R.string.kPa) + ")");
                input.setHint(mContext.getResources().getString(R.string.kilopascals) + " (" + mContext.getString(R.string.kPa) + ")");
                input.setGravity(Gravity.CENTER);
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setLines(1);
                InputFilter[] filterArray3 = new InputFilter[1];
                filterArray3[0] = new InputFilter.LengthFilter(3);
                input.setFilters(filterArray3);
                input.requestFocus();
                alert.setView(input);

                userChanged = true;

                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        if (userChanged) {
                            userChanged = false;
                            // Whole-number formatting, as in the temperature cases.
                            input.setText(formatTextDynamically(input.getText().toString()));
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable e) {
                        userChanged = true;
                        input.setSelection(input.getText().length());
                    }
                });

                alert.setPositiveButton(
                        mContext.getResources().getString(R.string.set),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                if (input.getText().toString().length() > 0) {
                                    // The Add soil moisture screen is tried first, then the Edit
                                    // one; if neither is alive, nothing is stored.
                                    if (AddSoilMoistureViewController.getActivityInstance() != null) {
                                        AddSoilMoistureViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(input.getText().toString()), stepper);
                                    } else if (EditSoilMoistureViewController.getActivityInstance() != null) {
                                        EditSoilMoistureViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(input.getText().toString()), stepper);
                                    }
                                }
                            }
                        });
                alert.setNegativeButton(
                        mContext.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });

                AlertDialog diag2_4 = alert.create();

                diag2_4.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                diag2_4.show();

                break;
            // Same as SP8 but with the SP16 title and bounds.
            case "SP16":

                mContext = c;

                alert.setTitle(mContext.getResources().getString(R.string.type_soil_potential_16));
                alert.setMessage("(" + descriptionMethods.setDescriptionDouble(appDelegate.getSp16MinimumValue(), appDelegate.getPrecisionFormatGeneral()) + "-" + descriptionMethods.setDescriptionDouble(appDelegate.getSp16MaximumValue(), appDelegate.getPrecisionFormatGeneral()) + " " + mContext.getString(R.string.kPa) + ")");
                input.setHint(mContext.getResources().getString(R.string.kilopascals) + " (" + mContext.getString(R.string.kPa) + ")");
                input.setGravity(Gravity.CENTER);
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setLines(1);
                InputFilter[] filterArray4 = new InputFilter[1];
                filterArray4[0] = new InputFilter.LengthFilter(3);
                input.setFilters(filterArray4);
                input.requestFocus();
                alert.setView(input);

                userChanged = true;

                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        if (userChanged) {
                            userChanged = false;
                            input.setText(formatTextDynamically(input.getText().toString()));
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable e) {
                        userChanged = true;
                        input.setSelection(input.getText().length());
                    }
                });

                alert.setPositiveButton(
                        mContext.getResources().getString(R.string.set),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                if (input.getText().toString().length() > 0) {
                                    if (AddSoilMoistureViewController.getActivityInstance() != null) {
                                        AddSoilMoistureViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(input.getText().toString()), stepper);
                                    } else if (EditSoilMoistureViewController.getActivityInstance() != null) {
                                        EditSoilMoistureViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(input.getText().toString()), stepper);
                                    }
                                }
                            }
                        });
                alert.setNegativeButton(
                        mContext.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });

                AlertDialog diag2_5 = alert.create();

                diag2_5.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                diag2_5.show();

                break;
            // Same as SP8 but with the SP24 title and bounds.
            case "SP24":

                mContext = c;

                alert.setTitle(mContext.getResources().getString(R.string.type_soil_potential_24));
                alert.setMessage("(" + descriptionMethods.setDescriptionDouble(appDelegate.getSp24MinimumValue(), appDelegate.getPrecisionFormatGeneral()) + "-" + descriptionMethods.setDescriptionDouble(appDelegate.getSp24MaximumValue(), appDelegate.getPrecisionFormatGeneral()) + " " + mContext.getString(R.string.kPa) + ")");
                input.setHint(mContext.getResources().getString(R.string.kilopascals) + " (" + mContext.getString(R.string.kPa) + ")");
                input.setGravity(Gravity.CENTER);
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setLines(1);
                InputFilter[] filterArray5 = new InputFilter[1];
                filterArray5[0] = new InputFilter.LengthFilter(3);
                input.setFilters(filterArray5);
                input.requestFocus();
                alert.setView(input);

                userChanged = true;

                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        if (userChanged) {
                            userChanged = false;
                            input.setText(formatTextDynamically(input.getText().toString()));
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable e) {
                        userChanged = true;
                        input.setSelection(input.getText().length());
                    }
                });

                alert.setPositiveButton(
                        mContext.getResources().getString(R.string.set),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                if (input.getText().toString().length() > 0) {
                                    if (AddSoilMoistureViewController.getActivityInstance() != null) {
                                        AddSoilMoistureViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(input.getText().toString()), stepper);
                                    } else if (EditSoilMoistureViewController.getActivityInstance() != null) {
                                        EditSoilMoistureViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(input.getText().toString()), stepper);
                                    }
                                }
                            }
                        });
                alert.setNegativeButton(
                        mContext.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });

                AlertDialog diag2_6 = alert.create();

                diag2_6.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                diag2_6.show();

                break;
            // Any type not matched above lands here and is treated as irrigation capacity. It uses
            // water formatting like R and I, but routes to the field screens.
            default:

                mContext = c;

                alert.setTitle(mContext.getResources().getString(R.string.type_irrigation_capacity));
                // The range uses appDelegate's irrigation-capacity bounds, with the inch unit
                // string.
                alert.setMessage("(" + descriptionMethods.setDescriptionDouble(appDelegate.getIrrigationCapacityMinimumValue(), appDelegate.getPrecisionFormatGeneral()) + "-" + descriptionMethods.setDescriptionDouble(appDelegate.getIrrigationCapacityMaximumValue(), appDelegate.getPrecisionFormatGeneral()) + " " + mContext.getString(R.string.in) + ")");
                input.setHint(mContext.getResources().getString(R.string.inches) + " (" + mContext.getString(R.string.in) + ")");
                input.setGravity(Gravity.CENTER);
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setLines(1);
                InputFilter[] filterArray6 = new InputFilter[1];
                filterArray6[0] = new InputFilter.LengthFilter(4);
                input.setFilters(filterArray6);
                input.requestFocus();
                alert.setView(input);

                userChanged = true;

                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        if (userChanged) {
                            userChanged = false;
                            // Capacity is typed in hundredths through the water formatter, the
                            // same as rain and irrigation.
                            input.setText(formatWaterTextDynamically(input.getText().toString()));
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable e) {
                        userChanged = true;
                        input.setSelection(input.getText().length());
                    }
                });

                alert.setPositiveButton(
                        mContext.getResources().getString(R.string.set),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                if (input.getText().toString().length() > 0) {
                                    // The comma replacement is needed because
                                    // formatWaterTextDynamically can emit the locale's decimal
                                    // separator.
                                    String string = input.getText().toString().replaceAll(",", ".");

                                    // Sent to the field screens rather than the irrigation ones,
                                    // with the Add screen checked first.
                                    if (AddFieldViewController.getActivityInstance() != null) {
                                        AddFieldViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(string), stepper);
                                    } else if (EditFieldViewController.getActivityInstance() != null) {
                                        EditFieldViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(string), stepper);
                                    }
                                }
                            }
                        });
                alert.setNegativeButton(
                        mContext.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });

                AlertDialog diag2_7 = alert.create();

                diag2_7.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                diag2_7.show();

                break;
        }
    }

    /**
     * Turns raw digits into a decimal whose places depend on how many digits were typed: one digit
     * stays whole, three give two decimals, and any other non-zero count gives one decimal. It
     * returns null when no digits remain.
     */
    public String formatWaterTextDynamically(String string) {
        // Strips everything except digits, so the separator inserted by an earlier pass is removed
        // before reformatting. For example, 1.2 plus a typed 5 becomes 125.
        string = string.replaceAll("\\D+", "");

        String string2 = null;

        if (string.length() > 0) {

            // Three digits are read as hundredths: 125 / 100 = 1.25, rounded to two places and
            // formatted with getPrecisionFormatTwo.
            if (string.length() == 3) {
                Double double1 = Double.parseDouble(string);
                // Passing through Float and back before Math.round scales by 100 rounds the value
                // to cents; 1.25f times 100 is 125, and dividing by 100 gives 1.25 again.
                Float floatValue = Float.parseFloat(Double.valueOf(double1 / 100).toString());
                Double double_aux = Math.round(100 * floatValue) / (double) 100;
                java.text.DecimalFormat df = new java.text.DecimalFormat(appDelegate.getPrecisionFormatTwo());
                string2 = df.format(double_aux);
            } else if (string.length() == 1) {
                // substring(0) is the whole string, so this checks for a lone 0, which is
                // formatted with getPrecisionFormatZero.
                if (string.substring(0).equals("0")) {
                    Double double_aux = Double.parseDouble(string);
                    java.text.DecimalFormat df = new java.text.DecimalFormat(appDelegate.getPrecisionFormatZero());
                    string2 = df.format(double_aux);
                } else {
                    // A single non-zero digit stays whole: 7 / 1 = 7, rounded and formatted with
                    // getPrecisionFormatZero.
                    Double double1 = Double.parseDouble(string);
                    Float floatValue = Float.parseFloat(Double.valueOf(double1 / 1).toString());
                    Double double_aux = Math.round(1 * floatValue) / (double) 1;
                    java.text.DecimalFormat df = new java.text.DecimalFormat(appDelegate.getPrecisionFormatZero());
                    string2 = df.format(double_aux);
                }
            } else {
                // Two digits, or four or more, are read as tenths: 12 / 10 = 1.2 and 1250 / 10 =
                // 125, formatted with getPrecisionFormatOne.
                Double double1 = Double.parseDouble(string);
                Float floatValue = Float.parseFloat(Double.valueOf(double1 / 10).toString());
                Double double_aux = Math.round(10 * floatValue) / (double) 10;
                java.text.DecimalFormat df = new java.text.DecimalFormat(appDelegate.getPrecisionFormatOne());
                string2 = df.format(double_aux);
            }
        }
        // Returns null for input with no digits; the watchers pass it to setText, which shows an
        // empty field.
        return string2;
    }

    /**
     * Normalizes a whole-number field. It keeps only the digits, parses them, and writes them back
     * through descriptionMethods with the "0" pattern, returning null when no digit remains.
     */
    public String formatTextDynamically(String string) {
        string = string.replaceAll("\\D+", "");

        String string2 = null;

        // After the digit strip no whitespace survives, so trim changes nothing here.
        if (string.trim().length() > 0) {

            if (string.trim().length() <= 3) {
                Double double1 = Double.parseDouble(string);
                // Parsing removes leading zeros, so 007 is passed on as 7.0 before formatting.
                string2 = descriptionMethods.setDescriptionDouble(double1, "0");

            } else {
                // More than three digits drop the first one, keeping the last three: 1234 becomes
                // 234.
                Double double1 = Double.parseDouble(string.substring(1));
                string2 = descriptionMethods.setDescriptionDouble(double1, "0");
            }
        }
        return string2;
    }

    /**
     * Same logic as formatTextDynamically, with a four-digit window for field area.
     */
    public String formatAreaTextDynamically(String string) {
        string = string.replaceAll("\\D+", "");

        String string2 = null;

        if (string.trim().length() > 0) {

            if (string.trim().length() <= 4) {
                Double double1 = Double.parseDouble(string);
                string2 = descriptionMethods.setDescriptionDouble(double1, "0");

            } else {
                // Five or more digits drop the leading one: 12345 becomes 2345.
                Double double1 = Double.parseDouble(string.substring(1));
                string2 = descriptionMethods.setDescriptionDouble(double1, "0");
            }
        }

        // Returns null when no digits remain, which leaves the area field empty.
        return string2;
    }

    //***** GETTERS AND SETTERS *****//
    public String getConnectionError() {
        // Each getter returns the text loaded in the constructor, unless the matching setter has
        // replaced it on this instance.
        return connectionError;
    }

    public void setConnectionError(String connectionError) {
        // Setters change only this instance; another instance reads the resources again when it is
        // constructed.
        this.connectionError = connectionError;
    }

    public String getTypeValidEmail() {
        // Shown by the email dialogs when the address fails the @, dot and no-space check.
        return typeValidEmail;
    }

    public void setTypeValidEmail(String typeValidEmail) {
        this.typeValidEmail = typeValidEmail;
    }

    public String getTypeValidPassword() {
        return typeValidPassword;
    }

    public void setTypeValidPassword(String typeValidPassword) {
        this.typeValidPassword = typeValidPassword;
    }

    public String getEmailWilBeSent() {
        return emailWilBeSent;
    }

    public void setEmailWilBeSent(String emailWilBeSent) {
        this.emailWilBeSent = emailWilBeSent;
    }

    public String getEmailWasSent() {
        return emailWasSent;
    }

    public void setEmailWasSent(String emailWasSent) {
        this.emailWasSent = emailWasSent;
    }

    public String getEmailDoesntMatch() {
        return emailDoesntMatch;
    }

    public void setEmailDoesntMatch(String emailDoesntMatch) {
        this.emailDoesntMatch = emailDoesntMatch;
    }

    public String getPasswordDoesntMatch() {
        return passwordDoesntMatch;
    }

    public void setPasswordDoesntMatch(String passwordDoesntMatch) {
        this.passwordDoesntMatch = passwordDoesntMatch;
    }

    public String getTypeEmail() {
        // Shown by the email dialogs when Send is pressed with an empty field.
        return typeEmail;
    }

    public void setTypeEmail(String typeEmail) {
        this.typeEmail = typeEmail;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeLastname() {
        return typeLastname;
    }

    public void setTypeLastname(String typeLastname) {
        this.typeLastname = typeLastname;
    }

    public String getTypePassword() {
        return typePassword;
    }

    public void setTypePassword(String typePassword) {
        this.typePassword = typePassword;
    }

    public String getAreYouSureDeleteField() {
        return areYouSureDeleteField;
    }

    public void setAreYouSureDeleteField(String areYouSureDeleteField) {
        this.areYouSureDeleteField = areYouSureDeleteField;
    }

    public String getTypeFieldName() {
        return typeFieldName;
    }

    public void setTypeFieldName(String typeFieldName) {
        this.typeFieldName = typeFieldName;
    }

    public String getTypeVarietyName() {
        return typeVarietyName;
    }

    public void setTypeVarietyName(String typeVarietyName) {
        this.typeVarietyName = typeVarietyName;
    }

    public String getSelectVariety() {
        return selectVariety;
    }

    public void setSelectVariety(String selectVariety) {
        this.selectVariety = selectVariety;
    }

    public String getTypeSeasonName() {
        return typeSeasonName;
    }

    public void setTypeSeasonName(String typeSeasonName) {
        this.typeSeasonName = typeSeasonName;
    }

    public String getSelectCommodity() {
        return selectCommodity;
    }

    public void setSelectCommodity(String selectCommodity) {
        this.selectCommodity = selectCommodity;
    }

    public String getTypeProbeNameMessage() {
        return typeProbeNameMessage;
    }

    public void setTypeProbeNameMessage(String typeProbeNameMessage) {
        this.typeProbeNameMessage = typeProbeNameMessage;
    }

    public String getTypeFarmZipcode() {
        return typeFarmZipcode;
    }

    public void setTypeFarmZipcode(String typeFarmZipcode) {
        this.typeFarmZipcode = typeFarmZipcode;
    }

    public String getTypeFarmAddress() {
        return typeFarmAddress;
    }

    public void setTypeFarmAddress(String typeFarmAddress) {
        this.typeFarmAddress = typeFarmAddress;
    }

    public String getTypeFarmName() {
        return typeFarmName;
    }

    public void setTypeFarmName(String typeFarmName) {
        this.typeFarmName = typeFarmName;
    }

    public String getSelectCityMessage() {
        return selectCityMessage;
    }

    public void setSelectCityMessage(String selectCityMessage) {
        this.selectCityMessage = selectCityMessage;
    }

    public String getConnectToProbe() {
        return connectToProbe;
    }

    public void setConnectToProbe(String connectToProbe) {
        this.connectToProbe = connectToProbe;
    }

    public String getUserAlreadyRegistered() {
        return userAlreadyRegistered;
    }

    public void setUserAlreadyRegistered(String userAlreadyRegistered) {
        this.userAlreadyRegistered = userAlreadyRegistered;
    }

    public String getUserNotFound() {
        return userNotFound;
    }

    public void setUserNotFound(String userNotFound) {
        this.userNotFound = userNotFound;
    }

    public String getAddIrrigationMessage() {
        return addIrrigationMessage;
    }

    public void setAddIrrigationMessage(String addIrrigationMessage) {
        this.addIrrigationMessage = addIrrigationMessage;
    }

    public String getAddSoilMoistureMessage() {
        return addSoilMoistureMessage;
    }

    public void setAddSoilMoistureMessage(String addSoilMoistureMessage) {
        this.addSoilMoistureMessage = addSoilMoistureMessage;
    }

    public String getMaxTempGreaterThanMinTempMessage() {
        return maxTempGreaterThanMinTempMessage;
    }

    public void setMaxTempGreaterThanMinTempMessage(String maxTempGreaterThanMinTempMessage) {
        this.maxTempGreaterThanMinTempMessage = maxTempGreaterThanMinTempMessage;
    }

    public String getPleaseCheckYourInbox() {
        return pleaseCheckYourInbox;
    }

    public String getSelectProbeMessage() {
        // Returns the same resource text as getSelectSoilMoistureDataSource, since both fields are
        // read from select_soil_moisture_data_source_message.
        return selectProbeMessage;
    }

    public void setSelectProbeMessage(String selectProbeMessage) {
        this.selectProbeMessage = selectProbeMessage;
    }


    public String getSelectDate() {
        return selectDate;
    }

    public void setSelectDate(String selectDate) {
        this.selectDate = selectDate;
    }

    public String getSelectSoilMoistureDataSource() {
        // Matches getSelectProbeMessage until one of the two setters changes it.
        return selectSoilMoistureDataSource;
    }

    public void setSelectSoilMoistureDataSource(String selectSoilMoistureDataSource) {
        this.selectSoilMoistureDataSource = selectSoilMoistureDataSource;
    }

    public void setPleaseCheckYourInbox(String pleaseCheckYourInbox) {
        // Replaces only this instance's copy; instances created later load the resource text
        // again.
        this.pleaseCheckYourInbox = pleaseCheckYourInbox;
    }
}
