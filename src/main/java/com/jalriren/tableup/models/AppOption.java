/*
 * Serializable Jackson model of an app option row: a title, a subtitle, a type from AppOptionType
 * and a url. Unknown JSON fields are ignored, so extra server fields do not break parsing.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppOption implements Serializable {
    private String title;
    private String subtitle;
    private AppOptionType appOptionType;
    private String url;

    /**
     * By default, Jackson reads this enum by constant name, so the JSON must carry exact names
     * such as "AppOptionTypeLoyalty".
     */
    public enum AppOptionType {
        AppOptionTypeLocation,
        AppOptionTypeLoyalty,
        AppOptionTypeOrder,
        AppOptionTypeVisitUs,
        AppOptionTypeWebSite,
        AppOptionTypeBrassTap,
        AppOptionTypeUntapped
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public AppOptionType getAppOptionType() {
        return appOptionType;
    }

    public void setAppOptionType(AppOptionType appOptionType) {
        this.appOptionType = appOptionType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
