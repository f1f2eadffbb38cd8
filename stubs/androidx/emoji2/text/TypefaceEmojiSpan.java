// Stand-in for emoji2's TypefaceEmojiSpan (served, but only emoji2's own package can build one):
// a span that marks an emoji in text.
package androidx.emoji2.text;

/**
 * Not a span here; emoji2's class extends EmojiSpan, which is a ReplacementSpan.
 */
public final class TypefaceEmojiSpan {
}
