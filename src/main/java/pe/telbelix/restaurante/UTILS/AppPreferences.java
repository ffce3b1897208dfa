/*
 * Stores and reads four strings in the app's default shared preferences: a saved table value, a
 * token, a print URL and a Bluetooth printer name. Each save writes one key through the single
 * editor created in the constructor and commits it at once. Each getter reads the same key back
 * and returns an empty string when nothing was saved.
 */
package pe.telbelix.restaurante.UTILS;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {


    private final String PREFERENCE_SAVE_MESA = "PREFERENCE_SAVE_MESA";
    private final String PREFERENCE_TOKEN = "PREFERENCE_TOKEN";
    private final String PREFERENCE_PRINT = "PREFERENCE_PRINT";
    private final String PREFERENCE_PRINTER_BLUETOOTH = "PREFERENCE_PRINTER_BLUETOOTH";



    private Context mContext;
    private SharedPreferences mSharedPrefs;
    private SharedPreferences.Editor mPrefsEditor;



    public AppPreferences(Context context) {

        this.mContext = context;
        // Using the application context means every instance reaches the same default preferences
        // file, whichever context the caller passes in.
        this.mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        this.mPrefsEditor = mSharedPrefs.edit();
    }



    public void saveMesas(String text) {
        mPrefsEditor.putString(PREFERENCE_SAVE_MESA, text);
        // commit writes synchronously before returning, so a getter called right after a save sees
        // the new value.
        mPrefsEditor.commit();
    }
    public void saveToken(String text) {
        mPrefsEditor.putString(PREFERENCE_TOKEN, text);
        mPrefsEditor.commit();
    }

    public String getToken() {
        return mSharedPrefs.getString(PREFERENCE_TOKEN, "");
    }

    public String getMesa() {
       return mSharedPrefs.getString(PREFERENCE_SAVE_MESA, "");
    }

    public void saveURLPRINT(String text) {
        mPrefsEditor.putString(PREFERENCE_PRINT, text);
        mPrefsEditor.commit();
    }


    public String getURLPRINT() {
        return mSharedPrefs.getString(PREFERENCE_PRINT, "");
    }


    public void setPrinterBluetoth(String name_printer) {
        mPrefsEditor.putString(PREFERENCE_PRINTER_BLUETOOTH, name_printer);
        mPrefsEditor.commit();
    }

    public String getPrinterBluetoth() {
        return mSharedPrefs.getString(PREFERENCE_PRINTER_BLUETOOTH, "");
    }
}
