package com.talvalor.olnetworking_lib.apps.olapp;

/**
 * The attribute that marks an app's login form: its name (e.g. "id") and the value to match.
 */
public class FormId {
    private String name;
    private String value;

    public FormId(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
