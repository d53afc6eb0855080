package com.talbero.yard.rest.beans;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * in the com.talbero.yard.rest.beans package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.talbero.yard.rest.beans
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link NodeFieldOnly }
     */
    public NodeFieldOnly createNodeFieldOnly() {
        // Each factory method simply returns a fresh, empty bean. JAXB uses this @XmlRegistry
        // class to discover the package's bound types, so a new bean class needs a matching create
        // method here.
        return new NodeFieldOnly();
    }

    /**
     * Create an instance of {@link NodeValueHolderList }
     */
    public NodeValueHolderList createNodeValueHolderList() {
        return new NodeValueHolderList();
    }

    /**
     * Create an instance of {@link NodeValueHolder }
     */
    public NodeValueHolder createNodeValueHolder() {
        return new NodeValueHolder();
    }

    /**
     * Create an instance of {@link Units }
     */
    public Units createUnits() {
        return new Units();
    }

    /**
     * Create an instance of {@link SpatialPointType }
     */
    public SpatialPointType createSpatialPointType() {
        return new SpatialPointType();
    }

    /**
     * Create an instance of {@link UnitType }
     */
    public UnitType createUnitType() {
        return new UnitType();
    }

    /**
     * Create an instance of {@link Bins }
     */
    public Bins createBins() {
        // Bins and NodeValueHolderList are the root elements. The other types appear only nested
        // inside them or inside each other.
        return new Bins();
    }

    /**
     * Create an instance of {@link ModelType }
     */
    public ModelType createModelType() {
        return new ModelType();
    }

    /**
     * Create an instance of {@link YardPointType }
     */
    public YardPointType createYardPointType() {
        return new YardPointType();
    }

    /**
     * Create an instance of {@link CartesianPointType }
     */
    public CartesianPointType createCartesianPointType() {
        return new CartesianPointType();
    }

    /**
     * Create an instance of {@link NodeField }
     */
    public NodeField createNodeField() {
        return new NodeField();
    }

    /**
     * Create an instance of {@link BlockType }
     */
    public BlockType createBlockType() {
        return new BlockType();
    }

    /**
     * Create an instance of {@link SectionType }
     */
    public SectionType createSectionType(){
        return new SectionType();
    }

    /**
     * Create an instance of {@link StackType }
     */
    public StackType createStackType() {
        return new StackType();
    }

}
