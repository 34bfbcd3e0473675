// A stand-in for the WrappedContext helper (not served here): a plain ContextWrapper around the base
// context, which every call goes through unchanged.
package com.context.wrapper;

import android.content.Context;
import android.content.ContextWrapper;

public class WrappedContext extends ContextWrapper {

    public WrappedContext(Context base) {
        super(base);
    }
}
