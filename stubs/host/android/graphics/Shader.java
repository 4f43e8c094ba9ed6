/*
 * Host patch: the maker's addition to the stock android.graphics.Shader, as a stand-in (merged into
 * the framework jar by stubs/host/HostPatch.java).
 */
package android.graphics;

public class Shader {
    boolean mOpColorfulShader;

    /** The shader to draw with in dark mode; the base class keeps itself. */
    public Shader getDarkModeShader() {
        return this;
    }

    public boolean isColorfulShader() {
        return mOpColorfulShader;
    }

    public void setColorfulShader(boolean colorful) {
        mOpColorfulShader = colorful;
    }
}
