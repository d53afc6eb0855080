/*
 * Collects the inputs of a yard bin store request for one block key: block ranges, entity kinds,
 * positionable requests, per-level field lists and pending positionables. Every constructor runs
 * init() first, which creates the lists and seeds the defaults, so later add calls always have a
 * list to append to. Section and stack field lists start from fixed defaults, store entities start
 * with BIN, and block fields start empty. Reads go through IYardBinStoreRequest, whose list
 * getters return read-only views.
 */
package com.talbero.yard.portal.yardbinstore.request;

import com.talbero.argo.OverridesField;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.api.BlockCompoundField;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.portal.yardbinstore.YardBinStoreEntityEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YardBinStoreRequest implements IYardBinStoreRequest {

    /**
     * Fixed defaults that init() copies into each request; the static block fills them once.
     */
    private static final MetafieldIdList DEFAULT_STACK_FIELDS = new MetafieldIdList();
    private static final MetafieldIdList DEFAULT_SECTION_FIELDS = new MetafieldIdList();

    static {
        DEFAULT_STACK_FIELDS.add(BlockCompoundField.AST_ROW_INDEX);
        DEFAULT_STACK_FIELDS.add(YardCompoundField.YST_BLOCK_TYPE);
        DEFAULT_STACK_FIELDS.add(BlockField.AST_COL_INDEX);
        DEFAULT_STACK_FIELDS.add(BinField.ABN_NAME);
        DEFAULT_STACK_FIELDS.add(BinField.ABN_NAME_ALT);

        DEFAULT_SECTION_FIELDS.add(BlockField.ASN_ROW_INDEX);
        DEFAULT_SECTION_FIELDS.add(OverridesField.ACNSN_LENGTHS_ALLOWED);
        DEFAULT_SECTION_FIELDS.add(BinField.ABN_NAME);
        DEFAULT_SECTION_FIELDS.add(BinField.ABN_NAME_ALT);
    }

    private Long _blockGKey;
    private List<YardStoreBlockRange> _blockRanges;
    private List<YardBinStoreEntityEnum> _storeEntities;
    private List<PositionableRequest> _positionableRequests;
    /**
     * Stays null until the first addPendingPositionable call, so getPendingPositionables returns
     * null, not an empty map, when nothing was added.
     */
    private Map<Long, List<IPositionable>> _pendingPositionables = null;

    private MetafieldIdList _blockFields;
    private MetafieldIdList _sectionFields;
    private MetafieldIdList _stackFields;

    public YardBinStoreRequest() {
        init();
    }

    public YardBinStoreRequest(Long inBlockGKey) {
        this._blockGKey = inBlockGKey;
        init();
    }

    /**
     * init() must run before addAll because it creates _blockRanges; a null inBlockRanges makes
     * ArrayList.addAll throw NullPointerException.
     */
    public YardBinStoreRequest(Long inBlockGKey, List<YardStoreBlockRange> inBlockRanges) {
        this._blockGKey = inBlockGKey;
        init();
        this._blockRanges.addAll(inBlockRanges);
    }

    public YardBinStoreRequest(Long inBlockGKey, List<YardStoreBlockRange> inBlockRanges, List<YardBinStoreEntityEnum> inStoreEntities) {
        this._blockGKey = inBlockGKey;
        init();
        this._blockRanges.addAll(inBlockRanges);
        this._storeEntities.addAll(inStoreEntities);
    }

    /**
     * Creates a new collection for every field, so each request owns its mutable lists and the
     * static defaults are copied rather than shared. Store entities start as a mutable list
     * holding BIN, so addStoreEntity appends to it instead of replacing it, and adding BIN again
     * gives a duplicate.
     */
    private void init() {
        _positionableRequests = new ArrayList<>();
        _blockRanges = new ArrayList<>();

        _blockFields = new MetafieldIdList();
        _sectionFields = new MetafieldIdList();
        _sectionFields.addAll(DEFAULT_SECTION_FIELDS);
        _stackFields = new MetafieldIdList();
        _stackFields.addAll(DEFAULT_STACK_FIELDS);

        _storeEntities = new ArrayList<>(Arrays.asList(YardBinStoreEntityEnum.BIN));
    }

    public void addBlockRange(YardStoreBlockRange inBlockRange) {
        _blockRanges.add(inBlockRange);
    }

    public void addStoreEntity(YardBinStoreEntityEnum inStoreEntity) {
        _storeEntities.add(inStoreEntity);
    }

    public void addBlockFields(MetafieldIdList inFields) {
        _blockFields.addAll(inFields);
    }

    public void addSectionFields(MetafieldIdList inFields) {
        _sectionFields.addAll(inFields);
    }

    public void addStackFields(MetafieldIdList inFields) {
        _stackFields.addAll(inFields);
    }

    public void addPositionableRequest(PositionableRequest inRequest) {
        _positionableRequests.add(inRequest);
    }

    /**
     * Groups positionables by stack bin key, creating the map and the per-key list on first use;
     * the long key is boxed to Long. For example, two calls with key 7 leave a single entry, 7 ->
     * [p1, p2], in call order.
     */
    public void addPendingPositionable(long stackBinGkey, IPositionable positionable) {
        if (_pendingPositionables == null) {
            _pendingPositionables = new HashMap<>();
        }
        if (!_pendingPositionables.containsKey(stackBinGkey)) {
            _pendingPositionables.put(stackBinGkey, new ArrayList<>());
        }
        _pendingPositionables.get(stackBinGkey).add(positionable);
    }

    @Override
    public Long getBlockGKey() {
        return _blockGKey;
    }

    /**
     * Returns a read-only view: callers cannot change the list, but they still see later add
     * calls.
     */
    @Override
    public List<YardBinStoreEntityEnum> getStoreEntities() {
        return Collections.unmodifiableList(_storeEntities);
    }

    @Override
    public List<YardStoreBlockRange> getBlockRanges() {
        return Collections.unmodifiableList(_blockRanges);
    }

    @Override
    public List<PositionableRequest> getPositionableRequests() {
        return Collections.unmodifiableList(_positionableRequests);
    }

    /**
     * The field lists are returned as they are, so a caller can still add to them.
     */
    @Override
    public MetafieldIdList getSectionFields() {
        return _sectionFields;
    }

    @Override
    public MetafieldIdList getStackFields() {
        return _stackFields;
    }

    @Override
    public MetafieldIdList getBlockFields() {
        return _blockFields;
    }

    @Override
    public Map<Long, List<IPositionable>> getPendingPositionables() {
        return _pendingPositionables;
    }
}
