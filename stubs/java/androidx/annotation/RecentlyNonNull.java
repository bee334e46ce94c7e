/*
 * Stand-in for androidx.annotation.RecentlyNonNull, which the served androidx.annotation jars do
 * not ship (it lives in the platform's own stubs). A documentation marker only.
 */
package androidx.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface RecentlyNonNull {
}
