package com.talbero.ngpc;

import com.google.gson.Gson;
import com.talbero.ngpc.presentation.view.SlotViewModel;
import com.talbero.ngpc.presentation.view.YardSectionViewModel;
import com.talbero.yard.presentation.view.model.PositionableViewModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Base of the ngpc view model tests. It builds yard section views without a yard store: a section
 * of GLYPH_SIZE columns by GLYPH_SIZE tiers whose occupied slots draw a capital letter, so two
 * views are easy to tell apart and the same letter and index always give the same view.
 */
public abstract class YardTest {

    protected static final Logger LOGGER = Logger.getLogger(YardTest.class);

    /** Columns and tiers of a letter section. */
    protected static final int GLYPH_SIZE = 5;

    /** Default colour used by the ngpc views when no colour scheme applies. */
    private static final String DEFAULT_COLOR = "#666666";

    /** 5x5 glyphs of 'A'..'Z', top row first, rows separated by '/'; '#' is an occupied slot. */
    private static final String[] GLYPHS = {
            ".###./#...#/#####/#...#/#...#", "####./#...#/####./#...#/####.", ".####/#..../#..../#..../.####",
            "####./#...#/#...#/#...#/####.", "#####/#..../####./#..../#####", "#####/#..../####./#..../#....",
            ".####/#..../#..##/#...#/.###.", "#...#/#...#/#####/#...#/#...#", "#####/..#../..#../..#../#####",
            "..###/...#./...#./#..#./.##..", "#...#/#..#./###../#..#./#...#", "#..../#..../#..../#..../#####",
            "#...#/##.##/#.#.#/#...#/#...#", "#...#/##..#/#.#.#/#..##/#...#", ".###./#...#/#...#/#...#/.###.",
            "####./#...#/####./#..../#....", ".###./#...#/#.#.#/#..#./.##.#", "####./#...#/####./#..#./#...#",
            ".####/#..../.###./....#/####.", "#####/..#../..#../..#../..#..", "#...#/#...#/#...#/#...#/.###.",
            "#...#/#...#/#...#/.#.#./..#..", "#...#/#...#/#.#.#/##.##/#...#", "#...#/.#.#./..#../.#.#./#...#",
            "#...#/.#.#./..#../..#../..#..", "#####/...#./..#../.#.../#####"
    };

    protected final Gson _gson = new Gson();

    /**
     * Logs the glyph of the letter as text, one line per tier, top tier first.
     */
    protected void printChar(char inLetter) {
        StringBuilder sb = new StringBuilder();
        for (String row : getGlyph(inLetter)) {
            // Blanks the free slots so only the '#' cells stand out in the log.
            sb.append(row.replace('.', ' ')).append('\n');
        }
        LOGGER.info(sb.toString());
    }

    /**
     * Builds the view of a section named by the letter and the index (e.g. "A1"); the index is also
     * the section gkey and row. Every slot of the grid is listed, and one 20' unit stands in each
     * slot where the glyph has a '#'.
     */
    protected YardSectionViewModel createAlphaSectionView(char inLetter, int inIndex) {
        // Throws IllegalArgumentException before anything is built if the letter is not A to Z in
        // either case.
        String[] glyph = getGlyph(inLetter);
        Long sectionGkey = (long) inIndex;
        // The letter is upper-cased and the index appended, so ('b', 3) gives "B3".
        String sectionName = String.valueOf(Character.toUpperCase(inLetter)) + inIndex;

        List<String> columnLabels = new ArrayList<>();
        List<String> rowLabels = new ArrayList<>();
        // Columns are labelled 1 to 5 from the left, and rows 5 down to 1, so the first row label
        // belongs to the top tier.
        for (int i = 0; i < GLYPH_SIZE; i++) {
            columnLabels.add(String.valueOf(i + 1));
            rowLabels.add(String.valueOf(GLYPH_SIZE - i));
        }

        List<SlotViewModel> slots = new ArrayList<>();
        List<PositionableViewModel> units = new ArrayList<>();
        // The counter is raised before each use, so the units of index 3 get gkeys 301 up to at
        // most 325. With at most 25 occupied slots, sections with different non-negative indexes
        // never share a gkey. The long multiply keeps a large index from overflowing int.
        long unitGkey = inIndex * 100L;
        for (int column = 0; column < GLYPH_SIZE; column++) {
            // Section name plus a two-digit column: "B3" at column 0 gives "B301".
            String stackName = String.format("%s%02d", sectionName, column + 1);
            for (int rowFromTop = 0; rowFromTop < GLYPH_SIZE; rowFromTop++) {
                // Glyph rows run top first but tiers count up from the ground, so rowFromTop 0 is
                // tier 5 and rowFromTop 4 is tier 1.
                long tier = GLYPH_SIZE - rowFromTop;
                String tierName = String.valueOf(tier);
                slots.add(new SlotViewModel(stackName, sectionGkey, (long) column, sectionGkey, GLYPH_SIZE - tier, tierName, false));
                if (glyph[rowFromTop].charAt(column) == '#') {
                    unitGkey++;
                    // Built from the same stack and tier names just passed to the slot above.
                    String slot = SlotViewModel.getNameWithTier(stackName, tierName);
                    // The unit id is "TEST" plus the gkey in seven digits, e.g. TEST0000301.
                    units.add(new PositionableViewModel(unitGkey, DEFAULT_COLOR, DEFAULT_COLOR, DEFAULT_COLOR, Boolean.FALSE,
                            slot, String.format("TEST%07d", unitGkey), "BASIC20", null, "2200", "EXPRT", Boolean.FALSE,
                            "FCL", "", "UNIT_FACILITY_VISIT", Boolean.FALSE, slot, unitGkey, String.valueOf(Character.toUpperCase(inLetter)),
                            Boolean.FALSE, Boolean.FALSE, "NOM20", "", "", Boolean.FALSE));
                }
            }
        }
        return new YardSectionViewModel(sectionGkey, sectionName, GLYPH_SIZE, GLYPH_SIZE,
                YardSectionViewModel.DEFAULT_CELL_WIDTH, YardSectionViewModel.DEFAULT_CELL_HEIGHT,
                columnLabels, rowLabels, slots, units);
    }

    private static String[] getGlyph(char inLetter) {
        char letter = Character.toUpperCase(inLetter);
        // Upper-casing first lets 'a' and 'A' give the same glyph.
        if (letter < 'A' || letter > 'Z') {
            throw new IllegalArgumentException("No glyph for '" + inLetter + "', only letters A to Z");
        }
        // Splitting at '/' gives five row strings of five characters each, top row first.
        return GLYPHS[letter - 'A'].split("/");
    }
}
