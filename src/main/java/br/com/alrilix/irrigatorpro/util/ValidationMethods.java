/*
 * Checks user-entered model objects and form values before the app acts on them, returning a
 * ValidationReturn whose valid flag says whether the input passed and whose message, taken from
 * MessageMethods, tells the user what to fix. Each method tests its conditions in a fixed order
 * and stops at the first failure, so only one message is reported. All methods write into the
 * single validationReturn field and return that same object. validateUser and validateLogin
 * replace it with the result of validateEmail, so a result kept from one call changes when another
 * call runs on the same instance.
 */
package br.com.alrilix.irrigatorpro.util;

import android.content.Context;

import br.com.alrilix.irrigatorpro.model.City;
import br.com.alrilix.irrigatorpro.model.Farm;
import br.com.alrilix.irrigatorpro.model.Field;
import br.com.alrilix.irrigatorpro.model.HourlyOutput;
import br.com.alrilix.irrigatorpro.model.Probe;
import br.com.alrilix.irrigatorpro.model.Season;
import br.com.alrilix.irrigatorpro.model.State;
import br.com.alrilix.irrigatorpro.model.User;
import br.com.alrilix.irrigatorpro.model.ValidationReturn;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationMethods {

    Context mContext;
    MessageMethods messageMethods;
    /**
     * Shared result object. Methods set the message only on failure, so after a passing call the
     * message still holds whatever an earlier call left in it.
     */
    ValidationReturn validationReturn = new ValidationReturn();
    DateMethods dateMethods = new DateMethods();

    public ValidationMethods(Context context) {
        mContext = context;
        messageMethods = new MessageMethods(mContext);
    }

    /**
     * Checks name, last name, email, password and retyped password in that order; names are
     * trimmed before the empty test but email and password are not. Example: password abc fails
     * the length rule with typeValidPassword, while abcd passes it and then must equal
     * retypedPassword exactly, case included.
     */
    public ValidationReturn validateUser(User user, String retypedPassword) {
        if (user.getName() != null && !user.getName().trim().isEmpty()) {
            if (user.getLastName() != null && !user.getLastName().trim().isEmpty()) {
                if (user.getEmail() != null && !user.getEmail().isEmpty()) {
                    validationReturn = validateEmail(user.getEmail());
                    // If the format check fails, the result already holds valid false and the
                    // typeValidEmail message from validateEmail, so this branch needs no else.
                    if (validationReturn.getValid()) {
                        if (user.getPassword() != null) {
                            if (user.getPassword().length() >= 4) {
                                if (user.getPassword().equals(retypedPassword)) {
                                    validationReturn.setValid(true);
                                } else {
                                    validationReturn.setValid(false);
                                    validationReturn.setMessage(messageMethods.passwordDoesntMatch);
                                }
                            } else {
                                validationReturn.setValid(false);
                                validationReturn.setMessage(messageMethods.typeValidPassword);
                            }
                        } else {
                            validationReturn.setValid(false);
                            validationReturn.setMessage(messageMethods.typePassword);
                        }
                    }
                } else {
                    validationReturn.setValid(false);
                    validationReturn.setMessage(messageMethods.typeEmail);
                }
            } else {
                validationReturn.setValid(false);
                validationReturn.setMessage(messageMethods.typeLastname);
            }
        } else {
            validationReturn.setValid(false);
            validationReturn.setMessage(messageMethods.typeName);
        }
        return validationReturn;
    }

    /**
     * Requires a non-blank email, a regex-valid email and a non-empty password. The regex runs on
     * the untrimmed value, so an address with surrounding spaces passes the blank test but is
     * reported as an invalid email.
     */
    public ValidationReturn validateLogin(User user) {
        if (user.getEmail() != null && !user.getEmail().trim().isEmpty()) {
            validationReturn = validateEmail(user.getEmail());
            if (validationReturn.getValid()) {
                if (user.getPassword() != null && !user.getPassword().isEmpty()) {
                    validationReturn.setValid(true);
                } else {
                    validationReturn.setValid(false);
                    validationReturn.setMessage(messageMethods.typePassword);
                }
            }
        } else {
            validationReturn.setValid(false);
            validationReturn.setMessage(messageMethods.typeEmail);
        }
        return validationReturn;
    }

    /**
     * Only presence is checked here: both credentials must contain a non-whitespace character, and
     * the email gets no format check.
     */
    public ValidationReturn validateLoginTrellis(User user) {
        if (user.getTrellisEmail() != null && user.getTrellisEmail().length() > 0 && !user.getTrellisEmail().trim().isEmpty()) {
            if (user.getTrellisPassword() != null && user.getTrellisPassword().length() > 0 && !user.getTrellisPassword().trim().isEmpty()) {
                validationReturn.setValid(true);
            } else {
                validationReturn.setValid(false);
                validationReturn.setMessage(messageMethods.typePasswordTrellis);
            }
        } else {
            validationReturn.setValid(false);
            validationReturn.setMessage(messageMethods.typeEmailTrellis);
        }
        return validationReturn;
    }

    /**
     * A missing name is reported before a missing soil type.
     */
    public ValidationReturn validateField(Field field) {
        if (field.getName() != null && !field.getName().trim().isEmpty()) {
            if (field.getSoilType() != null) {
                validationReturn.setValid(true);
            } else {
                validationReturn.setValid(false);
                validationReturn.setMessage(messageMethods.selectSoilType);
            }
        } else {
            validationReturn.setValid(false);
            validationReturn.setMessage(messageMethods.typeFieldName);
        }
        return validationReturn;
    }

    public ValidationReturn validateFarm(Farm farm) {
        validationReturn.setValid(false);
        if (farm.getName() != null && !farm.getName().trim().isEmpty()) {
            validationReturn.setValid(true);
        } else {
            validationReturn.setMessage(messageMethods.typeFarmName);
        }
        return validationReturn;
    }

    /**
     * The local part allows letters, digits and common symbols. The domain is either four
     * bracketed groups of one to three digits or dot-separated labels ending in at least two
     * letters, so a host without a dot is rejected. typeValidEmail is set even on success, which
     * lets validateUser and validateLogin pass a failed result straight back.
     */
    public ValidationReturn validateEmail(String email) {
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Pattern p = Pattern.compile(ePattern);
        Matcher m = p.matcher(email);
        validationReturn.setValid(m.matches());
        validationReturn.setMessage(messageMethods.typeValidEmail);
        return validationReturn;
    }

    /**
     * The season is checked first, so its message wins when both season and probe are missing.
     */
    public ValidationReturn validateFieldSeason(Season season, Probe probeSelected) {
        validationReturn.setValid(false);
        if (season != null) {
            if (probeSelected != null) {
                validationReturn.setValid(true);
            } else {
                validationReturn.setMessage(messageMethods.selectProbeMessage);
            }
        } else {
            validationReturn.setMessage(messageMethods.selectSeasonMessage);
        }
        return validationReturn;
    }

    public ValidationReturn validateIrrigationEntry(HourlyOutput hourlyOutput) {
        validationReturn.setValid(false);
        if (hourlyOutput.getDate() != null) {
            // Rejected only when rain and irrigation are both exactly 0.0 and there is no
            // observation; rain 0.0 with irrigation 0.5 passes. equals is called on both values,
            // so they must be non-null.
            if (hourlyOutput.getRain().equals(0.0) && hourlyOutput.getIrrigation().equals(0.0) && hourlyOutput.getObservation() == null) {
                validationReturn.setMessage(messageMethods.addIrrigationMessage);
            } else {
                validationReturn.setValid(true);
            }
        } else {
            validationReturn.setMessage(messageMethods.selectDate);
        }
        return validationReturn;
    }

    public ValidationReturn validateSoilMoistureEntry(HourlyOutput hourlyOutput) {
        validationReturn.setValid(false);
        if (hourlyOutput.getDate() != null) {
            // Same rule as irrigation for the three readings: sp8, sp16 and sp24 all at 0.0 with
            // no observation is rejected, and one non-zero reading is enough to pass.
            if (hourlyOutput.getSp8().equals(0.0) && hourlyOutput.getSp16().equals(0.0) && hourlyOutput.getSp24().equals(0.0) && hourlyOutput.getObservation() == null) {
                validationReturn.setMessage(messageMethods.addSoilMoistureMessage);
            } else {
                validationReturn.setValid(true);
            }
        } else {
            validationReturn.setMessage(messageMethods.selectDate);
        }
        return validationReturn;
    }

    public ValidationReturn validateTemperatureEntry(HourlyOutput hourlyOutput) {
        validationReturn.setValid(false);
        if (hourlyOutput.getDate() != null) {
            // Strict comparison: max 30 with min 30 is rejected, max 31 with min 30 passes.
            if (hourlyOutput.getMaxTemp() > hourlyOutput.getMinTemp()) {
                validationReturn.setValid(true);
            } else {
                validationReturn.setMessage(messageMethods.maxTempGreaterThanMinTempMessage);
            }
        } else {
            validationReturn.setMessage(messageMethods.selectDate);
        }
        return validationReturn;
    }

    public ValidationReturn validateObservations(Date date, String observation) {
        validationReturn.setValid(false);
        if (date != null) {
            if (observation != null && observation.trim().length() > 0) {
                validationReturn.setValid(true);
            } else {
                validationReturn.setMessage(messageMethods.notesIsEmpty);
            }
        } else {
            validationReturn.setMessage(messageMethods.selectDate);
        }
        return validationReturn;
    }

    /**
     * Accepts when there is no latest model output, or when the entry date is fewer than 30 days
     * from it by daysBetweenDates; otherwise it passes only when pages equals 1. A rejection here
     * sets no message, so the message left from an earlier call remains.
     */
    public ValidationReturn validateDataEntry(HourlyOutput hourlyOutput, Date latestModelOutput, Integer pages) {
        validationReturn.setValid(false);
        if (latestModelOutput != null) {
            if (dateMethods.daysBetweenDates(hourlyOutput.getDate(), latestModelOutput) < 30) {
                validationReturn.setValid(true);
            } else {
                // pages is unboxed for this comparison, so it must not be null.
                if (pages == 1) {
                    validationReturn.setValid(true);
                }
            }
        } else {
            validationReturn.setValid(true);
        }
        return validationReturn;
    }

    public ValidationReturn validateCity(City city, State state) {
        validationReturn.setValid(false);
        if (city != null) {
            // Passes only if the chosen city belongs to the given state, compared by abbreviation.
            // A null city and a city from another state give the same message.
            if (city.getState().getAbbreviation().equals(state.getAbbreviation())) {
                validationReturn.setValid(true);
            } else {
                validationReturn.setMessage(messageMethods.selectCityMessage);
            }
        } else {
            validationReturn.setMessage(messageMethods.selectCityMessage);
        }
        return validationReturn;
    }


}
