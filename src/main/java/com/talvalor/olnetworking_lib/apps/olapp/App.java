/*
 * Holds the data for one app entry: display name, id, icon and target URLs, HTTP method code, form
 * field, scope, and optional basic-auth credentials. The public fields and the setters write the
 * same state. Only setName changes its input before storing it, and the FormId accessors return
 * empty strings instead of null.
 */
package com.talvalor.olnetworking_lib.apps.olapp;

import android.text.Html;

import com.talvalor.olnetworking_lib.authentication.BasicAuthDict;

public class App {

    public String name;
    public String id;
    public String icon_url;
    public String form_name;
    public String form_value;
    public String method;
    public String url;
    public String trigger_url;
    public FormId form_id;

    private String scope;

    /**
     * Stays null until setBasicAuthDict is called, and getBasicAuthDict returns null until then.
     */
    private BasicAuthDict basicAuthDict = null;

    public BasicAuthDict getBasicAuthDict() {
        return basicAuthDict;
    }

    public void setBasicAuthDict(BasicAuthDict dict) {
        basicAuthDict = dict;
    }
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        // HTML entities are decoded before storing, e.g. "A &amp; B" becomes "A & B".
        this.name = Html.fromHtml(name).toString();
    }
    
    public String getIcon_url() {
        return icon_url;
    }
    
    public void setIcon_url(String iconUrl) {
        this.icon_url = iconUrl;
    }
    
    /**
     * Parses the stored string on every call, e.g. "1" gives 1. A null or non-numeric method
     * throws NumberFormatException.
     */
    public int getMethod() {
        return Integer.parseInt(method);
    }
    
    public void setMethod(String method) {
        this.method = method;
    }
    
    public FormId getForm_id() {
        return form_id;
    }
    
    public void setForm_id(FormId formId) {
        this.form_id = formId;
    }

    /**
     * Returns "" when there is no FormId or it has no value, so callers never receive null here.
     */
    public String getFormIdValue() {
        String result = "";
        FormId formid =  getForm_id();
        if (formid != null && formid.getValue() != null) {
            result = formid.getValue();
        }
        return result;
    }

    /**
     * Follows the same empty-string fallback as getFormIdValue, using the FormId name instead.
     */
    public String getFormIdName() {
        String result = "";
        FormId formid = getForm_id();
        if (formid != null && formid.getName() != null) {
            result = formid.getName();
        }
        return result;
    }

    public String getUrl() {
        return url;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }

    public String getTrigger_url() {
        return trigger_url;
    }

    public void setTrigger_url(String trigger_url) {
        this.trigger_url = trigger_url;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }


}
