// Stand-in for Crosswalk's @JavascriptInterface: marks the methods XWalkView exposes to page scripts; the real Crosswalk runtime is not served.
package org.xwalk.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
