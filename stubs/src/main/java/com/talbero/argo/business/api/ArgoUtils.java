/* Stand-in for the platform's com.talbero.argo.business.api.ArgoUtils, which is not in this tree. */
package com.talbero.argo.business.api;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.argo.business.snx.IPropertyResolver;
import com.talbero.argo.business.snx.SnxUtil;
import com.talbero.argo.util.IPropertyResolverRegistry;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.security.license.ILicenseManager;
import com.talbero.security.license.feature.FeatureIdFactory;
import com.talbero.security.portal.SecurityBeanUtils;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Argo helpers: time, files, rounding, sorting, property resolvers, the automation licence check. */
public class ArgoUtils {
    private static final Logger LOGGER = Logger.getLogger(ArgoUtils.class);
    private static final Map<Class, IPropertyResolver> RESOLVERS = new ConcurrentHashMap<>();
    private static final IPropertyResolverRegistry REGISTRY = new IPropertyResolverRegistry() {
        @Override
        public void put(Class inClass, IPropertyResolver inResolver) {
            RESOLVERS.put(inClass, inResolver);
        }

        @Override
        public IPropertyResolver get(Class inClass) {
            return RESOLVERS.get(inClass);
        }
    };

    private ArgoUtils() {
    }

    public static Date timeNow() {
        return new Date();
    }

    public static long timeNowMillis() {
        return System.currentTimeMillis();
    }

    public static boolean isNotEmpty(String inString) {
        return inString != null && !inString.isEmpty();
    }

    /** inValue rounded half-up to inDigits decimal digits. */
    public static double roundDecimalDigits(double inValue, int inDigits) {
        return BigDecimal.valueOf(inValue).setScale(inDigits, RoundingMode.HALF_UP).doubleValue();
    }

    /** A copy of inMap ordered by ascending value. */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortMapByValue(Map<K, V> inMap) {
        Map<K, V> sorted = new LinkedHashMap<>();
        inMap.entrySet().stream().sorted(Map.Entry.comparingByValue()).forEachOrdered(e -> sorted.put(e.getKey(), e.getValue()));
        return sorted;
    }

    /** The collector's messages, most severe first. */
    public static List<UserMessage> sortMessages(MessageCollector inMessageCollector) {
        List<UserMessage> messages = new ArrayList<>(inMessageCollector.getMessages());
        messages.sort(Comparator.comparing((UserMessage m) -> m.getSeverity() == null ? Integer.MAX_VALUE : -m.getSeverity().ordinal()));
        return messages;
    }

    /** Deletes the entity; a failure is logged, not thrown. */
    public static void carefulDelete(Object inEntity) {
        if (inEntity == null) {
            return;
        }
        try {
            HibernateApi.getInstance().delete(inEntity);
        } catch (RuntimeException e) {
            LOGGER.warn("could not delete " + inEntity + ": " + e);
        }
    }

    /** Automation is on only where the licence manager licenses it for the thread's facility. */
    public static boolean isAutomationFeatureOn() {
        ILicenseManager licenseManager = SecurityBeanUtils.getLicenseManager();
        return licenseManager != null && licenseManager.isAnyFeatureLicensedForFacility(ContextHelper.getThreadFacilityKey(),
                new String[]{FeatureIdFactory.valueOf("AUTOMATION").getFeatureId()});
    }

    public static MessageTranslator getUserMessageTranslator() {
        UserContext uc = ContextHelper.getThreadUserContext();
        return MessageTranslator.forLocale(uc == null ? Locale.ENGLISH : uc.getUserLocale());
    }

    /** The registry the property resolver providers fill. */
    public static IPropertyResolverRegistry getPropertyResolverRegistry() {
        return REGISTRY;
    }

    public static IPropertyResolver getPropertyResolver(Class inClass) {
        for (Class c = inClass; c != null; c = c.getSuperclass()) {
            IPropertyResolver resolver = RESOLVERS.get(c);
            if (resolver != null) {
                return resolver;
            }
        }
        return null;
    }

    /** A file from the class path, else from the file system. */
    public static InputStream getFileInputStream(String inPath) {
        InputStream in = ArgoUtils.class.getClassLoader().getResourceAsStream(inPath);
        try {
            return in != null ? in : new FileInputStream(new File(inPath));
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The bytes of a file from the class path, else the file system (a read failure is an UncheckedIOException). */
    public static byte[] loadBinaryFileFromDisk(String inPath) {
        try (InputStream in = getFileInputStream(inPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String loadFileAsString(String inPath) {
        return new String(loadBinaryFileFromDisk(inPath), StandardCharsets.UTF_8);
    }

    /**
     * Imports the records of an SNX document, in document order, as inUserContext: each child of the root is
     * handed to the importer of its element name. The first violation stops the import and is thrown.
     */
    public static void importSnx(Document inDocument, UserContext inUserContext) throws BizViolation {
        TransactionParms previous = TransactionParms.bind(new TransactionParms(inUserContext, ContextHelper.getThreadMessageCollector()));
        try {
            for (Object child : inDocument.getRootElement().getChildren()) {
                Element element = (Element) child;
                AbstractSnxEntityImporter importer = SnxUtil.getSnxImporterForElement(element.getName());
                if (importer == null) {
                    throw AbstractSnxEntityImporter.invalidValue("element", element.getName());
                }
                try {
                    importer.parseElement(element);
                } catch (BizViolation bv) {
                    LOGGER.warn("SNX import failed at " + importer.getRecordIdentifier() + ": " + bv.getMessage());
                    throw bv;
                }
            }
            HibernateApi.getInstance().flush();
        } finally {
            TransactionParms.bind(previous);
        }
    }

    /** The messages of inCollector of level inLevel or higher as one chain of violations (null when there are none). */
    public static BizViolation unWrapAsSingleBizViolation(MessageCollector inCollector, MessageLevel inLevel) {
        BizViolation first = null;
        for (Object o : inCollector.getMessages()) {
            UserMessage msg = (UserMessage) o;
            if (msg.getSeverity() == null || msg.getSeverity().compareTo(inLevel) < 0) {
                continue;
            }
            BizViolation bv = msg instanceof BizViolation ? (BizViolation) msg : BizViolation.create(msg.getMessageKey(), null, msg.getParms());
            if (first == null) {
                first = bv;
            } else {
                first.appendToChain(bv);
            }
        }
        return first;
    }
}
