/* Stand-in for the uni-app runtime's UniJSMethod: marks a method a page may call by name. */
package io.dcloud.feature.uniapp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UniJSMethod {
    /** true: run on the UI thread; false: on the JS thread. */
    boolean uiThread() default true;
}
