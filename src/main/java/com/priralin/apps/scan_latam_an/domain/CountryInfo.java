/*
 * Holds a country's name, ISO code and a from/to date pair, all set once by the constructor. The
 * code and both dates have getters, but the name does not.
 */
package com.priralin.apps.scan_latam_an.domain;

import java.util.Date;

public class CountryInfo {

    private String name;
    private String iso;
    private Date fromDate;
    private Date toDate;

    public CountryInfo(String name, String iso, Date fromDate, Date toDate) {
        this.name = name;
        this.iso = iso;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    public String getIso() {
        return iso;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

}
