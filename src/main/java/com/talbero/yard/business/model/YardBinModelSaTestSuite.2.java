package com.talbero.yard.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.graph.Graph;
import java.util.List;

/**
 * Each test runs its persistence work inside a session for the yard fixture and calls
 * throwIfError, so a failure inside the lambda fails the test instead of being lost in the session
 * runner.
 */
public class YardBinModelSaTestSuite extends BaseYardTestCase {

    /**
     * These fields carry results out of the session lambda, which cannot assign local variables of
     * the enclosing method.
     */
    private boolean _graphFound;
    private byte[] _compiledYard;
    private long _yardGkey;

    public void testYPMCaching() {
        sessionForYard1111().invokeRunnable(() -> {
            AbstractBin model = getYrd1111().getYrdBinModel();

            // Whether a graph named "PRIMARY" already hangs off the bin model decides below if the
            // model must be rebuilt before the caching checks run.
            _graphFound = Graph.findGraphFromOwningBinAndName(model, "PRIMARY") != null;

            // The compiled yard bytes are read inside the session so they are still usable after
            // it closes, when the reader needs them.
            Yard yard = (Yard) _hibernateApi.load(Yard.class, _yardGkey);
            _compiledYard = yard.getYrdCompiledYard();
        }).throwIfError();

        // Build the yard model from the compiled yard when no primary graph exists yet
        if (!_graphFound) {
            // The rebuild runs outside the session lambda and under a yard-scoped system user
            // context, so it gets its own context rather than the test session's.
            YardModelReader ymr = new YardModelReader();
            try {
                UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, _yardGkey);
                ymr.updateOrCreateYardModelFromBinaryFile(userContext, _compiledYard, Long.valueOf(_yardGkey));
            } catch (BizViolation inBizViolation) {
                // Any BizViolation while building the model fails the test, because the caching
                // checks below need a complete model.
                fail();
            }
        }

