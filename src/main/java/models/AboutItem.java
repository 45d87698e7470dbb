/*
 * Holds the ten text values of the app details. They are set once in the constructor and read back
 * through getters. No field can change afterwards, so a new value means a new AboutItem.
 */
package models;

/**
 * The app details shown on the about screen (AppConfig.aboutItem).
 */
public class AboutItem {

    private final String appName, appLogo, appDescription, appVersion, company, contact, email, website, privacy, terms;

    /**
     * The argument order is the one DBHelper uses both ways: loadAbout passes v[0] to v[9] in
     * COLUMNS order, and saveAbout reads the getters in that order. A reordering here must be
     * matched there. No argument is checked, so null is kept as given.
     */
    public AboutItem(String appName, String appLogo, String appDescription, String appVersion, String company,
                     String contact, String email, String website, String privacy, String terms) {
        this.appName = appName;
        this.appLogo = appLogo;
        this.appDescription = appDescription;
        this.appVersion = appVersion;
        this.company = company;
        this.contact = contact;
        this.email = email;
        this.website = website;
        this.privacy = privacy;
        this.terms = terms;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getCompany() {
        return company;
    }

    public String getContact() {
        return contact;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    public String getPrivacy() {
        return privacy;
    }

    public String getTerms() {
        return terms;
    }
}
