/*
 * Image component that lets the client send onSelect events to the server.
 */
package com.talbero.yard.zk.server.application.view;

import org.zkoss.zul.Image;

public class ZImage extends Image {

    static {
         addClientEvent(ZImage.class,"onSelect",0);
    }

    
}
