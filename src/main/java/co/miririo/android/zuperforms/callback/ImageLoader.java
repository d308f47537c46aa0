/*
 * Callback that loads the image at a URL into an ImageView for a form item builder.
 */
package co.miririo.android.zuperforms.callback;

import android.widget.ImageView;

import co.miririo.android.zuperforms.form.builder.FormItemBuilder;

import org.jetbrains.annotations.NotNull;

public interface ImageLoader {

    public void load(@NotNull String url, @NotNull FormItemBuilder<?> item, @NotNull ImageView imageView);
}
