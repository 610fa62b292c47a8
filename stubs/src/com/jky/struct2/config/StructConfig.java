/* Stand-in for the in-house struct2 library's configuration: a switch for the library's debug logging. */
package com.jky.struct2.config;

public class StructConfig {

    /** When true the library logs its requests at debug level. */
    public static boolean enabled = true;

    private StructConfig() {
    }
}
