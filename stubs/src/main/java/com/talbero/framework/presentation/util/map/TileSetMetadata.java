/* Stand-in for the platform's com.talbero.framework.presentation.util.map.TileSetMetadata, which is not in this tree. */
package com.talbero.framework.presentation.util.map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

/**
 * What a tile set is made of, kept beside its tiles in {@code TileSetMetadata.xml}:
 * {@code <TileSetMetadata sourceFilename="" generationTime="millis" tileSize="256" zoomLevels="4"
 * sourceWidth="" sourceHeight="" destinationWidth="" destinationHeight=""/>}.
 */
public class TileSetMetadata {

    public static final String FILE_NAME = "TileSetMetadata.xml";
    private static final Logger LOGGER = Logger.getLogger(TileSetMetadata.class);

    private final String _sourceFilename;
    private final Date _generationTime;
    private final int _tileSize;
    private final int _zoomLevels;
    private final Dimension _sourceDimension;
    private final Dimension _destinationDimension;

    public TileSetMetadata(String inSourceFilename, Date inGenerationTime, int inTileSize, int inZoomLevels,
                           Dimension inSourceDimension, Dimension inDestinationDimension) {
        _sourceFilename = inSourceFilename;
        _generationTime = inGenerationTime;
        _tileSize = inTileSize;
        _zoomLevels = inZoomLevels;
        _sourceDimension = inSourceDimension;
        _destinationDimension = inDestinationDimension;
    }

    /** Reads the metadata at inUrl; null when it cannot be read. */
    public static TileSetMetadata createFromURL(String inUrl) {
        try (InputStream in = new URL(inUrl).openStream()) {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            String time = root.getAttribute("generationTime");
            return new TileSetMetadata(root.getAttribute("sourceFilename"),
                    time.isEmpty() ? null : new Date(Long.parseLong(time)),
                    Integer.parseInt(root.getAttribute("tileSize")),
                    Integer.parseInt(root.getAttribute("zoomLevels")),
                    new Dimension(Integer.parseInt(root.getAttribute("sourceWidth")), Integer.parseInt(root.getAttribute("sourceHeight"))),
                    new Dimension(Integer.parseInt(root.getAttribute("destinationWidth")), Integer.parseInt(root.getAttribute("destinationHeight"))));
        } catch (Exception e) {
            LOGGER.info("no tile set metadata at " + inUrl + ": " + e);
            return null;
        }
    }

    /** Writes the metadata as inDirectory/TileSetMetadata.xml. */
    public void writeTo(File inDirectory) throws IOException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("TileSetMetadata");
            root.setAttribute("sourceFilename", _sourceFilename);
            root.setAttribute("generationTime", _generationTime == null ? "" : Long.toString(_generationTime.getTime()));
            root.setAttribute("tileSize", Integer.toString(_tileSize));
            root.setAttribute("zoomLevels", Integer.toString(_zoomLevels));
            root.setAttribute("sourceWidth", Integer.toString(_sourceDimension.width));
            root.setAttribute("sourceHeight", Integer.toString(_sourceDimension.height));
            root.setAttribute("destinationWidth", Integer.toString(_destinationDimension.width));
            root.setAttribute("destinationHeight", Integer.toString(_destinationDimension.height));
            doc.appendChild(root);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(doc), new StreamResult(new File(inDirectory, FILE_NAME)));
        } catch (TransformerException | javax.xml.parsers.ParserConfigurationException e) {
            throw new IOException("cannot write " + FILE_NAME + " in " + inDirectory, e);
        }
    }

    public String getSourceFilename() {
        return _sourceFilename;
    }

    public Date getGenerationTime() {
        return _generationTime;
    }

    public int getTileSize() {
        return _tileSize;
    }

    public int getZoomLevels() {
        return _zoomLevels;
    }

    public Dimension getSourceDimension() {
        return _sourceDimension;
    }

    /** The size of the padded square image the tiles are cut from. */
    public Dimension getDestinationDimension() {
        return _destinationDimension;
    }
}
