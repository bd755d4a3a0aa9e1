/*
 * Fetches the first page of notifications from the API and rebuilds AppDelegate's shared list of
 * date groups from it. get sets up the context and date helper, then starts the task at once or,
 * when the token has expired, starts an automatic login and starts the task once AppDelegate stops
 * reporting relogging. doInBackground performs the HTTP request off the main thread. onPostExecute
 * parses each notification, colors it by type, files it into a group found by hasAction or created
 * through GetActionNotifications, and then tells the NotificationsViewController instance, if
 * there is one, that groups loaded, that none exist, or that the load failed.
 */
package br.com.alrilix.irrigatorpro.get;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.ActionGroup;
import br.com.alrilix.irrigatorpro.model.Notifications;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.NotificationsViewController;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNotifications extends AsyncTask<String, Void, String>
{
    /**
     * Set only in get and read by both task callbacks, so the task has to be started through get
     * rather than by calling execute directly.
     */
    Context mContext;
    AppDelegate appDelegate = AppDelegate.getInstance();
    DateMethods dateMethods;

    /**
     * An AsyncTask instance can be executed only once, so each refresh needs a new
     * GetNotifications; the no-argument Handler binds to the calling thread's Looper, so get must
     * run on a thread that has one, such as the main thread.
     */
    public void get(Context context)
    {
        mContext = context;
        dateMethods = new DateMethods(mContext);

        if(dateMethods.checkIfTokenExpired(mContext))
        {
            // The delayed poll below depends on AppDelegate's relogging flag to tell when this
            // login is finished.
            new AutomaticLogin().automaticLogingIn(mContext);

            // Give the automatic login time to refresh the token before requesting
            final GetNotifications notifications = this;
            // The request waits, checking every 500 ms, until the login has finished.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    if (appDelegate.getRelogging()) {
                        handler.postDelayed(this, 500);
                    } else {
                        notifications.execute("");
                    }
                }
            }, 500);
        }
        else
        {
            execute("");
        }
    }

    @Override
    protected String doInBackground(String... params)
    {
        // The page number is fixed, so this request always asks for page 1.
        String urlString = appDelegate.getDefaultUrl() + "/notifications/page/1";

        HTTPDataHandler hh = new HTTPDataHandler(mContext);
        // A null result is handled in onPostExecute as a failed request.
        return hh.GetHTTPData(urlString, false);
    }

    @Override
    protected void onPostExecute(String stream)
    {
        if(stream != null)
        {
            try
            {
                JSONObject json = new JSONObject(stream);

                // A response whose data is absent or null is reported as having no notifications,
                // not as a failure, and any groups from an earlier load stay in AppDelegate.
                if(!json.isNull("data"))
                {
                    JSONArray jsonArray = json.getJSONArray("data");
                    // The shared list is replaced before parsing starts, so if a JSONException is
                    // thrown partway through, the groups built up to that point remain in
                    // AppDelegate.
                    appDelegate.setActionNotifications(new ArrayList<ActionGroup>());

                    if(jsonArray != null)
                    {
                        for(int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject json0 = jsonArray.getJSONObject(i);
                            // Every data element must carry a notifications array: getJSONArray
                            // throws JSONException when the key is missing, and that sends the
                            // whole response to the failure branch.
                            JSONArray json1 = json0.getJSONArray("notifications");

                            if(json1 != null)
                            {
                                for(int j = 0; j < json1.length(); j++)
                                {
                                    JSONObject json2 = json1.getJSONObject(j);
                                    Notifications notifications = new Notifications();

                                    if(!json2.isNull("id"))
                                        notifications.setNotificationId(json2.getInt("id"));

                                    // A farm or field object that has no name key also throws and
                                    // fails the whole load.
                                    if(!json2.isNull("farm"))
                                    {
                                        JSONObject farm = json2.getJSONObject("farm");

                                        if(farm != null)
                                            notifications.setFarm(farm.getString("name"));
                                    }

                                    if(!json2.isNull("field"))
                                    {
                                        JSONObject field = json2.getJSONObject("field");

                                        if(field != null)
                                            notifications.setField(field.getString("name"));
                                    }

                                    if(!json2.isNull("date"))
                                        notifications.setDate(dateMethods.stringToDate(json2.getString("date"), appDelegate.getDateFormatApi()));

                                    if(!json2.isNull("message"))
                                        notifications.setMessage(json2.getString("message"));

                                    // type is a required key, and a missing type throws
                                    // JSONException.
                                    notifications.setType(json2.getString("type"));

                                    // Type T is stored as I, so it takes the irrigation blue
                                    // color.
                                    if(notifications.getType().equals("T"))
                                        notifications.setType("I");

                                    // Any type other than I, S and B leaves the color unset.
                                    switch(notifications.getType())
                                    {
                                        case "I":
                                            notifications.setColor(appDelegate.getDefaultIrrigationBlueColor());
                                            break;

                                        case "S":
                                            notifications.setColor(appDelegate.getDefaultGreenColor());
                                            break;

                                        case "B":
                                            notifications.setColor(appDelegate.getDefaultRedColor());
                                            break;

                                        case "T":
                                            notifications.setColor(appDelegate.getDefaultOrangeColor());
                                            break;

                                        default:
                                            break;
                                    }

                                    // The index is the position of the enclosing data element, not
                                    // of the notification itself, so every notification inside
                                    // data[2] gets index 2.
                                    notifications.setIndex(i);

                                    // Group notifications by day
                                    Integer hasaction = hasAction(appDelegate.getActionNotifications(), notifications.getDate());

                                    // Example: two notifications whose dates format to the same
                                    // string land in one group, while a third with a different
                                    // string creates a new group at the end, so groups keep the
                                    // order in which their date strings first appear.
                                    if(hasaction >= 0)
                                        appDelegate.getActionNotifications().get(hasaction).getNotifications().add(notifications);
                                    else
                                    {
                                        GetActionNotifications action = new GetActionNotifications(mContext);
                                        // Adding at index size() is an append, so the new group is
                                        // the last element, which is what the next line relies on
                                        // when it adds the notification.
                                        appDelegate.getActionNotifications().add(appDelegate.getActionNotifications().size(), action.getAction(notifications.getDate()));
                                        appDelegate.getActionNotifications().get(appDelegate.getActionNotifications().size() - 1).getNotifications().add(notifications);
                                    }
                                }
                            }
                        }
                    }

                    // The screen is reached through its static instance; when none is active, the
                    // result is only kept in AppDelegate.
                    if(NotificationsViewController.getActivityInstance() != null)
                    {
                        if(appDelegate.getActionNotifications().size() > 0)
                            NotificationsViewController.getActivityInstance().notificationsLoaded();
                        else
                            NotificationsViewController.getActivityInstance().noNotifications();
                    }
                }
                else
                {
                    if(NotificationsViewController.getActivityInstance() != null)
                        NotificationsViewController.getActivityInstance().noNotifications();
                }
            }
            catch(JSONException e)
            {
                // Failures are not reported while AppDelegate reports relogging, and nothing in
                // this class retries the request afterwards.
                if(!appDelegate.getRelogging())
                {
                    if(NotificationsViewController.getActivityInstance() != null)
                        NotificationsViewController.getActivityInstance().notificationsFailed();
                }

                e.printStackTrace();
            }
        }
        else
        {
            if(!appDelegate.getRelogging())
            {
                if(NotificationsViewController.getActivityInstance() != null)
                    NotificationsViewController.getActivityInstance().notificationsFailed();
            }
        }
    }

    /**
     * Formats the given date and every group date with getDateFormat and returns the index of the
     * group whose string matches, or -1 when none does. The loop does not stop at a match, so the
     * last match wins; groups built by onPostExecute are unique per date string, so at most one
     * can match there. Example: groups for strings [A, B] and a date formatting to B return 1.
     */
    public Integer hasAction(ArrayList<ActionGroup> actions, Date date)
    {
        String dateString = dateMethods.dateToString(date, appDelegate.getDateFormat());
        Integer action = -1;

        for(int i = 0; i < actions.size(); i++)
        {
            ActionGroup action0 = actions.get(i);
            String dateString0 = dateMethods.dateToString(action0.getDate(), appDelegate.getDateFormat());

            if(dateString0.equals(dateString))
                action = i;
        }

        return action;
    }
}
