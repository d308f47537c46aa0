/*
 * A FileProvider subclass that adds nothing to the androidx FileProvider.
 */
package co.miririo.android.zuperforms.util;

import androidx.core.content.FileProvider;

public class ZuperFileProvider extends FileProvider {
}
