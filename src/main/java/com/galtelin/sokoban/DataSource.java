package com.galtelin.sokoban;

import java.util.List;

/**
 * Provides a common interface for data sources
 */
public interface DataSource {

    /**
     * Data source can implement this method to return whether it is available or not
     * 
     * @return true if this data source is available, false otherwise
     */
    public boolean isAvailable();

    /**
     * Data source can implement this method to return all its current data
     * 
     * @return A List of AdNetworkInfo objects
     */
    public List<AdNetworkInfo> getItems();
}
