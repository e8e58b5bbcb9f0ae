/*
 * Reads and writes typed values in the app's default SharedPreferences through static load/save
 * pairs for String, int, long, float and boolean. Every method fills the static pref field on
 * first use from whichever Context it is given, and the save methods share one cached Editor that
 * each call reuses and commits synchronously. A load first asks for its own type. When the stored
 * value has another type, the platform throws ClassCastException, and the method tries the
 * remaining getters in a fixed order and converts whichever one succeeds into the requested type.
 * If no getter matches, the caller's default is returned.
 */
package com.zenbedor.base.config.basic;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zenbedor.base.utils.StringUtils;

import java.util.Locale;

public class PrefsUtils {

    /**
     * Shared by every method and bound to the default preferences of the first Context passed in;
     * contexts passed in later calls are not used once this is set.
     */
    private static SharedPreferences pref = null;

    /**
     * Created by the first save call and reused by all later saves of any type, so pending edits
     * always go through this one instance.
     */
    private static SharedPreferences.Editor editor = null;

    public static String loadPrefString(Context context, String key) {
        // Passing null as the default means an absent key yields null.
        return loadPrefString(context, key, null);
    }

    public static String loadPrefString(Context context, String key, String def) {
        if (pref == null) {
            pref = PreferenceManager.getDefaultSharedPreferences(context);
        }

        String strResult = def;

        // Each flag records which fallback getter succeeded, so the conversion below runs only for
        // that one type.
        boolean bLong = false;
        boolean bInt = false;
        boolean bBoolean = false;
        boolean bFloat = false;

        long lValue = 0;
        int nValue = 0;
        boolean bValue = false;
        float fValue = 0.0f;
        try {
            strResult = pref.getString(key, def);
        } catch (ClassCastException e) {
            // The value was stored with another type; try each and convert it
            try {
                // Fallback order here is long, int, boolean, float, and the first getter that does
                // not throw wins; a key holding another type, such as a string set, leaves
                // strResult at def.
                lValue = pref.getLong(key, 0);
                bLong = true;
            }
            catch (ClassCastException e2) {
                try {
                    nValue = pref.getInt(key, 0);
                    bInt = true;
                }
                catch (ClassCastException e3) {
                    try {
                        bValue = pref.getBoolean(key, false);
                        bBoolean = true;
                    }
                    catch (ClassCastException e4) {
                        try {
                            fValue = pref.getFloat(key, 0.0f);
                            bFloat = true;
                        }
                        catch (ClassCastException e5) {
                        }
                    }
                }
            }

            if (bLong)
                strResult = new Long(lValue).toString();
            else if (bInt)
                strResult = new Integer(nValue).toString();
            else if (bBoolean) {
                // Booleans become "1" or "0" rather than "true" or "false"; if saved back as text,
                // loadPrefBoolean still reads "1" as true.
                strResult = bValue ? "1" : "0";
            } else if (bFloat) {
                // Float text uses Float.toString, so 2.5f gives "2.5" and 3f gives "3.0".
                strResult = new Float(fValue).toString();
            }

        }

        return strResult;
    }

    public static void savePrefString(Context context, String key, String strValue) {
        if (pref == null) {
            pref = PreferenceManager.getDefaultSharedPreferences(context);
        }
        if (editor == null)
            editor = pref.edit();

        editor.putString(key, strValue);
        // commit writes synchronously and its boolean success result is discarded.
        editor.commit();
    }

