/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.selvatix.android.floatingevents;

class EmptyPlaceholder {}
