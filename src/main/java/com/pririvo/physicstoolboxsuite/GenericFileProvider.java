/*
 * Subclasses the support library FileProvider without adding or overriding any behavior.
 */
package com.pririvo.physicstoolboxsuite;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
