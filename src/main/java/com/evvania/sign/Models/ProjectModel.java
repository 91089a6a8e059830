/*
 * A plain holder for one project's name, two party emails, status and time string, filled by Gson
 * from stored JSON and read through its getters.
 */
package com.evvania.sign.Models;

public class ProjectModel {
    /**
     * All fields are Strings and start null; time holds the encoded date string as stored.
     */
    private String name, party1, party2, status, time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParty1() {
        return party1;
    }

    public void setParty1(String party1) {
        this.party1 = party1;
    }

    public String getParty2() {
        return party2;
    }

    public void setParty2(String party2) {
        this.party2 = party2;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
