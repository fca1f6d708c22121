/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.brametix.mbank.view;

public class RectPageIndicator {}
