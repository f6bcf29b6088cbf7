/*
 * Loads the app's settings from the raw JSON resource once and keeps them in a static instance
 * that every later getInstance call returns. Jackson fills the fields through the public setters,
 * so the JSON keys are applicationOptions, hasHomeBackgroundImage, isGroupLoyalty,
 * isSkipLocationsScreen and isConnectCheck. The class annotation makes Jackson skip any other
 * keys.
 */
package com.jalriren.tableup;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalriren.tableup.models.AppOption;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The app's settings, read once from res/raw/application_settings.json.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplicationSettings {

    /**
     * Assigned only by a successful first parse in getInstance and never replaced after that, so
     * the file is read once per process.
     */
    private static ApplicationSettings instance;

    private List<AppOption> applicationOptions;
    private boolean hasHomeBackgroundImage;
    private boolean isGroupLoyalty;
    private boolean isSkipLocationsScreen;
    private boolean isConnectCheck;

    /**
     * synchronized so two threads calling at the same moment cannot both parse the file. If the
     * read or parse fails, IllegalStateException is thrown and instance stays null, so the next
     * call tries again.
     */
    public static synchronized ApplicationSettings getInstance(Context context) {
        if (instance == null) {
            InputStream in = context.getResources().openRawResource(R.raw.application_settings);
            try {
                instance = new ObjectMapper().readValue(in, ApplicationSettings.class);
            } catch (IOException e) {
                throw new IllegalStateException("res/raw/application_settings.json cannot be read", e);
            }
        }
        return instance;
    }

    public List<AppOption> getApplicationOptions() {
        return applicationOptions;
    }

    public void setApplicationOptions(List<AppOption> applicationOptions) {
        this.applicationOptions = applicationOptions;
    }

    public boolean getHasHomeBackgroundImage() {
        return hasHomeBackgroundImage;
    }

    public void setHasHomeBackgroundImage(boolean hasHomeBackgroundImage) {
        this.hasHomeBackgroundImage = hasHomeBackgroundImage;
    }

    public boolean getIsGroupLoyalty() {
        return isGroupLoyalty;
    }

    public void setIsGroupLoyalty(boolean isGroupLoyalty) {
        this.isGroupLoyalty = isGroupLoyalty;
    }

    public boolean getIsSkipLocationsScreen() {
        return isSkipLocationsScreen;
    }

    public void setIsSkipLocationsScreen(boolean isSkipLocationsScreen) {
        this.isSkipLocationsScreen = isSkipLocationsScreen;
    }

    public boolean getIsConnectCheck() {
        return isConnectCheck;
    }

    public void setIsConnectCheck(boolean isConnectCheck) {
        this.isConnectCheck = isConnectCheck;
    }
}
