/*
 * An Intent subclass that adds no fields or behaviour of its own.
 */
package com.fenrelia.platform.ui.utils;

import android.content.Intent;

public class KYIntent extends Intent{

}
