// Stand-in for the GrowingIO analytics agent (com.growingio.android:vds-android-agent; not served): the marker
// its build-time instrumentation puts on the classes and methods it rewrote.
package com.growingio.android.sdk.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
public @interface Instrumented {
}
