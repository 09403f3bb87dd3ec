/*
 * Plain data holder that pairs a waiter's full name with an id, both strings, and exposes them
 * through public fields and matching getters and setters.
 */
package com.garvirex.insuitbusiness;

public class Waiter {
    public String fullname;
    public String id;

    public Waiter(String fname, String id)
    {
        this.fullname = fname;
        this.id = id;
    }

    public String getFullname() {

        return fullname;
    }

    public String getId(){
        return id;
    }

    public void setFullname(String value) {
        this.fullname = value;
    }

    public void setId(String value) {
        this.id = value;
    }
}