    public static int loadPrefInt(Context paramContext, String key, int paramInt) {
        if (pref == null) {
            pref = PreferenceManager.getDefaultSharedPreferences(paramContext);
        }

        int i = paramInt;

        boolean bString = false;
        boolean bLong = false;
        boolean bBoolean = false;
        boolean bFloat = false;

        String strValue = "";
        long lValue = 0;
        boolean bValue = false;
        float fValue = 0.0f;
        try {
            i = pref.getInt(key, paramInt);
        } catch (ClassCastException e) {
            // Fallback order here is string, long, boolean, float.
            try {
                strValue = pref.getString(key, "");
                bString = true;
            }
            catch (ClassCastException e2) {
                try {
                    lValue = pref.getLong(key, 0);
                    bLong = true;
                }
                catch (ClassCastException e3) {
                    try {
                        bValue = pref.getBoolean(key, false);
                        bBoolean = true;
                    }
                    catch (ClassCastException e4) {
                        try {
                            fValue = pref.getFloat(key, 0.0f);
                            bFloat = true;
                        }
                        catch (ClassCastException e5) {
                        }
                    }
                }
            }

            // Stored text is converted by StringUtils.String2Int, with paramInt passed as its
            // fallback argument.
            if (bString)
                i = StringUtils.String2Int(strValue, paramInt);
            else if (bLong)
                i = (int)lValue;
            else if (bBoolean)
                i = bValue ? 1 : 0;
            else if (bFloat) {
                // A float cast truncates toward zero, so 2.9f gives 2 and -2.9f gives -2. The long
                // branch above keeps only the low 32 bits, so 4294967297L becomes 1.
                i = (int)fValue;
            }
        }

        return i;
    }

    public static void savePrefInt(Context paramContext, String key, int paramInt)
    {
        if (pref == null) {
            pref = PreferenceManager.getDefaultSharedPreferences(paramContext);
        }

        if (editor == null)
            editor = pref.edit();

        // Ints are stored as ints, so loadPrefLong reads them only through its int fallback.
        editor.putInt(key, paramInt);

        editor.commit();
    }

    public static long loadPrefLong(Context paramContext, String key, long paramLong)
    {
        if (pref == null) {
            pref = PreferenceManager.getDefaultSharedPreferences(paramContext);
        }

        long j = paramLong;

        boolean bString = false;
        boolean bInt = false;
        boolean bBoolean = false;
        boolean bFloat = false;

        String strValue = "";
        int nValue = 0;
        boolean bValue = false;
        float fValue = 0.0f;
        try {
            j = pref.getLong(key, paramLong);
        }
        catch (ClassCastException localClassCastException1)
        {
            // Fallback order here is string, int, boolean, float.
            try {
                strValue = pref.getString(key, "");
                bString = true;
            }
            catch (ClassCastException localClassCastException2) {
                try {
                    nValue = pref.getInt(key, 0);
                    bInt = true;
                }
                catch (ClassCastException localClassCastException3) {
                    try {
                        bValue = pref.getBoolean(key, false);
                        bBoolean = true;
                    }
                    catch (ClassCastException localClassCastException4) {
                        try {
                            fValue = pref.getFloat(key, 0.0f);
                            bFloat = true;
                        }
                        catch (ClassCastException localClassCastException5) {
                        }
                    }
                }
            }

            // Text that Long.parseLong rejects, such as "12.5" or an empty string, leaves j at
            // paramLong.
            if (bString)
                try {
                    j = Long.parseLong(strValue);
                }
                catch (NumberFormatException localNumberFormatException)
                {
                }
            else if (bInt)
                j = nValue;
            else if (bBoolean)
                j = bValue ? 1 : 0;
            else if (bFloat) {
                // The cast truncates toward zero, so 2.9f gives 2 and NaN gives 0.
                j = (long)fValue;
            }
        }
        return j;
    }

    public static void savePrefLong(Context paramContext, String key, long paramLong)
    {
        if (pref == null) {
            pref = PreferenceManager.getDefaultSharedPreferences(paramContext);
        }

        if (editor == null) {
            editor = pref.edit();
        }

        editor.putLong(key, paramLong);
        editor.commit();
    }

