/*
 * Mutable record for one resource: the key is fixed by the constructor, while URL, version, label,
 * hash, status and a TouchButton handler are filled in later through setters. Status starts at 0
 * and the handler at null until set.
 */
package jp.co.bellatix.billing;

import com.valvirio.config.dialog.TouchButton;

public class ResourceEntry {
    private String label;
    private String url;
    private String version;
    /**
     * Only the constructor assigns key; there is no setter for it.
     */
    private String key;
    private String hash;
    private TouchButton handler = null;
    private int status = 0;

    public ResourceEntry(String key) {
        this.key = key;
    }

    public String getUrl() {
        return this.url;
    }

    public void setStatus(int n) {
        this.status = n;
    }

    public void setHandler(TouchButton handler) {
        this.handler = handler;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getVersion() {
        return this.version;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatus() {
        return this.status;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public TouchButton getHandler() {
        return this.handler;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getKey() {
        return this.key;
    }
}
