/*
 * Mutable data bag whose public fields callers fill directly; bgids starts as an empty list rather
 * than null.
 */
package com.galtelin.sokoban;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A banner show report, posted by UploadTask.
 */
public class ShowRequest {
    public String agid;
    public String vid;
    public Map<String, String> info;
    public Map<String, String> dynamicInfo;
    public EventRecord client;
    public List<String> bgids = new ArrayList<String>();
}
