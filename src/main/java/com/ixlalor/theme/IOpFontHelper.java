/*
 * Lists the font hooks called at configuration changes, user switch and cleanup, and factory
 * reset. Others run at application and activity creation and when TextView or Paint typefaces are
 * set. replaceTypeface and getIsolatedTypeface hand back a Typeface, and getSystemFontsXmlPath
 * returns a path given a default one.
 */
package com.ixlalor.theme;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Set;

/**
 * The font hooks of the framework: font changes in the system process, typeface replacement in
 * every process, and the font catalogue.
 */
public interface IOpFontHelper {
    void changeFont(Configuration configuration, int configurationChanges);

    boolean swapTypefacesIfNeeded();

    Typeface replaceTypeface(Typeface from);

    void replaceFakeBoldToTrueMedium(TextView textView, Typeface typeface, int style);

    void changeFontConfigWhenUserSwitch(Configuration configuration, int configurationChanges);

    void createFontLink(String pkgName);

    void deleteFontLink(String pkgName);

    void handleFactoryReset();

    void onUserCleanUp(int userHandle);

    boolean resetTypefaceIfNeeded(TextView textView, Paint p);

    void dumpTypeface();

    void debugAPI(Object... objList);

    /**
     * Returns font ids per user as a Set, so each id appears at most once.
     */
    Set<Integer> getFontIDsForUser(int userId);

    Typeface getIsolatedTypeface(int fontId, String preInstalledFamily);

    boolean usingExternalFont();

    String getSystemFontsXmlPath(String defPath);

    void onApplicationCreate(Application application);

    void onActivityCreate(Activity activity, Bundle savedInstanceState);

    void applyConfigurationToResources(Configuration config, int changes);

    boolean handleTextViewSetTypeface(Paint paint, Typeface tf);
}
