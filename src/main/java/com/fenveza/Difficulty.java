/*
 * Three difficulty levels; parse maps full names, "normal" and one-letter aliases (any case) to a
 * level, and returns null for null or unrecognised input.
 */
package com.fenveza;

public enum Difficulty {
    EASY, MEDIUM, HARD;

    public static Difficulty parse(String s) {
        if (s == null) return null;
        switch (s.toLowerCase()) {
            case "easy":
            case "e":
                return EASY;
            case "medium":
            case "m":
            case "normal":
                return MEDIUM;
            case "hard":
            case "h":
                return HARD;
        }
        return null;
    }
}
