/*
 * Contract for checking an owner in to an application by package name and application name,
 * returning the award the server grants.
 */
package com.tortanor.music.dormerex.tapler;

import com.tortanor.music.dormerex.model.TaplerAward;
import com.tortanor.music.dormerex.model.TaplerOwner;

public interface TaplerApplicationService {
    public static final String PATH_API_TAPLERS_CHECK_IN = "checkins";

    public TaplerAward checkIn(TaplerOwner owner, String packageName, String applicationName);
}
