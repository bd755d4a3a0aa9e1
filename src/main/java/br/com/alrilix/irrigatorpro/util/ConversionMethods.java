/*
 * Converts between density-independent pixels and screen pixels using the display density from the
 * stored context, between Celsius and Fahrenheit, and rounds doubles to a given number of decimal
 * places.
 */
package br.com.alrilix.irrigatorpro.util;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ConversionMethods {

    Context mContext;

    public ConversionMethods(Context context){
        mContext = context;
    }

    public Double getDensity() {
        Double scale = (double) mContext.getResources().getDisplayMetrics().density;

        return scale;
    }
    public Integer convertDiptoPixel(Integer dip){

        Double scale = getDensity();

        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 7 dip at
        // density 1.5 gives 10.5 + 0.5 = 11.
        return (int) (dip * scale + 0.5);
    }

    public Integer convertPixeltoDip(Integer pixel){

        Double scale = getDensity();

        // 11 px at density 1.5 gives 7.33 + 0.5 = 7.83, which truncates to 7.
        return (int) (pixel / scale + 0.5);
    }

    public Double celciusToFahrenheit(Double celcius){

        // celcius is a Double, so 9 / 5 is applied in floating point: 25 gives 77.
        Double fahrenheit = celcius * 9 / 5 + 32;

        return fahrenheit;
    }

    public Double fahrenheitToCelcius(Double fahrenheit){

        Double celcius = (fahrenheit-32)/1.8;

        return celcius;
    }

    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        // new BigDecimal(double) keeps the exact binary value, so 2.675 rounded to 2 places gives
        // 2.67, because the stored value is slightly below 2.675.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }
}
