package com.cynenix.rhoelements.rhoelements;

/**
 * The extension with full functionality that old-config mode creates; it adds nothing to the base
 * that a caller uses.
 */
public class WebkitExtension extends WebkitExtensionBase {
}