    public static float loadPrefFloat(Context paramContext, String key, float paramFloat) {
        if (pref == null) {
            pref = PreferenceManager.getDefaultSharedPreferences(paramContext);
        }

        float f = paramFloat;

        boolean bString = false;
        boolean bLong = false;
        boolean bInt = false;
        boolean bBoolean = false;

        String strValue = "";
        long lValue = 0;
        int nValue = 0;
        boolean bValue = false;
        try {
            f = pref.getFloat(key, paramFloat);
        } catch (ClassCastException e) {
            // Fallback order here is string, long, int, boolean.
            try {
                strValue = pref.getString(key, "");
                bString = true;
            }
            catch (ClassCastException e2) {
                try {
                    lValue = pref.getLong(key, 0);
                    bLong = true;
                }
                catch (ClassCastException e3) {
                    try {
                        nValue = pref.getInt(key, 0);
                        bInt = true;
                    }
                    catch (ClassCastException e4) {
                        try {
                            bValue = pref.getBoolean(key, false);
                            bBoolean = true;
                        }
                        catch (ClassCastException e5) {
                        }
                    }
                }
            }

            if (bString) {
                try {
                    // Float.parseFloat accepts forms such as "1e3" (giving 1000.0); text it
                    // rejects leaves f at paramFloat.
                    f = Float.parseFloat(strValue);
                } catch (NumberFormatException localNumberFormatException) {
                }
            }
            else if (bLong)
                f = (float)lValue;
            else if (bInt)
                f = nValue;
            else if (bBoolean) {
                // A long converted to float can round: 16777217L becomes 16777216.0f because float
                // holds only 24 significant bits.
                f = bValue ? 1.0F : 0.0F;
            }
        }
        return f;
    }

    public static void savePrefFloat(Context context, String key, float fltValue)
    {
        if (pref == null) {
            pref = PreferenceManager.getDefaultSharedPreferences(context);
        }
        if (editor == null)
            editor = pref.edit();

        editor.putFloat(key, fltValue);
        editor.commit();
    }

    public static boolean loadPrefBoolean(Context context, String key, boolean blnDefault) {
        if (pref == null) {
            pref = PreferenceManager.getDefaultSharedPreferences(context);
        }

        boolean bResult = blnDefault;

        boolean bString = false;
        boolean bLong = false;
        boolean bInt = false;
        boolean bFloat = false;

        String strValue = "";
        long lValue = 0;
        int nValue = 0;
        float fValue = 0.0f;
        String strValueLower = "";
        try {
            bResult = pref.getBoolean(key, blnDefault);
        } catch (ClassCastException e) {
            // Fallback order here is string, long, int, float.
            try {
                strValue = pref.getString(key, "");
                bString = true;
            }
            catch (ClassCastException e2) {
                try {
                    lValue = pref.getLong(key, 0);
                    bLong = true;
                }
                catch (ClassCastException e3) {
                    try {
                        nValue = pref.getInt(key, 0);
                        bInt = true;
                    }
                    catch (ClassCastException e4) {
                        try {
                            fValue = pref.getFloat(key, 0.0f);
                            bFloat = true;
                        }
                        catch (ClassCastException e5) {
                        }
                    }
                }
            }

            if (bString) {
                // Lowercasing uses the default locale, and only "true" and "1" count as true, so
                // "TRUE" is true but "yes" or "true " with a trailing space is false.
                strValueLower = strValue.toLowerCase(Locale.getDefault());
                if ((TextUtils.equals(strValueLower, "true")) || (TextUtils.equals(strValueLower, "1")))
                    bResult = true;
                else
                    bResult = false;
            }
            else if (bLong) {
                // Only exactly 1 counts as true; 2 or -1 give false.
                bResult = lValue == 1L;
            } else if (bInt) {
                bResult = nValue == 1;
            } else if (bFloat) {
                // Any float below 1e-14, including 0 and every negative value, is false; 0.5f is
                // true.
                if (fValue < 1.0E-014D)
                    bResult = false;
                else
                    bResult = true;
            }
            else {
                // Reached only when no getter matched the stored type.
                bResult = blnDefault;
            }
        }
        return bResult;
    }

    public static void savePrefBoolean(Context context, String key, boolean blnValue)
    {
        if (pref == null) {
            pref = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if (editor == null)
            editor = pref.edit();

        editor.putBoolean(key, blnValue);
        editor.commit();
    }
}
