/*
 * Host patch: the maker's class beside the stock android.content.res.Configuration (the type of
 * Configuration.mOpExtraConfiguration), as a stand-in (added to the framework jar by
 * stubs/host/HostPatch.java).
 */
package android.content.res;

/**
 * The font part of a configuration. Font ids: 1 the default fonts, 2 the maker's sans, 100 to 999
 * OEM fonts, 1000 and up downloaded fonts.
 */
public class OpExtraConfiguration {
    /** Changes with each font change. */
    public int mFontSeq = 0;
    /** The user the font belongs to; -1 means not set. */
    public int mFontUserId = -1;
    /** The font id; 1 is the default fonts. */
    public int mFontID = 1;
}
