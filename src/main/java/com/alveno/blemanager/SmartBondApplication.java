/*
 * Sets up process-wide state when the application starts. onCreate first installs the default
 * EventBus, configured to stay silent about events that have no subscriber, then checks whether
 * Iconics knows any fonts. Only if none are registered does it walk the generated string resources
 * for names containing define_font_, treat each value as a class name, get a typeface object from
 * that class and register it with Iconics. PREF only holds string constants: one NAME and a set of
 * setting keys.
 */
package com.alveno.blemanager;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.mikepenz.iconics.Iconics;
import com.mikepenz.iconics.typeface.ITypeface;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.greenrobot.eventbus.EventBus;

public class SmartBondApplication extends MultiDexApplication {

    public static final String TAG = "SmartBondApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // installDefaultEventBus sets the instance that EventBus.getDefault() returns later, and
        // EventBus rejects it once a default already exists, so it runs first in onCreate before
        // anything can post or register.
        EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).installDefaultEventBus();
        checkIconicsFonts();
    }

    @SuppressWarnings({ "ConstantConditions", "JavaReflectionMemberAccess" })
    private void checkIconicsFonts() {
        // Reflection to automatically register fonts that have a define_font_* string under strings.xml.
        if (!Iconics.getRegisteredFonts(getApplicationContext()).isEmpty())
            return;

        Log.d(TAG, "Register fonts manually");

        // getFields returns the public static constants of the generated R.string class; the match
        // uses contains, so the marker may appear anywhere in the resource name.
        for (Field declaredField : R.string.class.getFields()) {
            if (declaredField.getName().contains("define_font_")) {
                int fontXmlDefinition = getResources().getIdentifier(declaredField.getName(), "string", getPackageName());
                if (fontXmlDefinition != 0) {
                    try {
                        // The resource value must be a fully qualified class name; a missing class
                        // throws, is logged below, and the loop moves on to the next field.
                        Class<?> iconFontClass = Class.forName(getString(fontXmlDefinition));
                        Field iconFontObjectInstance = null;
                        try {
                            // A missing INSTANCE field is not an error: the reference stays null
                            // and the code falls back to constructing the class.
                            iconFontObjectInstance = iconFontClass.getField("INSTANCE");
                        } catch (Exception ignore) {
                        }

                        // A static final INSTANCE field, such as a Kotlin object exposes, is read
                        // as the singleton. Otherwise newInstance needs an accessible no-arg
                        // constructor, and a class that is not an ITypeface fails the cast and
                        // lands in the catch.
                        ITypeface fontObject = (ITypeface) (iconFontObjectInstance != null && Modifier.isFinal(iconFontObjectInstance.getModifiers()) && Modifier.isStatic(iconFontObjectInstance.getModifiers()) ? iconFontObjectInstance.get(null) :
                                iconFontClass.newInstance());
                        if (fontObject != null) {
                            Log.d(TAG, "Register font: " + fontObject.getFontName());
                            Iconics.registerFont(fontObject);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to register font: " + declaredField.getName(), e);
                    }
                }
            }
        }
    }

    public static class PREF {
        public static final String NAME = "ble-manager-app-preferences";

        public static final String confirmExit = "confirmExit";
        public static final String showExternalConnections = "showExternalConnections";
        public static final String autoMtu = "autoMtu";
        public static final String autoMtuRequest = "autoMtuRequest";
        public static final String autoMtuValue = "autoMtuValue";
        public static final String autoServiceDiscovery = "autoServiceDiscovery";
        public static final String autoConnect = "autoConnect";

        public static final String scanFilterIndex = "scanFilterIndex";
        public static final String scanFilterShowDescription = "scanFilterShowDescription";
        public static final String scanFilters = "scanFilters";
        public static final String scanFilter = "scanFilter";
        public static final String scanDurationList = "scanDurationList";
        public static final String scanDuration = "scanDuration";
        public static final String scanShowFilterDescription = "scanShowFilterDescription";
        public static final String scanMode = "scanMode";
        public static final String scanApi = "scanApi";
        public static final String scanAdvExtension = "scanAdvExtension";
        public static final String customScanDuration = "customScanDuration";

        public static final String batteryIntervalList = "batteryIntervalList";
        public static final String batteryInterval = "batteryInterval";
        public static final String customBatteryInterval = "customBatteryInterval";
        public static final String rssiIntervalList = "rssiIntervalList";
        public static final String rssiInterval = "rssiInterval";
        public static final String customRssiInterval = "customRssiInterval";

        public static final String periodicReadCategory = "periodicReadCategory";

        public static final String databaseFilterIndex = "databaseFilterIndex";
        public static final String databaseFilterShowDescription = "databaseFilterShowDescription";
        public static final String databaseFilters = "databaseFilters";
        public static final String databaseFilter = "databaseFilter";
    }
}
