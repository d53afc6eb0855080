/*
 * Supplies a live table whose rows come from a unit streaming table model. The inherited table
 * passes in a filter predicate, arguments and a wrapper list, and this class forwards them along
 * with its own variform id, table variform and shared UI manager.
 */
package com.talbero.yard.zk.view.table.view;

import com.talbero.argo.zk.view.ArgoLiveZTable;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.view.DelegatingValueHolder;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.zk.model.ZTableModel;
import com.talbero.yard.zk.view.table.model.UnitLiveStreamingTableModel;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.security.context.SecurityContextHolder;

public class UnitLiveTable extends ArgoLiveZTable {

	@Override
	@NotNull
	protected ZTableModel<? extends ValueHolder> getLiveTableModel(@Nullable PredicateIntf inPredicate, Map inArgs, final List<DelegatingValueHolder> inWrapperList) {
		// The request and security contexts are read here, when the model is built, and handed to
		// it. The predicate may be null and is passed on unchanged.
		return  new UnitLiveStreamingTableModel(this, _variformId, inWrapperList, getTableVariform(), _sharedUiManager,
			inPredicate, inArgs, PresentationContextUtils.getRequestContext(), SecurityContextHolder.getContext());
	}
}
