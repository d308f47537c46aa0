/*
 * Factory for form item view holders: given a context, the parent view group and the owning form
 * adapter, it must return a non-null holder.
 */
package co.miririo.android.zuperforms.form.factory;

import android.content.Context;
import android.view.ViewGroup;

import co.miririo.android.zuperforms.form.adapter.FormAdapter;
import co.miririo.android.zuperforms.viewholders.FormItemViewHolder;

import org.jetbrains.annotations.NotNull;

public interface ViewFactory {
    @NotNull
    FormItemViewHolder create(@NotNull Context context, @NotNull ViewGroup parent,  @NotNull FormAdapter formAdapter);
}
