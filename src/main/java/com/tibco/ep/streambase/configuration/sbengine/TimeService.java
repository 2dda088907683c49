package com.tibco.ep.streambase.configuration.sbengine;

import com.tibco.ep.dtm.configuration.hocon.parser.Configuration;

/**
 * The TimeService object controls the time source for logical versus wall-clock times.
 */
final class TimeService extends Configuration {

    /**
     * Type of time service.
     */
    public enum TimeServiceType {
        /**
         * The logical time is set to a controllable time source that can be advanced.
         */
        CONTROLLABLE("CONTROLLABLE"),
        /**
         * The logical time is set to DTM time.
         */
        DTM_TIME("DTM_TIME"),

        /**
         * The logical time is set to the Wall-Clock time
         */
        WALLCLOCK("WALLCLOCK");

        /**
         * Each value string equals its constant's name.
         */
        private final String value;

        TimeServiceType(String s) {
            value = s;
        }

        /**
         * @return The string value
         */
        public String getValue() {
            return value;
        }
    };

    /**
     * Wall-clock time unless the configuration says otherwise.
     */
    TimeServiceType type = TimeServiceType.WALLCLOCK;
    /**
     * Has no default and stays null when not configured.
     */
    String targetTime;
}
