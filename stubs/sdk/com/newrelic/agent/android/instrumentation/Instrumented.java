/*
 * Stand-in for New Relic's Android agent (com.newrelic.agent.android.instrumentation), which no registry serves:
 * the mark its build plugin puts on instrumented classes. Nothing reads it here.
 */
package com.newrelic.agent.android.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Instrumented {
}
