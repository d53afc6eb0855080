/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZXYZLayer, which is not in this tree. */
package com.talbero.framework.zk.view.map;

/** A tiled image base layer; the url is a template with ${z}, ${x} and ${y}. */
public class ZXYZLayer extends ZLayer {

    private String _url;

    public ZXYZLayer(String inName, String inUrl) {
        super(inName);
        _url = inUrl;
    }

    @Override
    public String getClassName() {
        return "OpenLayers.Layer.XYZ";
    }

    public String getUrl() {
        return _url;
    }

    public void setUrl(String inUrl) {
        _url = inUrl;
    }
}
