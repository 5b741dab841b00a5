/*
 * Reads a count then that many UTF strings from the stream into the text table, then builds fixed
 * label arrays from chosen indexes and has Tables and ScoreText build their own names, so
 * loadStrings must run before any lookup. getText maps a null entry to emptyText, and formatText
 * fills %U placeholders left to right.
 */
package unnamed;

import com.ixvovio.game.GameMIDlet;

import java.io.DataInputStream;

public final class Strings {
    public static String[] menuItems;

    public static String[] buttonLabels;

    public static String[] helpLabels;

    public static String[] optionPairs;

    public static String[] choicePairs;

    public static String[] toggleLabelsA;

    public static String[] toggleLabelsB;
    public static String[] tabLabels;
    public static String[] actionLabels;
    public static String emptyText;
    public static String defaultText;
    public static String strings[] = null;

    public static final void loadStrings(DataInputStream in) throws Exception {
        strings = new String[in.readInt()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = in.readUTF();
        }
        menuItems = new String[]{getText(57), getText(58), getText(60), getText(61), getText(62), getText(63), getText(64), getText(221), getText(65), getText(66), getText(67)};
        buttonLabels = new String[]{getText(68), getText(69), getText(70), getText(71), getText(72), getText(73)};
        helpLabels = new String[]{getText(84), getText(85), getText(86), getText(87), getText(88)};
        // With vibration disabled each toggle list keeps only its first label.
        if (GameMIDlet.vibrationDisabled) {
            toggleLabelsA = new String[]{getText(135)};
            toggleLabelsB = new String[]{getText(134)};
        } else {
            toggleLabelsA = new String[]{getText(135), getText(137)};
            toggleLabelsB = new String[]{getText(134), getText(136)};
        }
        tabLabels = new String[]{getText(141), getText(221), getText(65), getText(142)};
        actionLabels = new String[]{getText(131), getText(130)};
        // Each entry joins a shared leading text with a per-option text.
        optionPairs = new String[]{getText(29) + getText(30), getText(29) + getText(31), getText(29) + getText(32)};
        choicePairs = new String[]{getText(33) + getText(34), getText(33) + getText(35), getText(33) + getText(36)};
        // Looked up but never stored.
        String[] extraLabels = {getText(219), getText(220)};
        emptyText = "";
        defaultText = getText(213);
        // Called after the table is filled, since ScoreText.initStrings reads it through getText.
        Tables.initTableNames();
        ScoreText.initStrings();
    }

    public static final String getText(int i) {
        return strings[i] == null
                ? emptyText : strings[i];
    }

    public static final String formatText(int i, String args[]) {
        String text = getText(i);
        for (int j = 0; j < args.length; j++) {
            // Each argument fills the first %U still left, e.g. "%U of %U" with 3 and 5 gives "3
            // of 5"; arguments beyond the placeholders change nothing.
            text = replaceFirst(text, "%U", args[j]);
        }
        return text;
    }

    public static final String formatTextOne(int i, String arg) {
        String[] args = {arg};
        return formatText(i, args);
    }

    public static final String replaceFirst(String source, String find, String replace) {
        // Only the first match is replaced; no match returns source as is.
        int i = source.indexOf(find);
        if (i != -1) {
            source = new StringBuffer().append(source.substring(0, i))
                    .append(replace).append(source.substring(i + find.length())).toString();
        }
        return source;
    }
}
