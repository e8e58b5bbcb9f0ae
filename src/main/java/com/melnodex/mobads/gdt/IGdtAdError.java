package com.melnodex.mobads.gdt;

/**
 * An error from the GDT ad SDK; the app only notes that it happened.
 */
public interface IGdtAdError {
}
