// Small replacement for MagicIndicator (not served), written from the app's callers: a title is a View; the navigator marks the selected one with View.setSelected.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * Empty, unlike the library's.
 */
public interface IPagerTitleView {
}
