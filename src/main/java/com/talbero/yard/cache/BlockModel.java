/*
 * Wraps a yard block identifier. parseBlock accepts a string only when the whole of it is one
 * letter followed by one or more digits. Equality, hashing, ordering and toString all use that
 * identifier alone, and the model has no parents.
 */
package com.talbero.yard.cache;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class BlockModel implements Model, Comparable<BlockModel> {

    public static final String REGEX = "(\\p{Alpha}\\p{Digit}+)";
    /**
     * One Matcher shared by all callers; Matcher is not thread-safe, so parseBlock
     * synchronizes on it.
     */
    private static final Matcher MATCHER = Pattern.compile(REGEX).matcher("");

    private final String _blockId;

    public BlockModel(@NotNull final String inBlockId) {
        _blockId = inBlockId;
    }

    public static BlockModel parseBlock(@NotNull final String inBlock) {
        synchronized (MATCHER) {
            // matches() requires the full input to fit, so "A12" yields block "A12". Inputs such
            // as "AB1", "A" or " A12" fall through to the exception, whose message is the rejected
            // input.
            if (MATCHER.reset(inBlock).matches()) {
                return new BlockModel(MATCHER.group(1));
            }
        }
        throw new IllegalArgumentException(inBlock);
    }

    public String getBlockId() {
        return _blockId;
    }

    @SuppressWarnings({"SimplifiableIfStatement"})
    @Override
    public boolean equals(@NotNull final Object inO) {
        if (this == inO) {
            return true;
        }
        if (!(inO instanceof BlockModel)) {
            return false;
        }

        BlockModel that = (BlockModel) inO;

        if (!getBlockId().equals(that.getBlockId())) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return getBlockId().hashCode();
    }

    @Override
    public String toString() {
        return _blockId;
    }

    @Override
    public int compareTo(@NotNull final BlockModel inBlockModel) {
        // Plain string order, so "A10" sorts before "A2".
        return _blockId.compareTo(inBlockModel.getBlockId());
    }

    @Override
    public List<Model> getParents() {
        // Returns an empty immutable list, so a block reports no parent models.
        return ImmutableList.of();
    }
}
