package com.talbero.yard.upgrade;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.internationalization.IMessageTranslatorProvider;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardModelReader;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 *  Utilities to help with yard-related Argo release upgrades.
 */
public class YardUpgradeUtils {

	
	/**
	 *  This method walks through the yard and builds a model from the compiled yard file of each yard that does not have a bin model
	 *  assigned.
	 *  Loops through all yards in system.
	 *  
	 *  Uses services from yard biz facade to do the work.
	 */
	
	public static void createBinModelsForAllYardsAndAssignPosBins() {

		final IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
		
		List<YardAndComplexGkeyPair> yardAndComplexGkeys = findAllYardGkeysForModelRebuilds();

		for (YardAndComplexGkeyPair  yardAndComplexGkeyPair : yardAndComplexGkeys) {
			// Create a new message collector for each iteration, to keep messages clean.
			MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
			// Errors are gathered per yard in this collector, not thrown, so one bad yard cannot
			// stop the batch.
			buildOneYardFile(yardAndComplexGkeyPair.yardGkey, messageCollector);
			
			//If there were any error messages, log them (but keep going - the problem will
			//be specific to this one yard, and we don't want one yard to blow up the entire
			//batch.)
			if(messageCollector.hasError()) {
				List<UserMessage> sortedMessages = ArgoUtils.sortMessages(messageCollector);
				logMessages(sortedMessages);
			} else {
				// Get a system user context with complex scope and pass it in synchBinsOnUFVsAndWisWithSlotNames which expects a userContext with complex scope.
				UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.COMPLEX, yardAndComplexGkeyPair.complexGkey);
	            // Sync runs only for yards whose parse succeeded. Its own collector is discarded,
	            // so sync problems are not logged here.
	            yardBizFacade.synchBinsOnUFVsAndWisWithSlotNames(userContext, MessageCollectorFactory.createMessageCollector(),
	                    (Serializable)yardAndComplexGkeyPair.yardGkey);
			}			
		}

