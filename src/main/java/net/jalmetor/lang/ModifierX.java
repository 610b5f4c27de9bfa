/*
 * Maps each reflection modifier bit to its source keyword and reports which of those bits a
 * modifier int carries. All the isIn overloads reduce to one AND test on the int. The two static
 * methods scan every constant in declaration order: one joins matched keywords into a string and
 * rejects unknown bits, the other collects the matches into a set.
 */
package net.jalmetor.lang;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

public enum ModifierX {

    /**
     * Declaration order sets the order of keywords in getModifiers output, so a public static mask
     * prints as "static public".
     */
    FINAL("final", Modifier.FINAL),
            STATIC("static", Modifier.STATIC),
            NATIVE("native", Modifier.NATIVE),
            ABSTRACT("abstract", Modifier.ABSTRACT),
            PRIVATE("private", Modifier.PRIVATE),
            PUBLIC("public", Modifier.PUBLIC),
            PROTECTED("protected", Modifier.PROTECTED),
            INTERFACE("interface", Modifier.INTERFACE),
            STRICT("strict", Modifier.STRICT),
            SYNCHRONIZED("synchronized", Modifier.SYNCHRONIZED),
            TRANSIENT("transient", Modifier.TRANSIENT),
            VOLATILE("volatile", Modifier.VOLATILE),
            /** has same bitmask as VOLATILE */
            BRIDGE("bridge", 0x0040),
            ENUM("enum", 0x4000),
            ANNOTATION("annotation", 0x2000),
            SYNTHETIC("synthetic", 0x1000),
            /** has same bitMask as TRANSIENT*/
            VARARGS("varargs", 0x0080),
            ;

    private String keyword_;
    private int bitMask_;


    ModifierX(String keyword, int bitMask) {
        keyword_ = keyword;
        bitMask_ = bitMask;

    }

    public String getKeyword() {
        return keyword_;
    }

    public int getBitMask() {
        return bitMask_;
    }

    public boolean isIn(Method method) {
        return isIn(method.getModifiers());
    }

    public boolean isIn(Class<?> clazz) {
        return isIn(clazz.getModifiers());
    }

    public boolean isIn(Field field) {
        return isIn(field.getModifiers());
    }

    /**
     * Every constant holds a single bit, so any overlap means that bit is set, and a mask of 0
     * matches nothing.
     */
    public boolean isIn(int bitMask) {
        return (bitMask_ & bitMask) != 0;
    }


    public static String getModifiers(final int targetBitMask) {
        StringBuilder sb = new StringBuilder();
        int bitMask = targetBitMask;
        for (ModifierX m : ModifierX.class.getEnumConstants()) {
            // Matching tests the original mask, not the cleared copy, so bit 0x0080 yields both
            // transient and varargs, and 0x0040 both volatile and bridge.
            if (m.isIn(targetBitMask)) {
                if (sb.length() > 0) sb.append(" ");
                sb.append(m.getKeyword());
                // Each matched constant's bits are cleared; bits still set after the loop raise a
                // RuntimeException.
                bitMask = bitMask & ~m.getBitMask();
            }
        }
        if (bitMask != 0) {
            throw new RuntimeException("not all modifiers found " + bitMask + "  " + targetBitMask + " " + sb.toString());
        }
        return sb.toString();
    }

    /**
     * Unlike getModifiers, bits with no constant are ignored here, and a mask of 0 gives an empty
     * set.
     */
    public static Set<ModifierX> getModifierSet(final int targetBitMask) {
        Set<ModifierX> modifiers = new HashSet<ModifierX>();
        for (ModifierX m : ModifierX.class.getEnumConstants()) {
            if (m.isIn(targetBitMask)) {
                modifiers.add(m);
            }
        }
        return modifiers;
    }

}
