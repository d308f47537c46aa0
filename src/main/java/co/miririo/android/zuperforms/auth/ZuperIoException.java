/*
 * An IOException subtype that declares no members of its own.
 */
package co.miririo.android.zuperforms.auth;

import java.io.IOException;

public final class ZuperIoException extends IOException {}
