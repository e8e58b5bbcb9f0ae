/*
 * Asks for count GDT feed ads in one load.
 */
package com.melnodex.mobads.gdt;

/**
 * Loads GDT native (feed) ads; the result goes to the IGdtNativeAdListener given when it was
 * made.
 */
public interface IGdtNativeAd {
    void loadAD(int count);
}
