/*
 * Creates an ActionGroup holding just a given date; the constructor stores a context and builds a
 * ConversionMethods helper, neither of which getAction uses.
 */
package br.com.alrilix.irrigatorpro.get;

import android.content.Context;

import br.com.alrilix.irrigatorpro.model.ActionGroup;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;

import java.util.Date;

public class GetActionNotifications {

    AppDelegate appDelegate = AppDelegate.getInstance();
    ConversionMethods conversionMethods;
    Context mContext;

    public GetActionNotifications(Context context) {
        conversionMethods = new ConversionMethods(mContext);
        this.appDelegate = appDelegate;
        mContext = context;
    }

    /**
     * Each call returns a fresh ActionGroup whose date is _date exactly as passed.
     */
    public ActionGroup getAction(Date _date) {

        ActionGroup action = new ActionGroup();
        action.setDate(_date);

        return action;
    }
}
