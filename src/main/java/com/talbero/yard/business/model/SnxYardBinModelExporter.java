/*
 * Exports one yard bin model and its owned yard entities as SNX XML. setPrimaryKeys must run
 * first: it loads the single bin model, groups its owned objects by class in copy order, builds
 * one child exporter for each listed class, then passes the key to the base exporter.
 * getElementIterator wraps the base iterator in a SequencedElementIterator and hands it those
 * child exporters. The subclass hooks add the yard-model fields to the query and write them as
 * attributes plus an optional Base64 map-image element.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.snx.AbstractBinExporter;
import com.talbero.argo.business.snx.IEntityXmlExporter;
import com.talbero.argo.business.snx.SequencedElementIterator;
import com.talbero.argo.business.snx.SnxUtil;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.apache.axis.encoding.Base64;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Exports a yard bin model together with its owned yard model entities to SNX.
 */
public class SnxYardBinModelExporter extends AbstractBinExporter implements SnxYardBinModelBase {

	/**
	 * These fields must be queried here so that appendBinSubClassAttributes can read them back
	 * through setAttributeFromField and getProperty.
	 */
	protected void addBinSubClassFieldsToDq(DomainQuery inDq) {
		inDq.addDqField(YardField.YRDMDL_MODEL_NAME).addDqField(MF_ID_OWNING_YARD_CODE).addDqField(YardField.YRDMDL_MAP_IMAGE).addDqField(YardField.YRDMDL_MAP_IMAGE_UPDATE_TIME);
	}

	protected String getBinEntityName() {
		return "YardBinModel";
	}

	protected void appendBinSubClassAttributes(Element inBinElement) {
		setAttributeFromField(inBinElement, "model-name", YardField.YRDMDL_MODEL_NAME);
		setAttributeFromField(inBinElement, "owning-yard-code", SnxYardBinModelExporter.MF_ID_OWNING_YARD_CODE);
		setAttributeFromField(inBinElement, "map-image-update-time", YardField.YRDMDL_MAP_IMAGE_UPDATE_TIME);

        //The yard model is the top level entity, so there is no parent to name here; an empty
        //parent-name in the exporter's namespace is added.
        inBinElement.setAttribute("parent-name", "", _namespace);

		// The image is written only when bytes exist; a null or zero-length array adds no
		// map-image element at all.
		byte[] mapImageBytes = (byte[]) getProperty(YardField.YRDMDL_MAP_IMAGE);
		if ((mapImageBytes != null) && (mapImageBytes.length > 0)) {
			Element mapImageElement = createElement("map-image");
			inBinElement.addContent(mapImageElement);
			// Base64 turns the raw image bytes into text that can sit inside an XML element.
			String encodedImage = Base64.encode(mapImageBytes);
			mapImageElement.setText(encodedImage);
		}
	}

	protected String getBinElementName() {
		return "yard-model";
	}

	/**
	 * Reads _entityXmlExporters, which only setPrimaryKeys fills; called before it, the iterator
	 * receives null.
	 */
	@Override
	public Iterator<Element> getElementIterator() {
		Iterator<Element> iter = getSequencedElementIterator();
		// The check lets an override of getSequencedElementIterator return another iterator type,
		// which then gets no child exporters.
		if (iter instanceof SequencedElementIterator) {
			SequencedElementIterator seqIter = (SequencedElementIterator) iter;
			seqIter.setSequencedExporters(_entityXmlExporters);
		}
		return iter;
	}

	@Override
	public void setPrimaryKeys(final Serializable[] inPrimaryKeys) {

		// Exactly one key is accepted; an empty array or two or more keys end in a BizFailure
		// before anything is loaded.
		if (inPrimaryKeys.length != 1) {
			LOGGER.warn("Expected to receive the primary key of a single yard model. SN4 does not support exporting multiple yard models");
			throw BizFailure.create("Multiple yard models cannot be exported !");
		}

		CodeTimer ct = new CodeTimer(LOGGER);
		AbstractBin aBin = (AbstractBin) HibernateApi.getInstance().load(AbstractBin.class, inPrimaryKeys[0]);
		// The key is loaded through the AbstractBin base class, so the result is downcast to reach
		// the yard-model methods.
		YardBinModel yrdBinMdl = (YardBinModel) HibernateApi.getInstance().downcast(aBin, YardBinModel.class);

		ct.report(Level.WARN, "To fetch the map now!");
		// The map is sorted by class, so child exporters are created and kept in that copy order.
		SortedMap<Class<?>, List<Serializable>> map = yrdBinMdl.getOwnedObjectKeysInCopyOrder();
		ct.report(Level.WARN, "Fetching the map took..");
		List<IEntityXmlExporter> exporters = new ArrayList<IEntityXmlExporter>();
		for (Map.Entry<Class<?>, List<Serializable>> me : map.entrySet()) {
			Class<?> c = me.getKey();
			List<Serializable> gKeyList = me.getValue();
			//If the entity name is same as root entity, then skip, that will be exported separately
			if (!c.getSimpleName().equals("YardBinModel") &&
					c.getSimpleName().equals("Graph") ||
					c.getSimpleName().equals("GraphVertex") ||
					c.getSimpleName().equals("YardMapReferencePoint") ||
					c.getSimpleName().equals("YardOriginTransform") ||
					c.getSimpleName().equals("StackBlock") ||
					c.getSimpleName().equals("NonStackBlock") ||
					c.getSimpleName().equals("YardSection") ||
					c.getSimpleName().equals("YardStack") ||
					c.getSimpleName().equals("GraphPath") ||

					c.getSimpleName().equals("Berth") ||
					c.getSimpleName().equals("BerthMarker") ||
					c.getSimpleName().equals("PrestageGroup") ||
					c.getSimpleName().equals("PrestageLocation") ||

					c.getSimpleName().equals("TrackPlan") ||
					c.getSimpleName().equals("RailTrack") ||
					c.getSimpleName().equals("ReeferMonitorRange") ||

					c.getSimpleName().equals("TrackSpot") ||
					c.getSimpleName().equals("AdjacentBlockLocation") ||
					c.getSimpleName().equals("YardBinPath") ||
					c.getSimpleName().equals("TransferZoneAssociation") ||
					c.getSimpleName().equals("CraneTrack")  ) {
				// Reached only for classes whose simple name is in the list above; any other owned
				// class, the bin model included, gets no exporter.
				IEntityXmlExporter exporter = SnxUtil.getSnxExporterForEntity(c.getSimpleName());
				exporter.setPrimaryKeys(gKeyList.toArray(new Serializable[gKeyList.size()]));
				exporters.add(exporter);
			}
		}
		_entityXmlExporters = exporters.toArray(new IEntityXmlExporter[exporters.size()]);
		// The base exporter gets the same single key after the child exporters are ready.
		super.setPrimaryKeys(inPrimaryKeys);
	}

	protected Iterator<Element> getSequencedElementIterator() {
		return new SequencedElementIterator(super.getElementIterator());
	}

	private IEntityXmlExporter[] _entityXmlExporters;
	private static final Logger LOGGER = Logger.getLogger(SnxYardBinModelExporter.class);
	/**
	 * A compound field that follows the owning yard to its yard id, giving the code written as
	 * owning-yard-code.
	 */
	private static final MetafieldId MF_ID_OWNING_YARD_CODE = MetafieldIdFactory.getCompoundMetafieldId(YardField.YRDMDL_OWNING_YARD, ArgoField.YRD_ID);
}