        // The standard caching check runs before the large one; both rely on the model built
        // above.
        doStdYPMCachingTest();
        doLargeYPMCachingTest();
        assertTrue(true);
    }

    public void testYardBlockNameLengths() {
        sessionForYard1111().invokeRunnable(() -> {
            final String validName = "012345";
            final String invalidName = "0123456";

            AbstractBlock block = null;

            AbstractBin model = getYrd1111().getYrdBinModel();
            // Only descendants of bin type "ABM_BLOCK" are searched; a null list or null entries
            // are skipped, and the first bin that downcasts to a block is used.
            List<AbstractBin> bins = model.findDescendantsOfBinType(BinType.findBinType("ABM_BLOCK"));
            if (bins != null) {
                for (AbstractBin bin : bins) {
                    if (bin != null) {
                        block = (AbstractBlock) HibernateApi.getInstance().downcast(bin, AbstractBlock.class);
                        if (block != null) break;
                    }
                }
            }

            // If no block bin exists the test stops here, before any name is changed.
            assertNotNull(block);

            final String originalName = block.getAbnName();

            // Writing the current name back first shows that a plain save passes, so a later
            // rejection comes from the new value and not from the block's existing state.
            try {
                block.setFieldValue(BinField.ABN_NAME, originalName);
                HibernateApi.getInstance().flush();

                String currentName = block.getAbnName();
                assertEquals(originalName, currentName);
            } catch (Exception ex) {
                // An assertion failure is an Error, not an Exception, so it passes through these
                // catch blocks and still fails the test.
                assertTrue(false);
            }

            try {
                // Six characters is the longest block name expected to be accepted.
                block.setFieldValue(BinField.ABN_NAME, validName);
                HibernateApi.getInstance().flush();

                String currentname = block.getAbnName();
                assertEquals(validName, currentname);
            } catch (Exception ex) {
                // The name is restored before failing so the block does not keep the rejected
                // value for the later steps.
                block.setFieldValue(BinField.ABN_NAME, originalName);
                assertTrue(false);
            }

            try {
                // Seven characters, one more than the valid name, must be rejected at or before
                // the flush; reaching the assertion after the flush means it was accepted.
                block.setFieldValue(BinField.ABN_NAME, invalidName);
                HibernateApi.getInstance().flush();

                block.setFieldValue(BinField.ABN_NAME, originalName);
                assertTrue(false);
            } catch (Exception ex) {

            } finally {
                // The finally block restores the original name whether or not the rejection
                // happened, so the final check below compares against it.
                block.setFieldValue(BinField.ABN_NAME, originalName);
            }

            {
                // The name must be back to its original value after all three steps; this proves
                // the cleanup worked.
                String currentName = block.getAbnName();
                assertEquals(originalName, currentName);
            }

        }).throwIfError();
    }

    public void testYardBinModelNameLengths() {
        // Ten characters is the longest bin model name expected to be accepted, and eleven must be
        // rejected, so the model allows longer names than a block.
        final String validName = "0123456789";
        final String invalidName = "0123456789a";

        sessionForYard1111().invokeRunnable(() -> {
            AbstractBin model = getYrd1111().getYrdBinModel();

            final String originalName = model.getAbnName();

            try {
                // The same three-step pattern as the block test applies: rewrite the original, set
                // the longest valid name, then expect the overlong name to fail.
                model.setFieldValue(BinField.ABN_NAME, originalName);
                HibernateApi.getInstance().flush();

                String currentName = model.getAbnName();
                assertEquals(originalName, currentName);
            } catch (Exception ex) {
                assertTrue(false);
            }

            try {
                model.setFieldValue(BinField.ABN_NAME, validName);
                HibernateApi.getInstance().flush();

                String currentname = model.getAbnName();
                assertEquals(validName, currentname);
            } catch (Exception ex) {
                model.setFieldValue(BinField.ABN_NAME, originalName);
                assertTrue(false);
            }

            try {
                // The eleven-character name must be rejected at or before the flush.
                model.setFieldValue(BinField.ABN_NAME, invalidName);
                HibernateApi.getInstance().flush();

                model.setFieldValue(BinField.ABN_NAME, originalName);
                assertTrue(false);
            } catch (Exception ex) {

            } finally {
                // The original model name is always restored so the later check and other tests
                // see the fixture unchanged.
                model.setFieldValue(BinField.ABN_NAME, originalName);
            }

            {
                String currentName = model.getAbnName();
                assertEquals(originalName, currentName);
            }

        }).throwIfError();
    }

    public void testSanityLabelPatterns() {
        sessionForYard1111().invokeRunnable(() -> {
            // Every label test works on the first block that doFindFirstBlock returns.
            AbstractYardBlock block = doFindFirstBlock();
            assertNotNull(block);

            // All five label values must be present and non-empty before the rewrite; an empty
            // label would make the round trip prove nothing.
            String originalAyblkLabelSchemeHost = block.getAyblkLabelSchemeHost();
            assertNotNull(originalAyblkLabelSchemeHost);
            assertFalse(originalAyblkLabelSchemeHost.isEmpty());
            String originalAyblkLabelUIFullPosition = block.getAyblkLabelUIFullPosition();
            assertNotNull(originalAyblkLabelUIFullPosition);
            assertFalse(originalAyblkLabelUIFullPosition.isEmpty());
            String originalAyblkLabelUIColOnly = block.getAyblkLabelUIColOnly();
            assertNotNull(originalAyblkLabelUIColOnly);
            assertFalse(originalAyblkLabelUIColOnly.isEmpty());
            String originalAyblkLabelUIRowOnly = block.getAyblkLabelUIRowOnly();
            assertNotNull(originalAyblkLabelUIRowOnly);
            assertFalse(originalAyblkLabelUIRowOnly.isEmpty());
            String originalAyblkLabelUITierOnly = block.getAyblkLabelUITierOnly();
            assertNotNull(originalAyblkLabelUITierOnly);
            assertFalse(originalAyblkLabelUITierOnly.isEmpty());


            // Each stored label is written back unchanged and flushed on its own, so the assertion
            // message names the exact label that broke.
            try {
                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
                HibernateApi.getInstance().flush();

                assertEquals("Host name mismatch", originalAyblkLabelSchemeHost, block.getAyblkLabelSchemeHost());

                block.setAyblkLabelUIFullPosition(originalAyblkLabelUIFullPosition);
                HibernateApi.getInstance().flush();

                assertEquals("Full UI name mismatch", originalAyblkLabelUIFullPosition, block.getAyblkLabelUIFullPosition());

                block.setAyblkLabelUIColOnly(originalAyblkLabelUIColOnly);
                HibernateApi.getInstance().flush();

                assertEquals("Column name mismatch", originalAyblkLabelUIColOnly, block.getAyblkLabelUIColOnly());

                block.setAyblkLabelUIRowOnly(originalAyblkLabelUIRowOnly);
                HibernateApi.getInstance().flush();

                assertEquals("Row name mismatch", originalAyblkLabelUIRowOnly, block.getAyblkLabelUIRowOnly());

                block.setAyblkLabelUITierOnly(originalAyblkLabelUITierOnly);
                HibernateApi.getInstance().flush();

                assertEquals("Tier name mismatch", originalAyblkLabelUITierOnly, block.getAyblkLabelUITierOnly());
            } catch (Exception ex) {
                // The exception message is passed on so the report shows why a write of an already
                // stored label failed.
                assertTrue(ex.getMessage(), false);
            }

        }).throwIfError();
    }

    public void testValidLabelSchemeHostPattern() {
        sessionForYard1111().invokeRunnable(() -> {
            AbstractYardBlock block = doFindFirstBlock();
            assertNotNull(block);

            // A pattern with block, column and row parts and no separators between block and
            // column is expected to be accepted for the host label.
            final String validPattern1 = "B5C1-R1"; // Single digit coordinates for blocks, columns, and rows
            final String originalAyblkLabelSchemeHost = block.getAyblkLabelSchemeHost();

            try {
                block.setAyblkLabelSchemeHost(validPattern1);
                HibernateApi.getInstance().flush();
                String currentPattern = block.getAyblkLabelSchemeHost();
                assertEquals(validPattern1, currentPattern);
            } catch (Exception ex) {
                assertTrue(false);
            } finally {
                // The host label is restored in finally, whether the assertion passed or not.
                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
            }
        }).throwIfError();
    }

    public void testInvalidLabelSchemeHostPattern() {
        sessionForYard1111().invokeRunnable(() -> {
            AbstractYardBlock block = doFindFirstBlock();
            assertNotNull(block);

            // Each invalid host pattern gets its own try block, so one pattern accepted by mistake
            // does not stop the others from being checked.
            final String invalidPattern1 = "X1Y2Z3"; // Incorrect letters for blocks, columns, and rows
            final String invalidPattern2 = "B5-C1-R2"; // Hyphens between block, column, and row
            final String invalidPattern3 = "B3C2T1"; // Inclusion of tiers, only blocks, columns, and rows are allowed
            final String invalidPattern4 = "B6#C1"; // Special character inserted
            final String invalidPattern5 = "B1/C5/R1"; // Incorrect separators (using '/' instead of hyphens)
            final String invalidPattern6 = "B1*C1*R5"; // Incorrect separators (using '*')
            final String invalidPattern7 = "B1-R1-T5"; // Inclusion of tiers, only blocks, columns, and rows are allowed (+ hyphens)

            final String originalAyblkLabelSchemeHost = block.getAyblkLabelSchemeHost();

            try {
                // A pattern is rejected when setting or flushing throws; reaching the assertion
                // means it was accepted.
                block.setAyblkLabelSchemeHost(invalidPattern1);
                HibernateApi.getInstance().flush();

                // The original value is set back before the failing assertion so the block is not
                // left with the accepted bad pattern.
                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
                assertTrue(false);
            } catch (Exception ex) {

            } finally {
                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
            }

            try {
                block.setAyblkLabelSchemeHost(invalidPattern2);
                HibernateApi.getInstance().flush();

                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
                assertTrue(false);
            } catch (Exception ex) {

            } finally {
                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
            }

            try {
                block.setAyblkLabelSchemeHost(invalidPattern3);
                HibernateApi.getInstance().flush();

                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
                assertTrue(false);
            } catch (Exception ex) {

            } finally {
                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
            }

            try {
                block.setAyblkLabelSchemeHost(invalidPattern4);
                HibernateApi.getInstance().flush();

                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
                assertTrue(false);
            } catch (Exception ex) {

            } finally {
                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
            }

            try {
                block.setAyblkLabelSchemeHost(invalidPattern5);
                HibernateApi.getInstance().flush();

                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
                assertTrue(false);
            } catch (Exception ex) {

            } finally {
                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
            }

            try {
                block.setAyblkLabelSchemeHost(invalidPattern6);
                HibernateApi.getInstance().flush();

                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
                assertTrue(false);
            } catch (Exception ex) {

            } finally {
                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
            }

            try {
                block.setAyblkLabelSchemeHost(invalidPattern7);
                HibernateApi.getInstance().flush();

                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
                assertTrue(false);
            } catch (Exception ex) {

            } finally {
                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
            }

        }).throwIfError();
    }

    public void testValidLabelUIFullPositionPattern() {
        sessionForYard1111().invokeRunnable(() -> {
            AbstractYardBlock block = doFindFirstBlock();
            assertNotNull(block);

            // A full-position label with block, column, row and tier parts, each one digit, is
            // expected to be accepted.
            final String validPattern1 = "B4C1R1T1"; // Single digit coordinates for blocks, columns, rows, and tiers
            final String originalAyblkLabelUIFullPosition = block.getAyblkLabelUIFullPosition();

            try {
                block.setAyblkLabelUIFullPosition(validPattern1);
                HibernateApi.getInstance().flush();
                String currentPattern = block.getAyblkLabelUIFullPosition();
                assertEquals(validPattern1, currentPattern);
            } catch (Exception ex) {
                assertTrue(false);
            } finally {
                block.setAyblkLabelUIFullPosition(originalAyblkLabelUIFullPosition);
            }
        }).throwIfError();
    }

    public void testInvalidLabelUIFullPositionPattern() {
        sessionForYard1111().invokeRunnable(() -> {
            AbstractYardBlock block = doFindFirstBlock();
            assertNotNull(block);

            final String invalidPattern1 = "X1Y2Z3"; // Incorrect letters for blocks, columns, and rows plus tiers
            // The comments on these patterns give the upper bounds each part is expected to keep:
            // block 5, column 4, row 4, tier 4; each pattern breaks exactly one bound.
            final String invalidPattern2 = "B6-C4-R4-T4"; // Invalid blocks upper bound is 5
            final String invalidPattern3 = "B5-C5-R4-T4"; // Invalid columns upper bound is 4
            final String invalidPattern4 = "B5-C4-R5-T4"; // Invalid rows upper bound is 4
            final String invalidPattern5 = "B5-C4-R4-T5"; // Invalid tiers upper bound is 4

            final String originalAyblkLabelUIFullPosition = block.getAyblkLabelUIFullPosition();

            try {
                // This block has no finally; the original label is only set back on the path where
                // the pattern was accepted.
                block.setAyblkLabelUIFullPosition(invalidPattern1);
                HibernateApi.getInstance().flush();

                block.setAyblkLabelUIFullPosition(originalAyblkLabelUIFullPosition);
                assertTrue(false);
            } catch (Exception ex) {
                assertTrue(true);
            }

            try {
                block.setAyblkLabelUIFullPosition(invalidPattern2);
                HibernateApi.getInstance().flush();

                block.setAyblkLabelUIFullPosition(originalAyblkLabelUIFullPosition);
                assertTrue(false);
            } catch (Exception ex) {

            } finally {
                block.setAyblkLabelUIFullPosition(originalAyblkLabelUIFullPosition);
            }

            try {
                block.setAyblkLabelUIFullPosition(invalidPattern3);
                HibernateApi.getInstance().flush();

                block.setAyblkLabelUIFullPosition(originalAyblkLabelUIFullPosition);
                assertTrue(false);
            } catch (Exception ex) {

            } finally {
                block.setAyblkLabelUIFullPosition(originalAyblkLabelUIFullPosition);
            }

            try {
                block.setAyblkLabelUIFullPosition(invalidPattern4);
                HibernateApi.getInstance().flush();

                block.setAyblkLabelUIFullPosition(originalAyblkLabelUIFullPosition);
                assertTrue(false);
            }  catch (Exception ex) {

            } finally {
                block.setAyblkLabelUIFullPosition(originalAyblkLabelUIFullPosition);
            }

            try {
                block.setAyblkLabelUIFullPosition(invalidPattern5);
                HibernateApi.getInstance().flush();

                block.setAyblkLabelUIFullPosition(originalAyblkLabelUIFullPosition);
                assertTrue(false);
            } catch (Exception ex) {

            } finally {
                block.setAyblkLabelUIFullPosition(originalAyblkLabelUIFullPosition);
            }

        }).throwIfError();
    }

    public void testValidLabelUIColOnlyPattern() {
        sessionForYard1111().invokeRunnable(() -> {
            AbstractYardBlock block = doFindFirstBlock();
            assertNotNull(block);

            // "C4" sits at the column upper bound of 4 and must be accepted, while "C5" in the
            // invalid test must not.
            final String validPattern1 = "C4"; // Single digit coordinates for column and single-letter code
            final String originalAyblkLabelUIColOnly = block.getAyblkLabelUIColOnly();

            try {
                block.setAyblkLabelUIColOnly(validPattern1);
                HibernateApi.getInstance().flush();
                String currentPattern = block.getAyblkLabelUIColOnly();
                assertEquals(validPattern1, currentPattern);
            } catch (Exception ex) {
                assertTrue(false);
            } finally {
                block.setAyblkLabelUIColOnly(originalAyblkLabelUIColOnly);
            }
        }).throwIfError();
    }

    public void testInvalidLabelUIColOnlyPattern() {
        sessionForYard1111().invokeRunnable(() -> {
            AbstractYardBlock block = doFindFirstBlock();
            assertNotNull(block);

            // One past the column bound, so this checks the limit itself.
            final String invalidPattern = "C5"; // Column coordinate exceeds the upper limit of 4

            final String originalAyblkLabelUIColOnly = block.getAyblkLabelUIColOnly();

            try {
                block.setAyblkLabelUIColOnly(invalidPattern);
                HibernateApi.getInstance().flush();

                block.setAyblkLabelUIColOnly(originalAyblkLabelUIColOnly);
                assertTrue(false);
            } catch (Exception ex) {

            } finally {
                block.setAyblkLabelUIColOnly(originalAyblkLabelUIColOnly);
            }

        }).throwIfError();
    }

    public void testValidLabelUIRowOnlyPattern() {
        sessionForYard1111().invokeRunnable(() -> {
            AbstractYardBlock block = doFindFirstBlock();
            assertNotNull(block);

            // "R4" is the largest accepted row value; "R5" is checked in the invalid test.
            final String validPattern = "R4"; // Single digit coordinate for row and single-letter code
            final String originalAyblkLabelUIRowOnly = block.getAyblkLabelUIRowOnly();

            try {
                block.setAyblkLabelUIRowOnly(validPattern);
                HibernateApi.getInstance().flush();
                String currentPattern = block.getAyblkLabelUIRowOnly();
                assertEquals(validPattern, currentPattern);
            } catch (Exception ex) {
                assertTrue(false);
            } finally {
                block.setAyblkLabelUIRowOnly(originalAyblkLabelUIRowOnly);
            }
        }).throwIfError();
    }

    public void testInvalidLabelUIRowOnlyPattern() {
        sessionForYard1111().invokeRunnable(() -> {
            AbstractYardBlock block = doFindFirstBlock();
            assertNotNull(block);

            // One past the row bound of 4.
            final String invalidPattern = "R5"; // Row coordinate exceeds the upper limit of 4
            final String originalAyblkLabelUIRowOnly = block.getAyblkLabelUIRowOnly();

            try {
                block.setAyblkLabelUIRowOnly(invalidPattern);
                HibernateApi.getInstance().flush();

                block.setAyblkLabelUIRowOnly(originalAyblkLabelUIRowOnly);
                assertTrue(false);
            } catch (Exception ex) {

            } finally {
                block.setAyblkLabelUIRowOnly(originalAyblkLabelUIRowOnly);
            }

        }).throwIfError();
    }

    public void testValidLabelUITierOnlyPattern() {
        sessionForYard1111().invokeRunnable(() -> {

            AbstractYardBlock block = doFindFirstBlock();
            assertNotNull(block);

            // "T4" is the largest accepted tier value; "T5" is checked in the invalid test.
            final String validPattern = "T4"; // Single digit coordinate for tier and single-letter code
            final String originalAyblkLabelUITierOnly = block.getAyblkLabelUITierOnly();

            try {
                block.setAyblkLabelUITierOnly(validPattern);
                HibernateApi.getInstance().flush();
                String currentPattern = block.getAyblkLabelUITierOnly();
                assertEquals(validPattern, currentPattern);
            } catch (Exception ex) {
                assertTrue(false);
            } finally {
                block.setAyblkLabelUITierOnly(originalAyblkLabelUITierOnly);
            }

        }).throwIfError();
    }

    public void testInvalidLabelUITierOnlyPattern() {
        sessionForYard1111().invokeRunnable(() -> {
            // One past the tier bound of 4.
            final String invalidPattern = "T5"; // Tier coordinate exceeds the upper limit of 4
            AbstractYardBlock block = doFindFirstBlock();
            assertNotNull(block);
            final String originalAyblkLabelUITierOnly = block.getAyblkLabelUITierOnly();

            try {
                block.setAyblkLabelUITierOnly(invalidPattern);
                HibernateApi.getInstance().flush();
                block.setAyblkLabelUITierOnly(originalAyblkLabelUITierOnly);
                assertTrue(false);
            } catch (Exception ex) {

            } finally {
                // The tier label is restored in finally so later tests find the block's original
                // labels.
                block.setAyblkLabelUITierOnly(originalAyblkLabelUITierOnly);
            }

        }).throwIfError();
    }


}
