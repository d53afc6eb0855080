/*
 * Encodes a yard position label layout as a string such as "B2-R1 C1/T1": each axis letter is
 * followed by a one-digit width and an optional delimiter. setLabelScheme builds that string piece
 * by piece. getFormattedYardPosition uses it to join names into a slot label. The slot-string
 * getters cut a label back apart by adding up the widths and delimiters that come before an axis.
 * getFormatElement reports the type, width and delimiter of the nth axis. All of these read
 * _schemeStringBuffer, which only the constructors and setLabelScheme write.
 */
package com.talbero.yard.business.model;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PositionLabelScheme {

    /**
     * Leaves the buffer empty; successive setLabelScheme calls build the scheme.
     */
    public PositionLabelScheme() {   }

    public PositionLabelScheme(@NotNull String inSchemeString) {
        // The string is not validated here. Every parser assumes each axis letter is followed by
        // exactly one digit.
        _schemeStringBuffer = new StringBuffer(inSchemeString);
    }

    @Override
    public String toString() {
        return _schemeStringBuffer.toString();
    }


    /**
     * These values index _axisCode, so they must stay in the same order as that array.
     */
    public static final int LABEL_FORMAT_TYPE_TIER = 0;

    public static final int LABEL_FORMAT_TYPE_COLUMN = 1;

    public static final int LABEL_FORMAT_TYPE_ROW = 2;

    public static final int LABEL_FORMAT_TYPE_BLOCK = 3;

    public static final int LABEL_FORMAT_TYPE_NONE = 4;

    public static final int LABEL_FORMAT_TYPE_SUBYARD = 5;

    public static final char AXIS_TIER = 'T';
    public static final char AXIS_COLUMN = 'C';
    public static final char AXIS_ROW = 'R';
    public static final char AXIS_BLOCK = 'B';
    /**
     * AXIS_NONE is a space, the same character as DELIM_SPACE, so in a scheme string it is always
     * read as a delimiter.
     */
    public static final char AXIS_NONE = ' ';
    public static final char AXIS_SUBYARD = 'S';

    /**
     * Used by the parsers to tell delimiters from axis letters; any other non-digit character
     * counts as an axis letter.
     */
    private final List<String> _delimiters = Arrays.asList(new String[]{" ", "-", "/", "_", ".", "*"});

    public static final String DELIM_SPACE = " ";
    public static final String DELIM_DASH = "-";
    public static final String DELIM_SLASH = "/";
    public static final String DELIM_USCORE = "_";
    public static final String DELIM_PERIOD = ".";
    public static final String DELIM_STAR = "*";

    /**
     * LABEL_FORMAT_TYPE_* constants map to this array.
     */
    private final char[] _axisCode = new char[]{AXIS_TIER, AXIS_COLUMN, AXIS_ROW, AXIS_BLOCK, AXIS_NONE, AXIS_SUBYARD};

    /**
     * A type outside 0..5 throws ArrayIndexOutOfBoundsException. NONE appends nothing, not even
     * its delimiter. Widths are read back as a single digit, so only counts 0 to 9 survive a round
     * trip.
     */
    public void setLabelScheme(int inLabelFormatType,
                               int inCharCount,
                               String inDelim) {
        char code = _axisCode[inLabelFormatType];
        if (code != AXIS_NONE) {
            _schemeStringBuffer.append(code);
            _schemeStringBuffer.append(inCharCount);
            if (!StringUtils.isEmpty(inDelim)) {
                _schemeStringBuffer.append(inDelim);
            }
        }
    }

    public String getFormattedYardPosition(String inSubYard, String inBlockName, String inRowName, String inColumnName, String inTierName) {
        StringBuffer buf = new StringBuffer();
        // A one-element array lets add() clear the pending separator; 0 means none is pending.
        char[] separator = new char[1];
        // After an axis letter, i++ skips the width digit handed to add(). With "B2-R1 C1/T1" and
        // names "A2", "2", "3", "4": B writes "A2", '-' waits, R writes "-2", and so on, giving
        // "A2-2 3/4".
        for (int i = 0; i < _schemeStringBuffer.length();) {
            char formatChar = _schemeStringBuffer.charAt(i++);
            switch (formatChar) {
                case AXIS_TIER:
                    add(inTierName, i++, buf, separator);
                    break;
                case AXIS_BLOCK:
                    add(inBlockName, i++, buf, separator);
                    break;
                case AXIS_COLUMN:
                    add(inColumnName, i++, buf, separator);
                    break;
                case AXIS_ROW:
                    add(inRowName, i++, buf, separator);
                    break;
                case AXIS_SUBYARD:
                    add(inSubYard, i++, buf, separator);
                    break;
                // Any other character becomes the pending separator, and only the last one is
                // kept. When a field is empty, its separator carries over to the next non-empty
                // field.
                default:
                    separator[0] = formatChar;
                    break;
            }
        }
        return buf.toString();
    }

    /*
     * Returns a substring of inSlotString that should be the INTERNAL NAME of the subyard.
     */
    @Nullable
    public String getSubYardStringFromSlotString(String inSlotString) {
        return getElemStringFromSlotString(AXIS_SUBYARD, inSlotString);
    }

    /*
     * Returns a substring of inSlotString that should be the INTERNAL NAME of the block.
     */
    @Nullable
    public String getBlockStringFromSlotString(String inSlotString) {
        return getElemStringFromSlotString(AXIS_BLOCK, inSlotString);
    }

    /*
     * Returns a substring of inSlotString that should be the INTERNAL NAME (not the user-friendly name) of the row.
     */
    @Nullable
    public String getRowStringFromSlotString(String inSlotString) {
        return getElemStringFromSlotString(AXIS_ROW, inSlotString);
    }

    /*
     * Returns a substring of inSlotString that should be the INTERNAL NAME (not the user-friendly name) of the column.
     */
    @Nullable
    public String getColumnStringFromSlotString(String inSlotString) {
        return getElemStringFromSlotString(AXIS_COLUMN, inSlotString);
    }

    /*
     * Returns a substring of inSlotString that should be the INTERNAL NAME (not the user-friendly name) of the tier.
     */
    @Nullable
    public String getTierStringFromSlotString(String inSlotString) {
        return getElemStringFromSlotString(AXIS_TIER, inSlotString);
    }

    /**
     * With no 'R', the index is -1, so the result is true whenever a 'C' exists; with neither
     * letter it is false.
     */
    public boolean isRowBeforeColumn() {
        String schemeStr = _schemeStringBuffer.toString();
        int rowIndex = schemeStr.indexOf('R');
        int colIndex = schemeStr.indexOf('C');
        return (rowIndex < colIndex);
    }

    /**
     * Counts axis letters from 0. For "B2-R1 C1/T1", index 1 gives ROW, width 1 and delimiter " ".
     * An index past the last letter gives type NONE, width 0 and "".
     */
    public PositionLabelElement getFormatElement(int inElementIndex) {
        int elemIndex = 0;
        int fieldLength = 0;
        char formatCharToUse = AXIS_NONE;
        String delimiter = "";

        int bufferLength = _schemeStringBuffer.length();
        for (int charCounter = 0;
             charCounter < bufferLength;
             charCounter++) {

            char formatChar = _schemeStringBuffer.charAt(charCounter);
            boolean isLabelFormatType = !Character.isDigit(formatChar) && !_delimiters.contains(Character.toString(formatChar));

            if (isLabelFormatType) {
                if (elemIndex == inElementIndex) {
                    formatCharToUse = formatChar;
                    // The width is a single digit; if a letter is the last character, charAt
                    // throws.
                    fieldLength = Integer.parseInt(Character.toString(_schemeStringBuffer.charAt(charCounter + 1)));
                    if (charCounter + 2 < bufferLength) {
                        delimiter = Character.toString(_schemeStringBuffer.charAt(charCounter + 2));
                        // A following character that is not a delimiter, such as the next axis
                        // letter, gives "".
                        delimiter = _delimiters.contains(delimiter) ? delimiter : "";
                    }

                    break;
                }
                elemIndex++;
            }
        }
        return new PositionLabelElement(getCodeType(formatCharToUse), (short) fieldLength, delimiter);
    }

    /**
     * An unknown letter gives -1.
     */
    private int getCodeType(char inCodeChar) {
        for (int i = 0; i < _axisCode.length; i++) {
            if (_axisCode[i] == inCodeChar) {
                return i;
            }
        }
        return -1;
    }

    @Nullable
    private String getElemStringFromSlotString(char inAxis, String inSlotString) {

        int fieldStart = 0;
        int fieldLength = 0;
        // For row in "B2-R1 C1/T1": B adds 2 and '-' adds 1, so the row starts at 3 and
        // substring(3, 4) of "A2-2 3/4" is "2".
        for (int i = 0; i < _schemeStringBuffer.length(); i++) {
            char formatChar = _schemeStringBuffer.charAt(i);
            boolean isCharDelimiter = _delimiters.contains(Character.toString(formatChar));
            boolean isLabelFormatType = !Character.isDigit(formatChar) && !isCharDelimiter;
            if (isLabelFormatType) {
                int length = Integer.parseInt(Character.toString(_schemeStringBuffer.charAt(i + 1)));
                if (inAxis == formatChar) {
                    fieldLength = length;
                    break;
                } else {
                    fieldStart += length;
                }

            } else if (isCharDelimiter) {
                fieldStart++;
            }
        }
        // Returns null when the axis is absent or has width 0, or when the start lies past the
        // slot string. A short slot string yields a truncated field.
        if (fieldLength <= 0 || fieldStart > inSlotString.length()) {
            return null;
        } else {
            return inSlotString.substring(fieldStart, Math.min(fieldStart + fieldLength, inSlotString.length()));
        }

    }

    /**
     * inIndex points at the width digit. The separator is written, then cleared, only when this
     * name is non-empty. Longer names are cut to the width, and shorter ones are not padded.
     */
    private void add(String inName, int inIndex, StringBuffer inBuf, char[] inSeparator) {
        if (StringUtils.isEmpty(inName)) {
            return;
        }
        if (inSeparator[0] != 0) {
            inBuf.append(inSeparator[0]);
            inSeparator[0] = 0;
        }
        int charCount = _schemeStringBuffer.charAt(inIndex) - '0';
        for (int i = 0; i < charCount; i++) {
            if (i < inName.length()) {
                inBuf.append(inName.charAt(i));
            }
        }
    }

    /**
     * The field initializer runs before the constructor body, so the one-argument constructor
     * replaces this buffer.
     */
    private StringBuffer _schemeStringBuffer = new StringBuffer(6);

}
