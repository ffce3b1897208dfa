/*
 * Static and singleton helpers for time formatting, the device id and screen type. The two
 * calculateTime overloads parse ISO-like timestamps into either a clock time or a whole-hour
 * difference. getFecha, getTime and convertMillisToDate format moments using two different
 * patterns.
 */
package pe.telbelix.restaurante.UTILS;

import android.content.Context;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import pe.telbelix.restaurante.R;

public class Util {
    public static String token = "";
    private static Util instance = null;
    public static Util getInstance() {
        if (instance ==null) {
            instance = new Util();
        }
        return instance;
    }
    private Util() {

    }

    /**
     * An empty string is returned unchanged, and an unparsable one is returned as given after its
     * stack trace is printed.
     */
    public static String calculateTime(String fecha){
        if(fecha.equals("")){
            fecha = "";
        }else {
            SimpleDateFormat target = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            target.setTimeZone(TimeZone.getTimeZone("UTC-5"));

            Date result;

            try {
                result = target.parse(fecha);

                // Hours and minutes are taken from epoch seconds modulo a day. For example, s =
                // 45000 gives 45000/3600 % 24 = 12 and 45000/60 % 60 = 30, so the result is
                // "12:30".
                long rawDate = result.getTime();
                long s = rawDate / 1000;
                int hours = (int) ((s / 3600) % 24);
                int minutes = (int) ((s / 60) % 60);
                fecha = String.format("%02d:%02d", hours, minutes);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return fecha;
    }

    /**
     * Gives whole hours from inicio to fin, truncated toward zero, so 5400 seconds gives 1.
     * Returns 0 if either string fails to parse.
     */
    public static int calculateTime(String inicio,String fin){

        int timeService = 0;
        SimpleDateFormat iniFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date dini;
        try {
            dini = iniFormat.parse(inicio);

            Date dfin = iniFormat.parse(fin);
            int segundos = (int) ((dfin.getTime() - dini.getTime()) /1000);
            int horas = segundos / 3600;
            Log.i("TIEMPO RESTANTE",""+horas);
            timeService = horas;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeService;
    }

    public String getFecha(){
        SimpleDateFormat iniFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date current = new Date();
        return iniFormat.format(current);
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public String getUUID(Context context){
        // This message is returned only when reading ANDROID_ID throws.
        String UUID = "No se logro obtener su UUID";
        try{
            UUID = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }catch (Exception e){
            e.printStackTrace();
        }
        return UUID;
    }

    public String getTime() {
        return  convertMillisToDate(new Date().getTime());

    }

    /**
     * Zero millis gives an empty string. Any other value is formatted in the device's default time
     * zone as "yyyy-MM-dd HH:mm:ss".
     */
    public static String convertMillisToDate(long millis) {
        String formattedDate;
        if (millis == 0) {
            formattedDate = "";
        }
        else {
            Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
            calendar.setTimeInMillis(millis);
            formattedDate  =  DateFormat.format("yyyy-MM-dd HH:mm:ss", calendar).toString();
        }

        return formattedDate;
    }

}
