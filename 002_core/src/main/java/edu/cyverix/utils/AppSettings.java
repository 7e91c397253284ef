package edu.cyverix.utils;

/**
 * Base of the application's settings, kept by the Core (Core.set/getAppSettings).
 */
public class AppSettings {
}
