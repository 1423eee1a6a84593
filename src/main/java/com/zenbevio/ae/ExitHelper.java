/*
 * Exposes a static init hook that takes a Context and ignores it.
 */
package com.zenbevio.ae;

import android.content.Context;

public class ExitHelper
{
    // Intentionally does nothing.
    public static void init(Context context) {
    }
}
