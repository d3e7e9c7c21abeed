package com.galtelin.sokoban;

/**
 * An ad network as reported to the server. Equal when name and version are.
 */
public class AdNetworkInfo {
    public String name;
    public String version;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AdNetworkInfo)) return false;
        AdNetworkInfo other = (AdNetworkInfo) o;
        return String.valueOf(name).equals(String.valueOf(other.name))
                && String.valueOf(version).equals(String.valueOf(other.version));
    }

    @Override
    public int hashCode() {
        return String.valueOf(name).hashCode() * 31 + String.valueOf(version).hashCode();
    }
}