		LOGGER.info("Bins assigned to ufvs and wis");

	}
	/**
	 * Both keys are captured in the lookup transaction so later steps need no entity access to
	 * build their scoped contexts.
	 */
	private static class YardAndComplexGkeyPair {
		Serializable yardGkey;
		Serializable complexGkey;
	}
	

	private static List<YardAndComplexGkeyPair>  findAllYardGkeysForModelRebuilds() {
		
		final List<YardAndComplexGkeyPair> yardGkeys = new ArrayList<YardAndComplexGkeyPair>();

		// Gathers only gkeys, so no entity escapes this transaction. Each yard is then reloaded in
		// its own later transactions.
		PersistenceTemplate pt = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
		MessageCollector msg = (MessageCollector)pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Find all yards.
				DomainQuery dq = QueryUtils.createDomainQuery("Yard");
				List<Yard> yards = (List<Yard>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
				// For each yard, find out if it has a compiled yard
				for (Yard yard : yards) {				
					AbstractBin binModel = yard.getYrdBinModel();
					long yardGkey = yard.getYrdGkey();
					boolean addKey = false;
					// If it does not have a bin model, it clearly isn't consistent
					if (yard.getYrdCompiledYard() != null && (binModel == null || binModel.findOwnedBins(null).isEmpty())) {
						addKey = true;
					}
					
					if (addKey) {
						YardAndComplexGkeyPair ycp = new YardAndComplexGkeyPair();
						// The complex gkey is read inside the transaction because the facility and
						// complex are lazy entity links. It is needed later for the complex-scoped
						// sync context.
						ycp.complexGkey = yard.getYrdFacility().getFcyComplex().getCpxGkey();
						ycp.yardGkey = yardGkey;
						yardGkeys.add(ycp);						
					}
				}
			}				
		});
		// A failed lookup aborts the whole upgrade, unlike the per-yard steps, which only log.
		if(msg.hasError()) {
			throw BizFailure.create(FrameworkPropertyKeys.FAILURE__UPGRADE, CarinaUtils.convertToBizViolation(msg));
		}
		return yardGkeys;
	} 

	
	/**
	 * This method walks through the yard and builds a model from the compiled
	 * yard file of one yard.
	 * 
	 * @param inYardGkey
	 * @param inOutMessageCollector
	 */
	private static void buildOneYardFile(final Serializable inYardGkey, MessageCollector inOutMessageCollector) {
		
		// Every step for one yard runs in a yard-scoped system context, so the reader and facade
		// calls see that yard's scope.
		UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, inYardGkey);

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		final DataOutputStream outputStream = new DataOutputStream(output);
		try {
			PersistenceTemplate pt = new PersistenceTemplate(userContext);
			MessageCollector msg = (MessageCollector) pt.invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					Yard yard = (Yard) HibernateApi.getInstance().load(
							Yard.class, inYardGkey);
					try {
						// Copies the blob inside the transaction while the entity is attached. An
						// I/O failure is only logged, leaving a partial or empty buffer for the
						// parse.
						outputStream.write(yard.getYrdCompiledYard());
					} catch (IOException e) {
						LOGGER.error(e);
					}
				}
			});
			
			if (msg.hasError()) {
				LOGGER.error("buildOneYardFile: problem streaming output - " + msg.toString());

			}
		} finally {
			try {
				// Closing the stream does not discard the buffer. output.toByteArray() below stays
				// valid after close.
				outputStream.close();
			} catch (IOException e) {
				LOGGER.error("buildOneYardFile: problem streaming output", e);
			}
		}

		// Parse the compiled yard file into a bin model.
		final YardModelReader ymr = new YardModelReader();
		// Parses the bytes copied out above. If the load transaction failed, the stream may hold
		// nothing, and the reader reports that through the caller's collector, which decides
		// whether the bin model is assigned.
		Serializable binModelGkey = ymr.updateOrCreateYardModelFromBinaryFile(userContext, output.toByteArray(), inYardGkey, inOutMessageCollector);
		
		// An error here stops this yard before its bin model is assigned or its file rewritten.
		// The caller sees the same collector and skips the bin sync for this yard.
		if(inOutMessageCollector.hasError()) {
			LOGGER.error("buildOneYardFile: problem parsing binary yard file for the yard " + inYardGkey);
			return;
		} 
		
		// Once the file is parsed, then assign this bin model to the yard.
		PersistenceTemplate pt = new PersistenceTemplate(userContext);
		MessageCollector msg = (MessageCollector)pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Both entities are reloaded by gkey in this new transaction. binModelGkey comes
				// from the reader's earlier commit.
				Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, inYardGkey);
				YardBinModel ybm = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, binModelGkey);
				yard.setBinModel(ybm);
			}
		});
		if(msg.hasError()) {
			LOGGER.error("buildOneYardFile: problem setting bin model on yard - " + msg.toString());
		}
		
		//Now that we have the parsed yard model, we need to create logical blocks, as well, because the yard
		//service only pays attention to bins that have a block.
		
	    IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
		// A fresh collector is used so settings-file errors stay apart from the parse errors the
		// caller inspects. These errors are only logged and never reach the caller.
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		
		try {
			yardBizFacade.getLogicalBlocksFromSettingsFile(userContext, mc, inYardGkey);
		} catch (UnsupportedEncodingException e) {
			LOGGER.error("buildOneYardFile: problem parsing SPARCS Settings file - " + e);
		}
		if (mc.hasError()) {
			LOGGER.error("buildOneYardFile: problem parsing SPARCS Settings file - " + mc.toString());

		}
			
		//Now that we've assigned blocks and bins, we can write the compiled yard file.
		mc = MessageCollectorFactory.createMessageCollector();
		// Runs even when block extraction logged errors; a failure here stops this yard before
		// the stored compiled yard is replaced.
		byte[] compiledYardFile = yardBizFacade.generateCompiledYardFileForYardModel(userContext, mc, binModelGkey);
		if (mc.hasError()) {
			LOGGER.error("buildOneYardFile: problem writing binary yard file - " + mc.toString());
			return;

		}
		// Overwrites the stored compiled yard with the regenerated one, so a second run sees a
		// yard that has a bin model with bins and skips it.
		pt = new PersistenceTemplate(userContext);
		msg = (MessageCollector)pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, inYardGkey);
				yard.setFieldValue(ArgoField.YRD_COMPILED_YARD,compiledYardFile);
			}
		});
		if(msg.hasError()) {
			LOGGER.error("buildOneYardFile: updating yard object with new binary yard file - " + msg.toString());
		}
		LOGGER.info("Bin model built for yard gkey: " + inYardGkey);
		
	}
	
	
	/**
	 * This is a simple method that's used ONLY FOR UTILITY CODE that's designed to make it possible
	 * to write a log4j message to system.out or a console, dealing in the same UserMessages that we usually send to a user
	 * in the portal.  The real translator usually looks at user current locale, but we shouldn't 
	 * use that for log messages; we should just get the English versions.
	 * @param inMessages
	 */
	public static void logMessages(List<UserMessage> inMessages) {
		IMessageTranslatorProvider translatorProvider = (IMessageTranslatorProvider)
			PortalApplicationContext.getBean("messageTranslatorProvider");
		// A fixed English locale keeps log text the same whatever locale the system user has.
		MessageTranslator messageTranslator = translatorProvider.getMessageTranslator(Locale.ENGLISH);
		for (UserMessage message : inMessages) {
			String translatedMessage = messageTranslator.getMessage(
					message.getMessageKey(), message.getParms());
			LOGGER.error(translatedMessage);

		}

	}

	
	private static final Logger LOGGER = Logger.getLogger(YardUpgradeUtils.class);

}
