/* Stand-in for the platform's com.talbero.argo.testharness.RequiredFixture, which is not in this tree. */
package com.talbero.argo.testharness;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a static method of a test mixin interface answering a fixture every test using the mixin needs. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RequiredFixture {
}
