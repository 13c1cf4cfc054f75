/*
 * Key names for extras carried with platform UI event data.
 */
package com.fenrelia.platform.ui.api;

public interface IEventDataField {
    String EXTRA_USER = "extra_user";
    String EXTRA_ERROR_MESSAGE = "extra_error_message";
}
