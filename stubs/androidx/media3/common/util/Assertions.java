// Stand-in for media3's androidx.media3.common.util.Assertions: the served library has no create,
// so this holds that one member, which gives back the stream it is handed.
package androidx.media3.common.util;

public final class Assertions {
    private Assertions() {
    }

    public static <T> T create(Object source, T stream) {
        return stream;
    }
}
