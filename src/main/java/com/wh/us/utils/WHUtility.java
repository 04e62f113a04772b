package com.wh.us.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.Editable;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.awi.cbscore.R;
import com.google.gson.Gson;
import com.wh.us.misc.WHInValidWagerType;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHUserInfo;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers shared by the screens and models: parsing, money and date formats, device
 * facts, the keyboard, common dialogs and wager validation.
 */
public class WHUtility {

    private static final String TAG = "WHUtility";

    // Server times are ISO 8601, with or without milliseconds, zoned by "Z" or an offset.
    private static final String[] ISO8601_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ"};

    /* Parsing */

    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * The trimmed value as a double, or the default when it is null or not a number.
     */
    public static double parseDouble(String value, double defaultValue) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    /**
     * The trimmed value as an int, or the default when it is null or not a whole number.
     */
    public static int parseInteger(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    /**
     * A copy made through JSON, so the copy shares no lists with the original.
     */
    public static <T> T deepCopy(T object, Class<T> type) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(object), type);
    }

    /**
     * Form encodes the map as "key=value" pairs joined by "&"; a null value is sent empty.
     */
    public static String getPostDataStringFromHashMap(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (result.length() > 0) {
                result.append("&");
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Upper-cases the first letter and lower-cases the rest, so "JOHN" and "john" give "John".
     */
    public static String setFirstCaseUpperCase(String string) {
        if (isEmpty(string)) {
            return string;
        }
        return string.substring(0, 1).toUpperCase(Locale.US) + string.substring(1).toLowerCase(Locale.US);
    }

    /* Money */

    private static BigDecimal parseAmount(String amount) {
        try {
            return new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Two decimals, rounded half up, with no grouping, the form a wager field holds: "5" gives
     * "5.00" and "1234.567" gives "1234.57". Anything that is not a number gives "".
     */
    public static String getPrettyDollarAmount(String amount) {
        BigDecimal value = parseAmount(amount);
        return value == null ? "" : value.toPlainString();
    }

    /**
     * Two decimals with thousands commas, e.g. "1234.5" gives "1,234.50", prefixed with "$" when
     * asked. Anything that is not a number gives "".
     */
    public static String forceTwoDecimalPlacesAndAddFinancialCommas(String amount, boolean withDollarSign) {
        BigDecimal value = parseAmount(amount);
        if (value == null) {
            return "";
        }
        String formatted = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
        return withDollarSign ? "$" + formatted : formatted;
    }

    /**
     * Checks a typed wager: INVALID when it is not a non-negative amount, LOWER_THAN_MIN when it is
     * zero or under the minimum bet, WAGER_OVER_BALANCE when it is more than the user's balance,
     * else VALID.
     */
    public static WHInValidWagerType isValidWager(Activity activity, String amount) {
        BigDecimal wager;
        try {
            wager = new BigDecimal(amount.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return WHInValidWagerType.INVALID;
        }
        if (wager.signum() < 0) {
            return WHInValidWagerType.INVALID;
        }
        double value = wager.doubleValue();
        if (value == 0 || value < WHEnvironmentManager.shared().getMinBetAmount()) {
            return WHInValidWagerType.LOWER_THAN_MIN;
        }
        if (value > WHUserInfo.shared().getBalanceCurrent()) {
            return WHInValidWagerType.WAGER_OVER_BALANCE;
        }
        return WHInValidWagerType.VALID;
    }

    /* Dates: all shown in the device's time zone, and "" for a time that doesn't parse */

    private static Date parseISO8601(String dateString) {
        if (isEmpty(dateString)) {
            return null;
        }
        for (String pattern : ISO8601_PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(dateString.trim());
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    private static String formatISO8601(String dateString, String pattern) {
        Date date = parseISO8601(dateString);
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** "Sun" */
    public static String getDayNameInWeekStringFromDateAndTimeString(String dateString) {
        return formatISO8601(dateString, "EEE");
    }

    /** "Sep 8" */
    public static String getDateStringFromDateAndTimeString(String dateString) {
        return formatISO8601(dateString, "MMM d");
    }

    /** "1:05 PM" */
    public static String getTimeStringFromDateAndTimeString(String dateString) {
        return formatISO8601(dateString, "h:mm a");
    }

    /** "09/08/2024" */
    public static String getDateStringWithSlashesFromISO8601String(String dateString) {
        return formatISO8601(dateString, "MM/dd/yyyy");
    }

    /** "1:05 PM" */
    public static String getTimeStringFromISO8601String(String dateString) {
        return formatISO8601(dateString, "h:mm a");
    }

    /**
     * True when the event is on today's date.
     */
    public static boolean shouldBoldDate(String dateString) {
        Date date = parseISO8601(dateString);
        if (date == null) {
            return false;
        }
        Calendar eventDay = Calendar.getInstance();
        eventDay.setTime(date);
        Calendar today = Calendar.getInstance();
        return eventDay.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && eventDay.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True once the event has started.
     */
    public static boolean shouldBoldTime(String dateString) {
        Date date = parseISO8601(dateString);
        return date != null && !date.after(new Date());
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /* Phone numbers: stored as ten digits, shown as "(555) 123-4567" */

    public static String cleanMobileNumber(String mobileNumber) {
        return mobileNumber == null ? "" : mobileNumber.replaceAll("[^0-9]", "");
    }

    /**
     * "5551234567" gives "(555) 123-4567"; shorter input gives as much of that form as it fills,
     * e.g. "5551" gives "(555) 1".
     */
    public static String addPhoneCharactersToCleanedMobileNumber(String digits) {
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 0) {
                formatted.append("(");
            } else if (i == 3) {
                formatted.append(") ");
            } else if (i == 6) {
                formatted.append("-");
            }
            formatted.append(digits.charAt(i));
        }
        return formatted.toString();
    }

    /**
     * Called as the user types: rewrites the field into the shown form when the separators around
     * the typed digit are missing or misplaced.
     */
    public static void addPhoneCharacterAtPositionIfNecessary(int position, Editable editable) {
        String formatted = addPhoneCharactersToCleanedMobileNumber(cleanMobileNumber(editable.toString()));
        if (!formatted.equals(editable.toString())) {
            editable.replace(0, editable.length(), formatted);
        }
    }

    /* Images */

    public static String convertBitmapToBase64String(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap convertBase64StringToBitmap(String base64String, BitmapFactory.Options options) {
        if (isEmpty(base64String)) {
            return null;
        }
        byte[] bytes = Base64.decode(base64String, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /* Device facts */

    public static boolean isApiNumberBiggerThan(int apiNumber) {
        return Build.VERSION.SDK_INT > apiNumber;
    }

    public static boolean isApiNumberBiggerOrEqualTo(int apiNumber) {
        return Build.VERSION.SDK_INT >= apiNumber;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The SSID of the connected Wi-Fi network without its quotes, or "" when there is none or it
     * may not be read.
     */
    public static String getDeviceSSID(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
            String ssid = wifiInfo == null ? null : wifiInfo.getSSID();
            if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
                return "";
            }
            return ssid.replace("\"", "");
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The first IPv4 address of this device that is not the loopback one, or null.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "getLocalIpAddress", e);
        }
        return null;
    }

    public static boolean isBluetoothReady() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isGPSEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isTelephoneEnabled(Context context) {
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean isDevelopmentSettingEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getActionBarHeight(Activity activity) {
        TypedValue typedValue = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, activity.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static int getPixelFromDpValue(Context context, double dpValue) {
        return (int) Math.round(dpValue * context.getResources().getDisplayMetrics().density);
    }

    /* Screens */

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * True while the fragment is attached to a live activity, so its views may be touched.
     */
    public static boolean isFragmentReadyToHandleViewUpdates(Activity activity, Fragment fragment) {
        return activity != null && !activity.isFinishing() && fragment != null && fragment.isAdded()
                && !fragment.isDetached() && fragment.getView() != null;
    }

    /**
     * True when this process holds no app configuration (it was started again on a later
     * screen), so the user must go through the splash screen, which loads it.
     */
    public static boolean shouldNavigateToSplash(Activity activity) {
        return isEmpty(WHEnvironmentManager.shared().getSessionApiBasedUrl());
    }

    public static void showSessionExpiredToastMessage(Context context) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, "Your session has expired. Please log in again.", Toast.LENGTH_LONG).show();
    }

    /* Dialogs: a dialog already showing is left as it is */

    public static void askForCall(final Context context, String title, final String phoneNumber) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(phoneNumber)
                .setPositiveButton("Call", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public static void displayEnableBluetoothMessage(AlertDialog alert, Activity activity) {
        if (activity == null || (alert != null && alert.isShowing())) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.error_no_bluetooth_enabled)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static void displayLocationDisabledError(AlertDialog alert, Context context) {
        if (context == null || (alert != null && alert.isShowing())) {
            return;
        }
        showLocationSettingsDialog(context, R.string.account_creation_required_location);
    }

    /**
     * Shown when no location fix came in time: offers the location settings.
     */
    public static void popupGPSTimeoutDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        showLocationSettingsDialog(activity, R.string.validate_location_error_bet_body);
    }

    private static void showLocationSettingsDialog(final Context context, int messageId) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.location_failure)
                .setMessage(messageId)
                .setPositiveButton(R.string.app_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
