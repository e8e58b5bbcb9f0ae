// Small replacement for MagicIndicator (not served), written from the app's callers: an indicator is a View laid over the titles; the navigator tells it where the selected title is.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {
    /**
     * The library has no showUnder.
     */
    void showUnder(float left, float right);
}
