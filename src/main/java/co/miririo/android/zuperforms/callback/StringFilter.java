/*
 * Callback that tests whether a string matches; the string may be null.
 */
package co.miririo.android.zuperforms.callback;

import org.jetbrains.annotations.Nullable;

public interface StringFilter {

    public boolean matches(@Nullable String text);
}
